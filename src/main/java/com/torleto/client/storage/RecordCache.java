package com.torleto.client.storage;

import android.database.Cursor;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.room.detail.Section;
import com.torleto.client.parser.TopicParser;
import com.torleto.platform.tools.AppLogs;

/**
 * The last topic record the server sent for each id (type code 12 of the tag table), read back
 * when a later request fails.
 */
public class RecordCache extends TagStoreBase {
    static final int TYPE = 12;

    public static boolean save(Section data, JSONObject json) {
        long id = JsonUtils.getLong(json, "id", 0L);
        return id > 0 && upsertTag(TYPE, String.valueOf(id), null, json.toJSONString());
    }

    public static Section load(long id) {
        Cursor cur = queryTag(TYPE, String.valueOf(id));
        try {
            if (cur != null && cur.moveToFirst()) {
                JSONObject json = JsonUtils.parseJsonObject(cur.getString(cur.getColumnIndex("blob1")));
                Section data = new Section();
                if (json != null && TopicParser.parseCoterieDetail(json, data))
                    return data;
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        } finally {
            closeCursor(cur);
        }
        return null;
    }
}
