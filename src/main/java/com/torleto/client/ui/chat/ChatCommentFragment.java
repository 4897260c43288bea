package com.torleto.client.ui.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.call.CallStats;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.adapter.message.ChatCommentListApapter;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.MLinearLayoutManager;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;

import java.util.ArrayList;

/**
 * Page listing MessageDao type-110 rows 20 at a time, with a countdown display tied to one row at
 * a time; clearing these rows zeroes CallStats.videoCount.
 */
public class ChatCommentFragment extends ClientPage {
	private  RecyclerView recyclerView;
	private ChatCommentListApapter adapter;
	protected EmptyDataDuideUser emptyView;
	private  ArrayList<ChatExtra> comments;
	/**是否首次执行onResume*/
	boolean isFirstResume = true;

	boolean isInitialized = false;

	/**
	 * Paging cursor: the serverId of the last row loaded, passed to the next loadType110Before
	 * call; 0 for the first page.
	 */
	long lastId = 0;

	BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
		@Override
		public void onLoadMoreRequested() {
			loadMore();
		}
	};

	/**
	 * The same listener serves both queue stages. The fromHandler == false pass reads the
	 * database, and the true pass applies the result to the adapter and views.
	 */
	TaskListener firstPageCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				comments = MessageDao.loadType110Before(lastId, 20);
				if (comments != null && comments.size() > 0) {
					lastId = comments.get(comments.size() - 1).serverId;
				}

				// The page is read before clearCache runs, so the first page is loaded before the
				// type-110 rows are completed.
				task.getOwnerQueue().cancel();
				clearCache();
			} else {
				adapter.setNewData(comments);
				// An empty first page hides the list and never registers the load-more listener,
				// so no further pages are requested.
				if (comments.size() <= 0) {
					if (recyclerView != null)
						recyclerView.setVisibility(View.GONE);
				}
				else
					adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);

				updateEmptyView();
			}
		}
	};

	TaskListener loadMoreCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				// This local shadows the field, so later pages reach the adapter through addResult
				// and getTag and leave the first-page list untouched.
				ArrayList<ChatExtra>  comments = MessageDao.loadType110Before(lastId, 20);
				if (comments != null && comments.size() > 0) {
					lastId = comments.get(comments.size() - 1).serverId;
				}

				task.getOwnerQueue().addResult(new Task(comments));
				task.getOwnerQueue().cancel();
			} else {
				ArrayList<ChatExtra> comments = (ArrayList<ChatExtra>)task.getTag();
				// A null or empty page calls loadMoreEnd, which stops further load-more requests.
				if (comments != null && comments.size() > 0) {
					adapter.addData(comments);
					adapter.loadMoreComplete();
				} else
					adapter.loadMoreEnd();

				updateEmptyView();
			}
		}
	};

	/**
	 * 倒计时相关
	 * */
	private boolean isCounting = false;
	private String currentId = "";
	private long duration = 0;
	TripleCallback listener = null;
	private  TextView timeText;
	private  View rootView2;
	/**
	 * Only type 1 acts. profile must be a UserProfile with at least one medal, and rowView the row view
	 * holding chat_time, chat_no_contact and chat_contact.
	 */
	TripleCallback dataCallback = new TripleCallback() {
		@Override
		public void onTriple(int type, Object obj1, final Object profile, Object rowView) {
			if (type == 1 ) {
				UserProfile user = (UserProfile) profile;
				if (isCounting) {
					// The same medal while counting turns the countdown off and reports type 2 to
					// listener. A different medal resets the old row first, then starts on the new
					// one.
					if (currentId.equals(user.medals.get(0).url)) {
						if (listener != null)
							listener.onTriple(2,null,null,null);
						resetCountdown();

						return;
					}

					resetCountdown();
				}

				rootView2 = (View)rowView;
				timeText = (TextView)rootView2.findViewById(R.id.chat_time);

				duration = user.medals.get(0).duration;
				currentId = user.medals.get(0).url;
				if (!isCounting) {
					showCountdownHint();
					if (listener != null)
						listener.onTriple(1,profile,null,null);
				}

			}
		}
	};

	// 倒计时显示
	/**
	 * 1更新时间，2开始倒计时
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// 更新时间
					if (timeText != null) {
						String hint = (String) msg.obj;
						if (hint != null)
							timeText.setText(hint);
					}

					break;
				case 2:
					// 开始倒计时
					if (StringUtils.isEmpty(currentId)) {
						break;
					}
					// isCounting becomes true only when this message runs, not when
					// showCountdownHint posts it.
					isCounting = true;
					rootView2.findViewById(R.id.chat_no_contact).setVisibility(View.GONE);
					rootView2.findViewById(R.id.chat_contact).setVisibility(View.VISIBLE);

					break;
			}

			super.dispatchMessage(msg);
		}
	};
	public ChatCommentFragment(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void create() {
		super.create();

	}

	@Override
	public void markRunning() {
		// Runs on a new thread each time, so the database work stays off the caller's thread.
		clearCacheAsync();
		super.markRunning();
	}

	/**组件将取得用户焦点
	 */
	@Override
	public void markResumed() {
		// The first resume skips the clear because markRunning already starts one.
		if (isFirstResume) {
			// 如果是第一次执行，不需要刷新Fragment
			isFirstResume = false;
		} else {
			clearCacheAsync();
		}

		super.markResumed();
	}

	void clearCache() {
		// Rows are completed and the video counter is zeroed and broadcast only when rows exist;
		// with a count of 0 nothing is notified.
		int count = MessageDao.countType110();
		if (count > 0) {
			MessageDao.completeType110();

			CallStats.videoCount = 0;
			CallStats.notifyCountsChanged();
		}
	}

	void clearCacheAsync() {
		new Thread() {
			public void run() {
				clearCache();
			}
		}.start();
	}

	private void loadMore() {
		TaskQueue queue = new TaskQueue();
		queue.setConsumers(loadMoreCallback, loadMoreCallback);
		queue.start();
	}

	private void initViews() {
		adapter = new ChatCommentListApapter(getActivity());
		adapter.setActionListener(dataCallback);

		recyclerView = (RecyclerView) findView(R.id.recyclerView);
		MLinearLayoutManager recyclerViewLayoutManager = new MLinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(recyclerViewLayoutManager);
		DividerItemDecoration divider = new DividerItemDecoration(getActivity(),
				1);
		divider.setShowLastDivider(true);
		recyclerView.addItemDecoration(divider);
		recyclerView.setAdapter(adapter);

		emptyView = (EmptyDataDuideUser) findView(R.id.empty_data);
		emptyView.setAttachedView(recyclerView);
		// The empty view is a third of the root height, e.g. 1200 px gives 400.
		emptyView.setDynamicHeight(rootView.getHeight() / 3);
		emptyView.clearDuide(); // 默认是空的，不含操作引导项
	}

	private void updateEmptyView() {
		if (adapter.getSize() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setMessage(R.string.empty_notifies);
			emptyView.setSubMessage(0); // 独立一行来设置
			// 引入一个操作引导项
			emptyView.setDuideType(3, false);
		}
	}

	public void refreshTimer() {
		resetCountdown();
	}

	/**
	 * Only the first call builds the page; later calls only clear rows, on the caller's thread.
	 */
	public void refresh()  {
		if (!isInitialized)
			this.init(null);
		else {
			clearCache();
		}
	}

	@Override
	public void init(Object data) {
		int lid = 2131493165;
		// The layout must be inflated before initViews, which looks up views in it.
		this.inflateLayout(lid);
		initViews();
		requestFirstPage();
		this.onSetupComplete();

		registerEvents();

		isInitialized = true;
	}

	private void registerEvents() {
		EventRegistry mEventRegistry = new EventRegistry();
		mEventRegistry.add(181, eventListener);
		registerPipeListener(mEventRegistry);
	}
	EventListener eventListener = new EventListener() {

		@Override
		public void onEvent(Integer eventType, Object data, Object data2) {
			if (data instanceof Intent) {
				Intent intent = (Intent) data;
				long uid = intent.getLongExtra("uid", 0);
				long gid = intent.getLongExtra("gid", 0);

				long chatRoomId = intent.getLongExtra("chatRoomId", 0);
				long localId = intent.getLongExtra("localId", 0);
				// Only type 168 acts. Its row is found by the "localID" extra, which is separate
				// from the "localId" read above.
				int msgType = intent.getIntExtra("nofince", -1);

				if (msgType == 168) {
					long localID = intent.getLongExtra("localID", 0);
					int state = intent.getIntExtra("state", 0);
					insertComment(localID, state);
				}
			}
		}

	};

	private void onSetupComplete() {

	}

	private void requestFirstPage() {
		TaskQueue queue = new TaskQueue();
		queue.setConsumers(firstPageCallback, firstPageCallback);
		queue.start();
	}

	public void insertComment(long serverId, int smsState) {
		ChatExtra chatExtra = MessageDao.findMessage(serverId);
		if (chatExtra != null) {
			// New entries go to index 0, the top of the list. With no first page loaded yet,
			// nothing is added, but the adapter is still refreshed.
			if (comments != null)
				comments.add(0, chatExtra);
			adapter.notifyDataSetChanged();

			updateEmptyView();
		}
	}

	public void setListener(TripleCallback listener) {
		this.listener = listener;
	}

	/**
	 * 显示倒计时的提示文字
	 */
	private void showCountdownHint() {

		if (!StringUtils.isEmpty(currentId)) {
			handler.sendMessage(handler.obtainMessage(2));
		}
	}

	public void showTime(long time) {
		// Posts the formatted text to handler instead of setting it directly, so the view is
		// updated on the handler's thread.
		handler.sendMessage(handler.obtainMessage(1, CallStats.formatSeconds(time)));
	}

	private void resetCountdown() {
		// There is nothing to reset until a row has been bound through dataCallback.
		if (rootView2 == null || timeText == null)
			return;

		isCounting = false;
		rootView2.findViewById(R.id.chat_no_contact).setVisibility(View.VISIBLE);
		rootView2.findViewById(R.id.chat_contact).setVisibility(View.GONE);
		// duration is in milliseconds and integer division truncates, e.g. 90500 gives 90 seconds.
		long temp = duration / 1000;
		timeText.setText(CallStats.formatSeconds(temp));
	}
}
