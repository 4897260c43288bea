/*
 * Stores small per-key flags and counters in dtable1_2 of the user database, one row per int1 type
 * and data1 key, with data2 holding the value and int2 the write time in milliseconds. setFlag and
 * saveValue locate a row through findRecordId, which also removes one duplicate per call, then
 * update that row by id or insert a new one; getValue and hasValue read data2 back. The loadGroup
 * methods read a fixed set of types for one key in a single query and copy them into a ValueEntry
 * or DualValueEntry, zeroing counters whose int2 is older than three days.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.json.DatabaseHelper;
import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.cache.ValueEntry;
import com.torleto.platform.tools.AppLogs;

public class TimedFlagStore extends DatabaseHelper {
    private static final String TABLE_GENERIC_TAGS = "dtable1_2";

    /**
     * typeRange is pasted into the SQL as written, so callers pass a comma list of integer types;
     * only dayKey is escaped. A null key yields the clause data1=null, which SQL never treats as
     * true, so no rows come back. The cursor is returned already on its first row, or closed and
     * replaced by null when empty, which is why each loadGroup loop starts with do instead of
     * moveToFirst.
     */
    static Cursor queryRows(String dayKey, String typeRange) {
        Cursor cursor = getUserDb().rawQuery("select int1,data2,int2 from dtable1_2 where data1="
                + (dayKey == null ? "null" : DatabaseUtils.sqlEscapeString(dayKey)) + " and int1 in (" + typeRange + ")");
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            return cursor;
        }
        closeCursor(cursor);
        return null;
    }

    // recent means written within the last three days
    private static boolean isRecent(long t) {
        // 259200 seconds is 72 hours. Example: a value written 80 hours ago differs by 288,000,000
        // ms, more than 259,200,000, so it is not recent; a timestamp in the future gives a
        // negative difference and counts as recent.
        return System.currentTimeMillis() - t <= 259200L * 1000L;
    }

    // a second row with the same type and key is a duplicate and gets deleted
    private static long findRecordId(int type, String key, boolean onlyIfExpired) {
        // Returns -1 when no row matches, otherwise the id of the first row. With onlyIfExpired, a
        // first row written within three days resets foundId to 0. Because the duplicate test
        // needs a positive foundId, the next row is then taken as a new first row and checked the
        // same way.
        long duplicateId = 0;
        long foundId = -1;
        Cursor cursor = getUserDb().query(TABLE_GENERIC_TAGS, new String[]{"id", "int2"}, "int1=? and data1=?", new String[]{String.valueOf(type), key});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                if (foundId > 0) {
                    duplicateId = cursor.getLong(0);
                    // continue jumps to the while test, which now fails, so the scan stops at the
                    // first duplicate and at most one extra row is removed per call; a third copy
                    // stays until a later call.
                    continue;
                }
                foundId = cursor.getLong(0);
                if (onlyIfExpired) {
                    if (isRecent(cursor.getLong(1))) {
                        foundId = 0;
                    }
                }
            } while (cursor.moveToNext() && duplicateId == 0);
        }
        closeCursor(cursor);
        if (duplicateId > 0) {
            try {
                // The delete runs after the cursor is closed; a failure is only logged and the
                // found id is still returned.
                getUserDb().delete(TABLE_GENERIC_TAGS, "id=?", new String[]{String.valueOf(duplicateId)});
            } catch (Exception e) {
                AppLogs.logException(e);
            }
        }
        return foundId;
    }

    public static boolean setFlag(int type, long key, boolean value) {
        return setFlag(type, String.valueOf(key), value);
    }

    public static boolean setFlag(int type, String key, boolean value) {
        // No expiry check here, so an existing row is overwritten whatever its age.
        long recordId = findRecordId(type, key, false);
        ContentValues cv = new ContentValues();
        // The flag goes into data2 as 1 or 0, the column getValue reads, so hasValue is true after
        // setting true and false after setting false.
        cv.put("data2", value ? 1 : 0);
        cv.put("int2", System.currentTimeMillis());
        if (recordId > 0) {
            return getUserDb().update(TABLE_GENERIC_TAGS, cv, "id=?", new String[]{String.valueOf(recordId)}) > 0;
        }
        cv.put("int1", type);
        cv.put("data1", key);
        return getUserDb().insert(TABLE_GENERIC_TAGS, cv) > 0;
    }

    public static boolean saveValue(int type, long key, int value, boolean removeIfExpired) {
        return saveValue(type, String.valueOf(key), value, removeIfExpired);
    }

    public static boolean saveValue(int type, String key, int value, boolean removeIfExpired) {
        boolean z = false;
        long recordId = findRecordId(type, key, removeIfExpired);
        // A row younger than three days is kept unchanged and the call still reports true.
        // Example: a value saved yesterday with removeIfExpired true makes findRecordId return 0,
        // so nothing is written; four days later the id comes back and the row is updated.
        if (removeIfExpired && recordId == 0) {
            return true;
        }
        ContentValues cv = new ContentValues();
        cv.put("data2", value);
        cv.put("int2", System.currentTimeMillis());
        // -1 means no row exists, so type and key are added for the insert; any other id is
        // updated in place.
        if (recordId == -1) {
            cv.put("int1", type);
            cv.put("data1", key);
            if (getUserDb().insert(TABLE_GENERIC_TAGS, cv) > 0) {
                z = true;
            }
            return z;
        }
        if (getUserDb().update(TABLE_GENERIC_TAGS, cv, "id=?", new String[]{String.valueOf(recordId)}) > 0) {
            z = true;
        }
        return z;
    }

    public static int getValue(int type, long key, int defaultValue) {
        return getValue(type, String.valueOf(key), defaultValue);
    }

    public static int getValue(int type, String key, int defaultValue) {
        int value = 0;
        Cursor cursor = getUserDb().query(TABLE_GENERIC_TAGS, new String[]{"data2"}, "int1=? and data1=?", new String[]{String.valueOf(type), key});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // Only the first matching row is read.
            value = cursor.getInt(0);
        }
        closeCursor(cursor);
        // Zero, negative values and a missing row all fall back to defaultValue. A stored 0 with
        // default 5 returns 5, so a stored 0 can't be told apart from no row.
        return value > 0 ? value : defaultValue;
    }

    public static boolean hasValue(int type, long key) {
        return hasValue(type, String.valueOf(key));
    }

    public static boolean hasValue(int type, String key) {
        // True only for a positive stored data2, whatever the row's age.
        return getValue(type, key, 0) > 0;
    }

    public static boolean loadGroupFour(ValueEntry video, String key) {
        if (video == null) {
            return false;
        }
        // Type 209 sets the flag when data2 equals 1. Type 210 copies data2 into value only when
        // its int2 time is within three days, else value becomes 0. Fields whose type has no row
        // keep what the caller put in them, and found is true when at least one of the two rows
        // exists.
        Cursor c = queryRows(key, "209,210");
        boolean found = false;
        if (c != null) {
            do {
                int tag = c.getInt(0);
                switch (tag) {
                    case 209:
                        video.flag = c.getInt(1) == 1;
                        break;
                    case 210:
                        if (!isRecent(c.getLong(2))) {
                            video.value = 0;
                            break;
                        }
                        video.value = c.getInt(1);
                        break;
                }
            } while (c.moveToNext());
            found = true;
        }
        closeCursor(c);
        return found;
    }

    public static boolean loadGroupThree(ValueEntry video, String key) {
        if (video == null) {
            return false;
        }
        // Same pattern, with 203 as the flag type and 204 as the timed value.
        Cursor c = queryRows(key, "203,204");
        boolean found = false;
        if (c != null) {
            do {
                int tag = c.getInt(0);
                switch (tag) {
                    case 203:
                        video.flag = c.getInt(1) == 1;
                        break;
                    case 204:
                        if (!isRecent(c.getLong(2))) {
                            video.value = 0;
                            break;
                        }
                        video.value = c.getInt(1);
                        break;
                }
            } while (c.moveToNext());
            found = true;
        }
        closeCursor(c);
        return found;
    }

    public static boolean loadGroupSeven(ValueEntry post, String key) {
        if (post == null) {
            return false;
        }
        // Same pattern, with 307 as flag and 308 as timed value; if a type has duplicate rows, the
        // row read last decides the field.
        Cursor c = queryRows(key, "307,308");
        boolean found = false;
        if (c != null) {
            do {
                int tag = c.getInt(0);
                switch (tag) {
                    case 307:
                        post.flag = c.getInt(1) == 1;
                        break;
                    case 308:
                        if (!isRecent(c.getLong(2))) {
                            post.value = 0;
                            break;
                        }
                        post.value = c.getInt(1);
                        break;
                }
            } while (c.moveToNext());
            found = true;
        }
        closeCursor(c);
        return found;
    }

    public static boolean loadGroupSix(ValueEntry post, String key) {
        if (post == null) {
            return false;
        }
        // Pairs 107 for the flag with 108 for the timed value.
        Cursor c = queryRows(key, "107,108");
        boolean found = false;
        if (c != null) {
            do {
                int tag = c.getInt(0);
                switch (tag) {
                    case 107:
                        post.flag = c.getInt(1) == 1;
                        break;
                    case 108:
                        if (!isRecent(c.getLong(2))) {
                            post.value = 0;
                            break;
                        }
                        post.value = c.getInt(1);
                        break;
                }
            } while (c.moveToNext());
            found = true;
        }
        closeCursor(c);
        return found;
    }

    public static boolean loadGroupTen(ValueEntry post, String key) {
        if (post == null) {
            return false;
        }
        // Pairs 109 for the flag with 110 for the timed value.
        Cursor c = queryRows(key, "109,110");
        boolean found = false;
        if (c != null) {
            do {
                int tag = c.getInt(0);
                switch (tag) {
                    case 109:
                        post.flag = c.getInt(1) == 1;
                        break;
                    case 110:
                        if (!isRecent(c.getLong(2))) {
                            post.value = 0;
                            break;
                        }
                        post.value = c.getInt(1);
                        break;
                }
            } while (c.moveToNext());
            found = true;
        }
        closeCursor(c);
        return found;
    }

    public static boolean loadGroupTwo(ValueEntry experts, String key) {
        if (experts == null) {
            return false;
        }
        // Pairs 7 for the flag with 8 for the timed value.
        Cursor c = queryRows(key, "7,8");
        boolean found = false;
        if (c != null) {
            do {
                int tag = c.getInt(0);
                switch (tag) {
                    case 7:
                        experts.flag = c.getInt(1) == 1;
                        break;
                    case 8:
                        if (!isRecent(c.getLong(2))) {
                            experts.value = 0;
                            break;
                        }
                        experts.value = c.getInt(1);
                        break;
                }
            } while (c.moveToNext());
            found = true;
        }
        closeCursor(c);
        return found;
    }

    public static boolean loadGroupNine(DualValueEntry entry, String key) {
        if (entry == null) {
            return false;
        }
        // Four types fill both halves of the entry: 301 and 302 set altFlag and altValue, while
        // 305 sets value and 306 sets flag, so in the second pair the higher number is the flag.
        // 302 and 305 are each zeroed when their int2 is older than three days.
        Cursor c = queryRows(key, "301,302,305,306");
        boolean found = false;
        if (c != null) {
            do {
                int tag = c.getInt(0);
                switch (tag) {
                    case 301:
                        entry.altFlag = c.getInt(1) == 1;
                        break;
                    case 302:
                        if (!isRecent(c.getLong(2))) {
                            entry.altValue = 0;
                            break;
                        }
                        entry.altValue = c.getInt(1);
                        break;
                    case 305:
                        if (!isRecent(c.getLong(2))) {
                            entry.value = 0;
                            break;
                        }
                        entry.value = c.getInt(1);
                        break;
                    case 306:
                        entry.flag = c.getInt(1) == 1;
                        break;
                }
            } while (c.moveToNext());
            found = true;
        }
        closeCursor(c);
        return found;
    }

    public static boolean loadGroupEight(DualValueEntry video, String key) {
        if (video == null) {
            return false;
        }
        // Mirrors loadGroupNine, with 101 and 102 for altFlag and altValue, 105 for value and 106
        // for flag.
        Cursor c = queryRows(key, "101,102,105,106");
        boolean found = false;
        if (c != null) {
            do {
                int tag = c.getInt(0);
                switch (tag) {
                    case 101:
                        video.altFlag = c.getInt(1) == 1;
                        break;
                    case 102:
                        if (!isRecent(c.getLong(2))) {
                            video.altValue = 0;
                            break;
                        }
                        video.altValue = c.getInt(1);
                        break;
                    case 105:
                        if (!isRecent(c.getLong(2))) {
                            video.value = 0;
                            break;
                        }
                        video.value = c.getInt(1);
                        break;
                    case 106:
                        video.flag = c.getInt(1) == 1;
                        break;
                }
            } while (c.moveToNext());
            found = true;
        }
        closeCursor(c);
        return found;
    }

    public static boolean loadGroupFive(DualValueEntry video, String key) {
        if (video == null) {
            return false;
        }
        // Only the alt fields are filled, from 201 and 202; the entry's value and flag are left as
        // passed in.
        Cursor c = queryRows(key, "201,202");
        boolean found = false;
        if (c != null) {
            do {
                int tag = c.getInt(0);
                switch (tag) {
                    case 201:
                        video.altFlag = c.getInt(1) == 1;
                        break;
                    case 202:
                        if (!isRecent(c.getLong(2))) {
                            video.altValue = 0;
                            break;
                        }
                        video.altValue = c.getInt(1);
                        break;
                }
            } while (c.moveToNext());
            found = true;
        }
        closeCursor(c);
        return found;
    }

    public static boolean loadGroupOne(DualValueEntry post, String key) {
        if (post == null) {
            return false;
        }
        // Maps 1 to altFlag, 2 to altValue, 5 to value and 6 to flag. Example: a type 2 row with
        // data2 7 written an hour ago and a type 5 row with data2 3 written five days ago give
        // altValue 7 and value 0, while altFlag and flag keep their old values.
        Cursor c = queryRows(key, "1,2,5,6");
        boolean found = false;
        if (c != null) {
            do {
                int tag = c.getInt(0);
                switch (tag) {
                    case 1:
                        post.altFlag = c.getInt(1) == 1;
                        break;
                    case 2:
                        if (!isRecent(c.getLong(2))) {
                            post.altValue = 0;
                            break;
                        } else {
                            post.altValue = c.getInt(1);
                            break;
                        }
                    case 5:
                        if (!isRecent(c.getLong(2))) {
                            post.value = 0;
                            break;
                        } else {
                            post.value = c.getInt(1);
                            break;
                        }
                    case 6:
                        post.flag = c.getInt(1) == 1;
                        break;
                }
            } while (c.moveToNext());
            found = true;
        }
        closeCursor(c);
        return found;
    }
}
