/*
 * Shows a work's header (title, time, like count, avatars of users who liked it) above a paged
 * comment list, and handles likes on the work and on single comments. init stores the ComposePage
 * host, inflates the layout, sets up pageParam and registers an event listener. The first non-null
 * setDetail binds views and listeners, starts the first comment page and the avatar load. Requests
 * run in TaskQueue tasks whose callbacks see each task twice (fromHandler false, then true). Like
 * toggles post what codes 0 to 3 to messageHandler for the UI work. requestToken and loadState tie
 * each comment response to the latest request, and prepareParams with hasMore decides whether
 * another page may be fetched.
 */
package com.torleto.client.ui.comment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.DateUtil;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.list.Post;
import com.torleto.client.model.list.PostList;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.entity.text.TextItem;
import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.cache.TertiaryCacheHub;
import com.torleto.client.cache.ValueEntry;
import com.torleto.client.storage.SettingsCache;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.NewOldParams;
import com.torleto.client.model.param.PostParam;
import com.torleto.client.api.DataLoader;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.comment.CommentListApapter;
import com.torleto.client.ui.feed.SampleChecker;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.CommentHeaderLayout;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.RecyclerViewExt;
import com.torleto.client.widget.UserHeaderOverlyList;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

/**
 * pageParam is shared by every load path; each reload sets it through prepareParams(-1) before
 * calling loadComments.
 */
public class WorkCommentFragment extends ClientPage {
    private LinearLayout userTabLayout, contentLayout;
    private CommentHeaderLayout commentHeader;
    private LinearLayoutManager layoutManager;
    public RecyclerViewExt commentList;
    private TextView timeView;
    private TextView titleView;
    private ImageView likeIcon;
    private TextView countView;
    CommentListApapter commentAdapter;
    /**
     * Work id: it keys the secondary item cache, is the start time of both list requests and is
     * the target of the work's like toggle.
     */
    public long paperId;
    private TextItem detail;
    /**
     * Last positive uid seen in a detail; it is copied into pageParam's id when the comment header
     * switches to its new view.
     */
    private long lastId = 0;

    private UserHeaderOverlyList userHeaderList = null;
    ComposePage host = null;
    protected NewOldParams pageParam = new NewOldParams();
    /**
     * Mirrors posts.listener.enabled from the last response that had a listener; when false,
     * prepareParams(1) refuses to build another page.
     */
    private boolean hasMore = true;

    /**
     * Stamp of the latest loadComments call; any response carrying a different stamp is dropped.
     */
    long requestToken = 0;
    // 1 while a comment request is running, 0 when idle
    private int loadState = 0;
    /**
     * The first pass (fromHandler false) fetches the list for paperId and hands the result to the
     * queue. The second pass shows either an error dialog or the avatars of the listed users.
     */
    private TaskListener infoCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                CommonParams param = new CommonParams();
                param.setStartTime(paperId);
                Task getComment = DataLoader.fetchRecordList(param);
                task.getOwnerQueue().addResult(getComment);
                task.getOwnerQueue().cancel();
            } else {
                if (task.getTag() != null) {
                    // The tag is a Boolean: false means the key is error text, true means the key
                    // is an EntryList of users.
                    if (task.getTag().equals(false)) {
                        Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    } else if (task.getTag().equals(true)) {
                        EntryList posts = (EntryList) task.getKey();
                        showHeaderImage(posts);
                    }
                }
            }
        }
    };

    private TaskListener commentCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                // The token is read before the fetch and compared after it returns, so a
                // loadComments call made during the fetch is detected.
                long token = requestToken;

                NewOldParams param = pageParam;
                Task request = DataLoader.fetchRecordList(param);
                // a newer request was started meanwhile
                if(token != requestToken) {
                    return;
                }
                // The token travels with the result so the handler pass can also drop it if
                // another request started in between.
                request.setValue(Long.valueOf(token));
                task.getOwnerQueue().addResult(request);
                task.getOwnerQueue().cancel();
            } else {
                long token = (long)task.getValue();
                if(token != requestToken) {
                    return;
                }
                // Only the response to the latest request clears the busy state; stale responses
                // return above and leave it alone.
                loadState = 0;
                if (task.getTag() != null) {
                    if (task.getTag().equals(false)) {
                        showLoadMoreFailed();
                        // With comments already shown, a failure only pops a dialog. With an empty
                        // list, the empty view shows the error text, or no_comments when there is
                        // no key, and offers a reload by tap.
                        if (commentAdapter != null && commentAdapter.getSize() > 0) {
                            Dialogs.showTipDialog(getActivity(), task.getKey() != null
                                    ? task.getKey().toString() : ResUtils.getString(R.string.no_comments));
                        } else {
                            if (task.getKey() == null) {
                                emptyView.setMessage(ResUtils.getString(R.string.no_comments));
                            } else {
                                emptyView.setMessage(task.getKey().toString());
                            }
                            emptyView.setSubMessage(R.string.click_to_reload);
                            emptyView.setDuideType(1, false);
                        }
                    } else if (task.getTag().equals(true)) {//success
                        PostList posts = (PostList) task.getKey();
                        // The level was set by prepareParams: -1 replaces the list, 1 appends to
                        // it.
                        showComments(pageParam.getLevel(), posts);
                    }
                }
            }
        }
    };

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        }
    };

    /**
     * Index 1 is a like tap on the comment at position value1 and requires login; index 2 opens
     * the host's action menu for that comment, anchored at view value2.
     */
    TripleCallback adapterCallback = new TripleCallback() {

        @Override
        public void onTriple(int index, Object value1, Object value2, Object value3) {

            switch (index) {
                case 1: {
                    if (!checkLogin()) return;
                    int position = (int) value1;
                    Post comment = commentAdapter.getItem(position);
                    if (comment != null) {
                        likeComment(comment, position);
                    }
                }
                break;
                case 2: {
                    int position = (int) value1;
                    View view = (View) value2;
                    Post comment = commentAdapter.getItem(position);
                    if (comment != null) {
                        host.showActionMenu(view, comment);
                    }
                }
            }
        }

    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * While a request runs, the load-more spinner is just closed. Otherwise a page is fetched when
     * prepareParams(1) allows it; if not, the adapter is told more may come (hasMore) or that the
     * end is reached.
     */
    private final BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            if (loadState == 0) {
                if (prepareParams(1)) {
                    loadComments();
                } else {
                    if (hasMore) {
                        commentAdapter.loadMoreComplete();
                    } else {
                        commentAdapter.loadMoreEnd();
                    }
                }
            } else {
                commentAdapter.loadMoreComplete();
            }
        }

    };

    public WorkCommentFragment(BaseActivity activity, long paperId) {
        super(activity);
        this.paperId = paperId;
    }

    EmptyDataDuideUser emptyView;
    /**
     * Creates the adapter only once, on the first comment response, and wires load-more, action
     * callbacks and item clicks to it.
     */
    private void initAdapter() {
        if (commentAdapter == null) {
            commentAdapter = new CommentListApapter(getActivity(), 0);
            commentAdapter.setOnLoadMoreListener(loadMoreListener, commentList);
            commentAdapter.setOnActionListener(adapterCallback);
            commentAdapter.setOnItemClickListener(itemClickListener);
            commentList.setAdapter(commentAdapter);
        }
    }

    /**
     * Fetches the list used for the header avatars; infoCallback handles both passes of this
     * queue.
     */
    private void initLoader() {
        TaskQueue requests = new TaskQueue();
        requests.setConsumers(infoCallback, infoCallback);
        requests.start();
    }

    private void bindViews() {
        userTabLayout = (LinearLayout) findView(R.id.userTabLayout);
        contentLayout = (LinearLayout) findView(R.id.body);
        commentHeader = (CommentHeaderLayout)findView(R.id.comment_header);
        commentList = (RecyclerViewExt)findView(R.id.comment_list);
        layoutManager = new LinearLayoutManager(getActivity());
        commentList.setLayoutManager(layoutManager);
        commentList.addItemDecoration(new DividerItemDecoration(getActivity(),
                RecyclerView.VERTICAL));
        //let comment view have full screen height
        ViewGroup.LayoutParams layoutParams = commentList.getLayoutParams();
        layoutParams.height = ScreenUtils.screenHeight;
        commentList.setLayoutParams(layoutParams);
        // The same height is handed to the host's scroll view as its check height, and the list is
        // registered so the scroll view can switch touch events to it.
        host.scrollView.setSmallCheckHeight(layoutParams.height);
        host.scrollView.setChildEventSwitchViewGroup(commentList);
        this.timeView = (TextView) findView(R.id.time);
        titleView= (TextView) findView(R.id.title);
        likeIcon = (ImageView) findView(R.id.zanIcon);
        countView = (TextView) findView(R.id.zanCount);
        userHeaderList = (UserHeaderOverlyList) this.findView(R.id.user_header_list);
        // The empty view is tied to the list and starts with no guide shown.
        emptyView = (EmptyDataDuideUser)findView(R.id.empty_view);
        emptyView.setAttachedView(commentList);
        emptyView.clearDuide();
    }

    private void registerEventListener() {
        EventRegistry eventRegistry = new EventRegistry();

        // Event 188 carrying an Intent whose "nofince" extra is 168 reloads from the start, but
        // only while pageParam is in its new mode.
        eventRegistry.addListener(188, new EventListener() {

            @Override
            public void onEvent(Integer eventID, Object param1, Object param2) {
                if (param1 instanceof Intent) {
                    Intent intent = (Intent) param1;
                    int notifyId = intent.getIntExtra("nofince", -1);
                    if (notifyId == 168 && pageParam.isNew()) {
                        // loadState is cleared so the reload goes ahead even if a request is
                        // running; the older response is then dropped by the token check.
                        loadState = 0;
                        prepareParams(-1);
                        loadComments();
                    }
                }
            }

        });
        super.registerPipeListener(eventRegistry);
    }

    private void bindListeners() {
        // Tapping the empty view clears its guide and reloads the first page.
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyView.clearDuide();
                prepareParams(-1);
                loadComments();
            }
        });
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case 2131296851:
                    case R.id.title:
                        openDetailPage();
                        break;
                    case R.id.zanIcon:
                    case R.id.zanCount:
                        toggleLike();
                        break;
                }
            }
        };
        userTabLayout.setOnClickListener(click);
        likeIcon.setOnClickListener(click);
        countView.setOnClickListener(click);
        // Removes itself on its first call, so only the first measured height of the content
        // layout is added to the host's scroll distance.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
            	contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            	int scrollHeight = contentLayout.getHeight();
                host.scrollView.addScrollDistance(scrollHeight);
            }
        };
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        userHeaderList.setOnClickListener(new CodeCallback() {

			@Override
			public void onCode(int code, Object value) {
	    		// Falls back to an empty title when detail is null, while detail itself is still
	    		// passed to the intent.
	    		String title = detail != null ? detail.resume : "";
				Intent intent = IntentFactory.intentUserList(paperId, title, detail);
				TagNavigator.openTag(getActivity(), ServerTag.ui_work_user_list, intent);
			}

        });

        // Any touch on the list calls onKeyboardShown on the host's keyboard control if one
        // exists; returning false lets the list handle the touch as usual.
        commentList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    if (host.getKeyBoardSwitchControl() != null) {
                        host.getKeyBoardSwitchControl().onKeyboardShown();
                    }
                return false;
            }

        });
        // Code 0 sets pageParam's id to lastId for the new view, or to 0 otherwise. Code 1
        // switches between new and old order based on getSortModel. Both codes then force a full
        // reload from the start.
        commentHeader.setListener(new CodeCallback() {

            @Override
            public void onCode(int code, Object obj) {
                switch(code) {
                    case 0: {
                        boolean isNew = ((Boolean)obj).booleanValue();
                        if (isNew) {
                            pageParam.setId(lastId);

                        } else {
                            pageParam.setId(0);
                        }
                        loadState = 0;
                        prepareParams(-1);
                        loadComments();

                    } break;
                    case 1: {
                        if (commentHeader.getSortModel()) {
                            pageParam.setNew();
                        } else {
                            pageParam.setOld();
                        }
                        loadState = 0;
                        prepareParams(-1);
                        loadComments();
                    } break;
                }
            }

        });
    }

    private void refreshHeader() {
        if (detail != null) {
            timeView.setText(DateUtil.formatRelativeSeconds(detail.createAt));
            // The cached alternate count for paperId wins. detail.int2Value is only the fallback,
            // so a toggle made on this screen survives a new detail.
            int count = TertiaryCacheHub.getSecondaryItemCache().getAltValue(paperId, detail.int2Value);
            countView.setText(String.valueOf(count));
            boolean flagged = TertiaryCacheHub.getSecondaryItemCache().isAltFlag(paperId);
            setLikeState(flagged);
            // An empty title shows the missing_title text instead.
            if (StringUtils.isEmpty(detail.title)) {
            	titleView.setText(R.string.missing_title);
			} else {
				titleView.setText(detail.title);
			}
        } else {
            // Without a detail only the title is cleared; time, count and like icon keep their
            // previous state.
            titleView.setText("");
        }
    }

    private void showLoadMoreFailed() {
        if (commentAdapter != null) {
            commentAdapter.loadMoreFail();
        }
    }

    /**
     * Clears avatars and adapter data when the page is created again; both are null-checked
     * because views may not be bound yet.
     */
    @Override
    public void create() {
        super.create();
        if (userHeaderList != null) {
            userHeaderList.clear();
        }
        if (commentAdapter != null) {
            commentAdapter.reset();
        }

    }

    /**
     * Returns 0 for no adapter, null data or an empty list, and the loaded comment count
     * otherwise.
     */
    private int getCommentCount() {
        if (commentAdapter == null) {
            return 0;
        }

        List<Post> entries = commentAdapter.getData();
        if (entries == null || entries.size() <= 0) {
            return 0;
        }
        return entries.size();
    }

    /**
     * Expects the adapter to exist, which showComments ensures by calling initAdapter first. A
     * non-empty list hides the empty view; an empty one resets its sub message and guide type.
     */
    void updateEmptyState() {
        if (commentAdapter.getSize() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setSubMessage(0);
            emptyView.setDuideType(View.GONE, true);
        }
    }

    public void openDetailPage() {
        SampleChecker.checkSample(detail);
    }

    /**
     * Toggles the like on the work itself. The queue task reads or creates the cache entry for
     * paperId and sends the inverted flag with the current count. On success it posts what 3 and
     * sends event 171 with "nofince" 168; on failure it posts what 2 with the error text.
     */
    public void toggleLike() {
        if (!checkLogin()) return;
        TaskQueue req = new TaskQueue();
        req.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                // Runs on the queue thread. getEntry(..., true) creates the entry when absent. A
                // value of 0 or less is then seeded from detail.int2Value.
                DualValueEntry entry = TertiaryCacheHub.getSecondaryItemCache().getEntry(paperId, true);
                if (entry.altValue <= 0) {
                    entry.altValue = detail.int2Value;
                }
                PostParam param = new PostParam();
                param.setId(paperId);
                param.markAsPaper();
                // The request carries the current count in position and the inverted cached flag.
                param.position = entry.altValue;
                param.setFlagged(!entry.altFlag);
                Task result = DataLoader.toggleFavorite(param);
                if ((Boolean) result.getTag()) {
                    if (detail != null) {
                        // The entry's count is written back to detail and SettingsCache so
                        // refreshHeader and the what 3 handler show it.
                        detail.int2Value = entry.altValue;
                        SettingsCache.setInt2Value(detail.id, entry.altValue);
                    }

                    Message msg = messageHandler.obtainMessage(3, param);
                    messageHandler.sendMessage(msg);
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 168);
                    EventBus.getInstance().post(171, intent);
                } else {
                    Message msg = messageHandler.obtainMessage(2, result.getKey().toString());
                    messageHandler.sendMessage(msg);
                }
            }

        });
        req.start();
    }

    /**
     * Marks a request as running and stamps a new token before the queue starts; commentCallback
     * then runs the fetch pass and the result pass.
     */
    public void loadComments() {
    	loadState = 1;
        requestToken = System.currentTimeMillis();
        TaskQueue req = new TaskQueue();
        req.setConsumers(commentCallback, commentCallback);
        req.start();
    }

    // mode -1 reloads from the start, mode 1 appends the next page
    private boolean prepareParams(int mode) {
        // Example: with hasMore false, mode 1 returns false at once and pageParam is untouched,
        // while mode -1 always proceeds.
        if (mode == -1 || hasMore) {
            pageParam.setLevel(mode);
        } else {
            return false;
        }
        if (mode == -1) {
            pageParam.count = 0;
            pageParam.timestamp = 0;
        } else if(mode == 1) {
        	// Example: with 20 comments loaded, count becomes 20 and timestamp becomes the ref of
        	// item 19, the last one. With no comments loaded, mode 1 returns false after the level
        	// was already set to 1.
        	pageParam.count = getCommentCount();
            pageParam.timestamp = 0;
        	if (pageParam.count <= 0 || commentAdapter == null) {
                return false;
            }

            int size = getCommentCount();
            if (size > 0) {
                Post postEx = commentAdapter.getItem(size - 1);
                if (postEx != null) {
                	pageParam.timestamp = postEx.ref;
                }
            }
        } else {
        	// Any mode other than -1 or 1 returns false, though its level was already stored when
        	// hasMore was true.
        	return false;
        }

        return true;
    }

    public void setLikeState(boolean likeState) {
        likeIcon.setImageResource(likeState ? R.drawable.like_red : R.drawable.like_gray);
    }

    /**
     * Must run before setDetail, since bindViews uses host.scrollView; the list starts in new
     * order at paperId.
     */
    @Override
    public void init(Object initParam) {
        this.host = (ComposePage)initParam;
        inflateLayout(R.layout.comment_list_view_ex);
        pageParam.setNew();
        pageParam.setStartTime(paperId);
        registerEventListener();
    }

    /**
     * The first non-null detail sets up the page: it binds views and listeners, loads the first
     * page and loads the avatars. Later calls only replace detail. A null before any detail
     * returns without touching views.
     */
    public synchronized void setDetail(TextItem detail) {
        if (detail != null) {
            if (this.detail == null) {
                this.detail = detail;
                bindViews();
                bindListeners();
                prepareParams(-1);
                loadComments();
                initLoader();
            } else {
                this.detail = detail;
            }
            // lastId changes only for a positive uid, so a detail without one keeps the previous
            // value.
            if (this.detail.uid > 0) {
                lastId = this.detail.uid;
            }
        }
        if (this.detail == null) {
            return;
        }

        refreshHeader();
    }

    /**
     * Replaces all avatars; a null list or null entries leave the current ones in place.
     */
    private void showHeaderImage(EntryList likes) {
    	if (likes != null && likes.entries != null) {
            userHeaderList.removeAllViews();
            userHeaderList.setUsers(likes.entries, true);
    	}
    }

    /**
     * Example: a response with enabled true replaces or appends its posts, completes the load-more
     * and returns. With enabled false, or with no listener, a list of 5 comments also calls the
     * host's handleRecyclerView, while 8 or more does not. The load-more is then ended.
     */
    private synchronized void showComments(int mode, PostList posts) {

        initAdapter();

        if (posts != null && posts.listener != null) {
            hasMore =  posts.listener.enabled;
            // Data is applied only when listener.count is non-negative and posts.posts is not
            // null; mode -1 replaces the list, any other mode appends.
            if (posts.listener.count >= 0 && posts.posts != null && posts.posts.size() >= 0) {
                if (mode == -1) {
                    commentAdapter.setNewData(posts.posts);
                } else {
                    commentAdapter.addData(posts.posts);
                }
            }

            if (posts.listener.enabled) {
                commentAdapter.loadMoreComplete();
                updateEmptyState();
                return;
            }
        }
        int count = getCommentCount();
        if (count > 0 && count < 8) {
            host.scrollView.handleRecyclerView(commentList, true);
        }
        commentAdapter.loadMoreEnd();
        updateEmptyState();
    }

    /**
     * Same pattern as toggleLike for one comment: the entry is keyed by comment.createdAt and
     * seeded from comment.type when 0 or less. The request id is comment.updatedAt if positive,
     * else paperId. On success comment.type takes the entry value and what 1 with the position
     * redraws the list.
     */
    private void likeComment(Post comment, int position) {
        TaskQueue req = new TaskQueue();
        req.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                ValueEntry entry = TertiaryCacheHub.getSecondaryEntryCache().getEntry(comment.createdAt, true);
                if (entry.value <= 0) {
                    entry.value = comment.type;
                }
                PostParam param = new PostParam();
                param.setId(comment.updatedAt > 0 ? comment.updatedAt : paperId);
                param.setPublishTime(comment.createdAt);
                param.markAsComment();
                param.position = entry.value;
                param.setFlagged(!entry.flag);
                Task result = DataLoader.toggleFavorite(param);
                if ((Boolean) result.getTag()) {
                    comment.type = entry.value;
                    Message msg = messageHandler.obtainMessage(1, param);
                    msg.arg1 = position;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = messageHandler.obtainMessage(0, result.getKey().toString());
                    messageHandler.sendMessage(msg);
                }
            }

        });
        req.start();
    }

    Handler messageHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // what 0 and 2 report failed likes on a comment and on the work. what 1 shows the
            // comment result and redraws all rows. what 3 updates the work's count and icon, adds
            // or removes the avatar for UserSession.SYSTEM_USER_ID, and passes the flag to the
            // host.
            switch (msg.what) {
                case 0: {
                    Dialogs.showMessage(getActivity(), R.string.fail_to_like);
                }
                break;
                case 1: {
                    PostParam param = (PostParam) msg.obj;
                    Dialogs.showMessage(getActivity(), param.isFlagged() ? R.string.like_success : R.string.unlike_success);
                    int position = msg.arg1;
                    commentAdapter.notifyDataSetChanged();
                }
                break;
                case 2: {
                    Dialogs.showMessage(getActivity(), R.string.fail_to_collect);
                }
                break;
                case 3: {
                    PostParam param = (PostParam) msg.obj;
                    Dialogs.showMessage(getActivity(), param.isFlagged() ? R.string.collect_success : R.string.discollect_success);
                    int count2 = detail.int2Value;
                    countView.setText(String.valueOf(count2));
                    setLikeState(param.isFlagged());
                    if (param.isFlagged()) {
                        // Adds the avatar only when it is absent, so repeated likes do not
                        // duplicate it.
                        if (!userHeaderList.hasUser(UserSession.SYSTEM_USER_ID)) {
                            userHeaderList.addUser(UserProfileDao.getProfileOrNew(UserSession.SYSTEM_USER_ID), true);
                        }
                    } else {
                        userHeaderList.removeUser(UserSession.SYSTEM_USER_ID);
                    }
                    if (host != null) {
                        host.setFavoriteState(param.isFlagged());
                    }
                }
                break;
            }
            super.dispatchMessage(msg);
        }

    };

}
