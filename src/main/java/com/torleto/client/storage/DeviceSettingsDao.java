/*
 * Keeps two filter setups in one row of table dtable1_7: a contact filter (flag int2, lists data2
 * and data3) and a sensitive filter (flag int3, lists data4, data6, data7 and data5). No query has
 * a selection, so every read and write uses whichever row the query returns first. Each save
 * updates that row by its id, or inserts one when there is none. Whichever group is saved first
 * creates the row, and the other group's later save fills the same row. List columns hold JSON
 * array text that the readers turn into String arrays, and a flag counts as on only when it is 1.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.DatabaseHelper;
import app.json.DbConnection;
import app.json.JsonUtils;
import app.json.StringUtils;

public class DeviceSettingsDao extends DatabaseHelper {
	private static final String TABLE_NAME = "dtable1_7";

	/**
	 * Parses the data2 text of the first row with JsonUtils.getJsonArray and copies it into a
	 * String array. Returns null when there is no cursor, no row or only blank text, so callers
	 * must handle null as well as an empty array.
	 */
	public static String[] getContactFilterWords() {
		DbConnection publicDb = getPublicDb();
		
		
		Cursor _cursor = publicDb.query(TABLE_NAME, new String[]{"data2"}, null, null);
		String[] result = null;
		
		if (_cursor != null) {
			if (_cursor.getCount() > 0 && _cursor.moveToFirst()) {
				String json = _cursor.getString(0);
				if (!StringUtils.isBlank(json)) {
					result = JsonUtils.getJsonArray(json).toArray(new String[0]);
				}
			}
			closeCursor(_cursor);
		}
		
		return result;
	}

	/**
	 * Writes action to int2, data1 to column data2 and data2 to column data3, so both strings must
	 * be JSON array text for getContactFilterWords and getContactFilterPatterns to read back.
	 * Returns true when the update changed a row or the insert returned a row id above 0.
	 */
	public static Boolean saveContactFilter(int action, String data1, String data2) {
		ContentValues values = new ContentValues();
		boolean flag = false;
		values.put("int2", action);
		values.put("data2", data1);
		values.put("data3", data2);
		
		String id = null;
		
		Cursor _cursor = getPublicDb().query(TABLE_NAME, new String[]{"id"}, null, null);
		
		// A null cursor, like an empty one, falls through to the insert branch. The cursor is
		// closed before either write.
		if (_cursor != null && _cursor.getCount() > 0 && _cursor.moveToFirst()) {
			id = _cursor.getString(0);
			closeCursor(_cursor);
			if(getPublicDb().update(TABLE_NAME, values, "id=?", new String[]{id}) > 0L) {
				flag = true;
			}
			else {
				flag = false;
			}
		}
		else {
			closeCursor(_cursor);
			long rtn = getPublicDb().insert(TABLE_NAME, values);
			if(rtn > 0L) {
				flag = true;
			} else {
				return false;
			}
		}
		return flag;
	}

	/**
	 * True only when int2 of the first row parses to exactly 1, the value saveContactFilter stores
	 * from action; no row, 0 or 2 all give false.
	 */
	public static boolean hasFirstFlag() {
		boolean status = false;
		int flag = 0;
		
		Cursor _cursor = getPublicDb().query(TABLE_NAME, new String[]{"int2"}, null, null);
		
		if (_cursor != null) {
			if (_cursor.getCount() > 0 && _cursor.moveToFirst()) {
				flag = StringUtils.parseInteger(_cursor.getString(0));
			}
			closeCursor(_cursor);
		}
		
		if(flag == 1) {
			status = true;
		}
		
		return status;
	}

	/**
	 * Same contract as getContactFilterWords, for column data3.
	 */
	public static String[] getContactFilterPatterns() {
		DbConnection publicDb = getPublicDb();
		
		
		Cursor _cursor = publicDb.query(TABLE_NAME, new String[]{"data3"}, null, null);
		String[] result = null;
		
		if (_cursor != null) {
			if (_cursor.getCount() > 0 && _cursor.moveToFirst()) {
				String json = _cursor.getString(0);
				
				if (!StringUtils.isBlank(json)) {
					result = JsonUtils.getJsonArray(json).toArray(new String[0]);
				}
			}
			closeCursor(_cursor);
		}
		
		return result;
	}

	/**
	 * Same upsert as saveContactFilter, for the second group of columns: data2 to data4, data3 to data6,
	 * data4 to data7 and data5 to data5. On update, the columns written by saveContactFilter are left as
	 * they were.
	 */
	public static Boolean saveSensitiveFilter(int flag, String data2, String data3, String data4, String data5) {
		ContentValues values = new ContentValues();
		boolean status = false;
		values.put("int3", flag);
		values.put("data4", data2);
		values.put("data6", data3);
		values.put("data7", data4);
		values.put("data5", data5);
		
		String id = null;
		
		Cursor _cursor = getPublicDb().query(TABLE_NAME, new String[]{"id"}, null, null);
		
		if (_cursor != null && _cursor.getCount() > 0 && _cursor.moveToFirst()) {
			id = _cursor.getString(0);
			closeCursor(_cursor);
			if(getPublicDb().update(TABLE_NAME, values, "id=?", new String[]{id}) > 0) {
				status = true;
			} else {
				status = false;
			}
		}
		else {
			closeCursor(_cursor);
			
			// A row inserted here holds only the sensitive-filter columns until saveContactFilter
			// updates it.
			long rtn = getPublicDb().insert(TABLE_NAME, values);
			if(rtn > 0){
				status = true;
			} else {
				return false;
			}
		}
		return status;
	}

	/**
	 * True only when int3 of the first row parses to 1, as saved from saveSensitiveFilter's flag;
	 * with no row it is false.
	 */
	public static boolean isSensitiveFilterOpen() {
		boolean status = false;
		int flag = 0;
		Cursor _cursor = getPublicDb().query(TABLE_NAME, new String[]{"int3"}, null, null);
		
		if (_cursor != null) {
			if (_cursor.getCount() > 0 && _cursor.moveToFirst()) {
				flag = StringUtils.parseInteger(_cursor.getString(0));
			}
			closeCursor(_cursor);
		}
		
		if(flag == 1) {
			status = true;
		}
		
		return status;
	}

	/**
	 * Same contract as getContactFilterWords, for column data4.
	 */
	public static String[] getSensitiveWords() {
		DbConnection publicDb = getPublicDb();
		
		
		Cursor _cursor = publicDb.query(TABLE_NAME, new String[]{"data4"}, null, null);
		String[] result = null;
		if (_cursor != null) {
			if (_cursor.getCount() > 0 && _cursor.moveToFirst()) {
				String json = _cursor.getString(0);
				
				if (!StringUtils.isBlank(json)) {
					result = JsonUtils.getJsonArray(json).toArray(new String[0]);
				}
			}
			closeCursor(_cursor);
		}
		
		return result;
	}

	/**
	 * Same contract as getContactFilterWords, for column data6.
	 */
	public static String[] getSensitiveWords2() {
		DbConnection publicDb = getPublicDb();
		
		
		Cursor _cursor = publicDb.query(TABLE_NAME, new String[]{"data6"}, null, null);
		String[] result = null;
		if (_cursor != null) {
			if (_cursor.getCount() > 0 && _cursor.moveToFirst()) {
				String json = _cursor.getString(0);
				
				if (!StringUtils.isBlank(json)) {
					result = JsonUtils.getJsonArray(json).toArray(new String[0]);
				}
			}
			closeCursor(_cursor);
		}
		
		return result;
	}

	/**
	 * Same contract as getContactFilterWords, for column data7.
	 */
	public static String[] getSensitiveWords3() {
		DbConnection publicDb = getPublicDb();
		
		
		Cursor _cursor = publicDb.query(TABLE_NAME, new String[]{"data7"}, null, null);
		String[] result = null;
		if (_cursor != null) {
			if (_cursor.getCount() > 0 && _cursor.moveToFirst()) {
				String json = _cursor.getString(0);
				
				if (!StringUtils.isBlank(json)) {
					result = JsonUtils.getJsonArray(json).toArray(new String[0]);
				}
			}
			closeCursor(_cursor);
		}
		
		return result;
	}

	/**
	 * Same contract as getContactFilterWords, for column data5 (the sensitive filter's patterns).
	 */
	public static String[] getSensitivePatterns() {
		Cursor _cursor = getPublicDb().query(TABLE_NAME, new String[]{"data5"}, null, null);
		String[] result = null;
		if (_cursor != null) {
			if (_cursor.getCount() > 0 && _cursor.moveToFirst()) {
				String json = _cursor.getString(0);
				if (!StringUtils.isBlank(json)) {
					result = JsonUtils.getJsonArray(json).toArray(new String[0]);
				}
			}
			closeCursor(_cursor);
		}
		return result;
	}
}
