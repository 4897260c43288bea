/*
 * Keeps a ValueEntry per long key in a map created on first use, loading an absent key through
 * TimedFlagStore.loadGroupTwo and caching it only on a successful load. Readers get the flag, or
 * the value with a fallback. The ValueStore setters change the entry, then persist through
 * TimedFlagStore under codes 8 and 7 and return that result.
 */
package com.torleto.client.cache.impl;

import com.torleto.client.cache.ValueEntry;
import com.torleto.client.cache.api.ValueStore;
import com.torleto.client.storage.TimedFlagStore;

import java.util.HashMap;

public class SecondaryEntryCache implements ValueStore {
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

    public boolean getFlag(long camId) {
        ValueEntry entry = getEntry(camId, true);
        if (entry == null)
            return false;
        return entry.flag;
    }

    /**
     * Gives the held entry if present. Otherwise, with addNew true, it returns a fresh loaded
     * entry that is kept only when loading succeeded; a failed load is repeated on the next call.
     * With addNew false, it returns null.
     */
    public ValueEntry getEntry(long camId, boolean addNew) {
        // On the very first call this is false and the empty map is not searched.
        if (ensureEntries())
        {
            if (entries != null && entries.containsKey(camId))
                return entries.get(camId);
        }
            if (addNew) {
                ValueEntry entry = new ValueEntry();
            if (TimedFlagStore.loadGroupTwo(entry, String.valueOf(camId)))
            {
                entries.put(camId, entry);
            }
            return entry;
        }
        return null;
    }

    public int getValue(long camId, int defaultValue) {
        ValueEntry entry = getEntry(camId, true);
        if (entry == null)
            return defaultValue;
        int value = entry.value;
        // Values of zero or less fall back: a stored 0 with defaultValue 4 gives 4, and a stored 6
        // gives 6.
        return value > 0 ? value : defaultValue;
    }

    @Override
    public boolean setIntValue(long camId, int value, boolean startTimer) {
        // The entry changes first; the returned boolean comes only from saveValue.
        ValueEntry entry = getEntry(camId, true);
        if (entry != null)
            entry.value = value;
        return TimedFlagStore.saveValue(8, camId, value, startTimer);
    }

    @Override
    public boolean setBoolValue(long camId, boolean altFlag) {
        ValueEntry entry = getEntry(camId, true);
        if (entry != null)
            entry.flag = altFlag;
        return TimedFlagStore.setFlag(7, camId, altFlag);
    }
}
