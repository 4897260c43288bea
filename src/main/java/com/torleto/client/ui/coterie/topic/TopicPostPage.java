/*
 * Shows one coterie topic: an author bar, a detail view, a web content panel and a comment list,
 * with a bottom input bar for commenting that switches between text, emoji and picture panels.
 * init works out the topic id from the intent and draws any detail passed in the intent straight
 * away. It then starts a TaskQueue whose listener loads the topic and posts the outcome to
 * handler, which draws the page again on message 1. publishCallback is shared by the publish
 * controller, the image list and the comment menu, and its type codes drive badge counts, reply
 * targeting, post-publish cleanup and comment removal. Click, key and result handling rely on the
 * view fields that init sets through initViews.
 */
package com.torleto.client.ui.coterie.topic;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.JsonUtils;
import app.json.SimpleTextWatcher;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.callback.KeyboardListener;
import com.torleto.client.callback.OnScrollChangedListener;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.storage.UserExtraDao;
import com.torleto.client.model.list.Post;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.Share.ShareTypeModel;
import com.torleto.client.model.param.BaseParams;
import com.torleto.client.api.DataService;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.feed.FeedMenu;
import com.torleto.client.ui.feed.PublishController;
import com.torleto.client.ui.feed.ReportDialog;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.ShareHelper;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ObservableScrollView;
import com.torleto.client.widget.UserInfoViewBar;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.GiftPurchaseDialog;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.client.widget.face.EmojiFaceLayout;
import com.torleto.client.widget.layout.KeyBoardSwitchControl;
import com.torleto.client.widget.layout.KeyboardSwitchLayout;
import com.torleto.client.widget.layout.UploadImageListLayout;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;

/**
 * 话题帖子
 *
 */

public class TopicPostPage extends DialogBaseController {

	/**
	 * Stays 0 until init resolves it; any value <= 0 means there is no topic to show.
	 */
	private long topicId = 0;

	private PaperDetailView detailView;
	private ContentWebFragment topicPanel;
	private CommentDetailFragment commentList;

	public ObservableScrollView scrollView;
	UserInfoViewBar userInfoBar;
	private LinearLayout contentLayout;
	private RelativeLayout bottomBar;

	private ImageView emojiButton, pictureButton, sendButton;
	private EmojiFaceLayout emojiLayout;
	private UploadImageListLayout imageList;
	private EmojiEditText contentEdit;
	private KeyBoardSwitchControl keyboardControl; // 底部键盘切换控制
	private KeyboardSwitchLayout keyboardLayout; // 底部切换布局

	private RoomDetail detail = null;
	private PublishController inputHelper = null;
	private GiftPurchaseDialog selectDialog = null;
	DialogToast loadingDialog;

	public TopicPostPage(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void create() {
		super.create();
		if (commentList != null) {
			commentList.create();
		}
		if (topicPanel != null) {
			topicPanel.create();
		}
		if (detailView != null) {
			detailView.create();
		}

		// Drops picture picks that were never selected, then releases the list reference.
		if (imageList != null) {
			imageList.clearUnselected();
			imageList = null;
		}
	}

	/**
	 * Built on first use, so every caller shares one controller and one params object; its events
	 * go to publishCallback.
	 */
	public PublishController getInputHelper() {
		if (inputHelper == null) {
			inputHelper = new PublishController(getActivity(), 2);
			inputHelper.setListener(publishCallback);
		}

		return inputHelper;
	}

	public KeyBoardSwitchControl getKeyboardControl() {
		return keyboardControl;
	}

	/**
	 * The emoji button acts as the like toggle (its click calls commentList.toggleLike), so its
	 * icon shows whether the topic is flagged in the item cache.
	 */
	public void updateEmojiButton(boolean isCollected) {
		emojiButton.setImageResource(isCollected ? R.drawable.input_praised
				: R.drawable.input_praise);
	}

	/**
	 * true is passed when the input is empty: the send button becomes INVISIBLE, keeping its
	 * space, and the bottom bar shows; false does the reverse.
	 */
	public void setSendButtonVisible(boolean isHid) {
		sendButton.setVisibility(isHid ? View.INVISIBLE : View.VISIBLE);
		bottomBar.setVisibility(isHid ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void init(Object data) {
		// The serialized detail is optional; without it the page waits for the network load.
		String json = getIntent().getStringExtra("info");
		if (!StringUtils.isEmpty(json)) {
			detail = JsonUtils.fromJson(json, RoomDetail.class);
		}

		// The id extra wins; if it is 0 or less the intent detail's id is used. Example: id 0 with
		// an info detail of id 42 gives topicId 42; with neither, a message shows and the activity
		// finishes before any layout is inflated.
		topicId = StringUtils.getLongExtra(getIntent(), "id",
				0L);
		if (topicId <= 0) {
			if (detail != null) {
				topicId = detail.id;
			}
			if (topicId <= 0) {
				Dialogs.showMessage(getActivity(), R.string.hint_missing_id);
				getActivity().finish();
				return;
			}
		}

		// The layout must exist before initViews looks up views, and renderTopic and bindListeners
		// both use the fields that initViews sets.
		inflateLayout(R.layout.activity_coterie_topic);
		initViews();

		// Drawing the intent detail first gives content on screen while the fresh copy loads.
		if (detail != null) {
			renderTopic(detail);
		}

		bindListeners();

		requestTopic();
	}

	private void bindListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_left:
					getActivity().finish();
					break;
				case R.id.button_menu:
					ReportDialog.showReportForObject(getActivity(), v, detail);
					break;
				case R.id.button_share:
					ShareHelper.share(getContext(), ShareTypeModel.boardPanel,
							detail);
					break;
				case R.id.button_emoji:
					// Without login the click does nothing more; checkLogin decides any prompt.
					if (!checkLogin()) {
						return;
					}
					if (commentList != null) {
						commentList.toggleLike();
					}
					break;
				case R.id.button_pic:
					if (!checkLogin()) {
						return;
					}
					// The purchase dialog targets the author's userId, so it needs a detail.
					if (detail == null) {
						return;
					}
					// The dialog and its pay arguments are fixed on first use, but the target is
					// set on every show because handler may swap detail for the loaded copy.
					if (selectDialog == null) {
						selectDialog = new GiftPurchaseDialog(getActivity());
						selectDialog.setPayArgs(34, topicId);
					}
					selectDialog.setTargetId(detail.userId);
					selectDialog.show();
					break;
				case R.id.button_send:
					if (!checkLogin()) {
						return;
					}
					submitComment();
					break;
				default:
					break;
				}
			}
		};

		findView(R.id.button_share).setOnClickListener(listener);
		findView(R.id.button_menu).setOnClickListener(listener);
		findView(R.id.button_left).setOnClickListener(listener);
		emojiButton.setOnClickListener(listener);
		pictureButton.setOnClickListener(listener);
		sendButton.setOnClickListener(listener);

		contentEdit.addTextChangedListener(textWatcher);
		imageList.setListener(publishCallback);

		keyboardControl.setKeyboardListener(new KeyboardListener() {
			@Override
			public void onItemClick(int state) {
				// 2 is the picture panel
				if (state == 2) {
					imageList.ensureAdapter();
				}
			}
		});
		// Any scroll makes the same onKeyboardShown call that the back key makes when the switch
		// layout is open.
		scrollView.setOnScrollViewChangeListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
				keyboardControl.onKeyboardShown();
			}
		});
	}

	private void initViews() {
		userInfoBar = (UserInfoViewBar) findView(R.id.user_info_bar);
		userInfoBar.markUnfollowed();
		scrollView = (ObservableScrollView) findView(R.id.scroll_view);

		contentLayout = (LinearLayout) findView(R.id.topic_content_ll);
		bottomBar = (RelativeLayout) findView(R.id.bottom_layout);

		contentEdit = (EmojiEditText) findView(R.id.input_comment);
		sendButton = (ImageView) findView(R.id.button_send);
		emojiButton = (ImageView) findView(R.id.button_emoji);
		pictureButton = (ImageView) findView(R.id.button_pic);
		emojiLayout = (EmojiFaceLayout) findView(R.id.group_input);
		emojiLayout.setAttachEditText(contentEdit);
		imageList = (UploadImageListLayout) findView(R.id.input_pic);
		// Starts each page with no leftover unselected picks.
		imageList.clearUnselected();
		imageList.setActivity(getActivity());

		keyboardControl = (KeyBoardSwitchControl) findView(R.id.keyboard_control);
		keyboardLayout = (KeyboardSwitchLayout) findView(R.id.switch_layout);
		keyboardLayout.bindActivity(getActivity());
		keyboardLayout.setActionCallback(keyboardControl);
		keyboardLayout.bindEditText(contentEdit);

		// items: 0 text, 1 emoji panel, 2 picture panel
		keyboardControl.addItem(0);
		keyboardControl.addItemWithCount(1,
				R.id.group_input);
		keyboardControl.addItemWithCount(2,
				R.id.input_pic);
		keyboardControl.bindSwitchLayout(keyboardLayout);
	}

	private void submitComment() {
		String comment = getInputHelper().getTextContent(contentEdit);
		// A comment of only spaces counts as empty; focus returns to the input so the user can
		// type.
		if (StringUtils.isEmpty(comment.trim())) {
			Dialogs.showMessage(getActivity(), R.string.message_input_empty);
			contentEdit.requestFocus();
			return;
		}
		if (TextChecks.containsSensitiveWord(comment)) {
			Dialogs.showTipDialog(getActivity(),
					ResUtils.getString(R.string.forbidden_word));
			return;
		}

		// The topic id and the text go onto the shared params through setSendTime and setTag
		// before publishMedia sends them with the selected images.
		BaseParams param = getInputHelper().getParams();
		param.setSendTime(topicId);
		param.setTag(comment);

		getInputHelper().publishMedia(imageList.getUserSelectList());
	}

	/**
	 * Always returns true; the loaded detail arrives later through loadListener and handler.
	 */
	private boolean requestTopic() {
		showLoading();
		// A new queue is made for each request; loadListener does the actual load.
		TaskQueue queue = new TaskQueue();
		queue.setConsumer(loadListener);
		queue.start();
		return true;
	}

	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new DialogToast(getActivity(), false);
			loadingDialog.setIcon(DialogsIco.LoadIng);
			loadingDialog.setText(getResources().getString(
					R.string.data_loading));
		}
		loadingDialog.showForSeconds(0);
	}

	public void updateSelectCount() {
		// The picture panel's badge shows how many images are selected; publishCallback calls this
		// on type 9102.
		keyboardControl.setBadgeCount(2,
				imageList.getSelectCount());
	}

	public void showPopup(View view, Post post) {
		// The menu reports back through publishCallback, so reply and delete choices land in the
		// same switch as publish events.
		FeedMenu menu = FeedMenu.withContext(getActivity());
		menu.setCallback(publishCallback);
		menu.showCommentMenu(view, post);
	}

	/**
	 * Runs once for the intent detail and again for the loaded one. Child views are created, added
	 * and given this page as their parent (their init) only on the first run; later runs only pass in the new paper. topicPanel keeps the ids
	 * from the first paper.
	 */
	private void renderTopic(RoomDetail paper) {
		UserInfo2 user = paper.userInfo;
		if (user != null) {
			user.visible = false;
			userInfoBar.setUserInfo(user);
		}
		if (detailView == null) {
			detailView = new PaperDetailView(getActivity());
			contentLayout.addView(detailView.getContainer());
			detailView.init(this);
		}
		detailView.setPaper(paper);

		if (topicPanel == null) {
			topicPanel = new ContentWebFragment(getActivity(),
					paper.id, paper.userId);
			contentLayout.addView(topicPanel.getContainer());
			topicPanel.init(this);
		}

		if (commentList == null) {
			// The comment list is keyed by topicId, not by the id of the paper passed in.
			commentList = new CommentDetailFragment(getActivity(), topicId);
			contentLayout.addView(commentList.getContainer());
			commentList.init(this);
			scrollView.setEventSwitchView(commentList.getContentView());
		}
		commentList.setPaperInfo(paper);
		// Re-read on every render, so the like icon follows the item cache after a reload.
		updateEmojiButton(LocalCacheHub.getItemCache().isAltFlag(topicId));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open input panel and consumes the key; only with no panel open
			// does it reach the default handling.
			if (keyboardLayout != null && keyboardLayout.isShowing()) {
				keyboardControl.onKeyboardShown();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The image list sees picker results before the base class does.
		imageList.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	TripleCallback publishCallback = new TripleCallback() {
		@Override
		public void onTriple(int type, Object param1, Object param2,
				Object param3) {
			switch (type) {
			case 9102:
				updateSelectCount();
				break;
			case 999001:
				// Sets the reply target from the comment's createdAt and the author's nickname, or
				// "" when there is no author, then calls onKeyboardShown.
				Post comment = (Post) param1;
				if (comment != null) {
					getInputHelper().setReplyTarget(contentEdit,
							comment.createdAt,
							comment.author != null ? comment.author.nickname : "");
					if (keyboardControl != null) {
						keyboardControl.onKeyboardShown();
					}
				}
				break;
			// After a publish: clearing the text fires textWatcher, which hides the send button
			// and resets the end time to 0. The count then goes up, e.g. from 5 to 6, and is
			// written to the detail view, UserExtraDao and the item cache before event 188 is
			// posted. This needs detail to have been set by init or handler.
			case 999003:
				imageList.clearUnselected();
				contentEdit.setText("");
				detail.commentNum++;
				detailView.setCommentCount(detail.commentNum);
				UserExtraDao.setCommentNum(detail.id, detail.commentNum);
				LocalCacheHub.getItemCache().setAltValue(detail.id,
						detail.commentNum, true);
				Intent intent = new Intent();
				intent.putExtra("nofince", 169);
				EventBus.getInstance().post(188, intent);
				break;
			case 999006:
				// -1 closes the activity after 1800 ms; 17 removes the comment at the position in
				// param2 and cancels the like on the detail view.
				int result = (Integer) param1;
				if (result == -1) {
					getActivity().finishAfterDelay(1800L);
				} else if (result == 17) {
					Integer pos = (Integer) param2;
					commentList.removeComment(pos);
					detailView.cancelLike();
				}
				break;
			default:
				break;
			}
		}
	};

	private TaskListener loadListener = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			// Tasks flagged fromHandler are ignored.
			if (task.fromHandler) {
				return;
			}
			// The load runs inside the listener. Results go through handler, which was created
			// with the page on its thread's looper, so views are touched there.
			Task result = DataService.loadDetail(topicId);
			loadingDialog.dismiss();
			if ((Boolean) result.getTag()) {
				RoomDetail paper = (RoomDetail) result.getKey();
				handler.sendMessage(handler.obtainMessage(1, paper));
			} else {
				handler.sendMessage(handler.obtainMessage(0, result.getKey()
						.toString()));
				if (result.getValue() != null
						&& "13".equals(result.getValue().toString())) {
					handler.sendEmptyMessage(2);
				}
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// 0 shows the message text, 1 stores and draws the loaded detail again (renderTopic
			// reuses the child views), and 2 closes the activity after 1800 ms.
			switch (msg.what) {
			case 0:
				Dialogs.showTipDialog(getActivity(), msg.obj.toString());
				break;
			case 1:
				if (msg.obj != null && msg.obj instanceof RoomDetail) {
					detail = (RoomDetail) msg.obj;
					renderTopic(detail);
				}
				break;
			case 2:
				getActivity().finishAfterDelay(1800L);
				break;
			}
			// Calling super keeps Handler's normal dispatch, so a message callback or
			// handleMessage still runs after the switch.
			super.dispatchMessage(msg);
		}
	};

	private final SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			super.onTextChanged(s, start, before, count);
			// Empty text also resets the params' end time to 0.
			if (StringUtils.isEmpty(s.toString())) {
				setSendButtonVisible(true);
				getInputHelper().getParams().setEndTime(0L);
			} else {
				setSendButtonVisible(false);
			}
		}
	};
}
