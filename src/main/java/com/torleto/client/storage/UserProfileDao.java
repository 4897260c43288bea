/*
 * Keeps user profiles in the local table dtable1_3, one row per user, keyed by the user id in
 * column data1. It maps UserDetail and its parts (call prices, voice, media meta, option stats,
 * tag lists) to and from generic columns. saveProfile writes a whole profile by inserting or
 * updating that row, and within this class rows are created only there and in setProfileText. The
 * many small setters only update an existing row and return false when no row matches. The getters
 * load different amounts of a row and share the package-level fill and read helpers, each of which
 * reads a fixed set of columns by name from a cursor already positioned on the row. Most self
 * methods key on the session user id from UserSession, and several columns are written under more
 * than one field name, so changing a column in one method can change what another method reads.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.DatabaseHelper;
import app.json.DbConnection;
import app.json.JsonUtils;
import app.json.StringUtils;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallFeatureFlag;
import com.torleto.client.list.CurrentUser;
import com.torleto.client.entity.order.CpInfo;
import com.torleto.client.data.user.CallPrice;
import com.torleto.client.data.user.Options;
import com.torleto.client.data.user.Position;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.Voice;
import com.torleto.client.entity.user.UserInfo;
import com.torleto.client.model.overt.UserPersonalityTagInfo;

import java.util.ArrayList;

/** User profile storage in dtable1_3 */
public class UserProfileDao extends DatabaseHelper {

    // ---- write operations ----

    /** Save or update full user profile. Returns true if inserted/updated. */
    public static boolean saveProfile(UserDetail user) {
        // Returns false unless the insert yields a row id above zero or the update touches at
        // least one row.
        boolean result = false;
        // Only fields holding a real value are put. A field left at its unset marker (-1 for most
        // numbers, null for strings and objects) is absent from the values, so an update keeps
        // that column as stored. For example, rating -1 keeps the stored int18, while rating 0
        // overwrites it with 0.
        ContentValues values = new ContentValues();
        if (user.lastActiveAt > -1)
            values.put("int17", Long.valueOf(user.lastActiveAt));
        if (user.rating > -1)
            values.put("int18", Integer.valueOf(user.rating));
        if (user.fans > -1)
            values.put("int19", Integer.valueOf(user.fans));
        if (user.gender > -1)
            values.put("int1", Integer.valueOf(user.gender));
        // The sex (status, 2 a woman) and the verification (role, realStatus) that the call
        // settings read back; 0 is not given.
        if (user.status > 0)
            values.put("int16", Integer.valueOf(user.status));
        // role is stored in text17, which fillFull parses back into role with default 0.
        if (user.role > 0)
            values.put("text17", Integer.valueOf(user.role));
        if (user.height > -1)
            values.put("int2", Integer.valueOf(user.height));
        if (user.wage > -1)
            values.put("int3", Integer.valueOf(user.wage));
        if (user.marriage > -1)
            values.put("int4", Integer.valueOf(user.marriage));
        if (user.smoking > -1)
            values.put("int5", Integer.valueOf(user.smoking));
        if (user.lat > -1)
            values.put("int6", Double.valueOf(user.lat));
        if (user.lng > -1)
            values.put("int7", Double.valueOf(user.lng));
        if (user.distanceKm > -1)
            values.put("int8", Double.valueOf(user.distanceKm));
        if (user.drinking > -1)
            values.put("int9", Integer.valueOf(user.drinking));
        if (user.vipRank > -1)
            values.put("int10", Integer.valueOf(user.vipRank));
        if (user.weight > -1)
            values.put("int11", Integer.valueOf(user.weight));
        if (user.lastLogin > -1)
            values.put("int12", Long.valueOf(user.lastLogin));
        if (user.flag > -1)
            values.put("int13", Integer.valueOf(user.flag));
        if (user.remark != null)
            values.put("data2", user.remark);
        if (user.tagsJson != null)
            values.put("data3", user.tagsJson);
        // The privacy switch (1 on, 2 off) that the server answers as beeCome; 0 is not given.
        if (user.beeCome > 0)
            values.put("ext2", String.valueOf(user.beeCome));
        if (user.picsJson != null)
            values.put("text1", user.picsJson);
        if (user.likeCount > -1)
            values.put("int14", Integer.valueOf(user.likeCount));
        if (user.mood > -1)
            values.put("int15", Integer.valueOf(user.mood));
        if (user.likeRank > -1)
            values.put("data22", Integer.valueOf(user.likeRank));
        if (user.wealth > -1)
            values.put("data24", Integer.valueOf(user.wealth));
        if (user.popularity > -1)
            values.put("data25", Integer.valueOf(user.popularity));
        if (user.unreadCount > -1)
            values.put("data26", Integer.valueOf(user.unreadCount));
        if (user.matchScore > -1)
            values.put("text6", Integer.valueOf(user.matchScore));
        if (String.valueOf(user.initial) != null)
            values.put("data27", String.valueOf(user.initial));
        if (user.workPlace != null)
            values.put("data23", user.workPlace);
        // data28 is also written by setSelfLevel, and fillFull and fillSummary read it into
        // cityId.
        if (user.cityId > -1)
            values.put("data28", Integer.valueOf(user.cityId));
        // text11 is also written by setSelfFlag, and the fill helpers read it into areaCode.
        if (user.areaCode > -1)
            values.put("text11", Integer.valueOf(user.areaCode));
        if (user.hobby != null)
            values.put("text2", user.hobby);
        if (user.address != null)
            values.put("data4", user.address);
        if (user.job != null)
            values.put("data5", user.job);
        if (user.education != null)
            values.put("data6", user.education);
        if (user.income2 != null)
            values.put("data7", user.income2);
        if (user.industry != null)
            values.put("data8", user.industry);
        if (user.nickname != null)
            values.put("data10", user.nickname);
        if (user.avatar != null)
            values.put("ext3", user.avatar);
        if (user.signature != null)
            values.put("data21", user.signature);
        // personalityTags is serialized even when the list is empty, so an empty list overwrites
        // data29. hiddenTags below needs at least one entry, so an empty hidden list keeps the
        // stored text10.
        if (user.personalityTags != null)
            values.put("data29", JsonUtils.toJson(user.personalityTags));
        if (user.hiddenTags != null && user.hiddenTags.size() > 0)
            values.put("text10", JsonUtils.toJson(user.hiddenTags));
        // rankOrder uses >= 0, so 0 is a stored value. text12 is also written by setSelfGradeFor
        // and by saveExtra from chatCharge, and whichever writes last wins.
        if (user.rankOrder >= 0)
            values.put("text12", user.rankOrder);

        // For the session user's own profile, starts from the stored meta of that row and copies
        // over only the incoming status. Other stored fields in text7 survive. The incoming media
        // object is used whole for other users or when no session row exists.
        if (user.media != null) {
            // getSelfMeta runs its own query on the session row, so the stored meta is read before
            // this method writes anything. A row that does not exist yet gives null and falls to
            // the incoming object.
            CpInfo meta = user.userId == UserSession.userId.longValue() ? getSelfMeta() : null;
            if (meta != null) {
                meta.status = user.media.status;
            } else {
                meta = user.media;
            }
            values.put("text7", meta.toJson());
        }
        if (user.vipDays > -1)
            values.put("text8", Integer.valueOf(user.vipDays));
        if (user.callCount > -1)
            values.put("text9", Integer.valueOf(user.callCount));
        // type, count and limit are all written whenever options is present, with no unset check
        // on any of them.
        if (user.options != null) {
            values.put("data11", Integer.valueOf(user.options.type));
            values.put("data12", Integer.valueOf(user.options.count));
            values.put("data13", Integer.valueOf(user.options.limit));
            values.put("data14", Integer.valueOf(user.options.limit));
            // For the session user the same Options object is also passed to
            // UserSession.setUserDetail, so the session receives it along with the stored copy.
            if (user.userId == UserSession.userId.longValue()) {
                UserSession.setUserDetail(user.options);
            }
        }
        // Unlike saveExtra, these price fields are stored with no negative check. talkName is put
        // even when null, which stores NULL in data17.
        if (user.price != null) {
            values.put("data15", Integer.valueOf(user.price.voiceStatus));
            values.put("data16", Integer.valueOf(user.price.videoStatus));
            values.put("data17", user.price.talkName);
            values.put("data18", Integer.valueOf(user.price.voiceMoney));
            values.put("data19", Integer.valueOf(user.price.videoMoney));
        }
        // data20 takes the voice body even when it is null. text3 is written only when the voice
        // has a URL, so a voice object without one leaves the stored voice JSON in place.
        if (user.voice != null) {
            values.put("data20", user.voice.body);
            if (!StringUtils.isEmpty(user.voice.url)) {
                // toJson(false) pairs with the parseJson(..., false) call in readBriefInfo.
                values.put("text3", user.voice.toJson(false));
            }
        }
        if (user.position != null) {
            values.put("text13", JsonUtils.toJson(user.position));
        }
        // hotness, bodyType and zodiac use >= 0, so 0 is a stored value for these three fields,
        // unlike most of the fields above.
        if (user.hotness >= 0)
            values.put("text14", Integer.valueOf(user.hotness));
        if (user.bodyType >= 0)
            values.put("text15", Integer.valueOf(user.bodyType));
        if (user.zodiac >= 0)
            values.put("text16", Integer.valueOf(user.zodiac));
        // These four columns are written on every call, with no unset check. text4 gets the
        // current wall-clock time in milliseconds, which getProfileFull returns as createTime.
        values.put("text5", Integer.valueOf(user.offset));
        values.put("int20", Integer.valueOf(user.dataSource));
        values.put("data9", Long.valueOf(user.syncVersion));
        values.put("text4", Long.valueOf(System.currentTimeMillis()));

        if (values.size() > 0) {
            DbConnection db = getPublicDb();
            final String tableName = "dtable1_3";
            // Looks up an existing row by user id. Only data1 and data21 are fetched, and data21
            // is the stored signature compared below.
            Cursor mCursor = db.query(tableName,
                    new String[] { "data1", "data21" },
                    "data1=?",
                    new String[] { String.valueOf(user.userId) });

            // No cursor or no row means a new user. data1 is added only on this branch, because on
            // update the where clause already fixes the key.
            if (mCursor == null || mCursor.getCount() <= 0) {
                closeCursor(mCursor);
                values.put("data1", Long.valueOf(user.userId));
                if (db.insert(tableName, values) > 0) {
                    result = true;
                }
            } else {
                if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                    String existingSig = mCursor.getString(mCursor.getColumnIndex("data21"));
                    if (!StringUtils.isEmpty(existingSig) && !StringUtils.isEmpty(user.signature)
                            && !existingSig.equals(user.signature)) {
                        CallFeatureFlag.isFeatureEnabled(existingSig);
                    }
                }
                // The cursor is closed before the update, so it is not held open during the write.
                closeCursor(mCursor);
                if (db.update(tableName, values, "data1=?", new String[] { String.valueOf(user.userId) }) > 0) {
                    result = true;
                }
            }
            return result;
        }
        return false;
    }

    // ---- read operations ----

    /** Get full profile with extended info (voice, call price, etc.) */
    public static UserDetail getProfile(long userId) {
        // Ids of zero or below return null before any query.
        if (userId <= 0) return null;
        UserDetail result = null;
        // A null projection fetches every column, which the fill and read helpers need because
        // each looks its columns up by name.
        Cursor cur = getPublicDb().query(
                "dtable1_3", null,
                "data1=?",
                new String[] { String.valueOf(userId) },
                null);
        if (cur != null) {
            try {
                // result stays null when no row exists for the id.
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = new UserDetail();
                    // Order matters here. fillFull, which ends with fillCommon, runs first and
                    // fillDetail runs last, so fillDetail's values win for fields both set, such
                    // as job, weight, unreadCount and address. Address is then taken from data4
                    // whatever the weight is.
                    fillFull(cur, result);
                    result.price = readExtra(cur);
                    result.voice = readBriefInfo(cur);
                    result.media = readSelfMeta(cur);
                    fillDetail(cur, result);
                    // Settings come from ContactSettingsDb and verification from VerificationDao.
                    // Both are loaded by id after the row read, not from this table.
                    result.profile = ContactSettingsDb.loadSettings(userId);
                    // The session user gets loadFullProfile and any other user gets loadProfile.
                    if (userId == UserSession.userId.longValue()) {
                        result.verification = VerificationDao.loadFullProfile(userId);
                    } else {
                        result.verification = VerificationDao.loadProfile(userId);
                    }
                }
            } finally {
                // finally closes the cursor even when a fill helper throws.
                closeCursor(cur);
            }
        }
        return result;
    }

    /** Get profile with settings; verification info only when includeExtended is set */
    public static UserDetail getProfileFull(long userId, boolean includeExtended) {
        if (userId <= 0) return null;
        UserDetail result = null;
        Cursor cur = getPublicDb().query(
                "dtable1_3", null,
                "data1=?",
                new String[] { String.valueOf(userId) },
                null);
        if (cur != null) {
            try {
                // Same load as getProfile minus fillDetail. Fields that only fillDetail sets, such
                // as hobby, industry, remark, tagsJson and picsJson, keep their UserDetail
                // defaults.
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = new UserDetail();
                    fillFull(cur, result);
                    result.price = readExtra(cur);
                    result.voice = readBriefInfo(cur);
                    result.media = readSelfMeta(cur);
                    result.profile = ContactSettingsDb.loadSettings(userId);
                    // text4 holds the millisecond time written by the last saveProfile for this
                    // user.
                    result.createTime = cur.getLong(cur.getColumnIndex("text4"));
                    // Without includeExtended, verification is not loaded and keeps its default.
                    if (includeExtended) {
                        if (userId == UserSession.userId.longValue()) {
                            result.verification = VerificationDao.loadFullProfile(userId);
                        } else {
                            result.verification = VerificationDao.loadProfile(userId);
                        }
                    }
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /** Lightweight profile load (no verification) */
    public static UserDetail getProfileLite(long userId) {
        if (userId <= 0) return null;
        UserDetail result = null;
        Cursor cur = getPublicDb().query(
                "dtable1_3", null,
                "data1=?",
                new String[] { String.valueOf(userId) },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = new UserDetail();
                    // fillSummary leaves out fields that fillFull reads, among them gender,
                    // status, role, height, wage, marriage, hiddenTags, vipDays and rankOrder. No
                    // verification is loaded on this path.
                    fillSummary(cur, result);
                    result.price = readExtra(cur);
                    result.voice = readBriefInfo(cur);
                    result.media = readSelfMeta(cur);
                    result.profile = ContactSettingsDb.loadSettings(userId);
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /** Minimal profile load (no extended, no settings) */
    public static UserDetail getProfileSummary(long userId) {
        if (userId <= 0) return null;
        UserDetail result = null;
        Cursor cur = getPublicDb().query(
                "dtable1_3", null,
                "data1=?",
                new String[] { String.valueOf(userId) },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = new UserDetail();
                    // Only fillCommon runs: id, nickname, avatar, signature, a few counters, stats
                    // and switch state. Price, voice, media, settings and verification stay unset.
                    fillCommon(cur, result);
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /** Base profile load (no call price, settings or verification) */
    public static UserDetail getProfileBase(long userId) {
        if (userId <= 0) return null;
        UserDetail result = null;
        Cursor cur = getPublicDb().query(
                "dtable1_3", null,
                "data1=?",
                new String[] { String.valueOf(userId) },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = new UserDetail();
                    // fillFull alone loads the row's numeric, tag and common fields. Price, voice,
                    // media, settings and verification are not read.
                    fillFull(cur, result);
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    // ---- setters for individual fields ----

    /** Update signature */
    public static boolean setSignature(String signature) {
        // Null or empty input returns false without a write.
        if (StringUtils.isEmpty(signature)) return false;
        boolean result = false;
        ContentValues values = new ContentValues();
        // data10 is the column saveProfile fills from nickname and fillCommon reads back into
        // nickname.
        values.put("data10", signature);
        // Update only: when the session user has no row, nothing is written and false is returned.
        if (getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0) {
            result = true;
        }
        return result;
    }

    /** The own sex, in gender (int1) and in status (int16), which the call settings read. */
    public static boolean setSelfSex(int sex) {
        // With both columns set to the same value, fillFull's gender and status agree after this
        // call. Returns false when the session user has no row.
        ContentValues values = new ContentValues();
        values.put("int1", Integer.valueOf(sex));
        values.put("int16", Integer.valueOf(sex));
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    /**
     * Stores the JSON string as given. fillFull parses it back into hiddenTags through
     * JsonUtils.parseList, and getUserInfo copies it into talkTags. Works on any user id, not only
     * the session user.
     */
    public static boolean setHiddenTags(String tagsJson, long userId) {
        ContentValues values = new ContentValues();
        values.put("text10", tagsJson);
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { String.valueOf(userId) }) > 0;
    }

    /**
     * text8 is the column saveProfile fills from vipDays and fillFull reads into vipDays, so both
     * share one stored value.
     */
    public static boolean setRelationCode(int relationCode, long userId) {
        ContentValues values = new ContentValues();
        values.put("text8", Integer.valueOf(relationCode));
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { String.valueOf(userId) }) > 0;
    }

    /**
     * Read-modify-write of the session user's text7 JSON: only status changes, and the other
     * CpInfo fields keep their stored values. With no row a fresh CpInfo is built, but the update
     * then matches nothing and the call returns false.
     */
    public static boolean setSelfMetaType(int type) {
        CpInfo meta = getSelfMeta();
        if (meta != null) {
            meta.status = type;
        } else {
            meta = new CpInfo();
            meta.status = type;
        }
        ContentValues values = new ContentValues();
        values.put("text7", meta.toJson());
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    /**
     * Negative flags return false without a write. text11 is read back by fillFull and fillSummary
     * as areaCode, and saveProfile writes areaCode there too.
     */
    public static boolean setSelfFlag(int flag) {
        boolean result = false;
        if (flag >= 0) {
            ContentValues values = new ContentValues();
            values.put("text11", Integer.valueOf(flag));
            if (getPublicDb().update("dtable1_3", values, "data1=?",
                    new String[] { UserSession.getUserIdString() }) > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * text15 is the column saveProfile fills from bodyType. fillFull and fillSummary parse it into
     * bodyType with default 0.
     */
    public static boolean setSelfDescription(String description) {
        ContentValues values = new ContentValues();
        values.put("text15", description);
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    /** The own signature voice (Voice.toJson), where saveProfile keeps it and getSelfPersonality reads it. */
    public static boolean saveVoice(String voiceJson) {
        // Only text3 changes; the voice body in data20 keeps its stored value.
        ContentValues values = new ContentValues();
        values.put("text3", voiceJson);
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    // ---- simple field getters (always for current user) ----

    public static String getSelfNote() {
        // Three outcomes: "" when the query returns no cursor, null when the session user has no
        // row, and otherwise the stored data10, which may itself be null.
        String result = "";
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "data10" },
                "data1=?",
                new String[] { String.valueOf(UserSession.getUserIdString()) },
                null);
        if (cur != null) {
            try {
                // Resetting to null here is what tells a missing row apart from a missing cursor.
                result = null;
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = cur.getString(cur.getColumnIndex("data10"));
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * Same three-way result as getSelfNote, read from data23, the column saveProfile fills from
     * workPlace and setSelfField writes for type 4.
     */
    public static String getSelfBio() {
        String result = "";
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "data23" },
                "data1=?",
                new String[] { String.valueOf(UserSession.getUserIdString()) },
                null);
        if (cur != null) {
            try {
                result = null;
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = cur.getString(cur.getColumnIndex("data23"));
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * int3 is the column saveProfile fills from wage and setCode3 writes. A missing row or
     * unparsable text yields 0.
     */
    public static int getSelfScore() {
        int result = 0;
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "int3" },
                "data1=?",
                new String[] { UserSession.getUserIdString() },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = StringUtils.parseOr(cur.getString(cur.getColumnIndex("int3")), 0).intValue();
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * Returns -1 when there is no cursor, no row, or any exception while reading. data8 is
     * fetched, but only int17 is used.
     */
    public static int getSelfLocationCode() {
        int result = -1;
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "data8", "int17" },
                "data1=?",
                new String[] { UserSession.getUserIdString() },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    // The long is narrowed to int, so a stored value outside the int range wraps.
                    result = (int) cur.getLong(cur.getColumnIndex("int17"));
                }
            } catch (Exception e) {
                // ignore
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * An empty or null location returns false. The text and the code are written together, and
     * getSelfLocation reads them back as a pair.
     */
    public static boolean setSelfLocationText(String location, long code) {
        if (StringUtils.isEmpty(location)) return false;
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("data8", location);
        values.put("int17", Long.valueOf(code));
        if (getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0) {
            result = true;
        }
        return result;
    }

    /**
     * "" when the query returns no cursor, null when the session user has no row.
     */
    public static String getSelfLocation() {
        String result = "";
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "data8", "int17" },
                "data1=?",
                new String[] { String.valueOf(UserSession.getUserIdString()) },
                null);
        if (cur != null) {
            try {
                result = null;
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    String location = cur.getString(cur.getColumnIndex("data8"));
                    long code = cur.getLong(cur.getColumnIndex("int17"));
                    // A NULL location yields "" whatever the code is.
                    if (location == null) {
                        result = "";
                    } else {
                        // A non-zero code puts the parent name from CityDao and one space before
                        // the location. For example, location "East" with code 7 gives the parent
                        // name for 7, a space, then "East"; with code 0 the result is just "East".
                        if (code != 0) {
                            String cityName = CityDao.getParentName(code);
                            result = cityName + " " + location;
                        } else {
                            result = location;
                        }
                    }
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * "0" is returned only when the query yields no cursor, null when there is no row, and
     * otherwise int11 as text.
     */
    public static String getSelfCode() {
        String result = "0";
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "int11" },
                "data1=?",
                new String[] { String.valueOf(UserSession.getUserIdString()) },
                null);
        if (cur != null) {
            try {
                result = null;
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = cur.getString(cur.getColumnIndex("int11"));
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * Empty or null code returns false. The string goes into int11, which fillFull and fillDetail
     * parse into weight with parseOr, so a non-numeric code reads back there as 0.
     */
    public static boolean setSelfCode(String code) {
        if (StringUtils.isEmpty(code)) return false;
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("int11", code);
        if (getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Type 1 reads data20 (the voice body), type 2 reads text1 (saveProfile's picsJson), and type
     * 3 reads text2 (hobby).
     */
    public static String getSelfTagByIndex(int tagType) {
        String field = "";
        switch (tagType) {
            case 1:
                field = "data20";
                break;
            case 2:
                field = "text1";
                break;
            case 3:
                field = "text2";
                break;
        }
        String result = "";
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { field },
                "data1=?",
                new String[] { String.valueOf(UserSession.getUserIdString()) },
                null);
        if (cur != null) {
            try {
                result = null;
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = cur.getString(cur.getColumnIndex(field));
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * Uses the same type-to-column map as getSelfTagByIndex, so a value written here is read back
     * there with the same type.
     */
    public static boolean setPersonalityByType(String content, int tagType) {
        ContentValues values = new ContentValues();
        switch (tagType) {
            case 1:
                values.put("data20", content);
                break;
            case 2:
                // Type 2 stores a one-element JSON array: content abc is written as ["abc"].
                values.put("text1", "[\"" + content + "\"]");
                break;
            case 3:
                values.put("text2", content);
                break;
        }
        return getPublicDb().update("dtable1_3", values,
                "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    /** The own privacy switch saved on the server (SwitchSettingPage): 1 on, 2 off. */
    public static boolean clearMark(String state) {
        // ext2 is read by fillCommon into switchState, with default 2 when empty or missing.
        // saveProfile writes it from beeCome.
        ContentValues values = new ContentValues();
        values.put("ext2", state);
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    /** The own tag text that TagEditActivityPage edits; "" when none is stored. */
    public static String getTagText() {
        // "" covers three cases: no cursor, no row, and a NULL ext1.
        String result = "";
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "ext1" },
                "data1=?",
                new String[] { UserSession.getUserIdString() },
                null);
        if (cur != null) {
            try {
                // Index 0 is used because ext1 is the only fetched column. The NULL check keeps
                // the result at "" instead of null.
                if (cur.getCount() > 0 && cur.moveToFirst() && !cur.isNull(0)) {
                    result = cur.getString(0);
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * Stores the text as given, null included, in the session user's ext1.
     */
    public static boolean setTagText(String text) {
        ContentValues values = new ContentValues();
        values.put("ext1", text);
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    /** The stored tag lists of a user (personality and talk tags); empty lists without a row. */
    public static UserInfo getUserInfo(long userId, boolean includeExtended) {
        // The two lists are created before the lookup, so the result always has non-null lists,
        // even for an id of zero or below, which getProfileFull rejects.
        UserInfo info = new UserInfo();
        info.userTags = new ArrayList<>();
        info.talkTags = new ArrayList<>();
        // Only personalityTags and hiddenTags are taken from the profile. includeExtended affects
        // only the verification load inside getProfileFull.
        UserDetail detail = getProfileFull(userId, includeExtended);
        if (detail != null) {
            if (detail.personalityTags != null)
                info.userTags.addAll(detail.personalityTags);
            if (detail.hiddenTags != null)
                info.talkTags.addAll(detail.hiddenTags);
        }
        return info;
    }

    /**
     * Raw JSON goes into data29, which fillFull and fillSummary parse back through
     * JsonUtils.parseList into personalityTags.
     */
    public static boolean setPersonalityTags(String tagsJson, long userId) {
        ContentValues values = new ContentValues();
        values.put("data29", tagsJson);
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { String.valueOf(userId) }) > 0;
    }

    /**
     * Returns from inside try, and finally still closes the cursor. text16 is the zodiac column,
     * parsed here with default 0, whereas the fill helpers use -1.
     */
    public static int getSelfRank() {
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "text16" },
                "data1=?",
                new String[] { UserSession.getUserIdString() },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    return StringUtils.parseOr(cur.getString(cur.getColumnIndex("text16")), 0).intValue();
                }
            } finally {
                closeCursor(cur);
            }
        }
        return 0;
    }

    /**
     * text9 is the counter saveProfile fills from callCount and incrementCount bumps. A missing
     * row or unparsable value gives 0.
     */
    public static int getSelfCount() {
        int result = 0;
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "text9" },
                "data1=?",
                new String[] { String.valueOf(UserSession.getUserIdString()) },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = StringUtils.parseOr(cur.getString(cur.getColumnIndex("text9")), 0).intValue();
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * A new empty CurrentUser is returned when the query yields no cursor, and null when the
     * session user has no row.
     */
    public static CurrentUser getSelfInfo() {
        CurrentUser result = null;
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "int13", "data3", "int14", "int15", "data22", "data23", "data26", "data27" },
                "data1=?",
                new String[] { String.valueOf(UserSession.getUserIdString()) },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    // readSelfInfo looks up exactly the eight projected columns by name, so the
                    // projection must keep all of them.
                    result = readSelfInfo(cur);
                }
            } finally {
                closeCursor(cur);
            }
        } else {
            result = new CurrentUser();
        }
        return result;
    }

    /**
     * Returns null when the session user has no row. saveProfile, setSelfMetaType, saveSelfMeta,
     * setSelfStatus and toggleSelfStatus all handle that case.
     */
    public static CpInfo getSelfMeta() {
        CpInfo result = null;
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "text7" },
                "data1=?",
                new String[] { String.valueOf(UserSession.getUserIdString()) },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = readSelfMeta(cur);
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * Keyed with String.valueOf(UserSession.userId) rather than getUserIdString. Returns null with
     * no row, and otherwise what JsonUtils.parseObject makes of text13, which saveProfile writes
     * with JsonUtils.toJson.
     */
    public static Position getSelfPosition() {
        Position result = null;
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "text13" },
                "data1=?",
                new String[] { String.valueOf(UserSession.userId) },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = JsonUtils.parseObject(cur.getString(cur.getColumnIndex("text13")), Position.class);
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * Writes the pair that readSelfInfo returns as locationId (int13) and location (data3).
     * saveProfile fills the same columns from flag and tagsJson.
     */
    public static boolean setSelfGroup(long groupId, String groupName) {
        ContentValues values = new ContentValues();
        values.put("int13", Long.valueOf(groupId));
        values.put("data3", groupName);
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    /**
     * The two checks are independent. Type 4 writes data23 and type 8 writes data27; these are the
     * two codes setSelfStat has no case for. Any other type leaves the values empty.
     */
    public static boolean setSelfField(int fieldType, String value) {
        ContentValues values = new ContentValues();
        if (fieldType == 4) {
            values.put("data23", value);
        }
        if (fieldType == 8) {
            values.put("data27", value);
        }
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    /**
     * The target columns are the ones fillDetail and fillFull read into likeCount, mood, likeRank,
     * wealth, popularity, unreadCount and matchScore. Types 4 and 8 go through setSelfField
     * instead.
     */
    public static boolean setSelfStat(int statType, int value) {
        ContentValues values = new ContentValues();
        switch (statType) {
            case 1:
                values.put("int14", Integer.valueOf(value));
                break;
            case 2:
                values.put("int15", Integer.valueOf(value));
                break;
            case 3:
                values.put("data22", Integer.valueOf(value));
                break;
            case 5:
                values.put("data24", Integer.valueOf(value));
                break;
            case 6:
                values.put("data25", Integer.valueOf(value));
                break;
            case 7:
                values.put("data26", Integer.valueOf(value));
                break;
            case 9:
                values.put("text6", Integer.valueOf(value));
                break;
        }
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    /**
     * Never returns null. With no row, or an id of zero or below, it returns a blank UserDetail
     * carrying only the given id; otherwise only fillCommon's fields are loaded.
     */
    public static UserDetail getProfileOrNew(long userId) {
        UserDetail profile = getProfileSummary(userId);
        if (profile == null) {
            profile = new UserDetail();
            profile.userId = userId;
        }
        return profile;
    }

    /**
     * Returns null for an id of zero or below, or when no row exists.
     */
    public static Options getStats(long userId) {
        if (userId <= 0) return null;
        Options result = null;
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "data11", "data13", "data12", "data14" },
                "data1=?",
                new String[] { String.valueOf(userId) },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = readStats(cur);
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * Reads int19, the column saveProfile writes from fans and fillCommon reads into fans. Returns
     * 0 for a bad id or a missing row; getInt(0) works because int19 is the only fetched column.
     */
    public static int getStatusCode(long userId) {
        if (userId <= 0) return 0;
        int result = 0;
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "int19" },
                "data1=?",
                new String[] { String.valueOf(userId) },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = cur.getInt(0);
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    /**
     * A fresh Voice when the query returns no cursor, null when the session user has no row, and
     * otherwise body and JSON from data20 and text3.
     */
    public static Voice getSelfPersonality() {
        Voice result = null;
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "data20", "text3" },
                "data1=?",
                new String[] { String.valueOf(UserSession.getUserIdString()) },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = readBriefInfo(cur);
                }
            } finally {
                closeCursor(cur);
            }
        } else {
            result = new Voice();
        }
        return result;
    }

    /**
     * Thin wrapper over setIntField for int2, the column saveProfile fills from height. It works
     * on any user id.
     */
    public static boolean setCode2(long userId, int value) {
        return setIntField(userId, "int2", value);
    }

    /** Update Code3 (wage code) */
    public static boolean setCode3(long userId, int value) {
        // Writes int3, the same column getSelfScore reads.
        return setIntField(userId, "int3", value);
    }

    /** Update Code4 (marriage code) */
    public static boolean setCode4(long userId, int value) {
        return setIntField(userId, "int4", value);
    }

    /** Update Code5 (smoking code) */
    public static boolean setCode5(int value, long userId) {
        // The same single-column update as setIntField written inline. The value comes before
        // userId here, unlike setCode2 to setCode4.
        ContentValues values = new ContentValues();
        values.put("int5", Integer.valueOf(value));
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { String.valueOf(userId) }) > 0;
    }

    /**
     * text3 is the column saveVoice and saveProfile fill with voice JSON and readBriefInfo parses.
     */
    public static boolean setSelfAlias(String alias) {
        ContentValues values = new ContentValues();
        values.put("text3", alias);
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    /**
     * A stored status above zero wins over the incoming one: stored 2 with incoming 0 writes 2,
     * and stored 0 keeps the incoming value. The caller's meta object is changed in place. With no
     * row the update matches nothing and false is returned.
     */
    public static boolean saveSelfMeta(CpInfo meta) {
        CpInfo existing = getSelfMeta();
        if (existing != null) {
            int currentReviewStatus = existing.status;
            if (currentReviewStatus > 0) {
                meta.status = currentReviewStatus;
            }
        }
        ContentValues values = new ContentValues();
        values.put("text7", meta.toJson());
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    /** Reads the current user's count and stores it plus one for the given user */
    public static boolean incrementCount(long userId) {
        // The count is read from the session user's row and written to the userId row. For
        // example, session text9 "4" writes 5 to userId, and a missing or unparsable value writes
        // 1.
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "text9" },
                "data1=?",
                new String[] { String.valueOf(UserSession.getUserIdString()) },
                null);
        int currentCount = 0;
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    currentCount = StringUtils.parseOr(cur.getString(cur.getColumnIndex("text9")), 0).intValue();
                }
            } finally {
                closeCursor(cur);
            }
        }
        ContentValues values = new ContentValues();
        values.put("text9", Integer.valueOf(currentCount + 1));
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { String.valueOf(userId) }) > 0;
    }

    // ---- self level ----

    public static boolean setSelfLevel(int level) {
        // A negative level returns false without a write. data28 is read by fillFull and
        // fillSummary into cityId, and saveProfile fills it from cityId.
        if (level < 0) return false;
        ContentValues values = new ContentValues();
        values.put("data28", Integer.valueOf(level));
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { String.valueOf(UserSession.userId) }) > 0;
    }

    // ---- grade ----

    public static boolean setSelfGradeFor(int grade, long userId) {
        // text12 is shared with rankOrder in saveProfile and chatCharge in saveExtra, so the last
        // writer of the three wins.
        ContentValues values = new ContentValues();
        values.put("text12", Integer.valueOf(grade));
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { String.valueOf(userId) }) > 0;
    }

    /**
     * Reads text12 of the given user id, not the session user. Returns 0 when there is no row or
     * the value does not parse.
     */
    public static int getSelfGrade(long userId) {
        int result = 0;
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "text12" },
                "data1=?",
                new String[] { String.valueOf(userId) },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = StringUtils.parseOr(cur.getString(cur.getColumnIndex("text12")), 0).intValue();
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    // ---- self status ----

    public static boolean setSelfStatus(int status) {
        // A negative status returns false without reading or writing.
        if (status < 0) return false;
        boolean result = false;
        CpInfo meta = getSelfMeta();
        if (meta != null) {
            meta.examineStatus = status;
        } else {
            meta = new CpInfo();
            meta.examineStatus = status;
        }
        // Any positive status also forces status to 2. Status 0 sets examineStatus to 0 and leaves
        // status as stored. For example, passing 3 writes examineStatus 3 and status 2.
        if (status > 0) {
            meta.status = 2;
        }
        ContentValues values = new ContentValues();
        values.put("text7", meta.toJson());
        if (getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0) {
            result = true;
        }
        return result;
    }

    // ---- self setting ----

    public static boolean setSelfSetting(int voiceStatus) {
        // Only -2 is refused. Any other value, negative ones included, goes into text5, which
        // saveProfile writes from offset and fillFull reads into offset with default -10.
        if (voiceStatus == -2) return false;
        ContentValues values = new ContentValues();
        values.put("text5", Integer.valueOf(voiceStatus));
        if (getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { String.valueOf(UserSession.userId) }) > 0) {
            return true;
        }
        return false;
    }

    // ---- generic field setters ----

    public static boolean setProfileText(Long userId, String text) {
        // getProfileText returns null only when no row exists, and "" when the row's data21 is
        // NULL. That difference picks insert or update below.
        String existing = getProfileText(userId);
        // If the text matches the stored one, it returns true at once with no write.
        if (existing != null && text.equals(existing)) {
            return true;
        }
        boolean result = true;
        ContentValues values = new ContentValues();
        values.put("data21", text);
        // the avatar column that getProfile reads follows the new avatar
        values.put("ext3", text);
        // With no row yet, the id is added and a new row is inserted with only data1, data21 and
        // ext3 set.
        if (existing == null) {
            values.put("data1", userId);
            if (getPublicDb().insert("dtable1_3", values) <= 0) {
                result = false;
            }
        } else if (getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { String.valueOf(userId) }) <= 0) {
            result = false;
        }
        if (!StringUtils.isEmpty(existing)) {
            CallFeatureFlag.isFeatureEnabled(existing);
        }
        return result;
    }

    /**
     * null when no row matches, "" when the row has a NULL data21, otherwise the stored text.
     */
    public static String getProfileText(Long userId) {
        String result = null;
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "data21" },
                "data1=?",
                new String[] { String.valueOf(userId) });
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = cur.getString(0);
                    if (result == null) {
                        result = "";
                    }
                }
            } finally {
                closeCursor(cur);
            }
        }
        return result;
    }

    // ---- call price / extra info ----

    public static boolean saveExtra(long userId, CallPrice info) {
        // A null info returns false. Negative numbers and an empty talkName are skipped, so those
        // columns keep their stored values. chatCharge lands in text12, the column shared with
        // rankOrder and the grade setter. Update only, no insert.
        boolean ok = false;
        if (info != null) {
            ContentValues values = new ContentValues();
            if (info.voiceStatus >= 0) values.put("data15", Integer.valueOf(info.voiceStatus));
            if (info.videoStatus >= 0) values.put("data16", Integer.valueOf(info.videoStatus));
            String talkName = info.talkName == null ? "" : info.talkName;
            if (!StringUtils.isEmpty(talkName)) values.put("data17", talkName);
            if (info.voiceMoney >= 0) values.put("data18", Integer.valueOf(info.voiceMoney));
            if (info.videoMoney >= 0) values.put("data19", Integer.valueOf(info.videoMoney));
            if (info.chatCharge >= 0) values.put("text12", Integer.valueOf(info.chatCharge));
            if (getPublicDb().update("dtable1_3", values, "data1=?",
                    new String[] { String.valueOf(userId) }) > 0) {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Returns null for an id of zero or below whatever createIfMissing is.
     */
    public static CallPrice getExtraInfo(long userId, boolean createIfMissing) {
        if (userId <= 0) return null;
        CallPrice result = null;
        Cursor cur = getPublicDb().query("dtable1_3",
                new String[] { "data17", "data15", "data18", "data16", "data19" },
                "data1=?",
                new String[] { String.valueOf(userId) },
                null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    result = readExtra(cur);
                }
            } finally {
                closeCursor(cur);
            }
        }
        // The fallback matches readExtra's defaults for empty columns: voiceMoney 5, videoMoney
        // 10, and both statuses 0. Without createIfMissing, a missing row returns null.
        if (result == null && createIfMissing) {
            result = new CallPrice();
            result.videoMoney = 10;
            result.voiceMoney = 5;
            result.videoStatus = 0;
            result.voiceStatus = 0;
        }
        return result;
    }

    /**
     * examineStatus alternates: 2 becomes 3, and any other value, 3 included, becomes 2. A missing
     * meta starts at 2. status is set to 2 in every case, and the call returns false when the
     * session user has no row.
     */
    public static boolean toggleSelfStatus() {
        CpInfo meta = getSelfMeta();
        if (meta != null) {
            if (meta.examineStatus == 2) {
                meta.examineStatus = 3;
            } else {
                meta.examineStatus = 2;
            }
        } else {
            meta = new CpInfo();
            meta.examineStatus = 2;
        }
        meta.status = 2;
        ContentValues values = new ContentValues();
        values.put("text7", meta.toJson());
        return getPublicDb().update("dtable1_3", values, "data1=?",
                new String[] { UserSession.getUserIdString() }) > 0;
    }

    // ---- low-level accessors for reading rows ----

    /** Minimal fill: userId, nickname, signature, fans, vipRank, rating, stats */
    static void fillCommon(Cursor cur, UserDetail result) {
        // An id already set on result is kept, so data1 is used only when the caller has not set
        // one (0 or below).
        if (result.userId <= 0) {
            result.userId = cur.getLong(cur.getColumnIndex("data1"));
        }
        result.nickname = cur.getString(cur.getColumnIndex("data10"));
        result.avatar = cur.getString(cur.getColumnIndex("ext3"));
        result.signature = cur.getString(cur.getColumnIndex("data21"));
        // fans is read with getInt directly, while the other numbers go through
        // StringUtils.parseOr with default 0.
        result.fans = cur.getInt(cur.getColumnIndex("int19"));
        result.vipRank = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int10")), 0).intValue();
        result.rating = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int18")), 0).intValue();
        result.options = readStats(cur);
        // switchState defaults to 2 when ext2 is empty or missing. saveProfile writes ext2 only
        // for beeCome above 0.
        result.switchState = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("ext2")), 2).intValue();
    }

    /** Detail fill: tags, pics, remark, weight and other text fields */
    static void fillDetail(Cursor cur, UserDetail result) {
        // Does nothing when either argument is null. In this class only getProfile calls it, after
        // fillFull, so these values replace fillFull's for job, weight, address, unreadCount,
        // matchScore and initial.
        if (cur != null && result != null) {
            result.hobby = cur.getString(cur.getColumnIndex("text2"));
            result.industry = cur.getString(cur.getColumnIndex("data8"));
            result.job = cur.getString(cur.getColumnIndex("data5"));
            result.income2 = cur.getString(cur.getColumnIndex("data7"));
            result.address = cur.getString(cur.getColumnIndex("data4"));
            result.tagsJson = cur.getString(cur.getColumnIndex("data3"));
            result.picsJson = cur.getString(cur.getColumnIndex("text1"));
            result.remark = cur.getString(cur.getColumnIndex("data2"));
            result.weight = StringUtils.parseOr(
                    cur.getString(cur.getColumnIndex("int11")), 0).intValue();
            result.lastLogin = StringUtils.parseOr(
                    cur.getString(cur.getColumnIndex("int12")), 0).intValue();
            result.flag = StringUtils.parseOr(
                    cur.getString(cur.getColumnIndex("int13")), 0).intValue();
            result.likeCount = StringUtils.parseOr(
                    cur.getString(cur.getColumnIndex("int14")), 0).intValue();
            result.mood = StringUtils.parseOr(
                    cur.getString(cur.getColumnIndex("int15")), 0).intValue();
            result.likeRank = StringUtils.parseOr(
                    cur.getString(cur.getColumnIndex("data22")), 0).intValue();
            result.workPlace = cur.getString(cur.getColumnIndex("data23"));
            result.unreadCount = StringUtils.parseOr(
                    cur.getString(cur.getColumnIndex("data26")), 0).intValue();
            // matchScore defaults to -1, the same unset marker that saveProfile skips on write.
            result.matchScore = StringUtils.parseOr(
                    cur.getString(cur.getColumnIndex("text6")), -1).intValue();
            // An empty or NULL value keeps the current initial; otherwise only the first character
            // is used.
            String storedInitial = cur.getString(cur.getColumnIndex("data27"));
            if (!StringUtils.isEmpty(storedInitial))
                result.initial = storedInitial.charAt(0);
        }
    }

    /** Full fill: numeric, tag and common fields */
    static void fillFull(Cursor cur, UserDetail result) {
        // visible is reset to false on every fill.
        result.visible = false;
        result.education = cur.getString(cur.getColumnIndex("data6"));
        result.lastActiveAt = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int17")), 0).intValue();
        result.weight = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int11")), 0);
        result.job = cur.getString(cur.getColumnIndex("data5"));
        result.gender = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int1")), 0);
        result.status = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int16")), 0).intValue();
        result.role = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text17")), 0).intValue();
        result.height = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int2")), 0);
        result.wage = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int3")), 0);
        result.marriage = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int4")), 0);
        result.smoking = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int5")), 0);
        result.lat = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int6")), 0.0D);
        result.lng = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int7")), 0.0D);
        result.distanceKm = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int8")), 0.0D);
        result.drinking = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int9")), 0);
        result.wealth = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data24")), 0);
        result.popularity = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data25")), 0);
        result.unreadCount = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data26")), 0);
        // Defaults to -1 like fillDetail, so an empty column reads back as unset rather than as 0.
        result.matchScore = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text6")), -1).intValue();
        // An empty or missing data27 keeps the current initial. saveProfile
        // always writes a one-character string there, but a row created only through
        // setProfileText has no data27.
        String storedInitial = cur.getString(cur.getColumnIndex("data27"));
        if (!StringUtils.isEmpty(storedInitial))
            result.initial = storedInitial.charAt(0);
        result.cityId = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data28")), 0);
        result.areaCode = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text11")), 0);
        result.personalityTags = JsonUtils.parseList(
                cur.getString(cur.getColumnIndex("data29")),
                UserPersonalityTagInfo.class);
        result.hiddenTags = JsonUtils.parseList(
                cur.getString(cur.getColumnIndex("text10")),
                UserPersonalityTagInfo.class);
        result.vipDays = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text8")), 0).intValue();
        result.callCount = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text9")), 0).intValue();
        // offset defaults to -10 when text5 is empty. saveProfile writes text5 on every call, and
        // setSelfSetting writes it too.
        result.offset = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text5")), -10).intValue();
        result.rankOrder = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text12")), 0).intValue();
        result.hotness = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text14")), 0).intValue();
        result.bodyType = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text15")), 0).intValue();
        // zodiac defaults to -1, while getSelfRank reads the same text16 with default 0.
        result.zodiac = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text16")), -1).intValue();
        // address is loaded only when weight, parsed from int11 above, is below 1. With a weight
        // of 60, address keeps its current value.
        if (result.weight < 1) {
            result.address = cur.getString(cur.getColumnIndex("data4"));
        }
        // fillCommon runs last and adds id, nickname, avatar, signature, fans, vipRank, rating,
        // stats and switch state; none of these is set above.
        fillCommon(cur, result);
    }

    /** Summary fill: common fields plus location, job, city and tag fields */
    static void fillSummary(Cursor cur, UserDetail result) {
        result.visible = false;
        // fillCommon runs first here, the reverse of fillFull. The field sets do not overlap, so
        // the order does not change the result.
        fillCommon(cur, result);
        result.weight = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int11")), 0).intValue();
        // Same weight rule as fillFull: address comes from data4 only when weight is below 1.
        if (result.weight < 1) {
            result.address = cur.getString(cur.getColumnIndex("data4"));
        }
        result.lat = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int6")), 0.0D);
        result.lng = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int7")), 0.0D);
        result.distanceKm = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int8")), 0.0D);
        result.education = cur.getString(cur.getColumnIndex("data6"));
        result.smoking = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int5")), 0).intValue();
        result.job = cur.getString(cur.getColumnIndex("data5"));
        result.cityId = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data28")), 0).intValue();
        result.areaCode = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text11")), 0).intValue();
        result.callCount = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text9")), 0).intValue();
        result.offset = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text5")), -10).intValue();
        result.personalityTags = JsonUtils.parseList(
                cur.getString(cur.getColumnIndex("data29")),
                UserPersonalityTagInfo.class);
        result.bodyType = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text15")), 0).intValue();
        result.zodiac = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text16")), -1).intValue();
        result.hotness = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("text14")), 0).intValue();
    }

    /**
     * A null cursor gives null. int14 and int15 become heightCm and weight here; setSelfStat
     * writes these columns for types 1 and 2.
     */
    static CurrentUser readSelfInfo(Cursor cur) {
        if (cur == null) return null;
        CurrentUser result = new CurrentUser();
        result.locationId = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int13")), 0L).longValue();
        result.location = cur.getString(cur.getColumnIndex("data3"));
        result.heightCm = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int14")), 0).intValue();
        result.weight = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("int15")), 0).intValue();
        result.jobIndex = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data22")), 0).intValue();
        result.carInfo = cur.getString(cur.getColumnIndex("data23"));
        result.bustNumber = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data26")), 0);
        // bustCup takes only the first character and keeps its default when data27 is empty.
        String storedCup = cur.getString(cur.getColumnIndex("data27"));
        if (!StringUtils.isEmpty(storedCup))
            result.bustCup = storedCup.charAt(0);
        return result;
    }

    /**
     * parseJson receives text7 as stored, which is NULL for a row that never had meta saved.
     */
    static CpInfo readSelfMeta(Cursor cur) {
        if (cur == null) return null;
        CpInfo result = new CpInfo();
        result.parseJson(cur.getString(cur.getColumnIndex("text7")));
        return result;
    }

    /**
     * Returns null for a null cursor. data15 and data16 map to voiceStatus and videoStatus.
     */
    static CallPrice readExtra(Cursor cur) {
        if (cur == null) return null;
        CallPrice result = new CallPrice();
        result.voiceStatus = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data15")), 0).intValue();
        result.videoStatus = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data16")), 0).intValue();
        // voiceMoney defaults to 5 and videoMoney to 10 when the columns are empty, matching
        // getExtraInfo's createIfMissing fallback.
        result.voiceMoney = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data18")), 5).intValue();
        result.videoMoney = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data19")), 10).intValue();
        result.talkName = cur.getString(cur.getColumnIndex("data17"));
        return result;
    }

    /**
     * Reads type, limit and count from data11, data13 and data12. Columns are looked up by name,
     * so the projection order in getStats does not matter.
     */
    static Options readStats(Cursor cur) {
        if (cur == null) return null;
        Options result = new Options();
        result.type = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data11")), 0).intValue();
        result.limit = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data13")), 0).intValue();
        result.count = StringUtils.parseOr(
                cur.getString(cur.getColumnIndex("data12")), 0).intValue();
        StringUtils.parseBoolean(cur.getString(cur.getColumnIndex("data14"))).booleanValue();
        return result;
    }

    /**
     * body comes from data20, and the rest comes from text3 parsed with the same false flag that
     * saveProfile passes to toJson.
     */
    static Voice readBriefInfo(Cursor cur) {
        if (cur == null) return null;
        Voice result = new Voice();
        result.body = cur.getString(cur.getColumnIndex("data20"));
        result.parseJson(cur.getString(cur.getColumnIndex("text3")), false);
        return result;
    }

    // ---- helpers ----

    protected static boolean updateProfile(long userId, ContentValues values) {
        // Returns true when at least one row with that id was updated. It returns false when no
        // row exists, since no insert is tried.
        return getPublicDb().update("dtable1_3", values,
                "data1=? ",
                new String[] { String.valueOf(userId) }) > 0;
    }

    /**
     * Boxes the int for ContentValues and delegates the keyed update to updateProfile; setCode2,
     * setCode3 and setCode4 use it.
     */
    private static boolean setIntField(long userId, String fieldName, int value) {
        ContentValues values = new ContentValues();
        values.put(fieldName, Integer.valueOf(value));
        return updateProfile(userId, values);
    }
}
