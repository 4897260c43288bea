/*
 * Shows one user's profile page: a header with avatar, name, badges, distance and a voice clip
 * with a seconds countdown, a short album strip, two tabs, and chat, call and gift actions. init
 * resolves userId and a first UserDetail from the intent or the cache, binds views, wires
 * listeners and pipe events, then starts a server fetch and builds the tabs. Background work goes
 * through TaskQueue listeners that post results to messageHandler by message code for the view
 * changes. userInfo, roomInfo, loadingMedia and priceInfo are shared between these paths, and most
 * branches compare userId with UserSession.SYSTEM_USER_ID.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.torleto.client.app.UserSession;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.chat.model.MessageList;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.data.user.CallPrice;
import com.torleto.client.data.user.RelationInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.data.user.Voice;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.call.VipUtils;
import com.torleto.client.callback.AppBarStateChangeListener;
import com.torleto.client.cache.CacheRegistry;
import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.cache.ValueEntry;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.storage.LocationStore;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.storage.SessionCache;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.ui.NavRouter.NavContext;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.order.OrderManager;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.MediaTypeSetter;
import com.torleto.client.model.param.ParamRecord;
import com.torleto.client.model.param.RecordParams;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.api.PaymentService;
import com.torleto.client.api.RewardApi;
import com.torleto.client.api.UserRequests;
import com.torleto.client.platform.location.DistanceUtil;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.task.scheduler.TaskScheduler;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.judge.CallJudge;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.RoundImageView;
import com.torleto.client.widget.ShadowRoundLayout;
import com.torleto.client.widget.TipsBubbleLayout;
import com.torleto.client.widget.UserLoginStatusLayout;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.client.widget.layout.BadgedTabLayout;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.DateUtil;
import app.json.JsonUtils;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on DialogBaseController for findView, getIntent, getActivity, checkLogin,
 * getProgressDialog and registerPipeListener; the base class drives create, init, markPaused and
 * markResumed.
 */
public class UserProfilePage extends DialogBaseController {
    /**
     * Set once in parseArguments; init stops if it is not positive, so every later method sees a
     * positive id.
     */
    long userId = 0;
    private boolean pendingResume = false;
    /**
     * Never null after parseArguments returns true: it comes from the intent JSON, the cache, or a
     * blank UserDetail, and is later replaced by cache and server results.
     */
    private UserDetail userInfo;
    /**
     * Tab to open first, read from the "index" intent extra and applied once when refreshInfoTab
     * builds the pages.
     */
    int initialTabIndex = 0;
    /**
     * Voice clip whose url and duration drive the countdown; duration is divided by 1000 for
     * display, so 15500 shows "15".
     */
    private Voice roomInfo = null;
    /**
     * Becomes true when the player reports status 100 (via message 3) and false in
     * resetPlaybackState; the countdown click uses it to choose between stop and play.
     */
    private boolean loadingMedia = false;
    SoundPlayer audioPlayer = null;
    /**
     * Overwritten from AccountSettings in initListeners before it is passed to setLooping.
     */
    boolean autoPlayEnabled = true;
    /**
     * Set to 56 in parseArguments and sent as ParamRecord.type when buying a locked album item.
     */
    private int albumQueryType = 0;
    /**
     * Created lazily by ensureNavContext and reused by both the low-balance and failed-purchase
     * paths in buyAlbumItem.
     */
    NavContext alertDialog2 = null;
    LoadingDialog loadingDialog = null;
    /**
     * Cached profile whose score is compared with an item's level before buying and reduced
     * locally after a successful purchase.
     */
    Stats priceInfo = null;
    RoundImageView avatarView;
    TextView nameView;
    View avatarMaskView;
    TextView titleNameView;
    TextView secondaryActionText;
    TextView infoView;
    TextView fansCountView;
    TextView followCountView;
    UserLoginStatusLayout loginStatusLayout;
    LinearLayout noteLayoutRight;
    LinearLayout rightTagLayout;
    TextView distanceView;
    TextView primaryActionText;
    LinearLayout avatarTagLayout;
    ImageView praiseButton;
    ImageView favoriteButton;
    TextView statusView;
    TextView callStatusView;
    TextView albumPublishView;
    TextView publishView;
    ImageView backButton;
    ImageView actionButton;
    ImageView loveBadgeView;
    TextView ageView;
    TextView countdownView;
    ImageView pauseIconView;
    LinearLayout countdownLayout;
    ProgressBar loadingBar;
    ImageView addTabButton;
    ImageView albumCoverView;
    RelativeLayout albumEntryLayout;
    LinearLayout chatLayout;
    ShadowRoundLayout chatButtonLayout;
    ShadowRoundLayout callButtonLayout;
    LinearLayout emptyAlbumLayout;
    LinearLayout albumContainer;
    RelativeLayout headerLayout;
    RelativeLayout titleBarLayout;
    AppBarStateChangeListener appBarListener;
    ImageView vipBadgeView;
    /**
     * Width in pixels of one album thumbnail, computed in parseArguments; thumbnails are
     * albumItemWidth / 0.8 tall.
     */
    private int albumItemWidth;
    AppBarLayout appBar;
    private ViewPager viewPager;
    private BadgedTabLayout tabLayout;
    /**
     * Stays null until refreshInfoTab builds the two pages, so a null value means the tabs do not
     * exist yet and onTabSelected ignores calls.
     */
    private List<ViewGroup> pageViews;
    private TabCardPaperAdapter tabAdapter;
    //底部按钮
    LinearLayout bottomActionLayout;
    private TipsBubbleLayout tipsBubble;
    //内嵌分页
    private UserProfileView infoTab;
    private DynamicPaperListPage albumTab;
    /**
     * Starts with refresh and load-more off; onTabSelected turns refresh on for tabs after the
     * first.
     */
    protected ViewPagerSwipeRefreshLayout refreshLayout;

    public UserProfilePage(BaseActivity activity) {
        super(activity);
        // The player is created with the page so listeners and lifecycle calls can use it without
        // null checks.
        audioPlayer = SoundPlayer.create(getActivity());
    }

    @Override
    public void create() {
        // Re-runs the info tab's own create and resets the player so a reused page starts without
        // a playing clip, then clears the OrderManager singleton.
        super.create();
        if (infoTab != null) {
            infoTab.create();
        }
        if (audioPlayer != null) {
            audioPlayer.reset();
        }
        OrderManager.clearInstance();
    }

    @Override
    public void init(Object param) {
        // Order matters here: parseArguments must set userId before initViews picks labels and
        // bottom actions, refreshUserInfo shows cached data before listeners exist, and
        // requestUserInfo comes last because it builds the tabs.
        setContentView(2131493253);
        // A false result means the activity is already finishing because no valid id was found, so
        // no views or listeners are set up.
        if (parseArguments()) {
            initViews();
            refreshUserInfo();
            initListeners();
            registerEvents();
            requestUserInfo();
        }
    }

    private boolean parseArguments() {
        int tagId = CallDataHolder.getInstance().getUser(UserSession.SYSTEM_USER_ID, true).gender;
        // The "info" extra holds a JSON UserDetail; when it parses, its userId wins over the "id"
        // and "uid" extras.
        String jsonInfo = getIntent().getStringExtra("info");
        if (!TextUtils.isEmpty(jsonInfo)) {
            userInfo = JsonUtils.fromJson(jsonInfo, UserDetail.class);
            if (userInfo != null) {
                userId = userInfo.userId;
            }
        }
        // Without usable JSON the id comes from "id" and then "uid"; 0 is the default when neither
        // extra is present.
        if (userInfo == null) {
            userId = StringUtils.getLongExtra(getIntent(), "id", 0);
            if (userId <= 0) {
                userId = StringUtils.getLongExtra(getIntent(), "uid", 0);
            }
        }
        // Both a missing id and a negative id end the page here, so later code can assume userId >
        // 0.
        if (userId <= 0) {
            Dialogs.showMessage(getActivity(), 2131691363);
            getActivity().finish();
            return false;
        }
        // With no JSON profile the cached user is used, and if the cache has nothing a blank
        // UserDetail carrying only the id keeps userInfo non-null for the bind code.
        if (userInfo == null) {
            userInfo = CallDataHolder.getInstance().getUser(userId, true);
            // 如果获取不到userInfo，给个普通用户进行展示
            if (userInfo == null) {
                userInfo = new UserDetail();
                userInfo.userId = userId;
            }
        }
        initialTabIndex = getIntent().getIntExtra("index", 0);
        albumQueryType = 56;
        // Three thumbnails share the screen width minus 80dp of fixed spacing; at a width of
        // 1080px and density 3 this gives (1080 - 180 - 60) / 3 = 280px.
        albumItemWidth = (int) ((ScreenUtils.screenWidth
                - (60 * ScreenUtils.density)
                - (20 * ScreenUtils.density)) / 3f);
        return true;
    }

    private void ensureNavContext() {
        // The navigation context is built only on first use, with mode 1 and a string title, and
        // is shared by later purchase attempts.
        if (alertDialog2 == null) {
            alertDialog2 = NavRouter.obtain(true);
            alertDialog2.context = getActivity();
            alertDialog2.mode = 1;
            alertDialog2.title = ResUtils.getString(2131689578);
        }
    }

    /**
     * 初始化资源
     */
    private void initViews() {
        titleBarLayout = (RelativeLayout) findView(2131296395);
        // The title bar starts fully transparent; onAppBarStateChanged raises its alpha as the app
        // bar scrolls.
        titleBarLayout.getBackground().setAlpha(0);
        addTabButton = (ImageView) findView(2131297220);
        addTabButton.setImageResource(2131231379);
        appBar = (AppBarLayout) findView(2131296767);
        viewPager = (ViewPager) findView(2131297781);
        tabLayout = (BadgedTabLayout) findView(2131297055);
        tabLayout.setisLeftShow(true);
        tabLayout.setIndicator(true);
        tabLayout.setndIcatorDrawType(1);
        tabLayout.setMinItemTextCount(4);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTextSizeRange(14, 20);
        refreshLayout = (ViewPagerSwipeRefreshLayout) findView(2131297418);
        refreshLayout.setRefreshEnabled(false);
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.setScroll(true);
        titleNameView = (TextView) findView(2131296394);
        nameView = (TextView) findView(2131297695);
        infoView = (TextView) findView(2131297690);
        distanceView = (TextView) findView(2131297705);
        rightTagLayout = (LinearLayout) findView(2131296954);
        noteLayoutRight = (LinearLayout) findView(2131296955);
        fansCountView = (TextView) findView(2131297699);
        TextView fansFieldView = (TextView) findView(2131297700);
        followCountView = (TextView) findView(2131297697);
        TextView followFieldView = (TextView) findView(2131297698);
        ageView = (TextView) findView(2131297689);
        praiseButton = (ImageView) findView(2131296899);
        headerLayout = (RelativeLayout) findView(2131297037);
        avatarMaskView = findView(2131296891);
        avatarView = (RoundImageView) findView(2131296890);
        // Only one corner of the avatar is rounded, by 90.
        avatarView.setCornerRadii(0, 0, 0, 90);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The avatar takes half the screen height but never more than the screen width, so on a
        // 1080x2340 screen 1170 is clamped to 1080px.
        lp.height = (int) (ScreenUtils.screenHeight * 0.5);
        if (lp.height > ScreenUtils.screenWidth) {
            lp.height = ScreenUtils.screenWidth;
        }
        avatarView.setLayoutParams(lp);
        avatarMaskView.setLayoutParams(lp);
        avatarTagLayout = (LinearLayout) findView(2131297077);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the avatar tag column scale(140) above the bottom edge of the avatar height just
        // computed, so it follows the clamped value.
        llp.setMargins(0, lp.height - ScreenUtils.scale(140), 0, 0);
        llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        avatarTagLayout.setLayoutParams(llp);
        statusView = (TextView) findView(2131297684);
        actionButton = (ImageView) findView(2131296388);
        backButton = (ImageView) findView(2131296386);
        countdownLayout = (LinearLayout) findView(2131297402);
        countdownView = (TextView) findView(2131297707);
        pauseIconView = (ImageView) findView(2131296901);
        loadingBar = (ProgressBar) findView(2131296541);
        vipBadgeView = (ImageView) findView(2131296897);
        // The adapter gets its pages later from refreshInfoTab, once the tab views exist.
        tabAdapter = new TabCardPaperAdapter(getActivity(), 4);
        viewPager.setAdapter(tabAdapter);
        bottomActionLayout = (LinearLayout) findView(2131297020);
        chatLayout = (LinearLayout) findView(2131296407);
        chatButtonLayout = (ShadowRoundLayout) findView(2131296413);
        callButtonLayout = (ShadowRoundLayout) findView(2131296412);
        callStatusView = (TextView) findView(2131297528);
        tipsBubble = (TipsBubbleLayout) findView(2131297473);
        favoriteButton = (ImageView) findView(2131296809);
        primaryActionText = (TextView) findView(2131297632);
        secondaryActionText = (TextView) findView(2131297633);
        albumEntryLayout = (RelativeLayout) findView(2131297036);
        albumCoverView = (ImageView) findView(2131296726);
        emptyAlbumLayout = (LinearLayout) findView(2131296926);
        albumContainer = (LinearLayout) findView(2131296925);
        // The two action labels differ between the UserSession.SYSTEM_USER_ID profile and any
        // other profile.
        if (userId != UserSession.SYSTEM_USER_ID) {
            primaryActionText.setText(2131690397);
            secondaryActionText.setText(2131690116);
        } else {
            primaryActionText.setText(2131690380);
            secondaryActionText.setText(2131690125);
        }
        albumPublishView = (TextView) findView(2131297519);
        loveBadgeView = (ImageView) findView(2131296879);
        publishView = (TextView) findView(2131297499);
        loginStatusLayout = (UserLoginStatusLayout) findView(2131297621);
        // Both calls need userId and the views looked up above, so they stay at the end of
        // initViews.
        setupBottomActions();
        loadAlbum();
    }

    private void initListeners() {
        // One listener serves every header, title and bottom view registered below and dispatches
        // on the id each view was looked up by in initViews.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Back button: closes the activity.
                    case 2131296386:
                        getActivity().finish();
                        break;
                    case 2131296388:
                        openActionMenu(v);
                        break;
                    // chatLayout: requires login; status 1 opens the user card dialog, any other
                    // status goes to the gift flow, and the first tap also dismisses the one-time
                    // tips bubble and clears its preference.
                    case 2131296407:
                        if (checkLogin() && userInfo != null) {
                            if (TipsPreferences.isProfileGoToTalkTipsBubble()) {
                                tipsBubble.hide();
                                TipsPreferences.setProfileGoToTalkTipsBubble(false);
                            }
                            if (userInfo.status == 1) {
                                UserCardDialog2 cardDialog = new UserCardDialog2(getContext());
                                cardDialog.setUser(userInfo.userId);
                                cardDialog.show();
                            } else {
                                // 用户赠送道具
                                if (TipsPreferences.isAccstedGift()) {
                                    OrderManager.getInstance().sendOrder(userId, getActivity());
                                } else {
                                    ActionDialog payDiaog = new ActionDialog(getContext(), 5);
                                    payDiaog.setData(Long.valueOf(userId));
                                    payDiaog.setCallback(payPickListener);
                                    payDiaog.show();
                                }
                            }
                        }
                        break;
                    // callButtonLayout: CallJudge compares this profile with the signed-in detail;
                    // each gating case opens an ActionDialog whose code 1 opens the screen that
                    // clears the requirement and whose code 2 goes on to the call type picker
                    // anyway.
                    case 2131296412:
                        if (!checkLogin()) {
                            break;
                        }
                        if (TipsPreferences.isProfileGoToTalkTipsBubble()) {
                            tipsBubble.hide();
                            TipsPreferences.setProfileGoToTalkTipsBubble(false);
                        }
                        UserDetail self = UserProfileDao.getProfileFull(UserSession.SYSTEM_USER_ID, true);
                        switch (CallJudge.judgeCallStatus(userInfo, self)) {
                            case ME_NEED_REAL: {
                                ActionDialog callPickDialog = new ActionDialog(getContext(), 14);
                                callPickDialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int code, Object p1, Object p2, Object p3) {
                                        if (code == 1) {
                                            ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                                        } else if (code == 2) {
                                            showCallPickDialog();
                                        }
                                    }
                                });
                                callPickDialog.show();
                            }
                            break;
                            case NEED_HEADURL_NORMAL: {
                                ActionDialog callPickDialog = new ActionDialog(getContext(), 15);
                                callPickDialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int code, Object p1, Object p2, Object p3) {
                                        if (code == 1) {
                                            ActivityNavigator.getInstance().open(ViewType.VUserUpdateHeader, getActivity(), null);
                                        } else if (code == 2) {
                                            showCallPickDialog();
                                        }
                                    }
                                });
                                callPickDialog.show();
                            }
                            break;
                            case ME_NEED_SYSAUTH_LEVEL: {
                                ActionDialog callPickDialog = new ActionDialog(getContext(), 16);
                                callPickDialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int code, Object p1, Object p2, Object p3) {
                                        if (code == 1) {
                                            TagNavigator.openTag(getContext(), ServerTag.open_applyAnchor, null);
                                        } else if (code == 2) {
                                            showCallPickDialog();
                                        }
                                    }
                                });
                                callPickDialog.show();
                            }
                            break;
                            case ME_NEED_CREATE_ALBUM: {
                                ActionDialog callPickDialog = new ActionDialog(getContext(), 17);
                                callPickDialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int code, Object p1, Object p2, Object p3) {
                                        if (code == 1) {
                                            ActivityNavigator.getInstance().open(ViewType.APublishUserAlbumPhoto, getActivity(), null);
                                        } else if (code == 2) {
                                            showCallPickDialog();
                                        }
                                    }
                                });
                                callPickDialog.show();
                            }
                            break;
                            // Any status not listed above goes straight to the audio or video
                            // choice.
                            default:
                                showCallPickDialog();
                                break;
                        }
                        break;
                    // chatButtonLayout: passes the full user when present and only the id
                    // otherwise; userInfo is non-null after a successful init, so the first form
                    // is the one normally taken.
                    case 2131296413: {
                        Intent dataIntent = userInfo != null ? IntentFactory.intentForUser((UserInfo2) userInfo) : IntentFactory.intentForUid(userId);
                        TagNavigator.openTag(getActivity(), ServerTag.open_chat, dataIntent);
                        break;
                    }
                    // Album cover and publish views only act on the UserSession.SYSTEM_USER_ID
                    // profile, where they open photo publishing.
                    case 2131296726:
                    case 2131297519:
                        if (userId == UserSession.SYSTEM_USER_ID) {
                            ActivityNavigator.getInstance().open(ViewType.APublishUserAlbumPhoto, getActivity(), null);
                        }
                        break;
                    // favoriteButton: ignored on the UserSession.SYSTEM_USER_ID profile; otherwise
                    // login is required, and the follow change is delegated to the info tab, with
                    // a tip when the tab does not exist yet.
                    case 2131296809:
                        if (userId != UserSession.SYSTEM_USER_ID && UserSession.requireLogin(getContext(), true, true, 3)) {
                            if (infoTab == null) {
                                Dialogs.showTipDialog(getContext(), ResUtils.getString(2131691500));
                                return;
                            }
                            infoTab.refreshFollowStatus();
                        }
                        break;
                    // Avatar: a non-empty avatar url opens the photo viewer at index 0 with that
                    // single url; with none, the UserSession.SYSTEM_USER_ID profile opens the
                    // avatar upload screen and others get a tip.
                    case 2131296890: {
                        if (!StringUtils.isEmpty(userInfo.avatar)) {
                            ArrayList<String> photos = new ArrayList<>();
                            photos.add(userInfo.avatar);
                            TagNavigator.openTag(getContext(), ServerTag.open_photo, IntentFactory.intentUrlsFull(photos, 0, userId, 1, userId));
                        } else {
                            if (userId == UserSession.SYSTEM_USER_ID) {
                                ActivityNavigator.getInstance().open(ViewType.VUserUpdateHeader, getActivity(), null);
                            } else {
                                Dialogs.showTipDialog(getActivity(), getResources().getString(2131691545));
                            }
                        }
                        break;
                    }
                    case 2131296899: {
                        togglePraise();
                    }
                    break;
                    case 2131297036:
                        ActivityNavigator.getInstance().open(ViewType.VUserInfoAlbum, getContext(), IntentFactory.intentForContentId(userId));
                        break;
                    // addTabButton: on the UserSession.SYSTEM_USER_ID profile the current page
                    // picks the screen, item 1 for a new dynamic post and item 2 for an album
                    // photo.
                    case 2131297220: {
                        if (userId == UserSession.SYSTEM_USER_ID) {
                            if (viewPager.getCurrentItem() == 1) {
                                ActivityNavigator.getInstance().open(ViewType.ADynamicContribute, getActivity(), null);
                            } else if (viewPager.getCurrentItem() == 2) {
                                ActivityNavigator.getInstance().open(ViewType.APublishUserAlbumPhoto, getActivity(), null);
                            }
                        }
                    }
                    break;
                    // Countdown area toggles the voice clip: stop while loadingMedia is true,
                    // otherwise play roomInfo's url.
                    case 2131297402: {
                        if (loadingMedia) {
                            resetPlaybackState();
                        } else {
                            if (roomInfo.url != null) {
                                playPreviewAudio(roomInfo.url);
                            }
                        }
                    }
                    break;
                    case 2131297690: {
                        ActivityNavigator.getInstance().open(ViewType.VReadData, getActivity(), IntentFactory.intentForReadData(userId));
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        avatarView.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        praiseButton.setOnClickListener(clickListener);
        addTabButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        countdownLayout.setOnClickListener(clickListener);
        infoView.setOnClickListener(clickListener);
        chatLayout.setOnClickListener(clickListener);
        chatButtonLayout.setOnClickListener(clickListener);
        callButtonLayout.setOnClickListener(clickListener);
        albumEntryLayout.setOnClickListener(clickListener);
        albumCoverView.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        albumPublishView.setOnClickListener(clickListener);
        // Only onPageSelected matters; it keeps the add button and the pull-to-refresh state in
        // line with the visible tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        appBarListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State currentState) {
                onAppBarStateChanged(currentState);
            }
        };
        // 添加对Appbar的滚动状态监听器
        appBar.addOnOffsetChangedListener(appBarListener);
        // The stored flag sets whether the voice clip loops, and the listener routes player
        // callbacks back into this page's countdown.
        autoPlayEnabled = AccountSettings.getFlag7();
        audioPlayer.setLooping(autoPlayEnabled);
        // 添加播放器监听器
        audioPlayer.addListener(audioListener);
    }

    private void loadAlbum() {
        // The same listener is given as both consumers, so albumLoadCallback handles both the
        // request step and the result step of this queue.
        TaskQueue loadQueue = new TaskQueue();
        loadQueue.setConsumers(albumLoadCallback, albumLoadCallback);
        loadQueue.start();
    }

    private void registerEvents() {
        // Pipe events 176 and 177 carry an Intent whose "nofince" extra selects the update; the
        // registry is handed to the base class at the end.
        EventRegistry eventRegistry = new EventRegistry();
        eventRegistry.register(176, new EventListener() {
            @Override
            public void onEvent(Integer integer, Object o, Object o2) {
                if (o instanceof Intent) {
                    Intent fileIntent = (Intent) o;
                    int flags = fileIntent.getIntExtra("nofince", -1);
                    switch (flags) {
                        // 168 refreshes from the cache only when the changed id in "num" is this
                        // page's user.
                        case 168: {
                            long changedId = fileIntent.getLongExtra("num", 0L);
                            if (changedId == userId) {
                                refreshUserInfo();
                            }
                        }
                        break;
                        // 169 and 170 reload the avatar and the displayed names from the signed-in
                        // user's stored data.
                        case 169:
                            ImageLoadHelper.loadObject(getActivity(), 2, avatarView, UserProfileDao.getProfileText(UserSession.SYSTEM_USER_ID));
                            break;
                        case 170:
                            FaceHelper.setFaceText(nameView, UserProfileDao.getSelfNote());
                            FaceHelper.setFaceText(titleNameView, UserProfileDao.getSelfNote());
                            break;
                        // 171 re-reads the voice clip; any positive duration shows the countdown
                        // here, while bindUserInfo needs more than 1000, so a 800 ms clip shows
                        // "0" visibly here but is hidden after the next bind.
                        case 171: {
                            roomInfo = UserProfileDao.getSelfPersonality();
                            if (roomInfo != null) {
                                if (!StringUtils.isEmpty(roomInfo.url) && roomInfo.duration > 0) {
                                    countdownView.setText(roomInfo.duration / 1000 + "");
                                    countdownLayout.setVisibility(View.VISIBLE);
                                } else {
                                    countdownView.setText("0");
                                    countdownLayout.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                countdownView.setText("0");
                                countdownLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                        // 172 re-fetches from the server; refreshInfoTab will not rebuild tabs
                        // that already exist.
                        case 172:
                            requestUserInfo();
                            break;
                        case 173: {
                            updateFavoriteIcon();
                        }
                        break;
                        // 174 reloads the album strip, but only on the UserSession.SYSTEM_USER_ID
                        // profile.
                        case 174: {
                            if (userId == UserSession.SYSTEM_USER_ID) {
                                loadAlbum();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
        eventRegistry.register(177, new EventListener() {
            @Override
            public void onEvent(Integer integer, Object o, Object o2) {
                if (o instanceof Intent) {
                    Intent fileIntent = (Intent) o;
                    int flags = fileIntent.getIntExtra("nofince", -1);
                    // Event 177 reloads the album only for codes 169 or 170, a "method" extra of
                    // "photo", and the UserSession.SYSTEM_USER_ID profile; all three must hold.
                    if ((flags == 169 || flags == 170)
                            && "photo".equals(fileIntent.getStringExtra("method"))
                            && userId == UserSession.SYSTEM_USER_ID) {
                        loadAlbum();
                    }
                }
            }
        });
        super.registerPipeListener(eventRegistry);
    }

    private void refreshInfoTab() {
        boolean load = false;
        // Pages are built only on the first call, so later calls just reapply tab padding and
        // never reset the selected tab.
        if (pageViews == null) {
            pageViews = new ArrayList<>();

            infoTab = new UserProfileView(getActivity(), userId);
            infoTab.bindProfile(userInfo, true);
            pageViews.add(infoTab.getContainer());

            albumTab = new DynamicPaperListPage(getActivity(), userId);
            // 避免遮挡
            albumTab.updateEmptyHeight(appBar);
            pageViews.add(albumTab.getContainer());

            tabAdapter.setPages(pageViews);
            load = true;
        }
        if (userId > 0 && load) {
            // A non-zero start tab runs onTabSelected directly so the refresh layout and add
            // button match it before the pager switches; index 0 only reloads the profile and
            // shows the first page.
            if (initialTabIndex != 0) {
                onTabSelected(initialTabIndex);
                infoTab.reloadProfile();
                viewPager.setCurrentItem(initialTabIndex);
            } else {
                infoTab.reloadProfile();
                viewPager.setCurrentItem(0);
            }
        }
        ScreenUtils.adjustTabPadding(tabLayout);
    }

    private void updateStatusText() {
        // Without price data the first text is used; with it, the second text appears only when
        // voiceStatus is 3 and videoStatus is not, e.g. voice 3 and video 1; every other pair
        // gives the first text.
        if (userInfo == null || userInfo.price == null) {
            callStatusView.setText(ResUtils.getString(2131691104));
            return;
        }
        CallPrice callInfo = userInfo.price;
        if (callInfo.voiceStatus != 3) {
            callStatusView.setText(ResUtils.getString(2131691104));
        } else if (callInfo.videoStatus != 3) {
            callStatusView.setText(ResUtils.getString(2131691106));
        } else {
            callStatusView.setText(ResUtils.getString(2131691104));
        }
    }

    private void resetPlaybackState() {
        // Stops the player and restores the idle look: full seconds of the clip, pause icon shown
        // and spinner hidden.
        audioPlayer.stop();
        loadingMedia = false;
        countdownView.setText(roomInfo.duration / 1000 + "");
        pauseIconView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void markPaused() {
        super.markPaused();
        // A running clip is stopped when the page pauses, so audio does not go on behind another
        // screen.
        if (loadingMedia) {
            resetPlaybackState();
        }
    }

    @Override
    public void markResumed() {
        super.markResumed();
        if (pendingResume) {
            pendingResume = false;
        }
    }

    void updateTitleIcons() {
        // The title is treated as transparent unless the app bar reports exactly 100 percent; at
        // 100 the bar is opaque and the small title name is shown.
        boolean transparent = appBarListener != null && appBarListener.getOffsetPercent() != 100;
        backButton.setImageResource(transparent ? 2131231256 : 2131231527);
        if (userId == UserSession.SYSTEM_USER_ID) {
            actionButton.setImageResource(transparent ? 2131231121 : 2131231334);
        } else {
            // Users matched by SystemUsers lose the action button, though its image is still set
            // below.
            if (SystemUsers.isSystemUser(userId)) {
                actionButton.setVisibility(View.GONE);
            }
            actionButton.setImageResource(transparent ? 2131231341 : 2131231530);
        }
        titleNameView.setVisibility(transparent ? View.GONE : View.VISIBLE);
    }

    void setupBottomActions() {
        // On the UserSession.SYSTEM_USER_ID profile the method returns at once and the bottom bar
        // keeps its layout visibility.
        if (userId != UserSession.SYSTEM_USER_ID) {
            bottomActionLayout.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        // Users matched by SystemUsers keep the bar but never get the call button or the tips
        // bubble.
        if (SystemUsers.isSystemUser(userId)) {
            callButtonLayout.setVisibility(View.GONE);
            return;
        }
        if (TipsPreferences.isProfileGoToTalkTipsBubble()) {
            // The bubble waits for the first global layout so chatLayout has a position to anchor
            // to; the listener removes itself so it runs once.
            publishView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    publishView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    tipsBubble.setAnimType(1);
                    tipsBubble.setTextColor(2131099731);
                    tipsBubble.setTextContent(ResUtils.getString(2131691120));
                    tipsBubble.setBgColor(2131100075);
                    tipsBubble.showAt(chatLayout);
                }
            });
        }
    }

    void refreshUserInfo() {
        // Only a cached detail is used here; when the cache has none the previous userInfo stays
        // on screen.
        UserDetail detail = CallDataHolder.getInstance().getUser(userId, true);
        if (detail != null) {
            userInfo = detail;
            // 更新资料
            bindInfoTab();
            bindUserInfo(detail);
        }
        // The UserSession.SYSTEM_USER_ID profile always shows the same favorite drawable; others
        // get the follow state.
        if (userId == UserSession.SYSTEM_USER_ID) {
            favoriteButton.setImageDrawable(ResUtils.getDrawable(2131230952));
        } else {
            updateFavoriteIcon();
        }
    }

    void bindInfoTab() {
        if (infoTab != null) {
            infoTab.bindProfile(userInfo, true);
        }
    }

    void updateFavoriteIcon() {
        // Prefers the relation the info tab loaded and falls back to the follow flag in
        // CallDataHolder when the tab or its relation is missing.
        if (infoTab == null) {
            favoriteButton.setImageDrawable(CallDataHolder.getInstance().isFollowed(userId) ? ResUtils.getDrawable(2131230952) : ResUtils.getDrawable(2131230951));
        } else {
            RelationInfo centry = infoTab.getRelation();
            if (centry == null) {
                favoriteButton.setImageDrawable(CallDataHolder.getInstance().isFollowed(userId) ? ResUtils.getDrawable(2131230952) : ResUtils.getDrawable(2131230951));
            } else {
                favoriteButton.setImageDrawable(centry.followed ? ResUtils.getDrawable(2131230952) : ResUtils.getDrawable(2131230951));
            }
        }
    }

    private void setPraiseState(boolean picked) {
        praiseButton.setImageResource(picked ? 2131230936 : 2131230937);
    }

    private void onTabSelected(int index) {
        // Ignored until the tabs exist; index 0 or below hides the add button and turns refresh
        // off.
        if (pageViews == null) {
            return;
        }
        if (index <= 0) {
            addTabButton.setVisibility(View.GONE);
            refreshLayout.setRefreshEnabled(false);
            return;
        }
        refreshLayout.setRefreshEnabled(true);
        // On the UserSession.SYSTEM_USER_ID profile index 2 becomes 3, so only index 1 reaches the
        // album refresh below.
        if (userId == UserSession.SYSTEM_USER_ID) {
            if (index == 2) {
                index = index + 1;
            }
        }
        if (index == 1) {
            // The album tab reloads and takes over the shared refresh layout each time it is
            // selected.
            if (albumTab != null) {
                albumTab.refreshData();
                albumTab.setRefreshLayout(refreshLayout);
            }
            if (userId == UserSession.SYSTEM_USER_ID) {
                addTabButton.setVisibility(View.VISIBLE);
            }
        }
    }

    void showCallAuthDialog(int code) {
        SelectDialog2 confirmDialog = getProgressDialog();
        confirmDialog.setTitle(2131690110);
        confirmDialog.setBodyTextRes(2131691124);
        confirmDialog.setCancelable(true);
        confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog, Object textHint, Object idHint) {
                // OK opens identity verification; any other pick goes on with the call, 0 for
                // audio and 1 for video, with argument 0.
                if (pick == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                } else {
                    if (code == 0) {
                        infoTab.startAudioCall(0);
                    } else if (code == 1) {
                        infoTab.startVideoCall(0);
                    }
                }
            }
        });
        confirmDialog.setButtonTextsRes(2131690223, 2131691128);
        confirmDialog.show();
    }

    private void setupHeader(int code) {
        // Relation status 0 shows one tip, deletes this chat's stored messages and closes after a
        // second; any value above 1 shows another tip and closes; 1 leaves the page open.
        if (code == 0) {
            Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131691462));
            MessageDao.deleteByChat(userId, false);
            getActivity().finishAfterDelay(1000L);
        } else if (code > 1) {
            Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131691463));
            getActivity().finishAfterDelay(1000L);
        }
    }

    private void handleRequestResult(int code) {
        // Failure codes from the user request: 3 and 2 show their own tips and close after a
        // second, 0 also deletes the chat's messages, other codes do nothing.
        switch (code) {
            case 3:
                Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131691465));
                getActivity().finishAfterDelay(1000L);
                break;
            case 2:
                Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131691463));
                getActivity().finishAfterDelay(1000L);
                break;
            case 0: {
                Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131691462));
                MessageDao.deleteByChat(userId, false);
                getActivity().finishAfterDelay(1000L);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Both callers set userInfo to the same object before calling, so user and userInfo refer to
     * one detail here.
     */
    private void bindUserInfo(UserDetail user) {
        if (infoTab != null) {
            infoTab.bindProfile(user, true);
        }
        // A missing voice keeps the previous clip instead of clearing it.
        if (user.voice != null) {
            roomInfo = user.voice;
        }

        // Users matched by SystemUsers get their avatar from an unread count and a fixed name, and
        // their login status is hidden.
        if (SystemUsers.isSystemUser(user.userId)) {
            ImageLoadHelper.loadObject(getActivity(), 3, avatarView, Integer.valueOf(SystemUsers.getUnreadCount(user.userId)));
            FaceHelper.setFaceText(nameView, SystemUsers.getName(user.userId));
            FaceHelper.setFaceText(titleNameView, SystemUsers.getName(user.userId));
            loginStatusLayout.setVisibility(View.GONE);
        } else {
            ImageLoadHelper.loadObject(getActivity(), 3, avatarView, user.avatar);
            FaceHelper.setFaceText(nameView, user.displayName(false));
            FaceHelper.setFaceText(titleNameView, user.displayName(false));
            // The right tag column is 200 scaled units wide on the UserSession.SYSTEM_USER_ID
            // profile and 150 otherwise, with the note layout shown only on the former.
            if (user.userId == UserSession.SYSTEM_USER_ID) {
                loginStatusLayout.setVisibility(View.GONE);
                noteLayoutRight.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ScreenUtils.scale(200), ViewGroup.LayoutParams.MATCH_PARENT);
                llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                llp.addRule(RelativeLayout.CENTER_VERTICAL);
                rightTagLayout.setLayoutParams(llp);
            } else {
                noteLayoutRight.setVisibility(View.GONE);
                loginStatusLayout.updateStatus(user, true);

                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ScreenUtils.scale(150), ViewGroup.LayoutParams.MATCH_PARENT);
                llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                llp.addRule(RelativeLayout.CENTER_VERTICAL);
                rightTagLayout.setLayoutParams(llp);
            }
        }
        if (PrivilegeChecker.isActiveTier(userInfo.options)) {
            nameView.setTextColor(getActivity().getResources().getColor(2131099734));
            titleNameView.setTextColor(getActivity().getResources().getColor(2131099734));
        } else {
            nameView.setTextColor(getActivity().getResources().getColor(2131100117));
            titleNameView.setTextColor(getActivity().getResources().getColor(2131099750));
        }

        if (roomInfo != null) {
            // The countdown needs a url and more than 1000 ms; 15500 shows "15", while 1000 or
            // less shows "0" and hides the area without freeing its space.
            if (!StringUtils.isEmpty(roomInfo.url) && roomInfo.duration > 1000) {
                countdownView.setText(roomInfo.duration / 1000 + "");
                countdownLayout.setVisibility(View.VISIBLE);
            } else {
                countdownView.setText("0");
                countdownLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            countdownView.setText("0");
            countdownLayout.setVisibility(View.INVISIBLE);
        }
        followCountView.setText(String.valueOf(user.followCount));
        fansCountView.setText(String.valueOf(user.fansCount));
        TextUtils.isEmpty(user.chatStatus);
        if (TextUtils.isEmpty(user.chatStatus)) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(user.chatStatus);
        }
        // distanceView receives the age with a leading space, and a status of 1 picks one of two
        // icons of 8 by 11 scaled units.
        distanceView.setText(" " + String.valueOf(user.age));
        Drawable sexDrawable = null;
        if (user.status == 1) {
            sexDrawable = getResources().getDrawable(2131231402);
        } else {
            sexDrawable = getResources().getDrawable(2131231400);
        }
        sexDrawable.setBounds(0, 0, ScreenUtils.scale(8), ScreenUtils.scale(11));
        distanceView.setCompoundDrawables(sexDrawable, null, null, null);

        infoView.setText(VipUtils.getLevelText(user));
        // The actionButton image set here is replaced by updateTitleIcons at the end of this
        // method.
        if (user.userId == UserSession.SYSTEM_USER_ID) {
            praiseButton.setImageResource(2131230936);
        } else {
            actionButton.setImageResource(2131231341);
            // The praise icon for other users comes from a per-user flag in the chunk cache.
            setPraiseState(CacheRegistry.getChunkCache().getFlag(user.userId));
        }

        if (UserSession.SYSTEM_USER_ID != userId) {
            ageView.setVisibility(View.VISIBLE);
            GeoPoint myLocation = LocationStore.loadLocation();
            if (myLocation != null) {
                // 200.0 lies outside any valid latitude or longitude, so a value equal to it on
                // either side hides the distance line.
                if (userInfo.longitude != 200.0 && userInfo.latitude != 200.0 && myLocation.getLatitude() != 200.0 && myLocation.getLongitude() != 200.0) {
                    // The distance in kilometres is formatted and followed by the relative time of
                    // the user's last location.
                    String dis = DistanceUtil.formatDistance(DistanceUtil.distanceKm(myLocation.getLatitude(), myLocation.getLongitude(), userInfo.latitude, userInfo.longitude));
                    ageView.setText(dis + "" + DateUtil.formatRelativeSeconds(userInfo.locationTime));
                    Drawable drawable = ResUtils.getDrawable(2131231303);
                    drawable.setBounds(0, 0, ScreenUtils.scale(12), ScreenUtils.scale(12));
                    ageView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    ageView.setText(2131690360);
                    ageView.setVisibility(View.GONE);
                }
            } else {
                ageView.setText(2131690360);
                ageView.setVisibility(View.GONE);
            }
        } else {
            ageView.setVisibility(View.GONE);
        }
        if (PrivilegeChecker.isActiveTier(user.options)) {
            vipBadgeView.setImageResource(VipUtils.getVipIconRes(user.options.type));
            vipBadgeView.setVisibility(View.VISIBLE);
        } else {
            vipBadgeView.setVisibility(View.GONE);
        }

        // The love badge shows only on the UserSession.SYSTEM_USER_ID profile when isLoved is
        // true.
        if (userInfo.isLoved() && userId == UserSession.SYSTEM_USER_ID) {
            loveBadgeView.setVisibility(View.VISIBLE);
        } else {
            loveBadgeView.setVisibility(View.GONE);
        }
        if (userInfo.status == 1) {
            publishView.setText(2131690178);
        } else {
            publishView.setText(2131689506);
        }
        // Runs last so the call text and title icons reflect the data bound above and the current
        // app bar offset.
        updateStatusText();
        updateTitleIcons();
    }

    private void openActionMenu(View view) {
        // The UserSession.SYSTEM_USER_ID profile opens the edit screen after a login check; other
        // profiles open the relation screen with the id as text.
        if (userId == UserSession.SYSTEM_USER_ID) {
            if (checkLogin()) {
                ActivityNavigator.getInstance().open(ViewType.VUserInfoEdit, getActivity(), null);
            }
        } else {
            ActivityNavigator.getInstance().open(ViewType.VRelationUser, getActivity(), IntentFactory.intentForContent(String.valueOf(userId)));
        }
    }

    private void showCallPickDialog() {
        // The picker reads the judge result from userInfo and reports the chosen call type to
        // callPickListener.
        SelectDialog callPickDialog = new SelectDialog(getContext());
        callPickDialog.bindJudgeResult(userInfo);
        callPickDialog.setSelectListener(callPickListener);
        callPickDialog.show();
    }

    private void togglePraise() {
        // The UserSession.SYSTEM_USER_ID profile opens its praise list; other profiles need login
        // and send a praise only while the cached altFlag is false.
        if (userId == UserSession.SYSTEM_USER_ID) {
            ActivityNavigator.getInstance().open(ViewType.VUserPraise, getActivity(), null);
        } else {
            if (!checkLogin()) {
                return;
            }
            DualValueEntry dual = CacheRegistry.getEntityCache().getOrCreateEntry(userId, true);
            if (dual.altFlag) {
                return;
            }
            TaskQueue pickPraiseQueue = new TaskQueue();
            pickPraiseQueue.setConsumer(new TaskListener() {
                @Override
                public void onTaskDone(Task task) {
                    DualValueEntry dualEntry = CacheRegistry.getEntityCache().getOrCreateEntry(userId, true);
                    // A non-positive cached count is seeded from userInfo.praiseCount before it is
                    // sent, e.g. 0 in cache and 12 on the profile sends 12.
                    if (dualEntry.altValue <= 0) {
                        dualEntry.altValue = userInfo.praiseCount;
                    }
                    RecordParams recordParams = new RecordParams();
                    recordParams.setId(userId);
                    recordParams.count = dualEntry.altValue;
                    recordParams.setFlagged(!dualEntry.altFlag);
                    Task result = UserRequests.updateFollowCount(recordParams);
                    // On success the count is written to userInfo and UserProfileDao and message 2
                    // updates the icon; on failure message 0 shows the error text.
                    if ((Boolean) result.getTag()) {
                        userInfo.praiseCount = dualEntry.altValue;
                        UserProfileDao.setCode4(userId, userInfo.praiseCount);
                        Message msg = messageHandler.obtainMessage(2, recordParams);
                        messageHandler.sendMessage(msg);
                    } else {
                        messageHandler.sendMessage(messageHandler.obtainMessage(0, result.getKey().toString()));
                    }
                }
            });
            pickPraiseQueue.start();
        }
    }

    private void requestUserInfo() {
        // actionCallback is given as both consumers; refreshInfoTab runs at once, without waiting
        // for the response.
        TaskQueue requestQueue = new TaskQueue();
        requestQueue.setConsumers(actionCallback, actionCallback);
        requestQueue.start();
        refreshInfoTab();
    }

    private void playPreviewAudio(String url) {
        // Empty urls are ignored, so the player is never started without a source.
        if (!StringUtils.isEmpty(url)) {
            audioPlayer.play(url);
        }
    }

    SoundEventListener audioListener = new SoundEventListener() {

        @Override
        public void onStateChanged(SoundPlayer player, int state) {
            // States -1, 2 and 4 all return the view to idle; other states leave it as it is.
            switch (state) {
                case -1:
                case 2:
                case 4:
                    resetPlaybackState();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStatusChanged(SoundPlayer player, int status) {
            switch (status) {
                // Status 100 is sent through the handler as message 3, which sets loadingMedia and
                // shows the spinner.
                case 100: {
                    Message msg = messageHandler.obtainMessage(3);
                    messageHandler.sendMessage(msg);
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onProgress(SoundPlayer player, long currentPosition) {
            // Remaining whole seconds, e.g. duration 15000 and position 4200 gives 10800 / 1000 =
            // 10; negative values are not posted.
            long progress = (roomInfo.duration - currentPosition) / 1000;
            if (progress >= 0) {
                Message msg = messageHandler.obtainMessage(7, progress);
                messageHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Each message code updates views for one background result: 0 error tip, 1 and 2 praise
     * results, 3 playback start, 4 and 5 purchase outcome, 6 album like, 7 countdown.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                }
                break;
                case 1: {
                    RecordParams userData = (RecordParams) msg.obj;
                    Dialogs.showMessage(getActivity(), userData.isFlagged() ? 2131690202 : 2131691294);
                }
                break;
                case 2: {
                    RecordParams userData = (RecordParams) msg.obj;
                    Dialogs.showMessage(getActivity(), !userData.isFlagged() ? 2131690668 : 2131690673);
                    setPraiseState(userData.isFlagged());
                }
                break;
                case 3: {
                    loadingMedia = true;
                    pauseIconView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                }
                break;
                case 4: {
                    // Messages 4 and 5 are sent only by buyAlbumItem, which creates loadingDialog
                    // before its queue starts.
                    loadingDialog.cancel();
                    if (msg.obj != null) {
                        Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    }
                }
                break;
                case 5: {
                    loadingDialog.cancel();
                    if (msg.obj != null && msg.obj instanceof MessageItem) {
                        MessageItem ai = (MessageItem) msg.obj;
                        ActivityNavigator.getInstance().open(ViewType.AAlbumItemDetail, getActivity(), IntentFactory.intentForItemDefault(ai));
                    }
                }
                break;
                case 6: {
                    Dialogs.showMessage(getActivity(), 2131690673);
                    // The view is cast to ImageView; only the album praise icon is sent with
                    // message 6.
                    if (msg.obj instanceof View) {
                        ImageView thumbView = (ImageView) msg.obj;
                        thumbView.setImageDrawable(ResUtils.getDrawable(2131230936));
                    }
                }
                break;
                case 7: {
                    if (countdownView != null) {
                        String progess = String.valueOf(msg.obj);
                        if (progess != null) {
                            countdownView.setText(progess);
                        }
                    }
                }
                break;
                default:
                    break;
            }
            // Calls the base dispatch after the switch, which goes on to handleMessage.
            super.dispatchMessage(msg);
        }
    };

    private TaskListener albumLoadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // The request step asks for the user's album media with level -1 and zero count and
            // timestamp, then passes the request Task to the owner queue and cancels the queue.
            if (!task.fromHandler) {
                CommonParams commonParams = new CommonParams();
                commonParams.setEndTime(userId);
                commonParams.setLevel(-1);
                commonParams.count = 0;
                commonParams.timestamp = 0;
                Task deviceAsyncTask = RewardApi.loadMediaResult(1, commonParams, false);
                task.getOwnerQueue().addResult(deviceAsyncTask);
                task.getOwnerQueue().cancel();
            } else {
                // Only a result tagged true is handled; other results leave the strip unchanged.
                if (task.getTag() != null && task.getTag().equals(true)) {
                    MessageList mediaRes = (MessageList) task.getKey();
                    if (mediaRes != null && mediaRes.items != null && mediaRes.items.size() > 0) {
                        renderAlbumList(mediaRes);
                        emptyAlbumLayout.setVisibility(View.GONE);
                    } else {
                        // An empty or missing list clears the strip and cover; the publish prompt
                        // appears only on the UserSession.SYSTEM_USER_ID profile.
                        if (albumContainer != null) {
                            albumContainer.removeAllViews();
                            albumCoverView.setVisibility(View.GONE);
                        }
                        if (userId == UserSession.SYSTEM_USER_ID) {
                            albumPublishView.setVisibility(View.VISIBLE);
                        } else {
                            albumPublishView.setVisibility(View.GONE);
                        }
                        emptyAlbumLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    private TaskListener actionCallback = new TaskListener() {

        @Override
        public void onTaskDone(Task task) {
            // Same request and result split as albumLoadCallback, here for the user detail
            // request.
            if (!task.fromHandler) {
                Task deviceAsyncTask = UserRequests.getUserInfo(userId);
                task.getOwnerQueue().addResult(deviceAsyncTask);
                task.getOwnerQueue().cancel();
            } else {
                if (task.getTag() != null) {
                    // A failure with an Integer value goes to handleRequestResult; any other
                    // failure shows the key as text and, on the UserSession.SYSTEM_USER_ID
                    // profile, schedules task 1.
                    if (task.getTag().equals(false)) {
                        if (task.getValue() != null && task.getValue() instanceof Integer) {
                            int resultCode = (Integer) task.getValue();
                            handleRequestResult(resultCode);
                        } else {
                            Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                            if (userId == UserSession.SYSTEM_USER_ID) {
                                TaskScheduler.schedule(1, true, true);
                            }
                        }
                    } else if (task.getTag().equals(true)) {
                        userInfo = (UserDetail) task.getKey();
                        // The relation status is checked before binding, so pages that close still
                        // show the fetched data until they finish.
                        setupHeader(userInfo.relationStatus);
                        bindUserInfo(userInfo);
                        // Other users' clips start playing on load, unless one is already loading
                        // or playing or the url is empty.
                        if (userId != UserSession.SYSTEM_USER_ID && roomInfo != null && !loadingMedia && !StringUtils.isEmpty(roomInfo.url)) {
                            playPreviewAudio(roomInfo.url);
                        }
                    }
                }
            }
        }
    };

    private void onAppBarStateChanged(final AppBarStateChangeListener.State state) {
        if (state == AppBarStateChangeListener.State.IDLE) {
            // Maps the offset percent to 0-255 alpha, e.g. 40 percent gives round(0.4 * 255) =
            // 102.
            int offset = (int) Math.round((1d * appBarListener.getOffsetPercent() / 100) * 255);
            titleBarLayout.getBackground().setAlpha(offset);
        } else if (state == AppBarStateChangeListener.State.EXPANDED) {
            // When expanded the refresh layout tracks the avatar and header and the album empty
            // view is sized again; in the other state the tracked view is cleared and the empty
            // height set to 0.
            refreshLayout.setViews(avatarView, headerLayout);
            updateTitleIcons();
            if (albumTab != null) {
                albumTab.updateEmptyHeight(appBar);
            }
        } else {
            refreshLayout.setView(null);
            updateTitleIcons();
            if (albumTab != null) {
                albumTab.setEmptyHeight(0);
            }
        }
    }

    private void buyAlbumItem(final MessageItem item) {
        if (item == null) {
            return;
        }
        ensureNavContext();

        // When no profile can be loaded priceInfo stays null and the balance check below is
        // skipped.
        if (priceInfo == null) {
            priceInfo = UserSession.getProfile(false);
        }
        // 先判断金币
        if (priceInfo != null && priceInfo.score < item.level) {
            NavRouter.startTarget(null, alertDialog2);
            return;
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.setMode(0);
            }
            loadingDialog.setTitle(2131690571);
            loadingDialog.show();
        }
        // The item travels as the tag of the Task given to the producer and is read back inside
        // it.
        TaskQueue pickQueue = new TaskQueue();
        pickQueue.setProducer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                MessageItem ai = (MessageItem) task.getTag();
                ParamRecord second = new ParamRecord();
                second.type = albumQueryType;
                second.duration = ai.createTime;
                Task result = PaymentService.loadPaymentParams(second);
                // On success the level is taken off the cached score, e.g. 100 - 20 = 80, saved,
                // the item marked bought in SessionCache by createTime, and message 5 opens it.
                if ((Boolean) result.getTag()) {
                    if (priceInfo == null) {
                        priceInfo = UserSession.getProfile(false);
                    }
                    if (priceInfo != null) {
                        priceInfo.score = priceInfo.score - ai.level;
                        StatsDao.setData2(priceInfo.score);
                    }
                    SessionCache.setBlobFlag(ai.createTime, true);
                    // 通知UI  (在UI线程执行)
                    messageHandler.sendMessage(messageHandler.obtainMessage(5, ai));
                } else {
                    // 构造弹窗
                    ensureNavContext();
                    // The failure response is given to the navigation context; when routeByText
                    // shows nothing the error text comes with message 4, otherwise message 4 only
                    // closes the loading dialog.
                    alertDialog2.model = (ApiResponse) result.getValue();
                    boolean show = NavRouter.routeByText(alertDialog2);
                    if (!show) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(4, result.getKey().toString()));
                    } else {
                        messageHandler.sendEmptyMessage(4);
                    }
                }
            }
        }, new Task(item));
        pickQueue.start();
    }

    private View createAlbumItemView(final MessageItem item) {
        View root = LayoutInflater.from(getActivity()).inflate(2131493052, null, false);
        RoundImageView photoView = (RoundImageView) root.findViewById(2131296843);
        ShadowRoundLayout praiseLayout = (ShadowRoundLayout) root.findViewById(2131296443);
        photoView.setCornerRadii(8, 8, 8, 8);
        ImageView privateView = (ImageView) root.findViewById(2131296844);
        ImageView concealView = (ImageView) root.findViewById(2131296845);
        ImageView praiseIcon = (ImageView) root.findViewById(2131296867);
        RelativeLayout photoLayout = (RelativeLayout) root.findViewById(2131296977);
        // Thumbnail box is albumItemWidth wide and albumItemWidth / 0.8 tall, e.g. 280 by 350,
        // with a scaled 10 left margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(albumItemWidth, (int) (albumItemWidth / 0.8));
        lp.setMargins(ScreenUtils.scale(10), 0, 0, 0);
        photoLayout.setLayoutParams(lp);

        if (UserSession.SYSTEM_USER_ID == userId) {
            praiseLayout.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams praiseLp = (RelativeLayout.LayoutParams) praiseLayout.getLayoutParams();
            // Centres the praise badge under the photo, e.g. at width 280 it sits at 140 -
            // scale(15) left and 350 - scale(20) from the top.
            praiseLp.setMargins((albumItemWidth / 2) - ScreenUtils.scale(15), (int) ((albumItemWidth / 0.8) - ScreenUtils.scale(20)), 0, 0);
            praiseLayout.setLayoutParams(praiseLp);
            // Praise state comes from the cache entry keyed by the item's createTime, and the same
            // key is set as the icon's tag for toggleAlbumLike.
            ValueEntry centry = CacheRegistry.getQuaternaryEntryCache().getEntry(item.createTime, true);
            if (centry != null) {
                praiseIcon.setImageDrawable(ResUtils.getDrawable(centry.flag ? 2131230936 : 2131230937));
            }
            praiseIcon.setTag(Long.valueOf(item.createTime));
            praiseLayout.setVisibility(View.VISIBLE);
        }

        // Items with read true show the two overlay images only when viewed on another user's
        // profile.
        if (item.read && userId != UserSession.SYSTEM_USER_ID) {
            privateView.setVisibility(View.VISIBLE);
            concealView.setVisibility(View.VISIBLE);
        } else {
            privateView.setVisibility(View.GONE);
            concealView.setVisibility(View.GONE);
        }
        // The item is stored as the tag for albumClickListener.
        photoLayout.setTag(item);
        ImageLoadHelper.loadAlbumPhotoDefault(getContext(), photoView, item.imageUrl);
        photoLayout.setOnClickListener(albumClickListener);
        praiseIcon.setOnClickListener(albumClickListener);
        return root;
    }

    View.OnClickListener albumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case 2131296977: {
                    final MessageItem ai = (MessageItem) view.getTag();
                    if (ai != null) {
                        // Items with read true on another user's profile need login; status 1, 2
                        // and 3 check SessionCache for a past purchase and build the price text,
                        // and other statuses leave bought false with an empty text.
                        if (userId != UserSession.SYSTEM_USER_ID && (ai.read)) {
                            if (!checkLogin()) {
                                break;
                            }
                            String message = "";
                            boolean bought;
                            switch (ai.status) {
                                case 1:
                                    bought = SessionCache.isFlagSet(ai.createTime);
                                    if (!bought) {
                                        message = ResUtils.formatResString(2131689566, ResUtils.getString(2131689578), Integer.valueOf(ai.level));
                                    }
                                    break;
                                case 2:
                                    bought = SessionCache.isFlagSet(ai.createTime);
                                    if (!bought) {
                                        message = ResUtils.formatResString(2131689566, ResUtils.getString(2131689580), Integer.valueOf(ai.level));
                                    }
                                    break;
                                case 3:
                                    bought = SessionCache.isFlagSet(ai.createTime);
                                    if (!bought) {
                                        message = ResUtils.formatResString(2131689565, new Object[]{});
                                    }
                                    break;
                                default:
                                    bought = false;
                                    break;
                            }
                            // An unbought item shows a confirm dialog and stops here; OK starts
                            // buyAlbumItem for it.
                            if (!bought) {
                                SelectDialog2 dialog = new SelectDialog2(getActivity());
                                dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                                    @Override
                                    public void onPick(DialogPick pick, SelectDialog2 pickedDialog, Object textHint, Object idHint) {
                                        if (pick.equals(DialogPick.ok)) {
                                            buyAlbumItem(ai);
                                        }
                                    }
                                });

                                dialog.setBodyText(message);
                                dialog.show();
                                break;
                            }
                        }
                        // Bought items and open items go to the item detail screen.
                        ActivityNavigator.getInstance().open(ViewType.AAlbumItemDetail, getActivity(), IntentFactory.intentForAutoItem(ai, 0));
                    } else {
                        // 进入相册
                        ActivityNavigator.getInstance().open(ViewType.VUserInfoAlbum, getContext(), IntentFactory.intentForContentId(userId));
                    }
                }
                break;
                case 2131296867: {
                    // The icon's tag is the createTime set in createAlbumItemView.
                    toggleAlbumLike(((Long) view.getTag()).longValue(), view);
                }
                break;
                default:
                    break;
            }
        }
    };

    public void toggleAlbumLike(final long clinkId, final View iconView) {
        if (!checkLogin()) {
            return;
        }
        TaskQueue pickPraiseQueue = new TaskQueue();
        pickPraiseQueue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                final MediaTypeSetter mediaTypeSetter = new MediaTypeSetter();
                ValueEntry centry = CacheRegistry.getQuaternaryEntryCache().getEntry(clinkId, true);
                // A cached entry that is already flagged returns without sending a request.
                if (centry != null && centry.flag) {
                    return;
                }
                mediaTypeSetter.setTargetId(clinkId);
                mediaTypeSetter.setAlbum();
                mediaTypeSetter.setPhotoType();
                mediaTypeSetter.position = centry.value;
                mediaTypeSetter.setFlagged(!centry.flag);
                Task result = RewardApi.adjustPlayCount(mediaTypeSetter);
                // Success sends message 6 with the icon so it changes on the handler; failure
                // shows the error text through message 0.
                if ((Boolean) result.getTag()) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(6, iconView));
                } else {
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, result.getKey().toString()));
                }
            }
        });
        pickPraiseQueue.start();
    }

    private void renderAlbumList(MessageList list) {
        // Locks on the page while the strip is rebuilt.
        synchronized (this) {
            albumContainer.removeAllViews();
            // The cover view appears only on the UserSession.SYSTEM_USER_ID profile when the list
            // has items.
            if (userId == UserSession.SYSTEM_USER_ID && list.items.size() > 0) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(albumItemWidth, (int) (albumItemWidth / 0.8));
                albumCoverView.setLayoutParams(lp);
                albumCoverView.setVisibility(View.VISIBLE);
            } else {
                albumCoverView.setVisibility(View.GONE);
            }
            // 自己最多显示2张，其他人最多3张
            int added = 0;
            // Items without an image url are skipped and not counted, so with five items whose
            // second has no url another user's strip shows items 0, 2 and 3.
            for (int i = 0; i < list.items.size(); i++) {
                if (userId == UserSession.SYSTEM_USER_ID) {
                    if (added == 2) {
                        return;
                    }
                } else if (added == 3) {
                    return;
                }
                if (!StringUtils.isEmpty(list.items.get(i).imageUrl)) {
                    View itemView = createAlbumItemView(list.items.get(i));
                    albumContainer.addView(itemView);
                    added++;
                }
            }
        }
    }

    public void showRealNameRequired(int resId) {
        SelectDialog2 confirmDialog = getProgressDialog();
        confirmDialog.setTitle(2131690110);
        confirmDialog.setBodyTextRes(resId);
        confirmDialog.setCancelable(true);
        // Only OK acts, opening identity verification; cancel just closes.
        confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog, Object textHint, Object idHint) {
                if (pick == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                }
            }
        });
        confirmDialog.setButtonTextsRes(2131690223, 2131690097);
        confirmDialog.show();
    }

    CodeCallback callPickListener = new CodeCallback() {
        @Override
        public void onCode(int action, Object source) {
            // The source is the chosen call type: 0 for audio and 1 for video.
            int type = (Integer) source;
            UserDetail self = UserProfileDao.getProfileFull(UserSession.SYSTEM_USER_ID, true);
            if (type == 0) {
                // Without judge info the call starts with argument 0; with it, CALL also starts
                // with 0, TA_PAY_CALL starts with 1, and the other results show the matching
                // dialog or message.
                if (CallJudge.hasJudgeInfo(userInfo, self)) {
                    switch (CallJudge.judgeCallStatusByTypeA(userInfo, self)) {
                        case CALL:
                            infoTab.startAudioCall(0);
                            break;
                        case NEED_REAL:
                            showRealNameRequired(2131691126);
                            break;
                        case NEED_FRIEND:
                            Dialogs.showMessage(getContext(), 2131691144);
                            break;
                        case NEED_REAL_FRIEND:
                            showCallAuthDialog(type);
                            break;
                        case TA_PAY_CALL:
                            infoTab.startAudioCall(1);
                            break;
                        default:
                            Dialogs.showMessage(getContext(), 2131691145);
                            break;
                    }
                } else {
                    infoTab.startAudioCall(0);
                }

            } else if (type == 1) {
                if (CallJudge.hasJudgeInfo(userInfo, self)) {
                    switch (CallJudge.judgeCallStatusByTypeB(userInfo, self)) {
                        case CALL:
                            infoTab.startVideoCall(0);
                            break;
                        case NEED_REAL:
                            showRealNameRequired(2131691126);
                            break;
                        case NEED_FRIEND:
                            Dialogs.showMessage(getContext(), 2131691153);
                            break;
                        case NEED_REAL_FRIEND:
                            showCallAuthDialog(type);
                            break;
                        case TA_PAY_CALL:
                            infoTab.startVideoCall(1);
                            break;
                        default:
                            Dialogs.showMessage(getContext(), 2131691154);
                            break;
                    }
                } else {
                    infoTab.startVideoCall(0);
                }

            }
        }
    };

    TripleCallback payPickListener = new TripleCallback() {
        @Override
        public void onTriple(int code, Object p1, Object p2, Object p3) {
            // Only code 7 with a positive Long id in p1 sends an order.
            if (code == 7) {
                long targetId = (Long) p1;
                if (targetId > 0) {
                    OrderManager.getInstance().sendOrder(targetId, getActivity());
                }
            }
        }
    };
}
