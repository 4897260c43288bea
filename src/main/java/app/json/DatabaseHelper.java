/*
 * Holds one per-user SqliteStore and one shared public SqliteStore, each created lazily under its
 * own lock, plus helpers that read cursor columns as JSON. getUserDb closes and reopens the user
 * store whenever its userKey no longer fits the session. closeDatabases closes both and nulls
 * them, so the next getter recreates them.
 */
package app.json;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.storage.SqliteStore;

import app.core.AppContext;

public class DatabaseHelper {

	static SqliteStore userDb;
	static SqliteStore publicDb;
	static Object publicLock = new Object();

	static Object userLock = new Object();

	public static void closeDatabases() {
		synchronized (userLock) {
			if (userDb != null) {
				userDb.close();
			}
			userDb = null;
		}
		synchronized (publicLock) {
			if (publicDb != null) {
				publicDb.close();
			}
			publicDb = null;
		}
	}

	public static SqliteStore getUserDb() {
		synchronized (userLock) {
			if (userDb != null) {
				// A store opened with an empty userKey is kept only while nobody is logged in. A
				// keyed store is kept only while its key equals UserSession.userName. Otherwise it
				// is closed and replaced below.
				if (TextUtils.isEmpty(userDb.userKey)) {
					if (UserSession.isLoggedIn()) {
						userDb.close();
						userDb = null;
					} else {
						return userDb;
					}
				} else if (UserSession.userName != null && userDb.userKey.equals(UserSession.userName)) {
					return userDb;
				} else {
					userDb.close();
					userDb = null;
				}
			}
			if (userDb == null) {
				// When no user name is known, one is resolved and written back into UserSession
				// before the store is opened with it.
				if (StringUtils.isEmpty(UserSession.userName)) {
					UserSession.userName = GroupDataManager.resolveUserName();
				}
				userDb = new SqliteStore(AppContext.getApplication(), UserSession.userName);
				userDb.init();
			}
			return userDb;
		}
	}

	public static SqliteStore getPublicDb() {
		synchronized (publicLock) {
			if (publicDb == null) {
				publicDb = new SqliteStore(AppContext.getApplication().getApplicationContext(), true, null);
				publicDb.init();
			}
			return publicDb;
		}
	}

	public static void closeCursor(Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
		}
	}

	public static JSONArray getJsonArray(Cursor cursor, String columnName) {
		if (cursor != null) {
			String jsonStr = cursor.getString(cursor.getColumnIndex(columnName));
			// An empty or null cell yields null rather than an empty JSON value.
			if (!StringUtils.isEmpty(jsonStr)) {
				return JsonUtils.toJsonArray(jsonStr);
			}
		}
		return null;
	}

	public static JSONObject getJsonObject(Cursor cursor, String columnName) {
		if (cursor != null) {
			String jsonStr = cursor.getString(cursor.getColumnIndex(columnName));
			if (!StringUtils.isEmpty(jsonStr)) {
				return JsonUtils.toJsonObject(jsonStr);
			}
		}
		return null;
	}
}
