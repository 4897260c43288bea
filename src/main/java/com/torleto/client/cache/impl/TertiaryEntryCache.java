/*
 * Holds a ValueEntry per long key in a map created on first use, loading missing keys through
 * TimedFlagStore.loadGroupSix and caching them only when the load succeeds. The two readers use
 * that entry. The ValueStore setters update it, then persist through TimedFlagStore under codes
 * 108 and 107 and return that call's result.
 */
package com.torleto.client.cache.impl;

import com.torleto.client.cache.ValueEntry;
import com.torleto.client.cache.api.ValueStore;
import com.torleto.client.storage.TimedFlagStore;

import java.util.HashMap;

public class TertiaryEntryCache implements ValueStore {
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

    public boolean getFlag(long containerId) {
        ValueEntry entry = getEntry(containerId, true);
        if (entry == null)
            return false;
        return entry.flag;
    }

    /**
     * Returns the held entry when there is one. With addNew true, a missing key gets a newly
     * loaded entry that is stored only on a successful load, so a failed load runs again next
     * call. With addNew false, a missing key gives null.
     */
    public ValueEntry getEntry(long containerId, boolean addNew) {
        // On first use this returns false, and the fresh empty map is not searched.
        if (ensureEntries())
        {
            if (entries != null && entries.containsKey(containerId))
                return entries.get(containerId);
        }
            if (addNew) {
                ValueEntry entry = new ValueEntry();
            if (TimedFlagStore.loadGroupSix(entry, String.valueOf(containerId)))
            {
                entries.put(containerId, entry);
            }
            return entry;
        }
        return null;
    }

    public int getValue(long containerId, int defaultValue) {
        ValueEntry entry = getEntry(containerId, true);
        if (entry == null)
            return defaultValue;
        int value = entry.value;
        // Anything at or below zero is treated as unset: a stored 0 with defaultValue 1 gives 1,
        // and a stored 20 gives 20.
        return value > 0 ? value : defaultValue;
    }

    @Override
    public boolean setIntValue(long containerId, int value, boolean startTimer) {
        // getEntry with addNew true never yields null here, so the value is always set before
        // saveValue runs.
        ValueEntry entry = getEntry(containerId, true);
        if (entry != null)
            entry.value = value;
        return TimedFlagStore.saveValue(108, containerId, value, startTimer);
    }

    @Override
    public boolean setBoolValue(long containerId, boolean altFlag) {
        ValueEntry entry = getEntry(containerId, true);
        if (entry != null)
            entry.flag = altFlag;
        return TimedFlagStore.setFlag(107, containerId, altFlag);
    }
}
