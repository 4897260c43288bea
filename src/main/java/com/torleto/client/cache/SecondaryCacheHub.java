/*
 * Lazily builds and shares one PrimaryEntryCache and one PrimaryItemCache through static getters
 * that lock on the class. clearAll empties whichever have been built and keeps the same objects
 * for later getter calls.
 */
package com.torleto.client.cache;

import com.torleto.client.cache.impl.PrimaryEntryCache;
import com.torleto.client.cache.impl.PrimaryItemCache;
import com.torleto.platform.tools.AppLogs;

public class SecondaryCacheHub {
    private static PrimaryItemCache primaryItemCache;
    private static PrimaryEntryCache primaryEntryCache;

    public synchronized static PrimaryEntryCache getPrimaryEntryCache() {
        if (primaryEntryCache == null)
            primaryEntryCache = new PrimaryEntryCache();
        return primaryEntryCache;
    }

    public synchronized static PrimaryItemCache getPrimaryItemCache() {
        if (primaryItemCache == null)
            primaryItemCache = new PrimaryItemCache();
        return primaryItemCache;
    }

    public synchronized static void clearAll() {
        // If clearing the item cache throws, the entry cache is left uncleared and the exception
        // is only logged.
        try {
            if (primaryItemCache != null)
                primaryItemCache.clear();
            if (primaryEntryCache != null)
                primaryEntryCache.clear();
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
    }
}
