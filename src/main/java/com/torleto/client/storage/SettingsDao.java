/*
 * Keeps the app's settings in one row of a generic SQLite table, whose numbered columns hold
 * single numbers, pipe-separated lists or JSON arrays. Each table getter runs an unfiltered query
 * on one column, reads the first row the cursor returns and closes the cursor in a finally block.
 * When there is no cursor, no row or no usable value, a getter returns a fixed default, an empty
 * string or null. Each setter updates only the row with id 1 and reports whether any row changed,
 * so ensureRow has to create that row before setters can succeed. Most getters swallow read
 * errors, but getCategoryList, getRankType, getVideoQuality and getFunButtons let them propagate.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.DatabaseHelper;
import app.json.DbConnection;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.list.ListFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置存储
 */
public class SettingsDao extends DatabaseHelper {
    /** 设置表 */
    private static final String SETTINGS_TABLE = "dtable1_8";

    /**
     * Builds the category list from the JSON array in data3; each element's cate, title, style and
     * hot keys fill type, label, version and selected. selected is true only when hot equals 1,
     * and a missing hot reads as 0 through fastjson's getIntValue. Returns null rather than an
     * empty list when there is no row, the column is empty or the array has no elements. There is
     * no catch, so an exception thrown while reading reaches the caller after the finally block
     * has closed the cursor. Example: [{"cate":"a","title":"A","style":2,"hot":1}] yields one
     * filter with version 2 and selected true.
     */
    public static List<ListFilter> getCategoryList() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"data3"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    if (!StringUtils.isEmpty(data)) {
                        // 列表
                        JSONArray array = JsonUtils.parseArray(data);
                        if (array != null && array.size() > 0) {
                            List<ListFilter> cates = new ArrayList<ListFilter>();
                            for (int i = 0; i < array.size(); i++) {
                                ListFilter item = new ListFilter();
                                JSONObject obj = JsonUtils.getJSONObject(array, i);
                                item.type = obj.getString("cate");
                                item.label = obj.getString("title");
                                item.version = obj.getInteger("style");
                                item.selected = obj.getIntValue("hot") == 1;
                                cates.add(item);
                            }

                            return cates;
                        }
                    }
                }
            } finally {
                closeCursor(cursor);
            }
        }

        return null;
    }

    /**
     * Stores the raw JSON text that getCategoryList parses; nothing is validated here, so
     * malformed text is saved and only shows up on the next read. Returns false when no row with
     * id 1 exists, because the update then changes zero rows.
     */
    public static boolean setCategoryList(String categoryList) {
        ContentValues values = new ContentValues();
        values.put("data3", categoryList); // 分类列表

        String where = "id=?";
        String[] args = {"1"};
        // 更新

        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Reads one of the first three pipe-separated fields of data5 by index (0, 1 or 2) and parses
     * it as an int; the string needs at least three fields, otherwise the per-index default is
     * returned. The defaults are 0, 600 and 1800 for indexes 0, 1 and 2, and the same numbers are
     * passed to toInt as fallbacks for an unparsable field. Any other index returns 0. Example:
     * "7|900|3600" with index 1 gives 900, while "7|900" gives 600.
     */
    public static int getData5Value(int index) {
        int defaultVal = 0;
        if (index == 1) {
            defaultVal = 600;
        } else if (index == 2) {
            defaultVal = 1800;
        }

        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"data5"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    if (!StringUtils.isEmpty(data)) {
                        // String.split drops trailing empty strings, so "1|2|" yields two fields
                        // and fails the length check below even though it contains two separators.
                        String[] splits = data.split(SPLIT_TOKEN);
                        if (splits != null && splits.length > 2) {
                            if (index == 0) {
                                return StringUtils.toInt(splits[0], 0);
                            }
                            if (index == 1) {
                                return StringUtils.toInt(splits[1], 600);
                            }
                            if (index == 2) {
                                return StringUtils.toInt(splits[2], 1800);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return defaultVal;
    }

    /**
     * Returns the first field of data7 as an int, but only when data7 has at least four
     * pipe-separated fields. With fewer fields, no row or a read error it returns 1, and 1 is also
     * toInt's fallback for an unparsable first field. getData7Second, getData7Part2 and
     * getData7Fourth read fields 1, 2 and 3 of the same string under the same four-field rule.
     */
    public static int getData7First() {
        int defaultVal = 1;

        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"data7"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    if (!StringUtils.isEmpty(data)) {
                        String[] splits = data.split(SPLIT_TOKEN);
                        if (splits != null && splits.length > 3) {
                            return StringUtils.toInt(splits[0], 1);
                        }
                    }
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return defaultVal;
    }

    /**
     * Same four-field rule as getData7First, reading field 1; every fallback here is 1, so
     * "1|5|0|0" gives 5 and "1|5" gives 1.
     */
    public static int getData7Second() {
        int defaultVal = 1;

        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"data7"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    if (!StringUtils.isEmpty(data)) {
                        String[] splits = data.split(SPLIT_TOKEN);
                        if (splits != null && splits.length > 3) {
                            return StringUtils.toInt(splits[1], 1);
                        }
                    }
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return defaultVal;
    }

    /**
     * Writes int8, which getSquareType reads back with getInt; getSquareType returns 5 only when
     * no row is found.
     */
    public static boolean setSquareType(int squareType) {
        ContentValues values = new ContentValues();
        values.put("int8", squareType);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Returns int7 from the first row via getInt, or 0 when there is no cursor, no row or the read
     * throws.
     */
    public static int getInt7() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"int7"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return 0;
    }

    /**
     * Stores the int in int7 of the id 1 row; false means that row does not exist or the update
     * failed.
     */
    public static boolean setInt7(int token_expires_in) {
        ContentValues values = new ContentValues();
        values.put("int7", token_expires_in);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * data4 holds a pipe-separated string; getData4First reads only its first field and needs at
     * least three fields to do so.
     */
    public static boolean setData4(String server_os) {
        ContentValues values = new ContentValues();
        values.put("data4", server_os);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Returns the first field of data4 when the string has at least three pipe-separated fields,
     * otherwise 6; 6 is also toInt's fallback for an unparsable first field. Example: "2|0|0"
     * gives 2, while "2|0" gives 6.
     */
    public static int getData4First() {
        int defaultVal = 6;

        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"data4"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    if (!StringUtils.isEmpty(data)) {
                        String[] splits = data.split(SPLIT_TOKEN);
                        if (splits != null && splits.length > 2) {
                            return StringUtils.toInt(splits[0], 6);
                        }
                    }
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return defaultVal;
    }

    /**
     * int5 is declared INTEGER, but SQLite keeps a value that cannot be read as a number, such as
     * a pipe-separated string written by setInt5, as text, so it can be fetched with getString and
     * split. The first field is returned when there are at least three fields; otherwise, and for
     * an unparsable first field, the result is 5.
     */
    public static int getInt5First() {
        int defaultVal = 5;

        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"int5"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    if (!StringUtils.isEmpty(data)) {
                        String[] splits = data.split(SPLIT_TOKEN);
                        if (splits != null && splits.length > 2) {
                            return StringUtils.toInt(splits[0], 5);
                        }
                    }
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return defaultVal;
    }

    /**
     * Puts a String into the INTEGER column int5. A numeric string such as "3" is converted to an
     * integer by SQLite's type affinity. getInt5First then reads it back as "3", finds only one
     * field and returns 5.
     */
    public static boolean setInt5(String logic_os) {
        ContentValues values = new ContentValues();
        values.put("int5", logic_os);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Same shape as getInt7, for int4: getInt on the first row, 0 otherwise.
     */
    public static int getInt4() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"int4"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return 0;
    }

    /**
     * Writes int4 of the id 1 row, the value getInt4 reads back.
     */
    public static boolean setInt4(int airgm_server_uid) {
        ContentValues values = new ContentValues();
        values.put("int4", airgm_server_uid);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Returns int3, or 0 when there is no cursor or no row; without a catch block, a cursor
     * exception propagates once the finally has closed the cursor.
     */
    public static int getRankType() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"int3"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } finally {
                closeCursor(cursor);
            }
        }

        return 0;
    }

    /**
     * int3 is the column getRankType reads.
     */
    public static boolean setRankType(int rankType) {
        ContentValues values = new ContentValues();
        values.put("int3", rankType);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Expects the JSON array text that getFunButtons later parses from data2.
     */
    public static boolean setFunButtons(String funButtons) {
        ContentValues values = new ContentValues();
        values.put("data2", funButtons);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Reads int2; when the query returns null or yields no row it returns 540 (9 * 60) rather than
     * 0. Like getRankType, read errors are not caught.
     */
    public static int getVideoQuality() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"int2"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } finally {
                closeCursor(cursor);
            }
        }

        return 9 * 60;
    }

    public static boolean setVideoQuality(int videoQuality) {
        ContentValues values = new ContentValues();
        values.put("int2", videoQuality);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Returns data6 as a string, or "" when there is no row, the read throws or the column value
     * is null; the null check after the cursor is closed covers the null column value.
     */
    public static String getData6() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"data6"}, null, null);
        String data = "";
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    data = cursor.getString(0);
                } else {
                    data = "";
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        if (data == null) {
            data = "";
        }
        return data;
    }

    /**
     * Overwrites the whole pipe-separated data5 string read by getData5Value, so the value needs
     * all three fields; with fewer, every index returns its default.
     */
    public static boolean setData5(String country_code) {
        ContentValues values = new ContentValues();
        values.put("data5", country_code);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * 确保设置表中存在 id 为 1 的行
     */
    public static boolean ensureRow() {
        // Returns true when row 1 already exists or after an insert has been attempted. The
        // insert's result is not checked, and when the query returns null no insert is attempted
        // and true is still returned. Only a thrown exception gives false.
        try {
            DbConnection db = getPublicDb();
            // Unlike the getters, this selects by id, so a row with another id does not count as
            // the settings row.
            Cursor cursor = db.query(SETTINGS_TABLE, null, "id=? ", new String[]{"1"});

            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        return true;
                    }
                } finally {
                    // The finally closes the cursor on both paths, the early return included,
                    // before the insert runs.
                    closeCursor(cursor);
                }

                // 没有，先插入一行1
                ContentValues values = new ContentValues();
                // Only id is set; every other column of the new row starts as NULL, since the
                // table declares no column defaults.
                values.put("id", "1");
                getPublicDb().insert(SETTINGS_TABLE, values);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * data6 is read back unchanged by getData6.
     */
    public static boolean setData6(String wallpaper_path) {
        ContentValues values = new ContentValues();
        values.put("data6", wallpaper_path);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Same pattern as getData6, for data8: "" when the row is missing, the value is null or the
     * read fails.
     */
    public static String getData8() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"data8"}, null, null);
        String data = "";
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    data = cursor.getString(0);
                } else {
                    data = "";
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        if (data == null) {
            data = "";
        }
        return data;
    }

    public static boolean setData8(String server_range) {
        ContentValues values = new ContentValues();
        values.put("data8", server_range);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Reads int9 as text and parses it with 0 as toInt's fallback, but returns 5 when there is no
     * cursor or no row. A present but unparsable value therefore gives 0, not 5.
     */
    public static int getAnchorLevel() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"int9"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    final String data = cursor.getString(0);
                    return StringUtils.toInt(data, 0);
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return 5;
    }

    public static boolean setAnchorLevel(int anchorLevel) {
        ContentValues values = new ContentValues();
        values.put("int9", anchorLevel);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * int10 is parsed from its text form with 1000 as the fallback; 1000 is also returned when
     * there is no row or the read throws.
     */
    public static int getInt10() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"int10"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    return StringUtils.toInt(data, 1000);
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return 1000;
    }

    /**
     * Stored as an integer; getInt10 reads it back as text and parses it.
     */
    public static boolean setInt10(int show_maintain) {
        ContentValues values = new ContentValues();
        values.put("int10", show_maintain);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Returns int8 via getInt, or 5 when there is no cursor, no row or the read throws.
     */
    public static int getSquareType() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"int8"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return 5;
    }

    /**
     * Parses data2 as a JSON array into an Integer array; returns null when there is no row or the
     * column is empty. Exceptions, including any from parsing or from toArray, are not caught and
     * reach the caller after the cursor is closed.
     */
    public static Integer[] getFunButtons() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"data2"}, null, null);
        Integer[] list = null;
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    if (!StringUtils.isEmpty(data)) {
                        // 列表
                        list = JsonUtils.parseArray(data).toArray(new Integer[0]);
                    }
                }
            } finally {
                closeCursor(cursor);
            }
        }

        return list;
    }

    /**
     * Stores the whole pipe-separated string in data9. When it has at least seven fields, the same
     * update also stores field 5 in int12 (fallback 0) and field 6 in int13 (fallback 1). With
     * fewer fields, int12 and int13 keep their old values. Example: "a|b|c|d|e|3|9" sets int12 to
     * 3 and int13 to 9. chatQuota must not be null, since split is called on it.
     */
    public static boolean setChatQuotaAndInts(String chatQuota) {
        String[] splits = chatQuota.split(SPLIT_TOKEN);

        ContentValues values = new ContentValues();
        values.put("data9", chatQuota);
        if (splits.length > 6) {
            values.put("int12", StringUtils.toInt(splits[5], 0));
            values.put("int13", StringUtils.toInt(splits[6], 1));
        }

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Returns the full data9 string as setChatQuotaAndInts stored it, or "" when it is missing,
     * null or unreadable.
     */
    public static String getChatQuota() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"data9"}, null, null);
        String data = "";
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    data = cursor.getString(0);
                } else {
                    data = "";
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        if (data == null) {
            data = "";
        }
        return data;
    }

    public static boolean setCoterieCategories(String coterieCategories) {
        ContentValues values = new ContentValues();
        values.put("data10", coterieCategories);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * int11 is returned as a string, or "" when missing or null, matching setVideoSurvey, which stores a
     * string.
     */
    public static String getVideoSurvey() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"int11"}, null, null);
        String data = "";
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // getString returns the text form of int11 whether SQLite kept it as an
                    // integer or as text, so "12" stored by setVideoSurvey comes back as "12".
                    data = cursor.getString(0);
                } else {
                    data = "";
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        if (data == null) {
            data = "";
        }
        return data;
    }

    public static boolean setVideoSurvey(String videoSurvey) {
        ContentValues values = new ContentValues();
        // int11 has INTEGER affinity, so a numeric string is stored as an integer and any other
        // string as text.
        values.put("int11", videoSurvey);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * The fallbacks here (0) and in getInt13 (1) match those used by setChatQuotaAndInts.
     */
    public static int getInt12() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"int12"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    final String data = cursor.getString(0);
                    // int12 is read as text and parsed, although setChatQuotaAndInts writes an
                    // already parsed int there.
                    return StringUtils.toInt(data, 0);
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return 0;
    }

    /**
     * Reads int13 like getInt12, but 1 is both the parse fallback and the no-row result.
     */
    public static int getInt13() {
        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"int13"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    final String data = cursor.getString(0);
                    return StringUtils.toInt(data, 1);
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return 1;
    }

    /**
     * data7 needs at least four pipe-separated fields for getData7First, getData7Second,
     * getData7Part2 and getData7Fourth to read it; with fewer, they return their defaults.
     */
    public static boolean setData7(String server_list_sort) {
        ContentValues values = new ContentValues();
        values.put("data7", server_list_sort);

        String where = "id=?";
        String[] args = {"1"};
        // 更新
        return getPublicDb().update(SETTINGS_TABLE, values, where, args) > 0;
    }

    /**
     * Reads field 2 of data7 under the four-field rule. It returns 6 when data7 is missing or has
     * fewer than four fields, but 1 when field 2 exists and does not parse. Example: "1|1" gives
     * 6, while "1|1|x|1" gives 1.
     */
    public static int getData7Part2() {
        int defaultVal = 6;

        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"data7"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    if (!StringUtils.isEmpty(data)) {
                        String[] splits = data.split(SPLIT_TOKEN);
                        if (splits != null && splits.length > 3) {
                            return StringUtils.toInt(splits[2], 1);
                        }
                    }
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return defaultVal;
    }

    /**
     * Same as getData7Part2, for field 3: 6 when there are fewer than four fields, 1 when field 3
     * does not parse.
     */
    public static int getData7Fourth() {
        int defaultVal = 6;

        DbConnection db = getPublicDb();
        // 获取字段
        Cursor cursor = db.query(SETTINGS_TABLE, new String[]{"data7"}, null, null);
        if (cursor != null) {
            try {
                // 开始读取
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    if (!StringUtils.isEmpty(data)) {
                        String[] splits = data.split(SPLIT_TOKEN);
                        if (splits != null && splits.length > 3) {
                            return StringUtils.toInt(splits[3], 1);
                        }
                    }
                }
            } catch (Exception e) {
                // 读取失败时返回默认值
            } finally {
                closeCursor(cursor);
            }
        }

        return defaultVal;
    }

    /**
     * split takes a regular expression, and an unescaped pipe is an empty alternation that matches
     * at every position, splitting between each character; the backslash makes it a literal pipe.
     */
    private static final String SPLIT_TOKEN = "\\|";

    /**
     * The setting that allows calls paid offline (1 on); SelectDialog reads it. No page of the app
     * sets it, so it stands off unless the stored preference says otherwise.
     */
    public static int getCashCallMode() {
        return com.torleto.client.storage.AppPreferences.getInt("cash_call_mode", 0);
    }
}
