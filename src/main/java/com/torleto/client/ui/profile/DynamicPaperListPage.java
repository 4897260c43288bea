/*
 * Shows one user's list of dynamic posts as profile items in a RecyclerView, and grows the list by
 * replacing, prepending or appending pages. The initial load, pull-to-refresh and load-more each
 * call requestPage to set requestParam and loadMode, and then call requestFirstPage.
 * requestFirstPage starts a task queue whose shared loadCallback fetches the page in one step and
 * applies the result in a later handler-side step. requestTime works as a generation stamp, so a
 * fetch started before a reset is dropped. Row actions play a voice clip with a countdown, toggle
 * likes or follows through the item caches, open menus and send orders; task consumers and the
 * player report back through messageHandler, which makes the view changes. init must run before
 * loading, and setRefreshLayout must run before any result arrives.
 */
package com.torleto.client.ui.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.entity.user.UserProfileList;
import com.torleto.client.call.CallStats;
import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.cache.SecondaryCacheHub;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.storage.CommentStore;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.order.OrderManager;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.FeedTypeParams;
import com.torleto.client.model.param.PostParam;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.api.UserRequests;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.ui.adapter.dynamic.DynamicListAdapter;
import com.torleto.client.ui.feed.FeedMenu;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.events.piping.PipeListener;
import com.torleto.platform.tools.ResUtils;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A page bound to one user id that keeps its paging state, playback state and lazily built menu
 * for its whole lifetime.
 */
public class DynamicPaperListPage extends ClientPage {

    protected RecyclerView recyclerView;
    protected DynamicListAdapter adapter;
    protected EmptyDataDuideUser emptyView;
    protected UserProfileList pageData;
    protected CommonParams requestParam;
    protected ViewPagerSwipeRefreshLayout refreshLayout;
    /**
     * Stored so that a height set before init is still applied when initRecyclerView finds the
     * empty view.
     */
    private int emptyHeight = 0;
    private long userId = 0;

    /**
     * Set to the current time on every reset; loadCallback compares its captured copy with this
     * after the fetch and discards the result if they differ.
     */
    private long requestTime = 0;
    /**
     * 0 idle, 1 request in flight, 2 last request succeeded; refreshData starts a load only from
     * 0, and a failed load sets it back to 0.
     */
    public int loadState = 0;
    /**
     * -1 replaces the whole list, 0 prepends, 1 appends; requestPage writes it and
     * handleLoadResult and getLastId read it.
     */
    private int loadMode = -1;
    /**
     * Stays true until the first refreshData, which is the only caller that initializes the page
     * and resets the request parameters.
     */
    private boolean firstLoad = true;
    private boolean noMoreData = false;
    private boolean initialized = false;

    /**
     * True only for pull-to-refresh requests; it is passed to fetchItemList with each fetch.
     */
    boolean refreshing = false;
    SoundPlayer audioPlayer = null;
    /**
     * Becomes true only when messageHandler handles the ready message (player status 100), not at
     * the moment playback is requested.
     */
    private boolean playing = false;
    boolean autoPlay = true;
    /**
     * Length of the current clip in milliseconds, taken from the item's first medal and used for
     * the countdown text.
     */
    private long audioDuration = 0;
    private String audioUrl = null;
    private FeedMenu actionDialog = null;
    /**
     * Both views belong to the row whose clip was tapped last; the play icons and the countdown
     * are drawn into them.
     */
    private TextView titleView;
    private View itemView;

    public DynamicPaperListPage(BaseActivity activity, long userId) {
        super(activity);
        requestParam = new CommonParams();
        this.userId = userId;
        // The owner's user id is stored in requestParam through setStartTime, so every fetch made
        // with requestParam carries it.
        requestParam.setStartTime(userId);
        audioPlayer = SoundPlayer.create(getActivity());
    }

    @Override
    public void create() {
        // Clears leftover player state and the shared OrderManager instance before the base class
        // builds the page.
        if (audioPlayer != null) {
            audioPlayer.reset();
        }
        OrderManager.clearInstance();
        super.create();
    }

    @Override
    public void markPaused() {
        // Stops a running clip when the page is paused, so the row icons go back to their start
        // state.
        if (audioPlayer != null && playing) {
            resetPlayState();
        }
        super.markPaused();
    }

    public FeedMenu getActionDialog() {
        // Built once on first use; the object returned by withContext is the one kept, and the
        // callback is set on it.
        if (actionDialog == null) {
            actionDialog = new FeedMenu();
            actionDialog = actionDialog.withContext(getActivity());
            actionDialog.setCallback(dialogActionListener);
        }
        return actionDialog;
    }

    public UserProfile getFirstItem() {
        if (getItemCount() >= 0) {
            return adapter.getItem(0);
        }
        return null;
    }

    public UserProfile getLastItem() {
        if (getItemCount() > 0) {
            return adapter.getItem(getItemCount() - 1);
        }
        return null;
    }

    void resetRequestParam() {
        // The new timestamp makes any fetch still in flight stale; the cursor fields are zeroed
        // and loadState returns to idle.
        requestTime = System.currentTimeMillis();
        requestParam.count = 0;
        requestParam.timestamp = 0;
        requestParam.level = 0;
        loadState = 0;
    }

    public void refreshData() {
        // Only on the first call: init runs if needed, the parameters are reset and the cleared
        // empty view is shown as a placeholder.
        if (firstLoad) {
            if (!initialized) {
                init(null);
            }
            resetRequestParam();
            emptyView.clearDuide();
            emptyView.setVisibility(View.VISIBLE);
        }
        firstLoad = false;
        // After a successful load loadState stays 2, so later calls do nothing; only a failure,
        // which sets it back to 0, lets this method request again.
        if (loadState == 0){
            loadState = 1;
            requestPage(-1);
            requestFirstPage();
        }
    }

    TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // loadCallback is registered as both consumers of the queue. fromHandler false is the
            // fetch step; true is the delivery step, with the success flag in the tag and the page
            // or error text in the key.
            if (!task.fromHandler) {
                long requestTime = DynamicPaperListPage.this.requestTime;
                // The category is forced to "user" before every fetch, whatever requestParam held
                // before.
                requestParam.setCategory("user");
                Task result = RemoteDataLoader.fetchItemList(requestParam, refreshing);
                // drop the result if the list was reset in the meantime
                if (requestTime != DynamicPaperListPage.this.requestTime) {
                    return;
                }
                TaskQueue mine = task.getOwnerQueue();
                mine.addResult(result);
                mine.cancel();
            } else {
                if (task.getTag() != null) {
                    if (task.getTag().equals(false)) {
                        // On failure the state returns to idle so a retry can start and the
                        // load-more footer is marked failed. With rows shown, the error appears as
                        // a dialog; otherwise it goes into the empty view with a tap-to-retry
                        // hint, using the server text when present and the generic string
                        // otherwise.
                        loadState = 0;
                        showLoadMoreFailed();
                        if (adapter != null && adapter.getSize() > 0) {
                            Dialogs.showTipDialog(getActivity(), task.getKey() == null
                                    ? ResUtils.getString(R.string.request_failed) : task.getKey().toString());
                        } else {
                            if (task.getKey() == null) {
                                emptyView.setMessage(ResUtils.getString(R.string.request_failed));
                            } else {
                                emptyView.setMessage(task.getKey().toString());
                            }
                            emptyView.setSubMessage(R.string.click_to_retry);
                            emptyView.setDuideType(1, false);
                        }
                    } else if (task.getTag().equals(true)) {
                        loadState = 2;
                        UserProfileList result = (UserProfileList) task.getKey();
                        handleLoadResult(result);
                    }
                }
                // Called on every delivery, success or failure, so the pull indicator stops;
                // refreshLayout must already be set through setRefreshLayout.
                refreshLayout.finishRefresh();
            }
        }
    };

    private void handleLoadResult(UserProfileList listResult) {
        // Dispatches on the mode recorded by the last requestPage, then updateEmptyView hides the
        // empty view or fills it.
        if (loadMode == 0) {
            prependData(listResult);
        } else if (loadMode == 1) {
            appendData(listResult);
        } else {
            setData(listResult);
        }
        updateEmptyView();
    }

    TripleCallback itemActionListener = new TripleCallback() {
        @Override
        public void onTriple(int action, Object param1, Object param2, Object param3) {
            // Action codes: 1 plays or stops a clip (param1 position, param2 item, param3 row
            // view), 4 likes, 2 opens the row menu at the given view, 3 runs the item action;
            // actions 2, 3 and 4 read the item again from the adapter by position.
            switch (action) {
                case 1: {
                    // While a clip plays, any play tap only stops it and returns, so a second tap
                    // is needed to start the tapped row's clip.
                    if (playing && audioPlayer != null) {
                        resetPlayState();
                        return;
                    }
                    final int position = (Integer) param1;
                    final UserProfile post = (UserProfile) param2;
                    itemView = (View) param3;
                    titleView = (TextView)itemView.findViewById(R.id.item_title);
                    // The item must have at least one medal; the first medal supplies both the
                    // duration and the URL.
                    audioDuration = post.medals.get(0).duration;
                    audioUrl = post.medals.get(0).url;
                    if(!playing && audioPlayer != null) {
                        startPlayAudio();
                    }
                    break;
                }
                case 4: {
                    final int position = (Integer) param1;
                    if (!checkLogin()) {
                        return;
                    }
                    final UserProfile post = adapter.getItem(position);
                    if (post == null) {
                        return;
                    }
                    likePaper(post, position);
                    break;
                }
                case 2: {
                    final int position = (Integer) param1;
                    View view = (View) param2;
                    view.setTag(position);
                    UserProfile item = adapter.getItem(position);
                    if (item == null) {
                        return;
                    }
                    getActionDialog().showDynamicMenu(view,  item);
                    break;
                }
                case 3: {
                    final int position = (Integer) param1;
                    if (!checkLogin()) {
                        return;
                    }
                    final UserProfile post = adapter.getItem(position);
                    if (post == null) {
                        return;
                    }
                    onItemAction(post);
                    break;
                }
            }
        }
    };

    TripleCallback dialogActionListener = new TripleCallback() {
        @Override
        public void onTriple(int actionId, Object param1,Object param2, Object param3) {
            // Action codes: 999006 is a delete confirmation (param1 button, param2 position),
            // 999007 carries a Boolean in param1, and 999008 carries the item to pass to addPaper.
            switch (actionId) {
                case 999006: {
                    int what = (Integer)param1;
                    if (what == DialogInterface.BUTTON_POSITIVE) {
                        final int position = (Integer) param2;
                        removeItem(position);
                    }
                    break;
                }
                case 999007: {
                    if (param1 == null) {
                        return;
                    }
                    final boolean isSystem = (Boolean)param1;
                    // True reloads the list from scratch; false opens the charge page through
                    // NavRouter with the pending flag set.
                    if (isSystem) {
                        requestPage(-1);
                        requestFirstPage();
                    } else {
                        NavRouter.NavContext context = NavRouter.obtain(true);
                        context.context = getContext();
                        context.type = 2;
                        context.pending = true;
                        context.title = ResUtils.getString(R.string.action_charge);
                        NavRouter.applyExtras(null, context);
                    }
                    break;
                }
                case 999008: {
                    if (!(param1 instanceof UserProfile)) {
                        return;
                    }
                    final UserProfile post = (UserProfile) param1;
                    if (!checkLogin()) {
                        return;
                    }
                    if (post == null) {
                        return;
                    }
                    addPaper(post);
                    break;
                }
            }
        }
    };

    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new  BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // Both branches request the next page the same way and differ only in first clearing
            // noMoreData. requestPage(1) returns false during its cooldown, and then the footer is
            // ended.
            if (!noMoreData) {
                if (requestPage(1)) {
                    requestFirstPage();
                } else {
                    adapter.loadMoreEnd(true);
                }
            } else {
                noMoreData = false;
                if (requestPage(1)) {
                    requestFirstPage();
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        }
    };

    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener = new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
        @Override
        public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
            // requestPage(0) uses the first item's lastLogin as the cursor, and handleLoadResult
            // prepends the result.
            if (requestPage(0)) {
                requestFirstPage();
            } else {
                refreshLayout.finishRefresh();
            }
        }
    };

    SoundEventListener playerListener = new SoundEventListener() {
        @Override
        public void onStateChanged(SoundPlayer player, int state) {
            // States -1, 2 and 4 end playback: the icons are reset and the title shows the full
            // length again; for example, audioDuration 65000 gives 65 seconds, which formatSeconds
            // formats.
            if (state == -1 || state == 2 || state == 4) {
                resetPlayState();
                long sec = audioDuration / 1000;
                messageHandler.sendMessage(messageHandler.obtainMessage(2, CallStats.formatSeconds(sec)));
            }
        }
        @Override
        public void onStatusChanged(SoundPlayer player, int status) {
            // Status 100 marks the clip as started; the path is recorded, and message 3 switches
            // the icons and sets playing.
            if (status == 100) {
                audioUrl = player.getCurrentPath();
                messageHandler.sendMessage(messageHandler.obtainMessage(3));
            }
        }
        @Override
        public void onProgress(SoundPlayer player, long millis) {
            if (messageHandler != null) {
                // Remaining time: with a duration of 65000 and progress of 20500, (65000 - 20500)
                // / 1000 = 44 seconds, because integer division truncates.
                long sec = (audioDuration - millis) / 1000;
                messageHandler.sendMessage(messageHandler.obtainMessage(2, CallStats.formatSeconds(sec)));
            }
        }
    };

    private void addPaper(UserProfile paper) {
        if (paper == null) {
            return;
        }
        // The consumer reads the cached flag and count for the item's userId and sends the
        // inverted flag. On success the count moves by one in that direction, never below zero,
        // and is written to the item, CommentStore and the cache. For example, flag false and
        // value 3 send flagged true, giving value 4 with the flag cached as true. The outcome is
        // reported as message 5 or message 4.
        TaskQueue to = new TaskQueue();
        to.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                boolean myFlag = SecondaryCacheHub.getPrimaryItemCache().getRemoteFlag(paper.userId);
                int value = SecondaryCacheHub.getPrimaryItemCache().getRemoteValue(paper.userId, paper.age);
                FeedTypeParams params = new FeedTypeParams();
                params.setUserDynamic();
                params.setId(paper.userId);
                params.setFlagged(!myFlag);
                Task result = UserRequests.sendPaperNotice(params);
                if ((Boolean)result.getTag()) {
                    if (paper != null) {
                        if (params.isFlagged()) {
                            value++;
                        } else {
                            if (value > 0) {
                                value--;
                            }
                        }
                        paper.age = value;
                        CommentStore.updateLikeCount(paper.userId, value);
                        SecondaryCacheHub.getPrimaryItemCache().setRemoteValue(paper.userId, value, false);
                        SecondaryCacheHub.getPrimaryItemCache().setRemoteFlag(paper.userId, params.isFlagged());
                    }
                    Message message = messageHandler.obtainMessage(5, params.isFlagged());
                    messageHandler.sendMessage(message);
                } else {
                    // Case 4 of messageHandler shows a fixed string, so the key text passed here
                    // is not displayed, though the key must be non-null for toString.
                    messageHandler.sendMessage(messageHandler.obtainMessage(4, result.getKey().toString()));
                }
            }
        });
        to.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the page. Message
     * codes: 0 tip dialog with text, 1 follow toggle done, 2 countdown text, 3 playback started, 4
     * notice failed, 5 notice toggled.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    break;
                }
                case 1: {
                    PostParam parama = (PostParam)msg.obj;
                    Dialogs.showMessage(getActivity(), parama.isFlagged() ? R.string.follow_success : R.string.unfollow_success);
                    // arg1 carries the row position, but the whole adapter is refreshed.
                    int index = msg.arg1;
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    // Posts event 189 with nofince 169; this page's own listener reacts only to
                    // 168, so this broadcast does not reload the list.
                    intent.putExtra("nofince", 169);
                    EventBus.getInstance().post(189, intent);
                    break;
                }
                case 2: {
                    String ts = (String)msg.obj;
                    if (ts != null) {
                        titleView.setText(ts);
                    }
                    break;
                }
                case 3: {
                    if (!StringUtils.isEmpty(audioUrl)) {
                        playing = true;
                        itemView.findViewById(R.id.item_icon_start).setVisibility(View.GONE);
                        itemView.findViewById(R.id.item_icon_stop).setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 4: {
                    Dialogs.showMessage(getActivity(), R.string.info_not_sent_unfollow);
                    break;
                }
                case 5: {
                    boolean myFlag = (Boolean)msg.obj;
                    Dialogs.showMessage(getActivity(), myFlag ? 2131689933 : 2131689931);
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 169);
                    EventBus.getInstance().post(189, intent);
                    break;
                }
            }
            // The base dispatch still runs after the switch, so any callback or handleMessage also
            // sees the message.
            super.dispatchMessage(msg);
        }
    };

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adp, View view, int position) {
            // Opens the detail screen with the clicked item's userId, the item itself and its
            // position.
            List list = adapter.getData();
            UserProfile item = (UserProfile)list.get(position);
            if (item != null) {
                ActivityNavigator.getInstance().open(ViewType.ADynamicPaperDetail, getActivity(), IntentFactory.intentIdInfoPosition(item.userId, item, position));
            }
        }
    };

    private void requestFirstPage() {
        // Starts a new queue with whatever requestParam and loadMode hold now, without preparing
        // them; callers run requestPage first, while the empty-view retry reuses the last values.
        loadState = 1;
        TaskQueue mine = new TaskQueue();
        mine.setConsumers(loadCallback, loadCallback);
        mine.start();
    }

    private boolean requestPage(int type) {
        // Cooldown example: if user.enabled is false and lastTouch was 120000 ms ago, 120000 <=
        // 300000 refuses the request; after 300001 ms it is allowed. pageData must already exist,
        // which init ensures.
        if (type == 1) {
            // no further load-more within five minutes while the last cursor state is not valid
            if (pageData.user != null && !pageData.user.enabled) {
                if (System.currentTimeMillis() - pageData.user.lastTouch  <= 300000L) {
                    return false;
                }
            }
        }

        loadMode = type;
        if (pageData != null && pageData.user != null) {
            // The cursor state from the last result's user.index is sent back with each request.
            requestParam.setStatus(pageData.user.index);
        }
        // -1 is a full reload with count and timestamp at 0. 0 keeps count 0 and uses the first
        // item's lastLogin. 1 sends the number of rows already shown (for example, 20) and the
        // last item's lastLogin.
        if (type == -1) {
            refreshing = false;
            requestParam.count = 0;
            requestParam.timestamp = 0;
        } else if (type == 0) {
            refreshing = true;
            requestParam.count = 0;
            requestParam.timestamp = getLastId(loadMode);
        } else if (type == 1) {
            refreshing = false;
            requestParam.count = getItemCount();
            requestParam.timestamp = getLastId(loadMode);
        } else {
            return false;
        }
        return true;
    }

    private long getLastId(int loadMode) {
        // Returns the lastLogin of the first item for mode 0 or of the last item for mode 1, and 0
        // for any other mode or when there is no item.
        if (loadMode == 0) {
            UserProfile item = getFirstItem();
            if (item != null) {
                return item.lastLogin;
            }
        } else if (loadMode == 1) {
            UserProfile item = getLastItem();
            if (item != null) {
                return item.lastLogin;
            }
        }
        return 0;
    }

    private void removeItem(final int index) {
        // After the removal, updateEmptyView shows the empty view if the last row was removed.
        adapter.remove(index);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private int getItemCount() {
        // Returns 0 when the adapter is not built yet or its data is null or empty.
        if (adapter != null) {
            List<UserProfile> items = adapter.getData();
            if (items != null && items.size() > 0) {
                return items.size();
            }
        }
        return 0;
    }

    private void startPlayAudio() {
        // A null or empty URL plays nothing, and playing stays false.
        if(!StringUtils.isEmpty(audioUrl)) {
            audioPlayer.playSource(audioUrl);
        }
    }

    private void resetPlayState() {
        // Needs itemView from an earlier play tap; markPaused and the action handler call this
        // only after playing was set.
        audioPlayer.stop();
        playing = false;
        itemView.findViewById(R.id.item_icon_start).setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.item_icon_stop).setVisibility(View.GONE);
    }

    private void initPlayer() {
        // The auto-play setting is read once here and controls looping; a later change to the
        // setting takes effect only when init runs again.
        autoPlay = AccountSettings.isAutoPlayEnabled();
        audioPlayer.setLooping(autoPlay);
        audioPlayer.addListener(playerListener);
    }

    private void initAdapter() {
        // A fresh pageData is made each time. Its profiles list becomes the adapter's backing list
        // when the adapter is first built, and setData later clears and refills it.
        pageData = new UserProfileList();
        pageData.profiles = new ArrayList<>();
        if (adapter == null) {
            adapter = new DynamicListAdapter(0, pageData.profiles, true);
            adapter.openLoadAnimation();
            // Load-more is bound to recyclerView, so initRecyclerView must run before this.
            adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        adapter.setActionListener(itemActionListener);
        adapter.setOnItemClickListener(itemClickListener);
    }

    private void setupEmptyClick() {
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry tap clears the guide and reissues the request with the last parameters
                // and mode.
                emptyView.clearDuide();
                requestFirstPage();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
        itemDecoration.setDrawLast(true);
        recyclerView.addItemDecoration(itemDecoration);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        emptyView = (EmptyDataDuideUser) findView(R.id.empty_view);
        // The empty view is tied to the list and given any height stored earlier through
        // setEmptyHeight or updateEmptyHeight.
        emptyView.setAttachedView(recyclerView);
        emptyView.setDynamicHeight(emptyHeight);
        emptyView.clearDuide();
    }

    private void updateEmptyView() {
        if (adapter.getSize() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // The system user gets the notice wording and others get the dynamic wording; guide
            // type 3 marks an empty list, while the failure path uses type 1 with a retry hint.
            if (userId == UserSession.SYSTEM_USER_ID) {
                emptyView.setMessage(R.string.empty_list_msg_notice);
            } else {
                emptyView.setMessage(R.string.empty_list_dynamic);
            }
            emptyView.setSubMessage(0);
            emptyView.setDuideType(3, false);
        }
    }

    private void showLoadMoreFailed() {
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    private void registerEvents() {
        EventRegistry pipeListeners = new EventRegistry();
        // Listens to event 189: a nofince value of 168 triggers a full reload, and any other value
        // is ignored.
        pipeListeners.register(189, new PipeListener() {
            @Override
            public void onEvent(Integer tag, Object param1, Object param2) {
                if (!(param1 instanceof Intent))
                    return;
                Intent intent = (Intent) param1;
                int notifyType = intent.getIntExtra("nofince", -1);
                switch (notifyType) {
                    case 168: {
                        requestPage(-1);
                        requestFirstPage();
                        break;
                    }
                }
            }
        });
        registerPipeListener(pipeListeners);
    }

    @Override
    public void init(Object param) {
        // The order matters: the layout is inflated before findView, the list is set up before the
        // adapter, and the adapter (which creates pageData) is built before any requestPage;
        // initialized keeps refreshData from running init again.
        inflateLayout(R.layout.view_dynamic_list);
        initRecyclerView();
        initPlayer();
        initAdapter();
        setupEmptyClick();
        registerEvents();
        this.initialized = true;
    }

    public void setRefreshLayout(ViewPagerSwipeRefreshLayout layout) {
        refreshLayout = layout;
        // Must be called before the first load result is delivered, because loadCallback always
        // calls finishRefresh.
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    private synchronized void setData(UserProfileList listResult) {
        // Takes the cursor user from the result, which must be non-null, replaces the rows when
        // count >= 0, clears noMoreData and completes the footer.
        pageData.user = listResult.user;
        pageData.profiles.clear();
        if (pageData.user.count >= 0 && listResult.profiles != null) {
            pageData.profiles.addAll(listResult.profiles);
        }
        adapter.setNewData(pageData.profiles);
        noMoreData = false;
        adapter.loadMoreComplete();
    }

    private synchronized void appendData(UserProfileList listResult) {
        pageData.user = listResult.user;
        // Rows are appended only when count > 0, whereas replace and prepend also accept 0.
        if (pageData.user.count > 0 && listResult.profiles != null) {
            adapter.addData(listResult.profiles);
        }
        adapter.loadMoreComplete();
    }

    private synchronized void prependData(UserProfileList listResult) {
        // If the cursor index is unchanged, the request type is 0 and rows are shown, the result
        // is treated as nothing new: the list and the stored user stay as they are and only the
        // footer is completed.
        if (pageData.user != null && listResult.user.index == pageData.user.index && requestParam.getType() == 0
                && adapter.getSize() > 0) {
            adapter.loadMoreComplete();
            return;
        }
        pageData.user = listResult.user;
        if (pageData.user.count >= 0 && listResult.profiles != null) {
            adapter.addData(0, listResult.profiles);
        }
        adapter.loadMoreComplete();
    }

    public void onItemAction(UserProfile post) {
        // Role 1 shows a user card for createdAt. Otherwise a positive createdAt sends the order
        // directly when the tips preference is set, or shows an ActionDialog of type 5 whose
        // rewardListener sends it.
        if (post.wallet.role == 1) {
            UserCardDialog2 card = new UserCardDialog2(getContext());
            card.setUser(post.createdAt);
            card.show();
        } else if (post.createdAt > 0) {
            if (TipsPreferences.isAccstedGift()) {
                OrderManager.getInstance().sendOrder(post.createdAt, getActivity());
            } else {
                ActionDialog dlg = new ActionDialog(getContext(), 5);
                dlg.setData(post.createdAt);
                dlg.setCallback(rewardListener);
                dlg.show();
            }
        }
    }

    TripleCallback rewardListener = new TripleCallback() {
        @Override
        public void onTriple(int action, Object param1, Object param2, Object param3) {
            // Only action 7 with a positive Long id sends an order; other actions are ignored.
            if (action == 7) {
                long uid = (Long)param1;
                if (uid > 0) {
                    OrderManager.getInstance().sendOrder(uid, getActivity());
                }
            }
        }
    };

    private void likePaper(UserProfile paper, int index) {
        if (paper == null) {
            return;
        }
        TaskQueue to = new TaskQueue();
        final int position = index;
        to.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                // The cached entry's altValue is seeded from paper.charm when it is <= 0. For
                // example, altValue 0 and charm 12 send 12 as the position, together with the
                // inverted altFlag. On success paper.charm is updated and message 1 carries the
                // row position; on failure message 0 shows the server text.
                DualValueEntry entry = SecondaryCacheHub.getPrimaryItemCache().getEntry(paper.userId, true);
                if (entry.altValue <= 0) {
                    entry.altValue = paper.charm;
                }
                PostParam parama = new PostParam();
                parama.setId(paper.userId);
                parama.markAsPaper();
                parama.position = entry.altValue;
                parama.setFlagged(!entry.altFlag);
                Task result = RemoteDataLoader.toggleFollow(parama);
                if ((Boolean)result.getTag()) {
                    paper.charm = entry.altValue;
                    Message message = messageHandler.obtainMessage(1, parama);
                    message.arg1 = position;
                    messageHandler.sendMessage(message);
                } else {
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, result.getKey().toString()));
                }
            }
        });
        to.start();
    }

    public void setEmptyHeight(int height) {
        // The height is stored for a later init and applied at once if the empty view already
        // exists.
        emptyHeight = height;
        if (emptyView != null) {
            emptyView.setDynamicHeight(height);
        }
    }

    public void updateEmptyHeight(View view) {
        // A null view resets the height to 0; otherwise the view's current height is used, which
        // is 0 until that view has been laid out.
        if (view == null) {
            emptyHeight = 0;
        } else {
            emptyHeight = view.getHeight();
        }
        if (emptyView != null) {
            emptyView.setDynamicHeight(emptyHeight);
        }
    }

}
