/*
 * Caches a DualValueEntry per long key, loading it through TimedFlagStore.loadGroupEight and
 * keeping it only when that load succeeds. Local getters read the two int-and-flag pairs and fall
 * back to the caller's default for values at or below zero. Remote reads and writes use
 * TimedFlagStore directly under codes 103 and 104, bypassing the map. Local setters change an
 * entry field, then write through under codes 101, 102, 105 and 106.
 */
package com.torleto.client.cache.impl;

import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.cache.api.ValueStore;
import com.torleto.client.storage.TimedFlagStore;

import java.util.HashMap;

public class TertiaryItemCache implements ValueStore {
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
     * Reads code 103 from the store on each call, without creating an entry.
     */
    public boolean getRemoteFlag(long containerId) {
        return TimedFlagStore.hasValue(103,  containerId);
    }

    public boolean isAltFlag(long containerId) {
        DualValueEntry entry = getEntry(containerId, true);
        if (entry == null)
            return false;
        return entry.altFlag;
    }

    /**
     * A cached entry is returned directly. Otherwise addNew true loads a new one and stores it
     * only if the load succeeded, so failures are retried next call. addNew false returns null for
     * an unknown key.
     */
    public DualValueEntry getEntry(long containerId, boolean addNew) {
        // A false result means the map was just made, so the lookup is skipped.
        if (ensureEntries())
        {
            if (entries != null && entries.containsKey(containerId))
                return entries.get(containerId);
        }
            if (addNew) {
                DualValueEntry entry = new DualValueEntry();
            if (TimedFlagStore.loadGroupEight(entry, String.valueOf(containerId)))
            {
                entries.put(containerId, entry);
            }
            return entry;
        }
        return null;
    }

    public boolean getFlag(long containerId) {
        DualValueEntry entry = getEntry(containerId, true);
        if (entry == null)
            return false;
        return entry.flag;
    }

    public int getValue(long containerId, int defaultValue) {
        DualValueEntry entry = getEntry(containerId, true);
        if (entry == null)
            return defaultValue;
        int value = entry.value;
        // A stored 0 with defaultValue 6 returns 6, and any positive stored value is returned as
        // is.
        return value > 0 ? value : defaultValue;
    }

    public int getRemoteValue(long containerId, int defaultValue) {
        // Reads code 104 straight from the store, with no adjustment from the code 103 flag.
        return TimedFlagStore.getValue(104, containerId, defaultValue);
    }

    public int getAltValue(long containerId, int defaultValue) {
        DualValueEntry entry = getEntry(containerId, true);
        if (entry == null)
            return defaultValue;
        int value = entry.altValue;
        // altValue uses the same rule: values of zero or less give defaultValue.
        return value > 0 ? value : defaultValue;
    }

    public boolean setRemoteValue(long containerId, int value, boolean startTimer) {
        // Writes only the store, so the map entry is untouched and getRemoteValue reads this code
        // back.
        return TimedFlagStore.saveValue(104, containerId, value, startTimer);
    }

    public boolean setRemoteFlag(long containerId, boolean altFlag) {
        return TimedFlagStore.setFlag(103, containerId, altFlag);
    }

    public boolean setAltValue(long containerId, int value, boolean startTimer) {
        DualValueEntry entry = getEntry(containerId, true);
        if (entry != null)
            entry.value = value;
        return TimedFlagStore.saveValue(105, containerId, value, startTimer);
    }

    public boolean setFlag(long containerId, boolean altFlag) {
        DualValueEntry entry = getEntry(containerId, true);
        if (entry != null)
            entry.flag = altFlag;
        return TimedFlagStore.setFlag(106, containerId, altFlag);
    }

    /**
     * Through the ValueStore interface, the int setter updates altValue and saves under code 102.
     */
    @Override
    public boolean setIntValue(long containerId, int altValue, boolean startTimer) {
        DualValueEntry entry = getEntry(containerId, true);
        if (entry != null)
            entry.altValue = altValue;
        return TimedFlagStore.saveValue(102, containerId, altValue, startTimer);
    }

    /**
     * The interface's flag setter updates altFlag and writes under code 101.
     */
    @Override
    public boolean setBoolValue(long containerId, boolean altFlag) {
        DualValueEntry entry = getEntry(containerId, true);
        if (entry != null)
            entry.altFlag = altFlag;
        return TimedFlagStore.setFlag(101, containerId, altFlag);
    }
}
