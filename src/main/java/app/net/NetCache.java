/*
 * Looks up cached network responses in a KeyValueStore under one fixed store name, keying each URL
 * by Codec.cacheKey of its file part (path plus query).
 */
package app.net;

import app.json.Codec;
import app.json.KeyValueStore;

import java.net.URL;

public class NetCache extends KeyValueStore {
    public static boolean containsUrl(URL url, String value) {
        // A null URL answers false without touching the store.
        if (url == null) {
            return false;
        }
        return contains(Codec.cacheKey(url.getFile()), value);
    }

    public static boolean contains(String key, String value) {
        return KeyValueStore.hasEntry(getCacheName(), key, value);
    }

    public static String getCachedUrl(URL url) {
        // A null URL gives null; otherwise the lookup passes null as the default value.
        if (url == null) {
            return null;
        }
        return get(Codec.cacheKey(url.getFile()), null);
    }

    public static String get(String key, String defaultValue) {
        return KeyValueStore.readValue(getCacheName(), key, defaultValue);
    }

    public static String getCacheName() {
        return "lula_ads_net_cache";
    }
}
