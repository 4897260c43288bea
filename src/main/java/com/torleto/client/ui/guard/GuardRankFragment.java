/*
 * Loads a ranked list for the signed-in user and shows it in a recycler view, with a placeholder
 * view for errors and empty results. The first onPageShown runs init, which sets up the views,
 * resets paging and sends the first request. Each request starts a new TaskQueue. Its listener
 * runs twice: once off the handler to build the request from page and rankType, and once on the
 * handler to show either an error or the returned list.
 */
package com.torleto.client.ui.guard;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.order.PricedItem;
import com.torleto.client.model.param.GuardParam;
import com.torleto.client.api.UserRequests;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.GuardRankListAdapter;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.tools.ResUtils;
import com.torleto.platform.ui.SuperActivity;

import java.util.List;

public class GuardRankFragment extends ClientPage {
	private RecyclerView recyclerView;

	private GuardRankListAdapter guardAdapter = null;
	protected EmptyDataDuideUser emptyView;

	private boolean hasMore = true;
	/**
	 * page is an item offset, not a page number. preparePage sets it to 0 for a fresh load or to
	 * the loaded item count for the next batch.
	 */
	protected int page = 0;
	private boolean firstLoad = true;
	private int loadState = 0;

	private int rankType;
	boolean loaded = false;
	private boolean showRank = true;

	public GuardRankFragment(SuperActivity activity, int rankType, boolean showRank) {
		super(activity);
		this.rankType = rankType;
		this.showRank = showRank;
	}

	private void bindListeners() {
		View.OnClickListener buttonClickListener = new View.OnClickListener() {

			// This restarts from offset 0 only when the empty view reports type 3, the number
			// updateEmptyState passes to setDuideType for an empty result.
			@Override
			public void onClick(View view) {
				if (emptyView.getViewType(view) == 3) {
					emptyView.clearDuide();
					preparePage(-1);
					requestPage();
				}
			}
		};

		emptyView.setOnClickListener(buttonClickListener);
	}

	private TaskListener dataCallback = new TaskListener() {
		// Off the handler, rankType 1 requests type 1 and any other value requests type 0. The
		// request task is handed to the queue as its result, then the queue is cancelled. On the
		// handler, a false tag carries an optional message in the key, and a true tag carries the
		// list.
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				GuardParam params = new GuardParam();
				params.userId = UserSession.userId;
				params.page = page;
				Task newTask;
				if (rankType == 1) {
					params.type = 1;
					newTask = UserRequests.getIntimacyList(params);
				} else {
					params.type = 0;
					newTask = UserRequests.getIntimacyList(params);
				}
				task.getOwnerQueue().addResult(newTask);
				task.getOwnerQueue().cancel();
			} else {
				if (task.getTag() != null) {
					if (task.getTag().equals(false)) {
						// If rows are already shown, a failure only shows a toast so the list
						// stays visible. With no rows, the message goes into the empty view.
						if (guardAdapter != null && guardAdapter.getSize() > 0) {
							DialogUtils.showToastText(getActivity(), task.getKey() == null ? ResUtils.getString(R.string.empty_av) : task.getKey().toString());
						}else {
							if (task.getKey() == null) {
								emptyView.setMessage(ResUtils.getString(R.string.empty_av));
							} else {
								emptyView.setMessage(task.getKey().toString());
							}
							emptyView.setSubMessage(R.string.empty_str);
							emptyView.setDuideType(10, false);
						}
					} else if (task.getTag().equals(true)) {
						List<PricedItem> list = (List<PricedItem>) task.getKey();
						// A new adapter, with its listeners, is built for every successful result
						// and replaces the old one. loadMoreEnd then marks the list as finished.
						guardAdapter = new GuardRankListAdapter(getContext(), list, false, showRank);
						guardAdapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
						guardAdapter.setOnItemClickListener(itemClickListener);
						recyclerView.setAdapter(guardAdapter);
						guardAdapter.loadMoreEnd();
						updateEmptyState();
					}
				}
			}
		}
	};

	private void initViews() {
		emptyView = (EmptyDataDuideUser) findView(R.id.empty_view);
		recyclerView = (RecyclerView) findView(R.id.recycler_view);
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
		((DividerItemDecoration) itemDecoration).setDrawLastDivider(true);
		recyclerView.addItemDecoration(itemDecoration);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		emptyView.setAttachedView(recyclerView);

		// init calls bindListeners after this, and it sets another click listener on the same
		// empty view.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPage();
			}
		});
	}



	BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
		@Override
		public void onLoadMoreRequested() {
			// Example: with 20 items loaded and hasMore true, page becomes 20 and the next batch
			// is requested. If preparePage refuses, the adapter is told there is no more data.
			if (preparePage(1)) {
				requestPage();
			} else {
				guardAdapter.loadMoreEnd(true);
			}
		}
	};

	private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			PricedItem item = (PricedItem) adapter.getItem(position);
			if (item == null) return;
			TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentForItem(item.item, 0));
		}
	};

	/**
	 * Returns 0 when there is no adapter or its data list is null or empty.
	 */
	private int getDataCount() {
		if (guardAdapter != null) {
			List dataList = guardAdapter.getData();
			if (dataList != null && dataList.size() > 0) {
				return dataList.size();
			}
			return 0;
		}
		return 0;
	}

	private void requestPage() {
		TaskQueue queue = new TaskQueue();
		queue.setConsumers(dataCallback, dataCallback);
		queue.start();
	}

	private void reload() {
		emptyView.clearDuide();
		emptyView.setVisibility(View.VISIBLE);
		preparePage(-1);
		requestPage();
	}

	void updateEmptyState() {
		if (guardAdapter.getSize() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setMessage(ResUtils.getString(R.string.empty_guard_msg));

			emptyView.setSubMessage(0);
			emptyView.setDuideType(3, false);
		}
	}

	public void onPageShown() {
		// On the first show only, init runs if loaded is false, and the cleared empty view stays
		// visible until a result arrives.
		if (firstLoad) {
			if (!loaded) init(null);
			emptyView.clearDuide();
			emptyView.setVisibility(View.VISIBLE);

		}
		firstLoad = false;
		if (loadState == 0) {
			loadState = 1;
		}
	}

	// -1 starts from the beginning, 1 continues after the items already loaded
	private boolean preparePage(int mode) {
		// With no items loaded, mode 1 returns false. Any mode other than -1 or 1 also returns
		// false and leaves page unchanged.
		if ((mode == 1) && !hasMore) {
			return false;
		}
		switch (mode) {
			case -1:
				page = 0;
				break;
			case 1:
				page = getDataCount();
				if (page < 1)
					return false;
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * Order matters: initViews must find the views before reload shows the empty view and before
	 * bindListeners attaches to it.
	 */
	@Override
	public void init(Object data) {
		inflateLayout(R.layout.guard_rank_fragment);
		initViews();
		reload();
		bindListeners();
	}

}
