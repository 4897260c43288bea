/*
 * Runs the signed-in user's home page. init inflates the layout, binds the views and builds three
 * menu groups, then wires click handlers, subscribes to pipe events and loads the profile from
 * local storage. Each menu entry carries an integer id that the shared eventListener uses to pick
 * what to open. rankType is read from SettingsDao while logged in and decides which menu entries
 * appear, which status card is shown and where the card's button leads. currentUser, rankType,
 * discountRate and firstLoad are shared by the handlers, so every view-touching method relies on
 * bindViews having run first.
 */
package com.torleto.client.ui.page.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.storage.ProfileDao;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.list.ItemViewInfo;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.entity.menu.SignInInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.Verification;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.timedtask.TimedTaskHandler;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.AdBannerLayout;
import com.torleto.client.widget.CircleImageView;
import com.torleto.client.widget.MarqueeTextView;
import com.torleto.client.widget.dialog.SignInDialog;
import com.torleto.client.widget.layout.SettingItemView;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;
import app.json.StringUtils;
import app.callback.CodeCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Controller for the home page: view fields are null until bindViews assigns them, and bindViews
 * can be run again on a login event, which reassigns them and rebuilds the menus.
 */
public class HomePage extends DialogBaseController {
    ImageView settingsButton;
    ImageView backButton;
    ImageView vipBadge;
    ImageView verifiedBadge;
    TextView likeCountText;
    TextView fansCountText;
    TextView followCountText;
    TextView infoText;
    Button loginButton;
    TextView titleText;
    ImageView bannerImage;
    TextView descriptionText;
    TextView actionText;
    TextView nicknameText;
    TextView tagText;
    CircleImageView avatarView;
    SettingItemView groupFirst;
    SettingItemView groupSecond;
    SettingItemView groupThird;
    LinearLayout followingLayout;
    RelativeLayout profileLayout;
    View newFollowDot;
    LinearLayout praiseLayout;
    LinearLayout statsLayout;
    RelativeLayout followLayout;
    RelativeLayout seekLayout;
    MarqueeTextView marqueeText;
    /**
     * Stays null until loadUserInfo reads a profile from UserProfileDao; menu case 4 and pipe
     * events 170 and 171 do nothing while it is null.
     */
    UserDetail currentUser = null;
    private AdBannerLayout adBanner;
    /**
     * 0 by default; 1 selects the seek card and labels and 2 the mark card. Menu case 9 treats any
     * other non-zero value like 2. It is only reassigned in bindViews while logged in, so a
     * logged-out rebuild keeps the last value.
     */
    int rankType = 0;
    /**
     * Baseline rate of 0.625. updatePriceView may replace it with the stored rate and add the
     * stats bonus, and it only shows the marquee once the rate exceeds this baseline.
     */
    private double discountRate = 0.625;
    /**
     * Gates the one-time rate adjustments in updatePriceView and is cleared only once a non-zero
     * stats total has been added.
     */
    private boolean firstLoad = true;

    /**
     * Receives the id of the tapped entry from whichever SettingItemView group bindViews attached
     * it to. The ids match the first ItemViewInfo argument used in bindViews and
     * populateSecondGroup and are unique across the three groups, so one switch serves all of
     * them. Most cases open their target only when checkLogin() returns true.
     */
    CodeCallback eventListener = new CodeCallback() {
        @Override
        public void onCode(int what, Object obj) {
            switch (what) {
                case 1:
                    // Case 1 (sign-in) opens the dialog only when the stored profile has at least
                    // one item; otherwise it shows the sign-in error tip.
                    SignInInfo signinfo = ProfileDao.getProfile();
                    if (signinfo == null || signinfo.items == null || signinfo.items.size() <= 0) {
                        Dialogs.showTipDialog(getContext(), ResUtils.getString(R.string.sign_in_error));
                    } else {
                        SignInDialog signDialog = new SignInDialog(getContext());
                        signDialog.setReportOnCancel(false);
                        signDialog.bindData(signinfo);
                        signDialog.show();
                    }
                    break;
                case 2:
                    if (checkLogin()) {
                        TagNavigator.openTag(getContext(), ServerTag.open_user_routine_task, null);
                        // After the task page opens, the expired "new" flag is reset and the dot
                        // on entry 2 is hidden; refreshMenuFlags turns it on again only once the
                        // flag expires.
                        if (TipsPreferences.isTaskNewStatusExpired()) {
                            TipsPreferences.setTaskNewStatus();
                            groupFirst.setItemTipsVisible(2, false);
                        }
                    }
                    break;
                case 3:
                    if (checkLogin())
                        ActivityNavigator.getInstance().open(ViewType.VUserInfoAlbum, getContext(), IntentFactory.intentForContentId(UserSession.userId));
                    break;
                case 4:
                    if (checkLogin()) {
                        // The look page needs a loaded profile, so the tap is ignored until
                        // loadUserInfo has set currentUser.
                        if (currentUser == null) break;
                        ActivityNavigator.getInstance().open(ViewType.VUserLook, getActivity(), null);
                    }
                    break;
                case 5:
                    if (checkLogin()) {
                        ActivityNavigator.getInstance().open(ViewType.VUserWillterIndex, getActivity(), null);
                        // The wallet "new" dot set by refreshMenuFlags is cleared on the first
                        // visit, both in preferences and on entry 5.
                        if (TipsPreferences.isWalletNewStatus()) {
                            TipsPreferences.setWalletNewStatus(false);
                            groupSecond.setItemTipsVisible(5, false);
                        }
                    }
                    break;
                case 6:
                    if (checkLogin())
                        ActivityNavigator.getInstance().open(ViewType.VMemberIndex, getActivity(), null);
                    break;
                case 7:
                    if (checkLogin()) {
                        ActivityNavigator.getInstance().open(ViewType.VInputInvitationCode, getContext(), null);
                        // Entry 7 only exists while no invitation code is bound, and its dot is
                        // hidden as soon as it is tapped.
                        groupSecond.setItemTipsVisible(7, false);
                    }
                    break;
                case 8:
                    if (checkLogin()) {
                        TagNavigator.openTag(getContext(), ServerTag.open_invite, null);
                        if (TipsPreferences.isInvitationNewStatusExpired()) {
                            TipsPreferences.setInvitationNewStatus();
                            groupFirst.setItemTipsVisible(8, false);
                        }
                    }
                    break;
                case 9:
                    // Rank 1 opens the seek page and any other non-zero rank opens the mark page.
                    // Rank 0 does nothing, which matches bindViews never adding entry 9 for rank
                    // 0.
                    if (rankType == 1) {
                        TagNavigator.openTag(getContext(), ServerTag.open_seek_god, null);
                    } else if (rankType != 0) {
                        TagNavigator.openTag(getContext(), ServerTag.open_mark_money, null);
                    }
                    break;
                case 10:
                    // Opens the talk settings without a login check and turns off the one-time
                    // tips bubble flag on the way.
                    if (TipsPreferences.isGoToTalkTipsBubble()) {
                        TipsPreferences.setGoToTalkTipsBubble(false);
                    }
                    ActivityNavigator.getInstance().open(ViewType.VUserSettingTalk, getActivity(), null);
                    break;
                case 11:
                    if (checkLogin()) {
                        ActivityNavigator.getInstance().open(ViewType.VFreeBack, getActivity(), null);
                    }
                    break;
                case 12:
                    if (checkLogin()) {
                        ActivityNavigator.getInstance().open(ViewType.VMyCollentList, getActivity(), null);
                    }
                    break;
                // Entry 15 opens without a login check; bindViews and populateSecondGroup add it
                // only for logged-in rank-1 users.
                case 15:
                    ActivityNavigator.getInstance().open(ViewType.VUserUpdateManTalkPay, getActivity(), null);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Attaches one listener to the header views and the seek card button, dispatching on view id.
     * It reads fields assigned in bindViews, so it must run after bindViews; actionText is among
     * the last views that bindViews assigns.
     */
    private void bindClickListeners() {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.userInfo:
                        if (currentUser != null) {
                            // Passes the loaded profile when there is one; otherwise it passes
                            // only the session user id, so the page can open before the profile
                            // has loaded.
                            TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentWithInfoIndex(currentUser, 0));
                        } else {
                            TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(UserSession.userId, 0));
                        }
                        break;
                    case R.id.img_back:
                        getActivity().finish();
                        break;
                    case R.id.seekBtn:
                        // The seek card button acts only with a positive session user id: rank 1
                        // opens recharge and any other rank opens the profit extraction order.
                        if (UserSession.userId > 0) {
                            if (rankType == 1) {
                                TagNavigator.openTag(getActivity(), ServerTag.open_recharge, null);
                            } else {
                                ActivityNavigator.getInstance().open(ViewType.VExtractProfitOrder, getActivity(), null);
                            }
                        }
                        break;
                    case R.id.setting:
                        ActivityNavigator.getInstance().open(ViewType.VSettingList, getActivity(), null);
                        break;
                    case R.id.login:
                        checkLogin();
                        break;
                    case R.id.ll_follow_and_fans:
                        ActivityNavigator.getInstance().open(ViewType.VUserFollowAndFans, getActivity(), IntentFactory.intentForContent(1));
                        // Tapping the follow area clears the new-follow dot that pipe event 172
                        // turns on.
                        newFollowDot.setVisibility(View.GONE);
                        break;
                    case R.id.follow_and_fans:
                        ActivityNavigator.getInstance().open(ViewType.VUserFollowAndFans, getActivity(), IntentFactory.intentForContent(0));
                        break;
                    case R.id.pragise:
                        ActivityNavigator.getInstance().open(ViewType.VUserPraise, getActivity(), null);
                        break;
                    case R.id.tag:
                        if (checkLogin())
                            ActivityNavigator.getInstance().open(ViewType.VMemberIndex, getActivity(), null);
                        break;
                    default:
                        break;
                }
            }
        };
        // Every view below shares the single listener above; a view left out here gets no click
        // handling.
        profileLayout.setOnClickListener(clickListener);
        tagText.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        followingLayout.setOnClickListener(clickListener);
        followLayout.setOnClickListener(clickListener);
        praiseLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);
        actionText.setOnClickListener(clickListener);
    }


    public HomePage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Builds a registry with listeners for codes 175, 194 and 183 and hands it to
     * registerPipeListener. Each listener acts only on an Intent event and switches on its int
     * extra "nofince". A missing extra reads as -1 and falls through to default.
     */
    private void registerEvents() {
        EventRegistry registry = new EventRegistry();
        registry.addListener(175, new EventListener() {
            @Override
            public void onEvent(Integer what, Object event, Object aux) {
                if (event instanceof Intent) {
                    Intent intent = (Intent) event;
                    int nid = intent.getIntExtra("nofince", -1);
                    switch (nid) {
                        case 170:
                            if (currentUser == null) break;
                            // Event 170 reloads the avatar into the cached profile and redraws the
                            // image; it is ignored until a profile is loaded.
                            currentUser.avatar = UserProfileDao.getProfileText(UserSession.userId);
                            ImageLoadHelper.loadObject((Context) getActivity(), 2, (ImageView) avatarView, (Object) currentUser.avatar);
                            break;

                        case 171:
                            if (currentUser == null) break;
                            // Event 171 refreshes the nickname from UserProfileDao and renders it
                            // through FaceHelper, the same way loadUserInfo does.
                            currentUser.nickname = UserProfileDao.getSelfNote();

                            FaceHelper.setFaceText(nicknameText, currentUser.nickname);
                            break;

                        case 172: {
                            // Event 172 shows the new-follow dot only when the value changes. For
                            // example, if the view shows "12" and getSelfScore returns 13, the dot
                            // appears and the text becomes "13"; if it returns 12 again, nothing
                            // new is flagged.
                            int val = UserProfileDao.getSelfScore();
                            if (!followCountText.getText().toString().equals(String.valueOf(val))) {
                                newFollowDot.setVisibility(View.VISIBLE);
                            }
                            followCountText.setText(String.valueOf(val));
                            break;
                        }
                        case 173: {
                            // Event 173 rebuilds the second menu group as logged in, which drops
                            // entry 7 once a verification token exists.
                            populateSecondGroup(true);
                            break;
                        }
                        case 168: {
                            // Event 168 reloads with showIfActive set, so the header is refreshed
                            // only while the logged-out layout is showing. The menus are then
                            // rebuilt with a freshly read rankType and their dots are restored.
                            loadUserInfo(true, true);
                            bindViews();
                            refreshMenuFlags();
                            break;
                        }
                        case 169: {
                            // Event 169 reloads without prompting for login and without the early
                            // return, so the header always follows the current session state.
                            loadUserInfo(false, false);
                            bindViews();
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        });
        registry.addListener(194, new EventListener() {
            @Override
            public void onEvent(Integer what, Object event, Object aux) {
                if (event instanceof Intent) {
                    Intent intent = (Intent) event;
                    int nid = intent.getIntExtra("nofince", -1);
                    switch (nid) {
                        case 170:
                            // Code 194 with 170 adds banner slot 3 to the ad banner once the
                            // banner exists.
                            if (adBanner != null) {
                                adBanner.addBanner(3, false);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        registry.addListener(183, new EventListener() {
            @Override
            public void onEvent(Integer what, Object event, Object aux) {
                if (event instanceof Intent) {
                    Intent intent = (Intent) event;
                    int nid = intent.getIntExtra("nofince", -1);
                    switch (nid) {
                        case 168:
                        case 172: {
                            // Code 183 with 168 or 172 only recomputes the status card text and
                            // leaves the menus untouched.
                            updatePriceView();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
        registerPipeListener(registry);
    }

    // The seek/mark card is only shown for rank types 1 and 2
    private void updateStatusCard() {
        // The card needs both a positive user id and ChannelShield feature 1010. Within that, rank
        // 1 and rank 2 each set their own drawable, title and button text and then reveal the
        // card.
        if (UserSession.userId > 0 && ChannelShield.allowsFeature1010()) {
            if (rankType == 1) {
                updatePriceView();
                bannerImage.setImageDrawable(ResUtils.getDrawable(R.drawable.icon_seek_gold));
                actionText.setText(R.string.mine_stats_seek_btn);
                titleText.setText(R.string.mine_stats_seek_title);
                seekLayout.setVisibility(View.VISIBLE);

            } else if (rankType == 2) {
                updatePriceView();
                bannerImage.setImageDrawable(ResUtils.getDrawable(R.drawable.icon_money_mark));
                actionText.setText(R.string.mine_stats_mark_btn);
                titleText.setText(R.string.mine_stats_mark_title);

                seekLayout.setVisibility(View.VISIBLE);
            } else {
                seekLayout.setVisibility(View.GONE);
            }

        } else {
            seekLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the description and marquee for the current rank. It does nothing for a non-positive
     * user id. When StatsDao has no record, it shows the default description and hides the
     * marquee.
     */
    private void updatePriceView() {
        if (UserSession.userId > 0) {
            Stats stats = StatsDao.getRecord(UserSession.userId);
            if (stats == null) {
                if (rankType == 1) {
                    descriptionText.setText(ResUtils.formatResString(R.string.mine_stats_seek_description));
                } else if (rankType == 2) {
                    descriptionText.setText(ResUtils.formatResString(R.string.mine_stats_mark_description1));
                }
                marqueeText.setVisibility(View.GONE);
                return;
            }
            if (rankType == 1) {
                descriptionText.setText(ResUtils.formatResString(R.string.mine_stats_seek_description));
                marqueeText.setText(ResUtils.getString(R.string.seek_from_mar_tip));
                marqueeText.setVisibility(View.VISIBLE);
            } else if (rankType == 2) {
                // The stored rate replaces the current rate only while firstLoad is still true.
                // Because firstLoad stays true while stats.total is 0, the stored rate is read
                // again on every call until a non-zero total arrives.
                if(AppPreferences.getTransRate()>0&&firstLoad){
                    discountRate=AppPreferences.getTransRate();
                }
                // The stored bonus is added once and the rate is capped at 1
                if((stats.total!=0&&firstLoad)){
                    // For example, a stored rate of 0.7 with total 0.2 gives 0.9, while total 0.5
                    // gives 1.2, which is cut to 1.
                    discountRate+=stats.total;
                   if(discountRate>1) discountRate=1;
                    firstLoad=false;
                }

                // The marquee appears only when the rate beats the 0.625 baseline. A non-positive
                // stats.ratio selects the default wording; otherwise the aims wording is used.
                if (discountRate > 0.625) {
                    descriptionText.setText(ResUtils.formatResString(R.string.mine_stats_mark_description1));
                    double originTargettotal = stats.ratio * 0.625;
                    double nowTargettotal = stats.ratio * discountRate;
                    double toatalTarget = nowTargettotal - originTargettotal;
                    if (toatalTarget < 0) toatalTarget = 0;


                    if (stats.ratio <= 0) {
                        double totalRate = discountRate - 0.625;
                        DecimalFormat dft = new DecimalFormat("0.00%");

                        marqueeText.setText(ResUtils.formatResString(R.string.mine_stats_mark_postion_of_aims_default));
                    } else {
                        marqueeText.setText(ResUtils.formatResString(R.string.mine_stats_mark_postion_of_aims));
                    }
                    marqueeText.setVisibility(View.VISIBLE);
                } else {
                    descriptionText.setText(ResUtils.formatResString(R.string.mine_stats_mark_description1));
                    marqueeText.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Rebuilds the second group only when logged in and a verification record with a non-empty
     * token exists; otherwise the list from bindViews stays. Entry 7 is left out because a code is
     * already bound. Entry 15 here depends on login, rankType 1 and SettingsDao.getInt4() equal to
     * 1.
     */
    private void populateSecondGroup(boolean isLoggedIn) {
        if (isLoggedIn) {
            Verification invite = VerificationDao.loadFullProfile(UserSession.userId);
            if (invite != null) {
                if (!StringUtils.isEmpty(invite.token)) {
                    ArrayList<ItemViewInfo> groupSecondItems = new ArrayList<>(4);
                    if (UserSession.isLoggedIn() && rankType == 1 && SettingsDao.getInt4() == 1) {
                        groupSecondItems.add(new ItemViewInfo(15, getResources().getString(R.string.user_profile_ver_name1), R.drawable.icon_mine_verify, false, false));
                    }

                    groupSecondItems.add(new ItemViewInfo(5, getResources().getString(R.string.user_profile_wallet), R.drawable.icon_menu_wallet, false));
                    groupSecondItems.add(new ItemViewInfo(6, getResources().getString(R.string.user_profile_talk_vip), R.drawable.icon_menu_member, false));
                    groupSecondItems.add(new ItemViewInfo(1, getResources().getString(R.string.user_profile_sign_in), R.drawable.icon_menu_sign, false));
                    groupSecond.setItems(groupSecondItems);
                }
            }
        }
    }

    /**
     * Looks up every view and builds the three menu groups from session state. It reads rankType
     * first, because the talk label, entry 15 and entry 9 all depend on it. The status card views
     * are assigned last, after the ad banner is set up.
     */
    private void bindViews() {
        backButton = (ImageView) findView(R.id.img_back);
        settingsButton = (ImageView) findView(R.id.setting);
        profileLayout = (RelativeLayout) findView(R.id.userInfo);
        nicknameText = (TextView) findView(R.id.nickname);
        infoText = (TextView) findView(R.id.txt_info);
        tagText = (TextView) findView(R.id.tag);
        followingLayout = (LinearLayout) findView(R.id.follow_and_fans);
        likeCountText = (TextView) findView(R.id.txt_like_count);
        TextView likeLabel = (TextView) findView(R.id.like);
        followLayout = (RelativeLayout) findView(R.id.ll_follow_and_fans);
        followCountText = (TextView) findView(R.id.txt_follow_count);
        TextView followLabel = (TextView) findView(R.id.follow);
        praiseLayout = (LinearLayout) findView(R.id.pragise);
        fansCountText = (TextView) findView(R.id.txt_fans_count);
        TextView fansLabel = (TextView) findView(R.id.fans);
        avatarView = (CircleImageView) findView(R.id.iv_avatar);
        vipBadge = (ImageView) findView(R.id.img_premium_vip_rank);
        statsLayout = (LinearLayout) findView(R.id.statys_layout);
        loginButton = (Button) findView(R.id.login);
        newFollowDot = findView(R.id.isNewFans);
        verifiedBadge = (ImageView) findView(R.id.banner_count);
        groupFirst = (SettingItemView) findView(R.id.group_one);
        groupSecond = (SettingItemView) findView(R.id.group_two);
        groupThird = (SettingItemView) findView(R.id.group_three);

        // All three groups report taps to the same callback, so an id reused across groups would
        // route to the same case.
        groupFirst.listener = eventListener;
        groupSecond.listener = eventListener;
        groupThird.listener = eventListener;

        ArrayList<ItemViewInfo> groupFirstItems = new ArrayList<>(4);
        ArrayList<ItemViewInfo> groupSecondItems = new ArrayList<>(4);
        ArrayList<ItemViewInfo> groupThirdItems = new ArrayList<>(4);

        if (UserSession.isLoggedIn()) {
            // rankType is only refreshed while logged in; entry 10 then uses the rank-1 label or
            // the alternative label.
            rankType = SettingsDao.getRankType();
            if (rankType == 1) {
                groupFirstItems.add(new ItemViewInfo(10, getResources().getString(R.string.user_profile_pub_talk), R.drawable.icon_talk_pub, false, true));
            } else {
                groupFirstItems.add(new ItemViewInfo(10, getResources().getString(R.string.user_profile_pub_talk1), R.drawable.icon_talk_pub, false, true));
            }
        }

        groupFirstItems.add(new ItemViewInfo(2, getResources().getString(R.string.user_profile_routine_task), R.drawable.icon_menu_daily, false, true));
        groupFirstItems.add(new ItemViewInfo(8, getResources().getString(R.string.user_profile_invitation), R.drawable.icon_menu_invite, false, true));
        groupFirstItems.add(new ItemViewInfo(4, getResources().getString(R.string.user_profile_praise), R.drawable.icon_menu_praise, false, true));

        groupFirst.setItems(groupFirstItems);

        // Entry 15 goes first in the second group and needs login, rank 1, SettingsDao.getInt4()
        // equal to 1 and feature 1010.
        if (UserSession.isLoggedIn() && rankType == 1 && SettingsDao.getInt4() == 1 && ChannelShield.allowsFeature1010()) {
            groupSecondItems.add(new ItemViewInfo(15, getResources().getString(R.string.user_profile_ver_name1), R.drawable.icon_mine_verify, false, false));
        }

        groupSecondItems.add(new ItemViewInfo(5, getResources().getString(R.string.user_profile_wallet), R.drawable.icon_menu_wallet, false));
        groupSecondItems.add(new ItemViewInfo(6, getResources().getString(R.string.user_profile_talk_vip), R.drawable.icon_menu_member, false));


        Verification invite = VerificationDao.loadFullProfile(UserSession.userId);
        // The invitation code entry is offered only while no code has been bound
        if (invite == null || StringUtils.isEmpty(invite.token)) {
            groupSecondItems.add(new ItemViewInfo(7, getResources().getString(R.string.invation_code), R.drawable.icon_mine_invite_money, false));
        }

        groupSecondItems.add(new ItemViewInfo(1, getResources().getString(R.string.user_profile_sign_in), R.drawable.icon_menu_sign, false));

        groupSecond.setItems(groupSecondItems);
        // Entry 9 is added only when logged in with a non-zero rank: rank 1 uses the gold label,
        // and any other rank uses the mark label only when feature 1010 is allowed.
        if (UserSession.isLoggedIn()) {
            if (rankType != 0) {
                if (rankType == 1) {
                    groupThirdItems.add(new ItemViewInfo(9, getResources().getString(R.string.user_profile_find_gold), R.drawable.icon_gold_mine, false));
                }
                else if(ChannelShield.allowsFeature1010()) {
                    groupThirdItems.add(new ItemViewInfo(9, getResources().getString(R.string.user_profile_mark), R.drawable.icon_gold_mine, false));
                }
            }
        }
        groupThirdItems.add(new ItemViewInfo(3, getResources().getString(R.string.blake_list), R.drawable.icon_mine_blacklist, false));
        groupThirdItems.add(new ItemViewInfo(12, getResources().getString(R.string.collection), R.drawable.icon_menu_collect, false));
        groupThirdItems.add(new ItemViewInfo(11, getResources().getString(R.string.opinon_free), R.drawable.icon_menu_feedback, false));
        groupThird.setItems(groupThirdItems);


        adBanner = (AdBannerLayout) findView(R.id.ad_banner);
        // Banner slot 3 is requested every time bindViews runs, including rebuilds triggered by
        // event 168.
        adBanner.addBanner(3, false);
        seekLayout = (RelativeLayout) findView(R.id.ask_rel);
        titleText = (TextView) findView(R.id.title);
        bannerImage = (ImageView) findView(R.id.banner);
        marqueeText = (MarqueeTextView) findView(R.id.marqueeView);
        descriptionText = (TextView) findView(R.id.description);
        actionText = (TextView) findView(R.id.seekBtn);
    }

    /**
     * Turns on the "new" dots. Entry 7 is always flagged, entry 5 follows the wallet flag, and
     * entries 2 and 8 follow their expiry checks. The menu cases in eventListener clear these dots
     * again.
     */
    private void refreshMenuFlags() {
        groupSecond.setItemTipsVisible(7, true);
        if (TipsPreferences.isWalletNewStatus()) {
            groupSecond.setItemTipsVisible(5, true);
        }

        if (TipsPreferences.isTaskNewStatusExpired()) {
            groupFirst.setItemTipsVisible(2, true);
        }
        if (TipsPreferences.isInvitationNewStatusExpired()) {
            groupFirst.setItemTipsVisible(8, true);
        }


        if (UserSession.isLoggedIn()) {
        }
    }


    /**
     * Switches the header between the logged-in and logged-out layouts, with the login button
     * always opposite to the profile views. It then refreshes the second group and the status card
     * for the new state.
     */
    void setLoggedInView(final boolean loggedIn) {
        avatarView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        nicknameText.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        statsLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        adBanner.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        loginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        populateSecondGroup(loggedIn);
        updateStatusCard();
    }

    @Override
    public void create() {
        super.create();
        if (adBanner != null) {
            adBanner.destroyWebView();
        }
    }

    @Override
    public void markPaused() {
        super.markPaused();
        if (adBanner != null)
            adBanner.resumeBanners();
    }

    @Override
    public void markResumed() {
        super.markResumed();
        if (adBanner != null)
            adBanner.pauseBanners();
    }

    boolean requireLogin(boolean showTip) {
        // Delegates to UserSession.requireLogin with this page's activity, the fixed arguments
        // true and 2, and the caller's showTip choice; loadUserInfo passes autoLogin here.
        return UserSession.requireLogin(getActivity(), true, showTip, 2);
    }

    @Override
    public void init(Object data) {
        inflateLayout(R.layout.home_page);
        bindViews();
        refreshMenuFlags();
        bindClickListeners();
        registerEvents();
        loadUserInfo(false, true);
    }

    /**
     * Shows the logged-in header and fills it from the locally stored profile, or shows the
     * logged-out layout when requireLogin fails. With showIfActive set, it returns early when the
     * login button is already hidden, so an already shown logged-in header is not rebuilt.
     */
    void loadUserInfo(boolean showIfActive, boolean autoLogin) {
        if (requireLogin(autoLogin)) {
            if (showIfActive && loginButton.getVisibility() == View.GONE)
                return;

            setLoggedInView(true);
            // Reads the profile base for the session user; a null result leaves the header visible
            // but unfilled.
            currentUser = UserProfileDao.getProfileBase(UserSession.userId);
            if (currentUser != null) {
                ImageLoadHelper.loadObject((Context) getActivity(), 2, (ImageView) avatarView, (Object) currentUser.avatar);
                FaceHelper.setFaceText(nicknameText, currentUser.nickname);
                // An active tier turns the nickname red and swaps the tag text for a tier-specific
                // badge; otherwise the nickname is white and the tag is shown.
                if (PrivilegeChecker.isActiveTier(currentUser.options)) {
                    nicknameText.setTextColor(getActivity().getResources().getColor(R.color.red_99));
                } else {
                    nicknameText.setTextColor(getActivity().getResources().getColor(R.color.white_100));
                }


                // The follow count starts from currentUser.wage; pipe event 172 later overwrites
                // it with getSelfScore and compares against this text.
                followCountText.setText(String.valueOf(currentUser.wage));
                likeCountText.setText(String.valueOf(currentUser.marriage));
                fansCountText.setText(String.valueOf(currentUser.fans));

                VipUtils.bindLevelView(infoText, currentUser, false, false);

                if (PrivilegeChecker.isActiveTier(currentUser.options)) {
                    vipBadge.setImageResource(VipUtils.getVipIconRes(currentUser.options.type));
                    vipBadge.setVisibility(View.VISIBLE);
                    tagText.setVisibility(View.GONE);
                } else {
                    vipBadge.setVisibility(View.GONE);
                    tagText.setVisibility(View.VISIBLE);
                }

                // The verified badge follows currentUser.isHighLevel() and is hidden otherwise.
                if (currentUser.isHighLevel()) {
                    verifiedBadge.setVisibility(View.VISIBLE);
                } else {
                    verifiedBadge.setVisibility(View.GONE);
                }

            } else {

                // With no stored profile, timed task 1 is scheduled once instead of filling the
                // header.
                TimedTaskHandler.scheduleTaskOnce(1, true, true);
            }
        } else {
            setLoggedInView(false);
        }
    }


}
