/*
 * Converts user-related server JSON into client models: base user fields, VIP options, voice
 * signature, verification state, call prices, relation flags, personality tags, tasks and
 * open-service rows. It also rewrites chat messages that carry a follow notice. parseUser is the
 * widest entry point; it fills a UserDetail and calls parseTalkStatus, parseRelation,
 * parseUserSign and parseVipGrade for the nested parts. Those nested parsers return null when
 * their marker key is missing or negative, so callers receive null rather than an empty object.
 * All methods are static and share no state.
 */
package com.torleto.client.parser;

import android.text.TextUtils;

import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.course.Banner;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.message.call.RewardNotice;
import com.torleto.client.entity.order.CpInfo;
import com.torleto.client.reward.Task;
import com.torleto.client.data.user.CallPrice;
import com.torleto.client.data.user.Options;
import com.torleto.client.data.user.RelationInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.data.user.Verification;
import com.torleto.client.data.user.Voice;
import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.torleto.client.model.overt.UserPublicTagInfo;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

public class UserInfoParser {
    /**
     * Returns without writing on null input. Several fields take keys with other names: status
     * from "sex", followers from "level", credit from "expValue", role from "realStatus", level
     * from "sysAuth", vipLevel from "payNum", gender from "userQuality", unread from "beeCome",
     * grade from "onlineStatus" and lastActive from "loginAt".
     */
    public static void fillUserBase(UserInfo2 out, JSONObject jObj) {
        if (jObj == null || out == null) {
            return;
        }
        out.userId = JsonUtils.get(jObj, "uid", 0L).longValue();
        // The nickname is trimmed of surrounding whitespace.
        out.nickname = JsonUtils.get(jObj, "nickName", "").trim();
        out.avatar = JsonUtils.get(jObj, "headerUrl", "");
        out.status = JsonUtils.get(jObj, "sex", 0).intValue();
        out.followers = JsonUtils.get(jObj, "level", -1).intValue();
        out.credit = JsonUtils.get(jObj, "expValue", -1).intValue();
        // Unlike the other string fields here, birthday is read with getString rather than a get
        // with a default.
        out.birthday = JsonUtils.getString(jObj, "birthday");
        out.role = JsonUtils.get(jObj, "realStatus", 0).intValue();
        out.level = JsonUtils.get(jObj, "sysAuth", 0).intValue();
        out.vipLevel = JsonUtils.get(jObj, "payNum", 0).intValue();
        out.gender = JsonUtils.get(jObj, "userQuality", -1).intValue();
        out.unread = JsonUtils.get(jObj, "beeCome", 0).intValue();
        out.grade = JsonUtils.get(jObj, "onlineStatus", 0).intValue();
        out.lastActive = JsonUtils.get(jObj, "loginAt", 0L).longValue();
        // options stays null unless "vipGrade" is 0 or more.
        out.options = parseVipGrade(jObj);
    }

    /**
     * A Voice is built when either a "signMedia" object or a non-null "userSign" string is
     * present; otherwise the result is null. The text body always comes from "userSign", and the
     * media fields are read only from signMedia. Example: {"userSign":"hi"} gives body "hi" with
     * no media fields set.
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
        // This is reached with an empty body when the Voice was created on the signMedia path, so
        // the text is filled in here.
        if (TextUtils.isEmpty(data.body)) {
            data.body = JsonUtils.getString(result, "userSign");
        }
        if (signMedia != null) {
            data.size = JsonUtils.get(signMedia, "size", 0).intValue();
            // The duration is read as a long.
            data.duration = JsonUtils.get(signMedia, "duration", 0L).longValue();
            data.fileType = JsonUtils.getString(signMedia, "fileType");
            data.url = JsonUtils.getString(signMedia, "url");
        }
        return data;
    }

    /**
     * vipGrade is checked before the object is created, so fillVip's own check always passes here.
     * Example: vipGrade 0 gives Options with type 0, while a missing vipGrade gives null.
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
     * When root is true, the fields are read from the nested "saftAuthInfo" object and null is
     * returned if it is absent. When root is false, result is taken to be that object already. The
     * result is null when "idCardStatus" is missing or negative.
     */
    public static Verification parseVerification(JSONObject result, boolean root) {
        if (result == null) {
            return null;
        }
        if (root && (result = JsonUtils.getObject(result, "saftAuthInfo")) == null) {
            return null;
        }
        Verification data = null;
        int type = JsonUtils.get(result, "idCardStatus", -1).intValue();
        if (type >= 0) {
            data = new Verification();
            data.idCardStatus = type;
            data.aliAuthStatus = JsonUtils.get(result, "aliAuthStatus", 0).intValue();
            // Status 3 is treated the same as status 2
            if (3 == data.aliAuthStatus) {
                data.aliAuthStatus = 2;
            }
            data.videoAuthStatus = JsonUtils.get(result, "videoAuthStatus", 0).intValue();
            data.weiXinBindStatus = JsonUtils.get(result, "weiXinBindStatus", 0).intValue();
            data.weiboBindStatus = JsonUtils.get(result, "weiboBindStatus", 0).intValue();
            data.realUserStatus = JsonUtils.get(result, "realUserlStatus", 0).intValue();
            data.sysUserStatus = JsonUtils.get(result, "sysUserlStatus", 0).intValue();
            // realUserStatus collapses 3 into 2, just as aliAuthStatus does above.
            if (3 == data.realUserStatus) {
                data.realUserStatus = 2;
            }
            data.phoneStatus = JsonUtils.get(result, "phoneStatus", 0).intValue();
            // idCardNo holds the "bindPhone" value. If phoneStatus is 0 but this value is
            // non-empty, phoneStatus is raised to 1. Example: phoneStatus 0 with bindPhone "x"
            // gives phoneStatus 1.
            data.idCardNo = JsonUtils.get(result, "bindPhone", (String) null);
            if (data.phoneStatus == 0 && !TextUtils.isEmpty(data.idCardNo)) {
                data.phoneStatus = 1;
            }
            data.emailStatus = data.phoneStatus; // the security page's phone row reads emailStatus
            // The remaining strings take keys with other names and stay null when missing:
            // realName from "bindEmail", bankCard from "fullName", address from "idCard", company
            // from "aliAuthCode" and mobile from "videoAuthMediaUrl".
            data.realName = JsonUtils.get(result, "bindEmail", (String) null);
            data.bankCard = JsonUtils.get(result, "fullName", (String) null);
            data.address = JsonUtils.get(result, "idCard", (String) null);
            data.company = JsonUtils.get(result, "aliAuthCode", (String) null);
            data.mobile = JsonUtils.get(result, "videoAuthMediaUrl", (String) null);
            data.verifyTime = JsonUtils.get(result, "videoAuthAt", 0L).longValue();
            // expireTime holds "moneyCipherStatus" and is -1 when that key is missing.
            data.expireTime = JsonUtils.get(result, "moneyCipherStatus", -1).intValue();
            // updateTime is stamped from the device clock in milliseconds at parse time, not read
            // from the JSON.
            data.updateTime = System.currentTimeMillis();
            data.token = JsonUtils.getString(result, "spreadUid");
            data.voiceSign = JsonUtils.get(result, "voiceSignStatus", -1).intValue();
        }
        return data;
    }

    /**
     * One row of the open-services list: the service (its VIP level) in "serviceId" and how it is
     * held in "type". A row without a service is dropped.
     */
    public static boolean parseBanner(Banner banner, JSONObject result) {
        if (result == null || banner == null) {
            return false;
        }
        banner.serviceId = JsonUtils.get(result, "serviceId", 0).intValue();
        banner.type = JsonUtils.get(result, "type", 0).intValue();
        return banner.serviceId > 0;
    }

    /**
     * Returns false and leaves info untouched when either argument is null or "vipGrade" is
     * missing or negative. enabled is true only when "vipYear" is exactly 1; for example, vipYear
     * 2 gives false. limit holds "vipStatus", defaulting to -1.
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

    /**
     * Copies task keys into setters under different names: title from "taskName", desc from
     * "title", hint from "remark" and link from "icoUrl". Every key has a default, and "cycleType"
     * alone defaults to 1 rather than 0.
     */
    public static boolean fillTaskInfo(JSONObject jObj, Task data) {
        if (jObj == null || data == null) {
            return false;
        }
        data.setTaskId(JsonUtils.get(jObj, "id", 0).intValue());
        data.setExtraFlag(JsonUtils.get(jObj, "modelType", 0).intValue());
        data.setExtraCount(JsonUtils.get(jObj, "cycleType", 1).intValue());
        data.setTitle(JsonUtils.get(jObj, "taskName", ""));
        data.setDesc(JsonUtils.get(jObj, "title", ""));
        data.setHint(JsonUtils.get(jObj, "remark", ""));
        data.setLink(JsonUtils.get(jObj, "icoUrl", ""));
        data.setMaxLimit(JsonUtils.get(jObj, "maxLimit", 0).intValue());
        data.setCompleteLimit(JsonUtils.get(jObj, "completeLimit", 0).intValue());
        data.setCurrent(JsonUtils.get(jObj, "current", 0).intValue());
        data.setExtraText(JsonUtils.get(jObj, "unitName", ""));
        // These values are read as Float and stored as float, while progress and bonus below are
        // read as int from "goldBean" and "goldValue".
        data.setExtraValue(JsonUtils.get(jObj, "expValue", Float.valueOf(0.0f)).floatValue());
        data.setRewardBean(JsonUtils.get(jObj, "charmValue", Float.valueOf(0.0f)).floatValue());
        data.setExtraRate(JsonUtils.get(jObj, "wealthValue", Float.valueOf(0.0f)).floatValue());
        data.setRewardValue(JsonUtils.get(jObj, "knowValue", Float.valueOf(0.0f)).floatValue());
        data.setProgressRate(JsonUtils.get(jObj, "activeValue", Float.valueOf(0.0f)).floatValue());
        data.setProgress(JsonUtils.get(jObj, "goldBean", 0).intValue());
        data.setBonus(JsonUtils.get(jObj, "goldValue", 0).intValue());
        data.setRatio(JsonUtils.get(jObj, "profitValue", Float.valueOf(0.0f)).floatValue());
        data.setIconUrl(JsonUtils.get(jObj, "tagLink", ""));
        return true;
    }

    /**
     * Fills a full profile and resets visible to false on every call. birthday, role, level and
     * vipLevel are assigned again further down from the same keys. For birthday, the later
     * getString read is the value that remains.
     */
    public static void parseUser(UserDetail to, JSONObject from) {
        if (from == null || to == null) {
            return;
        }
        to.visible = false;
        to.birthday = JsonUtils.get(from, "birthday", "");
        to.activeValue = JsonUtils.get(from, "activeValue", 0).intValue();
        // Three scores are divided by 100 into differently named fields: "knowValue" into
        // distance, "wealthValue" into longitude and "charmValue" into latitude. Example:
        // charmValue 1234 gives latitude 12.34.
        to.distance = JsonUtils.get(from, "knowValue", 0.0d).doubleValue() / 100.0d;
        to.longitude = JsonUtils.get(from, "wealthValue", 0.0d).doubleValue() / 100.0d;
        to.latitude = JsonUtils.get(from, "charmValue", 0.0d).doubleValue() / 100.0d;
        to.giftCount = JsonUtils.get(from, "giftNum", 0).intValue();
        to.praiseCount = JsonUtils.get(from, "praiseNum", 0).intValue();
        to.fansCount = JsonUtils.get(from, "fansNum", 0).intValue();
        to.followCount = JsonUtils.get(from, "followNum", 0).intValue();
        // the store keeps these counts as wage (int3, getSelfScore), marriage (int4, setCode4) and fans (int19), which the Me page reads
        to.wage = to.followCount;
        to.marriage = to.praiseCount;
        to.fans = to.fansCount;
        to.topicCount = JsonUtils.get(from, "topicNum", 0).intValue();
        // matchScore holds "edu", defaulting to -1. weight holds "age", and job holds
        // "cnstellatory".
        to.matchScore = JsonUtils.get(from, "edu", -1).intValue();
        to.weight = JsonUtils.get(from, "age", 0).intValue();
        to.job = JsonUtils.getString(from, "cnstellatory");
        to.role = JsonUtils.get(from, "realStatus", 0).intValue();
        to.level = JsonUtils.get(from, "sysAuth", 0).intValue();
        // Each nested parser can return null when its marker key or nested object is missing, so
        // price, profile and voice may be null.
        to.price = parseTalkStatus(from);
        to.profile = parseRelation(from, true);
        to.voice = parseUserSign(from);
        // A CpInfo is always attached; with no "cpStatus" key, its status is 0.
        CpInfo cpInfo = new CpInfo();
        cpInfo.status = JsonUtils.get(from, "cpStatus", 0).intValue();
        to.media = cpInfo;
        to.shareNum = JsonUtils.get(from, "shareNum", 0).intValue();
        to.vipLevel = JsonUtils.get(from, "payNum", 0).intValue();
        // offset holds "userState" and defaults to -10 when the key is missing.
        to.offset = JsonUtils.get(from, "userState", -10).intValue();
        // The chained assignment writes the same "chatCharge" value into all three fields.
        to.lastTalkId = to.chatLevel = to.rankOrder = JsonUtils.get(from, "chatCharge", 0).intValue();
        to.userId = JsonUtils.get(from, "uid", 0L).longValue();
        to.nickname = JsonUtils.get(from, "nickName", "").trim();
        to.avatar = JsonUtils.get(from, "headerUrl", "");
        to.status = JsonUtils.get(from, "sex", 0).intValue();
        to.followers = JsonUtils.get(from, "level", -1).intValue();
        to.credit = JsonUtils.get(from, "expValue", -1).intValue();
        to.birthday = JsonUtils.getString(from, "birthday");
        to.role = JsonUtils.get(from, "realStatus", 0).intValue();
        to.level = JsonUtils.get(from, "sysAuth", 0).intValue();
        to.vipLevel = JsonUtils.get(from, "payNum", 0).intValue();
        // hotness here holds "userQuality", the key that fillUserBase writes into gender.
        to.hotness = JsonUtils.get(from, "userQuality", -1).intValue();
        to.unread = JsonUtils.get(from, "beeCome", 0).intValue();
        to.grade = JsonUtils.get(from, "onlineStatus", 0).intValue();
        to.lastActive = JsonUtils.get(from, "loginAt", 0L).longValue();
        to.options = parseVipGrade(from);
        // the profile page's area, occupation and "other" rows, from the fields setInfo.php takes
        to.areaId = JsonUtils.get(from, "areaId", 0).intValue();
        to.occupationId = JsonUtils.get(from, "occuId", 0).intValue();
        to.occupationDetail = JsonUtils.get(from, "occuName", "");
        to.otherValue = JsonUtils.get(from, "bust", 0).intValue();
        String cup = JsonUtils.get(from, "sexCup", "");
        // otherFlag takes the first character of "sexCup", or '0' when it is empty. Example: "B"
        // gives 'B'.
        to.otherFlag = cup.isEmpty() ? '0' : cup.charAt(0);
    }

    /**
     * Returns null when "talkVoiceStatus" is missing or negative. The prices are ints defaulting
     * to 0, and talkName stays null when missing.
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
     * When root is true, the flags are read from the nested "userRelation" object. The result is
     * null when "isFollow" is missing or negative. Each boolean is true only for the value 1, so
     * isBlack 2 gives false. contact keeps the raw "isContact" int.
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
            data.nickName = JsonUtils.getString(result, "nickName");
            data.contact = JsonUtils.get(result, "isContact", 0).intValue();
        }
        return data;
    }

    /**
     * Builds a tag group from "id" and "name", and turns each element of "list" into a tag in its
     * original order. Tags whose "recomm" is 1 are also appended to visibleList when one is
     * passed. Each list element is cast to JSONObject.
     */
    public static UserPublicTagInfo parseTagInfo(JSONObject result, JSONArray visibleList) {
        UserPublicTagInfo data = new UserPublicTagInfo();
        data.m_id = JsonUtils.get(result, "id", 0L).longValue();
        data.m_name = JsonUtils.get(result, "name", "");
        JSONArray listArray = JsonUtils.getArray(result, "list");
        for (int i = 0; i < listArray.size(); i++) {
            UserPersonalityTagInfo userPersonalityTagInfo = new UserPersonalityTagInfo();
            userPersonalityTagInfo.m_id = JsonUtils.get((JSONObject) listArray.get(i), "id", 0L).longValue();
            userPersonalityTagInfo.m_pid = JsonUtils.get((JSONObject) listArray.get(i), "pid", 0L).longValue();
            userPersonalityTagInfo.m_name = JsonUtils.get((JSONObject) listArray.get(i), "name", "");
            userPersonalityTagInfo.m_icoUrl = JsonUtils.get((JSONObject) listArray.get(i), "icoUrl", "");
            userPersonalityTagInfo.m_recomm = JsonUtils.get((JSONObject) listArray.get(i), "recomm", 0).intValue();
            userPersonalityTagInfo.m_reSort = JsonUtils.get((JSONObject) listArray.get(i), "reSort", 0).intValue();
            if (visibleList != null && 1 == userPersonalityTagInfo.m_recomm) {
                visibleList.add(userPersonalityTagInfo);
            }
            data.m_list.add(userPersonalityTagInfo);
        }
        return data;
    }

    /**
     * Parses the message's extraText as JSON. Only when the embedded notice has status 1 does it
     * rewrite the message: type becomes 116, subType is the extra's "type", and offset is the
     * notice uid. The label is the notice text, or a string resource when that text is empty. In
     * every other case, including unparsable text, the message is left unchanged.
     */
    public static void handleFollowMessage(ChatExtra msgInfo) {
        JSONObject extra = JsonUtils.parseObject(msgInfo.extraText);
        if (extra != null) {
            JSONObject result = JsonUtils.getObject(extra, "result");
            int type = JsonUtils.get(extra, "type", 0).intValue();
            RewardNotice notice = new RewardNotice(result);
            if (1 == notice.status) {
                msgInfo.type = 116;
                msgInfo.subType = type;
                msgInfo.rawData = notice;
                msgInfo.label = StringUtils.isEmpty(notice.msg) ? ResUtils.getString(R.string.chating_item_follow_ta_look_you) : notice.msg;
                msgInfo.offset = notice.uid;
            }
        }
    }
}
