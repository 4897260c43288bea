package com.torleto.client.call;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.message.call.CallInfo;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.platform.p2pCall.CallUtils;
import com.torleto.client.ui.activity.UiCallChatMain;
import com.torleto.platform.enums.CallChatTypeEnum;

import app.core.AppContext;

/** Starts the call screen for a call the user makes, or for one that comes in. */
public class CallStarter {

    private static long lastCallId = 0;

    /** Makes a call to uid; mode 1 is a call the caller pays for (CallInfo.mode). False while another call runs. */
    public static boolean startCall(Context context, long uid, CallChatTypeEnum type, int mode) {
        if (uid <= 0 || type == null || type == CallChatTypeEnum.UNKNOWN) {
            return false;
        }
        CallInfo info = new CallInfo();
        info.callerId = UserSession.userId;
        info.videoId = uid;
        info.chatType = type;
        info.mode = mode;
        info.code = 200001;
        info.account = nextCallId();
        info.remark = ImMessageHelper.sequenceToString(uid);
        if (!CallChatManager.prepare(info, true)) {
            return false;
        }
        showCallScreen(context);
        return true;
    }

    /** A call that came in: rings and opens the call screen, or answers busy while a call runs. */
    public static boolean tryStartCall(CallInfo info) {
        if (!CallChatManager.prepare(info, false)) {
            CallChatManager.sendControlCommand(info, CallChatManager.COMMAND_BUSY);
            return false;
        }
        showCallScreen(AppContext.getApplication());
        return true;
    }

    /** A call invitation pushed by the server (code 200001). */
    public static boolean handleCallInvite(JSONObject json) {
        CallInfo info = CallUtils.parseCallInfo(null, json != null ? json.toString() : null);
        if (!info.enabled || info.callerId <= 0) {
            return false;
        }
        info.videoId = UserSession.userId;
        info.answered = true;
        return tryStartCall(info);
    }

    /** Opens (or brings back) the call screen of the running call. */
    public static void showCallScreen(Context context) {
        if (CallChatManager.isIdle()) {
            return;
        }
        Intent intent = new Intent(context, UiCallChatMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /** The call screen's lights and proximity handling apply while a call is being made or held. */
    public static boolean isCallEnabled() {
        return !CallChatManager.isIdle();
    }

    public static boolean isCallInProgress() {
        CallChatManager manager = CallChatManager.getOrCreateInstance(false);
        return manager != null && manager.isCallActive();
    }

    private static synchronized String nextCallId() {
        long id = System.currentTimeMillis();
        if (id <= lastCallId) {
            id = lastCallId + 1;
        }
        lastCallId = id;
        return UserSession.userId + "-" + id;
    }
}
