/*
 * Stores the current user's personality tags, search preferences and tag details in one record of
 * type 3, each part in its own column. A channel number selects the column. Channels 1, 2, 3 and 6
 * map to blob2 through blob5 for search preferences, and channels 1, 2 and 3 map to data3 through
 * data5 for tag details. data2 holds the tag list as JSON. Every write goes through upsertRecord
 * and puts only the columns it names.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.parser.ResponseParser;
import com.torleto.client.list.CountTriple;
import com.torleto.client.list.UserProfile;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.torleto.platform.tools.AppLogs;
import app.json.DatabaseHelper;
import app.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class UserTagDao extends PrimaryRecordHelper {

	public static UserProfile getSearchPrefs(int channel) {
        String toParse;
        // Channels other than 1, 2, 3 and 6 leave the column name null.
        switch (channel) {
		case 1:
			toParse = "blob2";
			break;
		case 2:
			toParse = "blob3";
			break;
		case 3:
			toParse = "blob4";
			break;
		case 6:
			toParse = "blob5";
			break;
		default:
			toParse = null;
			break;
		}
        // When there is no row, the returned UserProfile keeps the values it was constructed with.
        UserProfile searchPrefs = new UserProfile();
		Cursor cursor = queryRecord(3, String.valueOf(UserSession.userId));
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					JSONObject root = DatabaseHelper.getJsonObject(cursor, toParse);
					searchPrefs.setDouchatNum(0L);
					UserInfo2 user2 = CallDataHolder.getInstance().getUserInfo(UserSession.userId, true);

					// Default sex when m_sex is missing: -1 for channels other than 6; for channel
					// 6 it is 1 when the user's status is 2, and 2 otherwise.
					if (channel != 6) {
						searchPrefs.setSex(JsonUtils.getInt(root, "m_sex", -1));
					} else {
						if (user2.status == 2) {
							searchPrefs.setSex(JsonUtils.getInt(root, "m_sex", 1));
						} else {
							searchPrefs.setSex(JsonUtils.getInt(root, "m_sex", 2));
						}
					}
					searchPrefs.m_ageS = JsonUtils.getInt(root, "m_ageS", 0);
					searchPrefs.m_ageE = JsonUtils.getInt(root, "m_ageE", 0);
					searchPrefs.m_isVip = JsonUtils.getInt(root, "m_isVip", 0);
					searchPrefs.m_auth = JsonUtils.getInt(root, "m_auth", 0);
					// m_lbsAt falls back to 3, and the other numeric filters fall back to 0.
					searchPrefs.m_lbsAt = JsonUtils.getInt(root, "m_lbsAt", 3);
					searchPrefs.m_chatType = JsonUtils.getInt(root, "m_chatType", 0);
				}
				DatabaseHelper.closeCursor(cursor);
			} catch (Exception e) {
				AppLogs.logException(e);
				DatabaseHelper.closeCursor(cursor);
			}
		}
		return searchPrefs;
	}

	/**
	 * Uses the same channel-to-column mapping as getSearchPrefs; any other channel writes nothing.
	 */
	public static void saveBlob(int channel, String root) {
        switch (channel) {
		case 1:
			putString("blob2", root);
			break;
		case 2:
			putString("blob3", root);
			break;
		case 3:
			putString("blob4", root);
			break;
		case 6:
			putString("blob5", root);
			break;
		default:
			break;
		}
	}

	public static List<UserPersonalityTagInfo> getTags() {
        // The empty list is returned only when there is no row or reading throws; otherwise the
        // result is whatever parseList gives for data2.
        List<UserPersonalityTagInfo> tagList = new ArrayList<>();
		Cursor cursor = queryRecord(3, String.valueOf(UserSession.userId));
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					String data = cursor.getString(cursor.getColumnIndex("data2"));
					tagList = JsonUtils.parseList(data, UserPersonalityTagInfo.class);
				}
				DatabaseHelper.closeCursor(cursor);
			} catch (Exception e) {
				AppLogs.logException(e);
				DatabaseHelper.closeCursor(cursor);
			}
		}
		return tagList;
	}

	public static List<CountTriple> getTagDetails(int channel) {
        List<CountTriple> details = null;
        String column = null;
        // Channels 1, 2 and 3 read data3, data4 and data5, the columns saveDataTriple writes
        // together; the result is null when there is no row.
        switch (channel) {
		case 1:
			column = "data3";
			break;
		case 2:
			column = "data4";
			break;
		case 3:
			column = "data5";
			break;
		default:
			break;
		}
		Cursor cursor = queryRecord(3, String.valueOf(UserSession.userId));
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					JSONArray root = DatabaseHelper.getJsonArray(cursor, column);
					details = ResponseParser.parseVersionList(root);
				}
				DatabaseHelper.closeCursor(cursor);
			} catch (Exception e) {
				AppLogs.logException(e);
				DatabaseHelper.closeCursor(cursor);
			}
		}
		return details;
	}

	public static void saveTags(List<UserPersonalityTagInfo> tags) {
		// Serialized to JSON in data2, the column getTags parses back.
		putString("data2", JsonUtils.toJson(tags));
	}

	public static boolean putString(String key, String val) {
		ContentValues values = new ContentValues();
		values.put(key, val);
		return upsertRecord(3, UserSession.getUserIdString(), values, true);
	}

	public static boolean saveDataTriple(String data3, String data4, String data5) {
		ContentValues values = new ContentValues();
		values.put("data3", data3);
		values.put("data4", data4);
		values.put("data5", data5);
		return upsertRecord(3, UserSession.getUserIdString(), values, true);
	}
}
