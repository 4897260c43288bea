/*
 * Shows a paged list of user profiles in a RecyclerView inside a pull-to-refresh layout, and turns
 * taps on list items into profile views, orders and audio or video calls. init builds the views,
 * reads the saved search filter and creates an adapter chosen by config.version. refreshIfNeeded,
 * pull-to-refresh, load-more, retry and updateFilter each call prepareLoad and then loadData.
 * loadData runs a two-pass TaskQueue: the first pass builds the API task and the second pass, on
 * the handler, hands the page to showResult, which appends or replaces. Shared state includes
 * loadMode, loadState, nextCursor, needRefresh and requestParam. Item actions pass through
 * CallJudge checks and ActionDialog or SelectDialog2 prompts before a call or order starts.
 */
package com.torleto.client.ui.audiohome;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.api.RecordApi;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStarter;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.order.OrderManager;
import com.torleto.client.list.UserProfile;
import com.torleto.client.entity.list.ItemPage;
import com.torleto.client.entity.list.ListFilter;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.platform.p2pCall.CallManager;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.storage.UserTagDao;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.judge.CallJudge;
import com.torleto.client.ui.adapter.social.AudioHomeListAdapter;
import com.torleto.client.ui.adapter.social.ClickableAdapter;
import com.torleto.client.ui.adapter.social.NewSocialListAdapter;
import com.torleto.client.ui.adapter.social.NewUserHomeListAdapter;
import com.torleto.client.ui.adapter.social.PopularityUserHomeListAdapter;
import com.torleto.client.ui.adapter.social.SmallSquareAdapter;
import com.torleto.client.ui.adapter.social.VideoHomeListAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.client.widget.layout.SpacesItemDecoration;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.tools.ResUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;

/**
 * Controller for one list tab, configured by a ListFilter. The constructor needs a non-null
 * config, because it reads config.type at once.
 */
public class SocialUserListFragment extends DialogBaseController {

    /**
     * Search filter sent with cached list requests. It is first read from UserTagDao and later
     * changed through updateFilter.
     */
    UserProfile filter;
    /**
     * Outside listener set by registerPipeListener. It receives item action 1 from the adapter
     * unchanged.
     */
    private TripleCallback listener;
    protected RecyclerView recyclerView;
    protected EmptyDataDuideUser emptyView;
    protected ClickableAdapter adapter;
    /**
     * Page backing the adapter. The adapter is built on pageData.items, so setData fills that same
     * list in place.
     */
    protected ItemPage pageData;
    private ViewPagerSwipeRefreshLayout refreshLayout;
    /**
     * Request sent by every load. subCategory comes from config.type, category holds the paging
     * cursor, and count holds the number of rows already shown.
     */
    private CommonParams requestParam = new CommonParams();
    /**
     * Mode of the most recent accepted load: -1 initial or retry, 0 pull-to-refresh, 1 load-more.
     * showResult reads it to choose between append and replace.
     */
    private int loadMode = -1;
    /**
     * Passed to RecordApi as the refresh flag. Only a pull-to-refresh that was not started by
     * updateFilter sets it to true.
     */
    boolean needRefresh = false;
    /**
     * Cursor for the next page, taken from the title of the last page received. A pull-to-refresh
     * clears it so the request starts from the first page.
     */
    private String nextCursor = null;
    /**
     * True until the first refreshIfNeeded call, which builds the views if needed and resets the
     * request.
     */
    private boolean firstLoad = true;
    /**
     * 0 means idle or failed, 1 means a load is running, 2 means the last load succeeded.
     */
    public int loadState = 0;
    /** The queue of the newest load; results of older loads are dropped. */
    private TaskQueue loadQueue = null;
    /**
     * Set at the end of init so refreshIfNeeded does not build the views twice.
     */
    boolean initialized = false;
    /**
     * True once a filter with a sex other than -1 is loaded, or once updateFilter applies a
     * different filter. Nothing in this class sets it back to false.
     */
    private boolean hasFilter = false;
    /**
     * Set by updateFilter just before it starts a refresh, so that refresh runs with needRefresh
     * false. prepareLoad(0) clears it again.
     */
    private boolean pendingRefresh = false;

    /**
     * Opens the user info page for the tapped row.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Assumes every adapter item is a UserDetail; any other element type would throw here.
            UserDetail userInfo = (UserDetail) getListAdapter().getData().get(position);
            if (userInfo != null) TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentForItem(userInfo, 0));
        }
    };

    /**
     * Dispatches adapter actions. Action 0 or below is ignored. Action 1 goes to the outside
     * listener, 2 and 3 check call rules for a UserDetail, and 4 handles a user id passed as a
     * Long.
     */
    TripleCallback adapterActionListener = new TripleCallback() {
        @Override
        public void onTriple(int action, Object item, Object data1, Object data2) {
            if (action > 0) {
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            // Action 4 needs a Long id above zero and a logged-in user before it
                            // does anything.
                            if (action == 4
                                    && (item instanceof Long)) {
                                final long userId = (Long) item;
                                if (userId > 0) {
                                    if (!checkLogin())
                                        return;

                                    // A user whose cached status is 1 gets a card dialog instead
                                    // of a call or order.
                                    UserDetail user = CallDataHolder.getInstance().getUser(userId, true);
                                    if (user.status == 1) {
                                        UserCardDialog2 dialog = new UserCardDialog2(getContext());
                                        dialog.setUser(userId);
                                        dialog.show();
                                    } else if (TipsPreferences.isAccstedGift()) {
                                        OrderManager.getInstance().sendOrder(userId, getActivity());
                                    } else {

                                        showCallDialog(userId);
                                    }
                                }
                            }
                        } else if (item instanceof UserDetail) {
                            // Action 3: the current user's full profile and the tapped user are
                            // checked by CallJudge. Every path that goes ahead ends in
                            // ActionDialog mode 12, and the default result uses mode 19.
                            final UserDetail me = UserProfileDao.getProfileFull(UserSession.userId, true);
                            final UserDetail target = (UserDetail) item;

                            switch (CallJudge.judgeCallStatus(target, me)) {
                                case ME_NEED_REAL:
                                    // Each gate dialog has two buttons. Action 1 opens the screen
                                    // that resolves the gate, and action 2 ignores it and opens
                                    // the mode 12 action dialog for the target anyway.
                                    ActionDialog dialog = new ActionDialog(getContext(), 14);

                                    dialog.setCallback(new TripleCallback() {
                                        @Override
                                        public void onTriple(int action, Object data, Object data1, Object data2) {
                                            switch (action) {
                                                case 1:
                                                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                                                    break;
                                                case 2:
                                                    showActionDialog(12, target);

                                                    break;
                                            }

                                        }
                                    });
                                    dialog.show();
                                    break;
                                case ME_NEED_SYSAUTH_LEVEL:
                                    ActionDialog dialog2 = new ActionDialog(getContext(), 16);

                                    dialog2.setCallback(new TripleCallback() {
                                        @Override
                                        public void onTriple(int action, Object data, Object data1, Object data2) {
                                            switch (action) {
                                                case 1:
                                                    TagNavigator.openTag(getContext(), ServerTag.open_applyAnchor, null);

                                                    break;
                                                case 2:
                                                    showActionDialog(12, target);
                                                    break;
                                            }

                                        }
                                    });
                                    dialog2.show();
                                    break;

                                case ME_NEED_CREATE_ALBUM:
                                    ActionDialog dialog3 = new ActionDialog(getContext(), 17);

                                    dialog3.setCallback(new TripleCallback() {
                                        @Override
                                        public void onTriple(int action, Object data, Object data1, Object data2) {
                                            switch (action) {
                                                case 1:
                                                    ActivityNavigator.getInstance().open(ViewType.APublishUserAlbumPhoto, getActivity(), null);

                                                    break;
                                                case 2:
                                                    showActionDialog(12, target);
                                                    break;
                                            }

                                        }
                                    });
                                    dialog3.show();
                                    break;
                                // No gate applies, so the action dialog opens directly with the
                                // tapped item.
                                case CALL:
                                    showActionDialog(12, item);
                                    break;
                                case NEED_HEADURL_NORMAL:
                                    ActionDialog dialog4 = new ActionDialog(getContext(), 15);

                                    dialog4.setCallback(new TripleCallback() {
                                        @Override
                                        public void onTriple(int action, Object data, Object data1, Object data2) {
                                            switch (action) {
                                                case 1:
                                                    ActivityNavigator.getInstance().open(ViewType.VUserUpdateHeader, getActivity(), null);

                                                    break;
                                                case 2:
                                                    showActionDialog(12, target);
                                                    break;
                                            }

                                        }
                                    });
                                    dialog4.show();
                                    break;
                                default:
                                    // Any other judge result, including none of the listed ones,
                                    // falls back to mode 19.
                                    showActionDialog(19, item);
                                    break;
                            }
                        }
                    } else if (item instanceof UserDetail) {

                        // Action 2 follows the same judge and gate dialogs as action 3, but
                        // proceeds with mode 11 and falls back to mode 18.
                        final UserDetail me = UserProfileDao.getProfileFull(UserSession.userId, true);
                        final UserDetail target = (UserDetail) item;

                        switch (CallJudge.judgeCallStatus(target, me)) {

                            case ME_NEED_REAL:
                                ActionDialog dialog = new ActionDialog(getContext(), 14);

                                dialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int action, Object data, Object data1, Object data2) {
                                        switch (action) {
                                            case 1:
                                                ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);

                                                break;
                                            case 2:
                                                showActionDialog(11, target);
                                                break;
                                        }

                                    }
                                });
                                dialog.show();
                                break;
                            case ME_NEED_SYSAUTH_LEVEL:
                                ActionDialog dialog2 = new ActionDialog(getContext(), 16);

                                dialog2.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int action, Object data, Object data1, Object data2) {
                                        switch (action) {
                                            case 1:
                                                TagNavigator.openTag(getContext(), ServerTag.open_applyAnchor, null);

                                                break;
                                            case 2:
                                                showActionDialog(11, target);
                                                break;
                                        }

                                    }
                                });
                                dialog2.show();
                                break;
                            case ME_NEED_CREATE_ALBUM:
                                ActionDialog dialog3 = new ActionDialog(getContext(), 17);

                                dialog3.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int action, Object data, Object data1, Object data2) {
                                        switch (action) {
                                            case 1:
                                                ActivityNavigator.getInstance().open(ViewType.APublishUserAlbumPhoto, getActivity(), null);

                                                break;
                                            case 2:
                                                showActionDialog(11, target);
                                                break;
                                        }

                                    }
                                });
                                dialog3.show();
                                break;
                            case CALL:
                                showActionDialog(11, item);
                                break;
                            case NEED_HEADURL_NORMAL:
                                ActionDialog dialog4 = new ActionDialog(getContext(), 15);

                                dialog4.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int action, Object data, Object data1, Object data2) {
                                        switch (action) {
                                            case 1:
                                                ActivityNavigator.getInstance().open(ViewType.VUserUpdateHeader, getActivity(), null);

                                                break;
                                            case 2:
                                                showActionDialog(11, target);
                                                break;
                                        }

                                    }
                                });
                                dialog4.show();
                                break;
                            default:
                                showActionDialog(18, item);
                                break;
                        }
                    }
                } else if (listener != null) {
                    // Action 1 is forwarded as action 1 with the same item and data; with no
                    // listener registered it is dropped.
                    listener.onTriple(1, item, data1, data2);

                }
            }
        }
    };

    /**
     * Handles picks from the action dialogs. Action 5 is an audio call, 6 is a video call and 7 is
     * an order. For each of these, item must be a Long user id, or the cast throws.
     */
    TripleCallback callActionListener = new TripleCallback() {
        @Override
        public void onTriple(int action, Object item, Object data1, Object data2) {
            if (action != 5) {
                if (action != 6) {
                    if (action == 7) {
                        // Action 7 sends an order for a positive id without any call checks.
                        final long userId = (Long) item;
                        if (userId > 0) {
                            OrderManager.getInstance().sendOrder(userId, getActivity());
                        }
                    }
                } else {
                    // Action 6: the video path, using judgeCallStatusByTypeB on cached users.
                    final long userId = (Long) item;

                    if (userId > 0) {
                        final UserDetail me = CallDataHolder.getInstance().getUser(UserSession.userId, true);

                        final UserDetail target = CallDataHolder.getInstance().getUser(userId, true);


                        // When CallJudge has no data to judge, the video call starts as callType 0
                        // without any gate.
                        if (CallJudge.hasJudgeInfo(target, me)) {
                            switch (CallJudge.judgeCallStatusByTypeB(target, me)) {
                                case CALL:
                                    callVideo(userId, 0);
                                    break;
                                case NEED_REAL:
                                    // Each blocked result shows a message, and NEED_REAL also
                                    // offers the verification screen through showErrorDialog.
                                    showErrorDialog(R.string.call_user_need_verify);
                                    break;
                                case NEED_FRIEND:
                                    Dialogs.showMessage(getContext(), 2131691153);
                                    break;
                                case NEED_REAL_FRIEND:
                                    // Type 1 makes showCallConfirm fall back to a video call if
                                    // the user does not verify.
                                    showCallConfirm(1, userId);
                                    break;
                                case TA_PAY_CALL:
                                    // TA_PAY_CALL is the only result that starts the call with
                                    // callType 1.
                                    callVideo(userId, 1);
                                    break;
                                default:
                                    Dialogs.showMessage(getContext(), R.string.call_user_disabled2);

                                    break;
                            }
                        } else {
                            callVideo(userId, 0);
                        }
                    }
                }
            } else {
                // Action 5 mirrors action 6 for audio: judgeCallStatusByTypeA, callAudio, and type
                // 0 for the confirm dialog.
                final long userId = (Long) item;

                if (userId > 0) {
                    final UserDetail me = CallDataHolder.getInstance().getUser(UserSession.userId, true);

                    final UserDetail target = CallDataHolder.getInstance().getUser(userId, true);

                    if (CallJudge.hasJudgeInfo(target, me)) {
                        switch (CallJudge.judgeCallStatusByTypeA(target, me)) {
                            case CALL:
                                callAudio(userId, 0);
                                break;
                            case NEED_REAL:
                                showErrorDialog(R.string.call_user_need_verify);
                                break;
                            case NEED_FRIEND:
                                Dialogs.showMessage(getContext(), 2131691144);
                                break;
                            case NEED_REAL_FRIEND:
                                showCallConfirm(0, userId);
                                break;
                            case TA_PAY_CALL:
                                callAudio(userId, 1);
                                break;
                            default:
                                Dialogs.showMessage(getContext(), R.string.call_user_disabled);
                                break;
                        }
                    } else {
                        callAudio(userId, 0);
                    }
                }
            }
        }
    };


    /**
     * Consumer for both passes of each load queue. The first pass runs on the worker side; the
     * second, marked fromHandler, handles the result.
     */
    private TaskListener loadDataCallback = new TaskListener() {

        @Override
        public void onTaskDone(Task t) {
            // first pass builds the request task, the handler pass consumes its result
            if (!t.fromHandler) {
                Task task = null;

                // With config.isAll() the cached list is loaded, with the filter only when
                // hasFilter is set; otherwise the plain list API is used. needRefresh goes to
                // both.
                if (config.isAll()) {
                    if (hasFilter)
                        task = RecordApi.loadCachedList(requestParam, filter, needRefresh);
                    else
                        task = RecordApi.loadCachedList(requestParam, null, needRefresh);
                } else
                    task = RecordApi.loadList(requestParam, needRefresh);

                // The API task is queued as a result, and resume lets the queue go on to the
                // handler pass.
                t.getOwnerQueue().addResult(task);
                t.getOwnerQueue().resume();
            } else if (t.getOwnerQueue() == loadQueue) {
                // Only the newest queue gets here, so a slow older request cannot overwrite a
                // newer page. The spinner is stopped before the tag is checked.
                refreshLayout.finishRefresh();

                if (t.getTag() != null) {
                    // Tag false means failure. loadState drops to 0 so refreshIfNeeded can retry,
                    // and the key, if set, carries the error text.
                    if (t.getTag().equals(false)) {
                        loadState = 0;
                        showLoadMoreFailed();

                        ClickableAdapter adapter1 = adapter;
                        // With nothing shown yet, the empty view replaces the list and shows the
                        // error or a default text. With rows already shown, only a tip dialog
                        // appears, and only when there is error text.
                        if (adapter1 == null || adapter1.getSize() <= 0) {
                            if (t.getKey() == null)
                                emptyView.setMessage(ResUtils.getString(R.string.load_video_failed));
                            else
                                emptyView.setMessage(t.getKey().toString());

                            emptyView.setSubMessage(R.string.refresh_and_retry);
                            emptyView.setDuideType(1, false);

                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else if (t.getKey() != null) {
                            Dialogs.showTipDialog(getActivity(), t.getKey().toString());
                        }
                    } else if (t.getTag().equals(true)) {
                        // Tag true means success, and the key holds the ItemPage.
                        loadState = 2;
                        ItemPage data = (ItemPage) t.getKey();
                        showResult(data);
                    }
                }
            }
        }
    };

    /**
     * Load-more asks prepareLoad(1) first. A refusal ends load-more on the adapter instead of
     * leaving it waiting.
     */
    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {

            if (prepareLoad(1)) {

                // The cursor from the last page goes out as category so the server continues from
                // there.
                requestParam.category = nextCursor;
                loadData();
            } else {
                getListAdapter().loadMoreEnd();
            }

        }
    };

    /**
     * Pull-to-refresh: load with mode 0 from the first page.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout layout) {
            if (prepareLoad(0)) {
                // Clearing the cursor makes the request start over, not continue.
                nextCursor = null;
                requestParam.category = nextCursor;

                loadData();
            } else
                refreshLayout.finishRefresh();
        }
    };

    /**
     * Picks the adapter and layout from config.version. Versions 1 to 4 and 6 get their own
     * adapter in a linear layout; every other version, 5 included, uses NewSocialListAdapter in a
     * two-column grid.
     */
    private void initAdapter() {
        int subCategory = config.version;
        // Versions 4 and 5 get no divider; every other version gets one here.
        if (subCategory != 4 && subCategory != 5) {
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
            itemDecoration.setDividerOption(true);

            recyclerView.addItemDecoration(itemDecoration);
        }
        switch (config.version) {
            case 1: {
                // The video flag is config.isVideo() only when ChannelShield.allowsFeature1002()
                // allows it, and false otherwise. The voice flag is passed as is.
                adapter = new NewUserHomeListAdapter(getActivity(), pageData.items, ChannelShield.allowsFeature1002() ? config.isVideo() : false, config.isVoice());
                setupLayoutManager(1);
                break;
            }
            case 2: {
                adapter = new PopularityUserHomeListAdapter(getActivity(), pageData.items, ChannelShield.allowsFeature1002() ? config.isVideo() : false, config.isVoice());
                setupLayoutManager(1);
                break;
            }
            case 3: {
                adapter = new AudioHomeListAdapter(getActivity(), pageData.items, ChannelShield.allowsFeature1002() ? config.isVideo() : false, config.isVoice());
                setupLayoutManager(1);
                break;
            }
            case 4: {
                adapter = new VideoHomeListAdapter(getActivity(), pageData.items, ChannelShield.allowsFeature1002() ? config.isVideo() : false, config.isVoice());
                setupLayoutManager(1);
                break;
            }
            case 6: {
                adapter = new SmallSquareAdapter(getActivity(), pageData.items, ChannelShield.allowsFeature1002() ? config.isVideo() : false, config.isVoice());
                setupLayoutManager(1);
                break;
            }
            default: {
                adapter = new NewSocialListAdapter(pageData.items);
                setupLayoutManager(2);
                break;
            }
        }
    }

    /**
     * Returns the adapter as a BaseQuickAdapter, or null before initAdapter has run. Every
     * ClickableAdapter used here must also extend BaseQuickAdapter, or the cast throws.
     */
    private BaseQuickAdapter getListAdapter() {
        if (adapter != null)
            return (BaseQuickAdapter) adapter;
        return null;
    }

    /**
     * Each call builds a new queue and makes it the newest, so results from earlier queues are
     * ignored. The same listener handles both passes.
     */
    private void loadData() {
        loadState = 1;
        TaskQueue queue = new TaskQueue();
        loadQueue = queue;
        queue.setConsumers(loadDataCallback, loadDataCallback);
        queue.start();
    }

    //获取当前数据总数

    private int getDataCount() {
        // Returns the number of rows shown, with 0 when there is no adapter, no data list or an
        // empty list. Load-more sends this count.
        if (adapter != null) {
            List rs = getListAdapter().getData();
            if (rs != null) {
                int count = rs.size();
                if (count > 0)
                    return count;
            }
        }
        return 0;
    }

    /**
     * Reads search preferences set 1 into filter; a missing or null filter leaves hasFilter false.
     */
    private void loadFilter() {
        int status = CallDataHolder.getInstance().getUser(UserSession.userId, true).status;

        filter = UserTagDao.getSearchPrefs(1);
        // A sex of -1 counts as no filter, so requests go without one.
        if (filter != null && filter.getSex() != -1)
            hasFilter = true;
    }

    private void initRetryListener() {
        View.OnClickListener retryListenre = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clicks whose view type is 3 trigger a retry: the guide is cleared and a
                // mode -1 load starts.
                int type = emptyView.getViewType(v);

                if (type == 3) {
                    emptyView.clearDuide();
                    prepareLoad(-1);
                    loadData();
                }
            }
        };
        emptyView.setOnClickListener(retryListenre);
    }

    /**
     * Looks up the refresh layout, list and empty view, then links the empty view to the list.
     */
    private void initViews() {
        refreshLayout = (ViewPagerSwipeRefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setRefreshListener(refreshListener);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);

        emptyView = (EmptyDataDuideUser) findView(R.id.vw_empty);
        emptyView.setAttachedView(recyclerView);

        emptyView.clearDuide();

    }

    private void showLoadMoreFailed() {
        if (adapter != null)
            getListAdapter().loadMoreFail();
    }

    private void setupAdapter() {
        // A fresh page object is made on each call. The adapter built just below holds this page's
        // item list.
        pageData = new ItemPage();
        pageData.items = new ArrayList();
        // The adapter is built only once; a later call only asks it to redraw.
        if (adapter == null) {
            initAdapter();

            adapter.setClickListener(adapterActionListener);
            getListAdapter().openLoadAnimation();
            getListAdapter().setOnLoadMoreListener(loadMoreListener, recyclerView);

            // The click listener, load animation and load-more listener are set before the adapter
            // is attached.
            recyclerView.setAdapter((RecyclerView.Adapter) adapter);
        } else
            getListAdapter().notifyDataSetChanged();

        // Set on every call, so the item click listener also holds when the adapter already
        // existed.
        getListAdapter().setOnItemClickListener(itemClickListener);

    }

    /**
     * Copies the current user's status into the request and zeroes count and timestamp. It also
     * sets loadState to 0, so the next refreshIfNeeded is allowed to load.
     */
    void resetRequest() {
        UserInfo2 user = CallDataHolder.getInstance().getUser(UserSession.userId, true);
        requestParam.status = user.status;
        needRefresh = false;
        System.currentTimeMillis();
        requestParam.count = 0;
        requestParam.timestamp = 0;

        loadState = 0;
    }

    public void refreshIfNeeded() {
        // On the first call the views are built if init has not run yet, and the request is
        // reset. Every later call only loads while loadState is 0 (idle or failed).
        if (firstLoad) {
            if (!initialized)
                init(null);
            resetRequest();

            emptyView.clearDuide();
            emptyView.setVisibility(View.VISIBLE);
        }
        firstLoad = false;

        // For example, after a successful load loadState is 2, so a second call does nothing.
        // After a failure the callback set it to 0, so the next call loads again.
        if (loadState == 0) {
            loadState = 1;
            prepareLoad(-1);
            loadData();
        }
    }

    @Override
    public void create() {
        super.create();
        // Clears the OrderManager instance after the base create.
        OrderManager.clearInstance();
    }

    /**
     * Returns the configured label, or an empty string with no config.
     */
    public String getTitle() {
        if (config != null) {
            return config.label;
        }
        return "";
    }

    /**
     * Returns config.selected, or false with no config.
     */
    public boolean isSelfOnly() {
        if (config != null) {
            return config.selected;
        }
        return false;
    }


    private ListFilter config;

    /**
     * subCategory is fixed here for the life of this list; later loads change only category,
     * count, status and timestamp.
     */
    public SocialUserListFragment(BaseActivity baseActivity, ListFilter config) {
        super(baseActivity);
        this.config = config;
        requestParam.subCategory = config.type;
    }

    /**
     * Called only for the newest successful load.
     */
    private void showResult(ItemPage item) {

        // Mode 1 adds rows; mode -1 or 0 replaces them.
        if (loadMode == 1) {
            appendResult(item);
        } else
            setData(item);

        // The adapter's size decides between showing the list and showing the empty view with
        // guide type 3.
        if (adapter.getSize() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setMessage(ResUtils.getString(R.string.not_found_any_thing));
            emptyView.setSubMessage(R.string.refresh_and_retry);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setDuideType(3, false);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the new page's rows and stores its cursor and header. data.header must not be null.
     */
    private synchronized void appendResult(ItemPage data) {
        nextCursor = data.title;
        pageData.header = data.header;
        // A page with a header count of 0 or no items adds nothing, but load-more is still marked
        // complete so it stops waiting.
        if (pageData.header.count > 0 && data.items != null) {
            getListAdapter().addData(data.items);
        }
        getListAdapter().loadMoreComplete();
    }

    /**
     * Returns false when a load should not start, and otherwise sets loadMode, needRefresh and
     * requestParam.count and returns true. Modes outside -1, 0 and 1 return false and leave state
     * unchanged.
     */
    private boolean prepareLoad(int loadMode) {
        // load more is skipped while another load is still in flight
        if (loadMode == 1 && loadState == 1)
            return false;
        // load more is skipped while the current page is clean and less than five minutes old
        if (loadMode == 1 && pageData.header != null && !pageData.header.enabled) {

            // The window is 300 × 1000 = 300000 ms. A page last touched 200000 ms ago blocks
            // load-more; one touched 400000 ms ago allows it.
            if (System.currentTimeMillis() - pageData.header.lastTouch <= 300 * 1000) {
                return false;
            }
        }

        // loadMode is stored before the switch, so an unknown mode is stored as well, even though
        // it returns false.
        this.loadMode = loadMode;
        switch (loadMode) {
            case -1:
                needRefresh = false;
                requestParam.count = 0;
                break;
            case 0:
                // A refresh started by updateFilter (pendingRefresh true) sends needRefresh false;
                // a refresh the user started sends true.
                needRefresh = !pendingRefresh;
                pendingRefresh = false;
                requestParam.count = 0;

                break;
            case 1:
                needRefresh = false;
                // Load-more sends the number of rows already shown as count.
                requestParam.count = getDataCount();

                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Type 1 uses a vertical LinearLayoutManager. Any other type uses a two-column grid with
     * spacing of ScreenUtils.scale(1) and side padding of scale(2).
     */
    private void setupLayoutManager(int layoutType) {


        RecyclerView.LayoutManager layoutManager;
        if (layoutType == 1) {
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
            itemDecoration.setDividerOption(true);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 2);

            int spacingInPixels = ScreenUtils.scale(1);
            SpacesItemDecoration itemDecoration = new SpacesItemDecoration(spacingInPixels);

            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding(ScreenUtils.scale(2), 0, ScreenUtils.scale(2), 0);

        }

    }

    /**
     * Shows notice with a verify button. OK opens the verification screen and cancel does nothing.
     */
    public void showErrorDialog(int notice) {

        SelectDialog2 dlg = getProgressDialog();
        dlg.setTitle(R.string.tip);
        dlg.setBodyTextRes(notice);
        dlg.setCancelable(true);
        dlg.setButtons(DialogType.ok_cancel,
                new SelectDialog2.OnPickListener() {

                    @Override
                    public void onPick(DialogPick pick, SelectDialog2 dialog,
                                       Object tag, Object args) {

                        if (pick == DialogPick.ok) {
                            ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication,
                                    getActivity(), null);
                        }
                    }

                });
        dlg.setButtonTextsRes(R.string.attestation, R.string.cancel);
        dlg.show();
    }

    /**
     * Builds the layout and views, loads the saved filter, sets up retry and then the adapter.
     * setupAdapter needs recyclerView from initViews, so this order must hold.
     */
    @Override
    public void init(Object env) {
        setContentView(R.layout.controller_auidio_home);
        initViews();
        loadFilter();

        initRetryListener();
        setupAdapter();
        initialized = true;
    }


    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void registerPipeListener(TripleCallback listener) {
        this.listener = listener;
    }

    /**
     * With a CallManager instance present, the user must first confirm in startCall; otherwise the
     * audio call starts at once.
     */
    public void callAudio(long remoteUid, int callType) {

        if (CallManager.hasInstance())
            startCall(CallChatTypeEnum.AUDIO, remoteUid, callType);
        else
            CallStarter.startCall(getActivity(), remoteUid, CallChatTypeEnum.AUDIO, callType);
    }

    /**
     * Replaces the shown rows with the new page. The rows are kept only when the header count is
     * above 0 and items is not null, otherwise the list is left empty.
     */
    private synchronized void setData(ItemPage data) {

        nextCursor = data.title;
        pageData.header = data.header;
        // The list is cleared in place because the adapter holds this same list object.
        pageData.items.clear();
        if (pageData.header.count > 0 && data.items != null) {

            pageData.items.addAll(data.items);
        }

        // setNewData gets the same list back, so the adapter shows the new rows and resets its
        // load-more state.
        getListAdapter().setNewData(pageData.items);
        getListAdapter().loadMoreComplete();
    }

    /**
     * A null filter is ignored. A filter that differs from the current one is copied in, turns on
     * hasFilter and reloads the list.
     */
    public void updateFilter(UserProfile filter, boolean refresh) {
        if (filter != null) {
            // The first filter given is adopted as is: no reload and no change to hasFilter.
            if (this.filter == null) {
                this.filter = filter;
            } else if (this.filter.differsFrom(filter)) {
                hasFilter = true;
                this.filter.copyFrom(filter);
                // With refresh true the reload runs through the refresh spinner with
                // pendingRefresh set, so the request goes out with needRefresh false. With refresh
                // false a mode -1 load starts directly.
                if (refresh) {
                    pendingRefresh = refresh;
                    this.refreshLayout.startRefresh();
                } else {
                    prepareLoad(-1);
                    loadData();
                }
            } else {
                // An equal filter is still copied in, but nothing reloads.
                this.filter.copyFrom(filter);
            }
        }
    }

    /**
     * Same as callAudio but for video: with an instance present the user must confirm first, and
     * otherwise the call starts at once.
     */
    public void callVideo(long remoteUid, int calltype) {

        if (CallManager.hasInstance())
            startCall(CallChatTypeEnum.VIDEO, remoteUid, calltype);
        else
            CallStarter.startCall(getActivity(), remoteUid, CallChatTypeEnum.VIDEO, calltype);
    }

    /**
     * Asks before starting a call while a CallManager instance exists. Only OK starts the call,
     * with the same type, id and callType.
     */
    void startCall(final CallChatTypeEnum type, final long uId, final int callType) {

        SelectDialog2 dlg = new SelectDialog2(getContext());
        dlg.setCanceledOnTouchOutside(false);
        dlg.setTitle(R.string.tip);
        dlg.setBodyTextRes(R.string.join_room_call_end_dialog_text);
        dlg.setCancelable(true);
        dlg.setButtons(DialogType.ok_cancel,
                new SelectDialog2.OnPickListener() {

                    @Override
                    public void onPick(DialogPick pick, SelectDialog2 dialog,
                                       Object tag, Object args) {

                        if (pick == DialogPick.ok) {
                            // The call starts with whatever callType was passed in, 0 or 1.
                            CallStarter.startCall(getActivity(), uId, type, callType);
                        }
                    }
                });
        dlg.setButtonTextsRes(R.string.continue_call, R.string.cancel);
        dlg.show();
    }

    /**
     * OK opens verification. Any other pick goes on with the call as callType 0: audio for type 0,
     * video for type 1, and nothing for any other type.
     */
    void showCallConfirm(int type, final long uId) {
        SelectDialog2 dlg = getProgressDialog();
        dlg.setTitle(R.string.tip);
        dlg.setBodyTextRes(R.string.call_confirm_dialog_text);
        dlg.setCancelable(true);
        dlg.setButtons(DialogType.ok_cancel,
                new SelectDialog2.OnPickListener() {

                    @Override
                    public void onPick(DialogPick pick, SelectDialog2 dialog,
                                       Object tag, Object args) {

                        if (pick == DialogPick.ok) {
                            ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication,
                                    getActivity(), null);
                        } else {
                            if (type == 0) {
                                callAudio(uId, 0);
                            } else if (type == 1) {
                                callVideo(uId, 0);

                            }
                        }
                    }

                });
        dlg.setButtonTextsRes(R.string.attestation, R.string.call_continue);
        dlg.show();
    }

    /**
     * Opens an ActionDialog in the given mode for item. Its picks go to callActionListener, which
     * expects a Long user id for actions 5, 6 and 7.
     */
    private void showActionDialog(int mode, Object item) {

        ActionDialog dlg = new ActionDialog(getContext(), mode, item, null);
        dlg.setCallback(callActionListener);
        dlg.show();
    }

    /**
     * Opens ActionDialog mode 5 with the user id stored as a Long. Its picks also go to
     * callActionListener.
     */
    private void showCallDialog(long remoteUid) {

        ActionDialog dlg = new ActionDialog(getContext(), 5);
        dlg.setData(Long.valueOf(remoteUid));
        dlg.setCallback(callActionListener);
        dlg.show();
    }

}
