/*
 * Caches user tag lists as JSON text in dtable1_4 rows for account number 11, using the helpers of
 * TagStoreBase. Public tags are in blob5 of the row with key "0" and personality tags in blob5 of
 * the row with key "1". Talk tags are in blob6. The writers store a JSON string with upsertTag,
 * which also copies that string into blob1. The readers fetch a row with queryTag, read one column
 * with getJsonArray and map each element to a tag object. When an exception occurs they log it and
 * return the tags collected so far.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.torleto.client.model.overt.UserPublicTagInfo;
import com.torleto.client.parser.UserInfoParser;
import com.torleto.platform.tools.AppLogs;

import app.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户标签缓存
 */
public class UserTagCache extends TagStoreBase {
    public static Boolean savePublicTags(JSONArray blob5) {
        // The array is serialized to a string and stored under key "0", the row that getPublicTags
        // reads. A null array writes no blob5, so an existing row keeps its old value, and only
        // int1 and text1 are updated.
        return savePublicTagJson(blob5 == null ? null : blob5.toJSONString(), "0");
    }

    public static Boolean saveTalkTags(String tags, String key) {
        // When tags is null, blob6 is not put into values, so the update or insert leaves that
        // column as it is.
        ContentValues values = new ContentValues();
        if (tags != null) {
            values.put("blob6", tags);
        }
        return upsertTag(11, key, values, tags);
    }

    /**
     * 获取个性化标签
     */
    public static List<UserPersonalityTagInfo> getPersonalityTags() {
        List<UserPersonalityTagInfo> tags = new ArrayList<>();
        // Reads blob5 of the key "1" row. Each field that is missing defaults to 0 or "".
        Cursor result = queryTag(11, "1");
        if (result != null) {
            try {
                if (result.getCount() > 0 && result.moveToFirst()) {
                    JSONArray blob5 = getJsonArray(result, "blob5");
                    if (blob5 != null) {
                        for (int i = 0; i < blob5.size(); i++) {
                            UserPersonalityTagInfo tagInfo = new UserPersonalityTagInfo();
                            // Every element is cast to JSONObject. An element of another type
                            // throws and is caught below, so the tags added before it are still
                            // returned.
                            tagInfo.m_id = JsonUtils.getLong((JSONObject) blob5.get(i), "m_id", 0L);
                            tagInfo.m_pid = JsonUtils.getLong((JSONObject) blob5.get(i), "m_pid", 0L);
                            tagInfo.m_name = JsonUtils.getString((JSONObject) blob5.get(i), "m_name", "");
                            tagInfo.m_icoUrl = JsonUtils.getString((JSONObject) blob5.get(i), "m_icoUrl", "");
                            tagInfo.m_recomm = JsonUtils.getInt((JSONObject) blob5.get(i), "m_recomm", 0);
                            tagInfo.m_reSort = JsonUtils.getInt((JSONObject) blob5.get(i), "m_reSort", 0);
                            tags.add(tagInfo);
                        }
                    }
                }
                // The cursor is closed on the normal path here and on the exception path in the
                // catch.
                closeCursor(result);
            } catch (Exception e) {
                AppLogs.logException(e);
                closeCursor(result);
            }
        }
        return tags;
    }

    /**
     * 获取公共标签
     */
    public static List<UserPublicTagInfo> getPublicTags() {
        List<UserPublicTagInfo> tags = new ArrayList<>();
        // Reads blob5 of the key "0" row. Each element is parsed by UserInfoParser.parseTagInfo
        // with a null second argument.
        Cursor result = queryTag(11, "0");
        if (result != null) {
            try {
                if (result.getCount() > 0 && result.moveToFirst()) {
                    JSONArray blob5 = getJsonArray(result, "blob5");
                    if (blob5 != null) {
                        for (int i = 0; i < blob5.size(); i++) {
                            tags.add(UserInfoParser.parseTagInfo((JSONObject) blob5.get(i), null));
                        }
                    }
                }
                closeCursor(result);
            } catch (Exception e) {
                AppLogs.logException(e);
                closeCursor(result);
            }
        }
        return tags;
    }

    /**
     * 获取 blob6 中的公共标签
     */
    public static List<UserPublicTagInfo> getTalkTags() {
        List<UserPublicTagInfo> tags = new ArrayList<>();
        // This is the same row as getPublicTags, but blob6 is read. saveTalkTags fills it when
        // called with key "0".
        Cursor result = queryTag(11, "0");
        if (result != null) {
            try {
                if (result.getCount() > 0 && result.moveToFirst()) {
                    // The parsing and error handling are the same as in getPublicTags, but this
                    // method reads the blob6 column.
                    JSONArray blob6 = getJsonArray(result, "blob6");
                    if (blob6 != null) {
                        for (int i = 0; i < blob6.size(); i++) {
                            tags.add(UserInfoParser.parseTagInfo((JSONObject) blob6.get(i), null));
                        }
                    }
                }
                closeCursor(result);
            } catch (Exception e) {
                AppLogs.logException(e);
                closeCursor(result);
            }
        }
        return tags;
    }

    /**
     * The key chooses the row. For example, "0" fills the list that getPublicTags reads and "1"
     * fills the list that getPersonalityTags reads. A non-null tags string is also written to
     * blob1 by upsertTag.
     */
    public static Boolean savePublicTagJson(String tags, String key) {
        ContentValues values = new ContentValues();
        if (tags != null) {
            values.put("blob5", tags);
        }
        return upsertTag(11, key, values, tags);
    }
}
