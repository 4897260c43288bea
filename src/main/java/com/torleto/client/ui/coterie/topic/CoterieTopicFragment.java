/*
 * Shows a coterie's topics in a RecyclerView with pull-to-refresh, load-more, an empty/guide view
 * and a like toggle per row. setBoardParam must come before onShow, which reads boardParam and
 * lazily calls init (inflate, views, adapter, listeners), then requests a full load. Each request
 * is set up by prepareRequest (level -1 full reset, 0 newer items, 1 older items), then
 * requestTopics runs a TaskQueue whose listener loads the page and, on its handler pass, routes
 * the RoomPage by level to applyResult, replaceResult or appendResult, or shows an error state.
 * Likes run on their own TaskQueue and report back through likeHandler.
 */
package com.torleto.client.ui.coterie.topic;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.api.DataService;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.cache.ValueEntry;
import com.torleto.client.callback.ItemReadyListener;
import com.torleto.client.callback.ResultListener;
import com.torleto.client.list.CounterState;
import com.torleto.client.entity.room.RoomPage;
import com.torleto.client.entity.room.detail.Badge;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.RecordParams;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.coterie.CoterieTopicAdapter;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

/** 圈子话题列表 */
public class CoterieTopicFragment extends ClientPage {
    protected CoterieTopicAdapter adapter;
    /**
     * Both branches issue a level-1 request, or mark the adapter's load-more as ended when
     * prepareRequest refuses; a set noMoreData flag is only cleared first.
     */
    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            if (!CoterieTopicFragment.this.noMoreData) {
                if (CoterieTopicFragment.this.prepareRequest(1)) {
                    CoterieTopicFragment.this.requestTopics();
                } else {
                    CoterieTopicFragment.this.adapter.loadMoreEnd(true);
                }
            } else {
                CoterieTopicFragment.this.noMoreData = false;
                if (CoterieTopicFragment.this.prepareRequest(1)) {
                    CoterieTopicFragment.this.requestTopics();
                } else {
                    CoterieTopicFragment.this.adapter.loadMoreEnd(true);
                }
            }
        }
    };
    /**
     * Set through setBoardParam; its level picks the request category and, at 1 or 2, hides the
     * create button, and its number and label feed the start time and the create-topic screen.
     */
    public Badge boardParam = null;
    private boolean firstLoad = true;
    DialogToast loadingDialog = null;
    /**
     * 1 while a request runs, 2 after a successful page, 0 after a failure or resetParams; onShow
     * only requests at 0, and updateEmptyState only redraws the adapter at 2.
     */
    public int loadState = 0;
    /**
     * Stamped by resetParams and compared by the task listener around loadList so a page fetched
     * before a reset is dropped.
     */
    private long lastRefreshTime = 0;
    private long selectedId = 0;
    BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            // Only taps on one specific child view trigger a like, and only when checkLogin
            // passes.
            if (view.getId() == 2131297569 && CoterieTopicFragment.this.checkLogin()) {
                TopicInfo item = CoterieTopicFragment.this.adapter.getItem(i);
                if (item != null) {
                    CoterieTopicFragment.this.doLike(item, i);
                }
            }
        }
    };
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            // listMode 1 marks the row as selected, listMode 2 opens the topic screen, and any
            // other mode ignores the tap.
            if (CoterieTopicFragment.this.listMode == 1) {
                CoterieTopicFragment.this.onItemSelected(i);
            } else if (CoterieTopicFragment.this.listMode == 2) {
                // The tapped position indexes topicData.entries to build the intent.
                Intent intentFromGroup = IntentFactory.intentFromGroup(CoterieTopicFragment.this.topicData.entries.get(i));
                TagNavigator.openTag(CoterieTopicFragment.this.getActivity(), ServerTag.ui_coteric_topic, intentFromGroup);
            }
        }
    };
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener = new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
        @Override
        public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
            // A pull asks for level 0, topics newer than the first row shown.
            if (CoterieTopicFragment.this.prepareRequest(0)) {
                CoterieTopicFragment.this.requestTopics();
            } else {
                CoterieTopicFragment.this.refreshLayout.finishRefresh();
            }
        }
    };
    protected RecyclerView recyclerView;
    protected EmptyDataDuideUser emptyView;
    protected CommonParams requestParams = new CommonParams();
    private ResultListener resultListener;
    protected ViewPagerSwipeRefreshLayout refreshLayout;
    private boolean noMoreData = false;
    public RoomPage topicData = null;
    private TaskListener topicStateListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            int i;
            // The same listener is both consumers of the queue: on the first pass (not from the
            // handler) it loads and queues the result, on the second it reads the tag, false for a
            // failure with message in key and code in value, true for success with a RoomPage in
            // key.
            if (!task.fromHandler) {
                // Snapshot taken before the load: if resetParams runs meanwhile, e.g. 1000 becomes
                // 2000, the check below fails and the result is neither queued nor applied.
                long requestTime = CoterieTopicFragment.this.lastRefreshTime;
                Task result = DataService.loadList(CoterieTopicFragment.this.requestParams, CoterieTopicFragment.this.isRefresh);
                // a newer reset happened while loading: drop this result
                if (requestTime == CoterieTopicFragment.this.lastRefreshTime) {
                    task.getOwnerQueue().addResult(result);
                    task.getOwnerQueue().cancel();
                    return;
                }
                return;
            }
            if (task.getTag() != null) {
                if (task.getTag().equals(false)) {
                    CoterieTopicFragment.this.loadState = 0;
                    CoterieTopicFragment.this.showLoadFailed();
                    // With no rows the failure shows in the empty view; with rows already listed a
                    // tip dialog shows instead and the rows stay.
                    if (CoterieTopicFragment.this.adapter.getSize() <= 0) {
                        boolean z = true;
                        // A value of Integer 800007 picks guide type 2 (no error flag, fixed
                        // message); anything else, including null, picks type 1.
                        if (task.getValue() == null || !(task.getValue() instanceof Integer) || ((Integer) task.getValue()).intValue() != 800007) {
                            z = false;
                        }
                        if (z) {
                            i = 2;
                        } else {
                            i = 1;
                        }
                        if (i == 1) {
                            // hasError makes a type-3 tap on the empty view retry a full load
                            // instead of opening topic creation.
                            CoterieTopicFragment.this.hasError = true;
                            if (task.getKey() == null) {
                                CoterieTopicFragment.this.emptyView.setMessage(ResUtils.getString(2131690282));
                            } else {
                                CoterieTopicFragment.this.emptyView.setMessage(task.getKey().toString());
                            }
                            CoterieTopicFragment.this.emptyView.setSubMessage(2131690108);
                        } else {
                            CoterieTopicFragment.this.hasError = false;
                            CoterieTopicFragment.this.emptyView.setMessage(2131690129);
                            CoterieTopicFragment.this.emptyView.setSubMessage(0);
                        }
                        CoterieTopicFragment.this.emptyView.setDuideType(i, false);
                    } else {
                        Dialogs.showTipDialog(CoterieTopicFragment.this.getActivity(), task.getKey() == null ? ResUtils.getString(2131690282) : task.getKey().toString());
                    }
                } else if (task.getTag().equals(true)) {
                    CoterieTopicFragment.this.loadState = 2;
                    CoterieTopicFragment.this.handleResult((RoomPage) task.getKey());
                }
            }
            // Runs on every handler pass, including one with a null tag, so the refresh spinner
            // always stops.
            CoterieTopicFragment.this.refreshLayout.finishRefresh();
        }
    };
    boolean isRefresh = false;
    private int listMode = 2;
    boolean isInited = false;
    boolean hasError = false;

    /**
     * what 0 carries an error text and what 1 a RecordParams with the row position in arg1; both
     * dismiss loadingDialog, which doLike creates before any message can arrive.
     */
    Handler likeHandler = new Handler() {
        @Override
        public void dispatchMessage(Message message) {
            int i = message.what;
            if (i == 0) {
                Dialogs.showTipDialog(CoterieTopicFragment.this.getActivity(), message.obj.toString());
                CoterieTopicFragment.this.loadingDialog.dismiss();
            } else if (i == 1) {
                CoterieTopicFragment.this.loadingDialog.dismiss();
                RecordParams recordParams = (RecordParams) message.obj;
                Dialogs.showMessage(CoterieTopicFragment.this.getActivity(), recordParams.isFlagged() ? 2131690202 : 2131691294);
                int position = message.arg1;
                CoterieTopicFragment.this.adapter.notifyItemChanged(position);
                // resultListener must already be set through setResultListener, as it is called
                // here without a check.
                CoterieTopicFragment.this.resultListener.onResult(recordParams.isFlagged(), CoterieTopicFragment.this.topicData.entries.get(position));
            }
            super.dispatchMessage(message);
        }
    };
    private ItemReadyListener itemSelectListener;

    public CoterieTopicFragment(BaseActivity baseActivity, int listMode) {
        super(baseActivity);
        this.listMode = listMode;
    }

    /**
     * Uses requestParams as they stand, so prepareRequest (or resetParams) must come first.
     */
    private void requestTopics() {
        this.loadState = 1;
        this.emptyView.clearDuide();
        TaskQueue taskQueue = new TaskQueue();
        TaskListener taskListener = this.topicStateListener;
        // One listener serves both stages and tells them apart by task.fromHandler.
        taskQueue.setConsumers(taskListener, taskListener);
        taskQueue.start();
    }

    /**
     * Returns 0 for a missing or empty adapter as well as for a single row; for 5 rows it returns
     * 4, which a level-1 request sends as its count.
     */
    private int getLastPosition() {
        CoterieTopicAdapter coterieTopicAdapter = this.adapter;
        if (coterieTopicAdapter == null || coterieTopicAdapter.getSize() <= 0) {
            return 0;
        }
        return this.adapter.getSize() - 1;
    }

    private void bindListeners() {
        this.refreshLayout.setOnRefreshListener(this.refreshListener);
        findView(2131297550).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoterieTopicFragment.this.openCreateTopic();
            }
        });
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewType = CoterieTopicFragment.this.emptyView.getViewType(view);
                // Guide type 2 ignores taps; a type-3 view retries or opens creation depending on
                // hasError, and any other view re-requests.
                if (CoterieTopicFragment.this.emptyView.getDuideType() != 2) {
                    if (viewType == 3) {
                        if (CoterieTopicFragment.this.hasError) {
                            CoterieTopicFragment.this.prepareRequest(-1);
                            CoterieTopicFragment.this.requestTopics();
                            return;
                        }
                        CoterieTopicFragment.this.openCreateTopic();
                        return;
                    }
                    CoterieTopicFragment.this.emptyView.clearDuide();
                    // No prepareRequest here, so the retry repeats the last level and cursor.
                    CoterieTopicFragment.this.requestTopics();
                }
            }
        });
    }

    private void initViews() {
        this.recyclerView = (RecyclerView) findView(2131297487);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        this.refreshLayout = (ViewPagerSwipeRefreshLayout) findView(2131296573);
        Badge badge = this.boardParam;
        if (badge != null) {
            // Levels 1 and 2 hide the create-topic button.
            short s = badge.level;
            if (s == 1 || s == 2) {
                findView(2131297550).setVisibility(View.GONE);
            }
        }
        this.emptyView = (EmptyDataDuideUser) findView(2131297488);
        this.emptyView.setAttachedView(this.refreshLayout);
    }

    private void showLoadFailed() {
        BaseQuickAdapter baseQuickAdapter = this.adapter;
        if (baseQuickAdapter != null) {
            baseQuickAdapter.loadMoreFail();
        }
    }

    private void setupAdapter() {
        // Each call starts a fresh empty topicData, but the adapter is built only once, backed by
        // the first entries list and tied to the recycler view for load-more.
        this.topicData = new RoomPage();
        this.topicData.entries = new ArrayList<>();
        if (this.adapter == null) {
            this.adapter = new CoterieTopicAdapter(this.topicData.entries, this.listMode);
            this.adapter.setCurrentTopicId(this.selectedId);
            if (this.listMode == 2) {
                // In list mode 2 boardParam must already be set; the follow button shows only at
                // level 1.
                this.adapter.setShowFollowButton(this.boardParam.level == 1);
            }
            this.adapter.openLoadAnimation();
            this.adapter.setOnLoadMoreListener(this.loadMoreListener, this.recyclerView);
            this.recyclerView.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
        this.adapter.setOnItemChildClickListener(this.itemChildClickListener);
        this.adapter.setOnItemClickListener(this.itemClickListener);
    }

    /**
     * Returns false when load-more is throttled or the level is not -1, 0 or 1, and the callers
     * then skip the request.
     */
    private boolean prepareRequest(int i) {
        if (i == 1) {
            // skip loading more while the last page is recent and has nothing more
            CounterState counterState = this.topicData.user;
            // 300000 ms is five minutes: with the last page disabled and touched 2 minutes ago,
            // load-more is refused; at 6 minutes it proceeds.
            if (counterState != null && !counterState.enabled && System.currentTimeMillis() - this.topicData.user.lastTouch <= 300000) {
                return false;
            }
        }
        this.requestParams.setLevel(i);
        RoomPage roomPage = this.topicData;
        if (!(roomPage == null || roomPage.user == null)) {
            // The paging index from the last page goes out as the request status.
            this.requestParams.setStatus(this.topicData.user.index);
        }
        // Level -1 sends count 0 and timestamp 0; level 0 sends count 0 and the first row's
        // updateAt; level 1 sends the last position and the last row's updateAt.
        if (i == -1) {
            this.isRefresh = false;
            this.requestParams.count = 0;
            this.requestParams.timestamp = 0;
        } else if (i == 0) {
            this.isRefresh = true;
            this.requestParams.count = 0;
            this.requestParams.timestamp = getCursorTime(i);
        } else if (i != 1) {
            return false;
        } else {
            this.isRefresh = false;
            this.requestParams.count = getLastPosition();
            this.requestParams.timestamp = getCursorTime(i);
        }
        return true;
    }

    public void onShow() {
        if (!this.isInited) {
            init(null);
        }
        if (this.firstLoad) {
            // Only on the first show: the board number becomes the start time and resetParams
            // zeroes the cursor and sets loadState 0, so the request below runs.
            this.requestParams.setStartTime(this.boardParam.number);
            resetParams();
        }
        this.firstLoad = false;
        // An in-flight (1) or loaded (2) list is left alone on later shows.
        if (this.loadState == 0) {
            this.loadState = 1;
            prepareRequest(-1);
            requestTopics();
        }
    }

    public void openCreateTopic() {
        Intent intentIdName = IntentFactory.intentIdName(this.boardParam.number, this.boardParam.label);
        ActivityNavigator instance = ActivityNavigator.getInstance();
        instance.open(ViewType.VCreateTopic, getActivity(), intentIdName);
    }

    public TopicInfo getFirstTopic() {
        // getLastPosition is at least 0, so this condition always holds and the result is whatever
        // the adapter gives for item 0.
        if (getLastPosition() >= 0) {
            return this.adapter.getItem(0);
        }
        return null;
    }

    /**
     * Yields null when there are no items. Example: 2 items give item 1.
     */
    public TopicInfo getLastTopic() {
        if (this.adapter != null && this.adapter.getSize() > 0) {
            return this.adapter.getItem(getLastPosition());
        }
        return null;
    }

    void resetParams() {
        // The new timestamp makes any load still in flight fail the listener's check and be
        // dropped.
        this.lastRefreshTime = System.currentTimeMillis();
        this.requestParams.count = 0;
        this.requestParams.timestamp = 0;
        this.requestParams.level = 0;
        this.loadState = 0;
    }

    public void updateEmptyState() {
        if (this.adapter == null) {
            return;
        }
        if (this.loadState == 2) {
            this.adapter.notifyDataSetChanged();
        }
        // 8 and 0 are View.GONE and View.VISIBLE: the empty view shows only when the adapter has
        // no rows.
        this.emptyView.setVisibility(this.adapter.getSize() > 0 ? 8 : 0);
        // An empty level-1 board shows guide type 2, which ignores taps.
        if (this.boardParam.level == 1 && this.adapter.getSize() <= 0) {
            this.hasError = false;
            this.emptyView.setMessage(2131690129);
            this.emptyView.setSubMessage(0);
            this.emptyView.setDuideType(2, false);
        }
    }

    /**
     * Levels 0, 1 and -1 map to replace, append and full reset. Empty-view visibility follows the
     * rows in the adapter after this page is applied.
     */
    private void handleResult(RoomPage roomPage) {
        if (this.requestParams.getLevel() == 0) {
            replaceResult(roomPage);
        } else if (this.requestParams.getLevel() == 1) {
            appendResult(roomPage);
        } else {
            applyResult(roomPage);
        }
        ArrayList<TopicInfo> arrayList = roomPage.entries;
        if (this.adapter.getSize() <= 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    private synchronized void appendResult(RoomPage roomPage) {
        // The new page's user state replaces the old one, which later load-more throttling reads.
        this.topicData.user = roomPage.user;
        // A page with a count of 0 or below or null entries ends load-more instead of appending.
        if (this.topicData.user.count <= 0 || roomPage.entries == null) {
            this.adapter.loadMoreEnd(true);
        } else {
            this.adapter.addData(roomPage.entries);
            this.adapter.loadMoreComplete();
        }
    }

    private long getCursorTime(int i) {
        TopicInfo topicInfo;
        if (i == 0) {
            // Level 0 takes the newest shown topic's time, level 1 the oldest; an empty list or
            // any other level yields 0.
            TopicInfo firstTopic = getFirstTopic();
            if (firstTopic != null) {
                return firstTopic.updateAt;
            }
        } else if (i == 1 && (topicInfo = getLastTopic()) != null) {
            return topicInfo.updateAt;
        }
        return 0;
    }

    private void onItemSelected(int i) {
        TopicInfo item = this.adapter.getItem(i);
        if (item != null) {
            // Redraws every row before the listener hears of the selection.
            this.adapter.notifyDataSetChanged();
            ItemReadyListener itemReadyListener = this.itemSelectListener;
            if (itemReadyListener != null) {
                itemReadyListener.onItemReady(item);
            }
        }
    }

    private synchronized void replaceResult(RoomPage roomPage) {
        this.topicData.user = roomPage.user;
        if (this.topicData.user.count <= 0 || roomPage.entries == null) {
            this.adapter.loadMoreEnd(true);
        } else {
            // Non-empty pages replace the shown rows; an empty page leaves them and ends
            // load-more.
            this.adapter.replaceData(roomPage.entries);
            this.adapter.loadMoreComplete();
        }
    }

    @Override
    public void init(Object obj) {
        // Layout must be inflated before findView, and initViews must run before setupAdapter and
        // bindListeners, which use the recycler view, refresh layout and empty view.
        inflateLayout(2131492996);
        initViews();
        setupAdapter();
        bindListeners();
        this.isInited = true;
    }

    public void setBoardParam(Badge badge) {
        this.boardParam = badge;
        short s = this.boardParam.level;
        // Level 0 maps to coterie, 1 to user and 2 to comm; any other level leaves the category
        // unchanged.
        if (s != 0) {
            if (s == 1) {
                this.requestParams.setCategory("user");
            } else if (s == 2) {
                this.requestParams.setCategory("comm");
            }
        } else {
            this.requestParams.setCategory("coterie");
        }
    }

    private synchronized void applyResult(RoomPage roomPage) {
        this.topicData.user = roomPage.user;
        // The backing list is cleared before anything else, so an empty page leaves no rows.
        this.topicData.entries.clear();
        if (this.topicData.user.count <= 0 || roomPage.entries == null) {
            this.adapter.loadMoreEnd(true);
            this.adapter.notifyDataSetChanged();
        } else {
            this.topicData.entries.addAll(roomPage.entries);
            this.adapter.setNewData(this.topicData.entries);
            // A non-empty full reset reopens load-more after an earlier end.
            this.noMoreData = false;
            this.adapter.loadMoreComplete();
        }
        if (this.adapter.getSize() > 0) {
            this.emptyView.setVisibility(View.GONE);
            return;
        }
        this.emptyView.setVisibility(View.VISIBLE);
        // Empty results show guide type 3 with hasError false, so a tap opens topic creation;
        // level 1 uses a different message pair.
        if (this.boardParam.level == 1) {
            this.hasError = false;
            this.emptyView.setMessage(2131690129);
            this.emptyView.setSubMessage(0);
            this.emptyView.setDuideType(3, false);
            return;
        }
        this.hasError = false;
        this.emptyView.setMessage(2131690037);
        this.emptyView.setSubMessage(2131690038);
        this.emptyView.setDuideType(3, false);
    }

    private void doLike(final TopicInfo topicInfo, final int i) {
        // The loading dialog is built once and reused for later likes.
        if (this.loadingDialog == null) {
            this.loadingDialog = new DialogToast(getActivity(), false);
            this.loadingDialog.setIcon(DialogsIco.LoadIng);
            this.loadingDialog.setTextRes(0);
        }
        this.loadingDialog.showForSeconds(0);
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                // The like state and count come from the local cache keyed by topic id.
                ValueEntry entry = LocalCacheHub.getSimpleCache().getEntry(topicInfo.id, true);
                if (entry.value <= 0) {
                    // A cached count of 0 or below is seeded from the topic, e.g. 0 with followNum
                    // 7 becomes 7.
                    entry.value = topicInfo.followNum;
                }
                RecordParams recordParams = new RecordParams();
                recordParams.setId(topicInfo.id);
                // The request asks for the opposite of the cached flag, so each tap toggles.
                recordParams.setFlagged(!entry.flag);
                recordParams.position = entry.value;
                Task result = DataService.updateCount(recordParams);
                if ((Boolean) result.getTag()) {
                    // updateCount has already moved the count (unliking never takes it below 0,
                    // e.g. 3 becomes 2 and 0 stays 0) and stored it in the cache, whose entry may
                    // be this one: take its result rather than counting a second time.
                    entry.value = recordParams.position;
                    topicInfo.followNum = entry.value;
                    Message obtainMessage = CoterieTopicFragment.this.likeHandler.obtainMessage(1, recordParams);
                    obtainMessage.arg1 = i;
                    // The UI message carries the RecordParams and the row position so the handler
                    // can redraw that row.
                    CoterieTopicFragment.this.likeHandler.sendMessage(obtainMessage);
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 168);
                    // Other screens are told through EventBus channel 173 with an intent extra.
                    EventBus.getInstance().post(173, intent);
                    return;
                }
                Handler handler = CoterieTopicFragment.this.likeHandler;
                // On failure the handler shows the result key's text as a tip.
                handler.sendMessage(handler.obtainMessage(0, result.getKey().toString()));
            }
        });
        taskQueue.start();
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * The same id is a no-op; without an adapter the id is only stored and applied when
     * setupAdapter builds one, and refresh decides whether rows are redrawn now.
     */
    public void setSelectedId(long topicId, boolean refresh) {
        if (this.selectedId != topicId) {
            this.selectedId = topicId;
            CoterieTopicAdapter coterieTopicAdapter = this.adapter;
            if (coterieTopicAdapter != null) {
                coterieTopicAdapter.setCurrentTopicId(topicId);
                if (refresh) {
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void setItemSelectListener(ItemReadyListener itemReadyListener) {
        this.itemSelectListener = itemReadyListener;
    }
}
