/*
 * Caches a ValueEntry per long key in a lazily created map, loading an absent key through
 * TimedFlagStore.loadGroupTen and keeping it only on a successful load. getFlag reads the entry.
 * setIntValue and setFlag update it, then write through under codes 110 and 109 and return the
 * store's result.
 */
package com.torleto.client.cache.impl;

import com.torleto.client.cache.ValueEntry;
import com.torleto.client.storage.TimedFlagStore;

import java.util.HashMap;

public class SimpleEntryStore  {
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


    /**
     * addNew true always returns an entry, but one whose load failed is not stored, so the next
     * call loads again. addNew false returns null for a missing key.
     */
    public ValueEntry getEntry(long signalId, boolean addNew) {
        // False means the map was just created, so there is nothing to look up.
        if (ensureEntries())
        {
            if (entries != null && entries.containsKey(signalId))
                return entries.get(signalId);
        }
        if (addNew) {
            ValueEntry entry = new ValueEntry();
            if (TimedFlagStore.loadGroupTen(entry, String.valueOf(signalId)))
            {
                entries.put(signalId, entry);
             }
            return entry;
        }
        return null;
    }

    public boolean getFlag(long signalId) {
        ValueEntry entry = getEntry(signalId, true);
        if (entry == null)
            return false;
        return entry.flag;
    }

    /**
     * Matches ValueStore's setIntValue signature without implementing the interface; the entry's
     * value is set before the write-through.
     */
    public boolean setIntValue(long signalId, int value, boolean startTimer) {
        ValueEntry entry = getEntry(signalId, true);
        if (entry != null)
            entry.value = value;
        return TimedFlagStore.saveValue(110, signalId, value, startTimer);
    }

    public boolean setFlag(long signalId, boolean altFlag) {
        // The flag is set on the entry first, and the result comes only from
        // TimedFlagStore.setFlag.
        ValueEntry entry = getEntry(signalId, true);
        if (entry != null)
            entry.flag = altFlag;
        return TimedFlagStore.setFlag(109, signalId, altFlag);
    }

}
