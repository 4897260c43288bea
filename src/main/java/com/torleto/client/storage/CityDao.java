/*
 * Reads city rows from the citys table of the database returned by DbProvider.getDatabase() and
 * turns each row into a RangeFilter through fillCity. Single-row lookups return null when nothing
 * matches, and the list lookups return an empty list. Every path closes its cursor through
 * DatabaseHelper.closeCursor before returning. getParentName needs two queries, one for the city
 * and then one for its parent.
 */
package com.torleto.client.storage;

import android.database.Cursor;

import app.json.DatabaseHelper;
import app.json.DbConnection;
import app.json.StringUtils;
import com.torleto.client.list.RangeFilter;

import java.util.ArrayList;
import java.util.List;

public class CityDao {
	/**
	 * Walks the cursor from the first row to the last, adding one RangeFilter per row, then closes
	 * it; a null or empty cursor gives an empty list, never null.
	 */
	private static List<RangeFilter> readList(Cursor cursor) {
		List<RangeFilter> list = new ArrayList<>();
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					RangeFilter message = new RangeFilter();
					fillCity(cursor, message);
					list.add(message);
				} while (cursor.moveToNext());
			}
			DatabaseHelper.closeCursor(cursor);
		}
		return list;
	}

	public static RangeFilter findByName(String text) {
		RangeFilter city = null;
		// quotes are doubled so the name cannot end the SQL string literal
		String escaped = text == null ? null : text.replace("'", "''");
		// Matches names that start with the text, so an input of ab matches abc; only the first
		// matching row is used, and its pid must lie in 2..35 or be at least 3550.
		String sql = "select * from  citys where name like '" + escaped + "%' and ((pid>1 and pid<36) or pid>=3550)";
		Cursor cursor = DbProvider.getDatabase().rawQuery(sql);
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				city = new RangeFilter();
				fillCity(cursor, city);
			}
			DatabaseHelper.closeCursor(cursor);
		}
		return city;
	}

	public static RangeFilter findById(String id) {
		RangeFilter message = null;
        DbConnection dbConnector = DbProvider.getDatabase();
        Cursor cursor = dbConnector.query("citys", null, "_id=?", new String[] { id });

		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				message = new RangeFilter();
				fillCity(cursor, message);
			}
			DatabaseHelper.closeCursor(cursor);
		}

		return message;
	}

	/**
	 * Copies _id, pid, name and mius into info; mius is read as text and converted with
	 * StringUtils.parseNumber. The return value is always true.
	 */
	private static boolean fillCity(Cursor cursor, RangeFilter info) {
		info.id = cursor.getLong(cursor.getColumnIndex("_id"));
		info.pid = cursor.getLong(cursor.getColumnIndex("pid"));
		info.name = cursor.getString(cursor.getColumnIndex("name"));
		info.mius = StringUtils.parseNumber(cursor.getString(cursor.getColumnIndex("mius")));
		return true;
	}

	public static List<RangeFilter> listProvinces() {
		DbConnection dbConnector = DbProvider.getDatabase();
		// Top-level rows are those with pid 1, sorted by the piny column in ascending order;
		// listChildren runs the same query for any parent id.
		Cursor cursor = dbConnector.query("citys", null, "pid=?", new String[] { "1" }, null, null, "piny  asc");
		return readList(cursor);
	}

	public static List<RangeFilter> listChildren(String parentId) {
		DbConnection dbConnector = DbProvider.getDatabase();
		Cursor cursor = dbConnector.query("citys", null, "pid=?", new String[] { parentId }, null, null, "piny  asc");
		return readList(cursor);
	}

	public static String getParentName(long cityId) {
        String parentName = "";
		DbConnection dbConnector = DbProvider.getDatabase();
		Cursor cursor = dbConnector.query("citys", null, "_id=?", new String[] { String.valueOf(cityId) });

		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				long parentId = cursor.getLong(cursor.getColumnIndex("pid"));
				if (parentId != 0) {
					// cities under parents 34 and 35 get no parent name
					if (parentId == 35 || parentId == 34) {
						// Closed here because the early return skips the close at the end of the
						// method.
						DatabaseHelper.closeCursor(cursor);
						return "";
					} else {
						// The parent row's name is the result; an empty string is returned when
						// the city row is missing, its pid is 0, or the parent row is missing.
						Cursor parentCursor = dbConnector.query("citys", null, "_id=?", new String[] { String.valueOf(parentId) });
						if (parentCursor != null) {
							if (parentCursor.getCount() > 0 && parentCursor.moveToFirst()) {
								parentName = parentCursor.getString(parentCursor.getColumnIndex("name"));
							}
							DatabaseHelper.closeCursor(parentCursor);
						}
					}
				}
			}
			DatabaseHelper.closeCursor(cursor);
		}

		return parentName;
	}
}
