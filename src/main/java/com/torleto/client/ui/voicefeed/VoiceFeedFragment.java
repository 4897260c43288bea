/*
 * Shows a paged feed of user cards with a voice clip, follow button and call button on each. init
 * builds the views and requests the first page through a TaskQueue; loadCallback performs the
 * request and hands each page to updateFeedList, which appends users to feedQueue, the queue the
 * card adapter reads. Codes from feedList request more pages or schedule and cancel clip playback
 * via uiHandler, and card taps go through itemClickListener to follow, play or pause, or start a
 * call or order. playingUid, isPlaying and playingLayout are shared by the click listener,
 * playerListener and uiHandler; init must precede reload and setFilter.
 */
package com.torleto.client.ui.voicefeed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStarter;
import com.torleto.client.list.UserProfile;
import com.torleto.client.entity.list.ItemPage;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.order.OrderManager;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.RecordParams;
import com.torleto.client.api.RecordApi;
import com.torleto.client.api.UserRequests;
import com.torleto.client.platform.p2pCall.CallManager;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.cache.CacheRegistry;
import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.judge.CallJudge;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.AdBannerLayout;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.ImitateTanLayout;
import com.torleto.client.widget.RoundImageView;
import com.torleto.client.widget.UserLoginStatusLayout;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.platform.enums.ActivityStatus;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class VoiceFeedFragment extends DialogBaseController {
    private LinearLayout playingLayout;
    private AdBannerLayout adBanner;
    /**
     * null means no adapter has been bound since the last reset, so the next non-empty page builds
     * a new adapter; otherwise pages are appended to this same queue.
     */
    private Queue<UserDetail> feedQueue;
    private ImitateTanLayout feedList;
    private EmptyDataDuideUser emptyView;

    /**
     * Its count field carries the start offset of the next page request, with 0 asking for the
     * first page. loadCallback reads it when the request runs, so it must be set before loadData.
     */
    protected CommonParams feedParam = null;
    protected ItemPage feedData;
    private UserDetail selectedItem;
    /**
     * Stays null until setFilter receives a non-null filter; it goes with feedParam into every
     * list request.
     */
    UserProfile feedFilter;
    /**
     * Passed as the third argument of loadListWithHash; the page request from feedList code 3
     * clears it first.
     */
    boolean forceRefresh = false;
    /**
     * Running total of users received since the last reset, added up in updateFeedList. Example:
     * pages of 20 and 15 users give 35, so the next page request sets count to 35.
     */
    private int pageOffset = 0;

    /**
     * Re-fetched with SoundPlayer.getInstance in initPlayer each time a different clip starts,
     * after the previous player is released.
     */
    private SoundPlayer audioPlayer = null;
    /**
     * Set true only by uiHandler message 4 and cleared by stopPlaying; the play toggles read it to
     * choose between stopping and starting.
     */
    private boolean isPlaying = false;
    /**
     * Holds the voice URL of the clip last started, despite its name. While empty, message 4 does
     * nothing, and a later tap takes the playSource branch instead of the auto-resume one.
     */
    private String playingUid = "";

    /**
     * Starts true and nothing in this class changes it.
     */
    private boolean autoLoad = true;
    boolean initialized = false;

    public VoiceFeedFragment(BaseActivity activity) {
        super(activity);
    }

    /**
     * Runs one request cycle with loadCallback as both consumers; which branch it takes depends on
     * the task's fromHandler flag. Each call builds its own queue.
     */
    private void loadData() {
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumers(loadCallback, loadCallback);
        taskQueue.start();
    }

    private void initParams() {
        // Asks CallDataHolder for the detail of UserSession.userId; the return value is not kept
        // here.
        CallDataHolder.getInstance().getUserDetail(UserSession.userId, true);
        feedParam = new CommonParams();
        // count 0 makes the first request start at offset 0.
        feedParam.count = 0;

        // The player and its listener are set up here, before any card can be tapped.
        initPlayer();
    }

    private void initListeners() {

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.panel_empty_duide) {
                    // Tapping the guide panel restarts from offset 0 with fresh params. It keeps
                    // the current filter and clears the cards already shown.
                    emptyView.clearDuide();
                    feedQueue = null;
                    feedList.removeAllViews();
                    pageOffset = 0;
                    feedParam = new CommonParams();
                    feedParam.count = 0;
                    loadData();
                }
            }
        });

        // Codes from the card stack: 3 asks for the next page, 4 schedules playback of the clip
        // layout passed as tag, 5 cancels that and ends the playing state.
        feedList.setListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object tag) {
                switch (code) {
                    case 5:
                        // Drops a message 5 still waiting from code 4. Example: code 4 at t=0
                        // queues message 5 for t=800 ms; code 5 at t=300 ms removes it, so no clip
                        // starts.
                        uiHandler.removeMessages(5);
                        stopPlaying();
                        break;
                    case 4:
                        if (status != ActivityStatus.Hidden) {
                            // The 800 ms delay gives a following code 5 time to cancel the start;
                            // while the controller is Hidden nothing is queued.
                            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(5, tag), 800);
                        }
                        break;
                    case 3:
                        forceRefresh = false;
                        // Continues after the users already received, so a stack that got 35 users
                        // asks for the page starting at 35.
                        feedParam.count = pageOffset;
                        loadData();
                        break;
                }
            }
        });
    }

    private void initPlayer() {
        // initPlayer runs again after each SoundPlayer.release in this class, re-fetching the
        // instance and re-adding playerListener before playSource is called.
        audioPlayer = SoundPlayer.getInstance();
        audioPlayer.setLooping(true);
        audioPlayer.addListener(playerListener);
    }

    private void initViews() {
        feedList = (ImitateTanLayout)findView(R.id.user_feed_list);
        emptyView = (EmptyDataDuideUser)findView(R.id.panel_empty_duide);
        emptyView.clearDuide();
        adBanner = (AdBannerLayout)findView(R.id.ad_banner);
        // The web ad and banner are loaded here and loaded again by pipe event 194.
        adBanner.showWebAd(18);
        adBanner.addBanner(19, false);
    }

    private void registerEvents() {
        EventRegistry registry = new EventRegistry();
        // Pipe event 194: when param1 is an Intent whose int extra nofince equals 0xaa, the ads
        // are reloaded and the existing cards redrawn with refreshCards.
        registry.register(194, new EventListener() {
            @Override
            public void onEvent(Integer cmd, Object param1, Object param2) {
                if(param1 instanceof Intent) {
                    // A missing extra yields -1, which matches nothing, so such an event is
                    // ignored.
                    int exType = ((Intent) param1).getIntExtra("nofince", -1);
                    if(exType == 0xaa && adBanner != null) {
                        adBanner.showWebAd(18);
                        adBanner.addBanner(19, false);
                        if(feedList != null) {
                            feedList.refreshCards();
                        }
                    }

                }
            }
        });
        // The registry takes effect once handed to the base class; init calls this last, after the
        // views it touches exist.
        super.registerPipeListener(registry);
    }

    private void initFeedData() {
        feedData = new ItemPage();
        feedData.items = new ArrayList<>();
    }

    private void stopPlaying() {
        // Clears the auto-resume flag and the playing state, and swaps the clip layout back to
        // child 0 shown and child 1 hidden, the reverse of message 4.
        SoundPlayer.setAutoResume(false);
        isPlaying = false;
        if(playingLayout != null) {
            playingLayout.getChildAt(0).setVisibility(View.VISIBLE);
            playingLayout.getChildAt(1).setVisibility(View.GONE);
        }

    }

    /**
     * autoLoad starts true and nothing in this class clears it, so the check reduces to the
     * initialized flag.
     */
    public void initIfNeeded() {
        // init runs at most once; initialized is set only at the end of init.
        if(autoLoad && ! this.initialized) {
            init(null);
        }
    }

    //////////// public //////////////

    @Override
    public void create() {
        // adBanner is null until initViews runs, hence the check before destroying its web view.
        super.create();
        if(adBanner != null) {
            adBanner.destroyWebView();
        }
        OrderManager.clearInstance();
    }

    @Override
    public void markPaused() {
        super.markPaused();

        // Pausing resets the playing state and the clip layout through stopPlaying.
        if(isPlaying) {
            stopPlaying();
        }
    }

    @Override
    public void markResumed() {
        super.markResumed();
        // Resuming also marks the controller running through the base class.
        markRunning();
    }

    public void reload() {
        // With feedQueue null, the next non-empty page builds a new queue and adapter. pageOffset
        // is reset here.
        this.feedQueue = null;
        this.pageOffset = 0;
        this.feedList.removeAllViews();
        this.emptyView.clearDuide();

        // feedParam is not touched here, so a caller wanting the first page sets count to 0 first,
        // as setFilter does.
        loadData();
    }

    public void stopIfPlaying() {

        if(isPlaying) {
            stopPlaying();
        }
    }

    ////// call helper

    private TripleCallback callListener = new TripleCallback() {
        @Override
        public void onTriple(int cmd, Object param1, Object param2, Object param3) {
            // Receives results from the ActionDialog opened by a card's call button; command 7
            // with a positive user id sends an order to that user.
            if(cmd == 7) {
                long uid = (long)param1;
                if(uid > 0) {
                    OrderManager.getInstance().sendOrder(uid, getActivity());
                }
            }
        }
    };

    CodeCallback localCallback = new CodeCallback() {
        @Override
        public void onCode(int code, Object param) {
            // selectedItem is set when a call button is tapped; without it there is no one to
            // call.
            if(selectedItem == null) {
                Dialogs.showMessage(getContext(),R.string.s_data_error);                      return;
            }
            // param selects the call kind: 0 runs the audio checks with judgeCallStatusByTypeA, 1
            // runs the video checks with judgeCallStatusByTypeB; other values do nothing.
            int status = (int)param;
            UserDetail selfUser = UserProfileDao.getProfileFull(UserSession.userId, true);
            if(status == 0) {
                // Outcomes map to actions: NEED_REAL asks for verification, NEED_REAL_FRIEND
                // offers verification or continuing, TA_PAY_CALL calls with isTaPay 1, CALL with
                // 0, and NEED_FRIEND or anything else shows a message.
                if(CallJudge.hasJudgeInfo(selectedItem, selfUser)) {
                    switch (CallJudge.judgeCallStatusByTypeA(selectedItem,selfUser)) {
                        case NEED_REAL:
                            showNeedRealDialog(R.string.s_call_need_real);
                            break;
                        case NEED_REAL_FRIEND:
                            showRealFriendDialog(status);
                            break;
                        case TA_PAY_CALL:
                            callAudio(selectedItem.userId, 1);
                            break;
                        case CALL:
                            callAudio(selectedItem.userId, 0);
                            break;
                        case NEED_FRIEND:
                            Dialogs.showMessage(getContext(), R.string.s_call2_need_like);
                            break;
                        default:
                            Dialogs.showMessage(getContext(), R.string.s_call2_user_need_authenticated);
                            break;
                    }
                }else {
                    // Without judging info the audio call starts right away with isTaPay 0.
                    callAudio(selectedItem.userId, 0);
                }
            }else if(status == 1) {
                if(CallJudge.hasJudgeInfo(selectedItem, selfUser)) {

                    // Same mapping as the audio branch, but every call goes through callVideo.
                    switch (CallJudge.judgeCallStatusByTypeB(selectedItem,selfUser)) {
                        case NEED_REAL:
                            showNeedRealDialog(R.string.s_call_need_real);
                            break;
                        case NEED_REAL_FRIEND:
                            showRealFriendDialog(status);
                            break;
                        case TA_PAY_CALL:
                            callVideo(selectedItem.userId, 1);
                            break;
                        case CALL:
                            callVideo(selectedItem.userId, 0);
                            break;
                        case NEED_FRIEND:
                            Dialogs.showMessage(getContext(), R.string.s_call_need_like);
                            break;
                        default:
                            Dialogs.showMessage(getContext(), 2131691154);
                            break;
                    }
                }else {
                    callVideo(selectedItem.userId, 0);
                }
            }
        }
    };

    public void callAudio(long toUid, int isTaPay) {
        // When a CallManager instance already exists, the call waits for confirmation in
        // startCall's dialog; otherwise it starts at once.
        if(CallManager.hasInstance()) {
            startCall(CallChatTypeEnum.AUDIO, toUid, isTaPay);
        }else {
            CallStarter.startCall(getActivity(), toUid, CallChatTypeEnum.AUDIO, isTaPay);
        }
    }

    public void callVideo(long toUid, int isTaPay) {
        // Mirrors callAudio with the VIDEO type.
        if(CallManager.hasInstance()) {
            startCall(CallChatTypeEnum.VIDEO, toUid, isTaPay);
        }else {
            CallStarter.startCall(getActivity(), toUid, CallChatTypeEnum.VIDEO, isTaPay);
        }
    }

    /**
     * Confirmation dialog: the OK pick starts the call with the same type, target and isTaPay; any
     * other pick does nothing.
     */
    void startCall(CallChatTypeEnum callType, long toUid, int isTaPay) {
        SelectDialog2 dialog = new SelectDialog2(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.s_press_tip);
        dialog.setBodyTextRes(R.string.s_call_start_working_2);
        dialog.setCancelable(true);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog, Object param1, Object param2) {
                if(pick == DialogPick.ok) {
                    CallStarter.startCall(getActivity(), toUid, callType,  isTaPay);
                }
            }
        });
        dialog.setButtonTextsRes(R.string.s_pay, R.string.s_text_cancel);
        dialog.show();
    }

    /**
     * Uses the base class's dialog from getProgressDialog; OK opens the authentication view and
     * any other pick does nothing.
     */
    void showNeedRealDialog(int msgId) {
        SelectDialog2 dialog = getProgressDialog();
        dialog.setTitle(R.string.s_press_tip);
        dialog.setBodyTextRes(msgId);
        dialog.setCancelable(true);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog, Object param1, Object param2) {
                if(pick == DialogPick.ok) {
                    //跳转认证
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                }
            }
        });
        dialog.setButtonTextsRes(R.string.s_act_process, R.string.s_text_cancel);
        dialog.show();
    }

    void showRealFriendDialog(int status) {
        // Guards the continue branch below, which reads selectedItem.userId when a button is
        // picked.
        if(selectedItem == null) {
            Dialogs.showMessage(getContext(),R.string.s_data_error);                      return;
        }
        SelectDialog2 dialog = getProgressDialog();
        dialog.setTitle(R.string.s_press_tip);
        dialog.setBodyTextRes(R.string.s_call_need_real2);
        dialog.setCancelable(true);
        // OK opens the authentication view; any other pick continues without verification, audio
        // for status 0 and video for status 1, both with isTaPay 0.
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog, Object param1, Object param2) {
                if(pick == DialogPick.ok) {
                    //跳转认证
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                } else {
                    if(status==0){
                        callAudio(selectedItem.userId, 0);
                    }else if(status==1){
                        callVideo(selectedItem.userId, 0);
                    }
                }
            }
        });
        // The cancel slot is labelled as continuing the call, matching the else branch above.
        dialog.setButtonTextsRes(R.string.s_act_process, R.string.s_call_continue);
        dialog.show();
    }

    @Override
    public void init(Object data) {
        // Order matters: the layout is inflated before findView, views exist before listeners
        // attach to them, and feedParam exists before loadData, whose callback reads it.
        inflateLayout(R.layout.panel_feed_voice);
        initViews();
        initParams();
        initListeners();
        initFeedData();
        loadData();
        registerEvents();
        // Set last, so if an earlier step throws, initialized stays false and initIfNeeded calls
        // init again.
        this.initialized = true;
    }

    public void setFilter(UserProfile filter) {
        if(filter != null) {
            // Only a first or different filter triggers work; null, or a filter equal to the
            // current one, keeps the current stack.
            if ((this.feedFilter == null) || (feedFilter.differsFrom(filter))) {
                // Resets the request offset, which reload leaves alone, so the new filter starts
                // from the first page.
                this.feedParam.count = 0;
                if(feedFilter != null) {
                    feedFilter.copyFrom(filter);
                    reload();
                }else {
                    feedFilter = new UserProfile();
                    feedFilter.copyFrom(filter);
                    reload();
                }
            }
        }
    }

    /**
     * Applies one page: a non-empty page grows pageOffset and the shared queue, while an empty
     * page shows the guide panel and keeps any cards still queued visible.
     */
    private void updateFeedList(ItemPage data) {
        if(data.itemCount() > 0) {
            pageOffset += data.itemCount();
            if (feedQueue == null) {
                feedQueue = new LinkedList<>();
                feedQueue.addAll(data.items);
                // The adapter is built on feedQueue itself, so the addAll in the else branch feeds
                // it later pages without a new adapter.
                feedList.setAdapter(new ImitateTanLayout.CardAdapter(feedQueue) {
                    @Override
                    public View createView() {
                        // Each card inflates card_voice_item with no parent; bindView fills it.
                        return LayoutInflater.from(getContext()).inflate(R.layout.card_voice_item, null);
                    }

                    @Override
                    @SuppressLint("WrongViewCast")
                    public void bindView(final Object dataIn, final View view) {
                        // init view data; a card with no user (fewer than two users) takes no room over the one under it
                        view.setVisibility(dataIn == null ? View.GONE : View.VISIBLE);
                        if (dataIn == null) {
                            return;
                        }
                        // Cover image with radius 15 on every corner; the nickname goes through
                        // FaceHelper and the weight value is shown in card_distance.
                        RoundImageView photoImage = view.findViewById(R.id.card_head_img);
                        photoImage.setCornerRadii(15, 15, 15, 15);
                        ImageLoadHelper.loadHeaderOrImage(getContext(), 2, photoImage, ((UserDetail)dataIn).media.coverUrl, 0);
                        FaceHelper.setFaceText((TextView)view.findViewById(R.id.card_text), ((UserDetail)dataIn).nickname);
                        ((TextView)view.findViewById(R.id.card_distance)).setText(" " + String.valueOf(((UserDetail) dataIn).weight));
                        Drawable drawable;
                        // status 1 picks the blue background and boy icons, here and for the call
                        // button below; any other value picks the pink and girl ones.
                        if (((UserDetail) dataIn).status == 1) {
                            drawable= ResUtils.getDrawable(R.drawable.card_ic_boygender);
                            view.findViewById(R.id.card_distance).setBackground(ResUtils.getDrawable(R.drawable.account_sex_bg_bule));
                        }else {
                            drawable= ResUtils.getDrawable(R.drawable.card_ic_girlgender);
                            view.findViewById(R.id.card_distance).setBackground(ResUtils.getDrawable(R.drawable.account_sex_bg_pink));
                        }
                        // setCompoundDrawables needs the drawable's bounds set, so the icon is
                        // sized with ScreenUtils.scale before it is attached.
                        drawable.setBounds(0, 0, ScreenUtils.scale(8), ScreenUtils.scale(11));
                        ((TextView)view.findViewById(R.id.card_distance)).setCompoundDrawables(drawable, null, null, null);

                        // The session user's card gets no follow button; INVISIBLE keeps its space
                        // in the layout.
                        if(((UserDetail)dataIn).userId == UserSession.userId) {
                            view.findViewById(R.id.card_like_img).setVisibility(View.INVISIBLE);
                        }else {
                            view.findViewById(R.id.card_like_img).setVisibility(View.VISIBLE);
                            DualValueEntry entry = CacheRegistry.getEntityCache().getOrCreateEntry(((UserDetail) dataIn).userId, true);
                            // altFlag in the user's cache entry marks that user as already
                            // followed and selects the filled icon.
                            if (entry != null && entry.altFlag) {
                                ((ImageView) (view.findViewById(R.id.card_like_img))).setImageDrawable(ResUtils.getDrawable(R.drawable.discover_user_item_follow_selected));
                            }else {
                                ((ImageView) (view.findViewById(R.id.card_like_img))).setImageDrawable(ResUtils.getDrawable(R.drawable.discover_user_item_follow));
                            }
                        }
                        //男性
                        if(((UserDetail)dataIn).status == 1) {
                            ((ImageView) (view.findViewById(R.id.card_call_img))).setImageDrawable(ResUtils.getDrawable(R.drawable.card_call_boy));
                        }else {
                            ((ImageView) (view.findViewById(R.id.card_call_img))).setImageDrawable(ResUtils.getDrawable(R.drawable.card_call_girl));
                        }

                        if(((UserDetail)dataIn).voice != null) {
                            UserDetail user = (UserDetail)dataIn;

                            if(!StringUtils.isEmpty(user.voice.body)) {
                                // 设置表情评论
                                FaceHelper.setFaceText((TextView) view.findViewById(R.id.card_content_text), user.voice.body);
                            }else {
                                ((TextView) (view.findViewById(R.id.card_content_text))).setText(ResUtils.getString(R.string.s_no_vioce_ex));
                            }
                            // The clip control appears only for clips over 1000 ms with a URL; the
                            // label shows whole seconds by integer division, so 3500 ms reads as 3
                            // followed by a quote mark.
                            if((user.voice.duration > 1000) && !StringUtils.isEmpty(user.voice.url)) {
                                // 设置评论时间
                                ((TextView) (view.findViewById(R.id.card_audio_time))).setText(user.voice.duration/1000 + "\"");
                                view.findViewById(R.id.card_audio_playing_layout).setVisibility(View.VISIBLE);
                            }else {
                                view.findViewById(R.id.card_audio_playing_layout).setVisibility(View.GONE);
                            }
                        }else {
                            ((TextView) (view.findViewById(R.id.card_content_text))).setText(ResUtils.getString(R.string.s_no_vioce_ex));
                            view.findViewById(R.id.card_audio_playing_layout).setVisibility(View.GONE);
                        }

                        ((UserLoginStatusLayout) (view.findViewById(R.id.card_state_layout))).updateStatus(((UserDetail) dataIn), true);

                        ((View)(view.getParent())).setTag(Long.valueOf(((UserDetail) dataIn).userId));
                        // Tags feed itemClickListener: the like and call buttons and the card's
                        // parent carry the user id as a Long, and the clip layout carries the
                        // whole UserDetail.
                        view.findViewById(R.id.card_like_img).setTag(Long.valueOf(((UserDetail) dataIn).userId));
                        view.findViewById(R.id.card_call_img).setTag(Long.valueOf(((UserDetail) dataIn).userId));
                        view.findViewById(R.id.card_audio_playing_layout).setTag(dataIn);
                        view.findViewById(R.id.card_like_img).setOnClickListener(itemClickListener);
                        view.findViewById(R.id.card_call_img).setOnClickListener(itemClickListener);
                        view.findViewById(R.id.card_audio_playing_layout).setOnClickListener(itemClickListener);
                    }
                });
            } else {
                feedQueue.addAll(data.items);
            }
            // A page with users hides the guide panel and shows the stack.
            emptyView.setVisibility(View.GONE);
            feedList.setVisibility(View.VISIBLE);
        }else {
            // An empty page shows the guide with type 3; pageOffset is unchanged, so the next
            // request asks for the same offset.
            emptyView.setMessage(ResUtils.getString(R.string.feed_user_not_empty));
            emptyView.setSubMessage(2131689624);
            emptyView.setDuideType(3, false);
            emptyView.setVisibility(View.VISIBLE);
            // Cards left in feedQueue stay on screen under the guide; with none left the stack is
            // hidden.
            if (feedQueue != null && feedQueue.size() > 0) {
                feedList.setVisibility(View.VISIBLE);
            } else {
                feedList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Follows a user from a card: tapping the session user's own card opens the praise view
     * instead, login is required, and an already-followed user is left alone.
     */
    private void likeUser(long toUid, View localView) {
        if(toUid == UserSession.userId) {
            ActivityNavigator.getInstance().open(ViewType.VUserPraise, getActivity(), null);
            return;
        }
        if(! checkLogin()) {
            return;
        }
        DualValueEntry entry = CacheRegistry.getEntityCache().getOrCreateEntry(toUid, true);
        // altFlag true means this user is already followed, so no request is sent.
        if(entry.altFlag) {
            return;
        }

        TaskQueue queue = new TaskQueue();
        // The request runs in the queue's consumer and reports back through uiHandler, whose
        // messages change the views.
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                UserInfo2 user = CallDataHolder.getInstance().getUserDetail(toUid, true);
                // A count of 0 or less is seeded from the user's visits before it goes into the
                // request.
                if(entry.altValue <= 0) {
                    entry.altValue = user.visits;
                }
                //fallow
                RecordParams params = new RecordParams();
                params.setId(toUid);
                params.count = entry.altValue;
                // flagged is the inverse of altFlag when the consumer runs; message 2 later reads
                // it to choose the follow or unfollow text.
                params.setFlagged(! entry.altFlag);
                Task followTask = UserRequests.updateFollowCount(params);
                // A true tag means success: the count is stored locally, then message 2 shows the
                // result text and message 3 switches the tapped icon to the filled image.
                if((Boolean)followTask.getTag()) {
                    UserProfileDao.setCode4(toUid, entry.altValue);

                    uiHandler.sendMessage(uiHandler.obtainMessage(2, params));
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, localView));
                }else {
                    // On failure the task's key text goes to message 0 and shows as a tip dialog.
                    uiHandler.sendMessage(uiHandler.obtainMessage(0, followTask.getKey().toString()));
                }
            }
        });
        queue.start();
    }

    //////////// events //////////
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches by the tapped view's id, reading the tags set in bindView.
            int id = view.getId();
            switch (id) {
                case R.id.card_like_img:
                    likeUser((Long) view.getTag(),view);
                    break;
                case R.id.card_audio_playing_layout:

                    // A view lacking the UserDetail tag gets the too-quick message instead.
                    if(view.getTag() instanceof UserDetail) {
                        if(view instanceof LinearLayout) {
                            // Remembered so message 4 and stopPlaying swap this layout's children.
                            playingLayout = (LinearLayout) view;
                        }

                        UserInfo2 eData5 = (UserDetail) view.getTag();
                        // Works as a toggle: a playing clip stops; otherwise the same URL resumes
                        // through auto-resume and a different URL releases the player and starts
                        // the new source.
                        if (isPlaying) {
                            stopPlaying();
                        } else {
                            if (playingUid.equals(eData5.voice.url)) {
                                SoundPlayer.setAutoResume(true);
                            } else {
                                playingUid = eData5.voice.url;
                                SoundPlayer.release();
                                initPlayer();

                                audioPlayer.playSource(playingUid);
                            }
                            // isPlaying is false in this branch, so message 4 is posted to mark
                            // the playing state and swap the layout children.
                            if (!isPlaying) {
                                uiHandler.sendMessage(uiHandler.obtainMessage(4));
                            }
                        }
                    } else {
                        Dialogs.showMessage(getContext(), R.string.s_title_click_too_quick);                      }
                    break;
                case R.id.card_call_img:
                    if(checkLogin()) {
                        // The tapped card's user id tag looks up full details, kept in
                        // selectedItem for the call dialogs.
                        selectedItem = CallDataHolder.getInstance().getUserDetail(((long) view.getTag()),true);
                        if(selectedItem == null) {
                            Dialogs.showMessage(getContext(), R.string.s_data_error);                      }else {
                            // status 1 opens the user card dialog; other users get an order sent
                            // directly when TipsPreferences.isAccstedGift is true, or an
                            // ActionDialog whose result comes back to callListener.
                            if(selectedItem.status == 1) {
                                UserCardDialog2 d = new UserCardDialog2(getContext());
                                d.setUser(selectedItem.userId);
                                d.show();
                            }else {
                                if(TipsPreferences.isAccstedGift()) {
                                    OrderManager.getInstance().sendOrder(selectedItem.userId, getActivity());
                                }else {
                                    ActionDialog dialog = new ActionDialog(getContext(), 5);
                                    dialog.setData(selectedItem.userId);
                                    dialog.setCallback(callListener);
                                    dialog.show();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 音频播放监听
     */
    SoundEventListener playerListener = new SoundEventListener() {
        @Override
        public void onStateChanged(SoundPlayer player, int playerState) {
            switch (playerState) {
                // States -1, 2 and 4 end playback: the layout is reset and playingUid cleared, so
                // tapping the same card again starts the clip with playSource rather than
                // resuming.
                case -1:
                case 2:
                case 4:
                    stopPlaying();
                    playingUid = "";
                    break;
            }
        }

        @Override
        public void onStatusChanged(SoundPlayer player, int status) {
            switch (status) {
                case 100:
                    //播放动画
                    uiHandler.sendMessage(uiHandler.obtainMessage(4));
                    break;
            }
        }

        @Override
        public void onProgress(SoundPlayer player, long progress) {

        }
    };

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates this controller. Codes: 0 tip dialog with text, 2 follow result text, 3 filled
     * follow icon on the given view, 4 playing state, 5 delayed start of a clip layout.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                    case 0:
                        Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                        break;
                    case 2:
                        RecordParams params = (RecordParams)msg.obj;
                        Dialogs.showMessage(getActivity(),
                                (params.isFlagged() ? R.string.s_fallow_ok : R.string.s_fallow_cancel));
                        break;
                    case 3:
                        ((ImageView)msg.obj).setImageDrawable(ResUtils.getDrawable(R.drawable.discover_user_item_follow_selected));
                        break;
                case 4:
                    // Marks playing only when a clip URL is set, hiding child 0 and showing child
                    // 1 of the remembered layout.
                    if(!StringUtils.isEmpty(playingUid)) {
                        isPlaying = true;
                        if (playingLayout != null) {
                            playingLayout.getChildAt(0).setVisibility(View.GONE);
                            playingLayout.getChildAt(1).setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 5:
                        // Message 5 comes from feedList code 4 after 800 ms; its obj becomes the
                        // playing layout when it is a LinearLayout, and the same toggle as a tap
                        // runs, provided the controller is not Hidden and the clip has a URL.
                        if(msg.obj instanceof  LinearLayout) {
                            playingLayout = (LinearLayout)msg.obj;
                        }
                        if (playingLayout.getTag() instanceof UserDetail) {
                            if (status != ActivityStatus.Hidden) {
                                UserInfo2 eData5 = (UserDetail) playingLayout.getTag();
                                if (eData5.voice != null && !StringUtils.isEmpty(eData5.voice.url)) {
                                    if (isPlaying) {
                                        stopPlaying();
                                        // Returning here skips the super.dispatchMessage call at
                                        // the end.
                                        return;
                                    } else {
                                        if (playingUid.equals(eData5.voice.url)) {
                                            SoundPlayer.setAutoResume(true);
                                        } else {
                                            playingUid = eData5.voice.url;
                                            SoundPlayer.release();
                                            initPlayer();

                                            audioPlayer.playSource(playingUid);
                                        }
                                        if (!isPlaying) {
                                            uiHandler.sendMessage(uiHandler.obtainMessage(4));
                                        }
                                    }
                                }
                            }
                        } else {
                            Dialogs.showMessage(getContext(), R.string.s_title_click_too_quick);                      }
                        break;
            }
            // Hands the message on to the default Handler dispatch after the switch.
            super.dispatchMessage(msg);
        }

    };

    TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {

            // fromHandler false: the request runs here with the current feedParam, feedFilter and
            // forceRefresh, its result Task is added to the owning queue, and the queue is
            // cancelled.
            if (!task.fromHandler) {

                Task remote = RecordApi.loadListWithHash(feedParam, feedFilter, forceRefresh);
                task.getOwnerQueue().addResult(remote);
                task.getOwnerQueue().cancel();
            } else {
                // fromHandler true: a null tag does nothing; FALSE is a failure with the message
                // text in key, TRUE carries the ItemPage in key.
                if(task.getTag() != null) {
                    if (task.getTag().equals(Boolean.FALSE)) {
                        // On failure the stack is hidden whatever cards it held, and the guide
                        // shows the error with a refresh hint and type 1, plus a tip dialog with
                        // the same text.
                        feedList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setMessage(task.getKey().toString());
                        emptyView.setSubMessage(R.string.refresh);
                        emptyView.setDuideType(1, false);
                        uiHandler.sendMessage(uiHandler.obtainMessage(0 , task.getKey().toString()));
                    } else if (task.getTag().equals(Boolean.TRUE)) {
                        ItemPage data = (ItemPage) task.getKey();
                        updateFeedList(data);
                    }
                }
            }
        }
    };
}
