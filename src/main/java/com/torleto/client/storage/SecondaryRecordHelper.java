/*
 * Uses the same table name as the user-database helper, dtable1_5, but every query and write here
 * goes to the database from getPublicDb. Rows are located by the pair of int1 type and data1 key.
 * upsertWithBlob and upsertRecord stamp text1 with the current time, deleteRecord removes rows,
 * and queryOrdered and queryBlob read them back. Subclasses pick one of the three type constants
 * and build the key from a numeric id.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.DatabaseHelper;
import com.torleto.platform.tools.AppLogs;

public class SecondaryRecordHelper extends DatabaseHelper {
    /**
     * Column holding the JSON or flag payload; queryBlob returns it as a string.
     */
    private static final String BLOB = "blob1";
    private static final String TABLE_SECONDARY_RECORDS = "dtable1_5";
    protected static final int TYPE_SOCIAL_CHAT = 1;
    protected static final int TYPE_SOCIAL_CHAT_TOP = 21;
    protected static final int TYPE_SOCIAL_MISC = 11;

    protected static Boolean upsertWithBlob(int type, String key, ContentValues values, String blobString) {
        Cursor cursor;
        if (values == null) {
            values = new ContentValues();
        }
        values.put("int1", type);
        values.put("text1", System.currentTimeMillis());
        if (blobString != null) {
            values.put(BLOB, blobString);
        }
        // Looks up the id of the first row for this type and key. With no row, the key is added
        // and a new row inserted; otherwise only that one row is updated by id, so a second copy
        // of the same pair is left untouched.
        if ((cursor = getPublicDb().query(TABLE_SECONDARY_RECORDS, new String[]{"id"}, "int1=? and data1=?", new String[]{String.valueOf(type), key})) == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
            closeCursor(cursor);
            values.put("data1", key);
            if (getPublicDb().insert(TABLE_SECONDARY_RECORDS, values) > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            String updId = cursor.getString(0);
            closeCursor(cursor);
            if (getPublicDb().update(TABLE_SECONDARY_RECORDS, values, "id=?", new String[]{updId}) > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    protected static boolean deleteRecord(int type, String key) {
        // Removes every row with this type and key; true only when at least one row was deleted,
        // so a missing record gives false.
        return getPublicDb().delete(TABLE_SECONDARY_RECORDS, "int1=? and data1=? ", new String[]{String.valueOf(type), key}) > 0;
    }

    protected static boolean upsertRecord(int type, String key, ContentValues values) {
        // Passes checkExist false, which means update only: with no matching row nothing is
        // written and false is returned.
        return upsertRecord(type, key, values, false);
    }

    public static Cursor queryOrdered(int type, String key) {
        Cursor cursor = null;
        try {
            // All columns of matching rows come back in a cursor the caller must close; any
            // exception is logged and null is returned.
            return getPublicDb().query(TABLE_SECONDARY_RECORDS, (String[]) null, "int1=? and data1=?", new String[]{String.valueOf(type), key});
        } catch (Exception e) {
            AppLogs.logException(e);
            closeCursor(cursor);
            return cursor;
        }
    }

    /**
     * Adds int1, data1 and text1 to the caller's values object. The existence check looks for a
     * matching row, and inserts when none is found.
     */
    protected static boolean upsertRecord(int type, String key, ContentValues values, boolean checkExist) {
        long test = 0;
        Cursor cursor;
        if (checkExist) {
            cursor = getPublicDb().query(TABLE_SECONDARY_RECORDS, new String[]{"data1"}, "int1=? and data1=?", new String[]{String.valueOf(type), key});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                test = 1;
            }
            closeCursor(cursor);
            if (test <= 0) {
                values.put("int1", type);
                values.put("data1", key);
                values.put("text1", System.currentTimeMillis());
                return getPublicDb().insert(TABLE_SECONDARY_RECORDS, values) > 0;
            }
        }
        // On the update path only text1 is added, so int1 and data1 keep their stored values and
        // the where clause picks the rows.
        values.put("text1", System.currentTimeMillis());
        return getPublicDb().update(TABLE_SECONDARY_RECORDS, values, "int1=? and data1=? ", new String[]{String.valueOf(type), key}) > 0;
    }

    protected static String queryBlob(int type, String key) {
        String result = null;
        Cursor cursor = getPublicDb().query(TABLE_SECONDARY_RECORDS, new String[]{BLOB}, "int1=? and data1=?", new String[]{String.valueOf(type), key});
        // Reads blob1 of the first matching row as a string; null when no row matches or the
        // stored value is null.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        closeCursor(cursor);
        return result;
    }
}
