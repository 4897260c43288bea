/*
 * Normalizes push notifications from several push SDK message types and from a plain payload map
 * into one PushMessageInfo with notify id, title, content, target uid and command. It also builds
 * the outgoing payload. buildPayload nests the title and body under apsField.alert and puts uid
 * and command at the top level as dt_uid and dt_cmd, the keys and layout fromMap reads. setPayload
 * and fillApnsPayload fill that payload for an IM message or a call notification option.
 */
package com.torleto.client.platform.im;

import android.text.TextUtils;

import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.Map;

public class PushMessageInfo {
    /**
     * Fields keep their defaults, 0 or empty, when the source lacks them; PushIntentRouter picks
     * its branch from cmd and its target from uid.
     */
    public int notifyId = 0;
    public long uid = 0;
    public String title = "";
    public String content = "";
    public int cmd = 0;

    public static PushMessageInfo fromUMessage(UMessage uMessage) {
        if (uMessage == null)
            return null;
        PushMessageInfo pushMessage = new PushMessageInfo();
        pushMessage.notifyId = uMessage.builder_id;
        pushMessage.title = uMessage.title != null ? uMessage.title : uMessage.ticker;
        pushMessage.content = uMessage.text != null ? uMessage.text : "";
        if (!TextUtils.isEmpty(uMessage.custom)) {
            String strCustom = uMessage.custom;
        }
        if (uMessage.extra != null && uMessage.extra.size() > 0) {
            Map<String, String> extra = uMessage.extra;
            // Values are read as strings and parsed with a fallback of 0, so a missing dt_uid or
            // dt_cmd leaves 0.
            if (extra.containsKey("dt_uid")) {
                pushMessage.uid = StringUtils.toLong(extra.get("dt_uid").toString(), 0L);
            }
            if (extra.containsKey("dt_link")) {
                String dt_link = extra.get("dt_link").toString();
            }
            if (extra.containsKey("dt_cmd")) {
                pushMessage.cmd = StringUtils.toInt(extra.get("dt_cmd").toString(), 0);
            }
            if (extra.containsKey("dt_ext")) {
                String dt_ext = extra.get("dt_ext").toString();
            }
        }
        return pushMessage;
    }

    public static PushMessageInfo fromMzPush(MzPushMessage uMessage) {
        if (uMessage == null)
            return null;
        PushMessageInfo pushMessage = new PushMessageInfo();
        pushMessage.notifyId = uMessage.getNotifyId();
        pushMessage.title = uMessage.getTitle();
        if (pushMessage.title == null)
            pushMessage.title = "";
        pushMessage.content = uMessage.getContent();
        if (pushMessage.content == null)
            pushMessage.content = "";
        if (!TextUtils.isEmpty(uMessage.getSelfDefineContentString())) {
            // Here the custom data is a JSON string instead of a map; JsonUtils supplies 0
            // defaults for absent keys.
            JSONObject json = JsonUtils.parseObject(uMessage.getSelfDefineContentString());
            if (json != null) {
                pushMessage.uid = JsonUtils.getLong(json, "dt_uid", 0L);
                String dt_link = JsonUtils.optString(json, "dt_link", "");
                pushMessage.cmd = JsonUtils.getInt(json, "dt_cmd", 0);
                String dt_ext = JsonUtils.optString(json, "dt_ext", "");
            }
        }
        return pushMessage;
    }

    public static PushMessageInfo fromMiPush(MiPushMessage uMessage) {
        if (uMessage == null)
            return null;
        PushMessageInfo pushMessage = new PushMessageInfo();
        pushMessage.title = uMessage.getTitle();
        pushMessage.content = uMessage.getDescription();
        pushMessage.notifyId = uMessage.getNotifyId();
        if (uMessage.getExtra() != null && uMessage.getExtra().size() > 0) {
            Map<String, String> extra = uMessage.getExtra();
            if (extra.containsKey("dt_uid")) {
                pushMessage.uid = StringUtils.toLong(extra.get("dt_uid").toString(), 0L);
            }
            if (extra.containsKey("dt_link")) {
                String dt_link = extra.get("dt_link").toString();
            }
            if (extra.containsKey("dt_cmd")) {
                pushMessage.cmd = StringUtils.toInt(extra.get("dt_cmd").toString(), 0);
            }
            if (extra.containsKey("dt_ext")) {
                String dt_ext = extra.get("dt_ext").toString();
            }
        }
        return pushMessage;
    }

    /**
     * A null message gives null; otherwise the result comes from fromMap, which also returns null
     * for a null or empty payload.
     */
    public static PushMessageInfo fromIMMessage(IMMessage msg) {
        return (msg == null ? null : fromMap(msg.getPushPayload()));
    }

    public static PushMessageInfo fromMap(Map payload) {
        if (payload != null && payload.size() > 0) {
            PushMessageInfo pushMessage = new PushMessageInfo();
            if (payload.containsKey("dt_uid")) {
                pushMessage.uid = StringUtils.toLong(payload.get("dt_uid").toString(), 0L);
            }
            if (payload.containsKey("dt_link")) {
                String dt_link = payload.get("dt_link").toString();
            }
            if (payload.containsKey("dt_cmd")) {
                pushMessage.cmd = StringUtils.toInt(payload.get("dt_cmd").toString(), 0);
            }
            if (payload.containsKey("dt_ext")) {
                String dt_ext = payload.get("dt_ext").toString();
            }
            // Title and body come only from the nested apsField.alert map that buildPayload
            // writes; each level is checked with instanceof, so a differently shaped payload
            // leaves title and content empty.
            if (payload.containsKey("apsField") && payload.get("apsField") instanceof Map) {
                Map apsField = (Map) payload.get("apsField");
                if (apsField != null && apsField.size() > 0) {
                    if (apsField.containsKey("alert") && apsField.get("alert") instanceof Map) {
                        Map alert = (Map) apsField.get("alert");
                        if (alert.containsKey("title")) {
                            pushMessage.title = alert.get("title").toString();
                        }
                        if (alert.containsKey("body")) {
                            pushMessage.content = alert.get("body").toString();
                        }
                    }
                }
            }
            return pushMessage;
        }
        return null;
    }

    public static PushMessageInfo fromVivo(com.vivo.push.r.c_2 uMessage) {
        if (uMessage == null)
            return null;
        PushMessageInfo pushMessage = new PushMessageInfo();
        pushMessage.title = uMessage.m();
        pushMessage.content = uMessage.c();
        pushMessage.notifyId = (int) uMessage.f();
        // uid and cmd come from the message's string map with a fallback of 0; this source reads
        // map values directly as strings, without toString.
        if (uMessage.h() != null && uMessage.h().size() > 0) {
            pushMessage.uid = StringUtils.toLong(uMessage.h().get("dt_uid"), 0L);
            String dt_link = uMessage.h().get("dt_link");
            pushMessage.cmd = StringUtils.toInt(uMessage.h().get("dt_cmd"), 0);
            String dt_ext = uMessage.h().get("dt_ext");

        }
        return pushMessage;
    }

    public static void setPayload(IMMessage message, long appendix, String src) {
        if (message == null)
            return;
        // A uid of 0 or less is replaced by the system user id; the display name is looked up
        // through CallDataHolder only when the resulting id is positive, otherwise the title is
        // empty.
        if (appendix <= 0)
            appendix = UserSession.SYSTEM_USER_ID;
        // src becomes the alert body and the command is 0, so no dt_cmd key is written.
        HashMap<String, Object> payload = buildPayload(appendix > 0 ? CallDataHolder.getInstance().getProfile(appendix, true).pickDisplayName(false, null) : "", src, appendix, null, 0);
        if (payload != null && payload.size() > 0) {
            message.setPushPayload(payload);
        }
    }

    public static void fillApnsPayload(int msgId, AVChatNotifyOption option, long appendix, String src) {
        if (option == null)
            return;
        if (appendix <= 0)
            appendix = UserSession.SYSTEM_USER_ID;
        // Same payload as setPayload except msgId is passed as the command, so a positive msgId
        // appears as dt_cmd; the JSON text is assigned to apnsPayload only when it is non-empty.
        HashMap<String, Object> payload = buildPayload(appendix > 0 ? CallDataHolder.getInstance().getProfile(appendix, true).pickDisplayName(false, null) : "", src, appendix, null, msgId);
        if (payload != null && payload.size() > 0) {
            String jsonStr = JsonUtils.toJson(payload);
            if (!StringUtils.isEmpty(jsonStr))
                option.apnsPayload = jsonStr;
        }
    }

    public static HashMap<String, Object> buildPayload(String pushTitle, String alert, long uid, String link, int extra) {
        // The result always holds apsField, so callers' size checks pass; the other keys appear
        // only when their inputs are non-empty or positive.
        HashMap<String, Object> payload = new HashMap<>(1);

        JSONObject apsField = new JSONObject();
        apsField.put("mutable-content", 1);
        apsField.put("sound", "msg_recv");

        JSONObject alertMap = new JSONObject();
        if (!TextUtils.isEmpty(pushTitle)) {
            // Newlines are stripped from the title and body; the body is stored even when null or
            // empty, unlike the title.
            pushTitle = pushTitle.replaceAll("\n", "");
            alertMap.put("title", pushTitle);
        }
        alert = (!StringUtils.isEmpty(alert) ? alert.replaceAll("\n", "") : alert);
        alertMap.put("body", alert);

        apsField.put("alert", alertMap);

        payload.put("apsField", apsField);

        // The cleaned title is also written at the top level as pushTitle.
        if (!TextUtils.isEmpty(pushTitle)) {
            payload.put("pushTitle", pushTitle);
        }
        // Example: uid 12, link null and extra 0 yield dt_uid 12 with no dt_link or dt_cmd.
        if (uid > 0) {
            payload.put("dt_uid", uid);
        }
        if (!TextUtils.isEmpty(link)) {
            payload.put("dt_link", link);
        }
        if (extra > 0) {
            payload.put("dt_cmd", extra);
        }

        return payload;
    }
}
