/*
 * Stores the current user's sign-in state in one record of type 6, keyed by the user id, and reads
 * it back. saveProfile writes the raw JSON into data2, together with separate columns for status,
 * week day, month day, month cycle, month plain and update time. The single-field setters then
 * change one column each through upsertRecord. Each reader queries the same record and picks the
 * column it needs, and it logs and closes the cursor on any exception. getProfile merges the JSON
 * with the columns, so a setter's change shows up even though data2 still holds the earlier JSON.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.torleto.client.app.UserSession;
import com.torleto.client.entity.menu.MenuItem;
import com.torleto.client.entity.menu.SignInInfo;
import com.torleto.platform.tools.AppLogs;
import app.json.DatabaseHelper;
import app.json.JsonUtils;
import app.json.StringUtils;

import java.util.List;

public class ProfileDao extends PrimaryRecordHelper {
	public static Boolean saveProfile(SignInInfo signInInfo, String signInData, String rootString) {
		ContentValues values = new ContentValues();
		// data2 holds the raw JSON that getProfile and getList parse back; int2..int5 and text2
		// hold the fields that may later be changed one at a time.
		values.put("data2", signInData);
		values.put("int2", signInInfo.getStatus());
		values.put("int3", signInInfo.getWeekDay());
		values.put("int4", signInInfo.getMonthDay());
		values.put("int5", signInInfo.getMonthCycle());
		values.put("text2", signInInfo.getMonthPlain());

		values.put("text3", signInInfo.getUpdateAt());
		// A null rootString leaves blob1 out of this write.
		if (rootString != null) {
			values.put("blob1", rootString);
		}
		return upsertWithBlob(6, UserSession.getUserIdString(), values, rootString);
	}

	/** The sign-in tip follows the sign-in state just saved. */
	public static boolean refreshTips() {
		SignInInfo info = getProfile();
		// A missing profile is passed on as status 0.
		return com.torleto.client.storage.TipsPreferences.setUserSignin(info == null ? 0 : info.getStatus());
	}

	public static boolean setSignInStatus(int signInStatus) {
		ContentValues values = new ContentValues();
		values.put("int2", signInStatus);
		return upsertRecord(6, UserSession.getUserIdString(), values, true);
	}

	public static boolean setWeekDay(int weekDay) {
		ContentValues values = new ContentValues();
		values.put("int3", weekDay);
		return upsertRecord(6, UserSession.getUserIdString(), values, true);
	}

	public static int getMonthDay() {
		int monthDay = 0;
		Cursor cursor = queryRecord(6, String.valueOf(UserSession.userId));
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				// Returns 0 when there is no row or reading throws; 0 is also the fallback handed
				// to StringUtils.toInt for the stored text.
				monthDay = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("int4")), 0);
			}
			DatabaseHelper.closeCursor(cursor);
		} catch (Exception ex) {
			AppLogs.logException(ex);
			DatabaseHelper.closeCursor(cursor);
		}
		return monthDay;
	}

	public static List<MenuItem> getList() {
		List<MenuItem> list = null;
		Cursor cursor = queryRecord(6, String.valueOf(UserSession.userId));
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					String text2 = cursor.getString(cursor.getColumnIndex("data2"));
					if (!StringUtils.isEmpty(text2)) {
						// data2 is parsed here as a list of MenuItem; the result stays null when
						// there is no row, the column is empty or parsing throws.
						list = JsonUtils.parseList(text2, MenuItem.class);
					}
				}
				DatabaseHelper.closeCursor(cursor);
			} catch (Exception e) {
				AppLogs.logException(e);
				DatabaseHelper.closeCursor(cursor);
			}
		}
		return list;
	}

	/**
	 * Returns null unless data2 has text. Fields parsed from data2 are overwritten by the int and
	 * text2 columns afterwards. This way values changed by setSignInStatus, setWeekDay or setMonthDay, which
	 * touch only their column, win over the older JSON.
	 */
	public static SignInInfo getProfile() {
		SignInInfo info = null;
		Cursor cursor = queryRecord(6, String.valueOf(UserSession.userId));
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					String text2 = cursor.getString(cursor.getColumnIndex("data2"));
					if (!StringUtils.isEmpty(text2)) {
						info = new SignInInfo();
						info.parseItems(JsonUtils.parse(text2));
						String xxx = cursor.getString(cursor.getColumnIndex("int5"));
						info.setMonthCycle(StringUtils.toInteger(xxx));
						xxx = cursor.getString(cursor.getColumnIndex("int4"));
						info.setMonthDay(StringUtils.toInteger(xxx));
						xxx = cursor.getString(cursor.getColumnIndex("int2"));
						info.setStatus(StringUtils.toInteger(xxx));
						xxx = cursor.getString(cursor.getColumnIndex("int3"));
						info.setWeekDay(StringUtils.toInteger(xxx));
						info.setMonthPlain(cursor.getString(cursor.getColumnIndex("text2")));
					}
				}
				DatabaseHelper.closeCursor(cursor);
			} catch (Exception ex) {
				AppLogs.logException(ex);
				DatabaseHelper.closeCursor(cursor);
			}
		}
		return info;
	}

	public static long getUpdateAt() {
		long updateAt = 0;
		Cursor cursor = queryRecord(6, String.valueOf(UserSession.userId));
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				// text3 holds the update time written by saveProfile; the result is 0 when there
				// is no row or reading throws.
				updateAt = StringUtils.toLong(cursor.getString(cursor.getColumnIndex("text3")));
			}
			DatabaseHelper.closeCursor(cursor);
		} catch (Exception ex) {
			AppLogs.logException(ex);
			DatabaseHelper.closeCursor(cursor);
		}
		return updateAt;
	}

	public static int getWeekDay() {
		int weekDay = 0;
		Cursor cursor = queryRecord(6, String.valueOf(UserSession.userId));
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				weekDay = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("int3")), 0);
			}
			DatabaseHelper.closeCursor(cursor);
		} catch (Exception ex) {
			AppLogs.logException(ex);
			DatabaseHelper.closeCursor(cursor);
		}
		return weekDay;
	}

	public static boolean setMonthDay(int monthDay) {
		ContentValues values = new ContentValues();
		values.put("int4", monthDay);
		// Only int4 is written, so getProfile and getMonthDay see the new value while data2 keeps
		// the older month day.
		return upsertRecord(6, UserSession.getUserIdString(), values, true);
	}
}
