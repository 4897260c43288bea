/*
 * Keeps per-contact settings in table dtable1_2 of the user database, one row per contact, keyed
 * by data1 holding the contact id fid. Most setters first check exists, create an empty row with
 * createRecord when none is found, and then change one column through updateInt, updateString or
 * updateDouble, all of which end in updateValues. saveAll writes a whole RelationInfo through
 * saveRecord, which updates an existing row or inserts a new one, and loadSettings reads the row
 * back into a RelationInfo. applyBatch takes a comma-separated id list and turns one switch on for
 * each id.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.DatabaseHelper;
import app.json.StringUtils;
import com.torleto.client.data.user.RelationInfo;

public class ContactSettingsDb extends DatabaseHelper {
	/**
	 * 保存全部设置到数据库
	 */
	public static Boolean saveAll(long fid, RelationInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("data2", info.name);
		cv.put("int10", info.ratio);
		cv.put("int4", info.flag4 ? 1 : 0);
		cv.put("int3", info.flag3 ? 1 : 0);
		cv.put("int2", info.flag2 ? 1 : 0);
		cv.put("int1", info.flag1 ? 1 : 0);
		cv.put("int9", info.flag9 ? 1 : 0);
		cv.put("int5", info.flag5 ? 1 : 0);
		cv.put("int6", info.flag6 ? 1 : 0);
		cv.put("int7", info.flag7 ? 1 : 0);
		cv.put("int8", info.flag8 ? 1 : 0);
		cv.put("int11", info.flag11 ? 1 : 0);
		// int12 takes flag12 as it is. loadSettings reads it back as an int.
		cv.put("int12", info.flag12);
		// 已存的等级会覆盖上面写入的 int11
		cv.put("int11", getLevel(fid));

		// getLevel gives 0 when fid has no row, so a new contact gets int11 = 0 even when flag11
		// is true. saveRecord then inserts the row.
		return saveRecord(fid, info, cv);
	}

	/**
	 * 保存 int2 标志
	 */
	public static boolean setFollow(long fid, boolean follow) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		// The result of createRecord is not checked. The outcome comes from the update alone,
		// which is false when no row matched.
		return updateInt(fid, "int2", follow ? 1 : 0);
	}

	/**
	 * 保存 int4 标志
	 */
	public static boolean setFlag4(long fid, boolean stick) {

		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		return updateInt(fid, "int4", stick ? 1 : 0);
	}

	/**
	 * 载入设置
	 */
	public static RelationInfo loadSettings(long fid) {
		// Stays null when fid has no row, so callers must handle a null result.
		RelationInfo info = null;
		Cursor cursor = getUserDb().query("dtable1_2", null, "data1=?", new String[] { String.valueOf(fid) });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				info = new RelationInfo();

				info.name = cursor.getString(cursor.getColumnIndex("data2"));
				// int10 holds the ratio that setRatio writes as a double. Text that cannot be
				// parsed gives 0.0.
				info.ratio = StringUtils.parseDouble(cursor.getString(cursor.getColumnIndex("int10")), 0.0);
				info.flag4 = StringUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("int4")));
				info.flag3 = StringUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("int3")));
				info.flag2 = StringUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("int2")));
				info.flag1 = StringUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("int1")));
				info.flag9 = StringUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("int9")));
				info.flag5 = StringUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("int5")));
				info.flag6 = StringUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("int6")));
				info.flag7 = StringUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("int7")));
				info.flag8 = StringUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("int8")));
				info.flag11 = StringUtils.parseBoolean(cursor.getString(cursor.getColumnIndex("int11")));
				info.flag12 = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int12")), 0);

				int level = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int11")), 0);
			}

			// The cursor is closed whether or not a row was read.
			closeCursor(cursor);
		}

		return info;
	}

	/**
	 * 保存 int12 标志
	 */
	public static boolean setFlag12(long fid, boolean hide) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		return updateInt(fid, "int12", hide ? 1 : 0);
	}

	/**
	 * 保存 int1 标志
	 */
	public static boolean setFriend(long fid, boolean friend) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		return updateInt(fid, "int1", friend ? 1 : 0);
	}

	/**
	 * 保存 int9 标志
	 */
	public static boolean setDisturb(long fid, boolean disturb) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		return updateInt(fid, "int9", disturb ? 1 : 0);
	}

	/**
	 * 保存 int5 标志
	 */
	public static boolean setFlag5(long fid, boolean hide) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		return updateInt(fid, "int5", hide ? 1 : 0);
	}

	/**
	 * 保存 int6 标志
	 */
	public static boolean setFlag6(long fid, boolean hide) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		return updateInt(fid, "int6", hide ? 1 : 0);
	}

	/**
	 * 保存 int8 标志
	 */
	public static boolean setFlag8(long fid, boolean chat) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		return updateInt(fid, "int8", chat ? 1 : 0);
	}

	/**
	 * 设置等级
	 */
	public static boolean setLevel(long fid, int level) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		// Shares column int11 with setFlag11, so setFlag11(fid, true) stores level 1 and
		// setFlag11(fid, false) stores level 0.
		return updateInt(fid, "int11", level);
	}

	/**
	 * 读取等级
	 */
	public static int getLevel(long fid) {
		int level = 0;
		Cursor cursor = getUserDb().query("dtable1_2", new String[] { "int11" }, "data1=?", new String[] { String.valueOf(fid) }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// A NULL or unparsable int11 gives level 0, the same result as a missing row.
				level = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int11")), 0);
			}
			closeCursor(cursor);
		}
		return level;
	}

	/** The per-user quota used in the conversation with fid: the love count that consumeQuota raises. */
	public static int getQuotaCount(long fid) {
		return ConversationSyncManager.getLoveCount(fid, 0);
	}

	/**
	 * 读取 int12 标志
	 */
	public static boolean hasFlag12(long fid) {
		boolean isFlag = false;
		Cursor cursor = getUserDb().query("dtable1_2", new String[] { "int12" }, "data1=?", new String[] { String.valueOf(fid) }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// Only a stored 1 counts as set. setFlag12 writes 1 or 0 here.
				int flag = StringUtils.parseInt(cursor.getString(cursor.getColumnIndex("int12")), 0);
				if (flag == 1) {
					isFlag = true;
				}
			}
			closeCursor(cursor);
		}
		return isFlag;
	}

	/** Drops the stored settings of fid (the server sent no relation for it). */
	public static boolean clearRelation(long fid) {
		// Returns false when fid had no row to delete.
		return getUserDb().delete("dtable1_2", "data1=?", new String[] { String.valueOf(fid) }) > 0;
	}

	/**
	 * 创建记录
	 */
	public static Boolean createRecord(long fid) {
		ContentValues cv = new ContentValues();
		cv.put("data1", fid);
		// saveRecord does not read its info argument, so passing null here is fine.
		return saveRecord(fid, null, cv);
	}

	/**
	 * Works as an upsert. If a row for fid exists, cv is applied as an update. Otherwise data1 is
	 * added and the row is inserted. Either way, true means a row changed or a row id above zero
	 * came back.
	 */
	static Boolean saveRecord(long fid, RelationInfo info, ContentValues cv) {
		// 首先检查记录是否已经存在，
		Cursor cursor = getUserDb().query("dtable1_2", new String[] { "data1" }, "data1=?", new String[] { String.valueOf(fid) });
		// A null cursor counts as no row and leads to the insert path.
		if (cursor != null && cursor.getCount() > 0) {
			closeCursor(cursor);
			if (getUserDb().update("dtable1_2", cv, "data1=?", new String[] { String.valueOf(fid) }) > 0) {
				return true;
			}
			return false;
		}
		closeCursor(cursor);

		// data1 is added so that a row inserted from saveAll's values carries its key.
		// createRecord's values already hold the same fid.
		cv.put("data1", fid);
		long result = getUserDb().insert("dtable1_2", cv);
		return result > 0 ? true : false;
	}

	/**
	 * 保存 int3 标志
	 */
	public static boolean setBlack(long fid, boolean black) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		return updateInt(fid, "int3", black ? 1 : 0);
	}

	/**
	 * 根据编号检查是否已经有了设置记录
	 */
	public static boolean exists(String id) {

		boolean exists = false;

		// Asks for all columns only to test whether any row matches.
		Cursor cursor = getUserDb().query("dtable1_2", null, "data1=?", new String[] { id });
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				exists = true;
			}

			closeCursor(cursor);
		}
		return exists;
	}

	/**
	 * 设置名称（备注）
	 */
	public static boolean setName(long fid, String name) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		return updateString(fid, "data2", name);
	}

	/**
	 * 保存比例
	 */
	public static boolean setRatio(long fid, double ratio) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		return updateDouble(fid, "int10", ratio);
	}

	/**
	 * 保存 int11 标志
	 */
	public static boolean setFlag11(long fid, boolean longLevel) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		return updateInt(fid, "int11", longLevel ? 1 : 0);
	}

	/**
	 * 保存模式（3 时 int1 为 1，否则为 0）
	 */
	public static boolean setMode(long fid, int state) {
		if (!exists(String.valueOf(fid))) { // 判断，如果不存在，先创建。
			createRecord(fid);
		}
		// Only state 3 stores 1 in int1. State 4 and every other value store 0. For example,
		// setMode(fid, 7) behaves like setMode(fid, 4). int1 is also the column setFriend writes.
		switch (state) {
		case 3:
			return updateInt(fid, "int1", 1);
		case 4:
			return updateInt(fid, "int1", 0);
		default:
			return updateInt(fid, "int1", 0);
		}
	}

	// The other relation switches that UserRequests.updateUserFlag keeps after the server accepted
	// them (follow and black are setFollow/setBlack), each in a column of its own: dynamic int5,
	// dynamicMe int6, invisible int9, game int8; the remark is the name (data2). A missing row is
	// created first.
	public static boolean setDynamic(long fid, boolean on) {
		return setColumn(fid, "int5", on);
	}

	public static boolean setDynamicMe(long fid, boolean on) {
		return setColumn(fid, "int6", on);
	}

	public static boolean setInvisible(long fid, boolean on) {
		return setColumn(fid, "int9", on);
	}

	public static boolean setGame(long fid, boolean on) {
		return setColumn(fid, "int8", on);
	}

	public static boolean setRemark(long fid, String remark) {
		return setName(fid, remark);
	}

	/**
	 * Creates the row when it is missing, then writes 1 or 0 into the given column.
	 */
	private static boolean setColumn(long fid, String key, boolean on) {
		if (!exists(String.valueOf(fid))) {
			createRecord(fid);
		}
		return updateInt(fid, key, on ? 1 : 0);
	}

	private static boolean updateInt(long fid, String key, int val) {
		ContentValues cv = new ContentValues();
		cv.put(key, val);
		return updateValues(fid, cv);
	}

	private static boolean updateString(long fid, String key, String val) {
		ContentValues cv = new ContentValues();
		cv.put(key, val);
		return updateValues(fid, cv);
	}

	private static boolean updateDouble(long fid, String key, double val) {
		ContentValues cv = new ContentValues();
		cv.put(key, val);
		return updateValues(fid, cv);
	}

	/**
	 * Returns false when no row for fid matched, for example when createRecord failed just before.
	 */
	private static boolean updateValues(long fid, ContentValues cv) {
		return getUserDb().update("dtable1_2", cv, "data1=?", new String[] { String.valueOf(fid) }) > 0 ? true : false;
	}

	/**
	 * 批量更新设置
	 * 
	 * @param field
	 *            项目（1 至 5）
	 * @param content
	 *            内容（ID列表，半角逗号分隔）
	 */
	public static void applyBatch(int field, String content) {
		// content must not be null. Each comma-separated piece is handled on its own.
		String[] ids = content.split(",");

		for (int i = 0, nc = ids.length; i < nc; i++) {
			long id = StringUtils.parseLong(ids[i]);
			// Pieces whose parsed id is not above zero are skipped. For example, "12,0,7" updates
			// only 12 and 7.
			if (id > 0) {
				if (!exists(ids[i])) {
					createRecord(id);
				}
				// Every field value creates the row first, but only 1 to 5 set a switch. Field 3
				// writes 1 into int11, which is also the level column.
				switch (field) {
				case 1:
					setFriend(id, true);
					break;
				case 2:
					setFollow(id, true);
					break;
				case 3:
					setFlag11(id, true);
					break;
				case 4:
					setBlack(id, true);
					break;
				case 5:
					setDisturb(id, true);
					break;
				}
			}
		}
	}
}
