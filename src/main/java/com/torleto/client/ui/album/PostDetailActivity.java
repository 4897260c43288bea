/*
 * Shows one photo, video or audio post (chosen by pageType 1 to 3) with its cover, counters and
 * lock state, above a paged list of comments, inside a draggable layout where dragging past either
 * end moves to the previous or next item of messageList. Items come from a JSON list in the intent
 * or are fetched by id. Each background job is a TaskQueue whose listener has two branches: with
 * fromHandler false it calls the API and hands the result to its queue, and with fromHandler true
 * it applies that result to the views. Request stamps and load states (0 idle, 1 loading, 2
 * cancelled) discard stale or abandoned results. init must run first, since it inflates the layout
 * before views are bound, the adapter is built, listeners are attached and the first load starts.
 */
package com.torleto.client.ui.album;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.DateUtil;
import app.json.JsonUtils;
import app.json.StringUtils;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.cache.CacheRegistry;
import com.torleto.client.cache.ValueEntry;
import com.torleto.client.storage.SessionCache;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.callback.EmptyImageTarget;
import com.torleto.client.callback.KeyboardListener;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.chat.model.MessageList;
import com.torleto.client.model.list.Post;
import com.torleto.client.model.list.PostList;
import com.torleto.client.data.user.Base;
import com.torleto.client.model.Share.PopupFrequency;
import com.torleto.client.model.Share.ShareTypeModel;
import com.torleto.client.model.param.BaseParams;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.MediaTypeSetter;
import com.torleto.client.model.param.NewOldParams;
import com.torleto.client.model.param.ParamRecord;
import com.torleto.client.model.param.PostParam;
import com.torleto.client.model.param.RecordParams;
import com.torleto.client.model.param.SharedPageParams;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.api.PaymentService;
import com.torleto.client.api.RewardApi;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.ui.feed.FeedMenu;
import com.torleto.client.ui.feed.PublishController;
import com.torleto.client.ui.adapter.comment.CommentListApapter;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.ui.ShareHelper;
import com.torleto.client.widget.CommentHeaderLayout;
import com.torleto.client.widget.DraggableLayout.DraggableLayout;
import com.torleto.client.widget.DraggableLayout.DraggableScrollView;
import com.torleto.client.widget.DraggableLayout.interfaces.DraggableLayoutListener;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.TipsBubbleLayout;
import com.torleto.client.widget.UserInfoViewBar;
import com.torleto.client.widget.dialog.AmountPickDialog;
import com.torleto.client.widget.dialog.GiftPurchaseDialog;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.client.widget.face.EmojiFaceLayout;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.client.widget.layout.KeyBoardSwitchCommentControl;
import com.torleto.client.widget.layout.KeyboardSwitchLayout;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The overridden callbacks below (showPrevious, hide, close, isOpen, setScrollToTop, setLocked,
 * onDragStateChanged) are driven by the draggable layout and scroll view that bindListeners
 * registers with this page.
 */
public class PostDetailActivity extends ClientPage implements DraggableLayoutListener, DraggableScrollView.ScrollListener {
	//--导航栏
	RelativeLayout topBar;
	LinearLayout headerBar;
	//--滚动区
	DraggableScrollView scrollView;
	FrameLayout contentFrame;
	DraggableLayout draggableLayout;

	RecyclerView recyclerView;
	EmptyDataDuideUser emptyView;
	private LinearLayoutManager layoutManager;
	CommentListApapter commentAdapter;
	private CommentHeaderLayout commentHeader;
	private PostList postList;
	private ImageView backButton;
	private TextView titleText;
	private TextView timeText;
	private ImageView likeIcon;
	private TextView likeCountText;
	private TextView commentCountText;
	private TextView shareCountText;
	private TextView favCountText;
	private KeyboardSwitchLayout keyboardSwitch;
	private KeyBoardSwitchCommentControl commentControl;
	private EmojiFaceLayout emojiLayout;
	UserInfoViewBar userInfoBar;
	private ImageView coverImage;
	private ImageView lockIcon;
	private TipsBubbleLayout tipsBubble;
	PopupFrequency popupFrequency;

	/**
	 * Items the user can swipe through; currentIndex points into it, and pages from
	 * commentListener are added at its front or back.
	 */
	private MessageList messageList = new MessageList(true);
	/**
	 * Author id from the "uid" extra; when it equals UserSession.SYSTEM_USER_ID the counters open
	 * user lists instead of acting, and it is the value used by the author-only filter.
	 */
	private long userId = 0;
	/**
	 * Taken from the "type" extra and checked to lie in 1..3 in init when no item id is known; it
	 * selects paramType, dialog titles, the like cache and the media type sent with likes.
	 */
	private int pageType = 0;
	private ImageView shareButton;
	private ImageView emojiIcon;
	private ImageView commentIcon;
	private ImageView favIcon;
	private PublishController publishController = null;
	/**
	 * Paging state for the comment list: sort order, level (-1 first page, 1 next page), count,
	 * timestamp anchor, author filter and the item id set from currentItem.createTime.
	 */
	protected NewOldParams newOldParams = new NewOldParams();
	/**
	 * Set from the last comment page's listener.enabled; when false prepareLoad refuses level 1
	 * and the adapter is told the list has ended.
	 */
	private boolean hasMore = true;
	/**
	 * Stamp of the newest loadPostList call; postListener drops any result carrying a different
	 * stamp, so only the latest request reaches the adapter.
	 */
	long listRequestTime = 0;
	private int listLoadState = 0;//0-idle; 1-load ; 2-cancel
	/**
	 * Paging state for fetching more items into messageList when the user drags past the first or
	 * last one.
	 */
	protected CommonParams commonParams = new CommonParams();
	/**
	 * Becomes 56, 57 or 58 for pageType 1, 2 or 3 in initParams and is sent as the type of the
	 * unlock request; other page types leave it at 0.
	 */
	private int paramType = 0;
	/**
	 * Read before and after the API call in commentListener; a change in between makes the
	 * listener drop its result.
	 */
	long commentsRequestTime = 0;
	/**
	 * Same 0/1/2 convention as listLoadState, for item paging; showPrevious and hide start a page
	 * load only when it is 0.
	 */
	private int commentsLoadState = 0;
	/**
	 * Whether more items may exist after or before messageList; both come from intent extras and
	 * are updated from page results in appendMessages.
	 */
	private boolean hasNextPage = true;
	private boolean hasPrevPage = true;
	/**
	 * Position in messageList of the shown item; -1 while no list is loaded.
	 */
	private int currentIndex = -1;
	private GiftPurchaseDialog giftDialog = null;
	private AmountPickDialog amountDialog = null;
	/**
	 * Cached user profile; its score is the balance compared with an item's level before unlocking
	 * and reduced after a successful unlock.
	 */
	Stats statsData = null;
	NavRouter.NavContext navContext = null;
	LoadingDialog loadingDialog = null;
	/**
	 * From the "list_index" extra; when set it replaces currentIndex as the position passed to the
	 * owner menu.
	 */
	private int listIndex = -1;
	/**
	 * createTime of the item being shared, kept until shareReportListener gets a successful reply;
	 * -1 or 0 means nothing is pending.
	 */
	private long pendingTargetId = -1;
	public PostDetailActivity(BaseActivity activity) {
		super(activity);
	}
	/**
	 * Shared by the gift dialog and the amount dialog; only picks from a dialog that is not an
	 * AmountPickDialog add their count to currentItem.count and refresh the fav counter, so amount
	 * picks leave it unchanged.
	 */
	GiftPurchaseDialog.OnGiftSelectedListener giftSelectedListener = new GiftPurchaseDialog.OnGiftSelectedListener() {
		@Override
		public void onSelected(GiftPurchaseDialog dialog, CourseItem item, int count) {
			if(!(dialog instanceof AmountPickDialog)){
			currentItem.count += count;
			favCountText.setText(String.valueOf(currentItem.count));
			}
		}
	};
	private void showLoadMoreFail() {
		if (commentAdapter != null) {
			commentAdapter.loadMoreFail();
		}
	}
	/**
	 * Unlocks currentItem by spending score; if the known balance is too low the user is routed
	 * through navContext and no request is sent, otherwise a loading dialog covers the request and
	 * resultHandler gets code 6 on success or code 5 on failure.
	 */
	private void unlockMessage() {
		ensureNavContext();
		if(statsData == null){
			statsData = UserSession.getProfile(false);
		}
		if(statsData != null){
		// For example a score of 5 against a level of 10 routes away and returns, while a score of
		// 30 goes on to the request; with no profile at all the request is always sent.
		if(statsData.score < currentItem.level){
			NavRouter.startTarget(null, navContext);
			return;
		}
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.setMode(0);
		}
		loadingDialog.setTitle(R.string.wiat_loding);
		loadingDialog.show();
		// The item goes in as the Task and is read back through getTag, so the callback works on
		// the item the unlock was started for even if the user swipes meanwhile.
		TaskQueue taskQueue = new TaskQueue();
		taskQueue.setConsumerWithResult(new TaskListener() {
			@Override
			public void onTaskDone(Task task) {
				MessageItem item = (MessageItem)task.getTag();
				ParamRecord info = new ParamRecord();
				info.type = paramType;
				info.duration = item.createTime;
				Task loadTask = PaymentService.loadPaymentParams(info);
				if((Boolean)loadTask.getTag()){
					if(statsData == null){
						statsData = UserSession.getProfile(false);
					}
					Stats statsData2 = statsData;
					if(statsData2 != null){
						// 解锁成功后扣减本地余额
						statsData2.score -= item.level;
						StatsDao.setData2(statsData2.score);
					}
					// bindMessage checks this flag to hide the lock icon and skip the unlock
					// prompt for the item from now on.
					SessionCache.setBlobFlag(item.createTime, true);
					resultHandler.sendMessage(resultHandler.obtainMessage(6, item));
				}else{
					ensureNavContext();
					navContext.model = (ApiResponse)loadTask.getValue();
					// When the failure response can be routed, code 5 carries no text, so the
					// handler only closes the loading dialog; otherwise the error text is shown.
					if(!NavRouter.routeByText(navContext)){
						resultHandler.sendMessage(resultHandler.obtainMessage(5, loadTask.getKey().toString()));
					}else{
						resultHandler.sendEmptyMessage(5);
					}
				}
			}
		}, new Task(currentItem));
		taskQueue.start();
	}
	/**
	 * Fetches the single item named by messageId; messageLoadListener binds it and reloads its
	 * comments.
	 */
	private void loadMessageDetail() {
		TaskQueue taskQueue = new TaskQueue();
		taskQueue.setConsumers(messageLoadListener, messageLoadListener);
		taskQueue.start();
	}
	private int getCommentCount() {
		if(commentAdapter != null){
			return commentAdapter.getSize();
		}
		return 0;
	}
	/**
	 * Sets the comment order to newest first, maps pageType to paramType and reads the starting
	 * index and item list from the intent; an index with an empty or unparsable list falls back to
	 * -1.
	 */
	private void initParams() {
		newOldParams.setNew();
		commonParams.setEndTime(userId);
		switch (pageType) {
		case 1:
			paramType = 56;
			break;
		case 2:
			paramType = 57;
			break;
		case 3:
			paramType = 58;
			break;
		}
		currentIndex = getIntent().getIntExtra("index", -1);
		listIndex = getIntent().getIntExtra("list_index", -1);
		if (currentIndex > -1) {
			String msgListJson = getIntent().getStringExtra("list");
			if (!TextUtils.isEmpty(msgListJson)) {
				List<MessageItem> messageList2 = JsonUtils.parseList(msgListJson, MessageItem.class);
				if (messageList2 != null && messageList2.size() > 0) {
					messageList.items.addAll(messageList2);
				} else {
					currentIndex = -1;
				}
			}
		}
		// Without a usable list the first page of items is requested from scratch; setting the
		// state to 1 keeps showPrevious and hide from starting another page load until
		// commentListener resets it.
		if (currentIndex == -1) {
			commentsLoadState = 1;
			commonParams.count = 0;
			commonParams.timestamp = 0;
			loadCommentList();
		} else {
			showItem(currentIndex);
		}
	}
	private void bindListeners() {
		// Tapping the empty view retries from the first comment page.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyView.clearDuide();
				listLoadState = 0;
				prepareLoad(-1);
				loadPostList();
			}
		});
		draggableLayout.setDraggableListener(this);
		scrollView.setOnScrollListener(this);
		// Dispatches every button in the bar by view id; for the owner (userId equal to
		// SYSTEM_USER_ID) the like, comment and fav controls open a user list of kind 0, 1 or 2
		// instead of acting.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.emoji_icon:
				case R.id.comment_count:
					commentControl.onKeyboardShown();
					break;
				case R.id.fav_icon:
				case R.id.fav_count:
					if (userId == UserSession.SYSTEM_USER_ID) {
						Intent intent = IntentFactory.createUserListIntent(messageId, pageType, 2);
						ActivityNavigator.getInstance().open(ViewType.VAlbumUserList, getActivity(), intent);
						break;
					}
					if (currentItem != null) {
						if (!checkLogin()) {
							return;
						}
						// Each dialog is built once and reused; only the target id is refreshed on
						// every tap because the shown item can change by swiping.
						if (giftDialog == null) {
							giftDialog = new GiftPurchaseDialog(getActivity());
							giftDialog.setPayMethod(pageType, messageId);
							giftDialog.setOnSelectedListener(giftSelectedListener);
						}
						giftDialog.setTargetId(currentItem.updateTime);
						giftDialog.show();
					}
					break;
				case R.id.comment_icon:
				case R.id.share_count:
					if (userId == UserSession.SYSTEM_USER_ID) {
						Intent intent = IntentFactory.createUserListIntent(messageId, pageType, 1);
						ActivityNavigator.getInstance().open(ViewType.VAlbumUserList, getActivity(), intent);
						break;
					}
					if (currentItem != null) {
						if (!checkLogin()) {
							return;
						}
						if (amountDialog == null) {
							amountDialog = new AmountPickDialog(getActivity());
							amountDialog.setPayMethod(pageType, messageId);
							amountDialog.setOnSelectedListener(giftSelectedListener);
						}
						amountDialog.setTargetId(currentItem.updateTime);
						amountDialog.show();
					}
					break;
				case R.id.like_icon:
				case R.id.like_count:
					if (userId == UserSession.SYSTEM_USER_ID) {
						Intent intent = IntentFactory.createUserListIntent(messageId, pageType, 0);
						ActivityNavigator.getInstance().open(ViewType.VAlbumUserList, getActivity(), intent);
						break;
					}
					toggleLike();
					break;
				case R.id.back_button:
					// Marking both loads as cancelled makes any listener still running drop its
					// result instead of touching views of a finishing page.
					commentsLoadState = 2;
					listLoadState = 2;
					getActivity().finish();
					break;
				case R.id.share_icon2:
					// The tip bubble is hidden and its frequency saved only while it is due, which
					// is the same condition under which bindViews showed it.
					if (popupFrequency == null || popupFrequency.isDue()) {
						tipsBubble.hide();
						TipsPreferences.saveAlbumTipsBubble(popupFrequency);
					}
					showFeedMenu(v);
					break;
				default:
					break;
				}
			}
		};
		shareButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		favIcon.setOnClickListener(clickListener);
		favCountText.setOnClickListener(clickListener);
		commentIcon.setOnClickListener(clickListener);
		shareCountText.setOnClickListener(clickListener);
		emojiIcon.setOnClickListener(clickListener);
		commentCountText.setOnClickListener(clickListener);
		likeIcon.setOnClickListener(clickListener);
		likeCountText.setOnClickListener(clickListener);
		commentHeader.setListener(new CodeCallback() {
			@Override
			public void onCode(int code, Object arg) {
				// Code 0 toggles the author-only filter and code 1 switches between newest and
				// oldest first; both restart the list from the first page.
				if (code == 0) {
					// 只看作者 / 查看全部
					newOldParams.setAuthorFilter(((Boolean) arg).booleanValue() ? userId : 0L);
					listLoadState = 0;
					prepareLoad(-1);
					loadPostList();
				} else if (code == 1) {
					if (commentHeader.getSortModel()) {
						newOldParams.setNew();
					} else {
						newOldParams.setOld();
					}
					listLoadState = 0;
					prepareLoad(-1);
					loadPostList();
				}
			}
		});
		keyboardSwitch.setKeyboardListener(new KeyboardSwitchLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(boolean shown, boolean changed, int height) {
				// The edit layout is adjusted 200 ms later rather than inside this callback.
				keyboardSwitch.postDelayed(new Runnable() {
					@Override
					public void run() {
						adjustEditLayout();
					}
				}, 200);
			}
		});
		commentControl.setKeyboardListener(new KeyboardListener() {
			@Override
			public void onItemClick(int code) {
				if (code == 1) {
					keyboardSwitch.postDelayed(new Runnable() {
						@Override
						public void run() {
							adjustEditLayout();
						}
					}, 200);
				} else if (code == 999) {
					// Code 999 is the send action and needs a logged-in user; code 1 only
					// re-adjusts the layout.
					if (!checkLogin()) {
						return;
					}
					sendComment();
				}
			}
		});
		keyboardSwitch.setLayoutVisibilityListener(new KeyboardSwitchLayout.VisibilityListener() {
			@Override
			public void onVisibilityChanged(int visibility) {
				if (visibility == View.GONE) {
					keyboardSwitch.postDelayed(new Runnable() {
						@Override
						public void run() {
							adjustEditLayout();
						}
					}, 200);
				}
			}
		});
	}
	/**
	 * Builds the routing context once; the title depends on pageType and stays unset for any other
	 * value.
	 */
	private void ensureNavContext(){
		if(navContext == null){
			navContext = NavRouter.newContext(true);
			navContext.context = getActivity();
			navContext.mode = 1;
			switch (pageType) {
			case 1:
				navContext.title = ResUtils.getString(R.string.audio_on_trial);
				break;
			case 2:
				navContext.title = ResUtils.getString(R.string.audio_on_charge);
				break;
			case 3:
				navContext.title = ResUtils.getString(2131689579);
				break;
			}
		}
	}
	private void bindViews() {
		headerBar = (LinearLayout)findView(R.id.layout_2);
		topBar = (RelativeLayout)findView(R.id.top_layout);
		userInfoBar = (UserInfoViewBar)this.findView(R.id.user_holder);
		shareButton = (ImageView)findView(R.id.share_icon2);
		backButton = (ImageView)findView(R.id.back_button);
		coverImage = (ImageView)findView(R.id.media_cover);
		lockIcon = (ImageView)findView(R.id.lock_icon);
		titleText = (TextView)findView(R.id.media_title);
		timeText = (TextView)findView(R.id.media_item_time2);
		likeIcon = (ImageView)findView(R.id.like_icon);
		likeCountText = (TextView)findView(R.id.like_count);
		emojiIcon = (ImageView)findView(R.id.emoji_icon);
		commentCountText = (TextView)findView(R.id.comment_count);
		commentIcon = (ImageView)findView(R.id.comment_icon);
		shareCountText = (TextView)findView(R.id.share_count);
		favIcon = (ImageView)findView(R.id.fav_icon);
		favCountText = (TextView)findView(R.id.fav_count);
		commentHeader = (CommentHeaderLayout) this.findView(R.id.comment_header);
		recyclerView = (RecyclerView)findView(R.id.recycler_view_1);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
		scrollView = (DraggableScrollView) findView(R.id.scroll_content2);

		contentFrame = (FrameLayout) this.findView(R.id.root_content);

		draggableLayout = (DraggableLayout) this.findView(R.id.draggableLayout);
		emptyView = (EmptyDataDuideUser) this.findView(R.id.empty_view);
		// The empty view is bound to the list it covers and starts without any guide content.
		emptyView.setAttachedView(recyclerView);
		emptyView.setDynamicHeight(dynamicHeight);
		emptyView.clearDuide();
		commentControl = (KeyBoardSwitchCommentControl) this.findView(R.id.keyboard_switch_control);
		emojiLayout = (EmojiFaceLayout) findView(R.id.face_layout);
		// The emoji panel and the keyboard switch both work on the comment box's edit text, and
		// the comment control is given the switch so it can toggle between keyboard and panel.
		emojiLayout.setAttachEditText(commentControl.getEdiText());
		keyboardSwitch = (KeyboardSwitchLayout) this.findView(R.id.key_board_switch_holder);
		keyboardSwitch.bindActivity(getActivity());
		keyboardSwitch.bindEditText(commentControl.getEdiText());
		commentControl.bindSwitchLayout(keyboardSwitch);

		commentControl.setPanelId(R.id.face_layout);

		// Keeps the content frame at least one screen tall.
		contentFrame.setMinimumHeight(ScreenUtils.screenHeight);
		tipsBubble = (TipsBubbleLayout) this.findView(R.id.tips_bubble_layout);
		popupFrequency = TipsPreferences.getAlbumTipsBubble();
		// The tip bubble is shown under the share button after its first layout pass, when its
		// position is known; the listener removes itself so this runs once, and skips if the
		// bubble is already showing.
		if(popupFrequency == null || popupFrequency.isDue()) {
			shareButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					shareButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					if (tipsBubble.getVisibility() == View.VISIBLE) {
						return;
					}
					tipsBubble.setAnimType(1);
					tipsBubble.setTextColor(R.color.color_9);
					tipsBubble.setBgColor(R.color.colorPrimaryLight);
					tipsBubble.showAt(shareButton);
				}
			});

		}
	}
	/**
	 * Event 177 with "nofince" 171 reloads the comments, only while sorted newest first; event 193
	 * with "nofince" 170 reports a pending share.
	 */
	private void registerEvents() {
		EventRegistry eventRegistry = new EventRegistry();
		eventRegistry.register(177, new EventListener() {
			@Override
			public void onEvent(Integer code, Object arg1, Object arg2) {
				if(arg1 instanceof Intent){
					if(((Intent)arg1).getIntExtra("nofince", -1) == 171 && newOldParams.isNew()){
						prepareLoad(-1);
						loadPostList();
					}
				}
			}
		});
		eventRegistry.register(193, new EventListener() {
			@Override
			public void onEvent(Integer code, Object arg1, Object arg2) {
				if(arg1 instanceof Intent){
					if(((Intent)arg1).getIntExtra("nofince", -1) == 170 &&pendingTargetId > 0){
						refreshPendingTarget();
					}
				}
			}
		});
		registerPipeListener(eventRegistry);

	}
	/**
	 * Loads a page of items (not comments) into messageList through commentListener using the
	 * current commonParams.
	 */
	private void loadCommentList() {
		TaskQueue taskQueue = new TaskQueue();
		taskQueue.setConsumers(commentListener, commentListener);
		taskQueue.start();
	}
	/**
	 * Empty text after trimming refocuses the box and invalid text shows a tip; otherwise the item
	 * id and text go into the controller's params and it publishes.
	 */
	private void sendComment() {
		String content = getPublishController().getTextContent(commentControl.getEdiText());
		if (StringUtils.isEmpty(content.trim())) {
			Dialogs.showMessage(getActivity(), 2131689958);
			commentControl.getEdiText().requestFocus();
			return;
		}
		if (TextChecks.isInvalidContent(content)) {
			Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131689943));
			return;
		}
		BaseParams param = getPublishController().getParams();
		param.setSendTime(messageId);
		param.setTag(content);
		getPublishController().publish();
	}
	/**
	 * Reports the share of pendingTargetId through shareReportListener.
	 */
	private void refreshPendingTarget() {
		TaskQueue taskQueue = new TaskQueue();
		taskQueue.setConsumers(shareReportListener, shareReportListener);
		taskQueue.start();
	}
	/**
	 * Level 0 gives the expireTime of the first item and level 1 that of the last, used as paging
	 * anchors; for expire times [500, 400, 300] these are 500 and 300, and an empty list or any
	 * other level gives 0.
	 */
	private long getBoundaryId(int level) {
		if (level == 0) {
			return (messageList.size() > 0) ? (messageList.getItem(0).expireTime)
					: 0;
		} else if (level == 1) {
			return (messageList.size() > 0) ? messageList.getItem(
					messageList.size() - 1).expireTime : 0;
		}
		return 0;
	}
	/**
	 * createTime of the shown item; it is the id used to fetch details, send likes and comments,
	 * and set up the gift and amount dialogs.
	 */
	private long messageId;
	MessageItem currentItem;

	/**
	 * Chooses the header layout from the loaded cover's height: a cover taller than half the
	 * screen gives headerMode 0 with a title bar that fades in on scroll, any other gives
	 * headerMode 1 with the header shown and the cover pushed down.
	 */
	private EmptyImageTarget coverTarget = new EmptyImageTarget() {
		@Override
		public void onLoadFailed(@Nullable Drawable errorDrawable) {
		}
		@Override
		public void onResourceReady(@NonNull Drawable drawable) {
			if(drawable == null){
				return;
			}
			// With a 1920-pixel screen a cover 1000 pixels tall exceeds 960 and gets mode 0.
			if (drawable.getIntrinsicHeight() > (ScreenUtils.screenHeight / 2)) {
				headerMode = 0;
				// When the view is already at the top, updateTitleBar is called directly so the
				// new mode still applies.
				if (scrollView.getScrollY() != 0) {
					scrollView.setScrollY(0);
				} else {
					updateTitleBar(0, false);
				}
			} else {
				headerMode = 1;
				if (headerBar.getVisibility() == View.GONE) {
					headerBar.setVisibility(View.VISIBLE);
				}
				RelativeLayout.LayoutParams pr = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
				pr.topMargin = ScreenUtils.scale(50);
				coverImage.setLayoutParams(pr);
				// The scroll reset for the short-cover case runs 200 ms later, after the new top
				// margin is set.
				keyboardSwitch.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (scrollView.getScrollY() != 0) {
							scrollView.setScrollY(0);
						} else {
							updateTitleBar(0, false);
						}
					}
				}, 200);
			}
		}
	};

	/**
	 * Loads a page of comments for newOldParams and applies it to the adapter.
	 */
	private TaskListener postListener = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				// The stamp is taken before the call and checked after it; a newer loadPostList or
				// a cancel during the call discards the result.
				long requestTime = listRequestTime;
				Task receveTask = RewardApi.getTransactionList(pageType, newOldParams);
				if (requestTime != listRequestTime)
					return;
				if (listLoadState == 2) {
					return;
				}
				// The stamp travels with the result so the handler branch can check it once more
				// before touching the adapter.
				receveTask.setValue(requestTime);
				task.getOwnerQueue().addResult(receveTask);
				task.getOwnerQueue().cancel();
			} else {
				long requestTime = (Long) task.getValue();
				if (requestTime != listRequestTime) {
					return;
				}
				listLoadState = 0;
				if(task.getTag() != null){
				if (task.getTag().equals(false)) {
					showLoadMoreFail();
					// A failed page with comments already shown only shows a tip; with an empty
					// list the error and a refresh hint go on the empty view, whose click retries.
					if ((commentAdapter != null)&&(commentAdapter.getSize() > 0)) {
						Dialogs.showTipDialog(getActivity(), task.getKey() == null
								? ResUtils.getString(R.string.get_data_fail) : task.getKey().toString());
					} else {
						if(task.getKey() != null) {
						   emptyView.setMessage(task.getKey().toString());
						}else{
						   emptyView.setMessage(ResUtils.getString(R.string.get_data_fail));
						}
						emptyView.setSubMessage(R.string.label_refresh);
						emptyView.setDuideType(1, false);
					}
				}else if (task.getTag().equals(true)) {
					PostList data = (PostList) task.getKey();
					bindPostList(newOldParams.getLevel(), data);
				}
				}
			}
		}
	};
	/**
	 * Loads a page of items for commonParams and adds it to messageList through appendMessages.
	 */
	private TaskListener commentListener = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				long requestTime = commentsRequestTime;
				Task loadTask = RewardApi.loadMediaResult(pageType, commonParams, false);
				if (requestTime != commentsRequestTime || (commentsLoadState == 2)) {
					return;
				}
				task.getOwnerQueue().addResult(loadTask);
				task.getOwnerQueue().cancel();
			} else {
				if (task.getTag() != null && !task.getTag().equals(false) && task.getTag().equals(true)) {
					MessageList dataList = (MessageList)task.getKey();
					appendMessages(commonParams.getLevel(), dataList);
				}
				// The state returns to idle whatever the result, so showPrevious and hide can
				// start another page load.
				commentsLoadState = 0;
			}
		}
	};
	TripleCallback adapterCallback = new TripleCallback() {
		@Override
		public void onTriple(int code, Object arg1, Object arg2, Object arg3) {
			// Code 1 toggles a comment's like after a login check; code 2 opens the comment menu
			// anchored at the tapped view.
			switch (code) {
			case 1: {
				if(!checkLogin()){
					return;
				}
				int position = (Integer)arg1;
				Post item = commentAdapter.getItem(position);
				if (item != null) {
					toggleCommentLike(item, position);
				}
				break;
			}
			case 2:
				int position = (Integer) arg1;
				View v = (View) arg2;
				Post post = commentAdapter.getItem(position);
				if (post != null) {
					post.state = 22;
					FeedMenu menu = FeedMenu.withContext(getActivity());
					menu.setCallback(feedMenuCallback);
					menu.showCommentMenu(v, post);
				}
				break;
			}
		}
	};
	private final BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
		@Override
		public void onLoadMoreRequested() {
			// Only an idle list starts a page load; if prepareLoad refuses, the footer is settled
			// as complete or ended from hasMore, and a busy list just completes the footer.
			if(listLoadState == 0)
			{
				if(prepareLoad(1)){
					loadPostList();
					return;
				}
				if (hasMore) {
					commentAdapter.loadMoreComplete();
				} else {
					commentAdapter.loadMoreEnd();
				}
			}else{
				commentAdapter.loadMoreComplete();
			}
		}
	};
	TripleCallback feedMenuCallback = new TripleCallback() {
		@Override
		public void onTriple(int code, Object arg1, Object arg2, Object arg3) {
			// Code 999001 sets up a reply to a comment and opens the keyboard; 999003 clears the
			// comment box, adds one to the item's comment count (its flags field) and reloads the
			// list when sorted newest first; 999009 shares an item or, for items with read set,
			// shows a message instead.
			switch (code) {
			case 999001:
				Post post = (Post) arg1;
				if (post != null) {
					PublishController sender = getPublishController();
					EmojiEditText editText = commentControl.getEdiText();
					Base author = post.author;
					sender.setReplyTarget(editText, post.id, author != null ? author.nickname : "");
					if (commentControl != null) {
						commentControl.onKeyboardShown();
					}
				}
				break;
			case 999003:
			      commentControl.getEdiText().setText("");
			      if(currentItem != null){
			      currentItem.flags ++;
			      commentCountText.setText(String.valueOf(currentItem.flags));
			      if(commentHeader.getSortModel()){
			      newOldParams.setNew();
			      listLoadState = 0;
					prepareLoad(-1);
					loadPostList();
			      }
			      }
				break;
			case 999009:
				if(arg1 instanceof MessageItem){
					MessageItem item = (MessageItem)arg1;
					if(item.read){
						Dialogs.showMessage(getContext(), R.string.vip_only);
					}else{
						pendingTargetId = item.createTime;
						ShareHelper.share(getActivity(), ShareTypeModel.boardPanel, arg1);
					}
				}
				break;
			}
		}
	};
	// what: 0-操作失败; 1-评论点赞结果; 2-点赞结果; 4-提示; 5-解锁失败; 6-解锁成功
	Handler resultHandler = new Handler() {
		// Runs the results that the task listeners send; message codes are listed in the comment
		// above.
		@Override
		public void dispatchMessage(Message message) {
			switch (message.what) {
			case 0:
				Dialogs.showMessage(getActivity(), 2131690669);
				break;
			case 1: {
				RecordParams params = (RecordParams) message.obj;
				// The comment's new count was already written into the Post in the background, so
				// redrawing the whole list shows it.
				Dialogs.showMessage(getActivity(), !params.isFlagged() ? 2131690668 : 2131690673);
				int position = message.arg1;
				commentAdapter.notifyDataSetChanged();
				break;
			}
			case 2: {
				RecordParams params = (RecordParams) message.obj;
				Dialogs.showMessage(getActivity(), !params.isFlagged() ? 2131690668 : 2131690673);
				if (currentItem != null) {
					// currentItem.type holds the like count after toggleLike succeeds.
					likeCountText.setText(String.valueOf(currentItem.type));
				}
				updateLikeIcon(params.isFlagged());
				break;
			}
			case 4:
				Dialogs.showMessage(getActivity(), 2131689932);
				break;
			case 5:
				loadingDialog.cancel();
				// A null object means the failure was routed elsewhere, so only the loading dialog
				// is closed.
				if (message.obj != null) {
					Dialogs.showTipDialog(getActivity(), message.obj.toString());
				}
				break;
			case 6:
				loadingDialog.cancel();
				Object obj = message.obj;
				// The lock icon is hidden only if the unlocked item is still the one on screen.
				if (obj != null && obj instanceof MessageItem && currentItem.equals((MessageItem) message.obj)) {
					lockIcon.setVisibility(View.GONE);
				}
				break;
			}
			super.dispatchMessage(message);
		}
	};
	/**
	 * Fills newOldParams for a comment page and returns whether to load: level -1 restarts from
	 * the beginning, level 1 continues after the last comment with its count and ref, and any
	 * other level or an empty list returns false; level 1 also returns false once hasMore is
	 * false.
	 */
	private boolean prepareLoad(int level) {
		if(level != -1){
			if(!hasMore) {
				return false;
			}
		}
		newOldParams.setLevel(level);
		switch (level) {
		case 1:
			newOldParams.count = getCommentCount();
			newOldParams.timestamp = 0;
			// With 20 comments whose last ref is 9876 the request asks for what follows count 20
			// and timestamp 9876.
			if (newOldParams.count > 0) {
				Post item = commentAdapter.getItem(getCommentCount() - 1);
				if (item != null) {
					newOldParams.timestamp = item.ref;
				}
			}else{
				return false;
			}
			break;
		case -1:
			newOldParams.count = 0;
			newOldParams.timestamp = 0;
			break;
		default:
			return false;
		}
		return true;
	}
	/**
	 * Clears the views and comment list, then shows the item at index; an item without an imageUrl
	 * is fetched in full when an item was shown before, and if no paging is possible in either
	 * direction the detail is also fetched; a missing item ends the page.
	 */
	private void showItem(int index) {
		bindMessage(null);
		postList.reset();
		notifyAdapter();
		MessageItem item = messageList.getItem(index);
		if (item != null) {
			if (StringUtils.isEmpty(item.imageUrl)) {
				if (messageId != 0) {
					currentItem = item;
					messageId = item.createTime;
					loadMessageDetail();
				} else {
					currentItem = item;
					messageId = item.createTime;
					bindMessage(item);

					if (hasNextPage || hasPrevPage) {

					} else {
						loadMessageDetail();
					}
				}
			} else {
				currentItem = item;
				messageId = item.createTime;
				bindMessage(item);

				if (hasNextPage || hasPrevPage) {

				} else {
					loadMessageDetail();
				}
			}
			// Every shown item restarts dragging and loads its comments from the first page.
			draggableLayout.reset();
			if (currentItem != null) {
				if (emptyView != null) {
					emptyView.clearDuide();
					emptyView.setVisibility(View.VISIBLE);
				}
				newOldParams.setId(currentItem.createTime);
				listLoadState = 0;
				prepareLoad(-1);
				loadPostList();
			} else {
				if (emptyView != null) {
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setDuideType(8, true);
				}
			}

		} else {
			Dialogs.showMessage(getActivity(), R.string.label_loading_fail);
			getActivity().finish();
		}
	}
	@Override
	public void showPrevious() {
		// Steps back within messageList; at its start, an idle and allowed load requests the page
		// before the first item, and otherwise the layout closes.
		if (currentIndex > 0) {
			commentControl.updateSwitchState(false, -1);
			showItem(--currentIndex);
		} else {
			if (hasPrevPage && commentsLoadState == 0) {
				commentsLoadState = 1;
				commonParams.setLevel(0);
				commonParams.count = 0;
				commonParams.timestamp = getBoundaryId(0);
				loadCommentList();
			} else {
				draggableLayout.closeWithAnimation(true);
			}
		}
	}
	@Override
	public void hide() {
		// Steps forward within messageList; at its end, an idle and allowed load requests the page
		// after the last item with the current size as count, and otherwise the layout closes.
		if (currentIndex + 1 < messageList.size()) {
			commentControl.updateSwitchState(false, -1);
			showItem(++currentIndex);
		} else {
			if (hasNextPage && commentsLoadState == 0) {
				commentsLoadState = 1;
				commonParams.setLevel(1);
				commonParams.count = messageList.size();
				commonParams.timestamp = getBoundaryId(1);
				loadCommentList();
			} else {
				draggableLayout.closeWithAnimation(true);
			}
		}
	}
	@Override
	public void close() {
		// Finishes the page 200 ms later.
		getActivity().finishAfterDelay(200);
	}
	@Override
	public boolean isOpen() {
		return false;
	}
	@Override
	public void create() {
		super.create();
		if(commentAdapter != null)
			commentAdapter.reset();
	}
	@Override
	public void setScrollToTop(boolean top) {
		draggableLayout.setScrollToTop(top);
	}
	private int dynamicHeight = 0;
	/**
	 * The top bar is fully opaque while locked and fully transparent otherwise.
	 */
	@Override
	public void setLocked(boolean locked) {
		if (topBar != null) {
			if (locked) {
				topBar.setAlpha(1f);
			} else {
				topBar.setAlpha(0f);
			}
		}
	}
	/**
	 * Shrinks the content as it is dragged: back runs from 255 down by the drag's share of the
	 * root height; with a 2000-pixel root, a 200-pixel drag gives 230 and a scale of about 0.90,
	 * and a 400-pixel drag gives 204, below 216, so the scale is set to 0.7.
	 */
	@Override
	public void onDragStateChanged(int state2) {
		int back = 255;
		back = (back - (int) ((float) state2 / draggableLayout.getRootView().getHeight() * 255));
		if (back < 216) {
			contentFrame.setScaleX(0.7f);
			contentFrame.setScaleY(0.7f);
		} else {
			contentFrame.setScaleX(1f - (float) (255 - back) / 255);
			contentFrame.setScaleY(1f - (float) (255 - back) / 255);
		}
		// While any drag is under way the keyboard panel is closed and the header bar is hidden.
		if (state2 > 0) {
			commentControl.updateSwitchState(false, -1);
			adjustEditLayout();
			headerBar.setVisibility(View.GONE);
		} else {
			headerBar.setVisibility(View.VISIBLE);
		}
	}
	void updateEmptyView() {
		if (commentAdapter.getSize() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setSubMessage(0);
			emptyView.setDuideType(8, true);
		}
	}
	/**
	 * Toggles the like on the shown item: the current count comes from the like cache, or from
	 * currentItem.type when the cache has none, and the flipped flag is sent; success updates
	 * currentItem.type, posts code 2 and broadcasts event 177 with "nofince" 168.
	 */
	public void toggleLike() {
		if(!checkLogin()){
			return;
		}
		TaskQueue queue = new TaskQueue();
		queue.setConsumer(new TaskListener() {
			@Override
			public void onTaskDone(Task task) {
				MediaTypeSetter params = new MediaTypeSetter();
				ValueEntry entry = getValueEntry(params, false);
				if (entry.value <= 0) {
					entry.value = currentItem.type;
				}

				params.setTargetId(messageId);
				params.setAlbum();
				params.position = entry.value;
				params.setFlagged(!entry.flag);
				Task retTask = RewardApi.adjustPlayCount(params);
				if((Boolean)retTask.getTag()){
					if(currentItem != null){
						currentItem.type = params.position;
					}
					Message msg = resultHandler.obtainMessage(2, params);
					resultHandler.sendMessage(msg);
					Intent intent = new Intent();
					intent.putExtra("nofince", 168);
					intent.putExtra("method", params.getMethod());
					EventBus.getInstance().post(177, intent);
				}else{
					resultHandler.sendMessage(resultHandler.obtainMessage(0, retTask.getKey().toString()));
				}
			}
		});
		queue.start();
	}
	public void updateLikeIcon(boolean like) {
		likeIcon.setImageResource(like ? R.drawable.ic_liked : R.drawable.ic_like);
	}
	public void notifyAdapter() {
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void init(Object data) {
		// Reads paging permissions, then takes the item id from the first element of the "list"
		// JSON array; without a list the id comes from a string extra, paging is turned off and
		// the item is fetched.
		hasNextPage = getIntent().getBooleanExtra("", true);
		hasPrevPage = getIntent().getBooleanExtra("", true);
		String msgJson = getIntent().getStringExtra("list");
		if (!StringUtils.isEmpty(msgJson)) {
			JSONArray msgArray = (JSONArray) JSON.parse(msgJson);
			JSONObject msg = msgArray.getJSONObject(0);
			MessageItem item = JsonUtils.parseObject(msg.toJSONString(), MessageItem.class);
			if (item != null) {
				messageId = item.createTime;
			}
		} else {
			messageId = StringUtils.parseLongOrDefault(getIntent().getStringExtra(""), 0);
			hasNextPage = false;
			hasPrevPage = false;
			loadMessageDetail();
		}
		userId = getIntent().getLongExtra("uid", 0);
		pageType = getIntent().getIntExtra("type", 0);
		// With no item id, the user id must be positive and the type in 1..3; for example uid 7
		// with type 2 passes, while type 4 ends the page.
		if (messageId == 0 && (userId <= 0 || pageType <= 0 || pageType > 3)) {
			Dialogs.showMessage(getActivity(), R.string.label_loading_fail);
			getActivity().finish();
			return;
		}
		// Order matters: views must exist before the adapter and listeners use them, and
		// initParams may already show an item or start a load.
		this.inflateLayout(R.layout.media_preview_pro);
		bindViews();
		initAdapter();
		bindListeners();
		initParams();
		if (userId > 0) {
			userInfoBar.loadUser(userId, 0);
		}
		registerEvents();
	}
	/**
	 * Resets the cover to a loading placeholder and fills every counter from the item, or clears
	 * them all when item is null; items with read set stay locked until their unlock flag is
	 * stored, and a locked item that does not belong to the system user opens an unlock prompt.
	 */
	private void bindMessage(MessageItem item) {

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
		param.rightMargin = 0;
		param.leftMargin = 0;
		param.bottomMargin = 0;
		param.topMargin = 0;
		param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		coverImage.setLayoutParams(param);

		coverImage.setBottom(0);
		coverImage.setTop(0);
		coverImage.setPadding(0, 0, 0, 0);
		coverImage.setImageResource(R.drawable.cover_loading);
		boolean valid = false;
		String errMsg = "";
		if (item != null) {
			// The owner never sees the lock and is the only one shown the item's priority in the
			// share counter.
			if (item.updateTime == UserSession.SYSTEM_USER_ID) {
				lockIcon.setVisibility(View.GONE);
			} else {
				if (item.read) {
					if (SessionCache.isFlagSet(item.createTime)) {
						lockIcon.setVisibility(View.GONE);
					} else {
						lockIcon.setVisibility(View.VISIBLE);
					}
				} else {
					lockIcon.setVisibility(View.GONE);
				}
			}
			FaceHelper.setFaceText(titleText, item.url);
			if(item.updateTime != UserSession.SYSTEM_USER_ID){
				shareCountText.setText("");
			}else{
				shareCountText.setText(String.valueOf(item.priority));
			}
			favCountText.setText(String.valueOf(item.count));
			timeText.setText(DateUtil.formatRelativeSeconds(item.expireTime));
			int likeValue = 0;
			boolean likeFlag = false;
			ValueEntry entry = getValueEntry(null, false);
			if (entry != null) {
				// A cache entry with value 0 shows the item's own count, so an item with type 12
				// shows 12.
				likeValue = entry.value>0?entry.value:item.type;
				likeFlag = entry.flag;
			}
			likeCountText.setText(String.valueOf(likeValue));
			commentCountText.setText(String.valueOf(item.flags));
			updateLikeIcon(likeFlag);
			ImageLoadHelper.loadWithCallback(getActivity(), coverImage, item.imageUrl, coverTarget);
			if (item.read) {
				// Status 1 and 2 name the trial or charged kind and the level in the prompt text;
				// status 3 uses a fixed text; any other status leaves the text empty.
				switch (item.status) {
				case 1:
					if (!SessionCache.isFlagSet(item.createTime)) {
						errMsg = ResUtils.formatResString(R.string.vip_only_, ResUtils.getString(R.string.audio_on_trial), item.level);
					} else {
						valid = true;
					}
					break;
				case 2:
					if (!SessionCache.isFlagSet(item.createTime)) {
						errMsg = ResUtils.formatResString(R.string.vip_only_, ResUtils.getString(R.string.audio_on_charge), item.level);
					} else {
						valid = true;
					}
					break;
				case 3:
					if (!SessionCache.isFlagSet(item.createTime)) {
						errMsg = ResUtils.formatResString(R.string.reading_only_);
					}else{
							valid = true;
					}
					break;
				}

				if(!valid &&(currentItem.updateTime != UserSession.SYSTEM_USER_ID)) {
					SelectDialog2 selectDialog = new SelectDialog2(getActivity());
					selectDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
						@Override
						public void onPick(DialogPick buttonId, SelectDialog2 dialog, Object content, Object arg) {
							if (buttonId.equals(DialogPick.ok)) {
								unlockMessage();
							}
						}
					});
					selectDialog.setBodyText(errMsg);
					selectDialog.show();
				}
			}
		} else {
			titleText.setText("");
			likeCountText.setText("0");
			updateLikeIcon(false);
			shareCountText.setText("");
			favCountText.setText("0");
			timeText.setText("");
			commentCountText.setText("0");
			lockIcon.setVisibility(View.GONE);
		}
	}
	/**
	 * Adds a page of items to messageList and shows the next one; an empty page marks that
	 * direction as used up and closes the layout.
	 */
	private void appendMessages(int level, MessageList dataList) {
		if ((dataList.store.count > 0) && dataList.size() > 0) {
			if(level == -1 || level == 0) {
				messageList.items.addAll(0, dataList.items);
				// Prepending shifts the shown item, so the index first moves by the inserted count
				// and then steps back one; from index 0 with 5 new items it becomes 5, then 4, the
				// last of the new items.
				if (currentIndex > -1) {
					currentIndex += dataList.items.size();
					showItem(currentIndex -= 1);
				} else {
					showItem(currentIndex = dataList.items.size() - 1);
				}
				if (dataList.store.count < dataList.size()) {
					hasPrevPage = false;
				} else {
					hasNextPage = true;
				}
			}else{
				// Appending leaves the index valid, so the next item is simply index plus one, or
				// the last new item when nothing was shown.
				messageList.items.addAll(dataList.items);
				if(currentIndex == -1){
					showItem(currentIndex = dataList.items.size() -1);
				} else {
					showItem(++currentIndex);
				}
				hasNextPage = dataList.store.enabled;
			}
		} else {
			if(level == 1) {
				hasNextPage = false;
			}else if(level == 0){
				hasPrevPage = false;
			}else {
				hasPrevPage = false;
				hasNextPage = false;
			}
			draggableLayout.closeWithAnimation(true);
		}
	}
	/**
	 * Level -1 replaces the adapter data and any other level appends; the footer is completed
	 * while the page reports more data and ended otherwise, including when the result or its
	 * listener is null.
	 */
	private synchronized void bindPostList(int level, PostList dataList) {

		if (dataList == null || dataList.listener == null) {
		} else {
			hasMore = dataList.listener.enabled;

			if (dataList.listener.count >= 0 && dataList.posts != null && dataList.posts.size() >= 0) {
				if (level == -1) {
					commentAdapter.setNewData(dataList.posts);
				} else {
					commentAdapter.addData(dataList.posts);
				}
			}
			if (dataList.listener.enabled) {
				commentAdapter.loadMoreComplete();

				updateEmptyView();
				return;
			}
		}
		commentAdapter.loadMoreEnd();
		updateEmptyView();
	}
	/**
	 * Creates the empty post list that showItem resets and wires the comment adapter's load-more
	 * and action callbacks.
	 */
	private void initAdapter() {
		postList = new PostList();
		postList.posts = new ArrayList<>();
		commentAdapter = new CommentListApapter(getActivity(), 2);
		commentAdapter.openLoadAnimation();
		recyclerView.setAdapter(commentAdapter);
		commentAdapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
		commentAdapter.setOnActionListener(adapterCallback);
	}
	@Override
	public void markResumed() {
		super.markResumed();
		// On the resume after the flag is set, the comment list is redrawn once and the flag
		// cleared.
		if (initialized) {

			initialized = false;
			notifyAdapter();
		}
	}

	/**
	 * Built on first use with the page's type and with feedMenuCallback as its listener, so
	 * publish results arrive there.
	 */
	public PublishController getPublishController() {
		if (publishController == null) {
			publishController = new PublishController(getActivity(), 3);
			publishController.setParamType(pageType);
			publishController.setListener(feedMenuCallback);
		}
		return publishController;
	}
	public void loadPostList() {
		// A new stamp makes any earlier request still running drop its result in postListener.
		listLoadState = 1;
		listRequestTime = System.currentTimeMillis();
		TaskQueue taskQueue = new TaskQueue();
		taskQueue.setConsumers(postListener, postListener);
		taskQueue.start();
	}
	/**
	 * Does work only on its first call: it caches the header bar's layout params and brings the
	 * bar to the front; later calls return at once.
	 */
	private void adjustEditLayout() {
		if(bottomLayoutParams == null) {
			bottomLayoutParams = (RelativeLayout.LayoutParams) headerBar.getLayoutParams();
			headerBar.bringToFront();
			headerBar.setVisibility(View.VISIBLE);
		}
	}
	FrameLayout.LayoutParams topLayoutParams = null;
	RelativeLayout.LayoutParams bottomLayoutParams = null;
	/**
	 * Scroll distance, 200 scaled pixels, over which the title bar goes from clear to opaque.
	 */
	int fadeDistance = ScreenUtils.scale(200);
	boolean titleShown = false;
	/**
	 * 0 for a tall cover whose title fades in with scrolling, 1 for a short cover, and 2 once the
	 * short-cover title bar has been styled, so it is not styled again.
	 */
	int headerMode = 1;
	/**
	 * Keeps the top bar at the top of the scrolled view by setting its top margin to scrollY, and
	 * sets its opacity from scrollY; in modes 1 and 2 it is always opaque.
	 */
	public void updateTitleBar(int scrollY, boolean autoFixPosition) {
		if (topLayoutParams == null) {

			topLayoutParams = (FrameLayout.LayoutParams) topBar.getLayoutParams();
			topBar.bringToFront();
		}
		if (topLayoutParams != null) {
			topLayoutParams.topMargin = scrollY > -1 ? scrollY : 0;
			topBar.setLayoutParams(topLayoutParams);
		}
		// With a fade distance of 400, scrollY 40 gives 25, below 50, so the bar is clear with
		// light icons, while scrollY 100 gives 63, above 60, which switches to the solid style.
		int alpha = (int) ((float) (scrollY) / fadeDistance * 255);
		if (headerMode == 1 || headerMode == 2) {
			alpha = 255;
		}
		if (alpha < 50) {
			titleShown = false;
			topBar.setBackgroundResource(R.drawable.transparent_bg);
			topBar.getBackground().setAlpha(255);
			backButton.setImageResource(R.drawable.ic_action_back_2);
			shareButton.setImageResource(R.drawable.ic_share);
			userInfoBar.markFollowed();
		} else {
			if (alpha > 255) {
				alpha = 255;
			}
			if (alpha > 60) {
				if (!titleShown && (headerMode == 0 || headerMode == 1)) {
					titleShown = true;
					if (headerMode != 0) {
						headerMode = 2;
					}
					backButton.setImageResource(R.drawable.ic_action_back);
					shareButton.setImageResource(R.drawable.ic_share_1);
					userInfoBar.markUnfollowed();
					topBar.setBackgroundResource(R.drawable.bkg_primary_btn);
				}
			}
			topBar.getBackground().setAlpha(alpha);
		}
		adjustEditLayout();
		if (autoFixPosition) {
			commentControl.updateSwitchState(false, -1);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the keyboard or emoji panel and is consumed; only a second press
			// goes on to the default handling.
			if ((keyboardSwitch != null) && keyboardSwitch.isShowing()) {
				commentControl.updateSwitchState(false, -1);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Like toggle for one comment: the count comes from the comment cache keyed by post.id,
	 * falling back to post.type, and the target is the comment's updatedAt or, when that is not
	 * positive, the shown item.
	 */
	private void toggleCommentLike(final Post post, final int position) {
		TaskQueue queue = new TaskQueue();
		queue.setConsumer(new TaskListener() {
			@Override
			public void onTaskDone(Task task) {
				MediaTypeSetter params = new MediaTypeSetter();
				params.setId(post.id);
				ValueEntry entry = getValueEntry(params, true);
				if (entry.value <= 0) {
					entry.value = post.type;
				}
				long targetId = post.updatedAt;
				params.setTargetId(targetId <= 0 ? messageId : targetId);
				params.setComment();
				params.position = entry.value;
				params.setFlagged(!entry.flag);
				Task retTask = RewardApi.adjustPlayCount(params);
				if ((Boolean) retTask.getTag()) {
					post.type = params.position;
					Message msg = resultHandler.obtainMessage(1, params);
					msg.arg1 = position;
					resultHandler.sendMessage(msg);
				} else {
					resultHandler.sendMessage(resultHandler.obtainMessage(0, retTask.getKey().toString()));
				}
			}
		});
		queue.start();
	}
	/**
	 * Picks the like cache: with quick set, the comment cache keyed by params.getId(); otherwise a
	 * cache per page type keyed by messageId; it also stamps the media type on params, and returns
	 * null for a pageType outside 1..3.
	 */
	private ValueEntry getValueEntry(MediaTypeSetter params, boolean quick) {
		ValueEntry entry = null;
		switch (pageType) {
		case 3:
			if (params != null) {
				params.setSoundType();
			}
			if(quick) {
				entry = CacheRegistry.getTertiaryCache().getOrCreateEntry(params.getId(), true);
			}else{
				entry = CacheRegistry.getSlotCache().getOrCreateEntry(messageId, true);
			}
			break;
		case 2:
			if (params != null) {
				params.setVideoType();
			}
			if(quick) {
				entry = CacheRegistry.getTertiaryCache().getOrCreateEntry(params.getId(), true);
			}else{
				entry = CacheRegistry.getChunkCache().getOrCreateEntry(messageId, true);
			}
			break;
		case 1:
			if (params != null) {
				params.setPhotoType();
			}
			if(quick) {
				entry = CacheRegistry.getTertiaryCache().getOrCreateEntry(params.getId(), true);
			}else{
				entry = CacheRegistry.getQuaternaryEntryCache().getEntry(messageId, true);
			}
			break;
		}
		return entry;
	}
	private void showFeedMenu(View v) {
		// The owner gets the owner menu with listIndex when given, else currentIndex; everyone
		// else gets the user menu.
		if (currentItem.updateTime == UserSession.SYSTEM_USER_ID) {
			if(listIndex > -1) {
				FeedMenu menu = FeedMenu.withContext(getActivity());
				menu.setCallback(feedMenuCallback);
				menu.showOwnerMenu(getActivity(), v, currentItem, listIndex);
			}else{
				FeedMenu menu = FeedMenu.withContext(getActivity());
				menu.setCallback(feedMenuCallback);
				menu.showOwnerMenu(getActivity(), v, currentItem, currentIndex);
			}
		} else {
			FeedMenu menu = FeedMenu.withContext(getActivity());
			menu.setCallback(feedMenuCallback);
			menu.showUserMenu(getActivity(), v, currentItem);
		}
	}
	/**
	 * Fetches the item for messageId; on success it binds it, reloads the author bar if the owner
	 * id changed and restarts the comment list, while a failure changes nothing.
	 */
	private TaskListener messageLoadListener = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				Task loadTask = RewardApi.getRecordInfo(pageType, messageId);
				task.getOwnerQueue().addResult(loadTask);
				task.getOwnerQueue().cancel();
			} else {
				if(task.getTag() != null){
				if (task.getTag().equals(false)) {

				} else if (task.getTag().equals(true)) {

					currentItem = (MessageItem)task.getKey();
					bindMessage(currentItem);
					if(userId != currentItem.updateTime ){
						userId = currentItem.updateTime;
						userInfoBar.loadUser(userId, 0);
						userId = currentItem.updateTime;
					}
					if (currentItem != null) {
						if (emptyView != null) {
							emptyView.clearDuide();
							emptyView.setVisibility(View.VISIBLE);
						}
						newOldParams.setId(currentItem.createTime);
						listLoadState = 0;
						prepareLoad(-1);
						loadPostList();
					} else {
						if (emptyView != null) {
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setDuideType(8, true);
						}
					}
				}
			}
			}
		}
	};
	/**
	 * Reports the pending share for the album photo page; a success clears pendingTargetId so a
	 * later event 193 does not report it again.
	 */
	private TaskListener shareReportListener = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				if (pendingTargetId <= 0) {
					return;
				}
				SharedPageParams params = new SharedPageParams();
				params.setName(String.valueOf(pendingTargetId));
				params.setAlbumPhotoPage();
				params.setEnabled(true);
				Task reportTask = ClientConfigLoader.bindAccount(params);
				task.getOwnerQueue().addResult(reportTask);
				task.getOwnerQueue().cancel();
			} else if (task.getTag() != null && task.getTag().equals(true)) {
				pendingTargetId = -1;
			}
		}
	};
}
