package com.torleto.client.entity.user;

import com.alibaba.fastjson.JSONObject;

/** A chat partner's voice and video call prices and whether each is open, as the server pushes them. */
public class UserChatTalkInfo {
    public int voiceMoney;
    public int videoMoney;
    public int voiceOnline;
    public int videoOnline;

    /** Reads the prices; false when there is no message. */
    public boolean parse(JSONObject json) {
        if (json == null) {
            return false;
        }
        voiceMoney = json.getIntValue("voiceMoney");
        videoMoney = json.getIntValue("videoMoney");
        voiceOnline = json.getIntValue("voiceOnline");
        videoOnline = json.getIntValue("videoOnline");
        return true;
    }
}
