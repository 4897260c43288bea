/*
 * Reads and writes rows of the dtable1_5 table in the database from getUserDb, where int1 holds a
 * record type, data1 a string key and text1 the write time in milliseconds. queryRecord hands back
 * matching rows in a cursor the caller must close. upsertRecord and upsertWithBlob put their
 * columns into the caller's ContentValues before writing, so that object is changed by the call.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.DatabaseHelper;
import com.torleto.platform.tools.AppLogs;

public class PrimaryRecordHelper extends DatabaseHelper {
    private static final String TABLE_PRIMITVE_RECORDS = "dtable1_5";

    /**
     * Returns all columns of rows matching the type and key; on any exception the error is logged
     * and null comes back, because cursor is still null at that point.
     */
    protected static Cursor queryRecord(int type, String key) {
        Cursor cursor = null;
        try {
            return getUserDb().query(TABLE_PRIMITVE_RECORDS, (String[]) null, "int1=? and data1=?", new String[]{String.valueOf(type), key});
        } catch (Exception e) {
            AppLogs.logException(e);
            closeCursor(cursor);
            return cursor;
        }
    }

    /**
     * Adds int1, data1 and text1 to the caller's values object. The existence check looks for a
     * matching row, and inserts when none is found. Without checkExist the call
     * only updates and returns false when no row exists.
     */
    protected static boolean upsertRecord(int type, String key, ContentValues values, boolean checkExist) {
        long test = 0;
        Cursor cursor;
        if (checkExist) {
            cursor = getUserDb().query(TABLE_PRIMITVE_RECORDS, new String[]{"data1"}, "int1=? and data1=?", new String[]{String.valueOf(type), key});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                test = 1;
            }
            closeCursor(cursor);
            if (test <= 0) {
                values.put("int1", type);
                values.put("data1", key);
                values.put("text1", System.currentTimeMillis());
                return getUserDb().insert(TABLE_PRIMITVE_RECORDS, values) > 0;
            }
        }
        // On this update path only text1 is added, so int1 and data1 keep their stored values. The
        // where clause alone picks the rows, and true means at least one matching row changed.
        values.put("text1", System.currentTimeMillis());
        return getUserDb().update(TABLE_PRIMITVE_RECORDS, values, "int1=? and data1=? ", new String[]{String.valueOf(type), key}) > 0;
    }

    protected static Boolean upsertWithBlob(int type, String key, ContentValues values, String blob) {
        Cursor cursor;
        if (values == null) {
            values = new ContentValues();
        }
        values.put("int1", type);
        values.put("text1", System.currentTimeMillis());
        if (blob != null) {
            values.put("blob1", blob);
        }
        // Only the first matching row's id is read, so if the type and key pair appears twice,
        // only that row is updated. int1, text1 and a non-null blob are already on values for
        // either branch; a null blob leaves blob1 as it is.
        if ((cursor = getUserDb().query(TABLE_PRIMITVE_RECORDS, new String[]{"id"}, "int1=? and data1=?", new String[]{String.valueOf(type), key})) == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
            closeCursor(cursor);
            // data1 is added only for inserts; the update branch matches by id and does not
            // rewrite the key.
            values.put("data1", key);
            if (getUserDb().insert(TABLE_PRIMITVE_RECORDS, values) > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            String updId = cursor.getString(0);
            closeCursor(cursor);
            if (getUserDb().update(TABLE_PRIMITVE_RECORDS, values, "id=?", new String[]{updId}) > 0) {
                return true;
            } else {
                return false;
            }
        }
    }
}
