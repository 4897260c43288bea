/*
 * Caches a DualValueEntry per long key, loaded through TimedFlagStore.loadGroupOne and stored only
 * when that load succeeds. Local getters read the entry's two pairs, with values at or below zero
 * falling back to the caller's default. Remote reads and writes go straight to TimedFlagStore
 * under codes 3 and 4 and never touch the map. Local setters change an entry field, then write
 * through under codes 1, 2, 5 and 6. The string-keyed helpers at the end parse an article id and
 * route to these getters.
 */
package com.torleto.client.cache.impl;

import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.cache.api.ValueStore;
import com.torleto.client.storage.TimedFlagStore;

import app.json.StringUtils;

import java.util.HashMap;

public class SecondaryItemCache implements ValueStore {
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
     * Answers from the store for code 3 on every call; no entry is created.
     */
    public boolean getRemoteFlag(long camId) {
        return TimedFlagStore.hasValue(3,  camId);
    }

    public boolean isAltFlag(long camId) {
        DualValueEntry entry = getEntry(camId, true);
        if (entry == null)
            return false;
        return entry.altFlag;
    }

    /**
     * A cached entry is returned as is. Otherwise addNew true loads a new entry and keeps it only
     * if the load succeeded, so a failed load repeats next time. addNew false gives null for an
     * unknown key.
     */
    public DualValueEntry getEntry(long camId, boolean addNew) {
        // A false result means the map was just made and is empty, so the lookup is skipped.
        if (ensureEntries())
        {
            if (entries != null && entries.containsKey(camId))
                return entries.get(camId);
        }
            if (addNew) {
                DualValueEntry entry = new DualValueEntry();
            if (TimedFlagStore.loadGroupOne(entry, String.valueOf(camId)))
            {
                entries.put(camId, entry);
            }
            return entry;
        }
        return null;
    }

    public boolean getFlag(long camId) {
        DualValueEntry entry = getEntry(camId, true);
        if (entry == null)
            return false;
        return entry.flag;
    }

    public int getValue(long camId, int defaultValue) {
        DualValueEntry entry = getEntry(camId, true);
        if (entry == null)
            return defaultValue;
        int value = entry.value;
        // A stored 0 with defaultValue 8 gives 8, and a stored 3 gives 3.
        return value > 0 ? value : defaultValue;
    }

    public int getRemoteValue(long camId, int defaultValue) {
        // Reads code 4 directly, with no adjustment based on the code 3 flag.
        return TimedFlagStore.getValue(4, camId, defaultValue);
    }

    public int getAltValue(long camId, int defaultValue) {
        DualValueEntry entry = getEntry(camId, true);
        if (entry == null)
            return defaultValue;
        int value = entry.altValue;
        // The same fallback applies to altValue: zero or negative gives defaultValue.
        return value > 0 ? value : defaultValue;
    }

    /**
     * Only the store is written, so the cached entry keeps its fields.
     */
    public boolean setRemoteValue(long camId, int value, boolean startTimer) {
        return TimedFlagStore.saveValue(4, camId, value, startTimer);
    }

    public boolean setRemoteFlag(long camId, boolean altFlag) {
        return TimedFlagStore.setFlag(3, camId, altFlag);
    }

    public boolean setAltValue(long camId, int value, boolean startTimer) {
        DualValueEntry entry = getEntry(camId, true);
        if (entry != null)
            entry.value = value;
        return TimedFlagStore.saveValue(5, camId, value, startTimer);
    }

    public boolean setFlag(long camId, boolean altFlag) {
        DualValueEntry entry = getEntry(camId, true);
        if (entry != null)
            entry.flag = altFlag;
        return TimedFlagStore.setFlag(6, camId, altFlag);
    }

    /**
     * Through the ValueStore interface, the int setter updates altValue and saves under code 2.
     */
    @Override
    public boolean setIntValue(long camId, int altValue, boolean startTimer) {
        DualValueEntry entry = getEntry(camId, true);
        if (entry != null)
            entry.altValue = altValue;
        return TimedFlagStore.saveValue(2, camId, altValue, startTimer);
    }

    /**
     * The interface's flag setter updates altFlag and writes under code 1.
     */
    @Override
    public boolean setBoolValue(long camId, boolean altFlag) {
        DualValueEntry entry = getEntry(camId, true);
        if (entry != null)
            entry.altFlag = altFlag;
        return TimedFlagStore.setFlag(1, camId, altFlag);
    }

    // The paper list's reads, keyed by the article id as text: the mark is the remote flag, the
    // like the alt flag and count, the comment count the value, each falling back to the item's.
    public boolean isMarked(String articleId) {
        return getRemoteFlag(StringUtils.toLong(articleId, 0L));
    }

    public boolean isLiked(String articleId) {
        return isAltFlag(StringUtils.toLong(articleId, 0L));
    }

    public int getLikeCount(String articleId, String likeCount) {
        // The (int) cast keeps the low 32 bits, so a count text above Integer.MAX_VALUE wraps.
        // Example: no stored alt value and likeCount "15" gives 15, and once a positive altValue
        // is stored, that value wins.
        return getAltValue(StringUtils.toLong(articleId, 0L), (int) StringUtils.toLong(likeCount, 0L));
    }

    public int getCommentCount(String articleId, String commentCount) {
        // Example: a stored value of 0 with commentCount "7" returns 7, and a stored 10 returns 10
        // whatever the text says.
        return getValue(StringUtils.toLong(articleId, 0L), (int) StringUtils.toLong(commentCount, 0L));
    }
}
