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
import com.torleto.client.ui.adapter.message.ChatPraiseListAdapter;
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
 * Page listing MessageDao type-111 rows 20 at a time, with a countdown display tied to one row at
 * a time; clearing these rows zeroes CallStats.giftCount.
 */
public class ChatPraiseFragment extends ClientPage {
	private  RecyclerView recyclerView;
	private ChatPraiseListAdapter adapter;
	protected EmptyDataDuideUser emptyView;
	private  ArrayList<ChatExtra> comments;
	/**是否首次执行onResume*/
	boolean isFirstResume = true;

	boolean isInitialized = false;

	/**
	 * Paging cursor: the serverId of the last row loaded, passed to the next loadType111Before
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
	 * One listener handles both queue stages. The fromHandler == false pass queries the database,
	 * and the true pass updates the adapter and views.
	 */
	TaskListener firstPageCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				comments = MessageDao.loadType111Before(lastId, 20);
				if (comments != null && comments.size() > 0) {
					lastId = comments.get(comments.size() - 1).serverId;
				}

				// The page is read before clearCache runs, so the first page is loaded before the
				// type-111 rows are completed.
				task.getOwnerQueue().cancel();
				clearCache();
			} else {
				adapter.setNewData(comments);
				// With an empty first page the list is hidden and load-more is never registered,
				// so no further pages are fetched.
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
				// This local shadows the field; later pages travel through addResult and getTag
				// and never replace the first-page list.
				ArrayList<ChatExtra>  comments = MessageDao.loadType111Before(lastId, 20);
				if (comments != null && comments.size() > 0) {
					lastId = comments.get(comments.size() - 1).serverId;
				}

				task.getOwnerQueue().addResult(new Task(comments));
				task.getOwnerQueue().cancel();
			} else {
				ArrayList<ChatExtra> comments = (ArrayList<ChatExtra>)task.getTag();
				// A null or empty page ends paging through loadMoreEnd.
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
	private  View rootView3;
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
					// Repeating the counting medal stops the countdown and reports type 2 to
					// listener. Another medal resets the old row before binding the new one.
					if (currentId.equals(user.medals.get(0).url)) {
						if (listener != null)
							listener.onTriple(2,null,null,null);
						resetCountdown();

						return;
					}

					resetCountdown();
				}

				rootView3 = (View)rowView;
				timeText = (TextView)rootView3.findViewById(R.id.chat_time);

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
					// isCounting is set only when this message is handled, not when it is posted.
					isCounting = true;
					rootView3.findViewById(R.id.chat_no_contact).setVisibility(View.GONE);
					rootView3.findViewById(R.id.chat_contact).setVisibility(View.VISIBLE);

					break;
			}

			super.dispatchMessage(msg);
		}
	};
	public ChatPraiseFragment(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void create() {
		super.create();

	}

	@Override
	public void markRunning() {
		// A fresh thread per call keeps the database work off the caller's thread.
		clearCacheAsync();
		super.markRunning();
	}

	/**组件将取得用户焦点
	 */
	@Override
	public void markResumed() {
		// The first resume skips the clear since markRunning already starts one.
		if (isFirstResume) {
			// 如果是第一次执行，不需要刷新Fragment
			isFirstResume = false;
		} else {
			clearCacheAsync();
		}

		super.markResumed();
	}

	void clearCache() {
		int count = MessageDao.countType111();
		// Only a nonzero count completes the rows and zeroes and broadcasts the gift counter.
		if (count > 0) {
			MessageDao.completeType111();

			CallStats.giftCount = 0;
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
		adapter = new ChatPraiseListAdapter(getActivity());
		adapter.setTripleCallback(dataCallback);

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
		// The empty view is a third of the root height, e.g. 900 px gives 300.
		emptyView.setDynamicHeight(rootView.getHeight() / 3);
		emptyView.clearDuide(); // 默认是空的，不含操作引导项
	}

	private void updateEmptyView() {
		if (adapter.getSize() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setMessage(R.string.empty_no_praise);
			emptyView.setSubMessage(0); // 独立一行来设置
			// 引入一个操作引导项
			emptyView.setDuideType(3, false);
		}
	}

	public void refreshTimer() {
		resetCountdown();
	}

	/**
	 * The first call builds the page; after that, calls only clear rows on the caller's thread.
	 */
	public void refresh() {
		if (!isInitialized)
			this.init(null);
		else {
			clearCache();
		}
	}

	@Override
	public void init(Object data) {
		int lid = 2131493165;
		// Inflate first; initViews looks up views in this layout.
		this.inflateLayout(lid);
		initViews();
		requestFirstPage();
		this.onSetupComplete();

		registerEvents();

		isInitialized = true;
	}

	private void registerEvents() {
		EventRegistry mEventRegistry = new EventRegistry();
		mEventRegistry.add(182, eventListener);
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
				int msgType = intent.getIntExtra("nofince", -1);

				// Only type 168 acts, and it uses the "localID" extra, not the "localId" read
				// above.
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
			// Inserted at index 0, the top. If no first page exists yet, nothing is added, but the
			// adapter is still refreshed.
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
		// Posted to handler rather than set directly, so the text changes on the handler's
		// thread.
		handler.sendMessage(handler.obtainMessage(1, CallStats.formatSeconds(time)));
	}

	private void resetCountdown() {
		// There is nothing to reset before dataCallback has bound a row.
		if (rootView3 == null || timeText == null)
			return;

		isCounting = false;
		rootView3.findViewById(R.id.chat_no_contact).setVisibility(View.VISIBLE);
		rootView3.findViewById(R.id.chat_contact).setVisibility(View.GONE);
		// duration is in milliseconds and is truncated to whole seconds, e.g. 59999 gives 59.
		long temp = duration / 1000;
		timeText.setText(CallStats.formatSeconds(temp));
	}
}
