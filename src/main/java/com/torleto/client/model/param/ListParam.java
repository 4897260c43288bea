package com.torleto.client.model.param;

public class ListParam {
    public String category;
    public String cacheKey;

    public boolean isCacheable() {
        return false;
    }

    public String getCacheKey() {
        return cacheKey;
    }
}
