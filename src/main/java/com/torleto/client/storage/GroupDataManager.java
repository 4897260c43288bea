package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.torleto.client.data.user.UserProfile;

import static app.json.DatabaseHelper.closeCursor;
import static app.json.DatabaseHelper.getPublicDb;

/**
 * Keeps the signed-in account in the shared store (dtable1_1), so the session survives a restart
 * of the app. The account's row is the current one (int9=1) until logout resets it.
 * Columns: int1 user id, data1 user name, data2 password or avatar, data3 token, data4 IM secret,
 * int2 role, int3 hidden, int4 pinned, int5 canVideo, int6 state, int7 flag, int8 register step,
 * int9 current.
 */
public class GroupDataManager {
    static final String TABLE = "dtable1_1";
    private static final String CURRENT = "int9=1";
    private static UserProfile cached = null;

    /**
     * Stores the account that has just signed in and makes it the current one. Returns 0 when a
     * row was added, 1 when the user's row was updated and -1 when the store failed.
     */
    public static synchronized int syncRelations(UserProfile user) {
        if (user == null)
            return -1;
        cached = null;
        ContentValues cur = new ContentValues();
        cur.put("int9", 0);
        getPublicDb().update(TABLE, cur, CURRENT, null);

        ContentValues values = new ContentValues();
        values.put("int1", user.userId);
        values.put("data1", user.hometown);
        values.put("data2", user.school);
        values.put("data3", user.greeting);
        values.put("data4", user.remarkName);
        values.put("int2", user.chatTimes);
        values.put("int3", user.hidden ? 1 : 0);
        values.put("int4", user.pinned ? 1 : 0);
        values.put("int5", user.canVideo ? 1 : 0);
        values.put("int8", user.rankLevel);
        values.put("int9", 1);
        String[] args = new String[]{String.valueOf(user.userId)};
        if (getPublicDb().update(TABLE, values, "int1=?", args) > 0)
            return 1;
        return getPublicDb().insert(TABLE, values) > 0 ? 0 : -1;
    }

    /**
     * The current account, or with a name the account stored under it; null when there is none.
     */
    public static synchronized UserProfile loadProfile(String userName) {
        if (userName == null && cached != null)
            return cached;
        Cursor cursor = userName == null
                ? getPublicDb().query(TABLE, null, CURRENT, null)
                : getPublicDb().query(TABLE, null, "data1=?", new String[]{userName});
        UserProfile user = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                user = new UserProfile();
                user.userId = cursor.getLong(cursor.getColumnIndex("int1"));
                user.hometown = cursor.getString(cursor.getColumnIndex("data1"));
                user.school = cursor.getString(cursor.getColumnIndex("data2"));
                user.greeting = cursor.getString(cursor.getColumnIndex("data3"));
                user.remarkName = cursor.getString(cursor.getColumnIndex("data4"));
                user.chatTimes = cursor.getInt(cursor.getColumnIndex("int2"));
                user.hidden = cursor.getInt(cursor.getColumnIndex("int3")) == 1;
                user.pinned = cursor.getInt(cursor.getColumnIndex("int4")) == 1;
                user.canVideo = cursor.getInt(cursor.getColumnIndex("int5")) == 1;
                user.rankLevel = cursor.getInt(cursor.getColumnIndex("int8"));
            }
        } finally {
            closeCursor(cursor);
        }
        if (userName == null)
            cached = user;
        return user;
    }

    public static UserProfile findProfile(String userName) {
        return loadProfile(userName);
    }

    public static UserProfile fetchProfile(String userName) {
        return loadProfile(userName);
    }

    public static UserProfile getProfile(String userName) {
        return loadProfile(userName);
    }

    public static UserProfile getUserProfile(String userName) {
        return loadProfile(userName);
    }

    /**
     * The current account's user name, or "" when nobody is stored.
     */
    public static String resolveUserName() {
        UserProfile user = loadProfile(null);
        return user == null || user.hometown == null ? "" : user.hometown;
    }

    private static synchronized boolean updateCurrent(ContentValues values) {
        cached = null;
        return getPublicDb().update(TABLE, values, CURRENT, null) > 0;
    }

    public static boolean setTokens(String token, String secret) {
        ContentValues values = new ContentValues();
        values.put("data3", token);
        values.put("data4", secret);
        return updateCurrent(values);
    }

    public static boolean saveSession(String token, String secret) {
        return setTokens(token, secret);
    }

    public static boolean setAvatar(String avatar) {
        ContentValues values = new ContentValues();
        values.put("data2", avatar);
        return updateCurrent(values);
    }

    public static boolean saveAccount(String password) {
        return setAvatar(password);
    }

    public static boolean setState(int state) {
        ContentValues values = new ContentValues();
        values.put("int6", state);
        return updateCurrent(values);
    }

    public static boolean saveState(int state) {
        return setState(state);
    }

    public static boolean setFlag(int flag) {
        ContentValues values = new ContentValues();
        values.put("int7", flag);
        return updateCurrent(values);
    }

    /**
     * Logout: the current account loses its tokens and stops being current, so nothing signs in
     * from the store until the next login.
     */
    public static boolean reset(int state) {
        ContentValues values = new ContentValues();
        values.putNull("data3");
        values.putNull("data4");
        values.put("int6", state);
        values.put("int9", 0);
        return updateCurrent(values);
    }

    /**
     * Drops what is held in memory; the next read goes to the store.
     */
    public static synchronized void clearAll() {
        cached = null;
    }

    /**
     * Reads the current account from the store again after a login.
     */
    public static void syncAfterLogin() {
        clearAll();
        loadProfile(null);
    }

    public static boolean syncGroups(int flag) {
        return setFlag(flag);
    }
}
