/*
 * Runs a one-to-one chat screen: it binds the message list, input bar, emoji and menu panels, a
 * hold-to-talk recorder and a media viewer, and hands sends, recordings and page loads to a
 * ChatController made in the constructor. init reads the partner id from the intent, starts the
 * controller, builds the views, and reads quota rules from stored settings. It then runs a
 * TaskQueue whose listener fetches the own profile and the partner's chat state in one phase and
 * applies them in the other, telling the phases apart by Task.fromHandler. Calls, gifts, location
 * and image picks go through dialogs or other screens and come back through callbacks or
 * onActivityResult. Quota counters, love count, send permission and playback flags are public
 * mutable fields that this view and its controller both read and write.
 */
package com.torleto.client.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.DateUtil;
import app.json.StringUtils;

import com.amap.api.services.core.PoiItem;
import com.torleto.client.app.AppManager;
import com.torleto.client.app.ClientFlags;
import com.torleto.client.app.UserSession;
import com.torleto.client.callback.KeyboardSwitchCallback;
import com.torleto.client.config.ServerConfig;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.storage.ContactSettingsDb;
import com.torleto.client.storage.ConversationSyncManager;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.storage.QuotaPrefs;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.list.BaseMessage;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.entity.chat.State;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.entity.location.Location;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.data.user.Options;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.call.CallStarter;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.model.overt.PaymentChatInfo;
import com.torleto.client.model.param.ChatParam;
import com.torleto.client.model.param.GratuityParam;
import com.torleto.client.net.request.ChatRequests;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.platform.device.AudioPermission;
import com.torleto.client.platform.im.ImMessageHelper2;
import com.torleto.client.platform.p2pCall.CallManager;
import com.torleto.client.report.event.DataReport;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.judge.CallJudge;
import com.torleto.client.tools.judge.CallJudgeStatus;
import com.torleto.client.ui.feed.ReportDialog;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.adapter.message.ChatingAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.ui.NotificationHelper;
import com.torleto.client.ui.OrderActions;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.audio.SoundPlayerController;
import com.torleto.client.ui.gift.GiftBarrageManager;
import com.torleto.client.ui.gift.GiftInfo;
import com.torleto.client.widget.ChatGiftAnimation;
import com.torleto.client.widget.ChatSwitchUserBar;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.GiftComboLayout;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.MLinearLayoutManager;
import com.torleto.client.widget.PrivateMsgShowLayout;
import com.torleto.client.widget.TipsGalleryLayout;
import com.torleto.client.widget.UserInfoViewBar;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.GiftPurchaseDialog;
import com.torleto.client.widget.dialog.SelectDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.client.widget.face.EmojiFaceLayout;
import com.torleto.client.widget.imagepick.MediaPickLayout;
import com.torleto.client.widget.layout.KeyboardSwitchLayout;
import com.torleto.client.widget.menu.IcoMenuLayout;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.AlertManager;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Every view field is bound in initViews, which init calls only after inflateLayout, so no
 * listener or panel helper here may run before init.
 */
public class PrivateChatView extends DialogBaseController {

    protected RecyclerView recyclerView;
    protected ChatingAdapter chatAdapter;
    /**
     * Handed to ChatingAdapter in init right after getController().start(); receiptListener and
     * updateSendState index it directly, using the adapter's item count as the bound, so its order
     * and size must match the adapter's items.
     */
    protected ArrayList<ChatExtra> messages;
    protected ViewPagerSwipeRefreshLayout refreshLayout;

    protected ImageView menuButton;
    protected ImageView voiceButton;
    protected ImageView faceButton;
    protected TextView loadingText;
    protected TextView speechStateText;
    protected TextView speechPressText;

    protected ImageView backButton;
    protected ImageView speechIcon;
    protected ImageView speechCancelIcon;
    ProgressBar voiceProgress;
    protected ImageView reportButton;

    protected KeyboardSwitchLayout keyboardLayout;
    protected EmojiFaceLayout faceLayout;
    protected IcoMenuLayout menuLayout;

    protected EmojiEditText messageEdit;
    protected ImageView sendButton;

    protected ChatSwitchUserBar switchUserBar;

    protected MediaPickLayout mediaPickLayout;
    protected RelativeLayout mediaPickHolder;

    protected GiftComboLayout giftComboLayout;

    protected LinearLayout messageBottomView;
    protected CheckBox burnCheckBox;

    protected ChatGiftAnimation giftAnimation;
    protected PrivateMsgShowLayout privateMsgLayout;

    protected ImageView callButton;

    protected EmptyDataDuideUser emptyGuide;

    protected LinearLayout separator;

    /**
     * Partner id from the "uid" intent extra, 0 when absent; every storage lookup, call, gift and
     * quota rule on this screen is keyed by it.
     */
    long targetUid;

    /**
     * Zero for a private chat; the text watcher tracks typing time only when this is not positive.
     */
    long groupId;

    /**
     * Millisecond clock time at which the current typing burst began; the text watcher sets it
     * back to 0 when the box empties, and restarts it once more than 10 seconds have passed.
     */
    long typingStartTime;
    ImageSelectSession selectSession;
    UserInfoViewBar userInfoBar;
    TextView titleView;
    private ChatController controller = null;

    /**
     * Created on first use in registerProximitySensor and kept for the screen's lifetime, so
     * markPaused can unregister the listener only if it was registered before.
     */
    public SensorManager sensorManager;
    public Sensor proximitySensor;

    /**
     * Read from AccountSettings.getFlag7 in initListeners; while true, holding the phone away from
     * the ear mutes the player controller, and while false playback stays unmuted at any distance.
     */
    boolean speakerOn = true;
    /**
     * When true, the proximity listener ignores every event and the mute state stays where it was.
     */
    boolean sensorDisabled = false;

    DialogToast dialogToast = null;
    boolean isNear;
    protected LinearLayout bottomMenuView = null, speechBottomView = null;
    protected LinearLayout inputChatBar = null;
    private TipsGalleryLayout tipsGallery;

    KeyboardSwitchCallback keyboardCallback = null;

    private RelativeLayout busyLayout;
    private TextView busyText;

    /**
     * Java runs field initializers before this constructor body, so the later declarations that
     * set playerController and soundPlayer to null do not undo the assignments made here. The
     * controller is attached last, after both players exist, and init then calls its start().
     */
    public PrivateChatView(BaseActivity baseActivity) {
        super(baseActivity);
        playerController = new SoundPlayerController(getActivity());
        playerController.setLooping(true);
        this.soundPlayer = SoundPlayer.create(getActivity());
        setController(new ChatController(this));
    }

    /**
     * Filled in the first phase of loadListener from the full stored profile; gift barrage entries
     * and the call-select judgement read its nickname, avatar and options.
     */
    UserDetail selfUser;
    /**
     * Stays null until loadListener's second phase gets the partner's details; applyPartnerRules
     * does nothing while it is null.
     */
    UserDetail targetUser;

    // Switches the earpiece on while the phone is held close to the ear
    SensorEventListener proximityListener = new SensorEventListener() {
        // A first reading of exactly 0 or 3 counts as near and unmutes the controller; any other
        // reading counts as far and mutes it only while speakerOn is true. Example: a reading of 5
        // with speakerOn true mutes, and the same reading with speakerOn false unmutes. Any
        // exception is swallowed, so a bad event changes nothing.
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && !sensorDisabled) {
                    if (event != null && event.values != null && event.values.length > 0
                            && (event.values[0] == 0.0 || event.values[0] == 3.0)) {
                        isNear = true;
                        playerController.setMuted(false);
                    } else {
                        isNear = false;
                        if (!speakerOn) {
                            playerController.setMuted(false);
                        } else {
                            playerController.setMuted(true);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Delivery receipts in two phases: outside the handler it marks messages, on the handler it
     * redraws the list through refreshList.
     */
    TaskListener receiptListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (task.fromHandler == false) {
                boolean needNotify = false;
                try {
                    // An empty list or a task with no tag leaves every message as it was and does
                    // not cancel the queue.
                    if (messages.size() < 1) {
                        return;
                    }
                    if (task.getTag() == null) {
                        return;
                    }
                    // The tag is a comma-separated list of server ids. Example: tag "12,15"
                    // against messages whose serverIds end 12, 14, 15: the scan starts at the
                    // newest, matches 15, skips 14, matches 12, and stops once the id list is
                    // empty.
                    List<String> identityList = StringUtils.splitToList(task.getTag().toString(), ",");
                    for (int i = messages.size() - 1; i >= 0 && identityList.size() > 0; i--) {
                        ChatExtra msg = messages.get(i);
                        String identity = String.valueOf(msg.serverId);
                        if (identityList.contains(identity)) {
                            // Only a message still in status 0 moves to 4; a match in any other
                            // status keeps its status but its id is still consumed, so each id
                            // matches at most one message.
                            if (msg.status == 0) {
                                msg.status = 4;
                            }
                            identityList.remove(identity);
                            needNotify = true;
                        }
                    }
                } catch (Exception e) {
                }

                // The queue is cancelled only when at least one id matched.
                if (needNotify) {
                    // if data have changed, deliver the command to
                    // UI for refresh the new data in list-UI.
                    task.getOwnerQueue().cancel();
                }
            } else {
                refreshList();
            }
        }
    };

    /**
     * Taps in the message list: 16, a picture's bubble, opens it in the media viewer, which pages through the chat's pictures;
     * 16 on a voice clip's play area plays the clip (its own file, else its url), and 17, the second tap on it, stops it.
     */
    CodeCallback listItemCallback = new CodeCallback() {
        @Override
        public void onCode(int code, Object extra) {
            if (code == 17) {
                soundPlayer.stop();
                isPlaying = false;
            } else if (code == 16 && extra instanceof Integer) {
                ChatExtra msg = chatAdapter.getItem((Integer) extra);
                // Only a type 3 item with an attachment goes to the player; any other item with an
                // attachment opens the viewer, and items without one are ignored.
                if (msg != null && msg.attachment != null && msg.type == 3) {
                    chatAdapter.setSelectedItem(msg);
                    // The local file is tried first; only when play returns false is the
                    // attachment's url streamed, and isPlaying records whether either one started.
                    isPlaying = soundPlayer.play(msg.attachment.getFilePath(true)) || soundPlayer.playSource(msg.attachment.url);
                } else if (msg != null && msg.attachment != null) {
                    // The tapped message becomes the viewer's paging anchor, which the DataSource
                    // set in initListeners uses to load the pictures before and after it.
                    mediaPickLayout.setCurrentItemRequestDataObj(msg);
                    mediaPickLayout.setCurrentRequestItem(msg.attachment);
                    mediaPickLayout.bindAdapter();
                    mediaPickHolder.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Both consumer slots of the queue made in loadData point here, so one listener serves both
     * phases.
     */
    private TaskListener loadListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (task.fromHandler == false) {
                // First phase: the own full profile is read before the partner state is requested,
                // so selfUser is set before the second phase runs.
                selfUser = UserProfileDao.getProfileFull(UserSession.uid.longValue(), true);
                Task loadDataTask = ChatRequests.loadChatState(targetUid, true);
                task.getOwnerQueue().addResult(loadDataTask);
                task.getOwnerQueue().cancel();
            } else {
                // Second phase: tag false with an Integer value is a status code for
                // handleLoadResult, which may close the screen; tag true carries the partner's
                // UserDetail in the task key. Any other tag is ignored.
                if (task.getTag() != null) {
                    if (task.getTag().equals(false)) {
                        if (task.getValue() != null && task.getValue() instanceof Integer) {
                            int returnCode = (Integer) task.getValue();
                            handleLoadResult(returnCode);
                            return;
                        }
                    } else if (task.getTag().equals(true)) {

                        // targetUser must be set before applyPartnerRules, which skips its rules
                        // while it is null; handleAccessState runs last because status 0 or 2
                        // closes the screen after a second.
                        targetUser = (UserDetail) task.getKey();
                        titleView.setText(targetUser.nickname);
                        userInfoBar.setUserInfo(targetUser);
                        applyPartnerRules();
                        handleAccessState(targetUser.accessState);
                    }
                }
            }
        }

    };

    /** This page shows the conversation with userId (in group groupId, 0 for a private chat). */
    public boolean isSameChat(long userId, long groupId) {
        return targetUid == userId && this.groupId == groupId;
    }

    /**
     * The order is required: the controller starts before the adapter is given messages, the
     * layout is inflated before initViews binds views, the adapter is attached and listeners added
     * only after views exist, initQuota uses privateMsgLayout, and loadData runs last so its
     * results find everything bound.
     */
    @Override
    public void init(Object extra) {
        targetUid = StringUtils.getLongExtra(getIntent(), "uid", 0L);
        getController().start();
        chatAdapter = new ChatingAdapter(getActivity(), messages, false, false, false);
        chatAdapter.setListener(listItemCallback);

        inflateLayout(2131493150);
        initViews();
        recyclerView.setAdapter(chatAdapter);
        initListeners();
        initQuota();
        loadData();
    }

    /**
     * System accounts skip every quota rule and may always send. Otherwise the settings string
     * sets the quota fields, per-contact counters are read from storage, and applyPartnerRules
     * runs.
     */
    void initQuota() {
        if (!SystemUsers.isSystemUser(targetUid)) {
            String quotaString = SettingsDao.getChatQuota();

            // the quota settings are a "|" separated list of at least seven values
            if (!StringUtils.isBlank(quotaString)) {
                String[] quotaAll = quotaString.split("\\|");
                // With fewer than seven parts the fields keep their declared starting values,
                // including loveThreshold at 0. Example "2|20|0|5|30|4|1": quotaMode 2, quotaLimit
                // 20, loveThreshold 0 raised to 1, firstSendInterval 5, sendInterval 30,
                // textCounter 4 unless the notify category is 1, subscribeMode 1. A part that does
                // not parse falls back to the default given in its call.
                if (quotaAll != null && quotaAll.length > 6) {
                    quotaMode = StringUtils.parseInt(quotaAll[0], 1);
                    quotaLimit = StringUtils.parseInt(quotaAll[1], 10);
                    loveThreshold = StringUtils.parseInt(quotaAll[2], 3);
                    if (loveThreshold < 1) {
                        loveThreshold = 1;
                    }
                    firstSendInterval = StringUtils.parseInt(quotaAll[3], 0);
                    sendInterval = StringUtils.parseInt(quotaAll[4], -1);
                    int notifyMsgCate = ConversationSyncManager.getNotifyCategory(targetUid);
                    // A conversation whose notify category is 1 starts its text counter at 0
                    // whatever the settings say.
                    if (notifyMsgCate == 1) {
                        textCounter = 0;
                    } else {
                        textCounter = StringUtils.parseInt(quotaAll[5], -1);
                    }
                    subscribeMode = StringUtils.parseInt(quotaAll[6], -1);

                }
            }
            sendCount = ConversationSyncManager.getSendCount(targetUid);

            // Mode 2 reads one shared quota count from QuotaPrefs; any other mode reads the count
            // stored for this contact.
            if (quotaMode == 2) {
                quotaCount = QuotaPrefs.getQuotaCount();
            } else {
                quotaCount = ContactSettingsDb.getQuotaCount(targetUid);
            }

            primaryParams.addAll(MessageDao.loadPrimaryParams(targetUid));
            secondaryParams.addAll(MessageDao.loadSecondaryParams(targetUid));
            privateMsgLayout.setUid(targetUid);

            // When the reply state is 0, there are unfinished messages in this chat and the user
            // has sent none, a local chat record of kind 9 is added.
            replyState = ConversationSyncManager.getReplyState(targetUid, 0);
            if (replyState == 0) {
                int unFinishCount = MessageDao.countUnfinished(targetUid, 1);
                if (unFinishCount > 0) {
                    int selfCount = MessageDao.countOwnMessages(targetUid);
                    if (selfCount < 1) {
                        ImMessageHelper2.insertChatRecord(targetUid, 9);
                    }
                }

            }

            loveCount = ConversationSyncManager.getLoveCount(targetUid, 0);

            // On first init targetUser has not been loaded yet, so this call usually does nothing.
            applyPartnerRules();

        } else {
            sendAllowed = true;
        }
    }

    /** The rules that read the partner's details; run again once they have loaded. */
    void applyPartnerRules() {
        // chatLevel above 0 recomputes loveLimitReached without adding to the count. A stored
        // refusal to send is turned into permission, and saved as 1, when the partner is verified.
        if (!SystemUsers.isSystemUser(targetUid)) {
            if (targetUser != null) {
                chatLevel = targetUser.chatLevel;
                if (chatLevel > 0) {
                    updateLoveLimit(false);
                }

                paymentInfo = ConversationSyncManager.getPaymentChatInfo(targetUid);
                continuitySend = paymentInfo.isContinuitySend();

                sendAllowed = ConversationSyncManager.isSendAllowed(targetUid);

                if (!sendAllowed) {
                    if (targetUser.isVerified()) {
                        sendAllowed = true;
                        ConversationSyncManager.setSendAllowed(targetUid, 1);
                    }
                }

            }
        }
    }

    /**
     * Item ids here are the selection codes handled by the menu listener in initListeners. System
     * accounts get items 1, 2, 3 and 5; everyone else gets 1 to 7, with 4 placed before 5.
     */
    void initMenu() {
        ArrayList<BaseMessage> msgList = new ArrayList<BaseMessage>(6);
        msgList.add(new BaseMessage(1, 2131689838, 2131231373));
        msgList.add(new BaseMessage(2, 2131689839, 2131231372));
        msgList.add(new BaseMessage(3, 2131689836, 2131231369));
        if (SystemUsers.isSystemUser(targetUid)) {
            msgList.add(new BaseMessage(5, 2131689837, 2131231370));
        } else {
            msgList.add(new BaseMessage(4, 2131689840, 2131231376));

            msgList.add(new BaseMessage(5, 2131689837, 2131231370));

            msgList.add(new BaseMessage(6, 2131689645, 2131231368));
            msgList.add(new BaseMessage(7, 2131689804, 2131231374));
        }
        menuLayout.setItems(msgList);
    }

    void initListeners() {

        // Code 0 closes the viewer and resets it; onKeyDown sends the same code when back is
        // pressed while the viewer is open.
        mediaPickLayout.setListener(new CodeCallback() {

            @Override
            public void onCode(int code, Object extra) {
                if (code == 0) {
                    mediaPickHolder.setVisibility(View.GONE);
                    mediaPickLayout.reset();
                }
            }
        });

        mediaPickLayout.setDataSource(new MediaPickLayout.DataSource() {
            @Override
            public List<MediaAttachment> loadPrevious(Object tag, int count) {
                if (tag instanceof ChatExtra) {
                    ChatExtra cmsg = (ChatExtra) tag;

                    List<ChatExtra> ms = MessageDao.loadPageAfter(cmsg.serverId, cmsg.sendTime, false, count);
                    if (ms != null && ms.size() > 0) {
                        List<MediaAttachment> rr = new ArrayList<MediaAttachment>(ms.size());
                        for (int i = 0; i < ms.size(); i++) {
                            rr.add(ms.get(i).attachment);
                        }
                        mediaPickLayout.setRequestData(ms.get(0), false);
                        return rr;
                    }
                }
                return null;
            }

            @Override
            public List<MediaAttachment> loadNext(Object tag, int count) {
                if (tag instanceof ChatExtra) {
                    ChatExtra cmsg = (ChatExtra) tag;

                    // Same as loadPrevious on the newer side, with the last message returned
                    // becoming the new anchor.
                    List<ChatExtra> ms = MessageDao.loadPageAfter(cmsg.serverId, cmsg.sendTime, true, count);
                    if (ms != null && ms.size() > 0) {
                        List<MediaAttachment> rr = new ArrayList<MediaAttachment>(ms.size());
                        for (ChatExtra chatMsg : ms) {
                            rr.add(chatMsg.attachment);
                        }
                        mediaPickLayout.setRequestData(ms.get(ms.size() - 1), true);
                        return rr;
                    }
                }
                return null;
            }
        });

        switchUserBar.listener = new CodeCallback() {

            @Override
            public void onCode(int code, Object extra) {
                State newState = (State) extra;
            }
        };

        // onFailure collapses the keyboard area and every panel, then scrolls to the newest
        // message when the list is not empty.
        keyboardCallback = new KeyboardSwitchCallback() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {
                showKeyboardLayout(false);
                showMenuPanel(false);
                showFacePanel(false);

                showSpeechPanel(false);
                if (recyclerView != null) {
                    ArrayList<ChatExtra> cmsgs = messages;
                    if (cmsgs != null && cmsgs.size() > 0) {
                        recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                    }
                }
            }
        };
        keyboardLayout.setKeyboardListener(new KeyboardSwitchLayout.KeyboardStateListener() {

            @Override
            public void onKeyboardStateChanged(boolean isShow, boolean isPopFrame, int maxHeightPop) {
            }
        });
        keyboardLayout.setActionCallback(keyboardCallback);

        messageEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so the send button stays hidden and the
                // menu button shown.
                if (s.length() > 0 && !"".equals(s.toString().trim())) {
                    canSend = true;
                    showSendButton(true);
                    if (groupId > 0) {
                    } else {
                        // A burst older than 10000 ms is reset. With typingStartTime at 0 the
                        // check always passes, so the start time is taken from the current
                        // keystroke.
                        long nowTimeMillis = System.currentTimeMillis();
                        if (nowTimeMillis - typingStartTime > 10000) {
                            isTyping = false;
                            typingStartTime = 0;
                        }

                        if (isTyping == false) {
                            typingStartTime = System.currentTimeMillis();
                        }
                    }
                    // The text grows to 17 while there is content and shrinks back to 14 when the
                    // box is cleared.
                    messageEdit.setTextSize(17);
                } else {
                    canSend = false;
                    showSendButton(false);
                    if (groupId <= 0) {
                        boolean typing = isTyping;
                    }
                    typingStartTime = 0;
                    messageEdit.setTextSize(14);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // One listener dispatches on view id; each id matches a view bound in initViews: menu,
        // face, send and voice buttons, then back, report and call.
        View.OnClickListener faceListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int id = v.getId();
                if (id == 2131297801) {
                    // Focus is dropped and the keyboard hidden, both panels are closed, then the
                    // keyboard area is shown with the menu panel.
                    clearInputFocus(true);
                    showSpeechPanel(false);
                    hidePanels();
                    showKeyboardLayout(true);
                    showMenuPanel(true);
                } else if (id == 2131297802) {
                    // Only the keyboard is hidden and focus is kept, so emojis picked from the
                    // face panel go into the edit box.
                    clearInputFocus(false);
                    messageEdit.requestFocus();
                    showSpeechPanel(false);
                    hidePanels();
                    showKeyboardLayout(true);
                    showFacePanel(true);
                } else if (id == 2131297803) {
                    // canSend is kept by the text watcher, so a tap with only whitespace typed
                    // does nothing.
                    if (canSend) {
                        getController().sendText();
                    }
                } else if (id == 2131297804) {
                    // The voice button toggles: in voice mode it goes back to the keyboard with
                    // focus in the box, otherwise it unchecks the burn box, hides the keyboard and
                    // panels and opens the hold-to-talk bar.
                    if (speechBottomView.getVisibility() == View.VISIBLE) {
                        keyboardLayout.setPanelHidden(true);
                        showSpeechPanel(false);
                        keyboardLayout.showKeyboard();
                        messageEdit.requestFocus();
                    } else {
                        burnCheckBox.setChecked(false);
                        clearInputFocus(true);
                        keyboardLayout.setPanelHidden(true);
                        showSpeechPanel(true);
                    }

                } else if (id == 2131296386) {
                    getActivity().finish();
                } else if (id == 2131296388) {
                    ReportDialog.showReportForId(getActivity(), reportButton, targetUid);
                } else if (id == 2131296874) {
                    openCallOptions();
                }

            }
        };

        menuButton.setOnClickListener(faceListener);
        voiceButton.setOnClickListener(faceListener);
        faceButton.setOnClickListener(faceListener);
        sendButton.setOnClickListener(faceListener);

        reportButton.setOnClickListener(faceListener);
        backButton.setOnClickListener(faceListener);
        callButton.setOnClickListener(faceListener);

        speechBottomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Press starts recording only when permission is already known as granted, or is
                // granted on this check. When a request has to be shown, the callback only records
                // the answer, so the user must press again to record.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownY = event.getY();
                    isCancelRecord = false;// is not cancle
                    if (recordPermission == 1) {
                        getController().record(true);
                    } else {
                        AudioPermission permission = AudioPermission.with(getActivity());
                        permission.prepare();
                        permission.checkRecord();
                        if (permission.isGranted()) {
                            recordPermission = 1;// 0表示不验证，1表示拥有验证，2表示验证后没有权限
                            getController().record(true);
                        } else {
                            permission.setCallback(new TripleCallback() {

                                @Override
                                public void onTriple(int type, Object extra, Object extra1, Object extra2) {
                                    if (type == 1) {
                                        recordPermission = 1;// 0表示不验证，1表示拥有验证，2表示验证后没有权限
                                    } else {
                                        recordPermission = 2;// 0表示不验证，1表示拥有验证，2表示验证后没有权限
                                    }
                                }
                            });
                            permission.request();
                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A drift of more than 250 pixels either way from the press point arms cancel.
                    // Example: pressed at y 900, moved to 600 gives 300 and shows the cancel look;
                    // back at 700 gives 200 and restores the normal look.
                    if (Math.abs(event.getY() - touchDownY) > 250) {
                        isCancelRecord = true;// is cancle
                        speechIcon.setVisibility(View.GONE);
                        speechCancelIcon.setVisibility(View.VISIBLE);
                        speechPressText.setText(2131689886);
                        speechPressText.setBackgroundResource(2131231593);
                    } else {
                        isCancelRecord = false;// is not cancle
                        speechIcon.setVisibility(View.VISIBLE);
                        speechCancelIcon.setVisibility(View.GONE);
                        speechPressText.setText(2131689885);
                        speechPressText.setBackground(null);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Release stops recording only when permission was granted. The listener
                    // returns true on every event so the bar keeps receiving move and release
                    // events.
                    if (recordPermission == 1) {
                        speechPressText.setText(2131689885);
                        speechPressText.setBackground(null);
                        getController().record(false);
                    }

                }

                return true;
            }
        });


        menuLayout.setSelectedListener(new IcoMenuLayout.OnIcoSelectListener() {
            @Override
            public void onSelect(int selectId, IcoMenuLayout frame, Object extra) {
                // 1 opens the gallery for up to 9 pictures, 7 opens it for 1 picture with
                // multiSelect set, and 2 opens it in camera mode. 3 opens gifts, 4 the call
                // options, 5 location, and 6 orders directly or through a dialog, depending on
                // ServerConfig.
                switch (selectId) {
                    case 1: {
                        multiSelect = false;
                        openImageSelect(false, 9);
                    }
                    break;
                    case 7: {
                        multiSelect = true;
                        openImageSelect(false, 1);
                    }
                    break;

                    case 2: {
                        multiSelect = false;
                        openImageSelect(true, 9);
                    }
                    break;

                    case 3: {
                        showGiftDialog();
                    }
                    break;

                    case 4: {
                        openCallOptions();
                    }
                    break;

                    case 5: {
                        openLocationSelect();
                    }
                    break;

                    case 6: {
                        if (ServerConfig.isDirectOrder()) {
                            OrderActions.orderGood(targetUid, getActivity());
                        } else {
                            ActionDialog dialog = new ActionDialog(getDialogContext(), 8);
                            dialog.setCallback(orderCallback);
                            dialog.show();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }

        });


        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // loadMore(false) only probes for older messages without touching isLoading; only
                // when some exist does loadMore(true) mark loading and ask the controller for the
                // page. With none, or while a load is running, the pull ends at once.
                if (loadMore(false)) {
                    loadMore(true);
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch on the list hides the soft keyboard and collapses the panel area;
                // returning false lets the list still scroll.
                ResUtils.hideSoftInput((Activity) getActivity(), messageEdit);

                if (keyboardLayout.getVisibility() == View.VISIBLE) {
                    keyboardLayout.setPanelHidden(true);
                }
                int action = event.getAction();

                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {

                    // On release, when privateIndex is above 0 and the private message overlay was
                    // showing and is now hidden, a playing clip of category 3 is stopped and the
                    // app alarms marked inactive; the layout's g(true) and f(true) are then
                    // called.
                    if (privateIndex > 0 && privateMsgLayout.hideIfShowing()) {
                        ChatExtra selectItem = chatAdapter.getItem(privateIndex);
                        if (selectItem != null && selectItem.attachment != null) {
                            if (selectItem.category == 3) {
                                if (playerController != null && isPlaying) {
                                    soundPlayer.stop();
                                    isPlaying = false;
                                    AppManager.alarms.setActive(false);
                                }
                            }
                        }

                        refreshLayout.g(true);
                        refreshLayout.f(true);
                    }
                }
                return false;
            }
        });

        // The controller's callbacks are attached here, so the controller must be set before
        // initListeners runs.
        playerController.callback = getController().playCallback;
        this.soundPlayer.addListener(getController().playListener);

        // The same flag sets speakerOn for the proximity listener and the SoundPlayer's looping.
        speakerOn = AccountSettings.getFlag7();
        this.soundPlayer.setLooping(speakerOn);
    }

    /**
     * Every findView call needs the layout that init inflated first. A system account gets its
     * fixed name and the system look, and its call button stays at the layout's own visibility;
     * other partners always get a visible call button.
     */
    void initViews() {
        backButton = (ImageView) findView(2131296386);
        userInfoBar = (UserInfoViewBar) findView(2131297998);
        userInfoBar.markUnfollowed();
        titleView = (TextView) findView(2131296394);
        if (SystemUsers.isSystemUser(targetUid)) {
            // a system account has no profile to load: its fixed name, and the bar's system look without a follow button
            titleView.setText(SystemUsers.getName(targetUid));
            userInfoBar.loadUser(targetUid, 0);
        }
        reportButton = (ImageView) findView(2131296388);

        refreshLayout = (ViewPagerSwipeRefreshLayout) findView(2131297806);
        recyclerView = (RecyclerView) findView(2131297805);

        inputChatBar = (LinearLayout) findView(2131297005);

        speechIcon = (ImageView) findView(2131297252);
        speechCancelIcon = (ImageView) findView(2131297251);
        speechStateText = (TextView) findView(2131297250);
        speechPressText = (TextView) findView(2131297249);

        voiceProgress = (ProgressBar) findView(2131297256);

        switchUserBar = (ChatSwitchUserBar) findView(2131297808);
        voiceButton = (ImageView) findView(2131297804);

        speechBottomView = (LinearLayout) findView(2131297019);
        loadingText = (TextView) findView(2131296564);
        bottomMenuView = (LinearLayout) findView(2131296951);

        mediaPickHolder = (RelativeLayout) findView(2131296763);
        mediaPickLayout = (MediaPickLayout) findView(2131296762);


        messageEdit = (EmojiEditText) findView(2131297807);
        faceButton = (ImageView) findView(2131297802);
        menuButton = (ImageView) findView(2131297801);
        sendButton = (ImageView) findView(2131297803);
        keyboardLayout = (KeyboardSwitchLayout) findView(2131296916);
        faceLayout = (EmojiFaceLayout) findView(2131296911);
        menuLayout = (IcoMenuLayout) findView(2131296912);

        recyclerView.setLayoutManager(new MLinearLayoutManager(getActivity()));

        keyboardLayout.bindEditText(messageEdit);
        keyboardLayout.bindActivity(getActivity());

        faceLayout.setAttachEditText(messageEdit);
        faceLayout.setItemBg(2131231488);

        mediaPickLayout.setModel(1);

        // The menu items are filled one second after the views are bound, so the menu panel is
        // empty if opened before then.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                initMenu();
            }
        }, 1000);

        tipsGallery = (TipsGalleryLayout) findView(2131296942);

        callButton = (ImageView) findView(2131296874);
        giftComboLayout = (GiftComboLayout) findView(2131296958);
        giftComboLayout.setListener(giftComboCallback);

        messageBottomView = (LinearLayout) findView(2131296997);
        burnCheckBox = (CheckBox) findView(2131296494);
        privateMsgLayout = (PrivateMsgShowLayout) findView(2131296996);
        ImageView btnPrivateSend = (ImageView) findView(2131296861);
        TextView votice = (TextView) findView(2131297636);
        giftAnimation = (ChatGiftAnimation) findView(2131296502);

        if (!SystemUsers.isSystemUser(targetUid)) {
            callButton.setVisibility(View.VISIBLE);
        }

        emptyGuide = (EmptyDataDuideUser) findView(2131297326);
        emptyGuide.clearDuide();

        busyLayout = (RelativeLayout) findView(2131297320);
        busyText = (TextView) findView(2131297696);

        separator = (LinearLayout) findView(2131296957);

    }


    protected ChatController getController() {
        return controller;
    }

    protected void setController(ChatController controller) {
        this.controller = controller;
    }

    /**
     * No task is added here; the listener tells its two phases apart by task.fromHandler.
     */
    public void loadData() {
        TaskQueue queue = new TaskQueue();
        queue.setConsumers(loadListener, loadListener);
        queue.start();
    }

    Context getDialogContext() {
        return getActivity();
    }

    /**
     * Made once on first use and kept for later calls.
     */
    protected DialogToast getDialogToast() {
        if (dialogToast == null) {
            dialogToast = new DialogToast(getActivity(), false);
        }
        return dialogToast;
    }

    /**
     * Stops when not logged in. A non-zero code from the tier check routes to NavRouter with that
     * level and a message instead of opening the picker.
     */
    void openLocationSelect() {
        if (!checkLogin()) {
            return;
        }

        int squareCode = PrivilegeChecker.getTier3CodeCheck(UserSession.getOptions(true));
        if (squareCode != 0) {
            NavRouter.NavContext appContext = NavRouter.obtain(true);
            appContext.context = getActivity();
            appContext.level = squareCode;
            appContext.showLevel = true;
            appContext.message = ResUtils.getString(2131690520);
            NavRouter.applyExtras(null, appContext);
            return;
        }

        Intent intent = IntentFactory.intentScreenSend(null, true, true);
        TagNavigator.openTag(getActivity(), ServerTag.open_location_select, intent);
    }

    /**
     * The limit is read when the dialog is built. Choice 8 checks the cached score: below the
     * limit it opens a content page and stops; otherwise, or when no stats are cached, it saves
     * the contact's flag12 and requests auth. Example: limit 50, score 30 is blocked, and score 50
     * goes ahead.
     */
    void showUnlockDialog() {
        final int serverLimit = SettingsDao.getInt10();
        ActionDialog unlockDialog = new ActionDialog(getDialogContext(), 13);
        unlockDialog.setCallback(new TripleCallback() {

            @Override
            public void onTriple(int from, Object extra1, Object extra2, Object extra3) {
                if (from == 8) {
                    Stats stats = UserSession.getStats(true);
                    if (stats != null) {
                        double balance = stats.score;
                        if (balance < serverLimit) {
                            openContent(ResUtils.getString(2131689656, new Object[]{}), null);
                            return;
                        }
                    }
                    ContactSettingsDb.setFlag12(targetUid, true);
                    OrderActions.requestAuth(targetUid);
                }
            }
        });
        unlockDialog.show();
    }

    /**
     * The own profile is read fresh here. Four statuses each show a prompt whose choice 1 opens
     * the step that is missing and choice 2 goes on to the call picker anyway; any other status
     * opens the picker directly.
     */
    public void openCallOptions() {
        UserDetail selfDetail = UserProfileDao.getProfileFull(UserSession.uid.longValue(), true);
        CallJudgeStatus code = CallJudge.judgeCallStatus(targetUser, selfDetail);
        switch (code) {
            case ME_NEED_REAL:
                ActionDialog realAuthDialog = new ActionDialog(getDialogContext(), 14);
                realAuthDialog.setCallback(new TripleCallback() {

                    @Override
                    public void onTriple(int from, Object extra1, Object extra2, Object extra3) {
                        if (from == 1) {
                            ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                        } else if (from == 2) {
                            showCallSelectDialog();
                        }
                    }
                });
                realAuthDialog.show();
                break;
            case NEED_HEADURL_NORMAL:
                ActionDialog avatarDialog = new ActionDialog(getDialogContext(), 15);
                avatarDialog.setCallback(new TripleCallback() {

                    @Override
                    public void onTriple(int from, Object extra1, Object extra2, Object extra3) {
                        if (from == 1) {
                            ActivityNavigator.getInstance().open(ViewType.VUserUpdateHeader, getActivity(), null);
                        } else if (from == 2) {
                            showCallSelectDialog();
                        }
                    }
                });
                avatarDialog.show();
                break;
            case ME_NEED_SYSAUTH_LEVEL:
                ActionDialog anchorApplyDialog = new ActionDialog(getDialogContext(), 16);
                anchorApplyDialog.setCallback(new TripleCallback() {

                    @Override
                    public void onTriple(int from, Object extra1, Object extra2, Object extra3) {
                        if (from == 1) {
                            TagNavigator.openTag(getDialogContext(), ServerTag.open_applyAnchor, null);
                        } else if (from == 2) {
                            showCallSelectDialog();
                        }
                    }
                });
                anchorApplyDialog.show();
                break;
            case ME_NEED_CREATE_ALBUM:
                ActionDialog createAlbumDialog = new ActionDialog(getDialogContext(), 17);
                createAlbumDialog.setCallback(new TripleCallback() {

                    @Override
                    public void onTriple(int from, Object extra1, Object extra2, Object extra3) {
                        if (from == 1) {
                            ActivityNavigator.getInstance().open(ViewType.APublishUserAlbumPhoto, getActivity(), null);

                        } else if (from == 2) {
                            showCallSelectDialog();
                        }
                    }
                });
                createAlbumDialog.show();
                break;
            default:
                showCallSelectDialog();
                break;
        }
    }

    private void showCallSelectDialog() {
        SelectDialog dialog = new SelectDialog(getDialogContext());
        dialog.bindJudgeResult(targetUser);
        dialog.setSelectListener(callSelectCallback);
        dialog.show();
    }

    /**
     * 动作选择事件
     */
    CodeCallback callSelectCallback = new CodeCallback() {

        @Override
        public void onCode(int code, Object extra) {

            // extra must be an Integer: 1 asks for video, 0 for audio, and anything else does
            // nothing.
            int selectCode = ((Integer) extra).intValue();

            switch (selectCode) {
                case 1:
                    // With no judge info the call starts at once in mode 0. Otherwise CALL starts
                    // in mode 0, TA_PAY_CALL in mode 1, NEED_REAL_FRIEND offers verification or
                    // calling, and the other statuses show a prompt or a toast. This judgement
                    // uses the selfUser field loaded at start, not a fresh profile.
                    if (CallJudge.hasJudgeInfo(targetUser, selfUser)) {
                        CallJudgeStatus videoStatus = CallJudge.judgeCallStatusByTypeB(targetUser, selfUser);
                        switch (videoStatus) {
                            case CALL:
                                startVideoCall(0);
                                break;
                            case NEED_REAL:
                                showAuthDialog(2131691126);
                                break;
                            case NEED_FRIEND:
                                Dialogs.toast(getDialogContext(), 2131691153);
                                break;
                            case NEED_REAL_FRIEND:
                                showAuthOrCallDialog(selectCode);
                                break;
                            case TA_PAY_CALL:
                                startVideoCall(1);
                                break;
                            default:
                                Dialogs.toast(getDialogContext(), 2131691154);
                                break;
                        }
                    } else {
                        startVideoCall(0);
                    }
                    break;
                case 0:
                    if (CallJudge.hasJudgeInfo(targetUser, selfUser)) {
                        CallJudgeStatus audioStatus = CallJudge.judgeCallStatusByTypeA(targetUser, selfUser);
                        switch (audioStatus) {
                            case CALL:
                                startAudioCall(0);
                                break;
                            case NEED_REAL:
                                showAuthDialog(2131691126);
                                break;
                            case NEED_FRIEND:
                                Dialogs.toast(getDialogContext(), 2131691144);
                                break;
                            case NEED_REAL_FRIEND:
                                showAuthOrCallDialog(selectCode);
                                break;
                            case TA_PAY_CALL:
                                startAudioCall(1);
                                break;
                            default:
                                Dialogs.toast(getDialogContext(), 2131691145);
                                break;
                        }
                    } else {
                        startAudioCall(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Choices 5 and 6 judge audio and video against the user whose id arrives in extra1, with both
     * profiles from CallDataHolder; an id of 0 or less does nothing.
     */
    protected void showCallUserDialog(int type) {
        ActionDialog dialog = new ActionDialog(getDialogContext(), type, targetUser, null);
        dialog.setCallback(new TripleCallback() {

            @Override
            public void onTriple(int from, Object extra1, Object extra2, Object extra3) {
                if (from == 5) {
                    long uid = (Long) extra1;
                    if (uid > 0L) {
                        UserDetail self = CallDataHolder.getInstance().getUserData(UserSession.uid.longValue(), true);
                        UserDetail target = CallDataHolder.getInstance().getUserData(uid, true);
                        if (CallJudge.hasJudgeInfo(target, self)) {
                            switch (CallJudge.judgeCallStatusByTypeA(target, self)) {
                                case CALL:
                                    startAudioCall(0);
                                    break;
                                case NEED_REAL:
                                    showAuthDialog(2131691126);
                                    break;
                                case NEED_FRIEND:
                                    Dialogs.toast(getDialogContext(), 2131691144);
                                    break;
                                case NEED_REAL_FRIEND:
                                    showAuthOrCallDialog(0);
                                    break;
                                case TA_PAY_CALL:
                                    startAudioCall(1);
                                    break;
                                default:
                                    Dialogs.toast(getDialogContext(), 2131691145);
                                    break;
                            }
                        } else {
                            startAudioCall(0);
                        }
                    }
                } else if (from == 6) {
                    long uid = (Long) extra1;
                    if (uid > 0L) {
                        UserDetail self = CallDataHolder.getInstance().getUserData(UserSession.uid.longValue(), true);
                        UserDetail target = CallDataHolder.getInstance().getUserData(uid, true);
                        if (CallJudge.hasJudgeInfo(target, self)) {
                            switch (CallJudge.judgeCallStatusByTypeB(target, self)) {
                                case CALL:
                                    startVideoCall(0);
                                    break;
                                case NEED_REAL:
                                    showAuthDialog(2131691126);
                                    break;
                                case NEED_FRIEND:
                                    Dialogs.toast(getDialogContext(), 2131691153);
                                    break;
                                case NEED_REAL_FRIEND:
                                    showAuthOrCallDialog(1);
                                    break;
                                case TA_PAY_CALL:
                                    startVideoCall(1);
                                    break;
                                default:
                                    Dialogs.toast(getDialogContext(), 2131691154);
                                    break;
                            }
                        } else {
                            startVideoCall(0);
                        }
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Voice mode shows the speech bar and the bottom row with the burn box, hides the menu row and
     * the send button. Leaving it restores the send button from the text length, where, unlike the
     * watcher, whitespace counts.
     */
    void showSpeechPanel(boolean open) {
        if (open) {
            if (speechBottomView != null) {
                speechBottomView.setVisibility(View.VISIBLE);
            }
            if (bottomMenuView != null) {
                bottomMenuView.setVisibility(View.GONE);
            }
            if (messageBottomView != null) {
                messageBottomView.setVisibility(View.VISIBLE);
            }
            voiceButton.setImageResource(2131231007);
            showSendButton(false);
        } else {
            if (speechBottomView != null) {
                speechBottomView.setVisibility(View.GONE);
            }
            if (bottomMenuView != null) {
                bottomMenuView.setVisibility(View.VISIBLE);
            }
            if (messageBottomView != null) {
                messageBottomView.setVisibility(View.GONE);
            }
            voiceButton.setImageResource(2131231371);
            if (messageEdit.getText().length() > 0) {
                showSendButton(true);
            } else {
                showSendButton(false);
            }
        }
    }

    /**
     * 控件改变
     */
    void showSendButton(boolean show) {
        // The send and menu buttons swap places, so only one shows at a time; visibility is
        // written only when it changes.
        if (show) {
            if (menuButton != null && menuButton.getVisibility() != View.GONE) {
                menuButton.setVisibility(View.GONE);
            }

            if (sendButton != null && sendButton.getVisibility() != View.VISIBLE) {
                sendButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (menuButton != null && menuButton.getVisibility() != View.VISIBLE) {
                menuButton.setVisibility(View.VISIBLE);
            }
            if (sendButton != null && sendButton.getVisibility() != View.GONE) {
                sendButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The keyboard is always hidden; focus is cleared only when asked.
     */
    void clearInputFocus(boolean show) {
        if (show) {
            messageEdit.clearFocus();
        }
        keyboardLayout.hideKeyboard();
    }

    void hidePanels() {
        showMenuPanel(false);
        showFacePanel(false);
    }

    /**
     * Modes 1 and 2 show the busy banner with different texts, 3 hides it, and any other mode
     * leaves it as it is.
     */
    public void showRemoteBusy(int startMode) {
        if (startMode == 1) {
            busyLayout.setVisibility(View.VISIBLE);
            busyText.setText(2131690296);
        } else if (startMode == 2) {
            busyLayout.setVisibility(View.VISIBLE);
            busyText.setText(2131690295);
        } else if (startMode == 3) {
            busyLayout.setVisibility(View.GONE);
        }

    }


    void showKeyboardLayout(boolean show) {
        if (keyboardLayout != null) {
            if (show) {
                keyboardLayout.setVisibility(View.VISIBLE);
            } else {
                keyboardLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opening only happens when the panel is hidden; asking to show an already visible panel hides
     * it. faceListener calls hidePanels first, so its taps always open the panel. Opening also
     * asks the keyboard layout for its keyboard height.
     */
    void showFacePanel(boolean show) {
        if (faceLayout != null) {
            if (show && faceLayout.getVisibility() != View.VISIBLE) {
                faceLayout.setVisibility(View.VISIBLE);
                keyboardLayout.ensureKeyboardHeight();
            } else {
                faceLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same toggle rule as showFacePanel: show(true) on a visible menu hides it.
     */
    void showMenuPanel(boolean show) {
        if (menuLayout != null) {
            if (show && menuLayout.getVisibility() != View.VISIBLE) {
                menuLayout.setVisibility(View.VISIBLE);
                keyboardLayout.ensureKeyboardHeight();
            } else {
                menuLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The strip shows as a scrolling marquee only when showUserTips reports it has tips for this
     * partner; otherwise it is hidden.
     */
    public void showTips(boolean show) {
        if (tipsGallery.showUserTips(targetUid, show)) {
            tipsGallery.setTextColor(ResUtils.getColor(2131100071));
            tipsGallery.setIsMarquee(true);
            tipsGallery.setVisibility(View.VISIBLE);
        } else {
            tipsGallery.setVisibility(View.GONE);
        }
    }

    /**
     * type is the body text resource; only OK opens the authentication screen, and cancel just
     * closes the dialog.
     */
    public void showAuthDialog(int type) {
        SelectDialog2 make = getProgressDialog();
        make.setTitle(2131690110);
        make.setBodyTextRes(type);
        make.setCancelable(true);
        make.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {

            @Override
            public void onPick(DialogPick pick, SelectDialog2 parent, Object extra, Object extra1) {
                if (pick == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                }
            }
        });
        make.setButtonTextsRes(2131690223, 2131690097);
        make.show();
    }

    /**
     * OK opens the chat tag with a fixed id of 70.
     */
    public void showServiceDialog() {
        SelectDialog2 dialog = getProgressDialog();
        dialog.setTitle(2131690110);
        dialog.setBodyTextRes(2131689715);
        dialog.setCancelable(true);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {

            @Override
            public void onPick(DialogPick pick, SelectDialog2 parent, Object extra, Object extra1) {
                if (pick == DialogPick.ok) {
                    TagNavigator.openTag(getActivity(), ServerTag.open_chat, IntentFactory.intentForId((long) 70));
                }
            }
        });
        dialog.setButtonTextsRes(2131691213, 2131690097);
        dialog.show();
    }

    /**
     * OK goes to authentication; any other pick goes on with the call in mode 0, audio for from 0
     * and video for from 1, and other from values do nothing.
     */
    void showAuthOrCallDialog(int from) {
        SelectDialog2 modal = getProgressDialog();
        modal.setTitle(2131690110);
        modal.setBodyTextRes(2131691124);
        modal.setCancelable(true);
        modal.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {

            @Override
            public void onPick(DialogPick pick, SelectDialog2 parent, Object extra, Object extra1) {
                if (pick == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                } else {
                    if (from == 0) {
                        startAudioCall(0);
                    } else if (from == 1) {
                        startVideoCall(0);
                    }
                }
            }
        });
        modal.setButtonTextsRes(2131690223, 2131691128);
        modal.show();
    }

    /**
     * Shown when a call is already running; the dialog does not close on its own, so the listener
     * dismisses it before starting the new call.
     */
    void confirmCall(CallChatTypeEnum type, int startMode) {
        SelectDialog2 dialog = new SelectDialog2(getDialogContext());
        dialog.setDismissOnPick(false);
        dialog.setTitle(2131690110);
        dialog.setBodyTextRes(2131691031);
        dialog.setCancelable(true);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {

            @Override
            public void onPick(DialogPick pick, SelectDialog2 parent, Object extra, Object extra1) {
                parent.dismiss();
                if (pick == DialogPick.ok) {
                    CallStarter.startCall(getActivity(), targetUid, type, startMode);
                }
            }
        });
        dialog.setButtonTextsRes(2131690103, 2131690097);
        dialog.show();
    }


    /**
     * Errors during notify are swallowed, and a dropped adapter is skipped.
     */
    void refreshList() {
        try {
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {

        }
    }


    /**
     * Manager and sensor are fetched once and kept; the listener is registered again on every
     * resume and removed in markPaused. Any error is swallowed, so devices without the sensor just
     * get no earpiece switching.
     */
    void registerProximitySensor() {
        try {
            if (sensorManager == null) {
                sensorManager = (SensorManager) getActivity().getSystemService(
                        Context.SENSOR_SERVICE);
            }
            if (proximitySensor == null) {
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            }
            sensorManager.registerListener(proximityListener, proximitySensor,
                    SensorManager.SENSOR_DELAY_UI);
        } catch (Exception e) {
        }
    }


    /**
     * The dialog is made once and reused, so its select listener is bound once; the target id is
     * set again before each show.
     */
    public void showGiftDialog() {
        if (!checkLogin()) {
            return;
        }
        if (giftDialog == null) {
            giftDialog = new GiftPurchaseDialog(getActivity());
            giftDialog.setPayArgs(38, targetUid);
            giftDialog.setOnSelectedListener(new GiftPurchaseDialog.OnGiftSelectedListener() {

                @Override
                public void onSelected(GiftPurchaseDialog view, CourseItem gift, int number) {
                    giftComboLayout.bind(gift);
                    giftCount++;
                    // Each pick queues a barrage entry with the own name and avatar, so selfUser
                    // must be loaded by then; the animation plays only when the gift has a cover
                    // url.
                    GiftBarrageManager.enqueue(new GiftInfo(selfUser.nickname, selfUser.avatar, gift.stage, gift.remark, gift.coverUrl));

                    if (!StringUtils.isBlank(gift.coverUrl)) {
                        if (giftAnimation != null) {
                            giftAnimation.loop = false;
                            giftAnimation.showGift(gift.coverUrl, true);
                        }
                    }
                }
            });
        }
        giftDialog.setTargetId(targetUid);
        giftDialog.show();
    }


    /**
     * Filled in initQuota from MessageDao for the current partner.
     */
    List<ChatParam> primaryParams = new ArrayList<>();
    List<ChatParam> secondaryParams = new ArrayList<>();

    /**
     * title wins: message is used only when title is null, and with both null the target opens
     * with neither.
     */
    public void openContent(String title, String message) {

        NavRouter.NavContext appContext = NavRouter.obtain(true);
        appContext.context = getDialogContext();
        appContext.mode = 1;
        if (title != null) {
            appContext.title = title;
        } else if (message != null) {
            appContext.message = message;
        }
        NavRouter.startTarget(null, appContext);
    }

    /**
     * Cost is stock times stage, paid from stats.count when sold is 2 and from stats.score
     * otherwise. Example: stock 10, stage 3 costs 30; a count of 25 routes to NavRouter with mode
     * 2 and stops. With no cached stats the balance check is skipped.
     */
    public void sendGift(CourseItem courseItem) {
        if (courseItem == null) {
            Dialogs.toast(getDialogContext(), 2131690238);
            return;
        }

        Stats stats = UserSession.getStats(false);
        Options setInfo = UserSession.getOptions(false);
        NavRouter.NavContext appContext = NavRouter.obtain(true);
        appContext.context = getDialogContext();
        appContext.mode = 1;

        if (stats != null) {
            appContext.mode = courseItem.sold;
            if (courseItem.sold == 2) {
                if (stats.count < courseItem.stock * courseItem.stage) {
                    NavRouter.startTarget(null, appContext);
                    return;
                }
            } else {
                if (stats.score < courseItem.stock * courseItem.stage) {
                    NavRouter.startTarget(null, appContext);
                    return;
                }
            }
        }

        // A gift with level above 0 needs the user to meet that level, and only when options are
        // cached; otherwise NavRouter shows the level and nothing is sent.
        int limit = courseItem.level;
        if (limit > 0 && setInfo != null) {
            appContext.showLevel = true;
            appContext.level = limit;
            if (!PrivilegeChecker.hasLevelAtLeast(setInfo, limit)) {
                NavRouter.applyExtras(null, appContext);
                return;
            }
        }

        Task toPay = new Task();
        toPay.setValue(courseItem);

        TaskQueue subQue = new TaskQueue();
        subQue.addTask(toPay);
        subQue.setConsumers(giftSendListener, giftSendListener);
        subQue.start();
    }

    /**
     * Outside the handler it builds a payment with method 38 to the partner and queues the save
     * task with the gift attached; on the handler the task's isExpired() picks the success path.
     */
    TaskListener giftSendListener = new TaskListener() {

        @Override
        public void onTaskDone(Task task) {
            if (task.fromHandler == false) {
                if (!(task.getValue() instanceof CourseItem)) {
                    return;
                }

                GratuityParam param = new GratuityParam();
                param.payMethod = 38;
                param.payArg = param.targetId = targetUid;
                CourseItem gift = (CourseItem) task.getValue();
                param.productId = gift.id;
                param.count = gift.stage;
                Task subTask = ClientConfigLoader.saveWithParam(param);
                subTask.setValue(gift);
                task.getOwnerQueue().addResult(subTask);
                task.getOwnerQueue().cancel();
            } else {
                if (task.isExpired()) {
                    CourseItem gift = (CourseItem) task.getValue();
                    Stats stats = UserSession.getStats(false);
                    if (stats == null) {
                        stats = UserSession.getStats(false);
                    }
                    // The local balance drops by stock times stage from the same field sendGift
                    // checked, and the new value is saved. Example: stock 10, stage 3, score 100
                    // becomes 70.
                    if (stats != null) {
                        if (gift.sold == 2) {
                            stats.count -= (long) (gift.stock * gift.stage);
                            StatsDao.setData3(stats.count);
                        } else {
                            stats.score -= gift.stock * gift.stage;
                            StatsDao.setData2(stats.score);
                        }
                    }

                    // The gift message records the partner id in createdAt and the send time in
                    // seconds in updatedAt2.
                    FullCourseItem fullItem = FullCourseItem.fromItem(gift);
                    fullItem.stage = gift.stage;
                    fullItem.createdAt = targetUid;
                    fullItem.updatedAt2 = DateUtil.currentSeconds();
                    ImMessageHelper2.sendGiftMessage(fullItem);

                    giftComboLayout.addCount(gift.stage);
                    GiftBarrageManager.enqueue(new GiftInfo(selfUser.nickname, selfUser.avatar, gift.stage, gift.remark, gift.coverUrl));

                    if (!StringUtils.isBlank(gift.coverUrl)) {
                        if (giftAnimation != null) {
                            giftAnimation.loop = false;
                            giftAnimation.showGift(gift.coverUrl, true);
                        }
                    }
                    DataReport.record(2, true, false);
                } else {
                    Dialogs.toast(getDialogContext(), 2131690238);
                }
            }
        }
    };


    /**
     * Set by orderCallback for choice 4; -1 means no message picked.
     */
    public long replyMsgId = -1;
    public float replyRatio = 0;

    /**
     * 2 makes initQuota read one shared quota count; other values read a count per contact.
     */
    public int quotaMode = 0;
    public int quotaLimit = 10;
    public int quotaCount = 0;

    public boolean multiSelect = false;


    /**
     * The list touch listener acts on the private overlay only when this is above 0.
     */
    public int privateIndex = 0;

    public int replyState = 0;

    public int chatLevel = 0;


    public boolean loveLimitReached = false;

    public boolean continuitySend = false;

    PaymentChatInfo paymentInfo;

    /**
     * Raised to at least 1 when the quota settings are parsed; stays 0 when they are missing.
     */
    private int loveThreshold = 0;

    public int loveCount = 0;

    public boolean sendAllowed = false;

    public int firstSendInterval = 0;
    public int sendInterval = 0;
    public int sendCount = 0;

    public boolean endFlagSent = false;

    public int textCounter = 0;

    public int subscribeMode = 1;

    TripleCallback orderCallback = new TripleCallback() {

        @Override
        public void onTriple(int from, Object extra1, Object extra2, Object extra3) {
            // 3 orders directly; 4 with a ChatExtra stores that message's server id and ratio,
            // then opens the gallery for up to 9 pictures.
            if (from == 3) {
                OrderActions.orderGood(targetUid, getActivity());
            } else if (from == 4 && extra1 instanceof ChatExtra) {
                ChatExtra item = (ChatExtra) extra1;
                replyMsgId = item.serverId;
                replyRatio = (float) item.ratio;
                openImageSelect(false, 9);
            }
        }
    };

    /**
     * Needs targetUser and selfUser loaded. A blacklisted partner, or own options with type above
     * 2 and limit 1, clears the limit without counting. Otherwise the count rises only when asked,
     * and the limit is reached at the threshold. Example: threshold 3: going from 2 to 3 ends
     * continuity sending and may add a notice record; going from 3 to 4 keeps the limit without a
     * new record.
     */
    public void updateLoveLimit(boolean addLoveAmount) {
        if (targetUser.relation != null) {
            if (targetUser.relation.black) {
                loveLimitReached = false;
                return;
            }
        }

        Options setInfo = selfUser.options;
        if (setInfo != null && setInfo.type > 2) {
            if (setInfo.limit == 1) {
                loveLimitReached = false;
                return;
            }
        }

        if (addLoveAmount) {
            loveCount++;
            ConversationSyncManager.consumeQuota(targetUid);
        }

        if (loveCount >= loveThreshold) {
            if (loveCount == loveThreshold) {
                if (addLoveAmount == true) {
                    continuitySend = false;
                    if (ClientFlags.isNoticeEnabled()) {
                        ImMessageHelper2.insertChatRecord(targetUid, 12);
                    }
                }
            }
            loveLimitReached = true;
        } else {
            loveLimitReached = false;
        }
    }

    TripleCallback giftComboCallback = new TripleCallback() {

        @Override
        public void onTriple(int from, Object extra1, Object extra2, Object extra3) {
            // 1 reopens the gift dialog; 2 sends the gift carried in extra1 when it is a
            // CourseItem.
            if (from == 1) // 显示礼物列表
            {
                showGiftDialog();
            } else if (from == 2) {
                if (extra1 != null && extra1 instanceof CourseItem) {
                    sendGift((CourseItem) extra1);
                }
            }
        }
    };

    private GiftPurchaseDialog giftDialog = null;

    /**
     * While a call is running the user confirms first; otherwise the call starts at once.
     * startMode is passed through unchanged.
     */
    public void startAudioCall(int startMode) {
        if (CallManager.isInCall()) {
            confirmCall(CallChatTypeEnum.AUDIO, startMode);
        } else {
            CallStarter.startCall(getActivity(), targetUid, CallChatTypeEnum.AUDIO, startMode);
        }
    }

    public void startVideoCall(int startMode) {
        if (CallManager.isInCall()) {
            confirmCall(CallChatTypeEnum.VIDEO, startMode);
        } else {
            CallStarter.startCall(getActivity(), targetUid, CallChatTypeEnum.VIDEO, startMode);
        }
    }

    /**
     * 0 and 2 show a tip and close the screen after one second, and 0 also clears the
     * conversation's top flag; other values keep the screen open.
     */
    public void handleAccessState(int status) {
        if (status == 0) {
            Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131691462));
            MessageDao.updateTopFlag(targetUid, 0);
            getActivity().finishAfterDelay(1000);
        } else if (status == 2) {
            Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131691463));
            getActivity().finishAfterDelay(1000);
        }
    }

    /**
     * Same as handleAccessState, plus status 3, which shows its own tip and closes the screen.
     */
    private void handleLoadResult(int status) {
        if (status == 3) {
            Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131691465));
            getActivity().finishAfterDelay(1000);
        } else if (status == 2) {
            Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131691463));
            getActivity().finishAfterDelay(1000);
        } else if (status == 0) {
            Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131691462));
            MessageDao.updateTopFlag(targetUid, 0);
            getActivity().finishAfterDelay(1000);
        }
    }

    boolean isPlaying = false;
    float touchDownY = 0;
    boolean isCancelRecord = false;
    /**
     * 0 means not yet checked, 1 granted, 2 refused, as set by the voice bar's touch listener.
     */
    int recordPermission = 0;

    AnimationDrawable animation = null;

    SoundPlayerController playerController = null;
    SoundPlayer soundPlayer = null;

    LinkedHashMap<Long, ChatExtra> readVoices = new LinkedHashMap<Long, ChatExtra>(1);
    LinkedHashMap<Long, ChatExtra> unreadVoices = new LinkedHashMap<Long, ChatExtra>(1);


    boolean timerStarted = false;


    long voiceTimerKey = -1;
    long chatTimerKey = -1;


    boolean loadingLocked = false;

    boolean isLoading = false;
    boolean isTyping = false;
    boolean canSend = false;
    boolean animateReveal = true;
    boolean clicked = false;


    int selectedIndex = -1;
    int giftCount = 0;


    long lastEnterTime = 0;
    /**
     * Page loads count stored messages older than this time to decide whether a pull can fetch
     * more.
     */
    Long firstLoadTime = 0L;

    /**
     * Only the flag check is guarded by the lock. isNextPage false is a probe that changes nothing
     * when messages exist; true marks loading and asks the controller for the page. While
     * isLoading or loadingLocked is true this returns false.
     */
    private boolean loadMore(boolean isNextPage) {
        synchronized (recyclerView) {// must lock
            if (loadingLocked || isLoading) {
                return false;
            }
        }
        int loadCount = MessageDao.countOlderMessages(targetUid, firstLoadTime.longValue());
        if (loadCount > 0) {
            if (isNextPage) {
                isLoading = true;
                getController().loadMoreMessages();
            }
            return true;
        } else {
            isLoading = false;
            return false;
        }
    }

    @Override
    public void create() {
        // After the super call it resets the player, stops and frees the adapter's loaders and
        // bitmaps, starts the tips gallery and releases the barrage queue. chatAdapter becomes
        // null, so the later adapter checks skip their work.
        super.create();

        if (playerController != null) {
            playerController.reset();
        }

        if (chatAdapter != null) {
            chatAdapter.getFaceLoader().stop();
        }

        if (chatAdapter != null) {
            chatAdapter.recycleBitmaps();// 清理不需要的数据

        }
        if (tipsGallery != null) {
            tipsGallery.startGallery();
        }
        chatAdapter = null;

        GiftBarrageManager.release();


    }

    @Override
    public void markPaused() {
        // markResumed registers the listener again.
        if (sensorManager != null) {
            sensorManager.unregisterListener(proximityListener);
        }
        if (chatAdapter != null) {
            chatAdapter.getFaceLoader().pause();
        }
    }

    @Override
    public void markResumed() {
        // Clears notification 5 and the badge, registers the proximity sensor again and resumes
        // face loading before the base class resumes.
        NotificationHelper.cancelNotification(5);
        AlertManager.getInstance().clearBadge();// 清除角标

        registerProximitySensor();// 初始化距离 感应器

        if (chatAdapter != null) {
            chatAdapter.getFaceLoader().resume();
        }
        super.markResumed();
    }

    /**
     * Walks from the newest item to the first whose prefix equals tag and stops there. Example:
     * prefixes a, b, a with tag a picks index 2. Its media takes sequence as state, and at 100 an
     * empty url or thumbUrl is filled from key or identify without overwriting. Only that row is
     * redrawn.
     */
    void updateUploadProgress(String tag, long writtenSize, long totalSize, int sequence, String key, String identify) {
        int itemCount = chatAdapter == null ? 0 : chatAdapter.getItemCount();
        if (itemCount < 0) {
            return;
        }
        boolean needRee = false;
        int i = itemCount - 1;
        while (i >= 0) {
            ChatExtra item = chatAdapter.getItem(i);
            if (!tag.equals(item.prefix)) {
                i--;
                continue;
            }
            MediaAttachment media = item.attachment;
            if (media != null) {
                needRee = true;
                media.state = sequence;
                if (sequence == 100) {
                    if (key != null && !"".equals(key) && TextUtils.isEmpty(item.attachment.url)) {
                        item.attachment.url = key;
                    }
                    if (identify != null && !"".equals(identify) && TextUtils.isEmpty(item.attachment.thumbUrl)) {
                        item.attachment.thumbUrl = identify;
                    }
                }
            } else {
                // the newest entry with this key has no media, stop searching
                i = -1;
            }
            break;
        }


        if (needRee == false || i <= -1) {
            return;
        }

        chatAdapter.notifyItemChanged(i);
    }

    /**
     * Looks only at the newest message with this key, matched when writeSize equals its server id
     * or its sequence equals totalSize. A failure state 4 replaces only status 0; any other state
     * replaces anything but 3. Example: status 3 with state 2 stays 3 and the row is not redrawn.
     */
    void updateSendState(String transferKey, long writeSize, long totalSize, int state, String fileName) {
        // 查找是否在当前
        int itemCount = chatAdapter == null ? 0 : chatAdapter.getItemCount();
        if (itemCount <= 0) {
            return;
        }

        boolean needRef = false;
        int i = itemCount - 1;
        while (i >= 0) {
            ChatExtra msg = messages.get(i);

            if (!transferKey.equals(msg.prefix)) {
                i--;
                continue;
            }

            // only the newest entry with this key is looked at
            if ((writeSize > 0 && writeSize == msg.serverId) || msg.sequence == totalSize) {
                if (state == 4)// failed
                {
                    if (msg.status == 0) {
                        msg.status = state;
                        needRef = true;
                    }
                } else {
                    if (msg.status != 3) {
                        msg.status = state;
                        needRef = true;
                    }
                }
            }
            break;
        }

        if (needRef == false || i <= -1) {
            return;
        }

        chatAdapter.notifyItemChanged(i);

    }

    /**
     * The session key goes to the picker so both share the selection; the result comes back to
     * onActivityResult under request 170.
     */
    public void openImageSelect(boolean takePhoto, int maxCount) {
        selectSession = ImageSelectHelper.createMultiSelect(maxCount);
        selectSession.setShowCamera(true);
        Intent intent = new Intent(getActivity(), ImageSelectGridActivity.class);
        intent.putExtra("TAKE", takePhoto);
        intent.putExtra("pick_instance_id", selectSession.getKey());
        getActivity().startActivityForResult(intent, 170);
    }

    /**
     * Compression runs on a new thread. Originals are capped at 4800 per side and others at 1600.
     * A result of 1 swaps in the compressed file; either way each item is posted to the
     * controller's handler as message 28, in list order.
     */
    private void compressAndSend(ArrayList<MediaAttachment> medias) {
        if (medias != null && medias.size() > 0) {
            new Thread() {
                @Override
                public void run() {
                    ImageCompressor compressor = new ImageCompressor();
                    for (MediaAttachment media : medias) {
                        if (compressor.load(media.filePath)) {
                            if (media.original) {
                                compressor.setMaxSize(4800, 4800);
                            } else {
                                compressor.setMaxSize(1600, 1600);
                            }
                            if (compressor.compress() == 1) {
                                media.setLocalPath(compressor.getOutputPath());
                            }
                        }
                        getController().handler.sendMessage(getController().handler.obtainMessage(28, media));
                    }
                }
            }.start();
        }
    }

    private void sendLocation(Location location) {
        if (location != null) {
            getController().sendLocation(location, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the panel area first, then the media viewer, and only then reaches the base
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboardLayout.getVisibility() == View.VISIBLE) {
                keyboardLayout.setPanelHidden(true);
                return true;
            }
            if (mediaPickHolder.getVisibility() == View.VISIBLE) {
                mediaPickLayout.getListener().onCode(0, mediaPickLayout);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1004 is checked before RESULT_OK and always returns. The selection is copied into
        // a new list before the compress thread walks it.
        if (resultCode == 1004) {
            if (data != null && requestCode == 170 && selectSession.getSelectedCount() > 0) {
                compressAndSend(new ArrayList<MediaAttachment>(selectSession.getSelectedItems()));
            }
            return;
        }
        // The point-of-interest item comes from the extra with an empty key, and the "screen"
        // extra becomes the location's screenshot.
        if (resultCode == Activity.RESULT_OK && requestCode == 182) {
            Parcelable parcelableExtra = data.getParcelableExtra("");
            if (parcelableExtra != null && parcelableExtra instanceof PoiItem) {
                String screen = data.getStringExtra("screen");
                Location location = new Location();
                PoiItem item = (PoiItem) parcelableExtra;
                location.poiName = item.f();
                location.fillFromPoi(item);
                location.screenshot = screen;
                sendLocation(location);
            }
        }
    }

}
