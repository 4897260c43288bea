package com.torleto.client.model.param;

/** A record list's request: the list's category and paging (CommonParams) and its cache key. */
public class ListParam extends CommonParams {
    public String cacheKey;

    public boolean isCacheable() {
        return false;
    }

    public String getCacheKey() {
        return cacheKey;
    }
}
