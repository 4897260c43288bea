// Stand-in for the NetEase audio/video call SDK (not served): call signalling between the in-memory IM clients; no media.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The call service of one IM client (LocalImClient): getInstance() for the app's own client,
 * forClient() for another device. A call made to an account rings on every call service whose
 * client is logged in as that account (its incoming-call observers); the callee's accept or
 * refusal, either side's hang-up, control commands and the time-out of an unanswered call reach
 * the other side's observers, on the main thread. Media (camera, microphone, rendering) is not
 * carried: the media calls only keep their settings.
 */
public class AVChatManager {

    /** How long an outgoing call rings before both sides get a time-out. */
    public static final long RING_TIMEOUT_MS = 45_000L;
    /** Code of a call request from a client that is not logged in. */
    public static final int CODE_NOT_LOGGED_IN = 403;
    /** Code of a request about a call that does not exist, has ended, or is not this side's to answer. */
    public static final int CODE_NO_CALL = 404;

    private static final Map<LocalImClient, AVChatManager> managers = new HashMap<>();
    private static final Map<Long, Call> calls = new HashMap<>();
    private static long nextChatId = 1;
    private static Handler handler;

    public static AVChatManager getInstance() {
        return forClient(LocalImClient.local());
    }

    public static synchronized AVChatManager forClient(LocalImClient client) {
        AVChatManager manager = managers.get(client);
        if (manager == null) {
            manager = new AVChatManager(client);
            managers.put(client, manager);
        }
        return manager;
    }

    private static final class Call {
        final long chatId;
        final String caller;
        final String callee;
        final AVChatType type;
        final String extra;
        boolean accepted;
        boolean ended;

        Call(long chatId, String caller, String callee, AVChatType type, String extra) {
            this.chatId = chatId;
            this.caller = caller;
            this.callee = callee;
            this.type = type;
            this.extra = extra;
        }
    }

    private final LocalImClient client;
    private final List<Observer<AVChatData>> incomingObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AVChatCommonEvent>> ackObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AVChatCommonEvent>> hangUpObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AVChatTimeOutEvent>> timeoutObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AVChatControlEvent>> controlObservers = new CopyOnWriteArrayList<>();
    private final List<AVChatStateObserver> stateObservers = new CopyOnWriteArrayList<>();

    private final AVChatParameters parameters = new AVChatParameters();
    private AVChatCameraCapturer capturer;
    private SurfaceView localRender;
    private final Map<String, SurfaceView> remoteRenders = new HashMap<>();
    private boolean rtcEnabled;
    private boolean videoEnabled;
    private boolean previewing;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean speaker;

    private AVChatManager(LocalImClient client) {
        this.client = client;
    }

    private String account() {
        return client.getStatus() == StatusCode.LOGINED ? client.getAccount() : null;
    }

    // ---- signalling

    public void call2(String account, AVChatType type, AVChatNotifyOption option, final AVChatCallback<AVChatData> callback) {
        final String me = account();
        if (me == null || account == null || account.equals(me)) {
            fail(callback, me == null ? CODE_NOT_LOGGED_IN : CODE_NO_CALL);
            return;
        }
        final Call call;
        synchronized (AVChatManager.class) {
            call = new Call(nextChatId++, me, account, type, option != null ? option.extendMessage : null);
            calls.put(call.chatId, call);
        }
        final AVChatData outgoing = new AVChatData(account, call.chatId, type, call.extra);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(outgoing);
                }
            }
        });
        AVChatData incoming = new AVChatData(me, call.chatId, type, call.extra);
        for (AVChatManager callee : online(account)) {
            dispatch(callee.incomingObservers, incoming);
        }
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (end(call, false)) {
                    dispatch(AVChatManager.this.timeoutObservers, AVChatTimeOutEvent.OUTGOING_TIMEOUT);
                    for (AVChatManager callee : online(call.callee)) {
                        dispatch(callee.timeoutObservers, AVChatTimeOutEvent.INCOMING_TIMEOUT);
                    }
                }
            }
        }, RING_TIMEOUT_MS);
    }

    public void accept2(long chatId, AVChatCallback<Void> callback) {
        Call call = find(chatId);
        String me = account();
        synchronized (AVChatManager.class) {
            if (call == null || call.ended || call.accepted || me == null || !me.equals(call.callee)) {
                call = null;
            } else {
                call.accepted = true;
            }
        }
        if (call == null) {
            fail(callback, CODE_NO_CALL);
            return;
        }
        succeed(callback);
        for (AVChatManager caller : online(call.caller)) {
            dispatch(caller.ackObservers, new AVChatCommonEvent(chatId, me, AVChatEventType.CALLEE_ACK_AGREE));
        }
    }

    /** Ends the call: before it is accepted, the callee's hang-up is a refusal. */
    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        Call call = find(chatId);
        String me = account();
        if (call == null || me == null || !(me.equals(call.caller) || me.equals(call.callee))) {
            fail(callback, CODE_NO_CALL);
            return;
        }
        boolean refused = !call.accepted && me.equals(call.callee);
        if (!end(call, true)) {
            fail(callback, CODE_NO_CALL);
            return;
        }
        succeed(callback);
        String other = me.equals(call.caller) ? call.callee : call.caller;
        AVChatCommonEvent event = new AVChatCommonEvent(chatId, me, refused ? AVChatEventType.CALLEE_ACK_REJECT : AVChatEventType.PEER_HANG_UP);
        for (AVChatManager peer : online(other)) {
            if (peer != this) {
                dispatch(refused ? peer.ackObservers : peer.hangUpObservers, event);
            }
        }
    }

    /** Sends a command (9 is busy) to the other side of a call that has not ended. */
    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        Call call = find(chatId);
        String me = account();
        if (call == null || call.ended || me == null || !(me.equals(call.caller) || me.equals(call.callee))) {
            fail(callback, CODE_NO_CALL);
            return;
        }
        succeed(callback);
        String other = me.equals(call.caller) ? call.callee : call.caller;
        for (AVChatManager peer : online(other)) {
            if (peer != this) {
                dispatch(peer.controlObservers, new AVChatControlEvent(chatId, me, command));
            }
        }
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        change(incomingObservers, observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        change(ackObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        change(hangUpObservers, observer, register);
    }

    public void observeTimeoutNotification(Observer<AVChatTimeOutEvent> observer, boolean register) {
        change(timeoutObservers, observer, register);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        change(controlObservers, observer, register);
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        change(stateObservers, observer, register);
    }

    // ---- media settings (kept, not carried out)

    public void enableRtc() {
        rtcEnabled = true;
    }

    public void disableRtc() {
        rtcEnabled = false;
        previewing = false;
    }

    public boolean isRtcEnabled() {
        return rtcEnabled;
    }

    public void enableVideo() {
        videoEnabled = true;
    }

    public void disableVideo() {
        videoEnabled = false;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void startVideoPreview() {
        previewing = true;
    }

    public void stopVideoPreview() {
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
        this.capturer = capturer;
    }

    public AVChatCameraCapturer getVideoCapturer() {
        return capturer;
    }

    public void setParameters(AVChatParameters values) {
        parameters.getValues().putAll(values.getValues());
    }

    public void setParameter(String key, Object value) {
        parameters.getValues().put(key, value);
    }

    /** A scaling type of 0 detaches the render; the stand-in draws nothing into it. */
    public boolean setupLocalVideoRender(SurfaceView render, boolean mirror, int scalingType) {
        localRender = render == null || scalingType == 0 ? null : render;
        return true;
    }

    public boolean setupRemoteVideoRender(String account, SurfaceView render, boolean mirror, int scalingType) {
        if (render == null || scalingType == 0) {
            remoteRenders.remove(account);
        } else {
            remoteRenders.put(account, render);
        }
        return true;
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
    }

    public boolean isLocalAudioMuted() {
        return audioMuted;
    }

    public void muteLocalVideo(boolean mute) {
        videoMuted = mute;
    }

    public boolean isLocalVideoMuted() {
        return videoMuted;
    }

    public void setSpeaker(boolean on) {
        speaker = on;
    }

    public boolean speakerEnabled() {
        return speaker;
    }

    // ---- helpers

    private static synchronized Call find(long chatId) {
        return calls.get(chatId);
    }

    /** Marks the call ended; false when it had ended already (or, for a time-out, was answered). */
    private static synchronized boolean end(Call call, boolean evenIfAccepted) {
        if (call.ended || (call.accepted && !evenIfAccepted)) {
            return false;
        }
        call.ended = true;
        calls.remove(call.chatId);
        return true;
    }

    private static synchronized List<AVChatManager> online(String account) {
        List<AVChatManager> found = new CopyOnWriteArrayList<>();
        for (AVChatManager manager : managers.values()) {
            if (account != null && account.equals(manager.account())) {
                found.add(manager);
            }
        }
        return found;
    }

    private static <T> void change(List<T> list, T observer, boolean register) {
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    private static <T> void dispatch(final List<Observer<T>> list, final T event) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> observer : list) {
                    observer.onEvent(event);
                }
            }
        });
    }

    private static void succeed(final AVChatCallback<Void> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    private static void fail(final AVChatCallback<?> callback, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(code);
                }
            }
        });
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static void post(Runnable runnable) {
        handler().post(runnable);
    }
}
