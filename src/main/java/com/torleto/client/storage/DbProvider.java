package com.torleto.client.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import app.core.AppContext;
import app.json.DbConnection;
import com.torleto.platform.tools.AppLogs;

/**
 * The region database that CityDao reads: the citys table (_id, pid, name, piny, mius), filled on
 * first open from the tab-separated assets/citys.txt.
 */
public class DbProvider extends DbConnection {
	private static DbProvider instance;
	private final Context context;
	private SQLiteDatabase db;

	private DbProvider(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DbConnection getDatabase() {
		if (instance == null) {
			instance = new DbProvider(AppContext.getApplication());
		}
		return instance;
	}

	@Override
	public SQLiteDatabase getDatabase(boolean isReadOnly) {
		return db;
	}

	@Override
	protected Boolean open() {
		if (db == null || !db.isOpen()) {
			db = new SQLiteOpenHelper(context, "citys.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase d) {
					d.execSQL("CREATE TABLE citys (_id INTEGER PRIMARY KEY, pid INTEGER, name TEXT, piny TEXT, mius TEXT)");
					load(d);
				}

				@Override
				public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
				}
			}.getWritableDatabase();
		}
		return db != null;
	}

	private void load(SQLiteDatabase d) {
		String[] columns = { "_id", "pid", "name", "piny", "mius" };
		try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("citys.txt"), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("#") || line.trim().isEmpty())
					continue;
				String[] f = line.split("\t");
				ContentValues cv = new ContentValues();
				for (int i = 0; i < columns.length && i < f.length; i++)
					cv.put(columns[i], f[i]);
				d.insert("citys", null, cv);
			}
		} catch (Exception e) {
			AppLogs.logException(e);
		}
	}
}
