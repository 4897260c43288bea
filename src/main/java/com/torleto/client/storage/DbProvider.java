package com.torleto.client.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.AppContext;
import app.json.DbConnection;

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
					DictionaryDatabase.loadAsset(context, d, "citys.txt", "citys", "_id", "pid", "name", "piny", "mius");
				}

				@Override
				public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
				}
			}.getWritableDatabase();
		}
		return db != null;
	}
}
