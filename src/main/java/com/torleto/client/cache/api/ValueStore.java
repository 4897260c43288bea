/*
 * Contract for caches that set an int or a flag per long key and return the write-through's
 * boolean result.
 */
package com.torleto.client.cache.api;

public interface ValueStore {
    public boolean setIntValue(long deviceId, int value, boolean startTimer);
    public boolean setBoolValue(long deviceId, boolean altFlag);
}
