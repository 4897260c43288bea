/*
 * Shows the conversation list, fills it from MessageDao through a TaskQueue, and keeps it in step
 * with piped app events. init inflates the layout, builds the adapter and views, sets the network
 * and notification banners, starts the load, binds taps and long presses, and registers event
 * listeners, in that order. The shared state is the conversations list: event handlers and menu
 * listeners find a row through findIndex, change it, then call notifyItemChanged, which always
 * redraws the whole adapter. Removal paths also report unread counts to CallStats and may delete
 * stored messages. A long press opens a menu handled by ItemMenuListener and its confirm
 * listeners, which call back into this page.
 */
package com.torleto.client.ui.chat;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.CodeCallback;
import app.callback.ServerTagCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.call.CallStats;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.app.UserSession;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.ui.adapter.message.MessageListAdapter;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NotificationHelper;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.AdBannerLayout;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.MLinearLayoutManager;
import com.torleto.client.widget.dialog.MenuDialog;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.AlertManager;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class ConversationListPage2 extends ClientPage {
	
	
	protected EmptyDataDuideUser emptyView;
	private RelativeLayout networkErrorLayout;
	private TextView networkErrorText;
	private RelativeLayout noticePermissionLayout;
	private TextView tipText;
	private TextView permissionButton;
	private RecyclerView recyclerView;
	private AdBannerLayout adBanner;
	
	/**
	 * Shared list of rows; null until the load task fills it, so most readers check for null
	 * first. ItemMenuListener reads it directly and re-sorts it in place.
	 */
	ArrayList<ChatExtra> conversations;
	MessageListAdapter adapter;
	public boolean loaded = false;
	/**
	 * Set only at the end of init; hideEmptyView uses it to run init lazily, and markResumed skips
	 * its view work until it is set.
	 */
	boolean inited = false;
	/**
	 * Baseline for shouldRefresh; while it stays 0, the ten-second window has long passed and
	 * shouldRefresh returns true.
	 */
	long lastRefreshMillis = 0;
	FaceImageGetter faceHelper = null;
	
	/**
	 * Adapter callback for a tap on a user: only code 1 with a Long id that is positive and a
	 * primary user opens that user's profile; any other code or payload type is ignored.
	 */
	CodeCallback userClickListener = new CodeCallback() {
		@Override
		public void onCode(int nCode, Object param) {
			if (nCode == 1) {
				if (param instanceof Long) {
					long userID = (long) param;
					if(userID > 0 && SystemUsers.isPrimaryUser(userID)) {
						TagNavigator.openTag(getContext(), ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(userID, 0));
					}
				}
			}
		}};
	
	CodeCallback itemTagListener = new CodeCallback() {
		@Override
		public void onCode(int nCode, Object param) {
			ChatExtra item = (ChatExtra) param;
		}
	};
	
	/**
	 * One listener fills both consumer slots of the load queue and branches on task.fromHandler.
	 * The non-handler pass reads the list from MessageDao and cancels the queue; the handler pass
	 * hands the list to the adapter and hides the RecyclerView when the list is empty.
	 */
	TaskListener conversationLoadCallback = new TaskListener() {
		 @Override
		 public void onTaskDone(Task task) {
			  if (!task.fromHandler) {
					conversations = MessageDao.loadChatList();
					task.getOwnerQueue().cancel();
			  } else {
					adapter.setData(conversations);
					if(conversations.size() <= 0) {
						 setEmptyViewVisible(true, true);
						 if(recyclerView != null) { recyclerView.setVisibility(View.GONE); }
					}
			  }
		 }
	};
	/**
	 * Marks conversations named in the comma-separated id list carried as the task tag. A match
	 * only moves status 0 to 4, and the matched id is then taken out of the working list: with tag
	 * "12,15" and one row whose serverId is 15, the list ends as ["12"], and a second row with
	 * serverId 15 no longer matches.
	 */
	TaskListener addAdBanner = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				List<String> adIDList = null;
				boolean found = false;
				try {
					adIDList = StringUtils.splitToList(task.getTag().toString(), ",");
					if (conversations != null) {
						if (conversations.size() > 0) {
							ChatExtra item;
							for (int index = 0; index < conversations.size(); index++) {
								item = conversations.get(index);
								if (adIDList.contains(String.valueOf(item.serverId))) {
									if(item.status == 0) {
										item.status = 4;
									}
									adIDList.remove(String.valueOf(item.serverId));
									found = true;
								}
							}
						}
					}
				}catch (Exception exception) {
				}
				if( found ) {
					task.getOwnerQueue().cancel();
				}
			} else {
				// Handler pass: redraws the full list whatever rows changed.
				notifyItemChanged(-1);
			}
		}
	};
	
	
	/**
	 * Handles events registered under 178. The payload must be an Intent whose "nofince" int picks
	 * the action; a missing extra gives -1, which falls to the default no-op.
	 */
	EventListener eventReceiver = new EventListener() {
		 @Override
		 public void onEvent(Integer messageType, Object data1, Object data2) {
			  if (data1 instanceof Intent) {
					Intent intent = (Intent) data1;
					long chatUserID = intent.getLongExtra("uid", 0);
					long chatGroupID = intent.getLongExtra("", 0);
					long chatRoomID = intent.getLongExtra("chatRoomId", 0);
					long localID = intent.getLongExtra("localId", 0);
					int action = intent.getIntExtra("nofince", -1);
					switch (action) {
						case 0:
						case 4:
							refreshList();
							break;
						// Nickname updates are routed by the first positive id: group first, then
						// chat room, else user.
						case 168:
							if(chatGroupID > 0) {
								updateNickname(chatGroupID, intent.getStringExtra("nickName"));
							} else if(chatRoomID > 0) {
								updateNicknameByChatRoom(chatRoomID, intent.getStringExtra("nickName"));
							} else {
								refreshNickname(chatUserID, intent.getStringExtra("nickName"));
							}
							break;
						case 171:
							updateMessageState(chatUserID, chatGroupID, chatRoomID, intent.getStringExtra("msgID"), intent.getIntExtra("state", 0));
							break;
						case 173:
							onConversationChanged(intent.getLongExtra("localID", 0), intent.getIntExtra("state", 0));
							break;
						case 174:
							// A positive value is treated as a local id and reloads that
							// conversation; zero or less only updates the last-message time.
							long refState = intent.getLongExtra("", 0);
							if(refState <= 0) {
								updateLastMessageTime(chatUserID, chatGroupID, chatRoomID, intent.getLongExtra("timer",0));
							} else {
								onConversationChanged(refState, 0);
							}
							break;
						case 175:
							updateUnreadCount(chatUserID, chatGroupID, chatRoomID, intent.getIntExtra("count", 0));
							break;
						case 177: {
							// A fresh one-task queue carries the id list to addAdBanner, which
							// serves as both consumers.
							TaskQueue tasks = new TaskQueue();
							tasks.addTask(new Task(intent.getStringExtra("idList")));
							tasks.setConsumers(addAdBanner, addAdBanner);
							tasks.start();
							break;
						}
						case 178: {
							int errorCode = intent.getIntExtra("type", 0);
							showNetworkState(errorCode);
							break;
						}
						case 179:
							removeConversation(chatUserID, chatGroupID, chatRoomID, -1, getIntent().getBooleanExtra("zero_num", true));
							break;
						// Passes notify true and notifyData false: unread counts are still
						// reported to CallStats, but no stored messages are deleted, and a
						// special-user row stays in place because its replacement runs only with
						// notifyData.
						case 180:
							int ind = findIndex(chatUserID, chatGroupID, chatRoomID);
							if(ind > -1 ) {
								removeItemAndNotify(null, ind, true, false);
							}
							break;
						// Only user conversations are looked up here. The early return leaves the
						// row untouched when the message is found in storage and the row already
						// has status 6; otherwise the row's priority drops by one, its label is
						// replaced when its prefix equals the message id, and the audio count
						// drops by one.
						case 181:
							if(chatUserID > 0) {
								if(conversations != null) {
									if(conversations.size() > 0) {
										int index = findIndex(chatUserID, 0, 0);
										if(index >= 0 && adapter != null && adapter.getDataCount() > index) {
											String msgID = intent.getStringExtra("");
											ChatExtra item = conversations.get(index);
											ChatExtra msg = MessageDao.findMessageByUuid(msgID);
											if( msg != null && item.status == 6 ) {
												return;
											}
											item.priority --;
											
											if(!StringUtils.isEmpty(msgID) && item.prefix.equals(msgID)) {
												if(item.level == 0) {
													item.label = ResUtils.formatResString(2131689822, new Object[]{});
												} else {
													item.label = ResUtils.formatResString(2131689822, new Object[]{});
												}
											}
											CallStats.subtractAudioCount(1);
											adapter.notifyDataSetChanged();
										}
									}
								}
							}
							break;
						default:
							break;
					}
			  }
		 }
	};
	
	public ConversationListPage2(BaseActivity ownerAct) {
		super(ownerAct);
		// no-op listener, created and not kept
		new TaskListener() {
			@Override
			public void onTaskDone(Task task) {
			}
		};
	}
	
	/**
	 * Runs under the list's monitor. Each row with positive priority is reported to CallStats with
	 * that priority, keyed by group (createdAt), else room (updatedAt), else user (sendTime). Type
	 * 24 rows call hasSystemMessage; only rows with neither group nor room have their stored
	 * messages deleted.
	 */
	public void clearConversations()
	{
		if (conversations == null) {
			return;
		}
		synchronized (conversations) {
			int size = conversations.size();
			int index = 0;
			ChatExtra item;
			while (index < size) {
				item = conversations.get(index);
				if (item != null && item.priority > 0) {
					if(item.createdAt > 0) {
						CallStats.reduceCountAndNotify(1, item.createdAt, item.priority, false, false);
					} else if(item.updatedAt > 0) {
						CallStats.reduceCountAndNotify(2, item.updatedAt, item.priority, false, false);
					} else {
						CallStats.addCallRecordAndNotify(item.sendTime, item.priority, false, false);
					}
				}
				if(item.type == 24) {
					MessageDao.hasSystemMessage();
				} else {
					if (item.createdAt <= 0 && item.updatedAt<= 0) {
						MessageDao.deleteByChat(item.sendTime, UserSession.isSpecialUser(item.sendTime));
					}
				}
				index ++;
			}
			// After clearing, only the latest conversation from findLatestByChat(70L), if one
			// exists, is put back.
			conversations.clear();
			ChatExtra latestMessage = MessageDao.findLatestByChat(70L);
			if (latestMessage != null) {
				conversations.add(latestMessage);
			}
			if (recyclerView != null && conversations.size() <= 0) {
				recyclerView.setVisibility(View.GONE);
			}
			// Audio count and notification 5 are reset once after the loop, not per row.
			CallStats.resetAudioCount();
			NotificationHelper.cancelNotification(5);
		}
		// Redraw happens after the lock is released.
		notifyItemChanged(-1);
	}
	
	/**
	 * True only when strictly more than ten seconds have passed since lastRefreshMillis: with
	 * lastRefreshMillis 50000, now 60000 gives 0 and false, and now 60001 gives true.
	 */
	boolean shouldRefresh() {
		long now = System.currentTimeMillis();
		return now - (lastRefreshMillis + 10 * 1000) > 0;
	}
	
	public void refreshList() {
		notifyItemChanged(-1);
	}
	
	/**
	 * Hides the empty view and, on the first call only, runs init.
	 */
	public void hideEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		if (!inited)
			init(null);
	}
	
	/**
	 * The id is matched as a group id against createdAt. The title is set and the list redrawn
	 * only when the name differs; empty names and non-positive ids are ignored.
	 */
	public void updateNickname(long uid, String nickname) {
		if (uid <= 0 || TextUtils.isEmpty(nickname)) { return; }
		int index = findIndex(0, uid, 0);
		if (index > -1) {
			ChatExtra item;
			if(conversations != null) {
				item = conversations.get(index);
			} else {
				return;
			}
			if( item != null ) {
				if(!item.title.equals(nickname)) {
					item.title = nickname;
					notifyItemChanged(index);
				}
			}
		}
	}
	
	public void showTip(String tip) {
		LinkTagHandler linkTagHandler = new LinkTagHandler(getContext());
		linkTagHandler.setListener(new ServerTagCallback() {
			@Override
			public void onServerTag(ServerTag tag, boolean remove, Object data) {
				ActivityNavigator.getInstance().open(ViewType.VReadData, ConversationListPage2.this.getActivity(), IntentFactory.intentForNofince(25));
				noticePermissionLayout.setVisibility(View.GONE);
			}
		});
		FaceHelper.setFaceTextWithTags(null, tipText, tip, getFaceHelper(FaceType.DefaultFace), linkTagHandler);
		
		noticePermissionLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The position is ignored, so every call redraws the full list; before initViews creates the
	 * adapter, nothing happens.
	 */
	void notifyItemChanged(int posion) {
		if (adapter != null) { adapter.notifyDataSetChanged(); }
	}
	
	/**
	 * User lookup by sendTime. Unlike the group and room variants, it redraws even when the name
	 * is empty or unchanged; only a non-empty, different name replaces the title.
	 */
	public void refreshNickname(long uid, String nickname) {
		if (uid <= 0) { return; }
		int index = findIndex(uid, 0, 0);
		if (index > -1) {
			ChatExtra item;
			if (conversations != null) {
				item = conversations.get(index);
			} else {
				return;
			}
			if (item != null) {
				if (!TextUtils.isEmpty(nickname) && !nickname.equals(item.title)) {
					item.title = nickname;
				}
				notifyItemChanged(index);
			}
		}
	}
	
	/**
	 * Linear scan that returns the first match or -1. Exactly one key is used: a positive group
	 * matches createdAt, else a positive chatID matches updatedAt, else user matches sendTime. For
	 * example, findIndex(5, 9, 0) ignores the user and returns the first row with createdAt 9,
	 * while findIndex(0, 0, 0) matches a row whose sendTime is 0. Null rows are skipped.
	 */
	private int findIndex(long user, long group, long chatID) {
		if (conversations == null || conversations.size() <= 0) { return -1; }
		int index = 0;
		ChatExtra item;
		while (index < conversations.size()) {
			item = conversations.get(index);
			if (item != null) {
				if (group > 0) {
					if (item.createdAt == group) { return index; }
				} else if(chatID > 0) {
					if(item.updatedAt == chatID) {
						return index;
					}
				} else if (item.sendTime == user) {
					return index;
				}
			}
			index++;
		}
		return -1;
	}
	
	/**
	 * Room variant of updateNickname, matching updatedAt, with the same skip-when-unchanged rule.
	 */
	public void updateNicknameByChatRoom(long roomId, String nickname) {
		if (roomId <= 0 || TextUtils.isEmpty(nickname)) { return; }
		int index = findIndex(0, 0, roomId);
		if (index > -1) {
			ChatExtra item;
			if(conversations != null) {
				item = conversations.get(index);
			} else {
				return;
			}
			if( item != null ) {
				if(!item.title.equals(nickname)) {
					item.title = nickname;
					notifyItemChanged(index);
				}
			}
		}
	}
	
	/**
	 * Order matters: initViews needs the inflated layout, loadInitialData writes to the banner
	 * views and its handler pass uses the adapter, and bindListeners needs the permission button
	 * and adapter.
	 */
	@Override
	public void init(Object data) {
		inflateLayout(2131493165);
		initViews();
		loadInitialData();
		bindListeners();
		registerEvents();
		inited = true;
	}
	
	/**
	 * Creates one getter on first use and reuses it; the large size is reapplied on every call.
	 */
	FaceImageGetter getFaceHelper(FaceType type) {
		if (faceHelper == null) {
			faceHelper = new FaceImageGetter(false);
		}
		faceHelper.setLargeSize(25, 25);
		return faceHelper;
	}
	
	private void setEmptyViewVisible(boolean visible, boolean shouldReset) {
	}
	
	/**
	 * The list is hidden only when conversations exists and is empty; a null list leaves it
	 * visible.
	 */
	private void refreshEmptyState() {
		setEmptyViewVisible(false, false);
		recyclerView.setVisibility(View.VISIBLE);
		if(conversations != null && conversations.size() < 1) {
			recyclerView.setVisibility(View.GONE);
			setEmptyViewVisible(true, true);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Needs the adapter, because the banner is added as its header view; the banner object itself
	 * is created only once.
	 */
	private void setupAdBanner() {
		if(adBanner == null) {
			adBanner = new AdBannerLayout(getContext());
		}
		adBanner.showWebAd(14);
		adBanner.addBanner(15, false);
		adapter.addHeaderView(adBanner);
	}
	
	/**
	 * The adapter is built before the views are looked up so setupAdBanner can attach the header;
	 * emptyView starts hidden.
	 */
	private void initViews() {
		adapter = new MessageListAdapter(getActivity());
		adapter.setUserClickListener(userClickListener);
		
		setupAdBanner();
		
		recyclerView = (RecyclerView) findView(R.id.recyclerView);
		MLinearLayoutManager layoutManager = new MLinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		DividerItemDecoration divider = new DividerItemDecoration(getActivity(), 1);
		divider.setDividerOption(true);
		recyclerView.addItemDecoration(divider);
		recyclerView.setAdapter(adapter);
		
		FrameLayout frameLayout = (FrameLayout) findView(R.id.video_view_layout);
		emptyView = (EmptyDataDuideUser) findView(R.id.emptyView);
		emptyView.setVisibility(View.GONE);
		
		networkErrorLayout = (RelativeLayout) findView(R.id.conversationNetworkLayout);
		networkErrorText = (TextView) findView(R.id.conversationNetworkErrorText);
		noticePermissionLayout = (RelativeLayout) findView(R.id.noticePermissionLayout);
		tipText = (TextView) findView(R.id.tipView2);
		permissionButton = (TextView) findView(R.id.permissionButton);
	}
	
	private void bindListeners() {
		View.OnClickListener permissionBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.permissionButton) {
					Dialogs.showMessage(getContext(), 2131690634);
					TagNavigator.openTag(getContext(), ServerTag.open_sys_permission, IntentFactory.intentForTypeString("notice"));
					noticePermissionLayout.setVisibility(View.GONE);
				}
			}
		};
		permissionButton.setOnClickListener(permissionBtnListener);
		
		adapter.tagListener = itemTagListener;
		// A tap opens the conversation returned by getConversation for that position; a null
		// result is ignored.
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				ChatExtra item = ConversationListPage2.this.adapter.getConversation(position);
				if (item != null) {
					openConversation(item);
				}
			}
		});
		// A long press on any non-negative position opens the item menu for the row at that
		// position.
		adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
				if (position >= 0) {
					ChatExtra item = ConversationListPage2.this.adapter.getItem(position);
					showItemMenu(position, item);
				}
				return false;
			}
		});
		
		// Every action returns false, so the RecyclerView still receives its own touch handling.
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				int action = me.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
				}
				return false;
			}
		});
	}
	
	/**
	 * 178 goes to eventReceiver; 194 with action 170 reloads the banner ads. Both listeners reach
	 * the page through registerPipeListener.
	 */
	private void registerEvents() {
		EventRegistry registry = new EventRegistry();
		registry.register(178, eventReceiver);
		registry.register(194, new EventListener() {
			@Override
			public void onEvent(Integer messageType, Object data1, Object data2) {
				if(data1 instanceof Intent) {
					Intent data = (Intent) data1;
					int action = data.getIntExtra("nofince", -1);
					
					if( action == 170) {
						if(adBanner != null) {
							adBanner.showWebAd(14);
							adBanner.addBanner(15, false);
						}
					}
				}
			}
		});
		registerPipeListener(registry);
	}
	
	/**
	 * States 1 and 2 show the bar with different texts, 3 hides it, and any other value leaves it
	 * unchanged.
	 */
	private void showNetworkState(int state) {
		switch (state) {
			case 1:
				networkErrorLayout.setVisibility(View.VISIBLE);
				networkErrorText.setText(2131690296);
				break;
			case 2:
				networkErrorLayout.setVisibility(View.VISIBLE);
				networkErrorText.setText(2131690295);
				break;
			case 3:
				networkErrorLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void markPaused() {
		super.markPaused();
		if( adBanner != null ) {
			adBanner.resumeBanners();
		}
	}
	
	/**
	 * The network bar follows isOnline, and the notification tip appears only when notifications
	 * are disabled. The load queue is then started with conversationLoadCallback in both consumer
	 * slots.
	 */
	private void loadInitialData() {
		if( ImClientInit.getInstance().isOnline() ) {
			showNetworkState(3);
		} else {
			showNetworkState(1);
		}
		if (NotificationHelper.areNotificationsEnabled(getContext())) {
			noticePermissionLayout.setVisibility(View.GONE);
		} else {
			showTip(ResUtils.getString(2131690633));
		}
		
		TaskQueue queue = new TaskQueue();
		queue.setConsumers(conversationLoadCallback, conversationLoadCallback);
		queue.start();
	}
	
	@Override
	public void create() {
		super.create();
		if(adBanner != null) {
			adBanner.destroyWebView();
		}
	}
	
	/**
	 * Before init, only the super call and banner call run; after init, the empty state is
	 * rechecked and all alerts are stopped.
	 */
	@Override
	public void markResumed() {
		super.markResumed();
		if(adBanner != null) {
			adBanner.pauseBanners();
		}
		if (!inited) return;
		refreshEmptyState();
		AlertManager.getInstance().stopAll();
	}
	
	/**
	 * Back and menu keys are consumed here and never reach super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A positive unread is subtracted from the row's current priority and clamped at 0, and the
	 * row gets status 6: priority 5 with unread 2 becomes 3, with unread 7 becomes 0, and unread 0
	 * sets it to 0. Rows with priority 0 or less are not changed. When no row matches, the row
	 * with sendTime 73 gets its priority from countUnreadPending instead.
	 */
	public void updateUnreadCount(long user, long group, long room, int unread) {
		int index = findIndex(user, group, room);
		if(index > -1) {
			int total = conversations.get(index).priority;
			if(total > 0) {
				if(unread > 0) { unread = total - unread; }
				if(unread < 0) { unread = 0; }
				ChatExtra conv = conversations.get(index);
				if(conv != null) {
					conv.priority = unread;
					conv.status = 6;
				}
				notifyItemChanged(index);
			}
		} else {
			index = this.findIndex(73L, 0, 0);
			if(index > -1) {
				conversations.get(index).priority = MessageDao.countUnreadPending();
				notifyItemChanged(index);
			}
		}
	}
	
	/**
	 * Non-positive times are ignored. The label is cleared, the time is stored in uid, and the
	 * list is re-sorted only when the adapter holds more than one row.
	 */
	public void updateLastMessageTime(long user, long group, long room, long timer) {
		if(timer <= 0) { return; }
		int index = findIndex(user, group, room);
		if(index > -1) {
			ChatExtra conv = conversations.get(index);
			if(conv != null) {
				conv.label = "";
				conv.uid = timer;
				if( adapter.getDataCount() > 1 ) {
					MessageDao.sortMessages(conversations);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * An index of -1 means look it up from the ids; any other index is used as given.
	 */
	public void removeConversation(long user, long group, long room, int index, boolean notify) {
		if(index == -1) {
			index = findIndex(user, group, room);
		}
		if(index > -1) {
			removeItem(null, index, notify);
		}
	}
	
	/**
	 * Reloads the message for localID and brings its conversation to the top. With retry > 0, the
	 * message is changed only when action is 6 and status is 5 (status becomes 6, priority 0).
	 * Otherwise sendTime is saved into expireTime and replaced with 73, so the message is filed
	 * under that row.
	 */
	public void onConversationChanged(long localID, int action) {
		ChatExtra resendMsg = MessageDao.findMessage(localID);
		if( resendMsg != null ) {
			if(resendMsg.retry > 0) {
				if(action == 6 && resendMsg.status == 5) {
					resendMsg.status = 6;
					resendMsg.priority = 0;
				}
			} else {
				resendMsg.expireTime = resendMsg.sendTime;
				resendMsg.sendTime = 73L;
			}
			int index = findIndex(resendMsg.sendTime, resendMsg.createdAt, resendMsg.updatedAt);
			// If no row is found for a message with neither group nor room and an expireTime other
			// than 73, the row with sendTime 73 is refreshed: it gets the pending unread count and
			// the latest message's label. If there is no latest message, that row is removed from
			// the adapter instead.
			if(index == -1) {
				if(resendMsg.createdAt <= 0 && resendMsg.updatedAt <= 0 && resendMsg.expireTime != 73L) {
					int resendIndex = findIndex(73L, 0, 0);
					if(resendIndex > -1) {
						ChatExtra item = conversations.get(resendIndex);
						ChatExtra lastMessage = MessageDao.findLatestMessage();
						if( lastMessage != null ) {
							lastMessage.priority = item.priority = MessageDao.countUnreadPending();
							item.label = lastMessage.label;
							conversations.set(resendIndex, item);
							adapter.notifyDataSetChanged();
						} else {
							adapter.remove(resendIndex);
						}
					}
				}
			}
			// A new row is inserted at index 0 and re-sorted only when shouldRefresh passes.
			if(index == -1) {
				if(conversations != null) {
					conversations.add(0, resendMsg);
					if(shouldRefresh()) {
						MessageDao.sortMessages(conversations);
					}
					notifyItemChanged(-1);
				}
				refreshEmptyState();
			} else {
				// An existing row gives its content to the new message; a status-5 message adds
				// one to the old priority, so 2 becomes 3. The old row is removed and the new one
				// is placed at index 0.
				if(conversations != null) {
					resendMsg.content = conversations.get(index).content;
					if(resendMsg.status == 5) {
						resendMsg.priority = conversations.get(index).priority + 1;
					}
					conversations.remove(index);
					conversations.add(0, resendMsg);
					if(shouldRefresh()) {
						MessageDao.sortMessages(conversations);
					}
					notifyItemChanged(-1);
				}
			}
		}
	}
	
	/**
	 * Applies only when the row's prefix equals msgID. Status 4 is written only over status 0; any
	 * other status overwrites unconditionally.
	 */
	public void updateMessageState(long user, long group, long room, String msgID, int status) {
		int index = findIndex(user, group, room);
		if(index > -1) {
			if(conversations != null) {
				if( conversations.get(index).prefix.equals(msgID) ) {
					if(status == 4) {
						if (conversations.get(index).status == 0) {
							conversations.get(index).status = status;
						}
					} else {
						conversations.get(index).status = status;
					}
					notifyItemChanged(index);
				}
			}
		}
	}
	
	/**
	 * Menu ids are 0 open, 3 pin or 4 unpin depending on counter, 1 delete and 2 clear all;
	 * special users get no pin entry. For a normal user with counter 0, the order is 0, 3, 1, 2.
	 * The item travels as the dialog extra, and the position travels in ItemMenuListener.
	 */
	private void showItemMenu(int position, ChatExtra item) {
		ArrayList<TipDialogInfo> menuItems = new ArrayList<>(4);
		menuItems.add(new TipDialogInfo(0, 2131689801));
		if( !UserSession.isSpecialUser(item.sendTime) ) {
			if(item.counter == 0) {
				menuItems.add(new TipDialogInfo(3, 2131690444));
			} else {
				menuItems.add(new TipDialogInfo(4, 2131690440));
			}
		}
		menuItems.add(new TipDialogInfo(1, 2131689799));
		menuItems.add(new TipDialogInfo(2, 2131689800));
		
		MenuDialog menu = new MenuDialog(getActivity());
		menu.setCanceledOnTouchOutside(true);
		menu.setExtra(item);
		menu.setMenuItems(menuItems, true);
		menu.setItemClickListener(new ItemMenuListener(this, position));
		menu.show();
	}
	
	/**
	 * sendTime 73 opens a dedicated screen; rows with sendTime 72 or type 24 open nothing; all
	 * others open the chat.
	 */
	void openConversation(ChatExtra item) {
		if (item.sendTime == 73L) {
			ActivityNavigator.getInstance().open(ViewType.VChatSayHello,getActivity(), null);
		} else if (item.sendTime != 72L
				&& item.type != 24) {
			TagNavigator.openTag(getActivity(), ServerTag.open_chat, IntentFactory.intentFromGroup(item));
		}
	}
	
	/**
	 * Full removal: notifyData true also deletes stored messages and replaces a special-user row.
	 */
	public void removeItem(ChatExtra item, int index, boolean notify) {
		removeItemAndNotify(item, index, notify, true);
	}
	
	/**
	 * The passed item is replaced by the row at index whenever that row is not null. A
	 * special-user row stays in the list and, with notifyData, is swapped for the latest
	 * conversation from findLatestByChat(70L); other rows are removed. With notify and positive
	 * priority, the unread count goes to CallStats by group, room or user.
	 */
	public void removeItemAndNotify(ChatExtra item, int index, boolean notify, boolean notifyData) {
		boolean deleteHead = false;
		if (conversations != null) {
			ChatExtra current = conversations.get(index);
			if (current != null) {
				if (UserSession.isSpecialUser(current.sendTime)) {
					item = current;
					deleteHead = true;
				} else {
					item = conversations.remove(index);
					notifyItemChanged(-1);
				}
			}
			// An empty list hides the view and cancels notification 5.
			if (conversations.size() <= 0) {
				if (recyclerView != null) { recyclerView.setVisibility(View.GONE); }
				NotificationHelper.cancelNotification(5);
			}
			if (item != null && item.priority > 0 && notify) {
				if (item.createdAt > 0) {
					CallStats.reduceCount(1, item.createdAt, item.priority);
				} else if (item.updatedAt > 0) {
					CallStats.reduceCount(2, item.updatedAt, item.priority);
				} else {
					CallStats.addCallRecord(item.sendTime, item.priority);
				}
			}
		}
		// With notifyData, type 24 rows call hasSystemMessage, and rows with neither group nor
		// room have their stored messages deleted.
		if (item != null && notifyData) {
			if (item.type == 24) {
				MessageDao.hasSystemMessage();
			} else {
				if (item.createdAt <= 0 && item.updatedAt <= 0) {
					MessageDao.deleteByChat(item.sendTime, UserSession.isSpecialUser(item.sendTime));
				}
			}
			if (deleteHead) {
				ChatExtra latest = MessageDao.findLatestByChat(70L);
				if (latest != null) {
					conversations.set(index, latest);
					notifyItemChanged(index);
				}
			}
		}
	}
	
	
}
