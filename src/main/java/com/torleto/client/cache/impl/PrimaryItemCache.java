/*
 * Caches a DualValueEntry per long key, loaded through TimedFlagStore.loadGroupNine and kept only
 * when that load reports success. Local getters read the entry's two int-and-flag pairs and treat
 * values at or below zero as unset. Remote getters and setters skip the map and go straight to
 * TimedFlagStore under codes 303 and 304. Each local setter changes a field on the entry, then
 * writes through under its own code.
 */
package com.torleto.client.cache.impl;

import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.cache.api.ValueStore;
import com.torleto.client.storage.TimedFlagStore;

import java.util.HashMap;

public class PrimaryItemCache implements ValueStore {
    HashMap<Long, DualValueEntry> entries = null;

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

    /**
     * Reads code 303 straight from the store, without touching or filling the map.
     */
    public boolean getRemoteFlag(long slotId) {
        return TimedFlagStore.hasValue(303,  slotId);
    }

    public boolean getFlag(long slotId) {
        DualValueEntry entry = getEntry(slotId, true);
        if (entry == null)
            return false;
        return entry.flag;
    }

    public boolean isAltFlag(long slotId) {
        DualValueEntry entry = getEntry(slotId, true);
        if (entry == null)
            return false;
        return entry.altFlag;
    }

    /**
     * Returns the cached entry when there is one. Otherwise, with addNew true, it loads a fresh
     * entry and stores it only if the load succeeded, so a failed load is retried next call. With
     * addNew false, a missing key returns null.
     */
    public DualValueEntry getEntry(long slotId, boolean addNew) {
        if (ensureEntries())
        {
            if (entries != null && entries.containsKey(slotId))
                return entries.get(slotId);
        }
            if (addNew) {
                DualValueEntry entry = new DualValueEntry();
            if (TimedFlagStore.loadGroupNine(entry, String.valueOf(slotId)))
            {
                entries.put(slotId, entry);
            }
            return entry;
        }
        return null;
    }

    public int getValue(long slotId, int defaultValue) {
        DualValueEntry entry = getEntry(slotId, true);
        if (entry == null)
            return defaultValue;
        int value = entry.value;
        // A stored 0 with defaultValue 3 yields 3, and any positive stored value overrides the
        // default.
        return value > 0 ? value : defaultValue;
    }

    public int getRemoteValue(long slotId, int defaultValue) {
        int value = TimedFlagStore.getValue(304, slotId, defaultValue);
        // a stored 1 only counts while the 303 flag is set
        if (value == 1 && !TimedFlagStore.hasValue(303, slotId))
            value = 0;
        // Example: code 304 holding 1 with 303 unset gives 0, and holding 4 gives 4 whatever 303
        // holds. The check also applies when the store hands back a passed default of 1.
        return value;
    }

    public int getAltValue(long slotId, int defaultValue) {
        DualValueEntry entry = getEntry(slotId, true);
        if (entry == null)
            return defaultValue;
        int value = entry.altValue;
        // altValue follows the same rule, so zero or a negative value falls back to defaultValue.
        return value > 0 ? value : defaultValue;
    }

    /**
     * Writes only to the store, leaving the cached entry unchanged; getRemoteValue reads the same
     * code back.
     */
    public boolean setRemoteValue(long slotId, int value, boolean startTimer) {
        return TimedFlagStore.saveValue(304, slotId, value, startTimer);
    }

    public boolean setRemoteFlag(long slotId, boolean altFlag) {
        return TimedFlagStore.setFlag(303, slotId, altFlag);
    }

    public boolean setAltValue(long slotId, int value, boolean startTimer) {
        DualValueEntry entry = getEntry(slotId, true);
        if (entry != null)
            entry.value = value;
        return TimedFlagStore.saveValue(305, slotId, value, startTimer);
    }

    public boolean setFlag(long slotId, boolean altFlag) {
        DualValueEntry entry = getEntry(slotId, true);
        if (entry != null)
            entry.flag = altFlag;
        return TimedFlagStore.setFlag(306, slotId, altFlag);
    }

    /**
     * Through the ValueStore interface, the int setter targets the alt pair: it sets altValue and
     * saves under code 302.
     */
    @Override
    public boolean setIntValue(long slotId, int altValue, boolean startTimer) {
        DualValueEntry entry = getEntry(slotId, true);
        if (entry != null)
            entry.altValue = altValue;
        return TimedFlagStore.saveValue(302, slotId, altValue, startTimer);
    }

    /**
     * Likewise, the interface's flag setter sets altFlag and writes under code 301.
     */
    @Override
    public boolean setBoolValue(long slotId, boolean altFlag) {
        DualValueEntry entry = getEntry(slotId, true);
        if (entry != null)
            entry.altFlag = altFlag;
        return TimedFlagStore.setFlag(301, slotId, altFlag);
    }
}
