/*
 * Connects the app to the NIM SDK and keeps it logged in. configure builds the SDK options. init
 * runs once to start the SDK, register the custom attachment parser and listen for locale changes.
 * login and tryLogin submit the session credentials, and the shared loginCallback handles the
 * result. Success registers the SDK observers and starts the ImMessageManager send session;
 * failure unregisters them and either sends the user to the login page (code 302) or schedules a
 * delayed retry with growing waits. statusObserver records each online status, posts UI state
 * events and calls resumeLogin when the connection drops. The flags and retryCount are shared by
 * these paths and by the retry thread.
 */
package com.torleto.client.platform.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStarter;
import com.torleto.client.message.call.CallInfo;
import com.torleto.client.net.LoginSession;
import com.torleto.client.platform.bridge.BridgeDataType;
import com.torleto.client.platform.bridge.BridgeManager;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.platform.p2pCall.CallUtils;
import com.torleto.client.platform.push.PushHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.platform.events.piping.EventPipe;
import com.torleto.platform.tools.AppLogs;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import app.core.AppContext;
import app.net.NetworkUtils;

import java.io.IOException;
import java.util.List;

public class ImClientInit extends NIMClient {

    /**
     * 音视频通话监听
     */
    private static Observer<AVChatData> incomingCallObserver = new Observer<AVChatData>() {
        @Override
        public void onEvent(AVChatData data) {
            // A null result from parseCallInfo drops the call without any reply.
            CallInfo callInfo = CallUtils.parseCallInfo(data);
            if (callInfo != null) {
                if (CallDataHolder.getInstance().hasCall(callInfo.callerId)) {
                    //如果正在通话中，直接发送拒绝
                    CallChatManager.sendControlCommand(callInfo, CallChatManager.COMMAND_BUSY);
                    return;
                }

                // An enabled call is accepted: it is marked answered, given the local user id as
                // videoId, and handed to CallStarter. A disabled call gets the same busy command
                // as a caller who already has a call.
                if (callInfo.enabled) {
                    callInfo.videoId = UserSession.userId;
                    callInfo.answered = true;
                    AppLogs.logWarning("CallManager", "inComingCallObserver");
                    CallStarter.tryStartCall(callInfo);
                } else {
                    CallChatManager.sendControlCommand(callInfo, CallChatManager.COMMAND_BUSY);
                }
            }
        }
    };

    /**
     * The instance is created once, when InstanceHolder is first loaded by the first getInstance
     * call.
     */
    public static ImClientInit getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static ImClientInit instance = new ImClientInit();
    }

    /**
     * Last status reported by statusObserver or found by isOnline. It is INVALID until then and
     * again after logout.
     */
    StatusCode statusCode = StatusCode.INVALID;
    /**
     * Set only in onSuccess and cleared only in logout.
     */
    private boolean loggedIn = false;
    /**
     * Number of retries scheduled since the last success, manual login, logout or exhausted
     * schedule; it selects the wait in waitBeforeRetry.
     */
    private int retryCount = 0;
    /**
     * Boolean held as an Object: login sets it and resetLoginState clears it.
     */
    protected Object connecting = false;
    /**
     * Set by tryLogin while an attempt is running, and cleared by resetLoginState or by tryLogin's
     * early exits.
     */
    private Object loggingIn = false;

    //曾经登录过,用来进行是否需要重新登录的线程
    private boolean loginRequested = false;
    /**
     * Stops observeMessages(true) from registering the observers twice.
     */
    private Object observersRegistered = false;
    boolean initialized = false;


    /**
     * With no network, nothing happens and retryCount is unchanged; the next resumeLogin is what
     * tries again. The attempt, with its wait, runs on a thread of its own, off the caller's
     * (the main thread for the login callback, status events and the network broadcast).
     */
    private void scheduleRetry() {
        if (NetworkUtils.isNetworkAvailable(false)) {
            // The count goes up before the thread starts, so the thread's waitBeforeRetry already
            // sees it. The first retry sees 1 and waits 1 second.
            retryCount++;
            new Thread("imRetry") {
                @Override
                public void run() {
                    tryLogin();
                }
            }.start();
        }
    }

    private void registerAttachmentParser() {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachment());
    }

    private boolean tryLogin() {
        // Set before the guard, so even a refused attempt leaves resumeLogin able to try again
        // later.
        loginRequested = true;
        synchronized (loggingIn) {
            if ((Boolean) loggingIn) {
                return false;
            }
            loggingIn = true;
        }
        if (!NetworkUtils.isConnected()) {
            loggingIn = false;
            return false;
        }
        // This runs on the imRetry thread, so the sleeps in waitBeforeRetry block only that
        // thread. Example: retryCount 3 waits 15 seconds before the login request.
        if (waitBeforeRetry()) {
            if (TextUtils.isEmpty(UserSession.sessionSecret)) {
                loggingIn = false;
            } else {
                LoginInfo loginInfo = new LoginInfo(UserSession.getUserIdString(), UserSession.sessionSecret);
                AbortableFuture<LoginInfo> taskToken = NIMClient.getService(AuthService.class).login(loginInfo);
                // The result reaches loginCallback, which clears loggingIn. Until then, other
                // tryLogin calls return false.
                taskToken.setCallback(loginCallback);
            }
        } else {
            loggingIn = false;
            // A cancelled or exhausted wait resets the count to 0, so the next scheduleRetry
            // starts the schedule again at 1 second.
            retryCount = 0;
            return false;
        }
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The cached statusCode is checked first. Only when it is neither SYNCING nor LOGINED is the
     * SDK asked through getStatus, and an online answer is cached for later calls.
     */
    public boolean isOnline() {
        switch (statusCode) {
            case SYNCING:
            case LOGINED:
                return true;
        }
        switch (getStatus()) {
            case SYNCING:
            case LOGINED:
                statusCode = getStatus();
                return true;
        }
        return false;
    }

    /**
     * Shared by login and tryLogin.
     */
    private RequestCallback<LoginInfo> loginCallback = new RequestCallback<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo para) {
            // Observers are registered before the flags are cleared and the send session starts,
            // so status and messages of the new session reach them.
            loggedIn = true;
            observeMessages(true);
            resetLoginState(true);
            ImMessageManager.getInstance().startSession();
            ImMessageHelper.init();
        }

        @Override
        public void onException(Throwable exception) {
            // resetLoginState clears loggingIn before the retry is scheduled, so the retry
            // thread's tryLogin is not refused by its own guard.
            observeMessages(false);
            resetLoginState(false);
            scheduleRetry();
        }

        @Override
        public void onFailed(int code) {
            observeMessages(false);
            resetLoginState(false);
            // Code 302 ends the session: stored login data is cleared, the login page opens and no
            // retry is scheduled. Any other code retries under the backoff.
            if (code == 302) {
                LoginSession.logoutAndClear();
                //跳转到登录&注册
                TagNavigator.openTag((Context) AppContext.getInstance().attachment, ServerTag.open_login, null);
                Dialogs.showTipDialog(AppContext.getApplication(), "登录错误");
            } else {
                scheduleRetry();
            }
        }
    };

    /**
     * Manual entry point. It returns false only while another login() is pending. It resets
     * retryCount so backoff starts over, and, unlike tryLogin, it neither checks the network nor
     * waits. An empty secret clears the flags and sends nothing, yet still returns true.
     */
    public boolean login() {
        // login is in progress, do not run multiple login threads
        synchronized (connecting) {
            if ((Boolean) connecting) return false;
            connecting = true;
            retryCount = 0;
        }


        if (TextUtils.isEmpty(UserSession.sessionSecret)) {
            resetLoginState(false);
        } else {
            LoginInfo loginInfo = new LoginInfo(UserSession.getUserIdString(), UserSession.sessionSecret);
            AbortableFuture<LoginInfo> taskToken = NIMClient.getService(AuthService.class).login(loginInfo);
            taskToken.setCallback(loginCallback);
        }

        return true;
    }

    public void logout() {
        if (AppContext.isDebugMode()) {
            Dialogs.showTipDialog(AppContext.getApplication(), "debug:用户退出登录了!");
        }

        retryCount = 0;
        // Clearing the flags also cancels a running waitBeforeRetry within a second.
        resetLoginState(false);
        loggedIn = false;

        // Without this, resumeLogin would start new retries after logout.
        loginRequested = false;
        NIMClient.getService(AuthService.class).logout();
        observeMessages(false);

        ImMessageManager.getInstance().pauseSession();
        // release drops the manager singleton after pauseSession has failed the queued messages,
        // so the next getInstance starts with a new queue.
        ImMessageManager.getInstance().release();

        // isOnline must ask the SDK again after this.
        statusCode = StatusCode.INVALID;
    }

    public void resumeLogin() {
        // After a successful login, loggedIn stays true until logout, so this no longer retries.
        if (!loggedIn && loginRequested && !isOnline() && !isLoggingIn()) {
            // Called from statusObserver on UNLOGIN and NET_BROKEN. It needs an earlier login
            // attempt (loginRequested) and no attempt in progress.
            scheduleRetry();
        }
    }

    // waits a retry-dependent number of seconds; false if login was cancelled meanwhile or retries are exhausted
    boolean waitBeforeRetry() {
        int s;
        // Schedule by count: 0 means no wait, 1 to 6 wait 1, 5, 15, 20, 25 and 30 seconds, and 7
        // or more give up. That is 96 seconds of waiting over six retries before the schedule
        // ends.
        switch (retryCount) {
            case 0:
                return true;
            case 1:
                s = 1;
                break;
            case 2:
                s = 5;
                break;
            case 3:
                s = 15;
                break;
            case 4:
                s = 20;
                break;
            case 5:
                s = 25;
                break;
            case 6:
                s = 30;
                break;
            default:
                return false;
        }
        if (s > 0) {
            // Sleeping one second at a time lets a cleared flag end the wait within a second
            // instead of after the full delay.
            while (s-- > 0) {
                SystemClock.sleep(1000);
                // Cleared flags, e.g. from resetLoginState or logout, cancel the wait.
                if (!isLoggingIn()) {
                    return false;
                }
            }
        }
        return true;
    }

    void resetLoginState(boolean success) {
        // Only success resets the count. After a failure it is kept, so the next scheduleRetry
        // raises it to a longer wait.
        if (success) retryCount = 0;
        connecting = false;
        loggingIn = false;
    }


    private ImClientInit() {

    }

    /**
     * start true starts the session and registers both the attachment parser and the locale
     * receiver; false only unregisters the receiver. init is the only caller shown, and it passes
     * true.
     */
    private void setupSession(boolean start) {
        if (start) {
            onSessionStart();
            registerAttachmentParser();
        }
        registerLocaleReceiver(start);
    }

    /**
     * The initialized guard turns repeat calls into no-ops. initSDK is inherited from NIMClient,
     * and configure must already have run so the SDK has its options.
     */
    public void init() {
        if (!initialized) {
            initialized = true;
            initSDK();
            ImClientInit.getInstance().setupSession(true);
        }
    }

    public static void configure(Context context) {
        //相应缓存设置写在SDKOptions
        SDKOptions options = buildOptions(context);
        // No LoginInfo is passed, so no login happens here; credentials come later through login
        // or tryLogin.
        config(context, null, options);
    }

    private void onSessionStart() {

    }

    private void registerLocaleReceiver(boolean register) {
        if (register) {
            // Handles the current locale once before listening, so changes made before
            // registration are not missed.
            onLocaleChanged();
            // 监听系统Locale改变事件
            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            AppContext.getApplication().registerReceiver(localeReceiver, filter);
        } else {
            // Android's unregisterReceiver throws IllegalArgumentException for a receiver that was
            // never registered, so this branch must follow a register call.
            AppContext.getApplication().unregisterReceiver(localeReceiver);
        }
    }

    private void onLocaleChanged() {
    }

    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                onLocaleChanged();
            }
        }
    };

    /**
     * Uses the canonical path of the app's external cache directory. When it is null, empty or
     * throws IOException, it falls back to the external storage root plus "/" plus the package
     * name.
     */
    static String getStorageRoot(Context context) {
        String path = null;
        try {
            if (context.getExternalCacheDir() != null) {
                //APP相对应的存储路径
                path = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
            AppLogs.logException(e);
        }
        return TextUtils.isEmpty(path) ? Environment.getExternalStorageDirectory() + "/" + context.getPackageName() : path;
    }


    static SDKOptions buildOptions(Context context) {
        // presetOptions runs before the fixed settings and customizeOptions after them, so that
        // settings in customizeOptions override the ones below.
        SDKOptions options = new SDKOptions();
        presetOptions(options);
        options.sdkStorageRootPath = getStorageRoot(context) + "/nim"; // 配置数据库、多媒体消息等数据的保存路径
        options.databaseEncryptKey = "YOUR_DB_ENCRYPT_KEY";     // 配置数据库加密秘钥
        options.preloadAttach = true;               // 多媒体消息附件在未下载时，是否显示略缩图
        options.sessionReadAck = true;              // 单聊已读回执（已读多媒体消息的已读回执必须由显式接口获取）
        options.animatedImageThumbnailEnabled = true;
        options.asyncInitSDK = true;
        options.reducedIM = false;
        options.checkManifestConfig = false;
        options.enableTeamMsgAck = true;       // 开启群组消息的已读回执
        options.mixPushConfig = PushHelper.buildMixPushConfig(); // 推送配置
        customizeOptions(options);
        return options;
    }

    private static void presetOptions(SDKOptions options) {
    }

    private static void customizeOptions(SDKOptions options) {
    }

    /**
     * Registering is idempotent through observersRegistered. Unregistering always runs, even if
     * nothing was registered. The seven SDK observers and the incoming-call observer are switched
     * together under this object's lock.
     */
    public void observeMessages(boolean register) {
        synchronized (this) {
            if (register) {
                if ((Boolean) observersRegistered) return;
                observersRegistered = true;
            } else {
                observersRegistered = false;
            }
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, register);
            NIMClient.getService(AuthServiceObserver.class).observeOtherClients(onlineClientsObserver, register);
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, register);
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver, register);
            NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(attachmentObserver, register);
            NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, register);
            NIMClient.getService(MsgServiceObserve.class).observeBroadcastMessage(broadcastObserver, register);

            AVChatManager.getInstance().observeIncomingCall(incomingCallObserver, register);
        }
    }

    /**
     * True while either a login() call or a tryLogin attempt is pending.
     */
    public boolean isLoggingIn() {
        synchronized (connecting) {
            if ((Boolean) connecting) return true;
            synchronized (loggingIn) {
                return (Boolean) loggingIn;
            }
        }
    }


    Observer<BroadcastMessage> broadcastObserver = new Observer<BroadcastMessage>() {
        @Override
        public void onEvent(BroadcastMessage broadcastMessage) {
        }
    };
    /**
     * Each received batch is handed as a whole to BridgeManager under SERVER_ORDER_LIST.
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {

        @Override
        public void onEvent(List<IMMessage> messages) {
            BridgeManager.getInstance().sendMessage(BridgeDataType.SERVER_ORDER_LIST, messages);
        }
    };
    /**
     * Each status change of a message is forwarded one at a time under SERVER_ORDER_STATE.
     */
    Observer<IMMessage> msgStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            BridgeManager.getInstance().sendMessage(BridgeDataType.SERVER_ORDER_STATE, msg);
        }
    };
    Observer<AttachmentProgress> attachmentObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress processMessage) {
            // 分发处理
            BridgeManager.getInstance().getMessageProcessor().onAttachmentProgress(processMessage);
        }
    };
    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {

            BridgeManager.getInstance().sendMessage(BridgeDataType.SERVER_ORDER_REVOKE, notification);
        }
    };

    /**
     * 在线状态变化观察者
     */
    Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        // Each status is stored first, so isOnline sees it. Event 178 carries index 3 for LOGINED,
        // 2 for CONNECTING or LOGINING, and 1 for UNLOGIN or NET_BROKEN. FORBIDDEN, PWD_ERROR and
        // both kick codes clear the session and open the login page with model 4, 3, 1
        // (KICK_BY_OTHER_CLIENT) or 2 (KICKOUT).
        @Override
        public void onEvent(StatusCode status) {
            statusCode = status;
            switch (status) {
                case LOGINED:
                    EventPipe.getInstance().post(178, IntentFactory.intentWithIdIndex(3));
                    break;
                case FORBIDDEN:
                    LoginSession.logoutAndClear();
                    //禁用
                    LoginSession.openLoginPage(IntentFactory.intentForModel(4));
                    break;
                case PWD_ERROR:
                    LoginSession.logoutAndClear();
                    //密码错误
                    LoginSession.openLoginPage(IntentFactory.intentForModel(3));
                    break;
                case KICKOUT:
                case KICK_BY_OTHER_CLIENT:
                    LoginSession.logoutAndClear();
                    //踢人了
                    LoginSession.openLoginPage(IntentFactory.intentForModel(status == StatusCode.KICK_BY_OTHER_CLIENT ? 1 : 2));
                    break;
                case UNLOGIN:
                    //断网,等待恢复网络
                    ImClientInit.getInstance().resumeLogin();
                    EventPipe.getInstance().post(178, IntentFactory.intentWithIdIndex(1));
                    break;
                // CONNECTING falls through to LOGINING and posts the same index 2.
                case CONNECTING:
                    //重连中
                case LOGINING:
                    EventPipe.getInstance().post(178, IntentFactory.intentWithIdIndex(2));
                    break;
                case NET_BROKEN:
                    //断网,等待恢复网络
                    ImClientInit.getInstance().resumeLogin();
                    //没有网络
                    EventPipe.getInstance().post(178, IntentFactory.intentWithIdIndex(1));
                    break;
                default:
                    break;
            }
        }
    };


    Observer<List<com.netease.nimlib.sdk.auth.OnlineClient>> onlineClientsObserver = new Observer<List<com.netease.nimlib.sdk.auth.OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClients) {
            if (onlineClients == null || onlineClients.size() == 0) {
                return;
            }

            onlineClients.get(0).getClientType();
        }
    };
}
