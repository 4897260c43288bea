/*
 * Lazily builds and shares one instance each of three caches through static getters that lock on
 * the class. clearAll empties only those already built, keeps the references, and logs a failure
 * instead of rethrowing it.
 */
package com.torleto.client.cache;

import com.torleto.client.cache.impl.SimpleEntryStore;
import com.torleto.client.cache.impl.TertiaryEntryCache;
import com.torleto.client.cache.impl.TertiaryItemCache;
import com.torleto.platform.tools.AppLogs;

public class LocalCacheHub {
    private static TertiaryItemCache itemCache;
    private static TertiaryEntryCache entryCache;
    private static SimpleEntryStore simpleCache;

    public synchronized static TertiaryEntryCache getEntryCache() {
        if (entryCache == null)
            entryCache = new TertiaryEntryCache();
        return entryCache;
    }

    public synchronized static TertiaryItemCache getItemCache() {
        if (itemCache == null)
            itemCache = new TertiaryItemCache();
        return itemCache;
    }

    public synchronized static SimpleEntryStore getSimpleCache() {
        if (simpleCache == null)
            simpleCache = new SimpleEntryStore();
        return simpleCache;
    }

    public synchronized static void clearAll() {
        // A throw from one clear is logged and skips the clears after it, so the simple store
        // stays as it was if an earlier clear fails.
        try {
            if (itemCache != null)
                itemCache.clear();
            if (entryCache != null)
                entryCache.clear();
            if (simpleCache != null)
                simpleCache.clear();
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
    }
}
