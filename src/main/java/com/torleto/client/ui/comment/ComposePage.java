/*
 * Drives a post detail screen with a comment composer. init takes the post from the intent's
 * "info" JSON and "id" extra, inflates the layout, binds any cached post, wires the listeners,
 * then starts a TaskQueue whose consumer fetches the post detail and hands the result to
 * resultHandler, which rebinds the page or closes it. bindPostInfo builds a header, a web content
 * page and a comment list once each, and refreshes them on later calls. One TripleCallback,
 * uploadCallback, receives actions from the upload list, the publish controller and the feed menu,
 * so badge updates, reply targets and post-send cleanup all go through its switch.
 */
package com.torleto.client.ui.comment;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.RequiresApi;

import app.json.JsonUtils;
import app.json.SimpleTextWatcher;
import app.json.StringUtils;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.callback.KeyboardListener;
import com.torleto.client.callback.OnScrollChangedListener;
import com.torleto.client.cache.TertiaryCacheHub;
import com.torleto.client.storage.SettingsCache;
import com.torleto.client.entity.text.TextItem;
import com.torleto.client.model.list.Post;
import com.torleto.client.model.Share.ShareTypeModel;
import com.torleto.client.model.param.BaseParams;
import com.torleto.client.api.DataLoader;
import com.torleto.client.ui.feed.FeedMenu;
import com.torleto.client.ui.feed.PublishController;
import com.torleto.client.ui.feed.ReportDialog;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ObservableScrollView;
import com.torleto.client.widget.dialog.GiftPurchaseDialog;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.client.widget.face.EmojiFaceLayout;
import com.torleto.client.widget.layout.KeyBoardSwitchControl;
import com.torleto.client.widget.layout.KeyboardSwitchLayout;
import com.torleto.client.widget.layout.UploadImageListLayout;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.ShareHelper;
import com.torleto.client.ui.TextChecks;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;

public class ComposePage extends DialogBaseController {
    /**
     * Zero means unknown. init finishes the activity before any view work when no positive id is
     * found, so code that runs after findViews sees a positive id.
     */
    private long postId = 0;
    /**
     * Null until the intent supplies "info" or a detail load succeeds; each successful load
     * replaces it.
     */
    private TextItem postInfo = null;
    /**
     * headerPage, webContent and commentList stay null until the first bindPostInfo, which is why
     * create checks each one for null.
     */
    private ArticleHeaderFragment headerPage;
    private WebContentPage webContent;
    private WorkCommentFragment commentList;

    public ObservableScrollView scrollView;
    private LinearLayout contentContainer;
    private RelativeLayout bottomBar;

    private ImageView sendButton;
    private ImageView favoriteButton;
    private ImageView pickButton;

    private EmojiEditText inputEditText;
    private UploadImageListLayout uploadImageList;
    private EmojiFaceLayout emojiPanel;
    private PublishController actionMenu = null;
    private KeyBoardSwitchControl keyboardSwitchControl;
    private KeyboardSwitchLayout keyboardSwitchLayout;

    /**
     * Built on the first pick click and then reused; only its limit is refreshed before each show.
     */
    private GiftPurchaseDialog reportDialog = null;

    public ComposePage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Must run after findViews, since it dereferences the found views. Close, more and share act
     * at once, while publish, like and pick first pass checkLogin and return silently when it
     * fails.
     */
    private void setupListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ic_close:
                        getActivity().finish();
                        break;
                    case R.id.ic_more:
                        ReportDialog.showReportForObject(getActivity(), v, postInfo);
                        break;
                    case R.id.btn_publish:
                        if (!checkLogin()) return;
                        submitPost();
                        break;
                    case R.id.btn_like:
                        if (!checkLogin()) return;
                        if (commentList != null) {
                            commentList.toggleLike();
                        }
                        break;
                    case R.id.ic_pick:
                        if (!checkLogin()) return;
                        // Pick needs the loaded post because setLimit reads postInfo.status every
                        // time the dialog opens, so a later reload is reflected.
                        if (postInfo == null) return;
                        if (reportDialog == null) {
                            reportDialog = new GiftPurchaseDialog(getActivity());
                            // These pay arguments, 33 and postId, are set only once, when the
                            // dialog is made.
                            reportDialog.setPayArgs(33, postId);
                        }
                        reportDialog.setLimit(postInfo.status);
                        reportDialog.show();
                        break;
                    case R.id.btn_share:
                        ShareHelper.share(getContext(), ShareTypeModel.boardPanel, postInfo);
                        break;
                }
            }
        };

        findView(R.id.btn_share).setOnClickListener(listener);
        findView(R.id.ic_more).setOnClickListener(listener);
        findView(R.id.ic_close).setOnClickListener(listener);

        favoriteButton.setOnClickListener(listener);
        pickButton.setOnClickListener(listener);
        inputEditText.addTextChangedListener(textWatcher);
        sendButton.setOnClickListener(listener);
        // The same uploadCallback is also the listener of the publish controller and of the feed
        // menu.
        uploadImageList.setListener(uploadCallback);
        keyboardSwitchControl.setKeyboardListener(new KeyboardListener() {
            @Override
            public void onItemClick(int id) {
                // item 2 is the photo panel
                if (id == 2) {
                    uploadImageList.ensureAdapter();
                }
            }
        });
        // Any scroll calls onKeyboardShown, which is the same call the back key makes while the
        // switch layout is showing.
        scrollView.setOnScrollViewChangeListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView view, int x, int y, int oldX, int oldY) {
                keyboardSwitchControl.onKeyboardShown();
            }
        });
    }

     /**
      * Needs the layout inflated first; init calls inflateLayout right before this.
      */
     private  void  findViews(){
         scrollView = (ObservableScrollView) findView(R.id.scrollview);
         contentContainer = (LinearLayout) findView(R.id.article_container);
         bottomBar = (RelativeLayout) findView(R.id.relat_record);

         inputEditText = (EmojiEditText) findView(R.id.edit_comment);
         sendButton = (ImageView) findView(R.id.btn_publish);
         favoriteButton = (ImageView) findView(R.id.btn_like);
         pickButton = (ImageView) findView(R.id.ic_pick);


         // This must come after favoriteButton is found. It also relies on init having set postId
         // already.
         setFavoriteState(TertiaryCacheHub.getSecondaryItemCache().isAltFlag(postId));

         emojiPanel = (EmojiFaceLayout) findView(R.id.faceLayout);
         emojiPanel.setAttachEditText(inputEditText);

         uploadImageList = (UploadImageListLayout) findView(R.id.changoLayout);
         uploadImageList.setActivity(getActivity());

        keyboardSwitchControl = (KeyBoardSwitchControl) findView(R.id.tabIcons);
        keyboardSwitchLayout = (KeyboardSwitchLayout) findView(R.id.mainLayout);
        keyboardSwitchLayout.bindActivity(getActivity());
        keyboardSwitchLayout.setActionCallback(keyboardSwitchControl);
        keyboardSwitchLayout.bindEditText(inputEditText);

        // Item 0 gets no layout id; items 1 and 2 are tied to the emoji and upload layouts, and
        // updatePhotoBadge later sets the count on item 2.
        keyboardSwitchControl.addItem(0);
        keyboardSwitchControl.addItemWithCount(1, R.id.faceLayout);
        keyboardSwitchControl.addItemWithCount(2, R.id.changoLayout);
        // The layout already has the control as its action callback, so after this binding each
        // side holds the other.
        keyboardSwitchControl.bindSwitchLayout(keyboardSwitchLayout);
    }
    /**
     * Always returns true. It starts a queue whose only consumer is loadCallback; the results come
     * back through resultHandler.
     */
    private boolean loadData() {
        TaskQueue queue = new TaskQueue();
        //拉取数据
        queue.setConsumer(loadCallback);
        queue.start();
        return true;
    }

    /**
     * Reads the text through the action menu rather than straight from the edit text. Text that is
     * blank after trimming shows a message and refocuses the field, and text flagged by
     * TextChecks.containsAdvert shows a tip; in both cases nothing is published.
     */
    private void submitPost() {
        String str = getActionMenu().getTextContent(inputEditText);
        if (StringUtils.isEmpty(str.trim())) {
            Dialogs.showMessage(getActivity(), R.string.tips_empty_content);
            inputEditText.requestFocus();
            return;
        }
        if (TextChecks.containsAdvert(str)) {
            Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.tips_have_advertise_content));
            return;
        }
        // The params object belongs to the lazily built action menu, so postId and the text are
        // set on that shared object before publishMedia is called with the selected uploads.
        BaseParams params = getActionMenu().getParams();
        params.setSendTime(postId);
        params.setTag(str);
        getActionMenu().publishMedia(uploadImageList.getUserSelectList());
    }

    /**
     * Shared by three callers. 9102 refreshes the photo badge. 999001 takes value1 as the Post
     * being quoted and makes it the reply target, using an empty name when the author is missing,
     * then switches the control to item 0.
     */
    TripleCallback uploadCallback = new TripleCallback() {
        @Override
        public void onTriple(int actionId, Object value1, Object value2, Object value3) {
            switch (actionId) {
                case 9102:
                    updatePhotoBadge();
                    break;
                case 999001:
                    //引用回复
                    Post refItem = (Post) value1;
                    if (refItem != null) {
                        getActionMenu().setReplyTarget(inputEditText, refItem.createdAt, refItem.author == null ? "" : refItem.author.nickname);
                        if(keyboardSwitchControl != null)
                        {
                            keyboardSwitchControl.updateSwitchState(true, 0);
                        }
                    }
                    break;
                case 999003:
                    // Clears the draft, then adds one to int5Value. The new count is shown in the
                    // header, stored in settings and broadcast on the event bus.
                    uploadImageList.clearUnselected();//清空图片
                    inputEditText.setText("");//清空文字
                    // For example, with int5Value at 4 the count becomes 5, and 5 is what the
                    // header shows and settings keep for postInfo.id.
                    postInfo.int5Value++;
                    headerPage.setFollowersCount(postInfo.int5Value);
                    SettingsCache.setInt5Value(postInfo.id, postInfo.int5Value);

                    // 当前帖子点赞增加
                    Intent intentFavorite = new Intent();
                    intentFavorite.putExtra("nofince", 168);
                    // Event 188 carries an Intent whose "nofince" extra is 168; listeners
                    // elsewhere filter on that extra.
                    EventBus.getDefault().post(188, intentFavorite);
                    break;
            }
        }
    };

    /**
     * Sets the badge on item 2 to the number of selected uploads; findViews must have run first.
     */
    public void updatePhotoBadge() {
        keyboardSwitchControl.setBadgeCount(2, uploadImageList
                .getSelectCount());
    }

    /**
     * Calls super first, then passes create on to each child page that has been built.
     */
    @Override
    public void create() {
        super.create();
        if (commentList != null) {
            commentList.create();
        }
        if (webContent != null) {
            webContent.create();
        }
        if (headerPage != null) {
            headerPage.create();
        }
    }

    /**
     * Built on first use with 1 and uploadCallback as its listener. Later calls return the same
     * instance, so the params set in submitPost and reset in textWatcher are one object.
     */
    public PublishController getActionMenu() {
        if (actionMenu == null) {
            actionMenu = new PublishController(getActivity(), 1);
            actionMenu.setListener(uploadCallback);
        }
        return actionMenu;
    }

    public KeyBoardSwitchControl getKeyBoardSwitchControl() {
        return keyboardSwitchControl;
    }

    private TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Acts only on the call that did not come from the handler. It runs fetchItemDetail
            // for postId: a true tag means the key is the TextItem, sent as message 1. Otherwise
            // the key's text is sent as message 0, and a value of "13" also queues message -1, so
            // the handler shows the tip and then finishes the activity.
            if (!task.fromHandler) {
                Task subTask = DataLoader.fetchItemDetail(postId);
                if ((Boolean) subTask.getTag()) {
                    TextItem info = (TextItem) subTask.getKey();
                    resultHandler.sendMessage(resultHandler.obtainMessage(1, info));
                } else {
                    resultHandler.sendMessage(resultHandler.obtainMessage(0, subTask.getKey().toString()));
                    if (subTask.getValue() != null && "13".equals(subTask.getValue().toString())) {
                        resultHandler.sendEmptyMessage(-1);
                    }
                }

            }
        }
    };

    /**
     * Picks the active or the normal favorite icon; favoriteButton must already have been found.
     */
    public void setFavoriteState(boolean isLiked) {
        favoriteButton.setImageResource(isLiked ? R.mipmap.report_collect_active
                : R.mipmap.report_collect_normal);
    }

    /**
     * The two views always take opposite states: true hides the send button and shows the bar,
     * false does the reverse.
     */
    public void setBottomBarVisible(boolean showSend) {
        sendButton.setVisibility(showSend ? View.INVISIBLE : View.VISIBLE);
        bottomBar.setVisibility(showSend ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Empty text shows the bar, hides the send button and resets the params end time to 0; any
     * other text shows the send button and hides the bar.
     */
    private final SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            if (StringUtils.isEmpty(s.toString())) {
                setBottomBarVisible(true);
                getActionMenu().getParams().setEndTime(0);
            } else {
                setBottomBarVisible(false);
            }
        }
    };

    /**
     * Order matters: the id is settled before inflating, findViews reads postId for the favorite
     * state, and the cached post is bound before the listeners and the network load start.
     */
    @Override
    public void init(Object data) {
        String strInfo = getIntent().getStringExtra("info");
        if (!StringUtils.isEmpty(strInfo)) {
            postInfo = JsonUtils.fromJson(strInfo, TextItem.class);
        }

        // The "id" extra wins. When it is missing or not positive, the id from the "info" JSON is
        // used; for example, id 0 with an info id of 57 gives postId 57. If that is not positive
        // either, the page shows a message and finishes without inflating.
        postId = StringUtils.getLong(getIntent(), "id", 0L);
        if (postId <= 0) {
            if (postInfo != null) {
                postId = postInfo.id;
            }
            if (postId <= 0) {
                Dialogs.showMessage(getActivity(), R.string.cant_get_pag_detail);
                getActivity().finish();
                return;
            }
        }

        inflateLayout(R.layout.activity_compose);
        findViews();

        // Lets a cached post show at once; the load may bind again later with fresh data.
        if (postInfo != null) {
            bindPostInfo(postInfo);
        }

        setupListeners();
        loadData();
    }

    /**
     * The feed menu reports its choice through uploadCallback, so menu actions such as quoting
     * reach the same switch as the upload list.
     */
    public void showActionMenu(View attachView, Post info) {
        FeedMenu menu = FeedMenu.withContext(getActivity());
        menu.setCallback(uploadCallback);
        menu.showCommentMenu(attachView, info);
    }

    /**
     * Handles the messages from loadCallback: 0 shows obj as a tip, 1 stores a TextItem in
     * postInfo and binds it, and -1 finishes the activity. Every message still reaches
     * super.dispatchMessage after the switch.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0://error
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    break;
                case 1://success
                    if (msg.obj != null && msg.obj instanceof TextItem) {
                        postInfo = (TextItem) msg.obj;
                        bindPostInfo(postInfo);
                    }
                    break;
                case -1:
                    getActivity().finish();
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * The parameter shadows the postInfo field. Each child is made, added to contentContainer and
     * given this page only once, so header, web content and comments keep that order. Later calls
     * only pass new detail to the header and the comment list; the web page keeps the id it was
     * built with, and the comment list uses postId rather than postInfo.id.
     */
    private void bindPostInfo(TextItem postInfo) {
        if (headerPage ==null) {
            headerPage = new ArticleHeaderFragment(getActivity());
            contentContainer.addView(headerPage.getContainer());
            headerPage.init(this);
        }
        headerPage.setDetail(postInfo);

        if (webContent == null) {
            webContent = new WebContentPage(getActivity(), postInfo.id);
            contentContainer.addView(webContent.getContainer());
            webContent.init(this);
        }

        if (commentList == null) {
            commentList = new WorkCommentFragment(getActivity(), postId);
            contentContainer.addView(commentList.getContainer());
            commentList.init(this);
            // The comment list container is registered with the scroll view once, when the list is
            // created.
            scrollView.setEventSwitchView(commentList.getContainer());
        }
        commentList.setDetail(postInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The upload list sees the result before super does.
        uploadImageList.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the switch layout is showing only calls onKeyboardShown and consumes the key;
        // in every other case the key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && keyboardSwitchLayout != null
                && keyboardSwitchLayout.isShowing()) {
            keyboardSwitchControl.onKeyboardShown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
