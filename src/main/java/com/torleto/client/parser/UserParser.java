/*
 * Parses user JSON into client models. fillUserSummary builds a list entry's UserInfo2 with its
 * signature text and location. fillUserFull fills a UserDetail. fillRankValue stores a ranking
 * score into the detail field chosen by the ranking category. parseUserSign, parseVipGrade,
 * parseTalkStatus, parseRelation and fillVip are called by these methods and return null or false
 * when their marker key is missing. fillRankValue writes into entry.detail, so for a new entry
 * fillUserSummary, which creates that detail, must run first.
 */
package com.torleto.client.parser;

import android.text.TextUtils;

import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.data.user.CallPrice;
import com.torleto.client.data.user.Options;
import com.torleto.client.data.user.RelationInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.data.user.Voice;
import com.torleto.client.model.param.ParamCategory;

public class UserParser {
    /**
     * Returns false only for a null jObj, and group must be non-null. Each call replaces
     * group.detail with a new UserInfo2. A Voice is always attached, even when "userSign" is
     * absent.
     */
    public static boolean fillUserSummary(JSONObject jObj, EntryItem group) {
        if (jObj == null) {
            return false;
        }
        group.detail = new UserInfo2();
        group.detail.userId = JsonUtils.get(jObj, "uid", 0L).longValue();
        group.detail.nickname = JsonUtils.get(jObj, "nickName", "").trim();
        group.detail.avatar = JsonUtils.get(jObj, "headerUrl", "");
        group.detail.status = JsonUtils.get(jObj, "sex", 0).intValue();
        group.detail.followers = JsonUtils.get(jObj, "level", -1).intValue();
        group.detail.credit = JsonUtils.get(jObj, "expValue", -1).intValue();
        group.detail.birthday = JsonUtils.getString(jObj, "birthday");
        group.detail.options = parseVipGrade(jObj);
        group.detail.voice = new Voice();
        group.detail.voice.body = JsonUtils.getString(jObj, "userSign");
        group.detail.privacy = new GeoPoint();
        // A missing coordinate defaults to 200.0, which lies outside any valid latitude or
        // longitude, unlike a 0.0 default.
        group.detail.privacy.setLatitude(JsonUtils.get(jObj, "latitude", 200.0d).doubleValue());
        group.detail.privacy.setLongitude(JsonUtils.get(jObj, "longitude", 200.0d).doubleValue());
        group.detail.privacy.setTimestamp(JsonUtils.get(jObj, "lbsAt", 0L).longValue());
        return true;
    }

    /**
     * A Voice is built when a "signMedia" object or a non-null "userSign" is present, and null is
     * returned otherwise. The text comes from "userSign", and the media size, duration, type and
     * url come only from signMedia.
     */
    public static Voice parseUserSign(JSONObject result) {
        if (result == null) {
            return null;
        }
        Voice data = null;
        JSONObject signMedia = JsonUtils.getObject(result, "signMedia");
        if (signMedia != null) {
            data = new Voice();
        } else {
            String userSign = JsonUtils.getString(result, "userSign");
            if (userSign != null) {
                data = new Voice();
                data.body = userSign;
            }
        }
        if (data == null) {
            return null;
        }
        if (TextUtils.isEmpty(data.body)) {
            data.body = JsonUtils.getString(result, "userSign");
        }
        if (signMedia != null) {
            data.size = JsonUtils.get(signMedia, "size", 0).intValue();
            // The duration is read through intValue.
            data.duration = JsonUtils.get(signMedia, "duration", 0).intValue();
            data.fileType = JsonUtils.getString(signMedia, "fileType");
            data.url = JsonUtils.getString(signMedia, "url");
        }
        return data;
    }

    /**
     * Returns Options only when "vipGrade" is 0 or more, so fillVip's own check always passes. A
     * missing vipGrade gives null.
     */
    public static Options parseVipGrade(JSONObject result) {
        if (result == null) {
            return null;
        }
        Options data = null;
        if (JsonUtils.get(result, "vipGrade", -1).intValue() >= 0) {
            data = new Options();
            fillVip(data, result);
        }
        return data;
    }

    /**
     * Resets visible to false and fills the profile, with several fields taking keys of other
     * names, such as status from "sex" and hotness from "userQuality". The praise, fans and follow
     * counts and unread default to -1, so a missing key differs from a real 0. The nickname is not
     * trimmed here.
     */
    public static void fillUserFull(UserDetail to, JSONObject from) {
        if (from == null || to == null) {
            return;
        }
        to.visible = false;
        to.userId = JsonUtils.get(from, "uid", 0L).longValue();
        to.birthday = JsonUtils.get(from, "birthday", "");
        to.activeValue = JsonUtils.get(from, "activeValue", 0).intValue();
        // The scores are divided by 100. Example: knowValue 250 gives distance 2.5, and
        // wealthValue and charmValue go into longitude and latitude the same way.
        to.distance = JsonUtils.get(from, "knowValue", 0.0d).doubleValue() / 100.0d;
        to.longitude = JsonUtils.get(from, "wealthValue", 0.0d).doubleValue() / 100.0d;
        to.latitude = JsonUtils.get(from, "charmValue", 0.0d).doubleValue() / 100.0d;
        to.giftCount = JsonUtils.get(from, "giftNum", 0).intValue();
        to.praiseCount = JsonUtils.get(from, "praiseNum", -1).intValue();
        to.fansCount = JsonUtils.get(from, "fansNum", -1).intValue();
        to.followCount = JsonUtils.get(from, "followNum", -1).intValue();
        to.topicCount = JsonUtils.get(from, "topicNum", 0).intValue();
        to.job = JsonUtils.getString(from, "cnstellatory");
        to.weight = JsonUtils.get(from, "age", 0).intValue();
        to.role = JsonUtils.get(from, "realStatus", 0).intValue();
        to.vipLevel = JsonUtils.get(from, "payNum", 0).intValue();
        // Any of these nested results may be null when its marker key or nested object is missing.
        to.price = parseTalkStatus(from);
        to.profile = parseRelation(from, true);
        to.voice = parseUserSign(from);
        to.userId = JsonUtils.get(from, "uid", 0L).longValue();
        to.nickname = JsonUtils.get(from, "nickName", "");
        to.avatar = JsonUtils.get(from, "headerUrl", "");
        to.status = JsonUtils.get(from, "sex", 0).intValue();
        to.followers = JsonUtils.get(from, "level", -1).intValue();
        to.credit = JsonUtils.get(from, "expValue", -1).intValue();
        to.hotness = JsonUtils.get(from, "userQuality", -1).intValue();
        to.unread = JsonUtils.get(from, "beeCome", -1).intValue();
        to.grade = JsonUtils.get(from, "onlineStatus", 0).intValue();
        to.lastActive = JsonUtils.get(from, "loginAt", 0L).longValue();
        to.options = parseVipGrade(from);
    }

    /**
     * Returns null when "talkVoiceStatus" is missing or negative, and otherwise fills both status
     * values and both prices.
     */
    public static CallPrice parseTalkStatus(JSONObject result) {
        if (result == null) {
            return null;
        }
        CallPrice data = null;
        int type = JsonUtils.get(result, "talkVoiceStatus", -1).intValue();
        if (type >= 0) {
            data = new CallPrice();
            data.voiceStatus = type;
            data.videoStatus = JsonUtils.get(result, "talkVideoStatus", 0).intValue();
            data.videoMoney = JsonUtils.get(result, "talkVideoMoney", 0).intValue();
            data.voiceMoney = JsonUtils.get(result, "talkVoiceMoney", 0).intValue();
            data.talkName = JsonUtils.get(result, "talkName", (String) null);
        }
        return data;
    }

    /**
     * With root true, the flags are read from "userRelation". The result is null when "isFollow"
     * is below 0, and each flag is true only for the value 1. "isContact" is not read here.
     */
    public static RelationInfo parseRelation(JSONObject result, boolean root) {
        if (result == null) {
            return null;
        }
        if (root && (result = JsonUtils.getObject(result, "userRelation")) == null) {
            return null;
        }
        RelationInfo data = null;
        int type = JsonUtils.get(result, "isFollow", -1).intValue();
        if (type >= 0) {
            data = new RelationInfo();
            data.follow = 1 == type;
            data.intimacy = JsonUtils.get(result, "intimacy", 0).intValue();
            data.invisible = 1 == JsonUtils.get(result, "invisible", 0).intValue();
            data.black = 1 == JsonUtils.get(result, "isBlack", 0).intValue();
            data.friend = 1 == JsonUtils.get(result, "isFriend", 0).intValue();
            data.noDynamic = 1 == JsonUtils.get(result, "noDynamic", 0).intValue();
            data.noDynamicMe = 1 == JsonUtils.get(result, "noDynamicMe", 0).intValue();
            data.noLive = 1 == JsonUtils.get(result, "noLive", 0).intValue();
            data.noGame = 1 == JsonUtils.get(result, "noGame", 0).intValue();
            data.noDisturb = 1 == JsonUtils.get(result, "noDisturb", 0).intValue();
            data.nickName = JsonUtils.get(result, "nickName", (String) null);
        }
        return data;
    }

    /**
     * Returns false and leaves info untouched when "vipGrade" is missing or negative. enabled is
     * true only for vipYear 1; for example, vipYear 0 gives false.
     */
    public static boolean fillVip(Options info, JSONObject result) {
        boolean z = true;
        if (result == null || info == null) {
            return false;
        }
        int type = JsonUtils.get(result, "vipGrade", -1).intValue();
        if (type < 0) {
            return false;
        }
        info.type = type;
        info.count = JsonUtils.get(result, "vipLevel", 0).intValue();
        if (1 != JsonUtils.get(result, "vipYear", 0).intValue()) {
            z = false;
        }
        info.enabled = z;
        info.limit = JsonUtils.get(result, "vipStatus", -1).intValue();
        return true;
    }

    public static void fillRankValue(JSONObject result, ParamCategory category, EntryItem entry) {
        if (category.isCharm()) {
            entry.detail.latitude = StringUtils.toDouble(JsonUtils.getString(result, "listRankValue"), 0.0d);
        } else if (category.isWealth()) {
            entry.detail.longitude = StringUtils.toDouble(JsonUtils.getString(result, "listRankValue"), 0.0d);
        } else if (category.isKnow()) {
            entry.detail.distance = StringUtils.toDouble(JsonUtils.getString(result, "listRankValue"), 0.0d);
        } else if (category.isStartup()) {
            entry.detail.balance = StringUtils.toDouble(JsonUtils.getString(result, "listRankValue"), 0.0d);
        } else if (category.isGodman()) {
            entry.detail.income = StringUtils.toDouble(JsonUtils.getString(result, "listRankValue"), 0.0d);
        } else if (category.isGoddess()) {
            entry.detail.cost = StringUtils.toDouble(JsonUtils.getString(result, "listRankValue"), 0.0d);
        }
    }
}
