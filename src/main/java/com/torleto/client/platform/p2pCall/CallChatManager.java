package com.torleto.client.platform.p2pCall;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.callback.Task;
import app.json.JsonUtils;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.vcloud.video.effect.VideoEffect;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.message.call.CallInfo;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.platform.p2pCall.bridge.CallChatSurfaceViewRenderer;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.tools.AlertManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The one running call: dials (startCall), answers (accept) and ends (hangUp) it through the
 * AVChatManager of the IM client, follows the other side's answer, hang-up, busy reply and the
 * time-out, rings while the call is not answered, and reports to the call screen through its
 * message handler (the what codes of CallChatPanel.handleMessage: 898 the other side hung up,
 * 891 the server refused the call, 894 refused, 895 no answer, 897 busy, 889 the call failed, 918 the running seconds, 919 close;
 * and of the panels' dispatchMessage: 896 connected, shows the call's buttons, 903 starts the call's views and timer).
 */
public class CallChatManager {

    public static final int MSG_FAILED = 889;
    public static final int MSG_START_FAILED = 891;
    public static final int MSG_REFUSED = 894;
    public static final int MSG_NO_ANSWER = 895;
    public static final int MSG_BUSY = 897;
    public static final int MSG_PEER_HUNG_UP = 898;
    public static final int MSG_REFRESH = 896;
    public static final int MSG_START = 903;
    public static final int MSG_TIMER = 918;
    public static final int MSG_CLOSE = 919;
    /** The control command of a callee that is in another call. */
    public static final byte COMMAND_BUSY = 9;

    private static CallChatManager instance;

    /** The running call, or with create a new idle one when there is none. */
    public static synchronized CallChatManager getOrCreateInstance(boolean create) {
        if (instance == null && create) {
            instance = new CallChatManager();
        }
        return instance;
    }

    /** True while no call is being made, rung or held. */
    public static synchronized boolean isIdle() {
        return instance == null || instance.idle;
    }

    /** A call that the local user's side answers by itself (the caller asked for auto-accept). */
    public static boolean checkCallFlag(CallInfo info) {
        return info != null && info.muted;
    }

    /** Sends a control command (9: busy) to the other side of the call that info describes. */
    public static void sendControlCommand(CallInfo info, byte command) {
        if (info != null && info.chatId > 0) {
            AVChatManager.getInstance().sendControlCommand(info.chatId, command, null);
        }
    }

    /**
     * Sets up the manager for a call the local user makes (caller) or receives; false when a call is running.
     * A call made earlier that its screen never dialled (the screen failed while it was built) gives way to a new one.
     */
    public static synchronized boolean prepare(CallInfo info, boolean caller) {
        if (!isIdle() && caller && instance.caller && instance.state == CallStateEnum.CREATECALL) {
            instance.end(0);
        }
        if (!isIdle()) {
            return false;
        }
        instance = new CallChatManager();
        instance.callInfo = info;
        instance.caller = caller;
        instance.idle = false;
        instance.peerName = info.remark;
        if (caller) {
            instance.setState(CallStateEnum.CREATECALL);
        } else {
            instance.setState(info.chatType == CallChatTypeEnum.VIDEO ? CallStateEnum.INCOMING_VIDEO_CALLING : CallStateEnum.INCOMING_AUDIO_CALLING);
            instance.observe(true);
            AlertManager.getCallPlayer().startRinging();
        }
        return true;
    }

    public CallInfo callInfo;
    public CallStateEnum state = CallStateEnum.INVALID;
    /** The same state, under the name the video view reads. */
    public CallStateEnum callState = CallStateEnum.INVALID;
    public final AtomicBoolean connected = new AtomicBoolean(false);
    public final Session session = new Session();
    public boolean idle = true;
    /** Set while the call screen has a dialog or page of its own open over it. */
    public boolean active = false;
    public String peerName;
    public int callFlags = 0;

    public static class Session {
        public volatile boolean connected;
    }

    private boolean caller;
    /** The server's record of the call (makeChatTalkCall), on the caller's side. */
    private String serverKey;
    private long connectTime;
    private Handler messageHandler;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean micMuted;
    private boolean videoMuted;
    private boolean remoteVideoReady;
    private VideoEffect.FilterType filterType;
    private float filterLevel;
    private float filterLevelRatio;
    private float contrast;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (connected.get()) {
                sendEvent(MSG_TIMER, (SystemClock.elapsedRealtime() - connectTime) / 1000);
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Observer<AVChatCommonEvent> ackObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent event) {
            if (!isThisCall(event.getChatId())) {
                return;
            }
            if (event.getEvent() == AVChatEventType.CALLEE_ACK_AGREE) {
                establish();
            } else {
                end(MSG_REFUSED);
            }
        }
    };

    private final Observer<AVChatCommonEvent> hangUpObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent event) {
            if (isThisCall(event.getChatId())) {
                end(MSG_PEER_HUNG_UP);
            }
        }
    };

    private final Observer<AVChatTimeOutEvent> timeoutObserver = new Observer<AVChatTimeOutEvent>() {
        @Override
        public void onEvent(AVChatTimeOutEvent event) {
            if (!connected.get() && !idle) {
                end(MSG_NO_ANSWER);
            }
        }
    };

    private final Observer<AVChatControlEvent> controlObserver = new Observer<AVChatControlEvent>() {
        @Override
        public void onEvent(AVChatControlEvent event) {
            if (isThisCall(event.getChatId()) && event.getControlCommand() == COMMAND_BUSY) {
                AVChatManager.getInstance().hangUp2(event.getChatId(), null);
                end(MSG_BUSY);
            }
        }
    };

    private boolean isThisCall(long chatId) {
        return !idle && callInfo != null && callInfo.chatId == chatId;
    }

    private void observe(boolean register) {
        AVChatManager manager = AVChatManager.getInstance();
        manager.observeCalleeAckNotification(ackObserver, register);
        manager.observeHangUpNotification(hangUpObserver, register);
        manager.observeTimeoutNotification(timeoutObserver, register);
        manager.observeControlNotification(controlObserver, register);
    }

    private void setState(CallStateEnum value) {
        state = value;
        callState = value;
    }

    public boolean isInState(int code) {
        return state.ordinal() == code;
    }

    public boolean isCaller() {
        return caller;
    }

    public boolean isVideoCall() {
        return callInfo != null && callInfo.chatType == CallChatTypeEnum.VIDEO;
    }

    public boolean isEstablished() {
        return connected.get();
    }

    public boolean isCallActive() {
        return !idle && connected.get();
    }

    public boolean isRemoteVideoReady() {
        return remoteVideoReady;
    }

    /** The local user's side answers by itself when the call asks for it (the caller's auto-accept). */
    public boolean isSpecialAccount() {
        return !caller && callInfo != null && callInfo.answered;
    }

    /** The wall-clock time (System.currentTimeMillis()) when the call connected, as the floating ball counts from it; 0 before. */
    public long getConnectTime() {
        return connectTime == 0 ? 0 : System.currentTimeMillis() - (SystemClock.elapsedRealtime() - connectTime);
    }

    /**
     * Records the call on the server (makeChatTalkCall), which answers with the call's id and the
     * signature the callee checks, or refuses it (the balance does not cover a minute, the callee
     * takes no such calls): the screen is told 891 with a Task that carries the server's message. Then dials the callee (callInfo.videoId) with
     * the call's JSON as the extra the callee parses.
     */
    public void startCall() {
        if (callInfo == null || idle) {
            return;
        }
        setState(isVideoCall() ? CallStateEnum.OUTGOING_VIDEO_CALLING : CallStateEnum.OUTGOING_AUDIO_CALLING);
        observe(true);
        AlertManager.getCallPlayer().startRinging(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = ApiRequests.makeChatTalkCall(callInfo);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCallRecorded(response);
                    }
                });
            }
        }).start();
    }

    private void onCallRecorded(ApiResponse response) {
        if (idle) {
            return;
        }
        JSONObject result = response.responded && response.isSuccess() ? response.getResult() : null;
        if (result == null) {
            Task refusal = null;
            if (response.responded) {
                refusal = new Task(null, response.getMsg());
                refusal.setErrorInfo(response);
            }
            end(MSG_START_FAILED, refusal);
            return;
        }
        serverKey = JsonUtils.getString(result, "key");
        callInfo.account = JsonUtils.optString(result, "callId", callInfo.account);
        callInfo.note = JsonUtils.getString(result, "callSign");
        dial();
    }

    private void dial() {
        AVChatNotifyOption option = new AVChatNotifyOption();
        CallUtils.showPushNotify(0, callInfo.chatType, option, callInfo.callerId);
        option.extendMessage = CallUtils.buildCallJson(callInfo);
        AVChatManager.getInstance().call2(ImMessageHelper.sequenceToString(callInfo.videoId), CallUtils.toAVChatType(callInfo.chatType), option, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                callInfo.chatId = data.getChatId();
            }

            @Override
            public void onFailed(int code) {
                end(MSG_FAILED);
            }

            @Override
            public void onException(Throwable exception) {
                end(MSG_FAILED);
            }
        });
    }

    /** Tells the server that the call was picked up (action 1) or ended (2); only the caller's side holds the server's key. */
    private void report(final int action, final int hangUpType) {
        final String key = serverKey;
        if (key == null) {
            return;
        }
        final String callId = callInfo.account;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiRequests.updateChatTalkCall(key, callId, action, hangUpType);
            }
        }).start();
    }

    /** Answers the ringing call. */
    public void accept() {
        if (idle || caller || connected.get()) {
            return;
        }
        setState(isVideoCall() ? CallStateEnum.VIDEO_CONNECTING : CallStateEnum.AUDIO_CONNECTING);
        AVChatManager.getInstance().accept2(callInfo.chatId, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                establish();
            }

            @Override
            public void onFailed(int code) {
                end(MSG_FAILED);
            }

            @Override
            public void onException(Throwable exception) {
                end(MSG_FAILED);
            }
        });
    }

    /**
     * Ends the call from this side (2 hung up or refused, 20 the caller cancelled, 24 no
     * permission, 25 ended by the server). The screen is told to close for 24 and 25, where no
     * view asked for it.
     */
    public void hangUp(int reason) {
        if (idle) {
            return;
        }
        setState(CallStateEnum.HANGUPING);
        if (callInfo.chatId > 0) {
            AVChatManager.getInstance().hangUp2(callInfo.chatId, null);
        }
        end(reason == 24 || reason == 25 ? MSG_CLOSE : 0);
    }

    private void establish() {
        if (idle || connected.getAndSet(true)) {
            return;
        }
        AlertManager.getCallPlayer().stopRinging();
        session.connected = true;
        remoteVideoReady = isVideoCall();
        connectTime = SystemClock.elapsedRealtime();
        setState(isVideoCall() ? CallStateEnum.VIDEO : CallStateEnum.AUDIO);
        report(1, 0);
        sendEvent(MSG_REFRESH);
        sendEvent(MSG_START);
        handler.post(ticker);
    }

    /** Ends the call on this side and tells the screen why (what 0: nothing to tell). */
    private void end(int what) {
        end(what, null);
    }

    /** Ends the call and tells the screen what, with obj (a refusal's Task carries the server's message). */
    private void end(int what, Object obj) {
        synchronized (CallChatManager.class) {
            if (idle) {
                return;
            }
            idle = true;
            if (instance == this) {
                instance = null;
            }
        }
        AlertManager.getCallPlayer().stopRinging();
        handler.removeCallbacks(ticker);
        observe(false);
        report(2, connected.get() ? 1 : 2);
        connected.set(false);
        session.connected = false;
        setState(CallStateEnum.HANGUPEND);
        if (what != 0) {
            sendEvent(what, obj);
        }
    }

    public void setMessageHandler(Handler handler) {
        this.messageHandler = handler;
    }

    public void clearMessageHandler() {
        this.messageHandler = null;
    }

    public void sendEvent(int what) {
        sendEvent(what, null);
    }

    private void sendEvent(int what, Object obj) {
        Handler target = messageHandler;
        if (target != null) {
            Message.obtain(target, what, obj).sendToTarget();
        }
    }

    // ---- media: handed to the call service, which renders nothing here

    public void setMicMuted(boolean muted) {
        micMuted = muted;
        AVChatManager.getInstance().muteLocalAudio(muted);
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void setSpeakerEnabled(boolean enabled) {
        AVChatManager.getInstance().setSpeaker(enabled);
    }

    public void muteVideo() {
        videoMuted = true;
        AVChatManager.getInstance().muteLocalVideo(true);
        if (connected.get()) {
            setState(CallStateEnum.VIDEO_OFF);
        }
    }

    public void unmuteVideo() {
        videoMuted = false;
        AVChatManager.getInstance().muteLocalVideo(false);
        if (connected.get() && isVideoCall()) {
            setState(CallStateEnum.VIDEO);
        }
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public void switchCamera() {
        if (AVChatManager.getInstance().getVideoCapturer() != null) {
            AVChatManager.getInstance().getVideoCapturer().switchCamera();
        }
    }

    public void pausePreview() {
        AVChatManager.getInstance().stopVideoPreview();
    }

    public void resumePreview() {
        if (isVideoCall() && !idle) {
            AVChatManager.getInstance().startVideoPreview();
        }
    }

    public void setLocalRenderer(CallChatSurfaceViewRenderer renderer) {
        AVChatManager.getInstance().setupLocalVideoRender(renderer, false, 2);
    }

    public void setRemoteRenderer(CallChatSurfaceViewRenderer renderer) {
        if (callInfo != null) {
            long peer = caller ? callInfo.videoId : callInfo.callerId;
            AVChatManager.getInstance().setupRemoteVideoRender(ImMessageHelper.sequenceToString(peer), renderer, false, 2);
        }
    }

    /** Detaches the local and/or remote render (a view that goes away). */
    public void updateRenderers(boolean local, boolean remote) {
        if (local) {
            AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        }
        if (remote && callInfo != null) {
            long peer = caller ? callInfo.videoId : callInfo.callerId;
            AVChatManager.getInstance().setupRemoteVideoRender(ImMessageHelper.sequenceToString(peer), null, false, 0);
        }
    }

    public void setFilterType(VideoEffect.FilterType type) {
        filterType = type;
    }

    public void setFilterLevel(float level) {
        filterLevel = level;
    }

    public void setFilterLevelRatio(float ratio) {
        filterLevelRatio = ratio;
    }

    public void setContrast(float value) {
        contrast = value;
    }
}
