/*
 * Caches the counts and status of a RoomDetail as tag records of type 2, keyed by an id. saveModel
 * stores the praise, read and comment counts in int3, int4 and int5, and the raw JSON in blob1.
 * setStatus, setCommentNum, updateCount and setInt4 each change one int column through putInt.
 * getModel rebuilds the object from blob1 with TopicParser, then lets the stored int columns
 * replace the parsed values, so single-column updates win over the older JSON.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.parser.TopicParser;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.platform.tools.AppLogs;
import app.json.DatabaseHelper;
import app.json.StringUtils;

public class UserExtraDao extends TagStoreBase {
    public static Boolean saveModel(RoomDetail roomDetail, JSONObject root) {
		return saveModel(roomDetail, root == null ? null : root.toString());
	}

	public static boolean setCommentNum(long userId, int commentNum) {
		return putInt(userId, "int5", commentNum);
	}

	public static boolean setStatus(long userId, int status) {
		return putInt(userId, "int2", status);
	}

	/**
	 * int2 is not written here, only through setStatus.
	 */
	public static Boolean saveModel(RoomDetail roomDetail, String rootString) {
		ContentValues values = new ContentValues();
		values.put("int3", roomDetail.praiseNum);
		values.put("int4", roomDetail.readNum);
		values.put("int5", roomDetail.commentNum);
		if (rootString != null) {
			values.put("blob1", rootString);
		}
		// Keyed by roomDetail.id, the same key that getModel and the setters take as their userId
		// or id parameter.
		return upsertTag(2, String.valueOf(roomDetail.id), values, rootString);
	}

	public static RoomDetail getModel(long userId) {
		Cursor cursor = queryTag(2, String.valueOf(userId));
        RoomDetail userExtra = null;
        if (cursor != null) {
            RoomDetail created = null;
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    JSONObject root = DatabaseHelper.getJsonObject(cursor, "blob1");
                    if (root != null) {
                        created = new RoomDetail();
                        if (TopicParser.parseTopicBasic(root, created)) {
                            // Each stored column replaces the parsed field, with the parsed value
                            // as the fallback passed to StringUtils.toInt; for example, int5
                            // holding 7 sets commentNum to 7 whatever blob1 said.
                            created.status = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("int2")), created.status);
                            created.commentNum = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("int5")), created.commentNum);
                            created.readNum = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("int4")), created.readNum);
                            created.praiseNum = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("int3")), created.praiseNum);
                            userExtra = created;
                        }
                    }
                }
                // if closing fails, only a fully read record is returned
                created = userExtra;
                DatabaseHelper.closeCursor(cursor);
            } catch (Exception ex) {
                AppLogs.logException(ex);
                DatabaseHelper.closeCursor(cursor);
                // If reading the columns throws after created was set, only a fully read
                // record is returned.
                return userExtra;
            }
        }
        return userExtra;
	}

	/** The praise count of the stored post (int3, which getModel reads as praiseNum). */
	public static boolean updateCount(long id, int count) {
		return putInt(id, "int3", count);
	}

	/**
	 * int4 is the column getModel reads as readNum.
	 */
	public static boolean setInt4(long userId, int mute) {
		return putInt(userId, "int4", mute);
	}

	/**
	 * Writes one int column of the type 2 record for that id through saveTag.
	 */
	private static boolean putInt(long userId, String column, int enabled) {
		ContentValues values = new ContentValues();
		values.put(column, enabled);
		return saveTag(2, String.valueOf(userId), values);
	}
}
