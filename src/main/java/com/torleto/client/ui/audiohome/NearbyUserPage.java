/*
 * Shows a paged list of nearby users that loads only when a stored location is usable. onVisible
 * initialises the page once and starts the first reload. Pull-to-refresh, the empty-view retry,
 * event 190 and filter changes also set CommonParams, through loadPage or directly, and then call
 * requestData. requestData runs a TaskQueue whose callback first calls RecordApi.loadEntryList and
 * queues the result, then either renders it with renderPage or shows the error. Paging state
 * (hasMore, refreshing, pageParams) is shared by all these paths, and the adapter is created on
 * the first successful response.
 */
package com.torleto.client.ui.audiohome;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.storage.LocationStore;
import com.torleto.client.storage.UserTagDao;
import com.torleto.client.list.UserProfile;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.api.RecordApi;
import com.torleto.client.platform.location.DistanceUtil;
import com.torleto.client.platform.location.LocationService;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.social.NearbyUserHomeListAdapter;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class NearbyUserPage extends ClientPage {
    protected ViewPagerSwipeRefreshLayout refreshLayout;
    protected EmptyDataDuideUser emptyView;
    private RecyclerView recyclerView;
    private NearbyUserHomeListAdapter adapter = null;
    private boolean hasMore = true;
    protected CommonParams pageParams = null;
    private boolean firstLoad = true;
    /**
     * Set to 1 when onVisible starts the first load and to 2 when the first successful response
     * creates the adapter. While it is 0, onVisible will start a load.
     */
    private int loadState = 0;
    UserProfile userFilter;

    public NearbyUserPage(BaseActivity activity) {
        super(activity);
    }

    private void bindEmptyView() {
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only guide type 3 retries: it clears the guide and reloads from the first page.
                if (emptyView.getViewType(view) == 3) {
                    emptyView.clearDuide();
                    loadPage(-1);
                    requestData();
                }
            }
        });
    }

    private void initViews() {
        refreshLayout = (ViewPagerSwipeRefreshLayout) findView(R.id.natureUserSwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);

        emptyView = (EmptyDataDuideUser) findView(R.id.tvEmpty);
        recyclerView = (RecyclerView) findView(R.id.naturePageRv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
        itemDecoration.setDrawLastDivider(true);
        recyclerView.addItemDecoration(itemDecoration);

        emptyView.setAttachedView(recyclerView);

    }

    /**
     * The location counts as usable when neither coordinate equals 200 and its timestamp is 0 or
     * no older than 6 * 60 * 1000 = 360000 ms. A fix saved 5 minutes ago passes. One saved 7
     * minutes ago, or a missing location, requests a new fix, stops the refresh spinner and
     * returns false.
     */
    private boolean isCacheValid() {
        GeoPoint location = LocationStore.loadLocation();
        if (location != null) {
            if (location.getLatitude() != 200 && location.getLongitude() != 200) {
                if (location.getTimestamp() == 0 || System.currentTimeMillis() - location.getTimestamp() <= 6 * 60 * 1000) {
                    return true;
                } else {
                    LocationService.getInstance().requestLocation();
                    refreshLayout.finishRefresh();
                    return false;
                }
            } else {
                // A coordinate equal to 200 shows the location prompt as guide type 3 instead of
                // requesting a fix.
                emptyView.setMessage(ResUtils.getString(R.string.distance_request_location));
                emptyView.setSubMessage(0);
                emptyView.setDuideType(3, false);
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.finishRefresh();
                return false;
            }
        } else {
            LocationService.getInstance().requestLocation();
            refreshLayout.finishRefresh();
            return false;
        }
    }

    private TaskListener requestCallback = new TaskListener() {

        @Override
        public void onTaskDone(Task task) {
            // The queue calls this listener twice. With fromHandler false, it runs the request and
            // hands the resulting Task back through the owning queue. With fromHandler true, it
            // reacts to that result: tag false means failure with an optional message in the key,
            // and tag true means an EntryList in the key.
            if (!task.fromHandler) {// first pass: load the list and queue the result
                Task result = RecordApi.loadEntryList(pageParams, userFilter, refreshing);
                task.getOwnerQueue().addResult(result);
                task.getOwnerQueue().cancel();
            } else {
                refreshLayout.finishRefresh();
                if (task.getTag() != null) {
                    if (task.getTag().equals(false)) {
                        // When rows are already shown, the error appears as a tip dialog and the
                        // list is kept. Otherwise the empty view shows it with a tap-to-reload
                        // hint.
                        if (adapter != null && adapter.getSize() > 0) {
                            String msg = task.getKey() == null ? ResUtils.getString(R.string.api_error) : task.getKey().toString();
                            Dialogs.showTipDialog(getActivity(), msg);

                        } else {
                            if (task.getKey() == null) {
                                emptyView.setMessage(ResUtils.getString(R.string.api_error));
                            } else {
                                emptyView.setMessage(task.getKey().toString());
                            }
                            emptyView.setSubMessage(R.string.tip_tap2reload);
                            emptyView.setDuideType(10, false);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        // Runs after either branch, so when the distance mode is not 1 the
                        // distance prompt replaces whatever message was just set.
                        if (DistanceUtil.getMode() != 1) {
                            emptyView.setMessage(R.string.distance_opening);
                            emptyView.setDuideType(3, false);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else if (task.getTag().equals(true)) {
                        EntryList entryList = (EntryList) task.getKey();

                        // The adapter is created on the first successful response. This is also
                        // when loadState reaches 2.
                        if (adapter == null) {
                            adapter = new NearbyUserHomeListAdapter(getActivity(), null);
                            adapter.setOnItemClickListener(itemClickListener);
                            adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
                            recyclerView.setAdapter(adapter);

                            loadState = 2;
                        }

                        // The level set by loadPage or onRefresh decides whether the rows are
                        // replaced, prepended or appended.
                        renderPage(pageParams.getLevel(), entryList);
                    }
                }
            }
        }
    };

    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // loadPage(1) returns false when hasMore is false or the list is empty, which ends
            // load-more for good.
            if (loadPage(1)) {
                requestData();
            } else {
                adapter.loadMoreEnd(true);
            }
        }
    };

    boolean refreshing = false;
    private boolean pendingRefresh = false;
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {

            // A refresh started by onFilterChanged arrives with pendingRefresh set, so it clears
            // the flag and runs with refreshing false. A user pull runs with refreshing true.
            // Either way, loadEntryList receives the flag.
            if (!pendingRefresh) {
                refreshing = true;
            } else {
                refreshing = false;
                pendingRefresh = false;
            }

            pageParams.setLevel(-1);
            pageParams.count = 0;
            pageParams.timestamp = 0;
            requestData();//refresh
        }
    };

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter i, View view, int position) {
            EntryItem entryItem = (EntryItem) i.getItem(position);
            if (entryItem != null) {
                // Opens the profile of the tapped entry. A null item is ignored.
                TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentForItem(entryItem.detail, 0));
            }
        }
    };

    /**
     * Returns 0 when there is no adapter or its data is null or empty.
     */
    private int getItemCount() {
        int n = 0;

        if (adapter != null) {
            List<EntryItem> items = adapter.getData();
            if (items != null && items.size() > 0) {
                n = items.size();
            }
        }
        return n;
    }

    private void requestData() {
        // When the location is unusable, nothing is queued. isCacheValid has already stopped the
        // spinner.
        if (isCacheValid()) {
            TaskQueue queue = new TaskQueue();
            // The same listener fills both consumer roles and tells them apart by fromHandler.
            queue.setConsumers(requestCallback, requestCallback);
            queue.start();
        }
    }

    private void initParams() {
        // Must run after initViews, because it touches emptyView. It loads the stored search
        // preferences and fresh paging parameters.
        userFilter = UserTagDao.getSearchPrefs(2);
        pageParams = new CommonParams();

        emptyView.clearDuide();
        emptyView.setVisibility(View.VISIBLE);
    }

    void updateEmptyState() {
        // Called only from renderPage, after the adapter exists. An empty list falls back to the
        // location prompt.
        if (adapter.getSize() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setMessage(ResUtils.getString(R.string.distance_request_location));
            emptyView.setSubMessage(0);
            emptyView.setDuideType(3, false);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void onVisible() {
        // The first visible call initialises the page and shows a cleared empty view. The load
        // runs only while loadState is 0, so later visits do not reload.
        if (firstLoad) {
            if (!initialized) {
                init(null);
            }
            emptyView.clearDuide();
            emptyView.setVisibility(View.VISIBLE);
        }

        firstLoad = false;

        if (loadState == 0) {
            loadState = 1;

            loadPage(-1);
            requestData();
        }
    }

    /*
     * Sets up the paging parameters for a reload (-1) or the next page (1).
     */
    private boolean loadPage(int step) {
        // Step -1 resets count and timestamp and returns true. Step 0 only sets the level and
        // returns false. Step 1 uses the loaded item count and the id of the last item: 20 rows
        // with last id 9051 give count 20 and timestamp 9051. An empty list returns false.
        if (step == 1 && !hasMore) {
            return false;
        }

        boolean prepared = false;
        pageParams.setLevel(step);
        switch (step) {
            case -1: {
                refreshing = false;
                pageParams.count = 0;
                pageParams.timestamp = 0;
                prepared = true;
                break;
            }
            case 0: {
                break;
            }
            case 1:
                int count = getItemCount();

                refreshing = false;
                pageParams.count = getItemCount();
                pageParams.timestamp = 0;
                if (pageParams.count > 0 && adapter != null) {
                    if (count > 0) {
                        EntryItem entryItem = adapter.getItem(count - 1);
                        if (entryItem != null) {
                            pageParams.timestamp = entryItem.id;
                        }
                    }
                    prepared = true;
                }
                break;
        }
        return prepared;
    }

    @Override
    public void init(Object data) {
        // The order matters: views are found first, because initParams, bindEmptyView and the
        // event handler all use emptyView.
        inflateLayout(R.layout.fragment_nearby_home);
        initViews();
        initParams();
        bindEmptyView();
        registerEvents();

        initialized = true;
    }

    boolean initialized = false;

    private void registerEvents() {
        EventRegistry r = new EventRegistry();
        // Event 190 with an Intent reads the "nofince" extra: 168 reloads from the first page, and
        // 170 shows the distance prompt. Other values and non-Intent data are ignored.
        r.register(190, new EventListener() {
            @Override
            public void onEvent(Integer eventId, Object data, Object tag) {
                if (data instanceof Intent) {
                    int nofince = ((Intent) data).getIntExtra("nofince", -1);
                    if (nofince == 168) {

                        emptyView.clearDuide();
                        loadPage(-1);
                        requestData();
                    } else if (nofince == 170) {

                        emptyView.setMessage(ResUtils.getString(R.string.distance_opening));
                        emptyView.setSubMessage(0);
                        emptyView.setDuideType(3, false);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        super.registerPipeListener(r);
    }

    private synchronized void renderPage(int step, EntryList entryList) {
        // A missing list or header ends load-more and updates the empty view without touching the
        // rows.
        if (entryList == null || entryList.header == null) {
            adapter.loadMoreEnd();
            updateEmptyState();
            return;
        }

        // header.enabled decides whether more pages may be requested, and loadPage(1) checks it.
        hasMore = entryList.header.enabled;

        if (entryList.header.count > 0 && entryList.entries != null && entryList.entries.size() > 0) {


            // When entries are present, step -1 replaces the rows, step 0 prepends and any other
            // step appends.
            if (step == -1) {
                adapter.setNewData(entryList.entries);
            } else if (step == 0) {
                adapter.addData(0, entryList.entries);
            } else {
                adapter.addData(entryList.entries);//step=1
            }
        } else if (step == -1) {
            // A reload with no entries still replaces the data, so rows from an earlier filter
            // disappear.
            adapter.setNewData(entryList.entries);
        }

        // enabled keeps load-more open, and otherwise it is closed. Both branches then update the
        // empty view.
        if (entryList.header.enabled) {
            adapter.loadMoreComplete();
            updateEmptyState();
        } else {
            adapter.loadMoreEnd();

            updateEmptyState();
        }
    }

    /**
     * A null profile is ignored. Otherwise paging is reset first. When remote is true,
     * pendingRefresh is set so that autoRefresh leads onRefresh to run with refreshing false; when
     * it is false, the request starts directly.
     */
    public void onFilterChanged(UserProfile userProfile, boolean remote) {
        if (userProfile != null) {
            userFilter = userProfile;

            loadPage(-1);
            if (remote) {
                pendingRefresh = true;
                refreshLayout.autoRefresh();
            } else {
                requestData();
            }
        }

    }
}
