/*
 * A list screen of users with voice clips, loaded page by page through RecordApi with
 * pull-to-refresh at the top and load-more at the bottom, using a cursor that each response
 * supplies for the next page. Tapping a clip plays it on the shared SoundPlayer, and playback
 * progress is turned into countdown text that messageHandler writes into the tapped row. Other row
 * actions open an ActionDialog, and its picks return to callSelectListener, which asks CallJudge
 * whether to start an audio or video call, ask for real-name verification, show a limit message or
 * send an order. init must run first: it finds the views, reads the intent, binds listeners and
 * builds the adapter, which triggers the first load.
 */
package com.torleto.client.ui.audiohome;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.order.OrderManager;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.entity.list.ItemPage;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStarter;
import com.torleto.client.call.CallStats;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.api.RecordApi;
import com.torleto.client.platform.p2pCall.CallManager;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.judge.CallJudge;
import com.torleto.client.ui.adapter.social.AudioHomeListAdapter;
import com.torleto.client.ui.adapter.social.ClickableAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.tools.ResUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Page controller hosted by a BaseActivity; every listener below reads the views and adapter that
 * init creates, so none of them may fire before init has run.
 */
public class AudioHomeListPage extends DialogBaseController {
    public AudioHomeListPage(BaseActivity parent) {
        super(parent);
    }


    /**
     * Holds the header of the last loaded page and the item list given to the adapter; replaceData
     * refills this same list and hands it back through setNewData.
     */
    protected ItemPage pageData;
    /**
     * One request object reused for every load: subCategory comes from the intent, status from
     * callLevel, and count and category change per load.
     */
    private CommonParams requestParam = new CommonParams();
    /**
     * Set by canLoadPage and read by onDataLoaded to choose append or replace; it starts at none,
     * so the first result from initAdapter replaces the list.
     */
    private int loadType = RefreshState.none;
    /**
     * Set to 0 after a failed load and 2 after a successful one.
     */
    public int loadState;


    /**
     * Returns 0 when there is no adapter or its list is null or empty; a history load sends this
     * value as the offset, so with 20 rows shown the request count is 20.
     */
    private int getDataCount() {
        int size = 0;
        if (adapter != null) {
            List<UserDetail> infos = getBaseAdapter().getData();
            if (infos != null && infos.size() > 0) {
                size = infos.size();
            }
        }
        return size;
    }

    private RecyclerView recyclerView;

    protected EmptyDataDuideUser emptyView;
    private ViewPagerSwipeRefreshLayout refreshLayout;
    private TextView titleView;
    /**
     * Built as an AudioHomeListAdapter; getBaseAdapter casts it to BaseQuickAdapter for list and
     * load-more calls.
     */
    ClickableAdapter adapter;
    /**
     * Sent to RecordApi.loadList; canLoadPage sets it to true only for a pull-to-refresh.
     */
    boolean isRefreshMode = false;

    /**
     * Taken from the title of each loaded page and sent back as requestParam.category on the next
     * load-more; a refresh sets it to null so the first page is fetched.
     */
    private String nextCursor = null;
    /**
     * User type of the signed-in user, copied into requestParam.status by initAdapter.
     */
    private int callLevel = 0;

    /**
     * Needs titleView, so initViews must run before it; the user type is read first, then the
     * title and category extras.
     */
    private void readIntentExtras() {
        callLevel = CallDataHolder.readInstance().getSafeDetailInfo(UserSession.systemUserId.longValue(), true).userType;

        String title = getIntent().getStringExtra("title");
        String cate = getIntent().getStringExtra("cate");
        // A missing or empty title or category asks the hosting activity to finish.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(cate)) {
            getActivity().finish();
        }
        titleView.setText(title);
        requestParam.subCategory = cate;
    }

    /**
     * Set true once a tapped row has been switched to its playing state, and cleared by
     * resetCountdownView; while true, the next clip tap resets the row instead of playing.
     */
    private boolean countdownDone = false;
    /**
     * Row view and countdown text of the clip last tapped; the handler and resetCountdownView
     * write into these.
     */
    private View currentItemView;
    private TextView countdownView;
    /**
     * Url of the clip being played, or empty when none; a tap on the same url resumes instead of
     * restarting.
     */
    private String currentTargetId = "";
    /**
     * Duration of the current clip in milliseconds, used for the remaining time and for the text
     * shown after a reset.
     */
    private long countdownEndTime = 0;

    /**
     * The back button finishes the activity, and the refresh layout reports pulls to
     * refreshListener.
     */
    private void bindEvents() {
        View.OnClickListener clicking = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_back) {
                    getActivity().finish();
                }
            }
        };
        findView(R.id.btn_back).setOnClickListener(clicking);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Row actions from the adapter: 1 plays a voice clip, 2 and 3 open an ActionDialog for a
     * UserDetail, 4 works from a user id; zero or negative actions are ignored.
     */
    TripleCallback callActionListener = new TripleCallback() {

        @Override
        public void onTriple(int action, Object extra, Object data, Object invoker) {
            if (action > 0) {
                switch (action) {
                    // Example trace: first tap on clip A stores A's url and duration, releases the
                    // player and plays A, then posts the stop message that sets countdownDone and
                    // swaps the row containers; a second tap sees countdownDone and only resets
                    // the row; a third tap matches A's url and turns auto-resume on.
                    case 1:
                        UserDetail userInfo = (UserDetail) data;
                        if (countdownDone) {
                            resetCountdownView();
                            return;
                        } else {
                            currentItemView = (View) invoker;
                            // The invoker must be the row view that contains tv_countdown, and
                            // userInfo.voice must be non-null.
                            countdownView = (TextView) currentItemView.findViewById(R.id.tv_countdown);
                            boolean isAutoResume = false;
                            if (currentTargetId.equals(userInfo.voice.url)) {
                                isAutoResume = true;
                            } else {
                                countdownEndTime = userInfo.voice.duration;
                                currentTargetId = userInfo.voice.url;
                            }
                            if (isAutoResume) {//继续播放
                                SoundPlayer.setAutoResume(true);
                            } else {//重新播放
                                // Releases whatever the shared player held before fetching it
                                // again and registering the listener, so a different clip always
                                // starts from its beginning.
                                SoundPlayer.release();
                                initCountdownTimer();
                                countdownTimer.playSource(currentTargetId);
                            }
                            if (!countdownDone) {
                                // Handled on the handler's thread, where it marks the row as
                                // playing by hiding play_container and showing fl_container.
                                sendCountdownStopMessage();
                            }
                        }
                        break;
                    case 2:
                        // Both dialogs get their data and a numeric code and send their picks to
                        // callSelectListener.
                        if (extra instanceof UserDetail) {
                            UserDetail userDetail = (UserDetail) extra;
                            ActionDialog dlg = new ActionDialog(getContext(), 11);
                            dlg.setData(userDetail);
                            dlg.setCallback(callSelectListener);
                            dlg.show();
                        }
                        break;
                    case 3:
                        if (extra instanceof UserDetail) {
                            ActionDialog dlg = new ActionDialog(getContext(), 12);
                            dlg.setData(extra);
                            dlg.setCallback(callSelectListener);
                            dlg.show();
                        }
                        break;
                    case 4:
                        // The extra must be a boxed Long user id; ids of zero or less and callers
                        // that fail checkLogin are dropped.
                        if (extra instanceof Long) {
                            long userId = (long) extra;
                            if (userId > 0) {
                                if (!checkLogin()) {
                                    return;
                                }
                                UserDetail userDetail = CallDataHolder.readInstance().getSafeDetailInfo(userId, true);
                                // A user type of 1 gets the user card; any other type either gets
                                // an order sent directly, when TipsPreferences allows it, or an
                                // ActionDialog with code 5 whose pick lands in callSelectListener.
                                if (userDetail.userType == 1) {
                                    final UserCardDialog2 dialog = new UserCardDialog2(getContext());
                                    dialog.setUser(userId);
                                    dialog.show();
                                } else {
                                    if (TipsPreferences.isAccstedGift()) {
                                        OrderManager.getInstance().sendOrder(userId, getActivity());
                                    } else {
                                        ActionDialog dlg = new ActionDialog(getContext(), 5);
                                        dlg.setData(userId);
                                        dlg.setCallback(callSelectListener);
                                        dlg.show();
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    };
    /**
     * Picks from the ActionDialogs: 5 starts an audio call check, 6 a video call check, 7 sends an
     * order; the extra must be a boxed Long, since any other type fails the cast and null fails
     * the unboxing.
     */
    TripleCallback callSelectListener = new TripleCallback() {
        @Override
        public void onTriple(int action, Object extra, Object data, Object invoker) {
            switch (action) {
                case 5:
                    long userId = (long) extra;
                    if (userId > 0) {
                        UserDetail self = CallDataHolder.readInstance().getSafeDetailInfo(UserSession.systemUserId.longValue(), true);
                        UserDetail ta = CallDataHolder.readInstance().getSafeDetailInfo(userId, true);
                        // Without judge info for both users the audio call starts at once with
                        // evaluate 0; with it, the verdict picks a call, a real-name prompt, a
                        // friend-limit message, the pay dialog, a call with evaluate 1, or the
                        // default limit message.
                        if (CallJudge.hasJudgeInfo(ta, self)) {
                            //是否可以通话
                            switch (CallJudge.judgeCallStatusByTypeA(ta, self)) {
                                case CALL:
                                    callAudio(userId, 0);
                                    break;
                                case NEED_REAL:
                                    showRealNameDialog(R.string.call_dlg_message_real_need);
                                    break;
                                case NEED_FRIEND:
                                    Dialogs.showMessage(getContext(), R.string.call_dlg_message_need_friend_limit);
                                    break;
                                case NEED_REAL_FRIEND:
                                    // Passes 0 so that turning down verification in the pay dialog
                                    // falls back to an audio call.
                                    showCallPayDialog(0, userId);
                                    break;
                                case TA_PAY_CALL:
                                    callAudio(userId, 1);
                                    break;
                                default:
                                    Dialogs.showMessage(getContext(), R.string.call_dlg_message_limit);
                                    break;
                            }
                        } else {
                            callAudio(userId, 0);
                        }
                    }
                    break;
                case 6:
                    long userId2 = (long) extra;
                    if (userId2 > 0) {
                        UserDetail self = CallDataHolder.readInstance().getSafeDetailInfo(UserSession.systemUserId.longValue(), true);
                        UserDetail ta = CallDataHolder.readInstance().getSafeDetailInfo(userId2, true);
                        // Same decision as the audio case but through the type B judge and the
                        // video message texts; NEED_REAL_FRIEND passes 1 so the fallback is a
                        // video call.
                        if (CallJudge.hasJudgeInfo(ta, self)) {
                            //是否可以通话
                            switch (CallJudge.judgeCallStatusByTypeB(ta, self)) {
                                case CALL:
                                    callVideo(userId2, 0);
                                    break;
                                case NEED_REAL:
                                    showRealNameDialog(R.string.call_dlg_message_real_need);
                                    break;
                                case NEED_FRIEND:
                                    Dialogs.showMessage(getContext(), R.string.call_dlg_message_need_friend_limit_v);
                                    break;
                                case NEED_REAL_FRIEND:
                                    showCallPayDialog(1, userId2);
                                    break;
                                case TA_PAY_CALL:
                                    callVideo(userId2, 1);
                                    break;
                                default:
                                    Dialogs.showMessage(getContext(), R.string.call_dlg_message_limit_v);
                                    break;
                            }
                        } else {
                            callVideo(userId2, 0);
                        }
                    }
                    break;
                case 7:
                    long userId4 = (long) extra;
                    if (userId4 > 0) {
                        OrderManager.getInstance().sendOrder(userId4, getActivity());
                    }
                    break;
            }
        }
    };
    /**
     * Shared player instance, fetched again on each fresh play in initCountdownTimer.
     */
    private SoundPlayer countdownTimer;

    /**
     * Looping is turned on and countdownListener is added each time a new clip is started.
     */
    private void initCountdownTimer() {
        countdownTimer = SoundPlayer.getInstance();
        countdownTimer.setLooping(true);
        countdownTimer.addListener(countdownListener);
    }

    /**
     * Must run before readIntentExtras and initAdapter, which use titleView and recyclerView; the
     * empty view is attached to the list it stands in for.
     */
    private void initViews() {
        titleView = (TextView) findView(R.id.tv_title);
        recyclerView = (RecyclerView) findView(R.id.rl_list);
        refreshLayout = (ViewPagerSwipeRefreshLayout) findView(R.id.mswipe);
        emptyView = (EmptyDataDuideUser) findView(R.id.empty_view);
        emptyView.setAttachedView(recyclerView);

        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), 1);
        divider.setShowLast(true);
        recyclerView.addItemDecoration(divider);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Shows the load-more footer in its failed state; does nothing before the adapter exists.
     */
    private void showLoadMoreFail() {
        if (adapter != null) {
            getBaseAdapter().loadMoreFail();
        }
    }

    /**
     * Returns null until initAdapter has built the adapter, so unguarded callers rely on init
     * having run.
     */
    private BaseQuickAdapter getBaseAdapter() {
        if (adapter != null) {
            return (BaseQuickAdapter) adapter;
        }
        return null;
    }

    /**
     * Starts a fresh page holder; the adapter is built and wired only once, while on later calls
     * it is just notified. The request is then reset to the first page and loaded.
     */
    @SuppressWarnings("unchecked")
    private void initAdapter() {
        pageData = new ItemPage();
        pageData.items = new ArrayList<>();
        if (adapter == null) {
            adapter = new AudioHomeListAdapter(getActivity(), pageData.items, ChannelShield.allowsFeature1002(), true);
            adapter.setClickListener(callActionListener);
            getBaseAdapter().openLoadAnimation();
            // Load-more is bound to recyclerView, so scrolling near its end calls
            // loadMoreListener.
            getBaseAdapter().setOnLoadMoreListener(loadMoreListener, recyclerView);
            recyclerView.setAdapter((RecyclerView.Adapter) adapter);
        } else {
            getBaseAdapter().notifyDataSetChanged();
        }
        getBaseAdapter().setOnItemClickListener(itemClickListener);

        // Count 0 and refresh mode off are the same first-page values canLoadPage sets for
        // RefreshState.none.
        requestParam.status = callLevel;
        isRefreshMode = false;
        requestParam.count = 0;
        requestParam.timestamp = 0;
        requestData();
    }

    /**
     * Kinds of load passed to canLoadPage: none for the first load, recent for pull-to-refresh,
     * history for load-more.
     */
    private class RefreshState {
        public static final int none = -1;
        //刷新数据
        public static final int recent = 0;
        //拉取老数据
        public static final int history = 1;
    }

    /**
     * Used for history loads: stores the next cursor and header, appends items only when the
     * header count is positive and items are present, and always ends the load-more state;
     * data.header must be non-null.
     */
    private synchronized void appendData(ItemPage data) {
        this.nextCursor = data.title;
        pageData.header = data.header;
        if (pageData.header.count > 0 && data.items != null) {
            getBaseAdapter().addData(data.items);
        }
        getBaseAdapter().loadMoreComplete();
    }

    /**
     * Used for first and refresh loads: the shared list is cleared and refilled, so a page with
     * header count 0 leaves it empty and onDataLoaded then shows the empty view; data.header must
     * be non-null.
     */
    private synchronized void replaceData(ItemPage data) {
        this.nextCursor = data.title;
        pageData.header = data.header;
        pageData.items.clear();
        if (pageData.header.count > 0 && data.items != null) {
            pageData.items.addAll(data.items);
        }
        getBaseAdapter().setNewData(pageData.items);
        getBaseAdapter().loadMoreComplete();
    }

    /**
     * Only history loads can be refused: when the last header is not enabled and its lastTouch is
     * within 5 minutes of now, in milliseconds. Example: lastTouch 2 minutes ago gives 120000,
     * which is not above 300000, so false; 6 minutes ago gives 360000, so the load goes ahead.
     */
    private boolean canLoadPage(int type) {
        if (type == RefreshState.history) {//last page
            if (pageData.header != null && !pageData.header.enabled) {//已加载所有数据
                if ((System.currentTimeMillis() - pageData.header.lastTouch) <= 5 * 60 * 1000) {//未超过5分钟
                    return false;
                }
            }
        }

        // Recorded before the switch, so loadType takes whatever type was passed, even one the
        // switch rejects.
        this.loadType = type;
        switch (type) {
            case RefreshState.none:
                isRefreshMode = false;
                requestParam.count = 0;
                return true;
            case RefreshState.recent:
                isRefreshMode = true;
                requestParam.count = 0;
                return true;
            case RefreshState.history:
                isRefreshMode = false;
                // History loads send the current row count as the offset, while the cursor is set
                // separately by loadMoreListener.
                requestParam.count = getDataCount();
                return true;
        }
        return false;
    }

    private static final int MSG_COUNTDOWN_REFRESH = 1;
    private static final int MSG_COUNTDOWN_STOP = 2;

    /**
     * A refresh clears the cursor and sends it as a null category; the else only stops the refresh
     * spinner.
     */
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener = new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            if (canLoadPage(RefreshState.recent)) {
                nextCursor = null;
                requestParam.category = nextCursor;
                requestData();
            } else {
                AudioHomeListPage.this.refreshLayout.finishRefresh();
            }
        }
    };

    /**
     * Sends the cursor from the last response; when canLoadPage refuses, loadMoreEnd shows the
     * footer as the end of the list.
     */
    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            if (canLoadPage(RefreshState.history)) {
                requestParam.category = nextCursor;
                requestData();
            } else {
                getBaseAdapter().loadMoreEnd();
            }
        }
    };

    /**
     * The argument is the string resource for the body; the dialog comes from the base controller,
     * and OK opens the real-name authentication screen.
     */
    public void showRealNameDialog(int dataFrom) {
        SelectDialog2 dlg = getProgressDialog();
        dlg.setTitle(R.string.common_title);
        dlg.setBodyTextRes(dataFrom);
        dlg.setCancelable(true);
        dlg.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dlg, Object data, Object invoker) {
                if (pick == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                }
            }
        });
        dlg.setButtonTextsRes(R.string.dlg_ok_text, R.string.cancel);
        dlg.show();
    }

    /**
     * Opens the user info tag for the tapped position with index 0; a null entry is skipped.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            UserDetail userInfo = (UserDetail) getBaseAdapter().getData().get(i);
            if (userInfo != null) {
                TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentWithInfoIndex(userInfo, 0));
            }
        }
    };

    /**
     * Each load uses a new queue with loadCallback as both consumers; the listener's branches
     * split the phases: a task not from the handler queues the load, one from the handler carries
     * the result.
     */
    private void requestData() {
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumers(loadCallback, loadCallback);
        taskQueue.start();
    }

    /**
     * The result tag decides the outcome: false is a failure whose key may hold a message, true is
     * a success whose key is the ItemPage, and a null tag only stops the refresh.
     */
    private TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {//submit task to queue
                // requestParam and isRefreshMode are read here, when the queue runs, so the values
                // canLoadPage set just before requestData are the ones sent.
                Task loadTask = RecordApi.loadList(requestParam, isRefreshMode);
                task.getOwnerQueue().addTask(loadTask);
                task.getOwnerQueue().proceed();
            } else {//task完成后
                // Stops the refresh spinner on every result, success or failure.
                refreshLayout.finishRefresh();
                if (task.getTag() != null) {
                    if (task.getTag().equals(false)) {
                        loadState = 0;
                        showLoadMoreFail();
                        // With no rows on screen the failure is shown in the empty view, using a
                        // non-empty String key if there is one, or the generic request-fail text;
                        // with rows present it is only a toast.
                        if (adapter == null || adapter.getSize() <= 0) {
                            if (task.getKey() instanceof String && !StringUtils.isEmpty(task.getKey().toString())) {
                                emptyView.setMessage(task.getKey().toString());
                            } else {
                                emptyView.setMessage(ResUtils.getString(R.string.net_message_request_fail));
                            }
                            emptyView.setSubMessage(R.string.tip_pull_fresh);
                            emptyView.setDuideType(1, false);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            DialogUtils.showToastText(getActivity(), task.getKey() != null ? task.getKey().toString() : ResUtils.getString(R.string.net_message_request_fail));
                        }
                    } else if (task.getTag().equals(true)) {
                        loadState = 2;
                        // This local shadows the field and is only passed on to onDataLoaded.
                        ItemPage pageData = (ItemPage) task.getKey();
                        onDataLoaded(pageData);
                    }
                }
            }
        }
    };

    /**
     * History results are appended and all others replace the list; afterwards the empty view is
     * hidden when rows exist, or shown with the empty-data text and the pull-to-refresh hint.
     */
    private void onDataLoaded(ItemPage pageData) {
        if (loadType == RefreshState.history) {
            appendData(pageData);
        } else {
            replaceData(pageData);
        }
        if (adapter.getSize() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setMessage(ResUtils.getString(R.string.empty_data));
            emptyView.setSubMessage(R.string.tip_pull_fresh);
            emptyView.setDuideType(1, false);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters: the layout must exist before views are found, views before intent extras and
     * listeners, and the adapter last because it starts the first load.
     */
    @Override
    public void init(Object data) {
        inflateLayout(R.layout.activity_audiohome_list);
        initViews();
        readIntentExtras();
        bindEvents();
        initAdapter();
    }

    /**
     * Playback is stopped and the row state cleared only when a row is marked as playing;
     * otherwise the player is left as it is.
     */
    @Override
    public void markPaused() {
        super.markPaused();
        if (countdownDone) {
            resetCountdownView();
            currentTargetId = "";
            countdownEndTime = 0;
            SoundPlayer.release();
        }
    }

    /**
     * Runs the base create first, then clears the OrderManager instance.
     */
    @Override
    public void create() {
        super.create();
        OrderManager.clearInstance();
    }

    /**
     * Example: with a 15000 ms clip at progress 4200 the remaining time is 10800 / 1000 = 10
     * seconds, since integer division drops the fraction; the formatted text is posted to
     * messageHandler, which sets it on the row.
     */
    SoundEventListener countdownListener = new SoundEventListener() {
        @Override
        public void onProgress(SoundPlayer soundPlayer, long progress) {
            long seconds = (countdownEndTime - progress) / 1000;
            String strCd = CallStats.formatSeconds(seconds);
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_COUNTDOWN_REFRESH, strCd));
        }

        @Override
        public void onStatusChanged(SoundPlayer soundPlayer, int status) {
            // Status 100 only sets the flag; the row views are not changed here.
            if (status == 100) {
                countdownDone = true;
            }
        }

        @Override
        public void onStateChanged(SoundPlayer soundPlayer, int state) {
            // States -1, 2 and 4 reset the row and clear the target and duration, so the next tap
            // on any clip starts it fresh.
            if (state == -1 || state == 2 || state == 4) {
                resetCountdownView();
                currentTargetId = "";
                countdownEndTime = 0;
            }
        }

    };

    /**
     * A no-argument Handler binds to the looper of the thread that builds the page;
     * dispatchMessage is overridden and still calls super so normal handling continues.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN_REFRESH:
                    // Skips the update when no row has been tapped yet or the text is empty.
                    if (countdownView != null) {
                        String countdownStr = (String) msg.obj;
                        if (!StringUtils.isEmpty(countdownStr)) {
                            //倒计时
                            countdownView.setText(countdownStr);
                        }
                    }
                    break;
                case MSG_COUNTDOWN_STOP:
                    // Only acts while a clip is targeted; sets the flag and hides the play
                    // container in favour of fl_container.
                    if (!StringUtils.isEmpty(currentTargetId)) {
                        countdownDone = true;
                        //倒计时结束
                        if (currentItemView != null) {
                            currentItemView.findViewById(R.id.play_container).setVisibility(View.GONE);
                            currentItemView.findViewById(R.id.fl_container).setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Posts nothing while no clip is targeted.
     */
    private void sendCountdownStopMessage() {
        if (!StringUtils.isEmpty(currentTargetId)) {
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_COUNTDOWN_STOP));
        }
    }

    /**
     * Needs both the row and its countdown view; turns auto-resume off, clears the flag, restores
     * the play container and shows the full length, so a 15000 ms clip shows the formatted value
     * of 15 seconds.
     */
    private void resetCountdownView() {
        if (currentItemView != null && countdownView != null) {
            SoundPlayer.setAutoResume(false);
            countdownDone = false;
            currentItemView.findViewById(R.id.play_container).setVisibility(View.VISIBLE);
            currentItemView.findViewById(R.id.fl_container).setVisibility(View.GONE);
            //录音时间
            long seconds = countdownEndTime / 1000;
            String strRecodeTime = CallStats.formatSeconds(seconds);
            countdownView.setText(strRecodeTime);
        }
    }

    /**
     * When CallManager already has an instance the user must confirm first; evaluate is passed
     * through unchanged, 0 or 1 from the callers.
     */
    public void callAudio(long toUserId, int evaluate) {
        if (CallManager.hasInstance()) {
            showInCallConfirm(CallChatTypeEnum.AUDIO, toUserId, evaluate);
        } else {
            CallStarter.startCall(getActivity(), toUserId, CallChatTypeEnum.AUDIO, evaluate);
        }
    }

    public void callVideo(long toUserId, int evaluate) {
        if (CallManager.hasInstance()) {
            showInCallConfirm(CallChatTypeEnum.VIDEO, toUserId, evaluate);
        } else {
            CallStarter.startCall(getActivity(), toUserId, CallChatTypeEnum.VIDEO, evaluate);
        }
    }

    /**
     * Closes with the back key but not by touching outside; OK starts the new call even though one
     * exists.
     */
    void showInCallConfirm(final CallChatTypeEnum type, long toUserId, final int evaluate) {
        SelectDialog2 dlg = new SelectDialog2(getContext());
        dlg.setCanceledOnTouchOutside(false);
        dlg.setTitle(R.string.common_title);
        dlg.setBodyTextRes(R.string.call_exist_message);
        dlg.setCancelable(true);
        dlg.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dlg, Object data, Object invoker) {
                if (pick == DialogPick.ok) {
                    CallStarter.startCall(getActivity(), toUserId, type, evaluate);
                }
            }
        });
        dlg.setButtonTextsRes(R.string.dlg_button_text_force_call, R.string.cancel);
        dlg.show();
    }

    /**
     * OK opens real-name authentication; any other pick starts a call with evaluate 0: audio for
     * 0, video for 1, and nothing for other values.
     */
    void showCallPayDialog(int dataFrom, long userId) {
        SelectDialog2 dlg = getProgressDialog();
        dlg.setTitle(R.string.common_title);
        dlg.setBodyTextRes(R.string.call_dlg_message_pay_v);
        dlg.setCancelable(true);
        dlg.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dlg, Object data, Object invoker) {
                if (pick == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                } else {
                    // 0: audio call, 1: video call
                    switch (dataFrom) {
                        case 0:
                            callAudio(userId, 0);
                            break;
                        case 1:
                            callVideo(userId, 0);
                            break;
                    }
                }
            }
        });
        dlg.setButtonTextsRes(R.string.dlg_ok_text, R.string.call_video_free);
        dlg.show();
    }
}
