/*
 * Shows a topic's header (title, age, like count, likers and vote options) above a paged comment
 * list placed inside the owner page's scroll view. init must run first to inflate the layout and
 * keep the owner page. Setup then waits for the first non-null RoomDetail given to setPaperInfo,
 * which finds views, binds listeners and starts the comment and liker requests. Requests run
 * through TaskQueue listeners whose non-handler pass fetches data and whose handler pass applies
 * it, while like toggles report back through uiHandler. The shared pageQuery holds sort order,
 * poster filter and paging cursor, and requestTime and loadStep keep stale or overlapping list
 * loads from being applied.
 */
package com.torleto.client.ui.coterie.topic;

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

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.DateUtil;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.app.UserSession;
import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.cache.ValueEntry;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.list.SortOption;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.model.list.Post;
import com.torleto.client.model.list.PostList;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.NewOldParams;
import com.torleto.client.model.param.PostParam;
import com.torleto.client.storage.CoterieVotePrefs;
import com.torleto.client.api.DataService;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.comment.CommentListApapter;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.CommentHeaderLayout;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.PaperVoteLayout;
import com.torleto.client.widget.RecyclerViewExt;
import com.torleto.client.widget.UserHeaderOverlyList;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.events.piping.EventPipe;
import com.torleto.platform.events.piping.PipeListener;
import com.torleto.platform.events.piping.PipeRegistry;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class CommentDetailFragment extends ClientPage
{
    /**
     * Created lazily by initAdapter when the first comment page arrives, so methods reached before
     * that, such as create and getDataCount, check it for null.
     */
    CommentListApapter adapter;
    EmptyDataDuideUser emptyView;
    public RecyclerViewExt recyclerView;

    private LinearLayout actionLayout;

    private CommentHeaderLayout headerLayout;
    private LinearLayout headerContainer;

    private LinearLayoutManager layoutManager;

    private TextView titleView;
    private TextView timeView;
    private RoomDetail paperInfo;
    public long paperId;

    /**
     * Holds the poster's userId from setPaperInfo; it feeds the poster-only filter and is passed
     * as the uid when opening comment images.
     */
    private long topCommentId = 0L;
    private ImageView likeIcon;
    private TextView countView;
    private UserHeaderOverlyList userOverlyList = null;

    private PaperVoteLayout voteLayout = null;

    TopicPostPage ownerPage = null;


    /**
     * Shared paging state: init sets newest-first and the topic id, the header listener changes
     * sort and user filter, and prepareQuery writes the count and timestamp cursor before each
     * load.
     */
    protected NewOldParams pageQuery = new NewOldParams();

    /**
     * Updated from each page's listener.enabled; while false, prepareQuery refuses any query other
     * than a full reload.
     */
    private boolean hasMore = true;
    // start time of the latest list request; older results are dropped
    long requestTime = 0;
    // 1 while a list request is running
    private int loadStep = 0;

    public CommentDetailFragment(BaseActivity activity, long _paperId)
    {
        super(activity);
        paperId = _paperId;

    }

    /**
     * Returns 0 both for a missing adapter and for null or empty data, so callers can treat "no
     * list yet" and "empty list" alike.
     */
    private int getDataCount() {
        if (adapter != null) {
            List<Post> allItems = adapter.getData();
            if (allItems != null && allItems.size() > 0) {
                return allItems.size();
            }
        }
        return 0;
    }


    /**
     * Runs only once; the load-more listener is bound to recyclerView, so initViews must already
     * have found it.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new CommentListApapter(getActivity(), 1);

            adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
            adapter.setOnActionListener(adapterEvents);
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Passing infoTask as both consumers lets one listener make the request and later handle its
     * result.
     */
    private void loadInfo() {
        TaskQueue iQueue = new TaskQueue();
        iQueue.setConsumers(infoTask, infoTask);
        iQueue.start();
    }


    private TaskListener infoTask = new TaskListener() {
        @Override
        public void onTaskDone(Task result) {
            // First pass: fetches with paperId passed through setEndTime, hands the Task to the
            // queue and cancels further work, so the same listener is called again with
            // fromHandler set.
            if (!result.fromHandler) {

                CommonParams param = new CommonParams();
                param.setEndTime(paperId);
                Task _response = DataService.loadOrderPage(param);
                result.getOwnerQueue().addResult(_response);
                result.getOwnerQueue().cancel();

            } else  {
                // A false tag carries an error text in the key; a true tag carries the EntryList
                // of likers shown in the header overlay.
                if (result.getTag() != null) {
                    if (result.getTag().equals(false)) {
                        Dialogs.showTipDialog(getActivity(), result.getKey().toString());
                    } else if (result.getTag().equals(true)) {
                        EntryList lInfo = (EntryList) result.getKey();
                        showVoteInfo(lInfo);
                    }
                }
            }
        }
    };


    private TaskListener listTask = new TaskListener() {
        @Override
        public void onTaskDone(Task result) {
            if (!result.fromHandler) {
                // The start stamp of this request is copied before the blocking load and checked
                // again after it. Example: a load starts at 100, then a sort change starts one at
                // 250; the first result carries 100, differs from 250, and is dropped.
                long threadTime = requestTime;

                Task _list = DataService.loadListPage(pageQuery);
                if (threadTime != requestTime) {
                    return;
                }
                _list.setValue(Long.valueOf(threadTime));
                result.getOwnerQueue().addResult(_list);

                result.getOwnerQueue().cancel();
            } else {
                // The stamp set on the Task in the first pass is compared again here, because a
                // newer loadComments may have started while the result was on its way.
                long threadTime = (long)result.getValue();
                if (threadTime != requestTime) {
                    return;
                }
                // Cleared only for the newest request, so load-more stays blocked while a newer
                // load is still running.
                loadStep = 0;
                if (result.getTag() != null) {
                    if (result.getTag().equals(false)) {

                        showLoadMoreError();
                        // With comments already shown, the error goes to a dialog and the list
                        // stays; with none, the text fills the empty view, and a null key falls
                        // back to a fixed resource string.
                        if (adapter != null && adapter.getSize() > 0) {
                            Dialogs.showTipDialog(getActivity(), result.getKey() == null ? ResUtils.getString(2131690282) : result.getKey().toString());
                        } else {
                            if (result.getKey() == null) {
                                emptyView.setMessage(ResUtils.getString(2131690282));
                            } else {
                                emptyView.setMessage(result.getKey().toString());
                            }
                            emptyView.setSubMessage(2131690108);
                            emptyView.setDuideType(1, false);
                        }
                    } else if (result.getTag().equals(true)) {
                        // The level set by prepareQuery tells applyCommentPage whether to replace
                        // the list (-1) or append to it (1).
                        PostList lList = (PostList) result.getKey();
                        applyCommentPage(pageQuery.getLevel(), lList);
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
     * Dispatches row actions from the adapter; param1 is always the item position, and param2 is
     * the anchor view for the popup case.
     */
    TripleCallback adapterEvents = new TripleCallback() {


        @Override
        public void onTriple(int evenType, Object param1, Object param2, Object param3) {
            switch (evenType) {
                case 1: {
                    // A like on a comment requires a logged-in user; without one, nothing is sent.
                    if (!checkLogin()) {
                        return;
                    }
                    int itemIndex = (Integer) param1;
                    Post popupNotice = adapter.getItem(itemIndex);
                    if (popupNotice != null) {
                        submitComment(popupNotice, itemIndex);
                    }
                    break;
                }
                case 2: {
                    int itemIndex = (Integer) param1;
                    View anchoViewView = (View) param2;
                    // The position is stored on the anchor view's tag so the popup shown by the
                    // owner page can find the row again.
                    anchoViewView.setTag(Integer.valueOf(itemIndex));

                    Post popupNotice = adapter.getItem(itemIndex);
                    if (popupNotice != null) {
                        popupNotice.state = 17;
                        ownerPage.showPopup(anchoViewView, popupNotice);
                    }
                    break;
                }

                case 3: {
                    int itemIndex = (Integer) param1;
                    Post popupNotice = adapter.getItem(itemIndex);
                    openImages(popupNotice);
                }
                break;
                default:
                    break;
            }

        }
    };


    /**
     * One-shot listener: it removes itself before reading the height, so the header height is
     * added to the outer scroll distance only once, after the first layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            headerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ownerPage.scrollView.addScrollDistance(headerContainer.getHeight());
        }
    };

    private void initViews() {
        actionLayout = (LinearLayout)findView(2131297060);
        headerContainer = (LinearLayout)findView(2131297293);
        headerLayout = (CommentHeaderLayout)findView(2131297777);
        recyclerView = (RecyclerViewExt)findView(2131297255);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        // The list is forced to screen height, and the same height is passed to the outer scroll
        // view, which also gets the list to hand child events to.
        ViewGroup.LayoutParams lps = recyclerView.getLayoutParams();
        lps.height = ScreenUtils.screenHeight;
        recyclerView.setLayoutParams(lps);
        ownerPage.scrollView.setSmallCheckHeight(lps.height);
        ownerPage.scrollView.setChildEventSwitchViewGroup(recyclerView);



        timeView = (TextView)findView(2131297551);
        titleView = (TextView)findView(2131297602);
        likeIcon = (ImageView)findView(2131296859);
        countView = (TextView)findView(2131297623);
        userOverlyList = (UserHeaderOverlyList) findView(2131297067);



        voteLayout = (PaperVoteLayout) findView(2131297191);

        emptyView = (EmptyDataDuideUser)findView(2131297326);
        // Attaching the empty view to the list lets it stand in for the list when there are no
        // comments; it starts with its guide cleared.
        emptyView.setAttachedView(recyclerView);
        emptyView.clearDuide();
        emptyView.setDynamicHeight(50);
    }

    private void registerEventReceiver() {
        PipeRegistry nfs = new PipeRegistry();
        nfs.register(188, new PipeListener() {
            @Override
            public void onEvent(Integer msgId, Object arg1, Object arg2) {
                // a vote changed elsewhere: reload the newest comments
                if (arg1 instanceof Intent && ((Intent) arg1).getIntExtra("nofince", -1) == 169 && pageQuery.isNew()) {
                    loadStep = 0;
                    prepareQuery(-1);
                    loadComments();
                }
            }
        });

        super.registerPipeListener(nfs);
    }

    /**
     * One click listener, dispatched by view id, serves the action row, the like icon and the like
     * count.
     */
    private void bindListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case 2131296851:
                    case 2131297602:
                        onCommentClick();
                        break;
                    case 2131296859:
                    case 2131297623:
                        toggleLike();
                        break;
                    default:
                        break;
                }
            }
        };

        actionLayout.setOnClickListener(listener);
        likeIcon.setOnClickListener(listener);
        countView.setOnClickListener(listener);
        headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        userOverlyList.setOnClickListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object data) {
                // A null paperInfo gives an empty title, but paperId is always passed, so the user
                // list can still open.
                String title = paperInfo != null ? paperInfo.title : "";
                Intent intent = IntentFactory.intentIdTitleInfo(paperId, title, paperInfo);
                TagNavigator.openTag(getActivity(), ServerTag.ui_work_user_list, intent);
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch on the list resets the owner page's keyboard control; returning false
                // leaves the touch to the list's own scrolling.
                if (ownerPage.getKeyboardControl() != null) {
                    ownerPage.getKeyboardControl().updateSwitchState(false, 0);
                }
                return false;
            }
        });
        headerLayout.setListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object data) {
                // Code 0 passes a Boolean for the poster-only filter; code 1 reads the header's
                // sort choice, where true means newest first. Both reload from the first page.
                if (code == 0) {
                    // show only the poster's comments or all of them
                    pageQuery.setUserId(((Boolean) data).booleanValue() ? topCommentId : 0L);
                    loadStep = 0;
                    prepareQuery(-1);
                    loadComments();
                } else if (code == 1) {
                    if (headerLayout.getSortModel()) {
                        pageQuery.setNew();
                    } else {
                        pageQuery.setOld();
                    }
                    loadStep = 0;
                    prepareQuery(-1);
                    loadComments();
                }
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only guide type 3 retries by loading the first page again; other empty states
                // ignore the click.
                if (emptyView.getDuideType() == 3) {
                    emptyView.clearDuide();
                    prepareQuery(-1);
                    loadComments();
                }
            }
        });
    }



    /**
     * The like count is read from the item cache, given praiseNum, and the like state from the
     * cached flag for paperId; the vote layout is bound only when there are vote options.
     */
    private void refreshHeader() {
        RoomDetail info = paperInfo;
        if (info != null) {
            timeView.setText(DateUtil.formatRelativeSeconds(info.createAt));
            countView.setText(String.valueOf(LocalCacheHub.getItemCache().getAltValue(info.id, info.praiseNum)));
            setLikeState(LocalCacheHub.getItemCache().isAltFlag(paperId));
            if (StringUtils.isStringNullOrEmpty(paperInfo.title)) {
                titleView.setText(2131690360);
            } else {
                titleView.setText(paperInfo.title);
            }
            List<SortOption> options = paperInfo.users;
            if (options != null && options.size() > 0) {
                voteLayout.bindVoteData(this, paperInfo.id, paperInfo.users, CoterieVotePrefs.isCoterieVoted(paperId), 1);
            }
        } else {
            titleView.setText("");
        }
    }

    private void showLoadMoreError() {
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    /**
     * Clears header likers and list data; both may still be null if no topic info has arrived yet.
     */
    @Override
    public void create() {
        super.create();

        if (userOverlyList != null) {
            userOverlyList.clear();
        }
        if (adapter != null) {
            adapter.reset();
        }
    }

    private final BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // While a list request is running (loadStep 1), the load-more spinner is just
            // completed. Otherwise a failed prepareQuery ends load-more for good when hasMore is
            // false, or only completes it if the list is empty.
            if (loadStep == 0) {
                if (prepareQuery(1)) {
                    loadComments();
                } else {
                    if (hasMore) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                }
            } else {
                adapter.loadMoreComplete();
            }
        }
    };

    /**
     * Hides the empty view when the adapter has items; otherwise the message depends on whether
     * pageQuery carries a topic id, which init always sets from paperId.
     */
    void updateEmptyView() {
        if (adapter.getSize() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (pageQuery.getId() > 0L) {
                emptyView.setMessage(2131690375);
            } else {
                emptyView.setMessage(2131690122);
            }
            emptyView.setSubMessage(0);
            emptyView.setDuideType(8, false);
        }
    }

    /**
     * Like toggles for the topic itself. The consumer makes the request, then posts message 2 with
     * the param on success, or message 0 with the error text on failure.
     */
    public void toggleLike() {
        if (!checkLogin()) {
            return;
        }
        TaskQueue iQueue = new TaskQueue();
        iQueue.setConsumer(new TaskListener(){

            @Override
            public void onTaskDone(Task result) {
                // If the cached like count is not positive, the cache is seeded from
                // paperInfo.praiseNum and the entry is read again, so the request and the later
                // display use a real count.
                DualValueEntry voteInfo = LocalCacheHub.getItemCache().getEntry(paperId, true);
                if (voteInfo.altValue <= 0) {

                    LocalCacheHub.getItemCache().setIntValue(paperInfo.id, paperInfo.praiseNum, false);
                    voteInfo = LocalCacheHub.getItemCache().getEntry(paperId, true);
                }

                PostParam param = new PostParam();
                param.setId(paperId);
                param.markAsPaper();
                param.position = voteInfo.altValue;
                // The flag sent is the opposite of the cached flag, and position carries the
                // cached like count.
                param.setFlagged(!voteInfo.altFlag);
                Task _response = DataService.updateFavorite(param);
                if (((Boolean)_response.getTag()).booleanValue()) {
                    if (paperInfo != null) {
                        // praiseNum takes the entry's altValue as read when the request returns,
                        // so the header count shown by message 2 matches the cache.
                        paperInfo.praiseNum = voteInfo.altValue;
                    }
                    Message msg = uiHandler.obtainMessage(2, param);
                    uiHandler.sendMessage(msg);
                } else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(0, _response.getKey().toString()));
                }
            }
        });
        iQueue.start();
    }

    /**
     * A new requestTime makes any earlier request's result stale; loadStep 1 keeps load-more from
     * starting a second request meanwhile.
     */
    public void loadComments() {
        loadStep = 1;
        requestTime = System.currentTimeMillis();
        TaskQueue iQueue = new TaskQueue();
        iQueue.setConsumers(listTask, listTask);
        iQueue.start();
    }


    public void onCommentClick() {
    }
    /**
     * Type -1 resets the cursor for a full reload and is always allowed. Type 1 continues after
     * the current list: for 20 items whose last ref is 5000, count becomes 20 and timestamp 5000.
     * It returns false when no more pages exist, the list is empty, or the type is unknown.
     */
    private boolean prepareQuery(int queryType) {
        if ((queryType != -1) && !hasMore) {
            return false;
        }
        // The level is stored before validation, so listTask later reads it to choose between
        // replacing and appending.
        pageQuery.setLevel(queryType);
        switch (queryType) {
            case -1:
                pageQuery.count = 0;
                pageQuery.timestamp = 0;
                break;
            case 1: {
                pageQuery.count = getDataCount();
                pageQuery.timestamp = 0;
                if (pageQuery.count <= 0 || adapter == null) {
                    return false;
                }
                int lastIndex = getDataCount() - 1;
                if (lastIndex >= 0) {
                    Post last = adapter.getItem(lastIndex);
                    if (last != null) {
                        pageQuery.timestamp = last.ref;
                    }
                }

                break;
            }
            default:
                return false;
        }

        return true;
    }

    public void setLikeState(boolean isOn) {
        likeIcon.setImageResource(isOn ? 2131231411 : 2131231410);
    }

    /**
     * The argument is used as an adapter position; the empty view is refreshed in case this was
     * the last comment.
     */
    public void removeComment(int mid) {
        adapter.remove(mid);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }




    /**
     * Built with no looper argument, so it runs on the looper of the thread that creates the
     * fragment. Worker-side like requests post here to update the views.
     */
    Handler uiHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Dialogs.showMessage(getActivity(), 2131690669);
                }
                break;
                // Result of a comment like: the message text depends on the flag sent, and the
                // whole list is redrawn to show the change.
                case 1: {
                    PostParam param = (PostParam)msg.obj;
                    Dialogs.showMessage(getActivity(), param.isFlagged() ? 2131690673 : 2131690668);
                    int rindex = msg.arg1;
                    adapter.notifyDataSetChanged();
                }
                break;
                // Result of a topic like: shows a message, sends event 173 with extra 169, then
                // updates the count, the icon, the current user in the liker overlay, and the
                // owner page's emoji button.
                case 2: {
                    PostParam param = (PostParam)msg.obj;
                    Dialogs.showMessage(getActivity(), param.isFlagged() ? 2131690673 : 2131690668);

                    Intent rIntent = new Intent();
                    rIntent.putExtra("nofince", 169);
                    EventPipe.getInstance().send(173, rIntent);

                    if (paperInfo != null) {
                        countView.setText(String.valueOf(paperInfo.praiseNum));
                    }

                    setLikeState(param.isFlagged());

                    if (param.isFlagged()) {
                        // The current user is added only if not already listed, so repeated likes
                        // do not duplicate the avatar.
                        if (!userOverlyList.hasUser(UserSession.currentUserId.longValue())) {
                            userOverlyList.addUser(UserProfileDao.getProfileOrNew(UserSession.currentUserId.longValue()), true);
                        }
                    } else {
                        userOverlyList.removeUser(UserSession.currentUserId.longValue());
                    }

                    if (ownerPage != null) {
                        ownerPage.updateEmojiButton(param.isFlagged());
                    }

                }
                break;
                case 4: {
                    Dialogs.showMessage(getActivity(), 2131689932);
                }
                break;
                default: {

                }
                break;
            }
            // Calling super keeps the normal Handler dispatch to callbacks and handleMessage after
            // the cases above.
            super.dispatchMessage(msg);
        }
    };



    /**
     * param must be the TopicPostPage; its scroll view and keyboard control are used later by
     * initViews and the listeners.
     */
    @Override
    public void init(Object param) {
        ownerPage = (TopicPostPage) param;
        inflateLayout(2131493154);
        pageQuery.setNew();
        pageQuery.setId(paperId);
        registerEventReceiver();
    }


    /**
     * The first non-null info triggers one-time setup in a fixed order: views before listeners
     * that attach to them, then the first comment page and the liker list. Later calls only
     * replace the info and refresh the header.
     */
    public synchronized  void setPaperInfo(RoomDetail _info) {
        if (_info != null) {
            if (paperInfo == null) {
                paperInfo = _info;
                initViews();
                bindListeners();
                prepareQuery(-1);
                loadComments();
                loadInfo();
            } else {
                paperInfo = _info;
            }
            // A non-positive userId (the poster) keeps the previous topCommentId, which is used for the
            // poster-only filter and the image viewer.
            if (paperInfo.userId > 0L) {
                topCommentId = paperInfo.userId;
            }
        }
        // A null argument before any info has arrived returns early; after that, it only redraws
        // the header from the stored info.
        if (paperInfo == null) {
            return;
        }
        refreshHeader();
    }


    private void showVoteInfo(EntryList lProfiles) {
        if (lProfiles == null || lProfiles.entries == null) {
            return;
        }
        // Existing avatar views are removed first so a second liker load does not stack on the
        // first.
        userOverlyList.removeAllViews();

        userOverlyList.setUsers(lProfiles.entries, true);

    }

    /**
     * Creates the adapter on the first page. Type -1 replaces the data and any other type appends;
     * a page that reports more comes back right after completing load-more.
     */
    private synchronized  void applyCommentPage(int queryType, PostList lList) {
        initAdapter();

        if (lList != null && lList.listener != null)
        {
            hasMore = lList.listener.enabled;
            if (lList.listener.count >= 0 && lList.posts != null && lList.posts.size() >= 0) {
                if (queryType == -1) {
                    adapter.setNewData(lList.posts);
                } else {
                    adapter.addData(lList.posts);
                }
            }

            if (lList.listener.enabled) {
                adapter.loadMoreComplete();
                updateEmptyView();
                return;
            }
        }

        // a short list cannot fill the page, so let the outer scroll view adapt
        int curCount = getDataCount();
        if (curCount > 0 && curCount < 8) {
            ownerPage.scrollView.handleRecyclerView(recyclerView, true);
        }
        // Reached when the page reports no more items or the response is empty, so the list's
        // load-more footer is closed.
        adapter.loadMoreEnd();
        updateEmptyView();
    }





    /**
     * Opens the comment's images starting from the first one; posts without images do nothing.
     */
    private void openImages(Post commentPost) {
        if (commentPost.images != null && commentPost.images.size() > 0) {
            Intent intent = IntentFactory.intentUrlsIndexUid(commentPost.images, 0, topCommentId);
            TagNavigator.openTag(getActivity(), ServerTag.open_image, intent);
        }
    }

    /**
     * Toggles the like on one comment: the entry is read from the entry cache keyed by
     * post.createdAt and seeded from post.type when its value is not positive.
     */
    private void submitComment(final Post post, final int rindex) {

        TaskQueue iQueue = new TaskQueue();
        iQueue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task result) {
                    ValueEntry voteInfo = LocalCacheHub.getEntryCache().getEntry(post.createdAt, true);
                    if (voteInfo.value <= 0) {
                            voteInfo.value = post.type;
                    }

                    // A comment with no positive updatedAt falls back to the topic id; for
                    // example, updatedAt 0 sends paperId.
                    long contentId = post.updatedAt > 0 ? post.updatedAt : paperId;
                    PostParam param = new PostParam();
                    param.setId(contentId);
                    param.setPublishTime(post.createdAt);
                    param.markAsComment();

                    param.position = voteInfo.value;
                    param.setFlagged(!voteInfo.flag);
                    Task _response = DataService.updateFavorite(param);
                    // On success post.type takes the entry value, and message 1 carries the row
                    // position in arg1; on failure message 0 carries the error text.
                    if (((Boolean) _response.getTag()).booleanValue()) {
                        post.type = voteInfo.value;
                        Message msg = uiHandler.obtainMessage(1, param);
                        msg.arg1 = rindex;
                        uiHandler.sendMessage(msg);
                    } else {
                        uiHandler.sendMessage(uiHandler.obtainMessage(0, _response.getKey().toString()));
                    }

            }
        });

        iQueue.start();

    }

}
