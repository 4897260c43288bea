/*
 * Stores the signed-in account's settings in one row of table dtable1_2 in the public database.
 * The row's key is data1, which holds the account id. insertDefaults writes a complete row,
 * ensureRecord inserts it when no row exists, and load runs ensureRecord for UserSession.userId.
 * Every getter and setter finds the row through UserSession.getUserIdString(), so a setter's
 * update matches nothing and returns false until that row exists. Each getter opens a cursor on
 * one column, reads the first row and closes the cursor, and returns its own default when no row
 * is found. The short methods at the end only forward to these getters and setters.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.DatabaseHelper;
import app.json.StringUtils;
import com.torleto.client.app.UserSession;
import com.torleto.platform.tools.ResUtils;

public class AccountSettings extends DatabaseHelper {

	/**
	 * 初始化参数
	 */
	public static boolean insertDefaults(long myid) {
		// Stays false when anything in the try block throws, because the exception is swallowed
		// and the caller sees only the false.
		boolean result = false;
		try {
			ContentValues cv = new ContentValues();

			// data1 is the key that every other method matches with "data1=?".
			cv.put("data1", myid); // 自己的ID

			// These values match the getters' fallbacks (data3 3, data12 0.5, data13 5, data15 1,
			// data14 "none"). data5, data6 and data9 get no value here.
			cv.put("data2", 1);
			cv.put("data3", 3);
			cv.put("data7", 1);
			cv.put("data4", 1);
			cv.put("data8", 1);
			cv.put("data10", 1);
			cv.put("data11", 0);
			cv.put("data12", 0.5);
			cv.put("data13", 5);
			cv.put("data15", 1.f);
			cv.put("data14", "none");

			// Any row id above zero counts as a successful insert.
			result = getPublicDb().insert("dtable1_2", cv) > 0;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * 确保有本地记录
	 */
	public static boolean ensureRecord(long myid) {
		try {
			// Asks for all columns only to learn whether a row with this id exists.
			Cursor cursor = getPublicDb().query("dtable1_2", null, "data1=? ", new String[] { String.valueOf(myid) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					// A row is already there, so nothing is written and the cursor is only closed.
					closeCursor(cursor);
				} else {
					// The cursor is closed before insertDefaults opens its own write.
					closeCursor(cursor);

					// 初始化默认记录
					insertDefaults(myid);
				}
			}
			// True only means no exception was thrown. It is also returned when the cursor is
			// null, and it says nothing about whether insertDefaults succeeded.
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * 保存 data5 标志
	 */
	public static boolean setFlag5(boolean set) {
		ContentValues cv = new ContentValues();
		cv.put("data5", set ? 1 : 0);

		// The update count is 0 when the current user has no row yet, so the method returns false.
		int result = getPublicDb().update("dtable1_2", cv, "data1=?", new String[] { UserSession.getUserIdString() });
		return result > 0 ? true : false;
	}
	
	/**
	 * 读取 data5 标志
	 */
	public static Boolean getFlag5() {
		Boolean result = false;

		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data5" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// A null or unparsable value falls back to 0. Only a stored 1 gives true, so a
				// stored 2 reads as false.
				int state = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("data5")), 0);
				if (state == 1) {
					result = true;
				}
			}

			closeCursor(cursor);
		}

		return result;
	}

	/**
	 * 读取 data15 比例，默认 1
	 */
	public static float getBeautyRuddy() {
		// 1 is returned when there is no row or when the stored text is empty.
		float result = 1.f;

		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data15" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// Index 0 is the only column requested. Checking it for empty text first keeps a
				// NULL column at the default instead of reading it as a number.
				if (!StringUtils.isEmpty(cursor.getString(0))) {
					result = cursor.getFloat(cursor.getColumnIndex("data15"));
				}
			}

			closeCursor(cursor);
		}

		return result;
	}
	
	/**
	 * 读取 data8 标志（无法解析时按 1 处理）
	 */
	public static boolean isSoundEnabled() {

		// A missing row gives false. A row whose value parseInt cannot read counts as 1 and gives
		// true, so the two cases answer differently.
		boolean value = false;

		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data8" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				int state = StringUtils.parseInt(cursor.getString(0), 1);
				value = state == 1 ? true : false;
			}

			closeCursor(cursor);
		}

		return value;
	}

	/**
	 * 读取 data9 标志（无法解析时按 1 处理）
	 */
	public static boolean getFlag9() {

		boolean value = false;

		// Reads the same way as isSoundEnabled, only from column data9.
		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data9" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				int state = StringUtils.parseInt(cursor.getString(0), 1);
				value = state == 1 ? true : false;
			}

			closeCursor(cursor);
		}

		return value;
	}

	/**
	 * 读取 data12 比例，默认 0.5
	 */
	public static float getBeautySmooth() {
		// 0.5 is returned when there is no row or data12 is empty, and insertDefaults writes the
		// same 0.5.
		float result = 0.5f;

		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data12" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				if (!StringUtils.isEmpty(cursor.getString(0))) {
					result = cursor.getFloat(cursor.getColumnIndex("data12"));
				}
			}

			closeCursor(cursor);
		}

		return result;
	}

	/**
	 * 读取 data13 个数，默认 5
	 */
	public static int getBeautyWhiten() {
		// 5 is the fallback, and insertDefaults also writes 5 into data13.
		int result = 5;

		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data13" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				if (!StringUtils.isEmpty(cursor.getString(0))) {
					result = cursor.getInt(cursor.getColumnIndex("data13"));
				}
			}

			closeCursor(cursor);
		}

		return result;
	}

	/**
	 * 读取 data14 文本，默认 "none"
	 */
	public static String getBeautyFilter() {
		String result = "none";

		// When data14 is empty or there is no row, "none" is returned, the same text
		// insertDefaults stores.
		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data14" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				if (!StringUtils.isEmpty(cursor.getString(0))) {
					result = cursor.getString(cursor.getColumnIndex("data14"));
				}
			}

			closeCursor(cursor);
		}

		return result;
	}

	/**
	 * 读取 data4 标志（仅为 0 时返回 false）
	 */
	public static Boolean isFollowSystem() {
		// Starts true, so a missing row gives true.
		Boolean value = true;

		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data4" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// Unlike isSoundEnabled, only a stored 0 gives false. A 2 or an unparsable value stays
				// true.
				int state = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("data4")), 1);
				if (state == 0) {
					value = false;
				}
			}

			closeCursor(cursor);
		}

		return value;
	}

	/**
	 * 读取 data6 标志
	 */
	public static boolean getFlag6() {
		boolean value = false;

		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data6" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// Defaults to 0 when the value cannot be parsed. Only a stored 1 gives true.
				int state = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("data6")), 0);
				value = state == 1 ? true : false;
			}

			closeCursor(cursor);
		}

		return value;
	}

	/**
	 * 读取 data11 标志
	 */
	public static boolean getFlag11() {
		boolean value = false;

		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data11" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// Empty text is skipped before getInt, so NULL stays false. insertDefaults writes
				// 0 here.
				if (!StringUtils.isEmpty(cursor.getString(0))) {
					int state = cursor.getInt(cursor.getColumnIndex("data11"));
					value = state == 1 ? true : false;
				}
			}

			closeCursor(cursor);
		}

		return value;
	}

	/**
	 * 读取 data10 标志（仅为 0 时返回 false）
	 */
	public static boolean isVibrateEnabled() {
		// Starts true and only a stored 0 turns it off. For example, a stored 2 still returns
		// true.
		boolean value = true;

		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data10" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				if (!StringUtils.isEmpty(cursor.getString(0))) {
					int state = cursor.getInt(cursor.getColumnIndex("data10"));
					if (state == 0) {
						value = false;
					}
				}
			}

			closeCursor(cursor);
		}

		return value;
	}

	/**
	 * 读取 data2 标志（仅为 0 时返回 false）
	 */
	public static boolean isCallAlertEnabled() {
		// Same rule as isVibrateEnabled: a missing row, empty text or any number other than 0
		// gives true.
		boolean value = true;

		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data2" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				if (!StringUtils.isEmpty(cursor.getString(0))) {
					int state = cursor.getInt(cursor.getColumnIndex("data2"));
					if (state == 0) {
						value = false;
					}
				}
			}

			closeCursor(cursor);
		}

		return value;
	}

	/**
	 * 读取 data7 标志（无法解析时按 1 处理）
	 */
	public static boolean getFlag7() {
		boolean value = false;

		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data7" }, "data1=?", new String[] { UserSession.getUserIdString() });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// A row with an unreadable data7 counts as 1 and gives true, while a missing row
				// gives false.
				int state = StringUtils.parseInt(cursor.getString(0), 1);
				value = state == 1 ? true : false;
			}

			closeCursor(cursor);
		}

		return value;
	}

	/**
	 * 读取 data3 值，默认 3（参数未使用）
	 */
	public static int getValue3(int defaultValue) {
		int value = 3;

		// The argument is already a String, so String.valueOf passes it through.
		Cursor cursor = getPublicDb().query("dtable1_2", new String[] { "data3" }, "data1=?",
				new String[] { String.valueOf(UserSession.getUserIdString()) });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				if (!StringUtils.isEmpty(cursor.getString(0))) {
					// Both branches of the condition yield cursor.getInt(0), so the stored number
					// comes back as it is. For example, a stored 3 returns 3.
					value = ResUtils.parseBoolean(cursor.getString(0)) ? cursor.getInt(0) : cursor.getInt(0);
				}
			}

			closeCursor(cursor);
		}

		return value;
	}

	/**
	 * 保存 data3 值
	 */
	public static boolean setValue3(int value) {
		ContentValues cv = new ContentValues();
		// The value is written unchecked. getValue3 returns whatever number is stored here.
		cv.put("data3", value);

		int result = getPublicDb().update("dtable1_2", cv, "data1=?", new String[] { UserSession.getUserIdString() });
		return result > 0 ? true : false;
	}

	/**
	 * 保存 data12 比例
	 */
	public static Boolean setBeautySmooth(float smooth) {
		ContentValues cv = new ContentValues();

		// The value is stored as given, with no range check. getBeautySmooth reads it back as a
		// float.
		cv.put("data12", smooth);

		int result = getPublicDb().update("dtable1_2", cv, "data1=?", new String[] { UserSession.getUserIdString() });

		return result > 0 ? true : false;
	}

	/**
	 * 保存 data8 标志
	 */
	public static Boolean setSoundEnabled(boolean state) {
		ContentValues cv = new ContentValues();

		// Writes 1 or 0. isSoundEnabled treats only 1 as on.
		cv.put("data8", state ? 1 : 0);

		int result = getPublicDb().update("dtable1_2", cv, "data1=?", new String[] { UserSession.getUserIdString() });
		return result > 0 ? true : false;
	}

	/**
	 * 保存 data11 标志
	 */
	public static Boolean setFlag11(Boolean state) {
		ContentValues cv = new ContentValues();

		// Boolean is unboxed here, so a null argument throws NullPointerException. setVibrateEnabled and
		// setCallAlertEnabled behave the same way.
		cv.put("data11", state ? 1 : 0);

		int result = getPublicDb().update("dtable1_2", cv, "data1=?", new String[] { UserSession.getUserIdString() });
		return result > 0 ? true : false;
	}

	/**
	 * 保存 data10 标志
	 */
	public static Boolean setVibrateEnabled(Boolean flag) {
		ContentValues cv = new ContentValues();

		cv.put("data10", flag ? 1 : 0);

		int result = getPublicDb().update("dtable1_2", cv, "data1=?", new String[] { UserSession.getUserIdString() });
		return result > 0 ? true : false;
	}

	/**
	 * 保存 data2 标志
	 */
	public static Boolean setCallAlertEnabled(Boolean state) {
		ContentValues cv = new ContentValues();

		cv.put("data2", state ? 1 : 0);

		int result = getPublicDb().update("dtable1_2", cv, "data1=?", new String[] { UserSession.getUserIdString() });
		return result > 0 ? true : false;
	}

	/**
	 * 保存 data6 标志
	 */
	public static Boolean setFlag6(boolean choice) {
		ContentValues cv = new ContentValues();

		// getFlag6 reads only a stored 1 as true, so false here writes the 0 that reads back as
		// false.
		cv.put("data6", choice ? 1 : 0);

		int result = getPublicDb().update("dtable1_2", cv, "data1=?", new String[] { UserSession.getUserIdString() });
		return result > 0 ? true : false;
	}

	/**
	 * 保存 data9 标志
	 */
	public static Boolean setFlag9(boolean flag) {
		ContentValues cv = new ContentValues();
		// getFlag9 reads this column back, taking 1 as true.
		cv.put("data9", flag ? 1 : 0);

		int result = getPublicDb().update("dtable1_2", cv, "data1=?", new String[] { UserSession.getUserIdString() });
		return result > 0 ? true : false;
	}

	/**
	 * 保存 data13 个数
	 */
	public static Boolean setBeautyWhiten(int whiten) {

		ContentValues cv = new ContentValues();
		// The value is stored with no bounds check. getBeautyWhiten reads it back with getInt.
		cv.put("data13", whiten);

		int result = getPublicDb().update("dtable1_2", cv, "data1=?", new String[] { UserSession.getUserIdString() });

		return result > 0 ? true : false;
	}

	/**
	 * 保存 data14 文本
	 */
	public static Boolean setBeautyFilter(String filter) {
		ContentValues cv = new ContentValues();
		// A null filter stores NULL, which getBeautyFilter reads back as "none".
		cv.put("data14", filter);

		int result = getPublicDb().update("dtable1_2", cv, "data1=?", new String[] { UserSession.getUserIdString() });
		return result > 0 ? true : false;
	}

	/**
	 * 保存 data15 比例
	 */
	public static Boolean setBeautyRuddy(float ruddy) {
		ContentValues cv = new ContentValues();
		// Read back by getBeautyRuddy, which falls back to 1 when the column is empty.
		cv.put("data15", ruddy);

		int result = getPublicDb().update("dtable1_2", cv, "data1=?", new String[] { UserSession.getUserIdString() });
		return result > 0 ? true : false;
	}

	/** The settings page's notification switch; kept in data11, which UserSession reads too. */
	public static Boolean setNotifyEnabled(boolean enabled) {
		return setFlag11(enabled);
	}

	/**
	 * Reads data11 through getFlag11. insertDefaults writes 0 there, so this stays false until
	 * setNotifyEnabled(true) succeeds.
	 */
	public static boolean isNotifyEnabled() {
		return getFlag11();
	}

	/** A chat notification is shown in the background only for a signed-in account. */
	public static boolean isSignIn() {
		return UserSession.isLoggedIn();
	}

	/** A message plays the system's notification sound when the account follows the system. */
	public static boolean isLongType() {
		return isFollowSystem();
	}

	/** Makes sure the signed-in account has its row. */
	public static boolean load() {
		// The result comes from ensureRecord, so it is false only when the query throws.
		return ensureRecord(UserSession.userId);
	}

	/** Playing voice clips on: auto play and looping (data7, on by default). */
	public static boolean isAutoPlayEnabled() {
		return getFlag7();
	}

	/**
	 * isAutoPlayEnabled, isSoundOn and isVoiceLoopEnabled all read data7, so the three always
	 * return the same value.
	 */
	public static boolean isSoundOn() {
		return getFlag7();
	}

	public static boolean isVoiceLoopEnabled() {
		return getFlag7();
	}
}
