/*
 * Turns feed-item JSON into client text items. parseDynamic creates a TextItem and passes it to
 * fillDynamicDetail. That method first runs fillDynamicBase for the shared article fields, then
 * adds the address and an author UserInfo2 filled by UserInfoParser.fillUserBase. fillTimeRange is
 * separate and copies five keys into a TimeRange. Each fill method returns false on null input.
 */
package com.torleto.client.parser;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.text.ArticleInfo;
import com.torleto.client.entity.text.TextItem;
import com.torleto.client.entity.timing.TimeRange;
import com.torleto.client.data.user.Base;
import com.torleto.client.data.user.UserInfo2;

public class DynamicParser {
    /**
     * Returns null only when jObj is null, because fillDynamicDetail fails only on null input.
     */
    public static TextItem parseDynamic(JSONObject jObj) {
        if (jObj != null) {
            TextItem textItem = new TextItem();
            if (fillDynamicDetail(jObj, textItem)) {
                return textItem;
            }
        }
        return null;
    }

    public static boolean fillDynamicDetail(JSONObject jObj, TextItem textItem) {
        if (jObj != null && fillDynamicBase(jObj, textItem)) {
            // The description comes from the "address" key, and is "" when that key is missing.
            textItem.description = JsonUtils.get(jObj, "address", "");
            textItem.source = new UserInfo2();
            // When "userInfo" is absent, fillUserBase returns at once and the author keeps the
            // values of a fresh UserInfo2. Example: with no userInfo and "uid" 42, the check below
            // copies 42 into source.userId. With userInfo uid 7, the item's uid becomes 7.
            UserInfoParser.fillUserBase(textItem.source, JsonUtils.getObject(jObj, "userInfo"));
            // Keep the author id in sync between the item and its user info
            if (textItem.source.userId <= 0) {
                Base base = textItem.source;
                base.userId = textItem.uid;
            } else {
                textItem.uid = textItem.source.userId;
            }
            return true;
        }
        return false;
    }

    public static boolean fillDynamicBase(JSONObject jObj, ArticleInfo article) {
        if (jObj == null || article == null) {
            return false;
        }
        // Every key is read with a default, so a missing key leaves 0, 0.0 or "" rather than
        // failing.
        article.id = JsonUtils.get(jObj, "id", 0L);
        article.uid = JsonUtils.get(jObj, "uid", 0L);
        article.cate = JsonUtils.get(jObj, "cate", 0L);
        article.title = JsonUtils.get(jObj, "title", "");
        article.resume = JsonUtils.get(jObj, "resume", "");
        article.coverUrl = JsonUtils.get(jObj, "coverUrl", "");
        article.videoUrl = JsonUtils.get(jObj, "videoUrl", "");
        article.soundUrl = JsonUtils.get(jObj, "soundUrl", "");
        article.commentNum = JsonUtils.get(jObj, "commentNum", 0);
        article.collectionNum = JsonUtils.get(jObj, "collectionNum", 0);
        article.thinkNum = JsonUtils.get(jObj, "thinkNum", 0);
        article.cateTag = JsonUtils.get(jObj, "cateTag", "");
        article.isFine = JsonUtils.get(jObj, "isFine", 0);
        article.isTop = JsonUtils.get(jObj, "isTop", 0);
        article.isRecomm = JsonUtils.get(jObj, "isRecomm", 0);
        // Coordinates come from the short keys "la" and "lo" and default to 0.0.
        article.latitude = JsonUtils.get(jObj, "la", 0.0d).doubleValue();
        article.longitude = JsonUtils.get(jObj, "lo", 0.0d).doubleValue();
        article.location = JsonUtils.get(jObj, "location", "");
        // A literal "null" string from the server is blanked, so the location reads as empty.
        if ("null".equals(article.location)) {
            article.location = "";
        }
        article.updateAt = JsonUtils.get(jObj, "updateAt", 0L);
        article.createAt = JsonUtils.get(jObj, "createAt", 0L);
        return true;
    }

    public static boolean fillTimeRange(JSONObject jObj, TimeRange range) {
        if (jObj == null || range == null) {
            return false;
        }
        // startTime is filled from "id", endTime from "pid", title from "name", subtitle from
        // "tag" and label from "icoUrl".
        range.startTime = JsonUtils.get(jObj, "id", 0L);
        range.endTime = JsonUtils.get(jObj, "pid", 0L);
        range.title = JsonUtils.get(jObj, "name", "");
        range.subtitle = JsonUtils.get(jObj, "tag", "");
        range.label = JsonUtils.get(jObj, "icoUrl", "");
        return true;
    }
}
