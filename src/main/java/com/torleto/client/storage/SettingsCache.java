/*
 * Keeps one settings record per item id under tag type 1 through the TagStoreBase helpers.
 * saveSettings writes the int columns int2 to int5 plus the JSON in blob1, and each setIntXValue
 * method sends a single int column. loadSettings rebuilds a TextItem from the blob and then
 * overlays the stored int columns.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.DatabaseHelper;
import app.json.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.parser.DynamicParser;
import com.torleto.client.entity.text.TextItem;
import com.torleto.platform.tools.AppLogs;

public class SettingsCache extends TagStoreBase {
    private static final int TAG_DETAIL_REPLACE_BACKGROUND = 1;

    public static boolean setInt2Value(long uid, int value) {
        return setIntColumn(uid, "int2", value);
    }

    public static boolean setInt4Value(long uid, int value) {
        return setIntColumn(uid, "int4", value);
    }
    private static boolean setIntColumn(long uid, String column, int value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        // Each setter sends only its own column, keyed by the uid as a string under the same tag
        // type that saveSettings and loadSettings use.
        return saveTag(TAG_DETAIL_REPLACE_BACKGROUND, String.valueOf(uid), v);
    }

    public static boolean setInt5Value(long uid, int value) {
        return setIntColumn(uid, "int5", value);
    }

    public static Boolean saveSettings(TextItem item, JSONObject settingJp) {
        return saveSettings(item, settingJp == null ? null : settingJp.toString());
    }

    public static Boolean saveSettings(TextItem item, String settingJson) {
        ContentValues v = new ContentValues();
        // item must not be null: its four int fields are read first, and item.id becomes the key.
        v.put("int2", item.int2Value);
        v.put("int3", item.int3Value);
        v.put("int4", item.int4Value);
        v.put("int5", item.int5Value);
        if (settingJson != null) {
            v.put("blob1", settingJson);
        }
        return upsertTag(TAG_DETAIL_REPLACE_BACKGROUND, String.valueOf(item.id), v, settingJson);
    }

    public static TextItem loadSettings(long uid) {
        // The literal 1 equals TAG_DETAIL_REPLACE_BACKGROUND, so this reads the rows saveSettings
        // writes.
        Cursor cur = queryTag(1, String.valueOf(uid));
        TextItem settings = null;
        if (cur != null) {
            TextItem created = null;
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    JSONObject txt = DatabaseHelper.getJsonObject(cur, "blob1");
                    if (txt != null) {
                        created = new TextItem();
                        // The int columns are applied only when fillDynamicBase returns true;
                        // otherwise settings stays null. Each column's text goes through
                        // StringUtils.toInt with the value the JSON gave as the second argument.
                        if (DynamicParser.fillDynamicBase(txt, created)) {
                            created.int2Value = StringUtils.toInt(cur.getString(cur.getColumnIndex("int2")), Integer.valueOf(created.int2Value));
                            created.int5Value = StringUtils.toInt(cur.getString(cur.getColumnIndex("int5")), Integer.valueOf(created.int5Value));
                            created.int4Value = StringUtils.toInt(cur.getString(cur.getColumnIndex("int4")), Integer.valueOf(created.int4Value));
                            created.int3Value = StringUtils.toInt(cur.getString(cur.getColumnIndex("int3")), Integer.valueOf(created.int3Value));
                            settings = created;
                        }
                    }
                }
                DatabaseHelper.closeCursor(cur);
            } catch (Exception e) {
                AppLogs.logException(e);
                DatabaseHelper.closeCursor(cur);
                // an item that failed while being filled is not returned
                return null;
            }
        }
        return settings;
    }
}
