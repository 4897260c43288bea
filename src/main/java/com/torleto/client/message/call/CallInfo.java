/*
 * Holds the state of one audio or video call and fills the caller, chat id and call type from a
 * NetEase AVChatData. getTargetId picks the peer id according to mode.
 */
package com.torleto.client.message.call;

import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

public class CallInfo {
    public long callerId; // uid
    public long videoId;

    public String account; // 账号
    public String note;
    public String remark;
    public boolean answered;

    public int code; // 通话返回的状态码
    public long chatId; // 会话Id
    public int channelType = 0;
    public int timeoutSeconds = 7200;

    public int state = 0;

    public int mode = 0;

    public boolean muted = false;

    public CallChatTypeEnum chatType = CallChatTypeEnum.UNKNOWN;

    public boolean enabled = true;

    /** Set for a call made again after it dropped (the server records it as method 1). */
    public boolean reconnect = false;

    /**
     * The chat id is taken from any non-null data. The caller and chat type are overwritten only
     * when changeCaller is true or no positive callerId is set yet. A null data changes nothing.
     */
    public void applyChatData(AVChatData data, boolean changeCaller) {
        if (data != null) {
            this.chatId = data.getChatId();
        }
        if (!changeCaller && this.callerId > 0) {
            return;
        }
        if (data != null) {
            this.callerId = ImMessageHelper.parseSequence(data.getAccount());
            // Only AUDIO and VIDEO map across; any other SDK chat type becomes UNKNOWN.
            switch (data.getChatType()) {
                case AUDIO:
                    this.chatType = CallChatTypeEnum.AUDIO;
                    break;
                case VIDEO:
                    this.chatType = CallChatTypeEnum.VIDEO;
                    break;
                default:
                    this.chatType = CallChatTypeEnum.UNKNOWN;
                    break;
            }
        }
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public boolean isSuccess() {
        return code == 200001;
    }

    public long getTargetId() {
        // Mode 1 targets videoId; every other mode, including the default 0, targets callerId.
        if (mode == 1) {
            return videoId;
        } else {
            return callerId;
        }
    }
}
