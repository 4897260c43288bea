/*
 * Keeps per-user and per-peer records in the public database through SecondaryRecordHelper, using
 * three record types. Type 1 rows keyed by uid receive int2, type 11 rows keep a JSON blob read
 * back as a MessageList, and type 21 rows hold a 1 or 0 flag in blob1.
 */
package com.torleto.client.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.parser.FeedParser;
import com.torleto.client.chat.model.MessageList;
import com.torleto.platform.tools.AppLogs;

public class SessionCache extends SecondaryRecordHelper {

    public static boolean setInt2Value(long uid, int value) {
        return setIntColumn(uid, "int2", value);
    }

    private static boolean setIntColumn(long uid, String column, int value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        // Update only: if no type 1 row for this uid exists yet, nothing is written and false is
        // returned.
        return upsertRecord(TYPE_SOCIAL_CHAT, String.valueOf(uid), v);
    }

    public static MessageList loadAccount(long uid) {
        Cursor cur = queryOrdered(TYPE_SOCIAL_MISC, String.valueOf(uid));
        MessageList walletInfo = null;
        if (cur != null) {
            try {
                if (cur.getCount() > 0 && cur.moveToFirst()) {
                    JSONObject jp = getJsonObject(cur, "blob1");
                    if (jp != null) {
                        // FeedParser.parseList gets 1 and false; the result stays null when there
                        // is no row, no JSON blob, or an exception.
                        walletInfo = FeedParser.parseList(1, jp, false);
                    }
                }
                closeCursor(cur);
            } catch (Exception e) {
                AppLogs.logException(e);
                closeCursor(cur);
            }
        }
        return walletInfo;
    }

    public static Boolean deleteSession(long sessionKey) {
        return deleteRecord(TYPE_SOCIAL_CHAT, String.valueOf(sessionKey));
    }

    public static Boolean saveAccount(long uid, JSONObject json) {
        return saveAccount(uid, json == null ? null : json.toString());
    }

    public static Boolean saveAccount(long uid, String walletJson) {
        ContentValues vs = new ContentValues();
        if (walletJson != null) {
            vs.put("blob1", walletJson);
        }
        return upsertWithBlob(TYPE_SOCIAL_MISC, String.valueOf(uid), vs, walletJson);
    }

    public static boolean setBlobFlag(long peerId, boolean isSet) {
        ContentValues cv = new ContentValues();
        cv.put("blob1", isSet ? 1 : 0);
        // checkExist is true, so the first call for a peer inserts a row and later calls update
        // it.
        return upsertRecord(TYPE_SOCIAL_CHAT_TOP, String.valueOf(peerId), cv, true);
    }

    public static boolean isFlagSet(long peerId) {
        // blob1 holds the integer 1 or 0, which the cursor returns as the text "1" or "0"; a
        // missing row gives null and so false.
        return "1".equals(queryBlob(TYPE_SOCIAL_CHAT_TOP, String.valueOf(peerId)));
    }
}
