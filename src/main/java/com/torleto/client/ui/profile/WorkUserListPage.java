/*
 * Shows a paged list of history entries for the user id from the "tid" extra, optionally narrowed
 * by a UserProfile chosen from an action menu. One TaskListener serves both roles in each
 * TaskQueue: called outside the handler it enqueues the request, and called from the handler it
 * applies the outcome to the list or shows an error. pageParam holds the paging state.
 * setupPageParam resets it for a refresh or turns the row count and last row id into a cursor for
 * the next page, and hasMore from the latest response stops further paging. The adapter is created
 * only on the first successful response, so getDataCount and the error branch check it for null.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.api.RecordApi;
import com.torleto.client.list.UserProfile;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.WorkUserListAdapter;
import com.torleto.client.ui.feed.ActionMenuDialog;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.tools.ResUtils;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;

import java.util.List;

public class WorkUserListPage extends ClientPage {

	private TextView titleText;
	private ImageView actionButton;

	protected EmptyDataDuideUser emptyView;
	private RecyclerView listView;
	private ViewPagerSwipeRefreshLayout refreshLayout;
	private WorkUserListAdapter adapter = null;

	protected CommonParams pageParam = null;

	private long userId;
	private String tagName;

	private UserProfile filterItem = null;

	private boolean hasMore = true;

	public WorkUserListPage(BaseActivity context) {
		super(context);
	}

	private void initViews() {
		titleText = (TextView) findView(R.id.titleText);
		actionButton = (ImageView) findView(R.id.function_button);

		emptyView = (EmptyDataDuideUser) findView(R.id.empty_view);
		listView = (RecyclerView) findView(R.id.list_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		listView.setLayoutManager(layoutManager);
		DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), 1);
		decoration.setShowLastDivider(true);
		listView.addItemDecoration(decoration);
		emptyView.setAttachedView(listView);

		refreshLayout = (ViewPagerSwipeRefreshLayout) findView(R.id.refresh);
	}

	/**
	 * Returns 0 when there is no adapter yet or it holds no rows, which setupPageParam treats as
	 * nothing to page from.
	 */
	private int getDataCount() {
		if (adapter != null) {
			List data = adapter.getData();
			if (data != null && data.size() > 0)
				return data.size();
		}
		return 0;
	}

	private void loadData() {
		// Without a "tid" extra, userId stays -1 and no request is made; only the refresh
		// indicator is stopped.
		if (userId == -1){
			refreshLayout.finishRefresh();
			return;
		}
		TaskQueue queue = new TaskQueue();
		queue.setConsumers(dataCallback, dataCallback);
		queue.start();
	}
	private TaskListener dataCallback = new TaskListener() {

		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				// The request reads userId, pageParam and filterItem as they are at this point; it
				// is added to the owning queue as its result, and then the queue is cancelled.
				Task pullTask = RecordApi.loadHistoryPage(userId, pageParam, filterItem, false);
				task.getOwnerQueue().addResult(pullTask);
				task.getOwnerQueue().cancel();
			} else {
				refreshLayout.finishRefresh();
				// A null tag is ignored. false marks a failure, with the key holding the message
				// if there is one, and true marks success, with an EntryList in the key.
				if (task.getTag() == null)
					return;
				if (task.getTag().equals(false)) { // 处理错误
					// When nothing is listed yet, the error fills the empty view with a
					// tap-to-refresh prompt; when rows are already shown, only the load-more
					// footer fails and the message appears as a tip.
					if (adapter ==null || adapter.getSize() <=0) {
						emptyView.setVisibility(View.VISIBLE);
						if (task.getKey() == null)
							emptyView.setMessage(ResUtils.getString(R.string.ui_handler_load_data_exception1));
						else
							emptyView.setMessage(task.getKey().toString());
						emptyView.setSubMessage(R.string.ui_click_refresh);
						emptyView.setDuideType(10, false);
					}else {
						adapter.loadMoreFail();
						Dialogs.showTipDialog(getActivity(), task.getKey() == null
								? ResUtils.getString(R.string.ui_handler_load_data_exception1) : task.getKey().toString());
					}
				} else if (task.getTag().equals(true)) {
					EntryList result = (EntryList) task.getKey();
					if (adapter == null) {
						adapter = new WorkUserListAdapter(getActivity(), null, false);
						adapter.setOnItemClickListener(itemClickListener);
						adapter.setOnLoadMoreListener(loadMoreListener, listView);
						listView.setAdapter(adapter);
					}
					// The level is read from pageParam when the result arrives, so it is the one
					// set by the latest setupPageParam call.
					applyResult(pageParam.getLevel(), result);
				}
			}
		}

	};

	private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			EntryItem item = (EntryItem)adapter.getItem(position);
			if (item !=null){
				TagNavigator.openTag(getActivity(),ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(item.detail,0));
			}
		}
	};
	BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
		@Override
		public void onLoadMoreRequested() {
			if (setupPageParam(1)) {
				loadData();
			} else
				adapter.loadMoreEnd(true);
		}
	};

	// level: -1 refresh, 1 next page; returns whether a request should be made
	private boolean setupPageParam(int level) { // 返回值表示当前有有效数据
		// If the last response reported no more data, a next-page request is refused before
		// pageParam is changed.
		if (level == 1 && hasMore == false)
			return false;
		pageParam.setLevel(level);
		if (level == -1) {
			pageParam.count = 0;
			pageParam.timestamp = 0;
		} else if (level == 1) {
			// For the next page, the offset is the number of rows shown and the cursor is the id
			// of the last row: with 20 rows and a last id of 987, count becomes 20 and timestamp
			// 987. An empty list returns false, with both left at 0.
			int size = getDataCount();
			pageParam.count = size;
			pageParam.timestamp = 0;
			if (size <= 0)
				return false;
			if (size > 0 && adapter != null) {
				EntryItem item = adapter.getItem(size-1);
				if (item != null) {
					pageParam.timestamp = item.id;
				}
			}
		} else
			return false;
		return true;
	}

	private void refresh() {
		titleText.setText(ResUtils.formatResString(R.string.ui_user_history_list_filter_title, new Object[] {tagName}));
		// A new CommonParams is created before paging is reset, because setupPageParam writes into
		// pageParam and would throw on null.
		pageParam = new CommonParams();

		emptyView.clearDuide();
		emptyView.setVisibility(View.VISIBLE);
		setupPageParam(-1);
		loadData();
	}

	private void bindListeners() {
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch ((v.getId())) {
				case R.id.empty_view:
					// A tap reloads only when the empty view reports type 3, the type that
					// updateEmptyView sets for the no-data state.
					if (WorkUserListPage.this.emptyView.getViewType(v) == 3) {
						WorkUserListPage.this.emptyView.clearDuide();
						setupPageParam(-1);
						loadData();
					}
					break;
				case R.id.leftButton:
					getActivity().finish();
					break;
				case R.id.function_button:
					// The menu dialog is built once with selectListener and reused on later taps.
					if (selectDialog == null) {
						selectDialog = new ActionMenuDialog(getActivity(), 3);
						selectDialog.setCallback(selectListener);
						selectDialog.show();
					} else {
						selectDialog.show();
					}
					break;
				default:
					break;
				}
			}
		};
		findView(R.id.leftButton).setOnClickListener(l);
		actionButton.setOnClickListener(l);
		emptyView.setOnClickListener(l);

		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
			@Override
			public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
				WorkUserListPage.this.setupPageParam(-1);
				WorkUserListPage.this.loadData();
			}
		});

	}

	private ActionMenuDialog selectDialog;
	TripleCallback selectListener = new TripleCallback() {
		@Override
		public void onTriple(int index, Object result, Object value1, Object value2) {
			switch (index) {
			case 3:
				// Choosing a filter stores it and resets paging; autoRefresh then fires the
				// refresh listener, which loads the first page with the new filter.
				filterItem = (UserProfile) result;
				setupPageParam(-1);
				refreshLayout.autoRefresh();
				break;

			}
		}
	};

	@Override
	public void create() {
		super.create();
	}



	/**
	 * Called only from applyResult, after the adapter has been created.
	 */
	void updateEmptyView(){
		if (adapter.getSize()>0)
			emptyView.setVisibility(View.GONE);
		else{
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setMessage(ResUtils.getString(R.string.ui_author_video_empty_tip));
			emptyView.setSubMessage(0);
			emptyView.setDuideType(3, false);
		}
	}
	@Override
	public void init(Object obj) {
		setContentView(R.layout.page_user_filter_work_list);

		Intent intent = getIntent();
		userId = intent.getLongExtra("tid", -1);
		tagName =intent.getStringExtra("tagName");

		initViews();

		refresh();
		bindListeners();
	}

	private synchronized void applyResult(int level, EntryList result) {
		// A missing result or header ends load-more and leaves hasMore and the rows unchanged.
		if (result == null || result.header == null) {
			adapter.loadMoreEnd();
			updateEmptyView();
			return;
		}
		// hasMore follows header.enabled and decides whether the next setupPageParam(1) is
		// allowed.
		hasMore = result.header.enabled;
		if (result.header.count > 0 && result.entries != null && result.entries.size() > 0) {
			// Level -1 replaces the rows, 0 inserts at the top, and any other level appends. A
			// refresh that returns no entries still replaces the rows, which clears the list.
			if (level == -1)
				adapter.setNewData(result.entries);
			else if (level == 0)
				adapter.addData(0, result.entries);
			else
				adapter.addData(result.entries);
		} else {
			if (level == -1)
				adapter.setNewData(result.entries);
		}

		// Load-more stays available only while header.enabled is true; in both cases the empty
		// view is updated to match the row count.
		if (result.header.enabled){
			adapter.loadMoreComplete();
			updateEmptyView();
		}
		else{
			adapter.loadMoreEnd();
			updateEmptyView();
		}
	}
}
