/*
 * Shows a paged, pull-to-refresh list of user entries in a RecyclerView, with a guide view
 * standing in for the list while loading, when empty or after an error. Every load takes the same
 * path: prepareRequest sets the paging fields of pageParam, and requestData starts a TaskQueue.
 * Its loadCallback first calls RecordApi.loadHistoryPage with userId, pageParam, userFilter and
 * refreshRequested, then passes the result to applyPageData or to the error display. The adapter
 * is created lazily on the first successful response. init must run before any load, and
 * loadOnShow makes sure it does.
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
import com.torleto.client.list.UserProfile;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.api.RecordApi;
import com.torleto.client.storage.UserTagDao;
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
import com.torleto.platform.tools.ResUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class NearbyUserListPage extends ClientPage {
	private RecyclerView listView;
	protected ViewPagerSwipeRefreshLayout refreshLayout;
	protected EmptyDataDuideUser emptyView;
	private NearbyUserHomeListAdapter adapter = null;
	/**
	 * Mirrors header.enabled of the last response that had a header; prepareRequest refuses a
	 * next-page request while it is false.
	 */
	private boolean hasMore = true;
	protected CommonParams pageParam = new CommonParams();
	private boolean firstLoad = true;
	/**
	 * loadOnShow starts its automatic first-page load only while the value is still 0; it becomes
	 * 2 only when the adapter is first created.
	 */
	private int loadState = 0; // 0：没有加载；1：数据加载中；2：加载完成

	/**
	 * Search preferences read in showLoading and replaced by setFilter; passed unchanged to every
	 * page request.
	 */
	UserProfile userFilter;

	public NearbyUserListPage(BaseActivity context) {
		super(context);
	}

	private void initViews() {
		refreshLayout = (ViewPagerSwipeRefreshLayout) this.findView(R.id.layout_swipe_refresh);
		refreshLayout.setOnRefreshListener(refreshListener);
		emptyView = (EmptyDataDuideUser) findView(R.id.emptyView);
		listView = (RecyclerView) this.findView(R.id.listView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		listView.setLayoutManager(layoutManager);

		DividerItemDecoration decoration = new DividerItemDecoration(getActivity(),
				                                                            1);
		decoration.setShowLastDivider(true);
		listView.addItemDecoration(decoration);
		// Links the guide view to the list it stands in for.
		emptyView.setAttachedView(listView);
	}

	private void bindEmptyClick() {
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a click reporting type 3 retries, restarting from the first page; other
				// types are ignored.
				int type = emptyView.getViewType(v);
				if(type == 3) {
					emptyView.clearDuide();
					prepareRequest(-1);
					requestData();
				}
			}
		});
	}

	/**
     * 获得history adapter中数据的数量
     * 
     * @return 返回history adapter中的数据数量
     */
    private int getDataCount() {
        // Returns 0 when no adapter exists yet or its data is null or empty, which makes
        // prepareRequest reject a next-page request.
        if (adapter != null) {
            List<EntryItem> data = adapter.getData();
            if (data != null && data.size() > 0)
                return data.size();
        }
        return 0;
    }

	
	private void requestData() {
		// A fresh queue per request; the same listener serves both consumers and tells the two
		// phases apart by task.fromHandler.
		TaskQueue queue = new TaskQueue();
		queue.setConsumers(loadCallback, loadCallback);
		queue.start();
	}
	
	private void showLoading() {
        // The filter is loaded before the first request, so a request sent without setFilter still
        // carries the stored search preferences.
        userFilter = UserTagDao.getSearchPrefs(3);
		emptyView.clearDuide();
		emptyView.setVisibility(View.VISIBLE);
	}

	void updateEmptyView() {
		// Assumes the adapter exists; this is only reached from applyPageData, after loadCallback
		// has created it.
		if (adapter.getSize() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setMessage(ResUtils.getString(R.string.searchTip_empty));
			emptyView.setSubMessage(0);
			emptyView.setDuideType(3, false);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	public void loadOnShow() {
		// On the first show only, initialise the page if needed and show the guide view as a
		// placeholder until data arrives.
		if(firstLoad) {
			if (!initialized) {
				init(null);
			}
			emptyView.clearDuide();
			emptyView.setVisibility(View.VISIBLE);
		}
		firstLoad = false;

		if(loadState == 0) {
			loadState = 1;
			prepareRequest(-1);
			requestData();
		}
	}
	
	// level: -1 first page, 1 next page
	private boolean prepareRequest(int level) {
		// Returns whether a request should be sent. For -1 the cursor is reset to count 0 and
		// timestamp 0. For 1 the cursor becomes the number of loaded rows and the id of the last
		// row: with 20 rows whose last id is 987, count is 20 and timestamp 987. Level 1 with no
		// more data or no rows returns false, and so does any other level.
		if (level == 1 && !hasMore) {
			return false;
		}
		// The level is stored even when level 1 later returns false, and loadCallback reads it
		// back to decide how to merge the response.
		pageParam.setLevel(level);
		if (level == -1) {
			refreshRequested = false;
			pageParam.count = 0;
			pageParam.timestamp = 0;
		} else if (level == 1) {
			int count = getDataCount();
			pageParam.count = count;
			refreshRequested = false;
            pageParam.timestamp = 0;
			if (count <= 0) return false;

			if (count > 0) {
				EntryItem item = adapter.getItem(count - 1);
				if (item != null) {
                    pageParam.timestamp = item.id;
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public void init(Object data) {
		// Views must be bound before showLoading and bindEmptyClick, which use emptyView;
		// initialized lets loadOnShow skip a second init.
		inflateLayout(R.layout.page_single_member_list);
		initViews();
		showLoading();
		bindEmptyClick();
		initialized = true;
	}

	boolean initialized = false;
	boolean refreshRequested = false;


	private TaskListener loadCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			// The false branch performs the request and queues its result task. The true branch
			// reads that result, whose tag is true or false and whose key holds the EntryList or
			// an error text.
			if (!task.fromHandler) {
				Task resTask = RecordApi.loadHistoryPage(userId, pageParam, userFilter, refreshRequested);
				task.getOwnerQueue().addResult(resTask);
				task.getOwnerQueue().cancel();
			} else {
				if (refreshLayout != null) {
					// Stops the pull-to-refresh spinner for both outcomes.
					refreshLayout.finishRefresh();
				}
				if (task.getTag() != null) {
					if (task.getTag().equals(false)) {
						// With rows already shown, a failure is reported as a failed load-more
						// plus a tip dialog. With none, the guide view shows the error, falling
						// back to dataError when the key is null.
						if (adapter != null && adapter.getSize() > 0){
							adapter.loadMoreFail();
							Dialogs.showTipDialog(getActivity(), task.getKey() == null
									? ResUtils.getString(R.string.dataError) : task.getKey().toString());
						} else {
							if (task.getKey() == null) {
								emptyView.setMessage(ResUtils.getString(R.string.dataError));
							} else {
								emptyView.setMessage(task.getKey().toString());
							}
							emptyView.setSubMessage(R.string.sys_reload);
							emptyView.setDuideType(10, false);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else if (task.getTag().equals(true)) {
						EntryList loaded = (EntryList) task.getKey();

						if (listView != null) {
							// The adapter is created on the first successful response; this is
							// also the only place loadState becomes 2.
							if (adapter == null) {
								adapter = new NearbyUserHomeListAdapter(getActivity(), null);
								adapter.setOnItemClickListener(itemClickListener);
								adapter.setOnLoadMoreListener(loadMoreListener, listView);
								listView.setAdapter(adapter);
								loadState = 2;
							}
							// Uses the level held in pageParam, which was set by the most recent
							// prepareRequest.
							applyPageData(pageParam.getLevel(), loaded);
						}
					}
				}
			}
		}
	};
	
	private synchronized void applyPageData(int level, EntryList result) {// for level0/1/-1 loading by list data supplement
		// Level -1 replaces the rows, 0 inserts them at the top and any other value appends them.
		// A response with no rows clears the list only for -1. A null response or header ends
		// load-more without changing hasMore.
		if (result != null && result.header != null) {
			hasMore = result.header.enabled;
			if (result.header.count > 0 && result.entries != null
					&& result.entries.size() > 0) {
				if (level == -1) {
					adapter.setNewData(result.entries);
				} else if (level == 0) {
					adapter.addData(0, result.entries);
				} else {
					adapter.addData(result.entries);
				}
			} else {  // 为空的情况
				if (level == -1) {
					adapter.setNewData(result.entries);
				}
			}

			// Tells the adapter whether more pages can be requested; updateEmptyView then hides or
			// shows the guide view from the final row count.
			if (result.header.enabled) { // 还有有更多
				adapter.loadMoreComplete();
				updateEmptyView();
			} else {
				adapter.loadMoreEnd();
				updateEmptyView();
			}
		} else {
			adapter.loadMoreEnd();
			updateEmptyView();
		}
	}

	
	/**
	 * 0 until setUserTag supplies an id; sent with every page request.
	 */
	private long userId = 0;

	public void setFilter(UserProfile filter, boolean reload) {
		// A null filter is ignored and nothing is loaded.
		if(filter != null){
			userFilter = filter;
		} else {
			return;
		}
		prepareRequest(-1);
		// With reload, autoRefresh shows the spinner and triggers refreshListener, which prepares
		// and sends the request; otherwise the request is sent directly.
		if (reload) {
			// Marks the coming refresh as programmatic so refreshListener sends refreshRequested
			// false.
			pendingRefresh = reload;
			if(refreshLayout != null)
                refreshLayout.autoRefresh(); // 下拉刷新
		} else {
			requestData();
		}
	}

	public void setUserTag(UserPersonalityTagInfo tagInfo, boolean reload) {
		if(tagInfo != null){
			userId = tagInfo.m_id;
		}else{
			return;
		}
		// Same flow as setFilter, but the changed input is the user id; a null tag is ignored.
		prepareRequest(-1);
		if (reload) {
			pendingRefresh = reload;
			if(refreshLayout != null)
                refreshLayout.autoRefresh(); // 下拉刷新
		} else {
			requestData();
		}
	}
	
	private boolean pendingRefresh = false;
	private OnRefreshListener refreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh(RefreshLayout refreshLayout) {
			prepareRequest(-1);
			// A pull by the user leaves pendingRefresh false, so refreshRequested becomes true. A
			// refresh started by setFilter or setUserTag yields false and consumes the flag.
			refreshRequested = !pendingRefresh;
			pendingRefresh = false;
			pageParam.count = 0;
			requestData();
		}
	};

	BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
		@Override
		public void onLoadMoreRequested() {
			// When no next page is possible, loadMoreEnd(true) stops further load-more calls.
			if (prepareRequest(1)) {
				requestData();
			} else {
				adapter.loadMoreEnd(true);
			}
		}
	};

	private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position){
			EntryItem item = (EntryItem) adapter.getItem(position);
			if (item != null) {
				// Opens the user info screen for the tapped row, passing item.detail with index 0.
				Intent intent = IntentFactory.intentWithIdIndex(
						item.detail, 0);
				TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, intent);
			}
		}
	};

}
