package com.torleto.client.logic.cache;

import android.database.Cursor;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.room.RoomPage;
import com.torleto.client.parser.TopicParser;
import com.torleto.client.storage.TagStoreBase;
import com.torleto.platform.tools.AppLogs;

/**
 * The last topic page the server sent under each cache key (type code 13 of the tag table), read
 * back when a later request fails.
 */
public class PageCache extends TagStoreBase {
    static final int TYPE = 13;

    public static boolean save(String key, JSONObject json) {
        return key != null && json != null && upsertTag(TYPE, key, null, json.toJSONString());
    }

    public static RoomPage load(String key) {
        if (key == null)
            return null;
        Cursor cur = queryTag(TYPE, key);
        try {
            if (cur != null && cur.moveToFirst()) {
                JSONObject json = JsonUtils.parseJsonObject(cur.getString(cur.getColumnIndex("blob1")));
                if (json != null)
                    return TopicParser.parseCoterieList(json, false);
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        } finally {
            closeCursor(cur);
        }
        return null;
    }
}
