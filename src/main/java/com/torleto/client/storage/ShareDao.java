/*
 * Saves the current user's share settings as one record of type 1 and reads them back. saveShare
 * writes each field into its own text column and, when given, the raw JSON into blob1. getShare
 * rebuilds a ShareInfo from blob1 only. getSmsText reads text6 directly.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.parser.ResponseParser;
import com.torleto.client.model.Share.ShareInfo;
import com.torleto.platform.tools.AppLogs;
import app.json.DatabaseHelper;

public class ShareDao extends PrimaryRecordHelper {

	public static Boolean saveShare(ShareInfo info, JSONObject root) {
		return saveShare(info, root == null ? null : root.toString());
	}

	public static ShareInfo getShare() {
		// Always returns a ShareInfo, which keeps its defaults when there is no row, blob1 holds
		// no JSON or parsing throws.
		ShareInfo share = new ShareInfo();
		Cursor cursor = queryRecord(1, String.valueOf(UserSession.userId));
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					JSONObject root = DatabaseHelper.getJsonObject(cursor, "blob1");
					if (root != null) {
						ResponseParser.parseShareInfo(root, share);
					}
				}
				DatabaseHelper.closeCursor(cursor);
			} catch (Exception ex) {
				AppLogs.logException(ex);
				DatabaseHelper.closeCursor(cursor);
			}
		}
		return share;
	}

	public static String getSmsText() {
		String smsText = null;
		Cursor cursor = queryRecord(1, String.valueOf(UserSession.userId));
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					// text6 is the column saveShare fills from getExtra.
					smsText = cursor.getString(cursor.getColumnIndex("text6"));
				}
			} catch (Exception ex) {
				AppLogs.logException(ex);
			}
		}
		// The cursor is closed once after the try, on both the normal path and the exception path.
		DatabaseHelper.closeCursor(cursor);
		return smsText;
	}

	public static Boolean saveShare(ShareInfo share, String rootString) {
		ContentValues values = new ContentValues();
		values.put("text2", share.getTitle());
		values.put("text3", share.getContent());
		values.put("text4", share.getImageUrl());
		values.put("text5", share.getPageUrl());
		values.put("text6", share.getExtra());
		values.put("text7", share.getLinkUrl());
		// text8 records the save time in milliseconds.
		values.put("text8", System.currentTimeMillis());
		if (rootString != null) {
			values.put("blob1", rootString);
		}
		return upsertWithBlob(1, UserSession.getUserIdString(), values, rootString);
	}
}
