/*
 * Caches one ValueEntry per id in a map that is built on first use. A missing entry is loaded
 * through TimedFlagStore.loadGroupFour and is cached only when that load reports success. Every
 * getter and setter goes through getOrCreateEntry with append true, so the first touch of an id
 * triggers a load. The setters change the in-memory entry and then write through TimedFlagStore,
 * returning the store's result.
 */
package com.torleto.client.cache.impl;

import com.torleto.client.cache.ValueEntry;
import com.torleto.client.cache.api.ValueStore;
import com.torleto.client.storage.TimedFlagStore;

import java.util.HashMap;

public class GroupFlagCache implements ValueStore {
    HashMap<Long, ValueEntry> mMap = null;

    // Creates the map on first use; returns true if it already existed.
    public boolean ensureMap() {
        boolean append = false;
        if (mMap == null) {
            mMap = new HashMap<Long, ValueEntry>(10);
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
        ValueEntry valueEntry = getOrCreateEntry(recId, true);
        if (valueEntry == null) {
            return false;
        } else {
            return valueEntry.flag;
        }
    }

    public ValueEntry getOrCreateEntry(long id, boolean append) {
        ValueEntry retVent = null;
        // ensureMap returns false only when it has just created the map, which is then empty, so
        // the lookup is skipped.
        if (ensureMap()) {
            if (mMap != null && mMap.containsKey(id)) {
                retVent = mMap.get(id);
                return retVent;
            }
        }
        if (append) {
            retVent = new ValueEntry();
            boolean suc = TimedFlagStore.loadGroupFour(retVent, String.valueOf(id));
            // A failed load still returns the new entry, but it is not cached, so the next call
            // for this id asks the store again.
            if (suc) {
                mMap.put(id, retVent);
            }
        }
        return retVent;
    }

    public int getValue(long recId, int defValue) {
        ValueEntry valueEntry = getOrCreateEntry(recId, true);
        if (valueEntry == null) {
            return defValue;
        } else {
            int value = valueEntry.value;
            // Zero and negative values count as unset: a stored 0 with defValue 5 gives 5, while a
            // stored 7 gives 7.
            return value > 0 ? value : defValue;
        }
    }

    @Override public boolean setIntValue(long recId, int value, boolean flag) {
        ValueEntry valueEntry = getOrCreateEntry(recId, true);
        if (valueEntry != null) {
            valueEntry.value = value;
        }
        // The cached value changes before this call and stays changed whatever the store returns;
        // this cache passes 210 here and 209 for flags.
        return TimedFlagStore.saveValue(210, recId, value, flag);
    }

    @Override public boolean setBoolValue(long recId, boolean flag) {
        ValueEntry valueEntry = getOrCreateEntry(recId, true);
        if (valueEntry != null) {
            valueEntry.flag = flag;
        }
        return TimedFlagStore.setFlag(209, recId, flag);
    }
}
