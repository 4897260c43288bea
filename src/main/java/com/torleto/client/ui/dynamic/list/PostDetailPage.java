/*
 * Shows one post's detail screen. The post id and an optional JSON snapshot come from the
 * launching intent; the snapshot is drawn at once, then a fresh copy is loaded through a TaskQueue
 * and drawn over it. Background work (loading, liking, reporting a share) never touches views: it
 * posts numbered messages to uiHandler, which shows dialogs, rebinds the post or closes the
 * activity. The comment box, emoji panel and image panel share one keyboard switch, and
 * actionCallback takes the codes sent back by the image list, the comment publisher and the menus.
 * init must run first, since the other methods use the views it binds and postId.
 */
package com.torleto.client.ui.dynamic.list;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.JsonUtils;
import app.json.SimpleTextWatcher;
import app.json.StringUtils;

import com.torleto.client.model.list.Post;
import com.torleto.client.data.user.Base;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.callback.KeyboardListener;
import com.torleto.client.cache.SecondaryCacheHub;
import com.torleto.client.cache.impl.PrimaryItemCache;
import com.torleto.client.storage.CommentStore;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.ShareHelper;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.model.Share.PopupFrequency;
import com.torleto.client.model.Share.ShareTypeModel;
import com.torleto.client.model.param.BaseParams;
import com.torleto.client.model.param.FeedTypeParams;
import com.torleto.client.model.param.ShareStateParams;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.net.api.ShareRequests;
import com.torleto.client.api.UserRequests;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.feed.FeedMenu;
import com.torleto.client.ui.feed.PublishController;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.TipsBubbleLayout;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.GiftPurchaseDialog;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.client.widget.face.EmojiFaceLayout;
import com.torleto.client.widget.layout.KeyBoardSwitchControl;
import com.torleto.client.widget.layout.KeyboardSwitchLayout;
import com.torleto.client.widget.layout.UploadImageListLayout;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.PipeListenerSet;
import com.torleto.platform.tools.ResUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class PostDetailPage extends DialogBaseController {
	private EmojiFaceLayout emojiFaceLayout;
	private ImageView likeButton;
	private ImageView giftButton;
	private EmojiEditText commentEdit;
	private ImageView sendButton;
	private NestedScrollView scrollView;
	/**
	 * Frequency record loaded in showShareTipsIfNeeded; the share click reads it again to decide
	 * whether to hide the bubble and save the record.
	 */
	PopupFrequency shareTipsInfo;
	DialogToast loadingDialog;
	/**
	 * Post's position in the calling list, -1 when the intent has none; it is attached to the menu
	 * anchor only when it is above -1.
	 */
	private int position;
	private PostContentPage dynamicPage;
	private RelativeLayout toolLayout;
	private LinearLayout contentLayout;
	private ImageView shareButton;
	private TipsBubbleLayout tipsBubble;
	private KeyboardSwitchLayout keyboardLayout;
	private KeyBoardSwitchControl switchControl;
	private UploadImageListLayout uploadImageLayout;
	/**
	 * Zero means no id yet; init falls back to the snapshot's userId and closes the activity if
	 * the value is still not positive.
	 */
	private long postId = 0L;
	/**
	 * Null until the intent snapshot or a successful load supplies it, which is why the click and
	 * action handlers check it before use.
	 */
	private UserProfile postInfo = null;
	private PublishController commentPanel = null;
	private FeedMenu menuPopup = null;
	private GiftPurchaseDialog giftDialog = null;
	/**
	 * Set by the share button and cleared only after the server accepts the share report, so share
	 * events not started on this screen are ignored.
	 */
	private boolean shareClicked = false;

	/**
	 * Codes handled: 9102 refreshes the image badge, 999001 starts a reply, 999003 follows a
	 * published comment, 999006 carries menu results and 999008 toggles the like.
	 */
	TripleCallback actionCallback = new TripleCallback() {
		@Override
		public void onTriple(int code, Object data1, Object data2, Object data3) {
			switch (code) {
			case 9102:
				updateImageCount();
				break;
			case 999001: {
				Post post = (Post) data1;
				if (post != null) {
					// With vipDays 0 the reply label is the author's nickname, or an empty string
					// when the post has no author; any other value uses a fixed resource string.
					if (postInfo.vipDays == 0) {
						PublishController controller = getCommentPanel();
						EmojiEditText editText = commentEdit;
						long id = post.createdAt;
						Base author = post.author;
						controller.setReplyTarget(editText, id, author != null ? author.nickname : "");
					} else {
						getCommentPanel().setReplyTarget(commentEdit, post.createdAt, ResUtils.getString(2131689595));
					}
					if (switchControl != null) {
						switchControl.onKeyboardShown();
					}
				}
				break;
			}
			case 999003: {
				// After a comment is published the input is cleared, and level is incremented and
				// written to the content page, CommentStore and the primary cache so they agree
				// (for example 4 becomes 5 in all three). Event 188 with nofince 170 is then
				// broadcast.
				uploadImageLayout.clearUnselected();
				commentEdit.setText("");
				postInfo.level++;
				dynamicPage.setCollectCount(postInfo.level);
				CommentStore.updateCount(postInfo.userId, postInfo.level);
				SecondaryCacheHub.getPrimaryItemCache().setAltValue(postInfo.userId, postInfo.level, false);
				Intent intent = new Intent();
				intent.putExtra("nofince", 170);
				EventBus.getInstance().post(188, intent);
				break;
			}
			case 999006: {
				// -1 closes the screen after 1800 ms, 28 removes the comment given by data2, and
				// other values do nothing.
				int action = (Integer) data1;
				if (action == -1) {
					getActivity().finishAfterDelay(1800L);
				} else if (action == 28) {
					dynamicPage.removeComment((Integer) data2);
				}
				break;
			}
			case 999008:
				if (!checkLogin()) {
					return;
				}
				if (postInfo != null) {
					toggleLike(postInfo);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Does its work only on the pass where fromHandler is false. It ignores the incoming task and
	 * fetches the post by postId itself. A true tag sends the profile as message 1; otherwise the
	 * key text goes out as message 0, and a value of "13" also sends message 2, which closes the
	 * page.
	 */
	private TaskListener postLoadCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (task.fromHandler) {
				return;
			}
			Task result = RemoteDataLoader.fetchItemById(postId);
			loadingDialog.dismiss();
			if ((Boolean) result.getTag()) {
				UserProfile profile = (UserProfile) result.getKey();
				uiHandler.sendMessage(uiHandler.obtainMessage(1, profile));
			} else {
				uiHandler.sendMessage(uiHandler.obtainMessage(0, result.getKey().toString()));
				if (result.getValue() != null && "13".equals(result.getValue().toString())) {
					uiHandler.sendEmptyMessage(2);
				}
			}
		}
	};

	private final SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			super.onTextChanged(s, start, before, count);
			// An empty box calls setSendButtonVisible(true), which hides the send button and shows
			// the tool row. It also resets the publisher's end time to 0, so a later reply starts
			// from a clean state.
			if (StringUtils.isEmpty(s.toString())) {
				setSendButtonVisible(true);
				getCommentPanel().getParams().setEndTime(0L);
			} else {
				setSendButtonVisible(false);
			}
		}
	};

	/**
	 * Message codes: 0 shows a text tip, 1 binds a loaded profile, 2 closes after a delay, 4
	 * reports a failed like, and 5 reports a new like state. The handling runs before the default
	 * dispatch.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Dialogs.showTipDialog(getActivity(), msg.obj.toString());
				break;
			case 1:
				// The instanceof check skips a null or unexpected payload, so postInfo is never
				// replaced with null.
				if (msg.obj instanceof UserProfile) {
					postInfo = (UserProfile) msg.obj;
					showPost(postInfo);
				}
				break;
			case 2:
				getActivity().finishAfterDelay(1800L);
				break;
			case 4:
				Dialogs.showMessage(getActivity(), 2131689932);
				break;
			case 5: {
				// obj is the flag just sent to the server, which picks the message text. Event 189
				// with nofince 169 is then broadcast.
				boolean liked = (Boolean) msg.obj;
				Dialogs.showMessage(getActivity(), liked ? 2131689933 : 2131689931);
				Intent intent = new Intent();
				intent.putExtra("nofince", 169);
				EventBus.getInstance().post(189, intent);
				break;
			}
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	// Runs twice: first off the UI thread to report the share, then on the UI thread with the outcome.
	private TaskListener shareStateListener = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				// Without a share started from this screen, no report is sent.
				if (!shareClicked) {
					return;
				}
				ShareStateParams params = new ShareStateParams();
				params.setId(String.valueOf(postId));
				params.prepare();
				params.setShared(true);
				Task result = ShareRequests.send(params);
				// The request result is handed to the owning queue, which is then cancelled. The
				// handler pass clears shareClicked only when the tag is true, so a failed report
				// leaves it set and a later event 193 sends it again.
				task.getOwnerQueue().addResult(result);
				task.getOwnerQueue().cancel();
			} else if (task.getTag() != null && task.getTag().equals(true)) {
				shareClicked = false;
			}
		}
	};

	public PostDetailPage(BaseActivity activity) {
		super(activity);
	}

	private void showShareTipsIfNeeded() {
		PopupFrequency info = TipsPreferences.getShareTipsInfo();
		this.shareTipsInfo = info;
		// The bubble is shown when no record exists or the record is due. It waits for the first
		// global layout so shareButton has a position, removes itself so it runs once, and returns
		// early if the bubble is already visible.
		if (info == null || info.isDue()) {
			shareButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					shareButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					if (tipsBubble.getVisibility() == View.VISIBLE) {
						return;
					}
					tipsBubble.setAnimType(1);
					tipsBubble.setTextColor(2131099731);
					tipsBubble.setBgColor(2131100075);
					tipsBubble.showAt(shareButton);
				}
			});
		}
	}

	/**
	 * A single click listener routes clicks by view id. It must run after initViews, because it
	 * reads the fields that method binds.
	 */
	private void initListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case 2131296386:
					getActivity().finish();
					break;
				case 2131296388:
					if (postInfo != null) {
						if (position > -1) {
							view.setTag(Integer.valueOf(position));
						}
						getMenuPopup().showDynamicMenu(view, postInfo);
					}
					break;
				case 2131296391: {
					PopupFrequency info = shareTipsInfo;
					// The bubble is hidden and the record saved only when the bubble was eligible
					// to show, so the frequency counts only displayed tips.
					if (info == null || info.isDue()) {
						tipsBubble.hide();
						TipsPreferences.saveShareTipsInfo(shareTipsInfo);
					}
					// The flag is set before sharing so that event 193 with nofince 170 triggers
					// the share-state report.
					shareClicked = true;
					ShareHelper.share(getContext(), ShareTypeModel.boardPanel, postInfo);
					break;
				}
				case 2131296442:
					if (!checkLogin()) {
						return;
					}
					if (dynamicPage != null) {
						dynamicPage.toggleLike();
					}
					break;
				case 2131296450:
					if (!checkLogin()) {
						return;
					}
					sendComment();
					break;
				case 2131296451:
					if (!checkLogin()) {
						return;
					}
					// The gift dialog is built once with pay arguments for this post. The target
					// id is refreshed on every open from the current postInfo.
					if (giftDialog == null) {
						giftDialog = new GiftPurchaseDialog(getActivity());
						giftDialog.setPayArgs(34, postId);
					}
					giftDialog.setTargetId(postInfo.wallet.userId);
					giftDialog.show();
					break;
				default:
					break;
				}
			}
		};
		findView(2131296388).setOnClickListener(listener);
		findView(2131296386).setOnClickListener(listener);
		shareButton.setOnClickListener(listener);
		likeButton.setOnClickListener(listener);
		giftButton.setOnClickListener(listener);
		sendButton.setOnClickListener(listener);
		commentEdit.addTextChangedListener(textWatcher);
		uploadImageLayout.setListener(actionCallback);
		switchControl.setKeyboardListener(new KeyboardListener() {
			@Override
			public void onItemClick(int selectId) {
				// Item 2 is registered in initViews with the image list's view id, so choosing it
				// prepares the image adapter.
				if (selectId == 2) {
					uploadImageLayout.ensureAdapter();
				}
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Any touch on the scroll area hides the input panels. Returning false lets the
				// scroll still happen.
				hideKeyboard(true);
				return false;
			}
		});
	}

	private void initViews() {
		contentLayout = (LinearLayout) findView(2131297409);
		toolLayout = (RelativeLayout) findView(2131297301);
		commentEdit = (EmojiEditText) findView(2131296676);
		sendButton = (ImageView) findView(2131296450);
		likeButton = (ImageView) findView(2131296442);
		giftButton = (ImageView) findView(2131296451);
		shareButton = (ImageView) findView(2131296391);
		emojiFaceLayout = (EmojiFaceLayout) findView(2131296911);
		emojiFaceLayout.setAttachEditText(commentEdit);
		uploadImageLayout = (UploadImageListLayout) findView(2131296913);
		uploadImageLayout.clearUnselected();
		uploadImageLayout.setActivity(getActivity());
		switchControl = (KeyBoardSwitchControl) findView(2131296915);
		keyboardLayout = (KeyboardSwitchLayout) findView(2131296916);
		keyboardLayout.bindActivity(getActivity());
		keyboardLayout.setActionCallback(switchControl);
		keyboardLayout.bindEditText(commentEdit);
		// Items 0, 1 and 2 are added before bindSwitchLayout; items 1 and 2 are tied to the emoji
		// and image layouts.
		switchControl.addItem(0);
		switchControl.addItemWithCount(1, 2131296911);
		switchControl.addItemWithCount(2, 2131296913);
		switchControl.bindSwitchLayout(keyboardLayout);
		tipsBubble = (TipsBubbleLayout) findView(2131297473);
		scrollView = (NestedScrollView) findView(2131296379);
	}

	private void registerEventListener() {
		PipeListenerSet listeners = new PipeListenerSet();
		listeners.add(193, new EventListener() {
			@Override
			public void onEvent(Integer what, Object data, Object extra) {
				// Only event 193 with nofince 170, received while a share from this screen is
				// pending, sends the report.
				if (data instanceof Intent && ((Intent) data).getIntExtra("nofince", -1) == 170 && shareClicked) {
					refreshShareState();
				}
			}
		});
		super.registerPipeListener(listeners);
	}

	/**
	 * Shows the loading dialog, which postLoadCallback dismisses, and starts a queue whose only
	 * consumer is postLoadCallback. It always returns true.
	 */
	private boolean loadPost() {
		showLoading();
		TaskQueue queue = new TaskQueue();
		queue.setConsumer(postLoadCallback);
		queue.start();
		return true;
	}

	private void sendComment() {
		String message = getCommentPanel().getTextContent(commentEdit);
		// Text that is empty after trimming shows a message and refocuses the box; text with
		// illegal content shows a tip. In both cases nothing is sent.
		if (StringUtils.isEmpty(message.trim())) {
			Dialogs.showMessage(getActivity(), 2131689958);
			commentEdit.requestFocus();
			return;
		}
		if (TextChecks.hasIllegalContent(message)) {
			Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131689943));
			return;
		}
		BaseParams params = getCommentPanel().getParams();
		// postId travels in the send-time slot of the shared params, and the message in the tag.
		// The publisher reports back through actionCallback, set in getCommentPanel.
		params.setSendTime(postId);
		params.setTag(message);
		if (postInfo.vipDays == 1) {
			params.setLevel(1);
		}
		getCommentPanel().publishMedia(uploadImageLayout.getUserSelectList());
	}

	private void refreshShareState() {
		TaskQueue queue = new TaskQueue();
		TaskListener listener = shareStateListener;
		// The same listener is given for both passes, matching its two branches on fromHandler.
		queue.setConsumers(listener, listener);
		queue.start();
	}

	private void showLoading() {
		// The dialog is created once and reused by later loads.
		if (loadingDialog == null) {
			loadingDialog = new DialogToast(getActivity(), false);
			loadingDialog.setIcon(DialogsIco.LoadIng);
			loadingDialog.setText(getResources().getString(2131690764));
		}
		loadingDialog.showForSeconds(0);
	}

	public KeyBoardSwitchControl getKeyBoardSwitchControl() {
		return switchControl;
	}

	/**
	 * Sets the badge on switch item 2 to the number of selected images.
	 */
	public void updateImageCount() {
		switchControl.setBadgeCount(2, uploadImageLayout.getSelectCount());
	}

	/**
	 * Created lazily and then reused, so its params keep their values between sends and reply
	 * targets.
	 */
	public PublishController getCommentPanel() {
		if (commentPanel == null) {
			commentPanel = new PublishController(getActivity(), 4);
			commentPanel.setListener(actionCallback);
		}
		return commentPanel;
	}

	public FeedMenu getMenuPopup() {
		if (menuPopup == null) {
			menuPopup = FeedMenu.withContext(getActivity());
			menuPopup.setCallback(actionCallback);
		}
		return menuPopup;
	}

	public void setLikeState(boolean liked) {
		likeButton.setImageResource(liked ? 2131231411 : 2131231410);
	}

	public void setSendButtonVisible(boolean visible) {
		// The parameter is inverted for the send button: true hides it and shows the tool row.
		sendButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		toolLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	void hideKeyboard(boolean clearFocus) {
		if (clearFocus) {
			commentEdit.clearFocus();
		}
		keyboardLayout.setPanelHidden(true);
	}

	@Override
	public void create() {
		super.create();
		PostContentPage page = this.dynamicPage;
		if (page != null) {
			page.create();
		}
		UploadImageListLayout imageLayout = this.uploadImageLayout;
		// The image list is cleared and the field set to null, so later calls that use
		// uploadImageLayout depend on this not having run.
		if (imageLayout != null) {
			imageLayout.clearUnselected();
			this.uploadImageLayout = null;
		}
	}

	private void showPost(UserProfile info) {
		// The content page is built and attached once; each later call only rebinds it. The like
		// icon follows the cache flag for postId.
		if (dynamicPage == null) {
			dynamicPage = new PostContentPage(getActivity(), postId);
			contentLayout.addView(dynamicPage.getContainer());
			dynamicPage.init(this);
		}
		dynamicPage.bindPost(info);
		setLikeState(SecondaryCacheHub.getPrimaryItemCache().isAltFlag(postId));
	}

	@Override
	public void init(Object param) {
		String dataInfo = getIntent().getStringExtra("info");
		if (!StringUtils.isEmpty(dataInfo)) {
			this.postInfo = JsonUtils.fromJson(dataInfo, UserProfile.class);
		}
		postId = StringUtils.getLongExtra(getIntent(), "id", 0L);
		position = getIntent().getIntExtra("position", -1);
		// Example: with no id extra postId is 0, and a snapshot with userId 42 makes it 42.
		// Without a snapshot a message shows and the activity closes before any layout is
		// inflated.
		if (postId <= 0L) {
			UserProfile info = this.postInfo;
			if (info != null) {
				postId = info.userId;
			}
			if (postId <= 0L) {
				Dialogs.showMessage(getActivity(), 2131689642);
				getActivity().finish();
				return;
			}
		}
		inflateLayout(2131493164);
		initViews();
		showShareTipsIfNeeded();
		UserProfile info = this.postInfo;
		// The snapshot is drawn before loadPost so the page is filled while the fresh copy loads.
		if (info != null) {
			showPost(info);
		}
		initListeners();
		loadPost();
		registerEventListener();
	}

	public void showReplyMenu(View view, Post item) {
		FeedMenu menu = FeedMenu.withContext(getActivity());
		menu.setCallback(actionCallback);
		menu.showCommentMenu(view, item);
	}

	/**
	 * Runs in a TaskQueue. It reads the cached remote like flag and count (defaulting to info.age)
	 * and sends the flipped flag. On success, liking adds one and unliking subtracts one but never
	 * goes below 0: a count of 3 becomes 4 when liking. The new count goes to info.age,
	 * CommentStore and the cache before message 5.
	 */
	public void toggleLike(final UserProfile info) {
		if (info == null) {
			return;
		}
		TaskQueue queue = new TaskQueue();
		queue.setConsumer(new TaskListener() {
			@Override
			public void onTaskDone(Task task) {
				boolean liked = SecondaryCacheHub.getPrimaryItemCache().getRemoteFlag(info.userId);
				PrimaryItemCache cache = SecondaryCacheHub.getPrimaryItemCache();
				int like = cache.getRemoteValue(info.userId, info.age);
				FeedTypeParams params = new FeedTypeParams();
				params.setUserDynamic();
				params.setId(info.userId);
				params.setFlagged(!liked);
				Task result = UserRequests.sendPaperNotice(params);
				if ((Boolean) result.getTag()) {
					if (info != null) {
						if (params.isFlagged()) {
							like++;
						} else if (like > 0) {
							like--;
						}
						info.age = like;
						CommentStore.updateLikeCount(info.userId, like);
						SecondaryCacheHub.getPrimaryItemCache().setRemoteValue(info.userId, like, false);
						SecondaryCacheHub.getPrimaryItemCache().setRemoteFlag(info.userId, params.isFlagged());
					}
					Message msg = uiHandler.obtainMessage(5, Boolean.valueOf(params.isFlagged()));
					uiHandler.sendMessage(msg);
				} else {
					// Message 4 carries the error text, but the handler shows only a fixed
					// resource message.
					uiHandler.sendMessage(uiHandler.obtainMessage(4, result.getKey().toString()));
				}
			}
		});
		queue.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The image list sees the result first so picker results reach it, then the base class,
		// then the Tencent SDK hook with a listener that does nothing.
		uploadImageLayout.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		Tencent.onActivityResultData(requestCode, resultCode, data,
				new IUiListener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onComplete(Object o) {
					}

					@Override
					public void onError(UiError uiError) {
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeyboardSwitchLayout layout = this.keyboardLayout;
			// Back while an input panel is open collapses the panel and consumes the key instead
			// of leaving the page.
			if (layout != null && layout.isShowing()) {
				switchControl.onKeyboardShown();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
