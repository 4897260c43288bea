/*
 * Abstract base for one call screen, a voice or video call between the local user and one peer,
 * driven by a shared CallChatManager. A subclass builds the layout in initLayout; getRootView
 * calls it once and then binds the shared views, so view-touching methods need getRootView to have
 * run first. handleMessage turns manager message codes into status text and closes the activity,
 * either at once through finishCall or after one second through finishLater. The peer's UserDetail
 * is fetched on a background thread into callInfo, which the gift dialog, the balance check and
 * the report action then read.
 */
package com.torleto.client.ui.activity.call;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.ServerTagCallback;
import app.callback.Task;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.platform.im.ImMessageHelper2;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.platform.p2pCall.CallStateEnum;
import com.torleto.client.task.TaskFactory;
import com.torleto.client.task.TaskManager;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.ui.activity.UiCallChatMain;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.ui.gift.GiftBarrageManager;
import com.torleto.client.ui.gift.GiftInfo;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.widget.CallControlBtn;
import com.torleto.client.widget.ChatGiftAnimation;
import com.torleto.client.widget.CircleImageView;
import com.torleto.client.widget.TalkPepoleAlbum;
import com.torleto.client.widget.dialog.GiftPurchaseDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.tools.ResUtils;

public abstract class CallChatPanel implements View.OnClickListener {
    /**
     * Contract for an object that forwards screen lifecycle calls and manager messages to a panel;
     * getOwner returns the panel being driven.
     */
    public interface CallChatHost {
        CallChatPanel getOwner();

        void onDestroy();

        void onResume();

        void onStart();

        void onAttach();

        void onRefresh();

        void loadCallInfoAsync();

        void dispatchMessage(Message msg);

        void resetControls();
    }

    protected UiCallChatMain activity;
    protected boolean paused = false;

    /**
     * Shared manager obtained in the constructor; most methods check it for null before use.
     */
    protected CallChatManager chatManager = null;

    protected View rootView;
    protected ImageView mainImage;
    protected CircleImageView avatarView;
    protected TextView nameText;
    protected TextView statusText;
    protected ImageView flagImage;
    protected TextView timerText;
    protected TextView hintText;
    protected TextView tipText;
    protected TextView messageText;
    protected TextView stateText;

    protected CallControlBtn speakerBtn;
    protected CallControlBtn cameraBtn;
    protected CallControlBtn micBtn;
    protected CallControlBtn switchBtn;
    protected CallControlBtn videoBtn;
    protected CallControlBtn audioBtn;
    protected CallControlBtn endBtn;

    protected TalkPepoleAlbum talkAlbum;
    protected ChatGiftAnimation giftAnimation;
    GiftPurchaseDialog giftDialog;
    /**
     * Peer's profile, null until loadCallInfo accepts a record with a non-empty avatar.
     */
    UserDetail callInfo = null;

    /**
     * Icons and texts are parallel arrays read with the same index by showTip, so both must keep
     * the same length.
     */
    protected static final int[] iconResIds = new int[]{
            2131231535, 2131231536, 2131231537, 2131231538};
    protected static final int[] textResIds = new int[]{
            2131689664, 2131689665, 2131689666, 2131689667};

    public CallChatPanel (UiCallChatMain activity) {
        this.activity = activity;
        // Every panel uses the same manager instance instead of creating its own.
        this.chatManager = CallChatManager.getOrCreateInstance(false);
    }

    public void onResume() {
    }

    protected abstract boolean initLayout();

    public void showMessage(String message) {
        // messageText is bound in initViews, so this needs getRootView to have run first or it
        // throws a NullPointerException.
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    public void showMessageRes(int resId)
    {
        this.showMessage(ResUtils.getString(resId));
    }

    protected void setAvatarVisible(boolean visible) {
        if (mainImage != null) {
            mainImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setVideoBtnVisible(boolean visible)
    {
        videoBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setAudioBtnVisible(boolean visible) {
        audioBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 重置语音视频显示控件
     */
    public void resetControls() {
        // Shows both switch buttons again and hides the hint and tip texts, undoing what message
        // code 900 hides.
        setVideoBtnVisible(true);
        setAudioBtnVisible(true);
        updateHint(false, 1);
    }

    public void hideMessage() {
        messageText.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
    }

    protected void finishCall() {
        this.handleTimeout(0);
    }

    protected void hangUp() {
        if (chatManager != null) {
            // The connected flag decides which reason code hangUp gets; a callee that has not yet
            // connected also sends 2, so only an unconnected caller sends 20.
            if (chatManager.connected.get()) {
                chatManager.hangUp(2); //正常接通时的挂断
            } else {
                if (chatManager.isCaller()) {
                    chatManager.hangUp(20); // 对话开始前，作为主叫的取消
                } else {
                    chatManager.hangUp(2);
                }
            }
        }
        // Runs even when chatManager is null, so the screen always closes at once.
        finishCall();
    }

    public UiCallChatMain getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    // 首次调用时创建并初始化布局
    public View getRootView() {
        // The subclass's initLayout must assign rootView before initViews reads it; if it stays
        // null, the next call repeats both steps.
        if (rootView == null) {
            initLayout();
            initViews();
        }
        return rootView;
    }

    protected int checkBalance() {
        int result = 0;
        // Only calls in mode 1 with a known peer price and a loaded profile are checked; every
        // other case returns 0 and leaves the timeout alone.
        if (chatManager != null && chatManager.callInfo.mode == 1) {
            if (callInfo != null && callInfo.price != null) {
                Stats profile = UserSession.getProfile(true);
                if (profile != null) {
                    if (this.chatManager.callInfo.chatType.equals(CallChatTypeEnum.VIDEO)) {
                        int rate = callInfo.price.videoMoney;
                        if (rate > 0) {
                            // Result 1 means the call cannot go ahead: either fewer than 60
                            // seconds were asked for, or the balance buys less than the request
                            // and also under a minute. Otherwise the timeout becomes the
                            // affordable seconds, score / rate * 60. Example: score 250, rate 10
                            // gives 1500, so a timeout of 600 or 2000 becomes 1500; with score 0
                            // and timeout 120, neither branch holds and the result is 1.
                            if (chatManager.callInfo.timeoutSeconds < 60) {
                                result =  1;
                            } else if (chatManager.callInfo.timeoutSeconds <= (profile.score / rate * 60)) {
                                chatManager.callInfo.timeoutSeconds = (int) (profile.score / rate * 60);
                            } else if (profile.score / rate * 60 >= 60) {
                                chatManager.callInfo.timeoutSeconds = (int) (profile.score / rate * 60);
                            } else {
                                result =  1;
                            }
                        }
                    } else if (this.chatManager.callInfo.chatType.equals(CallChatTypeEnum.AUDIO)) {
                        // Same rule as the video branch, using the voice rate.
                        int rate = callInfo.price.voiceMoney;
                        if (rate > 0) {
                            if (chatManager.callInfo.timeoutSeconds < 60) {
                                result =  1;
                            } else if (chatManager.callInfo.timeoutSeconds <= (profile.score / rate * 60)) {
                                chatManager.callInfo.timeoutSeconds = (int) (profile.score / rate * 60);
                            } else if (profile.score / rate * 60 >= 60) {
                                chatManager.callInfo.timeoutSeconds = (int) (profile.score / rate * 60);
                            } else {
                                result =  1;
                            }
                        }
                    }
                }
            }
        }
        return  result;
    }

    public void refreshState() {
        if (chatManager != null) {
            // A special account whose call flag check passes accepts an incoming audio or video
            // call on its own, without user action.
            if (chatManager.isSpecialAccount() && CallChatManager.checkCallFlag(chatManager.callInfo)) {
                if (chatManager.state == CallStateEnum.INCOMING_AUDIO_CALLING || chatManager.state == CallStateEnum.INCOMING_VIDEO_CALLING) {
                    showMessageRes(2131689692);
                    chatManager.accept();
                }
            }

            if (!chatManager.isCaller()) {
                // The state text shows only on the callee side and only when callFlags is 1; a
                // caller always hides it.
                if (chatManager.callFlags == 1) {
                    stateText.setVisibility(View.VISIBLE);
                } else {
                    stateText.setVisibility(View.GONE);
                }
            } else {
                stateText.setVisibility(View.GONE);
            }
        }
    }

    protected void initViews() {
        mainImage = rootView.findViewById(2131296471);

        videoBtn = rootView.findViewById(2131296467);
        // Video and audio buttons get the same icon-size mode and setup flag; only their second
        // setup argument differs.
        videoBtn.setIcoSizeModel(true);
        videoBtn.setup(true, 4);

        audioBtn = rootView.findViewById(2131296463);
        audioBtn.setIcoSizeModel(true);
        audioBtn.setup(true, 5);

        micBtn = rootView.findViewById(2131296465);
        micBtn.setup(true, 3);

        avatarView = rootView.findViewById(2131296476);
        nameText = rootView.findViewById(2131296481);
        timerText = rootView.findViewById(2131296475);

        hintText = rootView.findViewById(2131296473);
        tipText = rootView.findViewById(2131296472);
        messageText = rootView.findViewById(2131296474);

        statusText = rootView.findViewById(2131296478);
        flagImage = rootView.findViewById(2131296484);
        stateText = rootView.findViewById(2131297609);

        talkAlbum = rootView.findViewById(2131297021);
        // Makes the album as tall as the screen is wide, so it fills a square across the full
        // width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.screenWidth);
        talkAlbum.setLayoutParams(params);

    }

    public void onDestroy() {
        if (chatManager != null) {
            chatManager.updateRenderers(true, true);
        }
    }

    public void showGiftDialog() {
        // The dialog is built once and reused, so its target and pay arguments stay those of the
        // first call to this method.
        if (giftDialog == null) {
            if (chatManager != null) {
                // The active flag is raised only when the dialog is first built and lowered when a
                // gift is picked.
                chatManager.active = true;
            }

            giftDialog = new GiftPurchaseDialog(getActivity());
            // The gift goes to the peer: the callee id when the local user called, otherwise the
            // caller id.
            final long targetId = this.chatManager.isCaller() ? this.chatManager.callInfo.videoId : this.chatManager.callInfo.callerId;
            // The first pay argument is 78 for video calls and 77 for others.
            int checkId = this.chatManager.isVideoCall() ? 78 : 77;
            giftDialog.setPayArgs(checkId, targetId);
            giftDialog.setOnSelectedListener(new GiftPurchaseDialog.OnGiftSelectedListener() {
                @Override
                public void onSelected(GiftPurchaseDialog dialog, CourseItem data, int index) {
                if (chatManager != null) {
                    chatManager.active = false;
                }
                    if (chatManager.callInfo.chatType.equals(CallChatTypeEnum.VIDEO)) {
                        // In video calls the barrage entry uses the local user's own cached
                        // nickname and avatar, since the local user is the sender.
                        UserDetail ownerInfo = CallDataHolder.getInstance().getUser(UserSession.userId);
                        GiftBarrageManager.enqueue(new GiftInfo(ownerInfo.nickname, ownerInfo.avatar, data.stage, data.remark, data.coverUrl));

                        if (!StringUtils.isEmpty(data.coverUrl)) {
                            if (giftAnimation != null) {
                                // Turning off loop before showGift makes the pick animation play
                                // once.
                                giftAnimation.loop = false;
                                giftAnimation.showGift(data.coverUrl, true);
                            }
                        }
                    }
                }
            });
            giftDialog.setTargetId(targetId);
        }

        giftDialog.show();
    }

    protected boolean handleMessage(Message msg) {
        // Returns true for each code handled here and false for any other, so the caller can
        // handle the rest. Codes that end in finishLater show their message first, so it stays
        // visible for one second before the screen closes.
        switch (msg.what) {
            case CallChatManager.MSG_FAILED:
                showMessageRes(2131689737);
                finishCall();
                return true;
            case CallChatManager.MSG_START_FAILED:
                showMessageRes(2131689742);
                // A Task payload goes to handleError, which closes the call itself once the user
                // answers; any other payload closes at once.
                if (msg.obj instanceof Task) {
                    handleError((Task)msg.obj);
                } else {
                    finishCall();
                }
                return true;
            case 892:
                Dialogs.showTipDialog(this.getContext(), "呼叫发起异常");
                if (chatManager != null && chatManager.callInfo != null) {
                    // Reports the failed call to the peer, with type 1 for an audio call and 2 for
                    // any other type.
                    ImMessageHelper2.sendCallError(chatManager.callInfo.videoId, 2, chatManager.callInfo.chatType.equals(CallChatTypeEnum.AUDIO) ? 1 : 2);
                }
                showMessageRes(2131689742);
                finishCall();
                return true;
            case 893:
                Dialogs.showTipDialog(this.getContext(), "");
                showMessageRes(2131689743);
                finishCall();
                return true;
            case CallChatManager.MSG_REFUSED:
                if (chatManager != null && chatManager.callInfo != null) {
                    ImMessageHelper2.sendCallError(chatManager.callInfo.videoId, 2, chatManager.callInfo.chatType.equals(CallChatTypeEnum.AUDIO) ? 1 : 2);
                }
                showMessageRes(2131689756);
                finishLater(); // 自动返回
                return true;
            case CallChatManager.MSG_NO_ANSWER:
                showMessageRes(2131689760);
                finishLater(); // 自动返回
                return true;
            case CallChatManager.MSG_BUSY:
                showMessageRes(2131689744);
                finishLater();
                return true;
            case CallChatManager.MSG_PEER_HUNG_UP:
                showMessageRes(2131689738);
                finishLater();
                return true;
            case 899:
            case 901:
            case 902:
                showMessageRes(2131689740);
                finishLater();
                return true;
            case 900:
                showMessageRes(2131689757);
                // Hides both switch buttons so neither can be tapped during the one-second close.
                setVideoBtnVisible(false);
                setAudioBtnVisible(false);
                finishLater();
                return true;
            case 904:
                showMessageRes(2131689734);
                finishLater();
                return true;
            case 905:
                showMessageRes(2131689750);
                finishLater();
                return true;
            case 908:
                showErrorDialog(ResUtils.getString(2131689745));
                showMessageRes(2131689740);
                finishLater();
                return true;
            case 909:
                // Shows a tip only and does not end the call.
                Dialogs.showTipDialog(this.getContext(), ResUtils.formatResString(2131689755, new Object[]{}));
                return true;
            case 913:
            case 917:
                showMessageRes(2131689761);
                finishLater();
                return true;
            case 914:
            case 915:
            case 916:
                showMessageRes(2131689749);
                finishLater();
                return true;
            case CallChatManager.MSG_TIMER:{ // 刷新本地计时数据
                // Splits elapsed seconds into a zero-padded clock. Example: 3725 gives hour 1,
                // minute (3725 - 3600) / 60 = 2, second 5, shown as "01:02:05". From 100 hours up,
                // the hour field shows three digits. A non-Long payload is still counted as
                // handled.
                if (msg.obj instanceof Long) {
                    long elapsedTime = (long) msg.obj;
                    int hour = (int) (elapsedTime / 3600);
                    int minute = (int) (elapsedTime - hour * 3600) / 60;
                    int second = (int) (elapsedTime - hour * 3600 - minute * 60);


                    String hourString = hour < 10 ? "0" + hour : hour + "";
                    String minuteString = minute < 10 ? "0" + minute : minute + "";
                    String secondString = second < 10 ? "0" + second : second + "";
                    timerText.setText(hourString + ":" + minuteString + ":" + secondString);
                }
            }
            return true;
            case CallChatManager.MSG_CLOSE:
                finishLater();
                return true;
        }
        return false;
    }

    protected void finishLater() { // 自动返回
        handleTimeout(1000L);
    }

    public void loadCallInfoAsync() { // 异步获取用户信息
        Thread thread = new Thread() {
            @Override
            public void run() {
                // callInfo is checked when the thread runs, not when it starts, so a profile
                // stored in between skips the fetch.
                if (callInfo == null) {
                    loadCallInfo(true, 0);
                }
            }
        };
        // One below normal priority, so the fetch yields to the UI thread.
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        thread.start();
    }

    public void showTip(int index) {
        // An index outside 0 to 3 leaves the tip unchanged.
        if (index >= 0 && index < iconResIds.length) {
            tipText.setText(textResIds[index]);
            Drawable drawable = getContext().getResources().getDrawable(iconResIds[index]);
            if (drawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the drawable gets its
                // intrinsic size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tipText.setCompoundDrawables(null, null, drawable, null);
            }
            tipText.setVisibility(View.VISIBLE);
        }
    }

    protected void updateHint(boolean visible, int index) {
        if (visible) {
            // On Wi-Fi the hint is hidden and the tip left as it is; on another network the tip
            // for index is shown.
            if (!visible || NetworkUtils.isWifi(false)) {
                hintText.setVisibility(View.GONE);
            } else {
                showTip(index);
            }
        } else {
            hintText.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
        }
    }

    protected void handleTimeout(long delay) {
        // A delay of zero or less closes the activity at once.
        if (delay > 0) {
            activity.finishAfterDelay(delay);
        } else {
            activity.finish();
        }
    }

    private void handleError(Task task) {
        NavRouter.NavContext context = new NavRouter.NavContext();
        // Only a String task key is passed on as the route target.
        if (task.getKey() instanceof String) {
            context.url = (String) task.getKey();
        }

        context.context = getContext();
        context.model = task.getErrorInfo();

        CodeCallback action = new CodeCallback() {
            @Override
            public void onCode(int code, Object data) {
                finishCall();
            }
        };

        // When the error text is not routed, a confirm dialog shows the key, and any choice closes
        // the call; when it is routed, the call is not closed here.
        if (!NavRouter.routeByText(context)) {
            Dialogs.showConfirmDialog(getContext(), task.getKey().toString(),
                    new SelectDialog2.OnPickListener() {
                        @Override
                        public void onPick(DialogPick index, SelectDialog2 dialog, Object label, Object tag) {
                            finishCall();
                        }
                    }
            );
        }
    }

    public void loadCallInfo(boolean delay, long toChatuser) {
        // The peer is the callee when the local user is the caller, otherwise the caller; a
        // non-positive id does nothing.
        long targetId = chatManager.isCaller() ? chatManager.callInfo.videoId : chatManager.callInfo.callerId;
        if (targetId > 0) {
            // A positive toChatuser limits the load to that peer; 0 accepts any.
            if (toChatuser > 0 && toChatuser != targetId) {
                return;
            }
            UserDetail info = CallDataHolder.getInstance().loadUser(targetId, true);
            // A record without an avatar is not stored. When delay is true, a delayed task for the
            // peer is queued instead.
            if (info != null && !StringUtils.isEmpty(info.avatar)) {
                // From loadCallInfoAsync this runs on the background thread, so callInfo is
                // written off the UI thread.
                this.callInfo = info;
                // Event 906 is sent only after callInfo is set, so anything reacting to it can
                // read the stored peer.
                chatManager.sendEvent(906);
            } else if (delay) {
                TaskManager.getInstance().addTask(TaskFactory.createDelayTask(targetId));
            }
        }
    }

    ServerTagCallback serverTagListener = new ServerTagCallback() {
        @Override
        public void onServerTag(ServerTag tag, boolean isMain, Object obj) {
            switch (tag) {
                case appInside_openGift:
                    CallChatPanel.this.showGiftDialog();
                    break;
                case appInside_openUserReportTalkVoide:
                    // Reads callInfo.userId, so it depends on loadCallInfo having stored the peer
                    // before this tag arrives.
                    ActivityNavigator.getInstance().open(ViewType.AReport, CallChatPanel.this.getContext(), IntentFactory.intentSourceKey(76, CallChatPanel.this.callInfo.userId));
                    break;

            }
        }
    };

    private void showErrorDialog(final String message) {

        NavRouter.NavContext context = new NavRouter.NavContext();
        // The message is used as the route url and started with no source, so the call is not
        // closed here.
        context.url = message;

        CodeCallback action = new CodeCallback() {
            @Override
            public void onCode(int code, Object data) {
                finishCall();
            }
        };

        NavRouter.startTarget(null, context);
    }

}
