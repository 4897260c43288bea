/*
 * Shows a paged list of topic papers in a RecyclerView, with load-more, pull-to-refresh, an
 * empty-state retry, a favourite toggle and an item menu. Each load goes through loadData, which
 * starts a TaskQueue whose one listener both performs the request, choosing comments or summary by
 * loadMode, and handles its outcome; prepareRequest sets loadType and requestParams beforehand.
 * onDataLoaded then prepends, appends or replaces rows according to loadType. paperCache holds the
 * row list shared with the adapter and the page state from the latest response. onVisible runs
 * init on first show and starts the first load, and event 173 with action 170 triggers a full
 * reload.
 */
package com.torleto.client.ui.coterie.topic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.list.CounterState;
import com.torleto.client.entity.room.RoomList;
import com.torleto.client.entity.room.detail.CotericPaperDetail;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.model.param.PaperParams;
import com.torleto.client.model.param.PostParam;
import com.torleto.client.api.DataService;
import com.torleto.client.api.UserRequests;
import com.torleto.client.ui.adapter.coterie.TopicPaperListAdapter;
import com.torleto.client.ui.feed.FeedMenu;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表
 */

public class TopicPaperListFragment extends ClientPage {
    protected TopicPaperListAdapter adapter;
    protected RecyclerView recyclerView;
    protected ViewPagerSwipeRefreshLayout refreshLayout;
    protected EmptyDataDuideUser emptyView;
    /**
     * items is the same list handed to the adapter, and replacePage changes it in place; user
     * holds the last response's page state (count, enabled, lastTouch, index).
     */
    protected RoomList paperCache;
    private String keyword = "";
    /**
     * -1 reloads everything, 0 fetches newer rows for the top, and 1 fetches more for the bottom;
     * only prepareRequest sets it.
     */
    private int loadType = -1;
    /**
     * Becomes 1 after loadAround, which switches requests to getPaperComments; otherwise
     * loadSummary is used.
     */
    private int loadMode = 0;
    protected PaperParams requestParams = new PaperParams();
    private boolean refreshing = false;
    private boolean firstShow = true;
    /**
     * 0 means idle or failed, 1 loading and 2 loaded; onVisible starts a load only at 0.
     */
    public int loadState = 0;
    /**
     * Changed only by resetRequest; a running request captures it and drops its result if the
     * value has changed.
     */
    private long lastRequestTime = 0;
    private boolean initialized = false;
    /**
     * Passed to both request calls; prepareRequest sets it to true only for loadType 0.
     */
    boolean headLoaded = false;
    private FeedMenu actionDialog = null;
    private int coterieType = 0;
    private TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // The same listener is registered for both stages: without fromHandler it performs the
            // request, and with it it applies the outcome to the UI.
            if (!task.fromHandler) {
                long loadTime = lastRequestTime;
                Task result;
                if (loadMode == 1) {
                    result = UserRequests.getPaperComments(requestParams, headLoaded);
                } else {
                    result = DataService.loadSummary(requestParams, headLoaded);
                }
                // a newer request was started meanwhile, drop this result
                if (loadTime != lastRequestTime) {
                    return;
                }
                TaskQueue taskQueue = task.getOwnerQueue();
                // The request's Task is handed to the owning queue, which is then cancelled.
                taskQueue.addResult(result);
                taskQueue.cancel();
            } else {
                if (task.getTag() != null) {
                    // On failure loadState returns to 0 so that onVisible can retry. With rows on
                    // screen the error is shown as a dialog; otherwise it goes into the empty
                    // view, whose click reloads through bindEmptyRetry.
                    if (task.getTag().equals(Boolean.FALSE)) {
                        loadState = 0;
                        failLoadMore();
                        if (adapter != null && adapter.getSize() > 0) {
                            Dialogs.showTipDialog(getActivity(), task.getKey() == null
                                    ? ResUtils.getString(R.string.error_net_unknown) : task.getKey().toString());
                        } else {
                            if (task.getKey() == null) {
                                emptyView.setMessage(ResUtils.getString(R.string.error_net_unknown));
                            } else {
                                emptyView.setMessage(task.getKey().toString());
                            }
                            emptyView.setSubMessage(R.string.retry);
                            emptyView.setDuideType(1, false);
                        }
                    } else if (task.getTag().equals(Boolean.TRUE)) {
                        loadState = 2;
                        // On success the task's key holds the RoomList for this page.
                        RoomList resultList = (RoomList) task.getKey();
                        onDataLoaded(resultList);
                    }
                }
                // Runs for every outcome, so bindRefreshLayout must have been called before any
                // result arrives.
                refreshLayout.finishRefresh();
            }
        }
    };
    BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            switch (view.getId()) {
                case R.id.feed_favorite:
                case R.id.coteric_item_favor_icon:
                    // Favouriting requires a login; the menu button does not.
                    if (!checkLogin()) {
                        return;
                    }
                    CotericPaperDetail rd = adapter.getItem(i);
                    if (rd != null) {
                        favoriteItem(rd, i);
                    }
                    break;
                case R.id.item_bottom_op:
                    RoomDetail rd2 = adapter.getItem(i);
                    if (rd2 != null) {
                        getActionDialog().showFeedMenu(view, rd2);
                    }
                    break;
            }
        }
    };
    @SuppressLint("handlerleak")
    Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // obj is the error text built in favoriteItem.
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    break;
                case 1:
                    // obj is the PostParam that was sent, and its flag picks the message; the
                    // whole list is then redrawn.
                    PostParam fp = (PostParam) msg.obj;
                    Dialogs.showMessage(getActivity(), fp.isFlagged() ? R.string.coterie_paper_favored
                            : R.string.coterie_paper_favor_canceled);
                    int paperItemIndex = msg.arg1;

                    adapter.notifyDataSetChanged();
                    break;
            }
            super.dispatchMessage(msg);
        }

    };

    // 帖子详情跳转到相应的页面
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            RoomDetail rd = adapter.getData().get(i);
            if (rd != null) {
                // A paper with topicId 0 shows an error and is not opened.
                if (rd.topicId == 0) {
                    Dialogs.showTipDialog(getActivity(), getActivity().getResources().getString(R.string.error_illegal));
                    return;
                }
                ActivityNavigator.getInstance().open(ViewType.ATopicPaperDetail, getActivity(), IntentFactory.intentIdDetail(rd.id, rd));
            }
        }
    };


    public TopicPaperListFragment(BaseActivity activity, String categoryId, int coterieType) {
        super(activity);
        this.keyword = categoryId;
        // The category id goes into every request made by this list.
        this.requestParams.category = categoryId;
        this.coterieType = coterieType;
    }

    private void loadData() {
        // Callers must call prepareRequest first, since the request uses requestParams and
        // onDataLoaded uses loadType as they stand.
        loadState = 1;
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumers(loadCallback, loadCallback);
        taskQueue.start();
    }

    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {

        @Override
        public void onLoadMoreRequested() {
            // Both branches load the same way; the second one also clears refreshing. When
            // prepareRequest refuses, the adapter is told there is nothing more to load.
            if (!refreshing) {
                if (prepareRequest(1)) {
                    loadData();
                } else {
                    adapter.loadMoreEnd(true);
                }
            } else {
                refreshing = false;
                if (prepareRequest(1)) {
                    loadData();
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        }
    };

    private int getItemCount() {
        // Returns 0 when there is no adapter or its list is null or empty.
        int cnt = 0;
        if (adapter != null) {
            List<RoomDetail> list = adapter.getData();
            if (list != null && list.size() > 0) {
                cnt = list.size();
            }
        }
        return cnt;
    }

    private void bindEmptyRetry() {
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reuses the current requestParams without calling prepareRequest again.
                emptyView.clearDuide();
                loadData();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.coteric_item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        emptyView = (EmptyDataDuideUser) findView(R.id.empty_data_view);
        emptyView.setAttachedView(recyclerView);
        // Uses whatever emptyHeight holds now, which is 0 unless setEmptyHeight ran before init.
        emptyView.setDynamicHeight(emptyHeight);
        emptyView.clearDuide();
    }

    private void failLoadMore() {
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    private void registerEvents() {
        EventRegistry reg1 = new EventRegistry();
        reg1.register(173, new EventListener() {
            @Override
            public void onEvent(Integer type, Object param, Object host) {
                if (param instanceof Intent) {
                    Intent intent = (Intent) param;
                    int action = intent.getIntExtra("nofince", -1);
                    // Only action 170 reloads from scratch; favoriteItem posts 169 on the same
                    // event, which this listener ignores.
                    if (action == 170) {
                        prepareRequest(-1);
                        loadData();
                    }
                }
            }
        });
        registerPipeListener(reg1);
    }

    private void initAdapter() {
        // A fresh RoomList and list are made on each call; a new adapter is created only when
        // there is none yet.
        paperCache = new RoomList();
        paperCache.items = new ArrayList<>();
        if (adapter == null) {
            adapter = new TopicPaperListAdapter(paperCache.items, coterieType);
            adapter.openLoadAnimation();
            adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        adapter.setOnItemChildClickListener(childClickListener);
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * Returns false to refuse a load-more when the page state is disabled and was touched within
     * five minutes: 120000 ms ago is within 300000, so it refuses, while 6 minutes ago it
     * proceeds. For any other type, loadType is stored before the switch.
     */
    private boolean prepareRequest(int loadType) {
        if (loadType == 1) {
            CounterState st = paperCache.user;
            // skip loading more while the cached page state is fresh (five minutes)
            if (st != null && !st.enabled && System.currentTimeMillis() - paperCache.user.lastTouch <= 5 * 60 * 1000) {
                return false;
            }
        }
        this.loadType = loadType;
        if (paperCache != null && paperCache.user != null) {
            // When page state exists, its index is sent as the request status.
            requestParams.setStatus(paperCache.user.index);
        }
        switch (loadType) {
            case -1:
                headLoaded = false;
                requestParams.count = 0;
                requestParams.timestamp = 0L;
                return true;
            case 0:
                headLoaded = true;
                requestParams.count = 0;
                requestParams.timestamp = getCursorTime(this.loadType);
                return true;
            case 1:
                headLoaded = false;
                // A load-more sends the current row count, with the cursor at the last row's
                // updateAt.
                requestParams.count = getItemCount();
                requestParams.timestamp = getCursorTime(this.loadType);
                return true;
            default:
                return false;
        }
    }

    /**
     * On first show it runs init if needed, resets the request and shows a cleared empty view. A
     * load starts whenever loadState is 0, which includes after a failure.
     */
    public void onVisible() {
        if (firstShow) {
            if (!initialized) {
                init(null);
            }
            resetRequest();
            emptyView.clearDuide();
            emptyView.setVisibility(View.VISIBLE);
        }
        firstShow = false;
        if (loadState == 0) {
            loadState = 1;
            prepareRequest(-1);
            loadData();
        }
    }

    public FeedMenu getActionDialog() {
        // Built once on first use with the page's activity and reused after that.
        if (actionDialog == null) {
            new FeedMenu();
            actionDialog = FeedMenu.withContext(getActivity());
        }
        return actionDialog;
    }

    public CotericPaperDetail getFirstItem() {
        CotericPaperDetail rd = null;
        if(getItemCount() >= 0){
            rd = adapter.getItem(0);
        }
        return rd;
    }

    public CotericPaperDetail getLastItem() {
        CotericPaperDetail cpd = null;
        // Returns null when the list is empty.
        if (getItemCount() > 0) {
            cpd = adapter.getItem(getItemCount() - 1);
        }
        return cpd;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    void resetRequest() {
        headLoaded = false;
        // The new timestamp makes any loadCallback request still in flight discard its result.
        lastRequestTime = System.currentTimeMillis();
        requestParams.count = 0;
        requestParams.timestamp = 0L;
        requestParams.level = 0;
        loadState = 0;
    }

    /**
     * Type 0 prepends, type 1 appends, and -1 or any other value replaces the whole list; the
     * empty view is then shown or hidden by the adapter's size.
     */
    private void onDataLoaded(RoomList resultList) {
        if(loadType == 0) {
            prependPage(resultList);
        } else if (loadType == 1) {
            appendPage(resultList);
        } else {
            replacePage(resultList);
        }
        if(adapter.getSize() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setMessage(R.string.message_empty_data);
            emptyView.setSubMessage(0);
            emptyView.setDuideType(3, false);
        }
    }

    private synchronized void appendPage(RoomList resultList) {
        // Page state is replaced even when no rows are added; rows are appended only when the page
        // reports a count above 0.
        paperCache.user = resultList.user;
        if (paperCache.user.count > 0) {
            if (null != resultList.items) {
                adapter.addData(resultList.items);
            }
        }
        adapter.loadMoreComplete();
    }

    /**
     * Returns 0 for type -1 or when no row exists, otherwise the updateAt of the first row for
     * type 0 and of the last row for type 1.
     */
    private long getCursorTime(int loadType) {
        long timestamp = 0;
        CotericPaperDetail detail = null;
        if (loadType == 0) {
            detail = getFirstItem();
            if (detail != null) {
                timestamp = detail.updateAt;
            }
        } else if (loadType == 1) {
            detail = getLastItem();
            if (detail != null) {
                timestamp = detail.updateAt;
            }
        }
        return timestamp;
    }

    public void setCursor(long time) {
        requestParams.setStartTime(time);
    }

    private synchronized void prependPage(RoomList resultList) {
        paperCache.user = resultList.user;
        // Unlike appendPage, a count of 0 still inserts any rows returned.
        if (paperCache.user.count >= 0) {
            if (null != resultList.items) {
                adapter.addData(0, resultList.items);
            }
        }
        adapter.loadMoreComplete();
    }

    private synchronized void replacePage(RoomList resultList) {
        paperCache.user = resultList.user;
        // The shared list is cleared and refilled, then passed back to the adapter, and refreshing
        // is reset.
        paperCache.items.clear();
        if (paperCache.user.count >= 0) {
            if (null != resultList.items) {
                paperCache.items.addAll(resultList.items);
            }
        }
        adapter.setNewData(paperCache.items);
        refreshing = false;
        adapter.loadMoreComplete();
    }

    public void loadAround(long timestamp) {
        // Later requests fetch comments, starting from the given time.
        loadMode = 1;
        requestParams.setCotericePaper();
        setCursor(timestamp);
    }

    @Override
    public void init(Object param) {
        // Order matters: views, then the adapter, which needs recyclerView. initialized lets
        // onVisible skip a second init.
        inflateLayout(R.layout.page_coteric_paper_list);
        initRecyclerView();
        initAdapter();
        bindEmptyRetry();

        registerEvents();
        initialized = true;
    }

    public void bindRefreshLayout(ViewPagerSwipeRefreshLayout refreshLayout) {
        // Needed before results arrive, because every outcome calls finishRefresh on this layout.
        this.refreshLayout = refreshLayout;
        this.refreshLayout.setOnRefreshListener( refreshListener);
    }

    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener = new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
        @Override
        public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
            requestParams.count = 0;
            // Reuses the last loadType for the cursor and for onDataLoaded: after a load-more it
            // sends the last row's time with count 0, and the result is appended.
            requestParams.timestamp = getCursorTime(loadType);
            loadData();
            // The refresh indicator is closed at once, and closed again when the result arrives.
            refreshLayout.finishRefresh();
        }
    };

    private void favoriteItem(CotericPaperDetail item, final int position) {
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                // Reads the cache entry for this id. If its alternate count is 0 or less it is
                // seeded from praiseNum, for example 0 with praiseNum 7 gives 7, and the request
                // asks for the opposite of the cached alternate flag.
                DualValueEntry entry = LocalCacheHub.getItemCache().getEntry(item.id,
                        true);
                if (entry.altValue <= 0) {
                    entry.altValue = item.praiseNum;
                }
                PostParam param = new PostParam();
                param.setId(item.id);
                param.markAsPaper();
                param.position = entry.altValue;
                param.setFlagged(!entry.altFlag);
                task = DataService.updateFavorite(param);
                // On success the row's praiseNum takes the entry's count, message 1 carries the
                // row position in arg1, and event 173 is posted with nofince 169; on failure
                // message 0 carries the error text.
                if ((Boolean) task.getTag()) {
                    item.praiseNum = entry.altValue;
                    Message msg = uiHandler.obtainMessage(1, param);
                    msg.arg1 = position;
                    uiHandler.sendMessage(msg);
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 169);
                    EventBus.getInstance().post(173, intent);
                } else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(0, task.getKey() == null
                            ? ResUtils.getString(R.string.error_net_unknown) : task.getKey().toString()));
                }
            }
        });
        queue.start();
    }

    /**
     * Read by initRecyclerView, so a value set before init still takes effect.
     */
    private int emptyHeight = 0;

    public void setEmptyHeight(int height) {
        this.emptyHeight = height;
        // Applies the height at once when the empty view exists; otherwise it is used later in
        // initRecyclerView.
        if (emptyView != null) {
            emptyView.setDynamicHeight(emptyHeight);
        }
    }

    public void setEmptyHeightFromView(View view) {
        // A null view counts as height 0.
        int height = view == null ? 0 : view.getHeight();
        setEmptyHeight(height);
    }

}
