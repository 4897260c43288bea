/*
 * Stores and reads users' verification records in table dtable1_6, one row per user, found by int1
 * "1" and data1 holding the user id. Most writers build ContentValues, look for the row, then
 * either update it or insert it with the two key columns added. Readers query the row and map its
 * columns onto a Verification through readBasic and readExtras, which parse the stored text with
 * StringUtils and 0 as the fallback. Public methods that take no user id use the one in
 * UserSession.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.torleto.client.app.UserSession;
import com.torleto.client.data.user.Verification;
import app.json.DbConnection;
import app.json.StringUtils;

public class VerificationDao extends BaseDao {
	private static final String TABLE_NAME = "dtable1_6";
	private static final String DATA1 = "data1";
	private static final String INT2 = "int2";//idCardStatus
	private static final String INT3 = "int3";// aliAuthStatus
	private static final String INT4 = "int4";//videoStatus
	private static final String INT5 = "int5";//faceStatus
	private static final String INT6 = "int6";//bankStatus
	private static final String INT7 = "int7";//verifyTime
	private static final String INT9 = "int9";//expireTime
	private static final String INT10 = "int10";//emailStatus
	private static final String INT11 = "int11";//realStatus
	private static final String INT14 = "int14";//phoneStatus
	private static final String INT15 = "int15";//voice sign enabled
	private static final String DATA2 = "data2";
	private static final String DATA3 = "data3";//idCardNo
	private static final String DATA4 = "data4";//realName
	private static final String DATA5 = "data5";//bankCard
	private static final String DATA6 = "data6";//address
	private static final String DATA7 = "data7";//company
	private static final String DATA8 = "data8";//mobile
	private static final String INT1 = "int1";//record type
	private static final String INT12 = "int12";// updateTime
	private static final String INT13 = "int13";// token

	/**
	 * profile must not be null. The eight status ints and the int12 stamp (current time in
	 * milliseconds) are always written. Text fields are written only when non-null, verifyTime
	 * only when positive, expireTime and voiceSign only when above -1, and token only when not
	 * blank. On update, any field left out keeps its stored value.
	 */
	public static boolean saveProfile(long profileId, Verification profile) {
		int affected = 0;
		ContentValues values = new ContentValues();
		values.put(INT2, profile.idCardStatus);
		values.put(INT3, profile.aliAuthStatus);
		values.put(INT4, profile.videoStatus);
		values.put(INT5, profile.faceStatus);
		values.put(INT6, profile.bankStatus);
		values.put(INT11, profile.realStatus);
		
		values.put(INT14, profile.phoneStatus);
		values.put(INT10, profile.emailStatus);
		
		if (profile.idCardNo != null) {
			values.put(DATA3, profile.idCardNo);
		}
		if (profile.realName != null) {
			values.put(DATA4, profile.realName);
		}
		if (profile.bankCard != null) {
			values.put(DATA5, profile.bankCard);
		}
		if (profile.address != null) {
			values.put(DATA6, profile.address);
		}
		if (profile.company != null) {
			values.put(DATA7, profile.company);
		}
		if (profile.verifyTime > 0) {
			values.put(INT7, profile.verifyTime);
		}
		if (profile.mobile != null) {
			values.put(DATA8, profile.mobile);
		}
		if (profile.expireTime > -1) {
			values.put(INT9, profile.expireTime);
		}
		if (profile.voiceSign > -1) {
			values.put(INT15, profile.voiceSign);
		}
		values.put(INT12, System.currentTimeMillis());
		
		if (!StringUtils.isBlank(profile.token)) {
			values.put(INT13, profile.token);
		}

		DbConnection db = getPublicDb();
		// Looks for the row with int1 "1" and data1 = profileId. If one exists, it is updated and
		// the result is whether any row changed. A null cursor runs the else branch like an empty
		// one.
		Cursor cursor = db.query(TABLE_NAME, new String[]{DATA2}, INT1 + "=? and " + DATA1 + "=?", new String[]{"1", String.valueOf(profileId)});
		if (cursor != null && cursor.getCount() > 0) {
			closeCursor(cursor);
			affected= getPublicDb().update(TABLE_NAME, values, INT1 + "=? and " + DATA1 + "=?", new String[]{"1", String.valueOf(profileId)});
			return affected > 0;
		}
		else {
			closeCursor(cursor);
			// The key columns are added only on insert, so an update never rewrites them. The
			// insert fails only when it returns 0 or less.
			values.put(INT1, "1");
			values.put(DATA1, profileId);
			if (getPublicDb().insert(TABLE_NAME, values) <= 0L) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null when no row matches. Otherwise returns a new Verification filled by readBasic
	 * only, so text fields, times and token keep whatever new Verification() sets.
	 */
	public static Verification loadProfile(long userId) {
		DbConnection db = getPublicDb();
		Verification profile = null;
		String[] args = {"1", String.valueOf(userId)};
		Cursor c = db.query(TABLE_NAME, (String[]) null, INT1 + "=? and " + DATA1 + "=?", args);
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					profile = new Verification();
					readBasic(c, profile);
				}
			}
			closeCursor(c);
		}

		return profile;
	}

	/**
	 * Writes syncTime into int13, the column saveProfile fills from token and readExtras reads
	 * back as token. It matches on data1 alone, so it changes the current user's rows whatever
	 * their int1. It never inserts, and it returns false when no row exists.
	 */
	public static boolean setLastSyncTime(long syncTime) {
		final ContentValues values = new ContentValues();
		values.put(INT13, syncTime);

		final DbConnection db = getPublicDb();
		final String whereClause = DATA1 + "=?";
		final String[] whereArgs = {String.valueOf(UserSession.userId)};
		final int rows = db.update(TABLE_NAME, values, whereClause, whereArgs);
		return rows > 0;
	}

	/**
	 * Reads int12, the millisecond stamp saveProfile writes, for the current user. Returns 0 when
	 * there is no row; 0L is also the fallback passed to parseLong.
	 */
	public static long getUpdateTime() {
		final DbConnection db = getPublicDb();
		final String whereClause = INT1 + "=? and " + DATA1 + "=?";
		final String[] selectionArgs = {"1", String.valueOf(UserSession.userId)};
		final String[] columns = {INT12};
		Cursor c = db.query(TABLE_NAME, columns, whereClause, selectionArgs);
		long v = 0L;
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					final int idx = c.getColumnIndex(INT12);
					final String s = c.getString(idx);
					v = StringUtils.parseLong(s, 0L);
				}
			}
			closeCursor(c);
		}

		return v;
	}

	/**
	 * Returns the raw data3 text of the current user's row, or null when there is no row.
	 */
	public static String getName() {
		final DbConnection db = getPublicDb();
		final String whereClause = INT1 + "=? and " + DATA1 + "=?";
		final String[] selectionArgs = {"1", String.valueOf(UserSession.userId)};
		final String[] columns = {DATA3};
		Cursor c = db.query(TABLE_NAME, columns, whereClause, selectionArgs);
		String v = null;
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					v = c.getString(0);
				}
			}
			closeCursor(c);
		}

		return v;
	}

	/**
	 * Returns the raw data5 text of the current user's row (the column saveProfile fills from
	 * bankCard), or null when there is no row.
	 */
	public static String getToken() {
		final DbConnection db = getPublicDb();
		final String whereClause = INT1 + "=? and " + DATA1 + "=?";
		final String[] selectionArgs = {"1", String.valueOf(UserSession.userId)};
		final String[] columns = {DATA5};
		Cursor c = db.query(TABLE_NAME, columns, whereClause, selectionArgs);
		String v = null;
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					v = c.getString(0);
				}
			}
			closeCursor(c);
		}

		return v;
	}

	/**
	 * Needs a cursor already on a row that includes every column read here; it does nothing if
	 * either argument is null. emailStatus becomes 1 only when int10 reads exactly "1"; "2", null
	 * or anything else gives 0. A token stored as "0" becomes the empty string; any other value,
	 * null included, is copied as is.
	 */
	static void readExtras(Cursor c, Verification p) {
		if (c != null && p != null) {
			p.idCardNo = c.getString(c.getColumnIndex(DATA3));
			p.realName = c.getString(c.getColumnIndex(DATA4));
			p.bankCard = c.getString(c.getColumnIndex(DATA5));
			p.address = c.getString(c.getColumnIndex(DATA6));
			p.company = c.getString(c.getColumnIndex(DATA7));
			p.mobile = c.getString(c.getColumnIndex(DATA8));
			p.emailStatus = "1".equals(c.getString(c.getColumnIndex(INT10))) ? 1 : 0;
			p.verifyTime = StringUtils.parseOr(c.getString(c.getColumnIndex(INT7)), 0);
			p.expireTime = StringUtils.parseOr(c.getString(c.getColumnIndex(INT9)), 0);
			p.realStatus = StringUtils.parseOr(c.getString(c.getColumnIndex(INT11)), 0);
			p.phoneStatus = StringUtils.parseOr(c.getString(c.getColumnIndex(INT14)), 0);
			p.voiceSign = StringUtils.parseOr(c.getString(c.getColumnIndex(INT15)), 0);
			final String t = c.getString(c.getColumnIndex(INT13));
			if ("0".equals(t)) {
				p.token = "";
			}
			else {
				p.token = t;
			}
		}
	}

	/** The chat's name for loadProfile: the status fields of the user's verification. */
	public static Verification getProfile(Long userId) {
		// The Long is unboxed here, so a null userId throws NullPointerException.
		return loadProfile(userId);
	}

	/** The identity page's name for loadFullProfile. */
	public static Verification getVerification(long userId) {
		return loadFullProfile(userId);
	}

	/** The requests' name for updateField: the state of one verification type. */
	public static boolean setState(int verifyType, int state) {
		return updateField(verifyType, state);
	}

	/**
	 * Same lookup as loadProfile, then also runs readExtras and reads updateTime from int12 with
	 * 0L as the fallback. readBasic runs first, and readExtras then sets realStatus and
	 * phoneStatus again from the same columns with the same parse.
	 */
	public static Verification loadFullProfile(long userId) {
		DbConnection db = getPublicDb();
		Verification profile = null;
		String[] args = {"1", String.valueOf(userId)};
		Cursor c = db.query(TABLE_NAME, (String[]) null, INT1 + "=? and " + DATA1 + "=?", args);
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					profile = new Verification();
					readBasic(c, profile);
					readExtras(c, profile);
					profile.updateTime = StringUtils.parseLong(c.getString(c.getColumnIndex(INT12)), 0L);
				}
			}
			closeCursor(c);
		}

		return profile;
	}

	/**
	 * Parses each status column with StringUtils.parseOr and 0 as the fallback. The cursor must be
	 * on a row that includes int2 to int6, int11 and int14.
	 */
	static void readBasic(Cursor c, Verification p) {
		if (c != null && p != null) {
			p.idCardStatus = StringUtils.parseOr(c.getString(c.getColumnIndex(INT2)), 0);
			p.aliAuthStatus = StringUtils.parseOr(c.getString(c.getColumnIndex(INT3)), 0);
			p.videoStatus = StringUtils.parseOr(c.getString(c.getColumnIndex(INT4)), 0);
			p.faceStatus = StringUtils.parseOr(c.getString(c.getColumnIndex(INT5)), 0);
			p.bankStatus = StringUtils.parseOr(c.getString(c.getColumnIndex(INT6)), 0);
			p.idCardStatus = StringUtils.parseOr(c.getString(c.getColumnIndex(INT2)), 0);
			p.realStatus = StringUtils.parseOr(c.getString(c.getColumnIndex(INT11)), 0);
			p.phoneStatus = StringUtils.parseOr(c.getString(c.getColumnIndex(INT14)), 0);
		}
	}

	/**
	 * v starts at -1 and stays -1 only when there is no row; a row's int9 goes through parseOr
	 * with a 0 fallback. With priv true a -1 is returned as is; with priv false it becomes 0.
	 * Example: no row or a stored -1 gives -1 with priv true and 0 with priv false, while a stored
	 * 5 gives 5 either way.
	 */
	public static int getPosition(boolean priv) {
		final DbConnection db = getPublicDb();
		final String whereClause = INT1 + "=? and " + DATA1 + "=?";
		final String[] selectionArgs = {"1", String.valueOf(UserSession.userId)};
		final String[] columns = {INT9};
		Cursor c = db.query(TABLE_NAME, columns, whereClause, selectionArgs);
		int v = -1;
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					final int idx = c.getColumnIndex(INT9);
					final String s = c.getString(idx);
					v = StringUtils.parseOr(s, 0);
				}
			}
			closeCursor(c);
		}

		if (priv) {
			return v;
		}

		return v == -1 ? 0 : v;
	}

	/**
	 * Returns false without touching the table when videoStatus, idCardStatus, realStatus and
	 * aliAuthStatus are all -1, even if phoneStatus or voiceSign is set. Otherwise only fields not
	 * equal to -1 are written, so -1 means "keep the stored value".
	 */
	public static boolean updateProfile(Verification p) {
		if (p.videoStatus == -1 && p.idCardStatus == -1 && p.realStatus == -1 && p.aliAuthStatus == -1) {
			// nothing set, nothing to store
			return false;
		}
		final ContentValues values = new ContentValues();

		if (p.videoStatus != -1) {
			values.put(INT4, p.videoStatus);
		}
		if (p.idCardStatus != -1) {
			values.put(INT2, p.idCardStatus);
		}
		if (p.realStatus != -1) {
			values.put(INT11, p.realStatus);
		}
		if (p.phoneStatus != -1) {
			values.put(INT14, p.phoneStatus);
		}
		if (p.aliAuthStatus != -1) {
			values.put(INT3, p.aliAuthStatus);
		}
		if (p.voiceSign != -1) {
			values.put(INT15, p.voiceSign);
		}
		int affected;

		DbConnection db = getPublicDb();
		// Same find-then-update-or-insert as saveProfile, for the current user. An inserted row
		// carries only the given statuses and the key columns.
		Cursor cursor = db.query(TABLE_NAME, new String[]{DATA2}, INT1 + "=? and " + DATA1 + "=?", new String[]{"1", String.valueOf(UserSession.userId)});
		if (cursor != null && cursor.getCount() > 0) {
			closeCursor(cursor);
			affected= getPublicDb().update(TABLE_NAME, values, INT1 + "=? and " + DATA1 + "=?", new String[]{"1", String.valueOf(UserSession.userId)});
			return affected > 0;
		}
		else {
			closeCursor(cursor);
			values.put(INT1, "1");
			values.put(DATA1, UserSession.userId);
			if (getPublicDb().insert(TABLE_NAME, values) <= 0L) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps verifyType to one column: 0 to int2, 1 to int11, 2 to int9, 3 to int3. Any other type
	 * returns false with no write. Example: updateField(1, 2) sets int11 to 2 on the current
	 * user's row, or inserts a keyed row holding it if none exists. The result is whether the
	 * update changed a row or the insert returned above 0.
	 */
	public static boolean updateField(int verifyType, int state) {
		final ContentValues values = new ContentValues();
		switch (verifyType) {
			case 0:
				values.put(INT2, state);
				break;
			case 2:
				values.put(INT9, state);
				break;
			case 1:
				values.put(INT11, state);
				break;
			case 3:
				values.put(INT3, state);
				break;
			default:
				return false;
		}

		Cursor cursor = getPublicDb().query(TABLE_NAME, new String[]{DATA2}, INT1 + "=? and " + DATA1 + "=?", new String[]{"1", UserSession.getUserIdString()});
		if (cursor != null && cursor.getCount() > 0) {
			closeCursor(cursor);
			return getPublicDb().update(TABLE_NAME, values, INT1 + "=? and " + DATA1 + "=?", new String[]{"1", UserSession.getUserIdString()}) > 0;
		}
		else {
			closeCursor(cursor);
			values.put(INT1, "1");
			values.put(DATA1, UserSession.userId);
			return getPublicDb().insert(TABLE_NAME, values) > 0;
		}
	}
}
