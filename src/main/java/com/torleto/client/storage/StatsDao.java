/*
 * Keeps a Stats record (score, count, ratio) for the current user as a tag record of type 6
 * through TagStoreBase. saveRecord writes the three values into data2, data3 and data4, plus the
 * raw JSON into blob1. The setData methods change one column each through saveTag, and getData2
 * and getData4 read one column back as a double. getRecord rebuilds the whole Stats from blob1
 * with MallParser.parseWallet and reads only that column, not the single columns the setters
 * write.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.parser.MallParser;
import com.torleto.client.entity.course.Stats;
import com.torleto.platform.tools.AppLogs;
import app.json.DatabaseHelper;

public class StatsDao extends TagStoreBase {
    public static Boolean saveRecord(Stats stats, JSONObject root) {
        return saveRecord(stats, root == null ? null : root.toString());
    }

    public static boolean setData3(long value) {
        return putLong("data3", value);
    }

    public static double getData2() {
        // Returns 0.0 when there is no row or reading throws.
        Cursor cursor = queryTag(6, String.valueOf(UserSession.userId));
        double value = 0.0;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                	value = cursor.getDouble(cursor.getColumnIndex("data2"));
                }
                DatabaseHelper.closeCursor(cursor);
            } catch (Exception e) {
                AppLogs.logException(e);
                DatabaseHelper.closeCursor(cursor);
            }
        }
        return value;
    }

    public static double getData4() {
        Cursor cursor = queryTag(6, String.valueOf(UserSession.userId));
        double value = 0.0;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                	value = cursor.getDouble(cursor.getColumnIndex("data4"));
                }
                DatabaseHelper.closeCursor(cursor);
            } catch (Exception e) {
                AppLogs.logException(e);
                DatabaseHelper.closeCursor(cursor);
            }
        }
        return value;
    }

    public static Boolean saveRecord(Stats stats, String rootString) {
        ContentValues values = new ContentValues();
        values.put("data2", stats.score);
        values.put("data3", stats.count);
        values.put("data4", stats.ratio);
        if (rootString != null) {
            values.put("blob1", rootString);
        }
        return upsertTag(6, UserSession.getUserIdString(), values, rootString);
    }

    public static boolean setData4(double value) {
        return putDouble("data4", value);
    }

    /**
     * Unlike the other readers, this one takes the record id as a parameter instead of using the
     * current user id. It returns null when there is no row, blob1 holds no JSON, or an exception
     * is thrown.
     */
    public static Stats getRecord(long id) {
        Stats stats = null;
        Cursor cursor = queryTag(6, String.valueOf(id));
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    JSONObject root = DatabaseHelper.getJsonObject(cursor, "blob1");
                    if (root != null) {
                        stats = MallParser.parseWallet(root);
                        // Ratios below 0.01 become 0: a stored 0.004 becomes 0, while 0.01 is
                        // kept; negative values also become 0.
                        if (stats.ratio < 0.01) {
                            stats.ratio = 0;
                        }
                    }
                }
                DatabaseHelper.closeCursor(cursor);
            } catch (Exception e) {
                AppLogs.logException(e);
                DatabaseHelper.closeCursor(cursor);
            }
        }
        return stats;
    }

    public static boolean setData2(double value) {
        return putDouble("data2", value);
    }

    /**
     * Both helpers write a single column of the current user's type 6 record, so data2, data3 and
     * data4 can be changed one at a time without putting blob1 into the write.
     */
    private static boolean putDouble(String key, double data2) {
        ContentValues values = new ContentValues();
        values.put( key, data2);
        return saveTag(6, UserSession.getUserIdString(), values);
    }

    private static boolean putLong(String key, long data3) {
        ContentValues values = new ContentValues();
        values.put(key, data3);
        return saveTag(6, UserSession.getUserIdString(), values);
    }
}
