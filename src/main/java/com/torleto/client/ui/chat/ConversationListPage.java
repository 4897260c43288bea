package com.torleto.client.ui.chat;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStats;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.message.MessageListAdapter;
import com.torleto.client.ui.NotificationHelper;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.MLinearLayoutManager;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.MenuDialog;
import com.torleto.client.widget.dialog.TodayFateDialog;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.AlertManager;
import com.torleto.platform.tools.ResUtils;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import java.util.ArrayList;
import java.util.List;

/**
 *  会话列表页面 ： 
 */
public class ConversationListPage extends ClientPage {

	private RecyclerView listView;
	private MessageListAdapter adapter;
	private TextView countText;

	protected EmptyDataDuideUser emptyView;
	
	/**
	 * 会话列表
	 * */
	private ArrayList<ChatExtra> conversations;
	/**
	 * Set only at the end of init, so markResumed does nothing until the views, data load and
	 * listeners exist.
	 */
	boolean initialized = false;

	public ConversationListPage(BaseActivity activity) {
		super(activity);
	}

	private void initViews() {
		adapter = new MessageListAdapter(getActivity());
		adapter.setCodeCallback(new CodeCallback() {

			@Override
			public void onCode(int code, Object data) {

				// Only code 1 with a Long payload is handled, and only positive uids that
				// SystemUsers reports as primary open the user info page.
				if (code == 1 && data instanceof Long) {
					long uid = (Long) data;
					if (uid > 0 && SystemUsers.isPrimaryUser(uid)) {

						TagNavigator.openTag(getContext(), ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(uid, 0));
					}
				}
			}
		});

		listView = (RecyclerView) this.findView(R.id.listview);
		MLinearLayoutManager linearLayoutManager = new MLinearLayoutManager(getActivity());
		listView.setLayoutManager(linearLayoutManager);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
		itemDecoration.setDrawLastDivider(true);
		listView.addItemDecoration(itemDecoration);
		listView.setAdapter(adapter);

		countText = (TextView) this.findView(R.id.text);
		emptyView = (EmptyDataDuideUser) this.findView(R.id.toatlEmptyView);
		emptyView.clearDuide();
	}

	private void bindListeners() {

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {

				case R.id.backBtn:
					getActivity().finish();
					break;

				case R.id.text:

					// The dialog opens only when there are conversations; each row's sendTime is
					// used as the uid for the user detail lookup.
					if (conversations != null && conversations.size() > 0) {
						List<UserDetail> items = new ArrayList<>();
						for (ChatExtra item : conversations) {
							items.add(CallDataHolder.getInstance().getUserDetail(item.sendTime));
						}
						TodayFateDialog dialog = new TodayFateDialog(getContext(), 2);
						dialog.setItems(items);
						dialog.show();
					}
					break;
				}
			}
		};

		findView(R.id.backBtn).setOnClickListener(clickListener);
		this.countText.setOnClickListener(clickListener);
		adapter.codeCallback = adapterListener;
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

				ChatExtra chatExtra = ConversationListPage.this.adapter.getConversation(position);
				if (chatExtra != null) {

					openChat(chatExtra);
				}
			}
		});

		adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

				if (position >= 0) {
					ChatExtra itemData = ConversationListPage.this.adapter.getItem(position);
					ConversationListPage.this.showItemMenu(position, itemData);
				}
				// Returns false, so the long press is not reported as consumed.
				return false;
			}
		});

	}

	private void registerPipeListener() {

		EventRegistry events = new EventRegistry();
		// This page listens only on event 180; every case is then picked by the "nofince" extra.
		events.register(180, pipeListener2);
		registerPipeListener(events);
	}

	private void loadConversations() {

		TaskQueue queue = new TaskQueue();
		// The same listener serves both stages; onTaskDone tells them apart by task.fromHandler.
		queue.setConsumers(dataLoadListener, dataLoadListener);
		queue.start();
	}

	@Override
	public void create() {
		super.create();
	}

	@Override
	public void init(Object data) {

		inflateLayout(R.layout.conversation_activity);

		// initViews must run first: the load listener and bindListeners both use adapter,
		// countText and emptyView.
		initViews();
		loadConversations();
		bindListeners();
		registerPipeListener();
		initialized = true;
	}

	@Override
	public void markResumed() {
		super.markResumed();
		if (!initialized) {
			return;
		}

		AlertManager.getInstance().stopAll();
	}

	/**
	 * 会话更新, type为6时将新消息状态的会话设置为已读
	 */
	public void onConversationUpdate(long sendTime, int type) {

		ChatExtra item = MessageDao.findMessage(sendTime);
		if (item != null) {

			// Type 6 turns a status 5 conversation into status 6 and clears its priority.
			if (type == 6 && item.status == 5) {
				// 设置为已读
				item.status = 6;
				item.priority = 0;
			}

			int index = findIndexByUid(item.sendTime);
			if (index == -1) {

				if (conversations != null) {

					// A new conversation goes to the top; the list is re-sorted only when
					// isSaveDue allows it.
					conversations.add(0, item);

					if (isSaveDue()) {
						MessageDao.sortMessages(conversations);
					}
					notifyRowChanged(-1);
				}

			} else {

				if (conversations != null) {

					// The row keeps its old content, and a status 5 update raises priority by one
					// over the old row.
					item.content = conversations.get(index).content;
					if (item.status == 5) {
						item.priority = conversations.get(index).priority + 1;
					}

					conversations.remove(index);
					conversations.add(0, item);
					if (isSaveDue()) {
						MessageDao.sortMessages(conversations);
					}
					notifyRowChanged(-1);
				}
			}
		}
	}

	/**
	 * 更新会话未读数量
	 */
	public void updateUnreadCount(long uid, int count) {

		// 找到索引
		int index = findIndexByUid(uid);
		if (index > -1) {

			// Only rows with positive priority change. With priority 5: count 2 gives 3, count 7
			// gives 0 after clamping, and count 0 or less gives 0.
			int model = conversations.get(index).priority;
			if (model > 0) {

				model = count > 0 ? model - count : 0;
				model = model >= 0 ? model : 0;

				ChatExtra item = conversations.get(index);
				if (item != null) {

					item.priority = model;
					item.status = 6;
				}

				notifyRowChanged(index);
			}
		}
	}

	public void clearAllConversations() {

		// 全部清除
		if (conversations != null) {

			// Every entry is handled and the list emptied while the lock is held.
			synchronized (conversations) {

				int number = conversations.size();
				for (int i = 0; i < number; i++) {

					// 获取会话
					ChatExtra chat = conversations.get(i);
					// Only entries with positive priority are recorded before the list is cleared.
					if (chat != null && chat.priority > 0) {
						// 当前会话包括未读的
						CallStats.addCallRecordAndNotify(chat.sendTime, chat.priority, false, false);
					}

					MessageDao.deleteByChat(chat.sendTime, UserSession.isSpecialUser(chat.sendTime));
				}

				// 删除会话
				conversations.clear();
				if (listView != null) {

					listView.setVisibility(View.GONE);
				}
				CallStats.resetAudioCount();
				NotificationHelper.cancelNotification(5);
			}
			// Once cleared, the page broadcasts a close and finishes, but only if the list was
			// loaded.
			sendCloseBroadcast();
			getActivity().finish();
		}
	}

	boolean isSaveDue() {

		// True once more than 10000 ms have passed since lastSaveTime. With lastSaveTime 1000, a
		// time of 11001 gives true and exactly 11000 gives false.
		return (System.currentTimeMillis() - (lastSaveTime + 10000)) > 0;
	}

	long lastSaveTime = 0;

	CodeCallback adapterListener = new CodeCallback() {

		@Override
		public void onCode(int code, Object data) {
			ChatExtra chat = (ChatExtra) data;

		}
	};

	/**
	 * 对话数据集-加载监听器
	 * */
	TaskListener dataLoadListener = new TaskListener() {

		@Override
		public void onTaskDone(Task task) {

			// The non-handler stage loads the list and cancels the queue; the handler stage binds
			// it to the adapter.
			if (!task.fromHandler) {

				// 加载会话列表
				conversations = MessageDao.loadRecentList();

				task.getOwnerQueue().cancel();

			} else {

				// 初始化数据
				adapter.setData(conversations);

				// 隐藏引导窗口
				emptyView.setVisibility(View.GONE);

				// 没有会话时隐藏列表
				if (conversations.size() <= 0) {

					if (listView != null) {

						listView.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	void sendCloseBroadcast() {

		Intent intent = new Intent();
		// Posted on event 178 with the same extra keys the pipe listener reads.
		intent.putExtra("nofince", 180);
		intent.putExtra("gid", 0);
		intent.putExtra("uid", 73L);
		EventBus.getInstance().post(178, intent);
	}

	EventListener pipeListener2 = new EventListener() {

		@Override
		public void onEvent(Integer code, Object source, Object eventData) {

			if (source instanceof Intent) {

				final Intent intent = (Intent) source;
				long uid = intent.getLongExtra("uid", 0);
				long gid = intent.getLongExtra("gid", 0);
				long chatRoomId = intent.getLongExtra("chatRoomId", 0);
				long localId = intent.getLongExtra("localId", 0);

				// A missing "nofince" gives -1, which matches no case. Case 171 reads "localID",
				// not the "localId" read above.
				switch (intent.getIntExtra("nofince", -1)) {

				case 172:
					updateUnreadCount(uid, intent.getIntExtra("count", 0));
					break;

				case 173:
					removeConversation(uid, false);
					break;

				case 171:
					onConversationUpdate(intent.getLongExtra("localID", 0), intent.getIntExtra("state", 0));
					break;

				case 168:// 用户昵称更新
					updateNickname(uid, intent.getStringExtra("nickName"));
					break;

				case 170:
					updateMsgState(uid, intent.getStringExtra("msgID"), intent.getIntExtra("state", 0));
					break;

				case 174: // 显示等待框
					// While this flag is set, removeItem leaves the loading dialog up; event 175
					// only clears the flag.
					loadingShown = true;
					showLoading();
					break;

				case 175:
					loadingShown = false;
					break;
				}
			}
		}
	};

	private boolean loadingShown = false;
	DialogToast loadingDialog;

	private void showLoading() {

		// Created once and reused on later calls.
		if (loadingDialog == null) {

			loadingDialog = new DialogToast(getContext(), false);
			loadingDialog.setIcon(DialogsIco.LoadIng);
			loadingDialog.setText(ResUtils.getString(R.string.wait_a_moment));
		}
		loadingDialog.showShort();
	}

	private void hideLoading() {

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 长按
	 * */
	private void showItemMenu(int itemPosition, ChatExtra itemData) {

		// The ids 0, 1 and 2 must match the switch in ConversationMenuListener.
		ArrayList<TipDialogInfo> items = new ArrayList<TipDialogInfo>(4);
		items.add(new TipDialogInfo(0, R.string.enter_chat));
		items.add(new TipDialogInfo(1, R.string.delete_chat));
		items.add(new TipDialogInfo(2, R.string.clear_all));
		MenuDialog menuDialog = new MenuDialog(getActivity());
		menuDialog.setCanceledOnTouchOutside(true);
		// The listener reads the conversation back from this extra, not from the position.
		menuDialog.setExtra(itemData);
		menuDialog.setMenuItems(items, true);
		menuDialog.setItemClickListener(new ConversationMenuListener(this, itemPosition));
		menuDialog.show();
	}

	void openChat(ChatExtra chat) {

		// Conversations of type 24 do not open a chat.
		if (chat.type != 24) {

			TagNavigator.openTag(getActivity(), ServerTag.open_chat, IntentFactory.intentFromGroup(chat));
		}
	}

	void removeItem(ChatExtra item, int position, boolean notifyCall, boolean notifyDb) {

		if (conversations != null) {
			// 移除会话
			item = conversations.get(position);
			removeRow(position);

			// 如果是最后一条记录，就需要把通知关闭
			if (conversations.size() <= 0) {

				if (listView != null) {

					listView.setVisibility(View.GONE);
				}
				NotificationHelper.cancelNotification(5);
			}

			if (item != null) {

				if (notifyDb) {
					// 需要删除消息记录
					MessageDao.deleteMessageById(item.sendTime);
				}

				// The record is added only for unread entries and only when notifyCall is set.
				if (item.priority > 0 && notifyCall) {

					CallStats.addCallRecord(item.sendTime, item.priority);
				}
			}
			
			if (!loadingShown)
				hideLoading();

			// 当前界面没有会话，关闭界面
			if (conversations.size() <= 0) {

				//关闭当前会话
				sendCloseBroadcast();
				getActivity().finish();
			}
		}
	}

	public void removeConversation(long uid, boolean notifyDb) {

		// 找到索引
		int index = findIndexByUid(uid);
		if (index > -1) {
			// 移除会话
			removeItem(null, index, true, notifyDb);
		}
	}

	/**
	 * 根据用户uid查找会话索引
	 */
	private int findIndexByUid(long uid) {

		int size = -1;
		if (conversations != null && conversations.size() > 0) {

			final int count = conversations.size();
			for (int i = 0; i < count; i++) {

				ChatExtra chat = conversations.get(i);
				// Matches only rows with createdAt 0 and sendTime equal to uid. Returns the first
				// match, or -1 when there is none or the list is null or empty.
				if (chat != null && chat.createdAt == 0 && chat.sendTime == uid) {
					size = i;
					break;
				}
			}
		}
		return size;
	}

	/**
	 * 昵称更新通知
	 * 
	 */
	public void updateNickname(long uid, String nickname) {

		// Non-positive uids are ignored.
		if (uid <= 0) {
			return;
		}

		// 查询会话
		int index = findIndexByUid(uid);
		if (index > -1 && conversations != null) {

			ChatExtra item = conversations.get(index);
			if (item != null) {
				// 不同则更新
				if (!TextUtils.isEmpty(nickname) && !nickname.equals(item.title)) {
					item.title = nickname;
				}

				// 刷新列表
				notifyRowChanged(index);
			}
		}
	}

	/**
	 * 更新消息发送状态
	 */
	public void updateMsgState(long uid, String msgID, int state) {

		// 查询会话
		int index = findIndexByUid(uid);
		// Only the row whose prefix equals msgID is updated.
		if (index > -1 && conversations != null && conversations.get(index).prefix.equals(msgID)) {

			// 状态4只在当前状态为0时设置
			if(state == 4) {
				// State 4 overwrites only status 0; any other state always overwrites.
				if (conversations.get(index).status == 0) {
					conversations.get(index).status = state;
				}
			} else {
				conversations.get(index).status = state;
			}

			notifyRowChanged(index);
		}
	}

	void notifyRowChanged(int index) {

		if (adapter != null) {

			// A negative index, or one past the adapter count, falls back to a full refresh.
			if (index > -1) {

				if (adapter.getDataCount() > index) {

					adapter.notifyItemChanged(index);

				} else {

					adapter.notifyDataSetChanged();
				}
			} else {

				adapter.notifyDataSetChanged();
			}
		}
	}

	void removeRow(int index) {

		if (adapter != null) {

			// An index within the adapter count is removed through the adapter; otherwise the list
			// is refreshed and the entry is dropped from conversations directly.
			if (index > -1) {

				if (adapter.getDataCount() > index) {

					adapter.remove(index);
				} else {

					adapter.notifyDataSetChanged();
					if (index < conversations.size()) {

						conversations.remove(index);
					}
				}
			} else {
				adapter.notifyDataSetChanged();
				if (index < conversations.size()) {

					conversations.remove(index);
				}
			}
		}
	}
}
