/*
 * Copies fields of fastjson objects from server responses into client models: comments with their
 * parent chain and images, call records, list counters, file attachments, server tokens and
 * request auth parameters. Most fill methods write into an object the caller supplies, fall back
 * to a default for each missing key, and return false only when the JSON or the target is null.
 * parseComment builds a Post through fillCommentWithParent, which runs fillComment first and then
 * recurses on any nested parent. postRefreshEvent sends an event instead of parsing.
 */
package com.torleto.client.parser;

import com.torleto.client.model.param.OpenRequestParams;
import android.content.Intent;
import android.text.TextUtils;

import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.list.CounterState;
import com.torleto.client.message.call.CallSession;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.model.list.Post;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.net.ApiResponse;
import com.torleto.platform.events.piping.EventBus;

import java.util.ArrayList;

public class EntityParser {
    /**
     * Succeeds only when a userInfo object is present; updateAt is copied into result.id before
     * that check, so a false return can still leave id changed.
     */
    public static boolean fillUpdateInfo(JSONObject rr, EntryItem result) {
        if (rr != null) {
            result.id = JsonUtils.getLong(rr, "updateAt", 0L);
            JSONObject info = JsonUtils.getObject(rr, "userInfo");
            if (info != null) {
                result.detail = new UserInfo2();
                UserInfoParser.fillUserBase(result.detail, info);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true whenever both arguments are non-null, since fillComment then succeeds too; the
     * reference id comes from dataId, or from paperId only when dataId is absent, and a nested
     * parent becomes post.origin through this same method, so parents chain to whatever depth the
     * JSON holds.
     */
    public static boolean fillCommentWithParent(JSONObject rr, Post post) {
        if (rr != null && post != null) {
            if (fillComment(rr, post)) {
                if (rr.containsKey("dataId")) {
                    post.updatedAt = JsonUtils.getLong(rr, "dataId", 0L);
                } else if (rr.containsKey("paperId")) {
                    post.updatedAt = JsonUtils.getLong(rr, "paperId", 0L);
                }

                JSONObject p = JsonUtils.getObject(rr, "parent");
                if (p != null) {
                    Post origin = new Post();
                    if (fillCommentWithParent(p, origin)) {
                        post.origin = origin;
                    }
                }
            }

            // When picList is absent, post.images is left as it was; entries that are not objects
            // or carry an empty url are skipped, so three pictures with one empty url yield a list
            // of two.
            JSONArray images = JsonUtils.getArray(rr, "picList");
            if (images != null) {

                ArrayList<String> list = new ArrayList<>();

                for (int i = 0; i < images.size(); ++i) {
                    JSONObject pic = JsonUtils.getObjectAt(images, i);
                    if (pic != null) {
                        String url = JsonUtils.getString(pic, "url", "");
                        if (!TextUtils.isEmpty(url)) {
                            list.add(url);
                        }
                    }
                }

                post.images = list;
            }

            // A fresh UserInfo2 replaces any earlier author on every call before it is filled from
            // userInfo.
            UserInfoParser.fillUserBase(post.author = new UserInfo2(), JsonUtils.getObject(rr, "userInfo"));

            // Keep the author's uid and the post's uid in sync
            if (post.author.userId <= 0) {
                // The comment's uid lives in likeCount: with uid 42 and author id 0 both end as
                // 42, while an author id of 7 overwrites likeCount to 7.
                post.author.userId = post.likeCount;
            } else {
                post.likeCount = post.author.userId;
            }

            return true;
        }

        return false;
    }

    /**
     * A null object yields a fresh CounterState on which touch() is not called. On refresh,
     * enabled follows the pull flag, true when absent; when appending, count is read again with
     * default -1 so only an explicit count of 0 turns enabled off, and any other value leaves
     * enabled as CounterState set it.
     */
    public static CounterState parseCounter(JSONObject jo, boolean refresh) {
        CounterState store = new CounterState();

        if (jo != null) {
            int size = JsonUtils.getInt(jo, "size", 0);
            store.count = JsonUtils.getInt(jo, "count", 0);
            if (refresh) {
                store.enabled = JsonUtils.getBoolean(jo, "pull", true);
            } else {
                int code = JsonUtils.getInt(jo, "count", -1);
                if (code == 0) {
                    store.enabled = false;
                }
            }
            store.index = JsonUtils.getInt(jo, "version", 0);

            store.touch();
        }

        return store;
    }

    /** Fills a request's id from a result that names one; false when it names none. */
    public static boolean fillOpenParams(JSONObject jo, OpenRequestParams params) {
        // A null object or a missing id gives 0, which is rejected along with negative ids,
        // leaving params untouched.
        long id = parseId(jo, 0L);
        if (id <= 0) {
            return false;
        }
        params.setId(id);
        return true;
    }

    /**
     * def serves both for a null object and as the getLong default when the id key is missing.
     */
    public static long parseId(JSONObject jo, long def) {
        if (jo != null) {
            return JsonUtils.getLong(jo, "id", def);
        }

        return def;
    }

    public static boolean fillSession(JSONObject jo, ServerToken info) {
        if (jo != null) {
            info.id = JsonUtils.getLong(jo, "id", 0L);
            info.server = JsonUtils.getString(jo, "server", "");
            info.token = JsonUtils.getString(jo, "token", "");
            // The time recorded is when this device parsed the token, not a value sent by the
            // server.
            info.time = System.currentTimeMillis();

            return true;
        }

        return false;
    }

    /**
     * Reads the same id, server and token keys as fillSession but stores them as base time, sign
     * and remark; expireSeconds is 7200 when maxTime is absent.
     */
    public static boolean fillAuthParams(JSONObject jo, ParamsBase params) {
        if (jo != null) {
            params.setBaseTime(JsonUtils.getLong(jo, "id", 0L));
            params.setSign(JsonUtils.getString(jo, "server", ""));
            params.setRemark(JsonUtils.getString(jo, "token", ""));
            params.expireSeconds = JsonUtils.getLong(jo, "maxTime", 7200L);
            // offset and lastUpdate come from two separate clock reads, so they can differ
            // slightly.
            params.offset = System.currentTimeMillis();
            params.lastUpdate = System.currentTimeMillis();
            return true;
        }

        return false;
    }

    public static boolean fillFileInfo(MediaAttachment attachment, JSONObject jo) {
        if (attachment != null && jo != null) {
            attachment.mode = 0;
            // fileId is stored twice, as the numeric senderId and as its decimal string in
            // resourceId; a missing fileId gives 0 and "0".
            attachment.resourceId = String.valueOf(attachment.senderId = JsonUtils.getLong(jo, "fileId", 0L));

            attachment.forwardId = JsonUtils.getLong(jo, "folderId", 0L);
            attachment.url = JsonUtils.getString(jo, "url", "");

            attachment.fileName = JsonUtils.getString(jo, "fileName", "");

            attachment.originalUrl = JsonUtils.getString(jo, "original", "");

            attachment.fileExtension = JsonUtils.getString(jo, "type", "");
            attachment.size = JsonUtils.getLong(jo, "size", 0L);
            attachment.width = JsonUtils.getInt(jo, "width", 0);
            attachment.height = JsonUtils.getInt(jo, "height", 0);

            return true;
        }

        return false;
    }

    public static void postRefreshEvent(ApiResponse response) {
        // Acts only on response code 888, posting event 169 with the extra nofince set to 174; a
        // null response or any other code does nothing.
        if (response != null && response.getCode() == 888) {
            Intent data = new Intent();
            int handle = 174;
            data.putExtra("nofince", handle);
            EventBus.getInstance().post(169, data);
        }
    }

    /**
     * Returns null for a null object; otherwise fillCommentWithParent succeeds and the filled Post
     * is returned.
     */
    public static Post parseComment(JSONObject rr) {
        if (rr != null) {
            Post post = new Post();
            if (fillCommentWithParent(rr, post)) {
                return post;
            }
        }

        return null;
    }

    public static boolean fillComment(JSONObject rr, Post post) {
        if (rr != null && post != null) {
            // Keys land in differently named fields: id in createdAt, uid in likeCount, commId in
            // id, praiseNum in type, level in status, isMaster in level, status in priority and
            // isAnonym in flags, so code reading a Post must use these field names.
            post.createdAt = JsonUtils.getLong(rr, "id", 0L);
            post.likeCount = JsonUtils.getLong(rr, "uid", 0L);

            post.text = JsonUtils.getString(rr, "content", "");

            // The content is converted at most twice, stopping once it no longer changes
            String text = StringUtils.convert(post.text, false, 2);
            if (!text.equals(post.text)) {
                post.text = text;
                text = StringUtils.convert(text, false, 2);
                if (!text.equals(post.text)) {
                    post.text = text;
                }
            }

            post.id = JsonUtils.getLong(rr, "commId", 0L);
            post.type = JsonUtils.getInt(rr, "praiseNum", 0);
            post.status = JsonUtils.getInt(rr, "level", 0);
            post.level = JsonUtils.getInt(rr, "isMaster", 0);
            post.priority = JsonUtils.getInt(rr, "status", 0);
            // updateAt wins; createAt is used only when updateAt is missing or not positive.
            post.ref = JsonUtils.getLong(rr, "updateAt", 0L);
            if (post.ref <= 0) {
                post.ref = JsonUtils.getLong(rr, "createAt", 0L);
            }
            post.flags = JsonUtils.getInt(rr, "isAnonym", 0);

            return true;
        }

        return false;
    }

    /**
     * Follows the same uid rule as fillCommentWithParent, with the record's uid held in timeout,
     * dataId stored as chatId, and the participant rebuilt from userInfo on each call.
     */
    public static boolean fillRecord(JSONObject rr, CallSession session) {
        if (rr != null && session != null) {
            session.timeout = JsonUtils.getLong(rr, "uid", 0L);
            session.callId = JsonUtils.getLong(rr, "id", 0L);

            session.chatId = JsonUtils.getLong(rr, "dataId", 0L);
            session.createdAt = JsonUtils.getLong(rr, "createAt", 0L);

            session.participant = new UserInfo2();
            UserInfoParser.fillUserBase(session.participant,
                    JsonUtils.getObject(rr, "userInfo"));

            // Keep the participant's uid and the record's uid in sync
            if (session.participant.userId <= 0) {
                // With uid 15 and no participant id, both become 15; a participant id of 9 instead
                // replaces timeout with 9.
                session.participant.userId = session.timeout;
            } else {
                session.timeout = session.participant.userId;
            }

            return true;
        }

        return false;
    }
}
