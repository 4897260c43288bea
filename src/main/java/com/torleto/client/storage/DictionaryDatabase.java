package com.torleto.client.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import app.core.AppContext;
import com.torleto.platform.tools.AppLogs;

/**
 * The app's read-only dictionary: the occupation table that OccupationCache reads (_id, pid, name,
 * tag, color), loaded from assets/occupation.txt when the database is first made.
 */
public class DictionaryDatabase extends SQLiteOpenHelper {
	private static DictionaryDatabase instance;
	private final Context context;

	private DictionaryDatabase(Context context) {
		super(context, "dictionary.db", null, 1);
		this.context = context.getApplicationContext();
	}

	public static synchronized DictionaryDatabase getInstance() {
		if (instance == null) {
			instance = new DictionaryDatabase(AppContext.getApplication());
		}
		return instance;
	}

	public Cursor query(String table, String[] columns, String selection, String[] args, String groupBy,
			String having, String orderBy) {
		try {
			return getReadableDatabase().query(table, columns, selection, args, groupBy, having, orderBy);
		} catch (Exception e) {
			AppLogs.logException(e);
			return null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase d) {
		d.execSQL("CREATE TABLE occupation (_id INTEGER PRIMARY KEY, pid INTEGER, name TEXT, tag TEXT, color TEXT)");
		loadAsset(context, d, "occupation.txt", "occupation", "_id", "pid", "name", "tag", "color");
	}

	/**
	 * Fills the table from the tab-separated asset, one row a line with its values in the order of
	 * the columns; empty lines and lines starting with "#" are skipped (also DbProvider's citys).
	 */
	static void loadAsset(Context context, SQLiteDatabase d, String asset, String table, String... columns) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("#") || line.trim().isEmpty())
					continue;
				String[] f = line.split("\t");
				ContentValues cv = new ContentValues();
				for (int i = 0; i < columns.length && i < f.length; i++)
					cv.put(columns[i], f[i]);
				d.insert(table, null, cv);
			}
		} catch (Exception e) {
			AppLogs.logException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
	}
}
