/*
 * Keeps one lazily created instance of each of five caches behind static getters, so callers share
 * the same cache objects. Every getter and clearAll lock on the class, so a cache is built at most
 * once and clearing cannot interleave with creation. clearAll empties only the caches already
 * built and keeps the references, so later getter calls return the same emptied objects.
 */
package com.torleto.client.cache;

import com.torleto.client.cache.impl.GroupFlagCache;
import com.torleto.client.cache.impl.QuaternaryEntryCache;
import com.torleto.client.cache.impl.RoomFlagCache;
import com.torleto.client.cache.impl.SessionCache;
import com.torleto.client.cache.impl.UserFlagCache;
import com.torleto.platform.tools.AppLogs;

public class CacheRegistry {
    /**
     * Stays null until its getter first runs, and clearAll skips it while it is null.
     */
    private static QuaternaryEntryCache quaternaryEntryCache;
    private static SessionCache entityCache;
    private static UserFlagCache chunkCache;
    private static RoomFlagCache slotCache;
    private static GroupFlagCache tertiaryCache;

    public synchronized static QuaternaryEntryCache getQuaternaryEntryCache() {
        if (quaternaryEntryCache == null)
            quaternaryEntryCache = new QuaternaryEntryCache();
        return quaternaryEntryCache;
    }

    public static synchronized RoomFlagCache getSlotCache() {
        if (slotCache == null){
            slotCache = new RoomFlagCache();
        }
        return slotCache;
    }

    public synchronized static UserFlagCache getChunkCache() {
        if (chunkCache == null)
            chunkCache = new UserFlagCache();
        return chunkCache;
    }

    public synchronized static GroupFlagCache getTertiaryCache() {
        if (tertiaryCache == null)
            tertiaryCache = new GroupFlagCache();
        return tertiaryCache;
    }

    public synchronized static SessionCache getEntityCache() {
        if (entityCache == null)
            entityCache = new SessionCache();
        return entityCache;
    }

    public synchronized static void clearAll() {
        // One try wraps the five clears, so an exception from one is logged and the caches after
        // it in this order are not cleared.
        try {
            if (entityCache != null)
                entityCache.clear();
            if (quaternaryEntryCache != null)
                quaternaryEntryCache.clear();
            if (chunkCache != null)
                chunkCache.clear();
            if (slotCache != null)
                slotCache.clear();
            if (tertiaryCache != null)
                tertiaryCache.clear();
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
    }
}
