/*
 * Resets client-side state by clearing each cache holder and releasing call data; init then also
 * drops the image loader's memory.
 */
package com.torleto.client.init;

import com.torleto.client.call.CallDataHolder;
import com.torleto.client.cache.CacheRegistry;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.cache.Releaser;
import com.torleto.client.cache.SecondaryCacheHub;
import com.torleto.client.cache.StringCache;
import com.torleto.client.cache.TertiaryCacheHub;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;

import app.core.AppContext;

/**
 * 按模块初始化应用数据
 */
public class AppInitializer {

    /**
     * 初始化所有模块数据
     */
    public static void init() {
        initModules();
        
        // Runs after initModules, once the cache holders are emptied, and takes the application
        // object from AppContext.
        ImageLoadHelper.clearMemory(AppContext.getApplication());
    }

    /**
     * 按模块初始化数据
     */
    public static void initModules() {
        LocalCacheHub.clearAll();
        SecondaryCacheHub.clearAll();
        TertiaryCacheHub.clearAll();
        CacheRegistry.clearAll();
        StringCache.clear();
        Releaser.release();
        CallDataHolder.getInstance().release();
    }
}
