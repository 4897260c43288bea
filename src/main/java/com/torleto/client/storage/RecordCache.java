package com.torleto.client.storage;

import android.database.Cursor;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.topic.item.TopicRecord;
import com.torleto.client.parser.TopicParser;
import com.torleto.platform.tools.AppLogs;

/**
 * The last topic record the server sent for each id (type code 12 of the tag table), read back
 * when a later request fails.
 */
public class RecordCache extends TagStoreBase {
    static final int TYPE = 12;

    public static boolean save(TopicRecord data, JSONObject json) {
        long id = JsonUtils.getLong(json, "id", 0L);
        return id > 0 && upsertTag(TYPE, String.valueOf(id), null, json.toJSONString());
    }

    public static TopicRecord load(long id) {
        Cursor cur = queryTag(TYPE, String.valueOf(id));
        try {
            if (cur != null && cur.moveToFirst()) {
                JSONObject json = JsonUtils.parseJsonObject(cur.getString(cur.getColumnIndex("blob1")));
                TopicRecord data = new TopicRecord();
                if (json != null && TopicParser.parseRecord(json, data))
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
