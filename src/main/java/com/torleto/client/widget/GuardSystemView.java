/*
 * Shows a guard-seat panel for one user. setInitData takes a UserDetail and fills the current
 * guard's avatar, name, level and progress from its position data. It fills a second section from
 * its profile ratio and the cached SYSTEM_USER_ID user. When the guard's details are not cached
 * with an avatar, a TaskQueue fetches them and dataCallback fills the same views later. The fields
 * setInitData sets (guardInfo, guardUserId, maxValue, currentValue, guardUser) are read by the
 * click handlers, so setInitData must run before any click; the action button opens ActionDialog
 * or showRankDialog depending on who holds the seat.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.VipUtils;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.GiftPurchaseDialog;
import com.torleto.platform.tools.ResUtils;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.NumberUtil;
import app.json.StringUtils;

public class GuardSystemView extends RelativeLayout {
    private View rootView;
    private GuardProgress userProgress;
    private TextView userHeatText;
    private TextView statusText;
    private CircleImageView avatarView;
    private TextView actionButton;
    private TextView titleText;
    private TextView levelText;
    private TextView levelTip;
    private LinearLayout rankEntry;
    private TextView anchorLevelName;
    private TextView anchorLevelNum;
    private TextView anchorLevelTip;
    private GuardProgress anchorProgress;
    private TextView anchorHeatText;
    private CircleImageView anchorAvatar;
    private TextView anchorName;
    private TextView tagText;
    LinearLayout anchorContainer;

    /**
     * 0 means no one holds the seat. It is set from position.updatedAt in setInitData and compared
     * with SYSTEM_USER_ID to choose labels, dialogs and the purchase limit.
     */
    private long guardUserId = 0;
    /**
     * Value needed to take the seat; it stays 60 unless position.distance is positive. Dialog
     * amounts use maxValue - currentValue, e.g. 60 - 25 = 35.
     */
    private int maxValue = 60;
    /**
     * Integer part of profile.ratio, or 0 when the profile is absent.
     */
    private int currentValue = 0;
    /**
     * Created lazily by showRankDialog and reused on later calls.
     */
    private GiftPurchaseDialog guardDialog = null;
    private UserDetail guardUser;
    private UserDetail guardInfo;

    public GuardSystemView(Context context) {
        super(context);
        init();
    }

    /**
     * Consumer for the queue started in getRequestUserInfo. On the first, non-handler pass it adds
     * a getUserDetail task for guardUserId to the same queue. The handler pass whose tag equals
     * true carries the loaded UserDetail as its key and fills the same views setInitData fills on
     * a cache hit.
     */
    private TaskListener dataCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                Task t = UserRequests.getUserDetail(guardUserId, true);
                task.getOwnerQueue().addResult(t);
                task.getOwnerQueue().cancel();
            } else {
                // Results without tag true leave guardUser and the views unchanged.
                if (task.getTag() != null && task.getTag().equals(true)) {
                    guardUser = (UserDetail) task.getKey();
                    FaceHelper.setFaceText(statusText, guardUser.nickname);
                    ImageLoadHelper.loadObject(getContext(), 2, avatarView, guardUser.avatar);
                    // Same label choice as in setInitData, so the cached path and the fetched path
                    // leave the button in the same state.
                    if (guardUser.userId == UserSession.SYSTEM_USER_ID) {
                        actionButton.setText(ResUtils.getString(R.string.strGuardSeat));
                    } else {
                        actionButton.setText(ResUtils.getString(R.string.strWantBeGuard));
                    }
                }
            }
        }
    };

    /**
     * Both consumer slots get dataCallback, so the request step and the result step run through
     * the one listener.
     */
    private void getRequestUserInfo() {
        TaskQueue queue = new TaskQueue();
        queue.setConsumers(dataCallback, dataCallback);
        queue.start();
    }

    /**
     * Fills the whole panel from guardInfo and stores the state the click handlers use. Position
     * drives the guard row and the profile ratio drives the second section. Calling it again
     * overwrites these fields, while guardDialog keeps the pay arguments set when it was first
     * created.
     */
    public void setInitData(UserDetail guardInfo) {
        this.guardInfo = guardInfo;

        // A missing position or a non-positive distance leaves maxValue at its previous value,
        // which is 60 on first use.
        if (guardInfo.position != null && guardInfo.position.distance > 0) {
            maxValue = (int) guardInfo.position.distance;
        }

        if (guardInfo.profile != null) {
            currentValue = (int) guardInfo.profile.ratio;
        } else {
            currentValue = 0;
        }

        // A positive updatedAt is taken as the guard's user id; otherwise the seat is shown as
        // empty with guardUserId 0.
        if (guardInfo.position != null && guardInfo.position.updatedAt > 0) {
            guardUser = CallDataHolder.getInstance().getUser(guardInfo.position.updatedAt, true);
            guardUserId = guardInfo.position.updatedAt;
            // A cached user without an avatar is fetched again, and the views keep their old
            // content until dataCallback runs.
            if (guardUser == null || StringUtils.isEmpty(guardUser.avatar)) {
                getRequestUserInfo();
            } else {
                FaceHelper.setFaceText(statusText, guardUser.nickname);
                ImageLoadHelper.loadObject(getContext(), 2, avatarView, guardUser.avatar);

                if (guardUser.userId == UserSession.SYSTEM_USER_ID) {
                    actionButton.setText(ResUtils.getString(R.string.strGuardSeat));
                } else {
                    actionButton.setText(ResUtils.getString(R.string.strWantBeGuard));
                }
            }
            // With notEmpty false, a distance of 0 or less hides the level texts instead of
            // showing level 0.
            updateLevel(titleText, levelText, levelTip, guardInfo.position.distance, false);

            // These locals shadow the fields of the same name; the maxValue field keeps the
            // distance set above. Progress is distance as a percent of its level's threshold, e.g.
            // distance 150 against a threshold of 300 gives 50. A threshold of 0 or less shows a
            // full bar.
            int nextLevel = VipUtils.getLevelByRecharge(guardInfo.position.distance);
            int maxValue = VipUtils.getLevelThreshold(nextLevel);
            if(maxValue > 0) {
                userProgress.setCurrentCount((float) (guardInfo.position.distance / maxValue * 100.0));
            }else{
                userProgress.setCurrentCount(100);
            }

            userHeatText.setText(NumberUtil.formatDouble(guardInfo.position.distance) + "℃");
        } else {
            // Empty seat: the default avatar is shown, and status 1 selects the no-guard text
            // while any other status selects the seat-full text.
            guardUserId = 0;
            ImageLoadHelper.loadObject(getContext(), 2, avatarView, R.drawable.default_head);

            if (this.guardInfo.status == 1) {
                statusText.setText(ResUtils.getString(R.string.lblNoGuardSeat));
            } else {
                statusText.setText(ResUtils.getString(R.string.lblGuardSeatFull));
            }
            actionButton.setText(ResUtils.getString(R.string.snatch_guard));
        }

        // The second section is shown only when neither the current guard nor the page user is
        // SYSTEM_USER_ID. On an empty seat guardUserId is 0, so only the page user decides.
        if (guardUserId != UserSession.SYSTEM_USER_ID && this.guardInfo.userId != UserSession.SYSTEM_USER_ID) {
            // This branch relies on the cache holding the SYSTEM_USER_ID user, since its nickname
            // and avatar are read directly.
            UserDetail anchorInfo = CallDataHolder.getInstance().getUser(UserSession.SYSTEM_USER_ID, true);
            FaceHelper.setFaceText(anchorName, anchorInfo.nickname);
            ImageLoadHelper.loadObject(getContext(), 2, (ImageView) anchorAvatar, anchorInfo.avatar);
            if (guardInfo.profile != null) {
                // updateLevel returns true only for a ratio above 0, which selects the premium
                // tag; a zero or negative ratio gets the warrior tag.
                if (updateLevel(anchorLevelName, anchorLevelNum, anchorLevelTip, guardInfo.profile.ratio, true)) {
                    tagText.setText(R.string.premium_guard);
                    tagText.setTextColor(ResUtils.getColor(R.color.bg_white));
                    tagText.setBackground(ResUtils.getDrawable(R.drawable.guard_top_background));
                } else {
                    tagText.setText(R.string.warrior_guard);
                    tagText.setTextColor(ResUtils.getColor(R.color.rank_3));
                    tagText.setBackground(ResUtils.getDrawable(R.drawable.guard_low_backgroud));
                }

                int nextLevel = VipUtils.getLevelByRecharge(guardInfo.profile.ratio);
                int maxValue = VipUtils.getLevelThreshold(nextLevel);
                if(maxValue > 0) {
                    anchorProgress.setCurrentCount((float) (guardInfo.profile.ratio / maxValue * 100.0));
                }else{
                    anchorProgress.setCurrentCount(100);
                }

                anchorHeatText.setText(NumberUtil.formatDouble(guardInfo.profile.ratio) + "℃");
            } else {
                // No profile: the level row shows level 0 (notEmpty is true), an empty bar and 0℃,
                // with the warrior tag.
                updateLevel(anchorLevelName, anchorLevelNum, anchorLevelTip, 0, true);
                anchorProgress.setCurrentCount(0);
                anchorHeatText.setText("0℃");

                tagText.setText(R.string.warrior_guard);
                tagText.setTextColor(ResUtils.getColor(R.color.rank_3));
                tagText.setBackground(ResUtils.getDrawable(R.drawable.guard_low_backgroud));
            }
            anchorContainer.setVisibility(VISIBLE);
        } else {
            anchorContainer.setVisibility(GONE);
        }
    }

    /**
     * Views are looked up before listeners are attached, because setListeners uses rankEntry and
     * actionButton.
     */
    private void init() {
        findViews();
        setListeners();
    }

    private void setListeners() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rankEntry:
                        // When the page user is SYSTEM_USER_ID, their own guardian screen opens.
                        // Other positive ids open that user's guard ranking, and an id of 0 or
                        // less does nothing.
                        if (guardInfo.userId == UserSession.SYSTEM_USER_ID) {
                            // 我的守护主
                            ActivityNavigator.getInstance().open(ViewType.VMyGuardian, getContext(), null);
                        } else {
                            if (guardInfo.userId > 0) {
                                ActivityNavigator.getInstance().open(ViewType.VGuardRank, getContext(),
                                        IntentFactory.intentForUserId(guardInfo.userId));
                            }
                        }
                        break;
                    case R.id.actionButton:
                        // Nothing happens unless requireLogin returns true.
                        if (UserSession.requireLogin(getContext(), true, true, 3)) {
                            if (guardUserId == 0) {
                                // 当前无人守护
                                ActionDialog dialog = null;
                                // Amount needed to take the empty seat, e.g. maxValue 60 and
                                // currentValue 25 give 35; the level name comes from maxValue. The
                                // last argument is 1 on the SYSTEM_USER_ID page and 2 otherwise.
                                int value = maxValue - currentValue;
                                int levelId = VipUtils.getLevelByRecharge(maxValue);
                                dialog = new ActionDialog(getContext(), 6);
                                if (guardInfo.userId == UserSession.SYSTEM_USER_ID) {
                                    dialog.showResultDialog(ResUtils.getString(R.string.guard_seat), guardInfo.avatar,
                                            null, value, guardInfo.nickname, VipUtils.getLevelName(levelId), 1);
                                } else {
                                    dialog.showResultDialog(ResUtils.getString(R.string.guard_seat), guardInfo.avatar,
                                            null, value, guardInfo.nickname, VipUtils.getLevelName(levelId), 2);
                                }
                                // dialogCallback turns the dialog's result into the purchase
                                // dialog or a chat.
                                dialog.setCallback(dialogCallback);
                                dialog.show();
                            } else {
                                // Occupied seat: when SYSTEM_USER_ID already holds it, the
                                // purchase dialog opens directly. Otherwise a grab dialog shows
                                // both the page user's avatar and the guard's avatar.
                                if (guardInfo.userId == UserSession.SYSTEM_USER_ID) {
                                    // 自己的页面
                                    if (guardUserId == UserSession.SYSTEM_USER_ID) {
                                        // 自己就是当前守护
                                        showRankDialog();
                                    } else {
                                        ActionDialog dialog = null;
                                        int value = maxValue - currentValue;
                                        int levelId = VipUtils.getLevelByRecharge(maxValue);
                                        dialog = new ActionDialog(getContext(), 6);
                                        dialog.showResultDialog(ResUtils.getString(R.string.guard_grab), guardInfo.avatar,
                                                guardUser.avatar, value, guardInfo.nickname, VipUtils.getLevelName(levelId), 1);
                                        dialog.setCallback(dialogCallback);
                                        dialog.show();
                                    }
                                } else {
                                    // Other users' pages follow the same split as above, with
                                    // dialog type 2.
                                    if(guardUserId != UserSession.SYSTEM_USER_ID) {
                                        // 抢座
                                        ActionDialog dialog = null;
                                        int value = maxValue - currentValue;
                                        int levelId = VipUtils.getLevelByRecharge(maxValue);
                                        dialog = new ActionDialog(getContext(), 6);
                                        dialog.showResultDialog(ResUtils.getString(R.string.guard_grab), guardInfo.avatar,
                                                guardUser.avatar, value, guardInfo.nickname, VipUtils.getLevelName(levelId), 2);
                                        dialog.setCallback(dialogCallback);
                                        dialog.show();
                                    }else{
                                        showRankDialog();
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        };

        rankEntry.setOnClickListener(listener);
        actionButton.setOnClickListener(listener);
    }

    private void findViews() {
        // Inflation attaches the layout to this view only once, and every lookup goes through
        // rootView.
        if (rootView == null) {
            rootView = View.inflate(getContext(), R.layout.layout_core_guard, this);
        }

        anchorContainer = (LinearLayout) rootView.findViewById(R.id.anchorContainer);
        rankEntry = (LinearLayout) rootView.findViewById(R.id.rankEntry);
        userProgress = (GuardProgress) rootView.findViewById(R.id.userProgress);
        userHeatText = (TextView) rootView.findViewById(R.id.userHeatText);
        statusText = (TextView) rootView.findViewById(R.id.statusText);
        avatarView = (CircleImageView) rootView.findViewById(R.id.avatarView);
        actionButton = (TextView) rootView.findViewById(R.id.actionButton);
        titleText = (TextView) rootView.findViewById(R.id.titleText);
        levelText = (TextView) rootView.findViewById(R.id.levelText);
        levelTip = (TextView) rootView.findViewById(R.id.levelTip);
        anchorLevelName = (TextView) rootView.findViewById(R.id.anchorLevelName);
        anchorLevelNum = (TextView) rootView.findViewById(R.id.anchorLevelNum);
        anchorLevelTip = (TextView) rootView.findViewById(R.id.anchorLevelTip);
        anchorProgress = (GuardProgress) rootView.findViewById(R.id.anchorProgress);
        anchorHeatText = (TextView) rootView.findViewById(R.id.anchorHeatText);
        anchorAvatar = (CircleImageView) rootView.findViewById(R.id.anchorAvatar);
        anchorName = (TextView) rootView.findViewById(R.id.anchorName);
        tagText = (TextView) rootView.findViewById(R.id.tagText);
    }

    /**
     * Shows level name, number and tip in the three views and reports whether distance was
     * positive. A positive distance, or notEmpty, shows the level from getLevelByRecharge plus
     * either the gap to the next level or, when the gap is negative, the top-level text. Otherwise
     * all three views become INVISIBLE and keep their space. Only the positive case returns true,
     * so callers can tell a real level from the level-0 display.
     */
    private boolean updateLevel(TextView nameText, TextView levelText, TextView tipText, double distance, boolean notEmpty) {
        if (distance > 0) {
            int level = VipUtils.getLevelByRecharge(distance);
            double gap = VipUtils.getUpgradeGap(distance, level);
            nameText.setText(VipUtils.getLevelName(level));
            levelText.setText(level + "");
            // A gap of exactly 0 still shows the promotion text, with a zero gap.
            if (gap >= 0) {
                tipText.setText(ResUtils.formatResString(R.string.lblPromoteVipDistance,
                        NumberUtil.formatDouble(gap), VipUtils.getLevelName(level + 1)));
            } else {
                tipText.setText(ResUtils.getString(R.string.lblTopVipStar));
            }

            nameText.setVisibility(VISIBLE);
            levelText.setVisibility(VISIBLE);
            tipText.setVisibility(VISIBLE);
            return true;
        } else if (notEmpty) {
            // Same display as above, computed for 0, so a user with nothing yet sees the first
            // level and its gap.
            int level = VipUtils.getLevelByRecharge(0);
            double gap = VipUtils.getUpgradeGap(0, level);
            nameText.setText(VipUtils.getLevelName(level));
            levelText.setText(level + "");
            if (gap >= 0) {
                tipText.setText(ResUtils.formatResString(R.string.lblPromoteVipDistance,
                        NumberUtil.formatDouble(VipUtils.getUpgradeGap(0, level)), VipUtils.getLevelName(level + 1)));
            } else {
                tipText.setText(ResUtils.getString(R.string.lblTopVipStar));
            }
            nameText.setVisibility(VISIBLE);
            levelText.setVisibility(VISIBLE);
            tipText.setVisibility(VISIBLE);
        } else {
            nameText.setVisibility(INVISIBLE);
            levelText.setVisibility(INVISIBLE);
            tipText.setVisibility(INVISIBLE);
        }

        return false;
    }

    /**
     * Constructor used for XML inflation; it builds the same view tree as the one-argument
     * constructor.
     */
    public GuardSystemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Same setup, with a default style attribute.
     */
    public GuardSystemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Status 1 opens the purchase dialog and status 2 opens a chat with the page user; other
     * statuses are ignored.
     */
    TripleCallback dialogCallback = new TripleCallback() {
        @Override
        public void onTriple(int status, Object arg1, Object arg2, Object arg3) {
            switch (status) {
                case 1:
                    showRankDialog();
                    break;
                case 2:
                    TagNavigator.openTag(getContext(), ServerTag.open_chat, IntentFactory.intentForId(guardInfo.userId));
                    break;

            }
        }
    };

    /**
     * Opens the purchase dialog for the page user, and only when guardInfo.userId is positive. The
     * pay arguments (32 and the user id) are set only when the dialog is first built, while
     * setTargetId refreshes the target on each call. The limit is maxValue - currentValue, or 0
     * when SYSTEM_USER_ID already holds the seat. setInitData must have run first.
     */
    public void showRankDialog() {
        if (guardInfo.userId > 0) {
            if (guardDialog == null) {
                guardDialog = new GiftPurchaseDialog(getContext());
                guardDialog.setPayArgs(32, guardInfo.userId);
            }

            if (guardUserId != UserSession.SYSTEM_USER_ID) {
                guardDialog.setLimit(maxValue - currentValue);
            } else {
                guardDialog.setLimit(0);
            }

            guardDialog.setTargetId(guardInfo.userId);
            guardDialog.show();
        }
    }
}
