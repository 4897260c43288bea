/*
 * Shared helpers for rows in dtable1_4 of the public database. Each row is found by an account
 * number in int1 plus a string key in data1, and text1 holds the time of the last write in
 * milliseconds. upsertTag updates the matching row or inserts it, and queryTag returns the raw
 * cursor for a pair. saveTag only updates, while saveTagValues can also insert a missing row.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.DatabaseHelper;

import com.torleto.platform.tools.AppLogs;

public class TagStoreBase extends DatabaseHelper {
    /**
     * A null values is replaced by a new one. The caller's ContentValues gains int1, text1 and,
     * when info is non-null, blob1. Returns true only if the update changed a row or the insert
     * returned a positive row id.
     */
    protected static Boolean upsertTag(int account, String key, ContentValues values, String info) {
        if (values == null) {
            values = new ContentValues();
        }
        values.put("int1", account);
        values.put("text1", System.currentTimeMillis());
        if (info != null) {
            values.put("blob1", info);
        }
        Cursor result = getPublicDb().select("dtable1_4", new String[]{"id"}, "int1=? and data1=?", new String[]{String.valueOf(account), key});
        if (result != null && result.getCount() > 0 && result.moveToFirst()) {
            // The cursor is closed before the update so that it is not held open during the write.
            String id = result.getString(0);
            closeCursor(result);
            if (getPublicDb().update("dtable1_4", values, "id=?", new String[]{id}) > 0) {
                return true;
            } else {
                return false;
            }
        }
        // This point is reached when no row matched, so the cursor may be null or empty here.
        closeCursor(result);
        // data1 is set only for an insert, because the update path finds its row by id.
        values.put("data1", key);
        if (getPublicDb().insert("dtable1_4", values) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns a cursor over all columns of the matching rows, or null if the select throws. The
     * caller must close it.
     */
    protected static Cursor queryTag(int account, String key) {
        Cursor result = null;
        try {
            result = getPublicDb().select("dtable1_4", null, "int1=? and data1=?", new String[]{String.valueOf(account), key});
        } catch (Exception e) {
            AppLogs.logException(e);
            closeCursor(null);
        }
        return result;
    }

    protected static boolean saveTag(int account, String ukey, ContentValues ukeyValues) {
        return saveTagValues(account, ukey, ukeyValues, false);
    }

    /**
     * When test is false the method only updates, and it returns false if no row matches. When
     * test is true it first looks for the row and inserts it if it is missing.
     */
    protected static boolean saveTagValues(int account, String ukey, ContentValues ukeyValues, boolean test) {
        if (test) {
            long rowid = 0;
            Cursor cursorKey = getPublicDb().select("dtable1_4", new String[]{"data1"}, "int1=? and data1=?", new String[]{String.valueOf(account), ukey});
            if (cursorKey != null && cursorKey.getCount() > 0 && cursorKey.moveToFirst()) {
                rowid = cursorKey.getLong(0);
            }
            closeCursor(cursorKey);
            if (rowid <= 0) {
                // The insert writes account, key and timestamp into the caller's ukeyValues.
                ukeyValues.put("int1", account);
                ukeyValues.put("data1", ukey);
                ukeyValues.put("text1", System.currentTimeMillis());
                if (getPublicDb().insert("dtable1_4", ukeyValues) <= 0) {
                    return false;
                }
                return true;
            }
        }
        ukeyValues.put("text1", System.currentTimeMillis());
        // The update matches every row with this account and key and refreshes text1 on each of
        // them.
        if (getPublicDb().update("dtable1_4", ukeyValues, "int1=? and data1=? ", new String[]{String.valueOf(account), ukey}) <= 0) {
            return false;
        }
        return true;
    }
}
