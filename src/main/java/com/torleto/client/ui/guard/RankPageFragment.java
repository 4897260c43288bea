/*
 * Shows one leaderboard, chosen by rankType and period. The top three entries form a podium above
 * a scrolling list of the rest. For the charm and wealth boards, a row also shows the current
 * user's own score and position. loadData starts a TaskQueue whose listener builds the request off
 * the handler, then fills the podium, the self-rank row and the list adapter on the handler.
 * Follow taps from the podium and from the adapter's callback go through followUser, which starts
 * a second queue and lets only one follow run at a time. Scroll position is reported to the
 * listener given to setPageListener.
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

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.ParamCategory;
import com.torleto.client.model.param.RelationParams;
import com.torleto.client.api.RecordApi;
import com.torleto.client.api.UserRequests;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.adapter.RankListAdapter;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.CircleImageView;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.ListenerScrollView;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.tools.ResUtils;

import java.text.DecimalFormat;
import java.util.List;

public class RankPageFragment extends ClientPage {
    private RecyclerView recyclerView;

    private CircleImageView avatarView;
    private TextView nameText;
    private TextView scoreText;

    private TextView rankText;

    private LinearLayout topListLayout;

    private RelativeLayout selfRankLayout;
    private EmptyDataDuideUser emptyView;

    /**
     * Sent as the request's title. The constructor replaces this default.
     */
    private String period = "all";

    private RankListAdapter rankAdapter;

    private ListenerScrollView scrollView;

    private boolean firstLoad = true;

    private int loadState = 0;

    /**
     * Used as the request category. It also selects which detail field and string resource
     * showScore and addTopItem use: charm, wealth, startup, godman or goddess.
     */
    private String rankType;

    boolean loaded = false;

    /**
     * loadData recreates this before starting its queue, so it is set by the time the result
     * handler reads its level.
     */
    protected CommonParams rankInfo = null;

    /**
     * Must be set before the scroll view reports any change, because onScrolled calls it without a
     * null check.
     */
    private CodeCallback pageListener;

    public RankPageFragment(BaseActivity activity, String rankType, String period) {
        super(activity);
        this.rankType = rankType;
        this.period = period;
    }

    private TaskListener dataCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // The request task becomes the queue's result, and the queue is then cancelled.
            if (!task.fromHandler) {
                ParamCategory paramCategory = new ParamCategory();
                paramCategory.setCategory(rankType);
                paramCategory.setTitle(period);
                Task request = RecordApi.loadRankList(paramCategory);
                task.getOwnerQueue().addResult(request);
                task.getOwnerQueue().cancel();
            } else {
                if (task.getTag() != null) {
                    if (task.getTag().equals(false)) {
                        // On failure, the empty view shows the returned message, or a default when
                        // it is null or blank. Guide type 3 makes a click on it reload through
                        // bindListeners.
                        emptyView.setVisibility(View.VISIBLE);
                        if (task.getKey() != null && !StringUtils.isEmpty(task.getKey().toString())) {
                            emptyView.setMessage(task.getKey().toString());
                        } else {
                            emptyView.setMessage(ResUtils.getString(R.string.empty_av));
                        }

                        emptyView.setSubMessage(R.string.empty_str);
                        emptyView.setDuideType(3, false);
                    } else if (task.getTag().equals(true)) {
                        // 获取排行榜
                        refreshSelfRank();
                        // refreshSelfRank has just reset the self-rank row to score 0 and the
                        // no-ranking text. The search below overwrites those only if the user is
                        // on the board. The podium is cleared so a reload does not stack a second
                        // one.
                        EntryList rank = (EntryList) task.getKey();
                        topListLayout.removeAllViews();
                        List<EntryItem> entries = rank.entries;
                        // The podium needs at least three entries. With two or fewer, nothing is
                        // removed and every entry goes to the list.
                        if (entries != null && entries.size() > 2) {
                            // top 3
                            if (task.getValue() != null && task.getValue() instanceof Double) {
                                // For charm and wealth, a positive Double in the task's value is
                                // shown as the user's score. A match found in the loop below
                                // overwrites it.
                                double fieldValue = (Double) task.getValue();
                                if (fieldValue > 0) {
                                    if (rankType.equals("charm")) {
                                        showScore(scoreText, fieldValue);
                                    } else if (rankType.equals("wealth")) {
                                        showScore(scoreText, fieldValue);
                                    }
                                }
                            }
                            // This search runs before the top three are removed, so i + 1 is the
                            // position on the full board. Example: the user at index 4 is shown as
                            // rank 5, with latitude as the charm score or longitude as the wealth
                            // score.
                            for (int i = 0; i < rank.entries.size(); i++) {
                                if (rank.entries.get(i).detail != null && rank.entries.get(i).detail.userId == UserSession.userId) {
                                    if (scoreText != null) {
                                        if (rankType.equals("charm")) {
                                            showScore(scoreText, rank.entries.get(i).detail.latitude);
                                        } else if (rankType.equals("wealth")) {
                                            showScore(scoreText, rank.entries.get(i).detail.longitude);
                                        }
                                        rankText.setText((i + 1) + "");
                                    }
                                }
                            }
                            // Removing index 0 three times takes entries in rank order and leaves
                            // only rank 4 onward for the list.
                            for (int i = 0; i < 3; i++) {
                                EntryItem entryItem = rank.entries.remove(0);
                                addTopItem(entryItem, i + 1);
                            }
                        }

                        // The adapter is created once and reused by later loads, which only
                        // replace its data in showRank.
                        if (rankAdapter == null) {
                            rankAdapter = new RankListAdapter(getActivity(), null, rankType);
                            rankAdapter.setOnItemClickListener(itemClickListener);
                            rankAdapter.setListener(topItemCallback);
                            recyclerView.setAdapter(rankAdapter);
                            loadState = 2;
                        }
                        showRankList(rankInfo.getLevel(), rank);
                    }
                }
            }
        }
    };


    /**
     * The list adapter reports a follow through this callback, passing the entry as the action
     * argument. The index and the other arguments are not read.
     */
    TripleCallback topItemCallback = new TripleCallback() {
        @Override
        public void onTriple(int index, Object action, Object param1, Object param2) {
            EntryItem item = (EntryItem) action;
            if (item != null) {
                followUser(item);
            }
        }
    };
    private void initViews() {

        emptyView = (EmptyDataDuideUser) findView(R.id.empty_view);

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
        recyclerView.addItemDecoration(itemDecoration);
        emptyView.setAttachedView(recyclerView);

        nameText = (TextView) findView(R.id.tv_nick_name);
        scoreText = (TextView) findView(R.id.tv_score);
        rankText = (TextView) findView(R.id.rank_tv);
        topListLayout = (LinearLayout) findView(R.id.ll_top3);
        selfRankLayout = (RelativeLayout) findView(R.id.rl_my_rank);
        scrollView = (ListenerScrollView) findView(R.id.rank_fg_sc);

    }
    /**
     * For charm and wealth, fills the row from the cached detail of the signed-in user with a zero
     * score and the no-ranking text. The row is shown even when no detail is cached. Every other
     * board hides it.
     */
    private void refreshSelfRank() {
        if (rankType.equals("charm") || rankType.equals("wealth")) {
            UserDetail userInfo = CallDataHolder.getInstance().getUser(UserSession.userId, true);
            if (userInfo != null) {
                avatarView = (CircleImageView) findView(R.id.iv_avatar);
                ImageLoadHelper.loadObject(getContext(), 1, (ImageView) avatarView, (Object) userInfo.avatar);
                FaceHelper.setDefaultFaceText(nameText, userInfo.nickname);
                if (userInfo.isVip()) {
                    // 会员
                    nameText.setTextColor(ResUtils.getColor(R.color.vip_name_color));
                } else {
                    nameText.setTextColor(ResUtils.getColor(R.color.black_text));
                }

                if (rankType.equals("charm")) {
                    showScore(scoreText, 0);
                } else if (rankType.equals("wealth")) {
                    showScore(scoreText, 0);
                }
                rankText.setText(ResUtils.getString(R.string.no_ranking_details));
            }
            selfRankLayout.setVisibility(View.VISIBLE);
        } else {
            selfRankLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        View.OnClickListener buttonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads only when the click is on the empty view itself and it reports type 3.
                // That is the guide type set for both failed and empty results.
                if (v.getId() == R.id.empty_view) {
                    // 数据加载
                    if (emptyView.getViewType(v) == 3) {
                        emptyView.clearDuide();
                        loadData();
                    }
                }
            }
        };
        emptyView.setOnClickListener(buttonClickListener);
        scrollView.setOnScrollChanged(new ListenerScrollView.OnScrollChangedListener() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                // tells the page listener whether the list is scrolled past 300 scaled pixels
                if (t > ScreenUtils.scale(300)) {
                    pageListener.onCode(0, 2);
                } else {
                    pageListener.onCode(0, 1);
                }
            }
        });
    }

    /**
     * The only caller is showRank, which runs after the result handler has created rankAdapter.
     */
    void updateEmptyState() {
        if (rankAdapter.getSize() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setMessage(ResUtils.getString(R.string.empty_latest_msg));
            emptyView.setSubMessage(0);
            emptyView.setDuideType(3, false);
        }

    }


    /**
     * Each call replaces rankInfo and starts a fresh queue. Both consumers are the same listener,
     * which tells the two passes apart by task.fromHandler.
     */
    public void loadData() {
        rankInfo = new CommonParams();
        resetRankInfo(-1);
        TaskQueue queue = new TaskQueue();
        queue.setConsumers(dataCallback, dataCallback);
        queue.start();
    }

    public void onPageShown() {
        if (firstLoad) {
            if (!loaded)
                init(null);
            emptyView.clearDuide();
            emptyView.setVisibility(View.VISIBLE);
        }
        firstLoad = false;
        if (loadState == 0)
            loadState = 1;
    }


    /**
     * Stores the level. Only for -1 does it zero count and timestamp and return true; any other
     * level returns false.
     */
    private boolean resetRankInfo(int level) {
        rankInfo.setLevel(level);
        if (level == -1) {
            rankInfo.count = 0;
            rankInfo.timestamp = 0;
            return true;
        }
        return false;
    }

    public void setPageListener(CodeCallback pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * initViews must find the views before bindListeners attaches to the empty and scroll views
     * and before the loadData result writes into them.
     */
    @Override
    public void init(Object data) {
        inflateLayout(R.layout.rank_page_fragment);
        initViews();
        setupPlaceholder();

        bindListeners();
        loadData();
    }

    private synchronized void showRankList(int level, EntryList rinfo) {
        showRank(rinfo);
    }

    /**
     * setNewData runs only for a non-empty list. loadMoreEnd and updateEmptyState run either way.
     */
    private void showRank(EntryList page) {
        if (page != null && page.entries != null && page.entries.size() > 0) {
            rankAdapter.setNewData(page.entries);

            // the list holds the entries after the top 3
            for (int i = 0; i < page.entries.size(); i++) {
                if (page.entries.get(i).detail.userId == UserSession.userId) {
                    // Example: index 0 of the remaining list is fourth overall.
                    rankText.setText((i + 4) + "");
                }
            }
        }
        rankAdapter.loadMoreEnd();
        updateEmptyState();
    }

    /**
     * Values below 10000 print as whole numbers. Larger values are divided by 10000 and rounded by
     * DecimalFormat with its default half-even mode, so 8500 prints "8500" and 23456 prints "2".
     * An unrecognised rankType leaves the text unchanged.
     */
    private void showScore(TextView text, double score) {
        DecimalFormat df = new DecimalFormat("0");
        String scoreStr;
        if (score < 10000) {
            scoreStr = df.format(score);
        } else {
            score = score / 10000;
            scoreStr = df.format(score) + "";
        }
        if (rankType.equals("charm")) {
            text.setText(ResUtils.format(R.string.charm_score_str, new Object[]{scoreStr}));
        } else if (rankType.equals("wealth")) {
            text.setText(ResUtils.format(R.string.wealth_score_str, new Object[]{scoreStr}));
        } else if (rankType.equals("startup")) {
            text.setText(ResUtils.format(R.string.startip_score_str, new Object[]{scoreStr}));
        } else if (rankType.equals("godman")) {
            text.setText(ResUtils.format(R.string.godman_score_str, new Object[]{scoreStr}));
        } else if (rankType.equals("goddess")) {
            text.setText(ResUtils.format(R.string.goddess_score_str, new Object[]{scoreStr}));
        }
    }


    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            EntryItem item = (EntryItem) adapter.getItem(position);
            if (item == null)
                return;
            TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentForItem(item.detail, 0));
        }
    };

    private void setupPlaceholder() {
    }

    /**
     * Builds one podium slot; a null entry or detail adds nothing. The score comes from latitude
     * for charm, longitude for wealth, balance for startup, income for godman and cost for
     * goddess.
     */
    private void addTopItem(EntryItem tRank, int index) {
        if (tRank == null || tRank.detail == null)
            return;
        LinearLayout topItemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.rank_top_item, null);
        LinearLayout.LayoutParams topItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topItemParams.weight = 1;
        ImageView topItemAvatarView = (CircleImageView) topItemLayout.findViewById(R.id.iv_avatar);
        ImageView rankIcon = (ImageView) topItemLayout.findViewById(R.id.rank_icon);
        ImageLoadHelper.loadObject(getContext(), 1, topItemAvatarView, (Object) tRank.detail.avatar);
        // The avatar carries the detail as its tag, so its click opens that user's profile.
        topItemAvatarView.setTag(tRank.detail);
        topItemAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfo2 tag = (UserInfo2) view.getTag();
                if (tag == null)
                    return;
                TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentForItem(tag, 0));
            }
        });
        TextView topItemNameText = (TextView) topItemLayout.findViewById(R.id.tv_nick_name_top_item);
        FaceHelper.setDefaultFaceText(topItemNameText, tRank.detail.nickname);
        if (tRank.detail.isVip()) {
            // 会员
            topItemNameText.setTextColor(ResUtils.getColor(R.color.vip_name_color));
        } else {
            topItemNameText.setTextColor(ResUtils.getColor(R.color.black_text));
        }
        TextView topItemScoreText = (TextView) topItemLayout.findViewById(R.id.tv_score_top_item);
        if (rankType.equals("charm")) {
            showScore(topItemScoreText, tRank.detail.latitude);
        } else if (rankType.equals("wealth")) {
            showScore(topItemScoreText, tRank.detail.longitude);
        } else if (rankType.equals("startup")) {
            showScore(topItemScoreText, tRank.detail.balance);
        } else if (rankType.equals("godman")) {
            showScore(topItemScoreText, tRank.detail.income);
        } else if (rankType.equals("goddess")) {
            showScore(topItemScoreText, tRank.detail.cost);
        }
        TextView followBtn = (TextView) topItemLayout.findViewById(R.id.rank_tv);
        // For the signed-in user, the rank text shows this podium index, and the follow button is
        // hidden but keeps its space.
        if (tRank.detail.userId == UserSession.userId) {
            rankText.setText(index + "");
            followBtn.setVisibility(View.INVISIBLE);
        } else {
            followBtn.setVisibility(View.VISIBLE);

            // Only an unfollowed user's button gets the entry as its tag. An already-followed
            // button has no tag, so its click handler stops at the null check.
            if (CallDataHolder.getInstance().isFollowing(tRank.detail.userId)) {
                followBtn.setBackground(null);
                followBtn.setTextColor(ResUtils.getColor(R.color.gray_text));
                followBtn.setText(ResUtils.getString(R.string.rank_followed));
            } else {
                followBtn.setBackground(ResUtils.getDrawable(R.drawable.btn_bg_red));
                followBtn.setTextColor(ResUtils.getColor(R.color.red_text));
                followBtn.setText(ResUtils.getString(R.string.rank_follow));
                followBtn.setTag(tRank);
            }
        }
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntryItem params = (EntryItem) view.getTag();
                if (params == null)
                    return;
                if (!checkLogin()) {
                    //noinspection UnnecessaryReturnStatement
                    return;
                }
                // The button is restyled as followed at once, before followCallback reports the
                // result.
                followUser(params);
                view.setBackground(null);
                ((TextView) view).setTextColor(ResUtils.getColor(R.color.vip_name_color));
                ((TextView) view).setText(ResUtils.getString(R.string.rank_followed));
            }
        });
        // Calls come as index 1, 2, 3. Gold is appended, silver is inserted before it and bronze
        // is appended after, giving silver, gold, bronze, with the side slots lowered by 40 scaled
        // pixels.
        if (index == 3) {
            rankIcon.setBackground(ResUtils.getDrawable(R.drawable.bronze_medal));
            topItemParams.setMargins(0, ScreenUtils.scale(40), 0, 0);
            topItemLayout.setLayoutParams(topItemParams);
            topListLayout.addView(topItemLayout);
        } else if (index == 2) {
            rankIcon.setBackground(ResUtils.getDrawable(R.drawable.silver_medal));
            topItemParams.setMargins(0, ScreenUtils.scale(40), 0, 0);
            topItemLayout.setLayoutParams(topItemParams);
            topListLayout.addView(topItemLayout, 0);
        } else {
            rankIcon.setBackground(ResUtils.getDrawable(R.drawable.gold_medal));
            topItemLayout.setLayoutParams(topItemParams);
            topListLayout.addView(topItemLayout);
        }
    }    Object followingFlag = false;

    /**
     * followingFlag holds a Boolean that acts as a one-at-a-time guard. It is set true here and
     * reset when the user is already followed or when followCallback's handler pass runs, so a
     * second tap while a follow is pending is ignored.
     */
    private void followUser(EntryItem params) {
        if (!checkLogin()) {
            //noinspection UnnecessaryReturnStatement
            return;
        }
        synchronized (followingFlag) {
            if ((Boolean) followingFlag) {
                return;
            } else
                followingFlag = true;
        }
        if (CallDataHolder.getInstance().isFollowing(params.detail.userId)) {
            // 已经关注
            followingFlag = false;
            return;
        }
        TaskQueue queue = new TaskQueue();
        // followCallback's worker pass reads this entry back from the task's tag.
        queue.addTask(new Task(params));
        queue.setConsumers(followCallback, followCallback);
        queue.start();
    }

    TaskListener followCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Builds a follow request flagged true for the entry's user, then hands it to the
            // queue as its result and cancels the queue.
            if (!task.fromHandler) {
                EntryItem request = (EntryItem) task.getTag();
                if (request == null)
                    return;
                RelationParams params = new RelationParams();
                params.setId(request.detail.userId);
                params.setFlagged(true);
                params.setFollow();
                Task updateTask = UserRequests.updateUserFlag(params);
                task.getOwnerQueue().addResult(updateTask);
                task.getOwnerQueue().cancel();

            } else {
                // On the handler the tag is a Boolean. Only true shows a toast and redraws the
                // list rows; the guard is cleared either way.
                Boolean checked = (Boolean) task.getTag();
                if (checked) {
                    //关注
                    DialogUtils.showToastText(getContext(), ResUtils.getString(R.string.follow_success));
                    rankAdapter.notifyDataSetChanged();
                }
                followingFlag= false;
            }
        }
    };

}
