/*
 * Caches one JSON document as text in column blob1 under tag 4 and sort key "0", using
 * TagStoreBase's queryTag and upsertTag. saveJson turns the object into a string for saveBlob, and
 * loadProfile reads blob1 back and parses it with ResponseParser.parseGiftList. Parse errors are
 * logged, and null is returned.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.DatabaseHelper;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.course.SectionList;
import com.torleto.client.parser.ResponseParser;
import com.torleto.platform.tools.AppLogs;

public class ProfileStore extends TagStoreBase {

	public static Boolean saveJson(JSONObject joData) {
		String jsonString = null;
		if (joData != null) {
			jsonString = joData.toString();
		}

		return saveBlob(jsonString);
	}

	public static SectionList loadProfile() {
		SectionList list = null;
		
		String sortKey = "0";
		
		Cursor cursor = queryTag(4, sortKey);

		if (cursor != null) {
			try {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					JSONObject jo = DatabaseHelper.getJsonObject(cursor, "blob1");
					if (jo != null) {
						list = ResponseParser.parseGiftList(jo);
					}
				}
			} catch (Exception ex) {
				AppLogs.logException(ex);
			}

			DatabaseHelper.closeCursor(cursor);
		}

		return list;
	}

	public static Boolean saveBlob(String blob) {
		ContentValues cv = new ContentValues();

		String sortKey = "0";

		// A null blob leaves blob1 out of the values, and upsertTag receives the null separately.
		if (blob != null) {
			cv.put("blob1", blob);
		}

		return TagStoreBase.upsertTag(4, sortKey, cv, blob);
	}
}
