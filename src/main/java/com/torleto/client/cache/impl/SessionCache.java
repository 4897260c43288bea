/*
 * Caches DualValueEntry records per id, loading absent ones with TimedFlagStore.loadGroupFive.
 * Only the altFlag and altValue fields are read or written here. Every public read or write first
 * passes through getOrCreateEntry with append true, so an uncached id is loaded on first touch.
 * Setters update the cached entry and then save through TimedFlagStore, returning the store's
 * outcome; there is no int getter here.
 */
package com.torleto.client.cache.impl;

import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.cache.api.ValueStore;
import com.torleto.client.storage.TimedFlagStore;

import java.util.HashMap;

public class SessionCache implements ValueStore {
    HashMap<Long, DualValueEntry> mMap = null;

    // Creates the map on first use; returns true if it already existed.
    public boolean ensureMap() {
        boolean append = false;
        if (mMap == null) {
            mMap = new HashMap<Long, DualValueEntry>(10);
        } else {
            append = true;
        }
        return append;
    }

    public void clear() {
        if (mMap != null) {
            mMap.clear();
        }
    }

    public boolean getFlag(long recId) {
        DualValueEntry valueEntry = getOrCreateEntry(recId, true);
        if (valueEntry == null) {
            return false;
        } else {
            // The flag reported is altFlag, not any other flag the entry may carry.
            return valueEntry.altFlag;
        }
    }

    public DualValueEntry getOrCreateEntry(long id, boolean append) {
        DualValueEntry retVent = null;
        // When ensureMap has just built the map it returns false, and the lookup is skipped
        // because nothing can be in it yet.
        if (ensureMap()) {
            if (mMap != null && mMap.containsKey(id)) {
                retVent = mMap.get(id);
                return retVent;
            }
        }
        if (append) {
            retVent = new DualValueEntry();
            boolean suc = TimedFlagStore.loadGroupFive(retVent, String.valueOf(id));
            // A load that fails leaves the new entry out of the map, so it is returned once and
            // the id is reloaded on the next call.
            if (suc) {
                mMap.put(id, retVent);
            }
        }
        return retVent;
    }

    @Override public boolean setIntValue(long recId, int value, boolean flag) {
        DualValueEntry valueEntry = getOrCreateEntry(recId, true);
        if (valueEntry != null) {
            valueEntry.altValue = value;
        }
        // The codes passed here are 202 for values and 201 in setBoolValue; the cached altValue is
        // set even if saving fails.
        return TimedFlagStore.saveValue(202, recId, value, flag);
    }

    @Override public boolean setBoolValue(long recId, boolean flag) {
        DualValueEntry valueEntry = getOrCreateEntry(recId, true);
        if (valueEntry != null) {
            valueEntry.altFlag = flag;
        }
        return TimedFlagStore.setFlag(201, recId, flag);
    }
}
