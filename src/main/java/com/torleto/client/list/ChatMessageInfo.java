package com.torleto.client.list;

import android.content.Intent;

import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.storage.MessageDao;
import com.torleto.jtycore.R;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;

/**
 * Carries one chat event: sender id, type, content, command and time, plus read-receipt fields.
 * readJson, also reached through setExtra, takes only cmd and the type code from a JSON object.
 * The receipt's message id shares the content field, so setMsgId and setContent overwrite each
 * other. apply forwards to sendPrivateRead, which marks that message read in MessageDao and, only
 * on success, posts an event on EventBus.
 */
public class ChatMessageInfo {

    private long userId;

    private int type;
    private int typeCode;

    private String content;

    private String cmd;

    private long time;


    public void setContent(String content) {
        this.content = content;
    }
    public long getUserId() {
        return userId;
    }
    public String getContent() {
        return content;
    }
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    public long getTime() {
        return time;
    }
    public int getTypeCode() {
        return typeCode;
    }
    public boolean isContentEmpty() {
        return StringUtils.isEmpty(content);
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
    public void setTime(long time) {
        this.time = time;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
    public String getCmd() {
        return cmd;
    }

    public void readJson(JSONObject jsonObject) {
        // A null object leaves cmd and typeCode unchanged.
        if (jsonObject != null) {
            cmd = JsonUtils.getString(jsonObject, "cmd");
            // A missing "type" key yields the -1 fallback passed here.
            typeCode = JsonUtils.getInt(jsonObject, "type", -1);
        }
    }

    // The read receipt (event 100050) as ImMessageHelper and CustomAttachment carry it: msgId is
    // the message's uuid, kept in content; startAt and endAt give a time range instead.
    private int msgType;
    private long startAt;
    private long endAt;

    public int getMsgType() {
        return msgType;
    }
    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
    public String getMsgId() {
        return content;
    }
    public void setMsgId(String msgId) {
        this.content = msgId;
    }
    public long getStartAt() {
        return startAt;
    }
    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }
    public long getEndAt() {
        return endAt;
    }
    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }
    /** A range read receipt: it carries startAt/endAt in place of a msgId. */
    public boolean hasContent() {
        // Example: startAt 0 and endAt 1500 gives true, while both at 0 gives false.
        return startAt > 0 || endAt > 0;
    }
    public void setExtra(JSONObject ext) {
        readJson(ext);
    }
    /** Marks the received read receipt's message as read (sendPrivateRead). */
    public boolean apply() {
        return sendPrivateRead();
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public boolean sendPrivateRead() {
        // Empty or null content returns false before any storage call.
        if (!StringUtils.isEmpty(content)) {
            // The DAO's boolean decides the outcome; when it is false, no event is posted.
            boolean marked = MessageDao.markPrivateRead(content);
            if (marked) {
                // The intent carries the message id, a localized notice text and the value 185
                // under "nofince"; it is posted with event code 179.
                Intent intent = new Intent();
                intent.putExtra("id", content);
                intent.putExtra("content", ResUtils.getString(R.string.chat_private_read_msg));
                intent.putExtra("nofince", 185);
                EventBus.getInstance().post(179, intent);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
