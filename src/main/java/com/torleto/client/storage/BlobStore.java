/*
 * Saves and loads three kinds of JSON blobs keyed by a numeric tag, using the TagStoreBase helpers
 * upsertTag and queryTag with kinds 7, 8 and 5. Saves store the JSON text in column blob1. Each
 * loader reads that column back and turns it into a different entity with its own parser.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.parser.TopicParser;
import com.torleto.client.entity.course.BannerList;
import com.torleto.client.entity.course.Group;
import com.torleto.client.entity.room.RoomPage;
import com.torleto.client.api.UserRequests;
import com.torleto.platform.tools.AppLogs;
import app.json.DatabaseHelper;

public class BlobStore extends TagStoreBase {
	/**
	 * Turns the object into its JSON text, or passes null through, and hands it to the String
	 * overload; the two overloads below work the same way.
	 */
	public static Boolean saveAccountBlob(long tag, JSONObject blob) {
		return saveAccountBlob(tag, blob == null ? null : blob.toString());
	}

	public static boolean saveSettingsBlob(long tag, JSONObject blob) {
		return saveSettingsBlob(tag, blob == null ? null : blob.toString());
	}

	public static Boolean saveStateBlob(long tag, JSONObject blob) {
		return saveStateBlob(tag, blob == null ? null : blob.toString());
	}

	/**
	 * Puts the text into blob1 only when it is non-null, then passes the values and the raw text
	 * to upsertTag under this kind: 7 here, 8 for settings, 5 for state.
	 */
	public static Boolean saveAccountBlob(long tag, String blob) {
		ContentValues values = new ContentValues();
		if (blob != null) {
			values.put("blob1", blob);
		}

		return upsertTag(7, String.valueOf(tag), values, blob);
	}

	public static boolean saveSettingsBlob(long tag, String blob) {
		ContentValues values = new ContentValues();
		if (blob != null) {
			values.put("blob1", blob);
		}

		return upsertTag(8, String.valueOf(tag), values, blob);
	}

	public static Boolean saveStateBlob(long tag, String blob) {
		ContentValues values = new ContentValues();
		if (blob != null) {
			values.put("blob1", blob);
		}

		return upsertTag(5, String.valueOf(tag), values, blob);
	}

	/**
	 * Parses blob1 of the first row with TopicParser (second argument false). Returns null when
	 * the cursor is null or empty, blob1 gives no JSON object, or an exception occurs; the
	 * exception is logged. The cursor is closed on both paths.
	 */
	public static RoomPage getAccountBlob(long tag) {
		RoomPage room = null;
		Cursor cursor = queryTag(7, String.valueOf(tag));
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						JSONObject blob = DatabaseHelper.getJsonObject(cursor, "blob1");
						if (blob != null) {
							room = TopicParser.parseCoterieList(blob, false);
						}
					}
				}
				closeCursor(cursor);
			} catch (Exception e) {
				AppLogs.logException(e);
				closeCursor(cursor);
			}
		}
		return room;
	}

	/**
	 * Same read path for kind 8, parsed into a BannerList by UserRequests.parseTagsPrivilege.
	 */
	public static BannerList getSettingsBlob(long tag) {
		BannerList room = null;
		Cursor cursor = queryTag(8, String.valueOf(tag));
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						JSONObject blob = DatabaseHelper.getJsonObject(cursor, "blob1");
						if (blob != null) {
							room = UserRequests.parseTagsPrivilege(blob);
						}
					}
				}
				closeCursor(cursor);
			} catch (Exception e) {
				AppLogs.logException(e);
				closeCursor(cursor);
			}
		}
		return room;
	}

	/**
	 * Same read path for kind 5, parsed into a Group by UserRequests.parseGiftList.
	 */
	public static Group getStateBlob(long tag) {
		Group room = null;
		Cursor cursor = queryTag(5, String.valueOf(tag));
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						JSONObject blob = DatabaseHelper.getJsonObject(cursor, "blob1");
						if (blob != null) {
							room = UserRequests.parseGiftList(blob);
						}
					}
				}
				closeCursor(cursor);
			} catch (Exception e) {
				AppLogs.logException(e);
				closeCursor(cursor);
			}
		}
		return room;
	}
}
