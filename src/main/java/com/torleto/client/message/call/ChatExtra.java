/*
 * Carries the extension data of one IM message as typed fields plus two string-keyed maps,
 * chatJson and extJson. The maps come from JSON text through parseChatJson and parseExtJson, or
 * are built key by key with putChat and putExt. The get...JsonString methods turn them back into
 * text. readChargeFields, readBlFields and readReplayFields copy billing values out of chatJson
 * into the typed fields, so chatJson must be filled before they run; only readReplayFields
 * tolerates a null map.
 */
package com.torleto.client.message.call;

import android.text.TextUtils;

import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSON;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.platform.tools.AppLogs;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public class ChatExtra {
    public int type = 0;
    public int subType = 0;
    public int status = -1;
    public String content;
    public String title;
    public String remark;
    public int retry = 0;
    public long sequence;
    public int priority = 0;
    public long expireTime;
    public long createdAt = 0;
    public long updatedAt = 0;
    public long sendTime;
    public int counter;
    public int flags;
    public float profitValue;//金额
    public float replayProfit;//金额
    public long ccOrder;//订单号
    public int extraCount;
    public String label;
    public int category;
    public long serverId;
    public long uid;
    public int level;
    public int chatCharge; // 是否计费标识
    public long offset = 0;
    public Object payload;
    public String ccSign;//支付标识
    public int blId;
    public int blType;
    public MediaAttachment attachment = null; // 附件信息
    public String prefix = ""; // 前缀
    public MsgTypeEnum msgType = MsgTypeEnum.undef;
    public Object rawData = null; // 原始数据
    public Map<String, Object> chatJson;
    public Map<String, Object> extJson;
    public SessionTypeEnum sessionType = SessionTypeEnum.None;
    public IMMessage imMessage = null; // 此消息对应的IM消息
    public String extra;
    public String tokenSign;
    public String extraText;
    public double value = 0.0;
    public double ratio; // 比例 (int15)
    public long senderId; // a group message's sender, 0 in a private chat
    public String senderName;
    public String hintContent; // a notice's text (subType 100052)
    public String tag; // 标记 (text2): an album photo url on user cards
    public String extraValue; // a notice's extra value: an icon url, an order id
    public int collectFlag; // a collection row (type 121): 0 shows the collection label

    /**
     * Empty text counts as success and leaves extJson as it was. On a parse error the exception is
     * logged, extJson keeps its previous value, and false is returned.
     */
    public  boolean parseExtJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        boolean ok = true;
        try {
            extJson = JSON.parseObject(json);
        } catch (Exception e) {
            ok = false;
            AppLogs.logException(e);
        }
        return ok;
    }

    /**
     * Same contract as parseExtJson, applied to chatJson.
     */
    public boolean parseChatJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        boolean ok = true;
        try {
            chatJson = JSON.parseObject(json);
        } catch (Exception e) {
            ok = false;
            AppLogs.logException(e);
        }
        return ok;
    }

    /**
     * Each key absent from chatJson resets its field to 0 or "". A present value is turned to text
     * and parsed with 0 as the fallback. For example, {"chat_charge":"1","cc_profitValue":"2.5"}
     * gives chatCharge 1, profitValue 2.5, ccOrder 0 and ccSign "".
     */
    public  void readChargeFields() {
        chatCharge = chatJson.get("chat_charge") == null ? 0 : StringUtils.parseInt(chatJson.get("chat_charge").toString(), 0);
        ccOrder = chatJson.get("cc_ord") == null ? 0 : StringUtils.parseLong(chatJson.get("cc_ord").toString(), 0L);
        profitValue = chatJson.get("cc_profitValue") == null ? 0 : StringUtils.parseFloat(chatJson.get("cc_profitValue").toString(), (float) 0);
        ccSign = chatJson.get("cc_sign") == null ? "" : chatJson.get("cc_sign").toString();
    }

    public boolean isSupportedType() {
        return (type == 0
                || type == 1
                || type == 3
                || type == 5)
                ;
    }

    /**
     * The test is strictly positive, so a profit of 0 or below counts as none.
     */
    public boolean hasProfit() {
        return profitValue > 0;
    }

    /**
     * Writes into chatJson only; the type field of this object is not touched.
     */
    public void setPrivateCommand() {
        putChat("cmd", "private");
        putChat("type", 0);
    }

    public String getExtJsonString() {
        String text = "";
        // Returns "" rather than null when the map is null or empty, or when the serializer gives
        // null.
        if (extJson != null && extJson.size()>0) {
            String data = JsonUtils.toJsonString(extJson);
            if (data != null) {
                text = data;
            }
        }
        return text;
    }

    public String getChatJsonString() {
        String text = "";
        if (chatJson != null && chatJson.size()>0) {
            String data = JsonUtils.toJsonString(chatJson);
            if (data != null) {
                text = data;
            }
        }
        return text;
    }

    /**
     * 写入扩展字段
     */
    public void putExt(String key, Object value) {
        if (extJson == null) {
            // The map is created lazily with a small initial capacity, and HashMap grows as keys
            // are added. A map that came from parseExtJson is written into directly.
            extJson = new HashMap<>(1);
        }
        extJson.put(key, value);
    }

    public void putChat(String key, Object value) {
        if (chatJson == null) {
            chatJson = new HashMap<>(1);
        }
        chatJson.put(key, value);
    }

    /**
     * Needs chatJson to be set; missing keys give 0.
     */
    public void readBlFields() {
        blId = chatJson.get("bl_id") == null ? 0 : StringUtils.parseInt(chatJson.get("bl_id").toString(), 0);
        blType = chatJson.get("bl_type") == null ? 0 : StringUtils.parseInt(chatJson.get("bl_type").toString(), 0);
    }

    /**
     * Also refreshes the four charge fields the same way readChargeFields does, but does nothing
     * when chatJson is null.
     */
    public void readReplayFields() {
        if(chatJson!=null){
            chatCharge = chatJson.get("chat_charge") == null ? 0 : StringUtils.parseInt(chatJson.get("chat_charge").toString(), 0);
            ccOrder = chatJson.get("cc_ord") == null ? 0 : StringUtils.parseLong(chatJson.get("cc_ord").toString(), 0L);
            profitValue = chatJson.get("cc_profitValue") == null ? 0 : StringUtils.parseFloat(chatJson.get("cc_profitValue").toString(), (float) 0);
            ccSign = chatJson.get("cc_sign") == null ? "" : chatJson.get("cc_sign").toString();
            long replayOrder = chatJson.get("cc_replay_ord") == null ? 0 : StringUtils.parseLong(chatJson.get("cc_replay_ord").toString(), 0L);
            String replaySing = chatJson.get("cc_replay_sign") == null ? "" : chatJson.get("cc_replay_sign").toString();
            // Unlike the other fields, replayProfit keeps its previous value when the key is
            // absent. A present value is parsed with 0 as the fallback.
            replayProfit = chatJson.get("cc_replay_profitValue") == null ? replayProfit: StringUtils.parseFloat(chatJson.get("cc_replay_profitValue").toString(), (float) 0);
        }
    }
}
