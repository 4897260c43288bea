/*
 * Keeps a single profile record under type 9 and key "1" through the tag helpers of TagStoreBase.
 * saveProfile stores the JSON text in blob1, and loadProfile reads that blob back and parses it
 * with MallParser.parseVipList into a CourseList.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.DatabaseHelper;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.parser.MallParser;
import com.torleto.client.entity.course.CourseList;
import com.torleto.platform.tools.AppLogs;

public class ProfileCache extends TagStoreBase {
    private static final int TYPE_PROFILE = 9;

    public static Boolean saveProfile(JSONObject profile) {
        // A null object becomes a null string, so no blob1 value is put into the values.
        return saveProfile(profile == null ? null : profile.toString());
    }

    public static Boolean saveProfile(String profile) {
        ContentValues v = new ContentValues();
        if (profile != null) {
            v.put("blob1", profile);
        }
        return upsertTag(TYPE_PROFILE, "1", v, profile);
    }

    public static CourseList loadProfile() {
        Cursor cur = queryTag(TYPE_PROFILE, "1");
        CourseList profile = null;
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    JSONObject jp = DatabaseHelper.getJsonObject(cur, "blob1");
                    if (jp != null) {
                        // Only the first row is read; the result stays null when no row exists,
                        // the blob gives no JSON object, or any step throws.
                        profile = MallParser.parseVipList(jp);
                    }
                }
                DatabaseHelper.closeCursor(cur);
            } catch (Exception e) {
                AppLogs.logException(e);
                DatabaseHelper.closeCursor(cur);
            }
        }
        return profile;
    }
}
