/*
 * Shows the guard ranking for one target user, read from the "uid" intent extra. init binds the
 * views, then loadTargetUser fills the target's header and starts requestRank, whose task queue
 * fetches the intimacy list and hands it to userInfoCallback. That callback splits off a leading
 * entry priced above 60 as the top guard, gives the rest to a GuardRankListAdapter and calls
 * renderTopRank, which fills the top-guard header and wires its action button. renderSelfRank
 * fills the current user's own rank, and the shared fields rankThreshold, selfScore and topEntry
 * decide how much the purchase dialogs ask for.
 */
package com.torleto.client.ui.guard;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.entity.order.PricedItem;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.model.param.GuardParam;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.adapter.GuardRankListAdapter;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.CircleImageView;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.GiftPurchaseDialog;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.tools.ResUtils;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;

import java.util.List;

public class GuardRankPage extends ClientPage {

    private TextView titleText, rankScoreText, rankIndexText;
    private CircleImageView targetAvatar;
    private TextView targetName;
    private RecyclerView rankList;
    private UserDetail targetInfo, selfInfo;
    private long targetUid;
    private GuardRankListAdapter rankAdapter;

    private LinearLayout headerContainer, topUserLayout;
    private View selfRankView;
    /**
     * Top guard split off the fetched list. It stays null when the list is empty or its first
     * price is 60 or less, and the purchase limit then always uses rankThreshold minus selfScore.
     */
    private PricedItem topEntry = null;
    private TextView topUserName, topScoreText, topRankValue, rankActionButton,
            selfName, selfRankLabel;
    private CircleImageView topUserAvatar, selfAvatar;
    /**
     * rankThreshold starts at 60, the same bar the list callback uses, and is overwritten with the
     * top guard's price. selfScore is the user's own price once renderSelfRank runs.
     * rankActionMode picks the header button's behaviour: 1 when the user is the top guard, 2 when
     * there is none, 3 when someone else holds it.
     */
    private int rankThreshold = 60, selfScore = 0, rankActionMode;
    private ImageView rankIcon, rankIconAlt;
    private RelativeLayout selfRankContainer, selfRankBadgeContainer;
    /**
     * Created on first use by showGuardDialog and then reused, so its pay arguments are set only
     * once.
     */
    private GiftPurchaseDialog rankDialog = null;

    public GuardRankPage(BaseActivity activity) {
        super(activity);
    }


    /**
     * The same listener fills both consumer slots of the queue in requestRank, so it branches on
     * fromHandler. Outside the handler it builds the type-1 GuardParam for the target, adds the
     * intimacy-list task to the owning queue and cancels the queue. On the handler, with a true
     * tag, it reads the key as the ranked list.
     */
    private TaskListener userInfoCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                GuardParam param = new GuardParam();
                param.type = 1;
                param.userId = targetUid;
                Task onlineTask = UserRequests.getIntimacyList(param);
                task.getOwnerQueue().addResult(onlineTask);
                task.getOwnerQueue().cancel();
            } else if (task.getTag().equals(true)) {
                List<PricedItem> onlineList = (List<PricedItem>) task.getKey();
                // For example, prices [120, 80, 30] make the 120 entry the top guard and leave
                // [80, 30] in the list, while [50, 40] keep both entries and get the placeholder
                // header.
                if (onlineList.size() > 0) {
                    // the first entry only counts as the top guard above 60
                    if (onlineList.get(0).price > 60) {
                        topEntry = onlineList.remove(0);
                        rankAdapter = new GuardRankListAdapter(getContext(), onlineList, true, true);
                        renderTopRank(topEntry);
                    } else {
                        rankAdapter = new GuardRankListAdapter(getContext(), onlineList, false, true);
                        renderTopRank(null);
                    }
                } else {
                    rankAdapter = new GuardRankListAdapter(getContext(), onlineList, false, true);
                    renderTopRank(null);
                }
                // Listeners are attached after the branches, so every adapter built here opens
                // user info on tap and can report the user's own row.
                rankAdapter.setOnItemClickListener(itemClickListener);
                rankAdapter.setRankListener(rankActionListener);
                rankList.setAdapter(rankAdapter);
            }
        }
    };

    /**
     * Opens the tapped entry's user-info screen; a null item is ignored.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            PricedItem chatEntry = (PricedItem) baseQuickAdapter.getItem(i);
            if (chatEntry != null) {
                TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentWithInfoIndex(chatEntry.item, 0));
            }
        }
    };

    /**
     * Code 1 carries a PricedItem and its int position, which renderSelfRank takes as the user's
     * own entry and rank. Other codes are ignored.
     */
    TripleCallback rankActionListener = new TripleCallback() {
        @Override
        public void onTriple(int i, Object param1, Object param2, Object param3) {
            if (i == 1) {
                PricedItem item = (PricedItem) param1;
                int index = (int) param2;
                renderSelfRank(item, index);
            }
        }
    };


    /**
     * Receives the answer from the header button's confirmation dialogs: code 1 opens the guard
     * purchase dialog, and code 2 opens a chat with the target.
     */
    TripleCallback dialogCallback = new TripleCallback() {
        @Override
        public void onTriple(int i, Object param1, Object param2, Object param3) {
            if (i == 1) {
                showGuardDialog();
            } else if (i == 2) {
                TagNavigator.openTag(getActivity(), ServerTag.open_chat, IntentFactory.intentForId(targetUid));
            }
        }
    };

    /**
     * Reads the target uid and both UserDetail records from CallDataHolder, fills the target's
     * avatar, name and name colour, and shows the default title and the level-1 name before
     * starting the ranking request. The views must already be bound by bindViews.
     */
    private void loadTargetUser() {
        targetUid = getIntent().getLongExtra("uid", 0);
        if (targetUid == 0) {
            getActivity().finish();
        }
        selfInfo = CallDataHolder.getInstance().getUser(UserSession.userId.longValue(), true);
        targetInfo = CallDataHolder.getInstance().getUser(targetUid, true);

        ImageLoadHelper.loadObject(getContext(), 2, targetAvatar, (Object) targetInfo.avatar);
        FaceHelper.setDefaultFaceText(targetName, targetInfo.nickname);
        // The name colour depends on whether the target's options hold an active tier.
        if (PrivilegeChecker.isActiveTier(targetInfo.options)) {
            targetName.setTextColor(ResUtils.getColor(2131099673));
        } else {
            targetName.setTextColor(ResUtils.getColor(2131099731));
        }

        titleText.setText(ResUtils.formatResString(2131690269));
        rankScoreText.setText("" + VipUtils.getLevelName(1));

        requestRank();
    }

    private void bindCloseButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.finish:
                        getActivity().finish();
                        break;
                }
            }
        };
        findView(R.id.finish).setOnClickListener(clickListener);
    }

    /**
     * Must run before loadTargetUser writes into these views. The list gets a vertical
     * LinearLayoutManager and dividers between rows, with none after the last row.
     */
    private void bindViews() {
        targetAvatar = (CircleImageView) findView(R.id.hostAvatar);
        targetName = (TextView) findView(R.id.hostName);
        titleText = (TextView) findView(R.id.rankTitle);
        rankScoreText = (TextView) findView(R.id.rankDesc);
        rankIndexText = (TextView) findView(R.id.rankIndex);
        rankIcon = (ImageView) findView(R.id.rankIcon);
        rankIconAlt = (ImageView) findView(R.id.rankIconAlt);
        headerContainer = (LinearLayout) findView(R.id.headerLayout);

        rankList = (RecyclerView) findView(R.id.rankList);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), 1);
        decoration.setHideLastDivider(true);
        rankList.addItemDecoration(decoration);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rankList.setLayoutManager(manager);
    }

    /**
     * Nothing is fetched for a non-positive uid. Otherwise a fresh queue runs userInfoCallback in
     * both roles.
     */
    private void requestRank() {
        if (targetUid > 0) {
            TaskQueue taskQueue = new TaskQueue();
            taskQueue.setConsumers(userInfoCallback, userInfoCallback);
            taskQueue.start();
        }
    }

    /**
     * The limit is the gap to the top. With a top guard at 150 and a selfScore of 40 it is 110;
     * with no top guard and a selfScore of 0 it is 60; and it is 0 when the current user is the
     * top guard.
     */
    public void showGuardDialog() {
        if (targetUid > 0) {

            if (rankDialog == null) {
                rankDialog = new GiftPurchaseDialog(getContext());
                rankDialog.setPayArgs(32, targetUid);
            }
            if (topEntry != null) {
                if (topEntry.item.userId != UserSession.userId.longValue()) {
                    rankDialog.setLimit(rankThreshold - selfScore);
                } else {
                    rankDialog.setLimit(0);
                }
            } else {
                rankDialog.setLimit(rankThreshold - selfScore);
            }
            rankDialog.setTargetId(targetUid);
            rankDialog.show();
        }
    }

    /**
     * Order matters: the content view comes first, then the view lookups, then the target data and
     * request, then the close button.
     */
    @Override
    public void init(Object param) {
        setContentView(2131493169);
        bindViews();
        loadTargetUser();
        bindCloseButton();
    }



    /**
     * The header view is inflated once and cached in selfRankView, then added to headerContainer.
     * With an entry it shows that user, takes the entry's price as rankThreshold and picks button
     * mode 1 or 3. Without one it shows a placeholder, the text 60 and mode 2.
     */
    private void renderTopRank(final PricedItem entry) {
        if (selfRankView == null) {
            selfRankView = LayoutInflater.from(getContext()).inflate(2131493292, null);
        }
        selfRankContainer = (RelativeLayout) selfRankView.findViewById(R.id.layoutRank);
        selfRankBadgeContainer = (RelativeLayout) selfRankView.findViewById(R.id.layoutRankBadge);
        RelativeLayout.LayoutParams shadowParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both inner blocks are offset by fractions of the screen width, truncated by the int
        // cast. On a 1080-pixel screen this gives 108 pixels here and 399 (from 399.6) for the
        // badge.
        shadowParam.topMargin = (int) (ScreenUtils.screenWidth * 0.1);
        selfRankContainer.setLayoutParams(shadowParam);

        RelativeLayout.LayoutParams badgeParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        badgeParam.topMargin = (int) (ScreenUtils.screenWidth * 0.37);
        selfRankBadgeContainer.setLayoutParams(badgeParam);

        headerContainer.addView(selfRankView);
        topUserAvatar = (CircleImageView) selfRankView.findViewById(R.id.topUserAvatar);
        selfAvatar = (CircleImageView) selfRankView.findViewById(R.id.selfAvatar);
        selfRankLabel = (TextView) selfRankView.findViewById(R.id.rankNumberSelf);
        topUserName = (TextView) selfRankView.findViewById(R.id.topUserName);
        selfName = (TextView) selfRankView.findViewById(R.id.selfName);
        topScoreText = (TextView) selfRankView.findViewById(R.id.rankDesc);
        topRankValue = (TextView) selfRankView.findViewById(R.id.rankTitle);
        rankActionButton = (TextView) selfRankView.findViewById(R.id.rankOperate);
        topUserLayout = (LinearLayout) selfRankView.findViewById(R.id.topUserLayout);

        ImageLoadHelper.loadObject(getContext(), 1, selfAvatar, (Object) selfInfo.avatar);
        FaceHelper.setDefaultFaceText(selfName, selfInfo.nickname);
        if (PrivilegeChecker.isActiveTier(selfInfo.options)) {
            topUserName.setTextColor(ResUtils.getColor(2131099673));
        } else {
            topUserName.setTextColor(ResUtils.getColor(2131099731));
        }
        // The own-rank label text depends on whether selfInfo.status is 2.
        if (selfInfo.status == 2) {
            selfRankLabel.setText(2131690267);
        } else {
            selfRankLabel.setText(2131690260);
        }
        if (entry != null) {
            // The level comes from the top guard's price. That price, truncated to an int, becomes
            // the rankThreshold that both purchase limits subtract from.
            int currentUserLevel = VipUtils.getLevelByRecharge(entry.price);
            ImageLoadHelper.loadObject(getContext(), 1, topUserAvatar, (Object) entry.item.avatar);
            FaceHelper.setDefaultFaceText(topUserName, entry.item.nickname);
            rankThreshold = (int) entry.price;
            topRankValue.setText("" + rankThreshold);
            topScoreText.setText(ResUtils.formatResString(2131690278, currentUserLevel,
                    VipUtils.getLevelName(currentUserLevel)));
            topScoreText.setVisibility(View.VISIBLE);
            if (entry.item.userId == UserSession.userId.longValue()) {
                rankActionMode = 1;
                rankActionButton.setText(2131690272);
            } else {
                rankActionMode = 3;
                rankActionButton.setText(2131690371);
            }
            if (PrivilegeChecker.isActiveTier(entry.item.options)) {
                topUserName.setTextColor(ResUtils.getColor(2131099673));
            } else {
                topUserName.setTextColor(ResUtils.getColor(2131099731));
            }

            // A top guard who is the current user was removed from the adapter's list, so their
            // rank 1 is rendered here instead.
            if (entry.item.userId == UserSession.userId.longValue()) {
                renderSelfRank(entry, 1);
            }

            topUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentWithInfoIndex(entry.item, 0));
                }
            });
        } else {
            ImageLoadHelper.loadObject(getContext(), 1, topUserAvatar, Integer.valueOf(2131230836));
            topUserName.setText(2131690275);
            topRankValue.setText("60");
            topScoreText.setText("");
            topScoreText.setVisibility(View.INVISIBLE);
            rankActionMode = 2;
            rankActionButton.setText(2131690275);
        }
        // Each tap first requires a login. Modes 2 and 3 show a confirmation dialog with the
        // required amount (rankThreshold minus selfScore), the user's avatar and name, and the
        // level name for rankThreshold. Mode 3 also shows the top guard's avatar. The answer goes
        // to dialogCallback.
        rankActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLogin()) {
                    return;
                }
                ActionDialog confirmDialog;
                switch (rankActionMode) {
                    // 我的守护
                    case 1:
                        showGuardDialog();
                        break;
                    // 成为第一守护者
                    case 2:
                        // With no top guard, rankThreshold keeps its start value of 60, so a user
                        // with a selfScore of 0 is asked for 60.
                        int require = rankThreshold - selfScore;
                        int level = VipUtils.getLevelByRecharge(rankThreshold);
                        confirmDialog = new ActionDialog(getContext(), 6);
                        confirmDialog.showResultDialog(ResUtils.getString(2131690276),
                                selfInfo.avatar, null, require, selfInfo.nickname, VipUtils.getLevelName(level), 2);
                        confirmDialog.setCallback(dialogCallback);
                        confirmDialog.show();
                        break;
                    // 抢夺守护者
                    case 3:
                        require = rankThreshold - selfScore;
                        level = VipUtils.getLevelByRecharge(rankThreshold);
                        confirmDialog = new ActionDialog(getContext(), 6);
                        confirmDialog.showResultDialog(ResUtils.getString(2131690372),
                                selfInfo.avatar, topEntry.item.avatar, require, selfInfo.nickname,
                                VipUtils.getLevelName(level), 2);
                        confirmDialog.setCallback(dialogCallback);
                        confirmDialog.show();
                        break;
                }
            }
        });
    }

    /**
     * selfScore becomes the entry's price truncated to an int, which the purchase limits later
     * use. The score text joins the level number and name, so level 3 shows "3" followed by its
     * name.
     */
    private void renderSelfRank(PricedItem entry, int myRank) {
        selfScore = (int) entry.price;
        int level = VipUtils.getLevelByRecharge(entry.price);
        titleText.setText(ResUtils.formatResString(2131690269));
        rankScoreText.setText("" + level + VipUtils.getLevelName(level));
        rankIndexText.setText("" + myRank);
        rankIndexText.setTextColor(ResUtils.getColor(2131099661));

        // Rank 1 gets one icon and ranks 2 and 3 another, while rank 4 and beyond shows the
        // separate rankIconAlt view instead.
        if (myRank == 1) {
            rankIcon.setImageDrawable(ResUtils.getDrawable(2131230964));
            rankIcon.setVisibility(View.VISIBLE);
        } else if (myRank < 4) {
            rankIcon.setImageDrawable(ResUtils.getDrawable(2131230965));
            rankIcon.setVisibility(View.VISIBLE);
        } else {
            rankIconAlt.setVisibility(View.VISIBLE);
        }
    }
}
