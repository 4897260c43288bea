/*
 * Lazily creates one shared NickCache under the class lock; the returned object is a plain
 * NickCache, not a ModelCache.
 */
package com.torleto.client.cache;

import com.torleto.client.cache.impl.NickCache;

public class ModelCache extends NickCache {
    private static NickCache instance;

    public synchronized static NickCache getInstance() {
        if (instance == null)
            instance = new NickCache();
        return instance;
    }
}
