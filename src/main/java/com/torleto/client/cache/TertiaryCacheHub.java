/*
 * Lazily builds and shares one SecondaryEntryCache and one SecondaryItemCache through static
 * getters that lock on the class. clearAll empties whichever have been built and leaves the
 * references for later calls.
 */
package com.torleto.client.cache;

import com.torleto.client.cache.impl.SecondaryEntryCache;
import com.torleto.client.cache.impl.SecondaryItemCache;
import com.torleto.platform.tools.AppLogs;

public class TertiaryCacheHub {
    private static SecondaryItemCache secondaryItemCache;
    private static SecondaryEntryCache secondaryEntryCache;

    public synchronized static SecondaryEntryCache getSecondaryEntryCache() {
        if (secondaryEntryCache == null)
            secondaryEntryCache = new SecondaryEntryCache();
        return secondaryEntryCache;
    }

    public synchronized static SecondaryItemCache getSecondaryItemCache() {
        if (secondaryItemCache == null)
            secondaryItemCache = new SecondaryItemCache();
        return secondaryItemCache;
    }

    public synchronized static void clearAll() {
        // An exception from the item cache's clear is logged and stops the entry cache from being
        // cleared in this call.
        try {
            if (secondaryItemCache != null)
                secondaryItemCache.clear();
            if (secondaryEntryCache != null)
                secondaryEntryCache.clear();
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
    }
}
