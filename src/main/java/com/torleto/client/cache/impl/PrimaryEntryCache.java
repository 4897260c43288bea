/*
 * Caches a ValueEntry per long key in a map built on first use, loading a missing entry through
 * TimedFlagStore.loadGroupSeven and keeping it only when that load reports success. Reads use the
 * cached or freshly loaded entry. Writes update the entry, then pass the value to TimedFlagStore
 * under codes 308 and 307 and return that call's result.
 */
package com.torleto.client.cache.impl;

import com.torleto.client.cache.ValueEntry;
import com.torleto.client.cache.api.ValueStore;
import com.torleto.client.storage.TimedFlagStore;

import java.util.HashMap;

public class PrimaryEntryCache implements ValueStore {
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

    public boolean getFlag(long deviceId) {
        ValueEntry entry = getEntry(deviceId, true);
        if (entry == null)
            return false;
        return entry.flag;
    }

    /**
     * With addNew true the result is never null; when the load fails, the blank entry is returned
     * without being stored, so the next call loads again. With addNew false, a missing key gives
     * null.
     */
    public ValueEntry getEntry(long deviceId, boolean addNew) {
        // A false result means the map was just created and is empty, so the lookup is skipped.
        if (ensureEntries())
        {
            if (entries != null && entries.containsKey(deviceId))
                return entries.get(deviceId);
        }
        if (addNew) {
            ValueEntry entry = new ValueEntry();
            if (TimedFlagStore.loadGroupSeven(entry, String.valueOf(deviceId)))
            {
                entries.put(deviceId, entry);
            }
            return entry;
        }
        return null;
    }

    public int getValue(long deviceId, int defaultValue) {
        ValueEntry entry = getEntry(deviceId, true);
        if (entry == null)
            return defaultValue;
        int value = entry.value;
        // Non-positive values count as unset: a stored 0 with defaultValue 5 gives 5, while a
        // stored 12 gives 12.
        return value > 0 ? value : defaultValue;
    }

    @Override
    public boolean setIntValue(long deviceId, int value, boolean startTimer) {
        ValueEntry entry = getEntry(deviceId, true);
        if (entry != null) {
            entry.value = value;
        }
        return TimedFlagStore.saveValue(308, deviceId, value, startTimer);
    }

    @Override
    public boolean setBoolValue(long deviceId, boolean altFlag) {
        ValueEntry entry = getEntry(deviceId, true);
        if (entry != null)
            entry.flag = altFlag;
        return TimedFlagStore.setFlag(307, deviceId, altFlag);
    }
}
