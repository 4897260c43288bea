/*
 * Caches a ValueEntry per long key in a lazily built map, filling a missing key through
 * TimedFlagStore.loadGroupThree and storing it only when the load succeeds. getFlag and getValue
 * read that entry. The two ValueStore setters update it, then write through under codes 204 and
 * 203 and return the store's result.
 */
package com.torleto.client.cache.impl;

import com.torleto.client.cache.ValueEntry;
import com.torleto.client.cache.api.ValueStore;
import com.torleto.client.storage.TimedFlagStore;

import java.util.HashMap;

public class QuaternaryEntryCache implements ValueStore {
    HashMap<Long, ValueEntry> entries = null;

    // Creates the map on first use; returns false when it was just created.
    public boolean ensureEntries()
    {
        if (entries == null)
        {
            entries = new HashMap<>(10);
            return false;
        }
        return true;
    }

    public void clear()
    {
        if (entries != null)
            entries.clear();
    }

    public boolean getFlag(long portId) {
        ValueEntry entry = getEntry(portId, true);
        if (entry == null)
            return false;
        return entry.flag;
    }

    /**
     * addNew true always yields an entry, but a failed load leaves it out of the map, so the next
     * call builds and loads a new one. addNew false returns null for an absent key.
     */
    public ValueEntry getEntry(long portId, boolean addNew) {
        // false here means the map was created just now and holds nothing, so the lookup is
        // skipped.
        if (ensureEntries())
        {
            if (entries != null && entries.containsKey(portId))
                return entries.get(portId);
        }
        if (addNew) {
            ValueEntry entry = new ValueEntry();
            if (TimedFlagStore.loadGroupThree(entry, String.valueOf(portId)))
            {
                entries.put(portId, entry);
            }
            return entry;
        }
        return null;
    }

    public int getValue(long portId, int defaultValue) {
        ValueEntry entry = getEntry(portId, true);
        if (entry == null)
            return defaultValue;
        int value = entry.value;
        // Zero or negative means unset: a stored 0 with defaultValue 2 returns 2, and a stored 9
        // returns 9.
        return value > 0 ? value : defaultValue;
    }

    @Override
    public boolean setIntValue(long portId, int value, boolean startTimer) {
        // The entry is updated before the write-through, so a held entry reflects the new value
        // even if saveValue returns false.
        ValueEntry entry = getEntry(portId, true);
        if (entry != null)
            entry.value = value;
        return TimedFlagStore.saveValue(204, portId, value, startTimer);
    }

    @Override
    public boolean setBoolValue(long portId, boolean altFlag) {
        ValueEntry entry = getEntry(portId, true);
        if (entry != null)
            entry.flag = altFlag;
        return TimedFlagStore.setFlag(203, portId, altFlag);
    }
}
