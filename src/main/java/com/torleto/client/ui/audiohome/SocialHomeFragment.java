/*
 * Shows a paged, refreshable list of users in a RecyclerView and turns taps on list rows into
 * profile views, call attempts, payment flows or voice-clip playback. init inflates the layout,
 * binds the views, reads the stored square type and builds the matching adapter. loadOnVisible
 * then starts the first request through requestData and dataCallback, and onDataLoaded appends or
 * replaces the rows. Pull-to-refresh, load-more, the empty view's retry and a resume after a long
 * stop all go through prepareLoad followed by requestData. These share requestParam, loadType,
 * reloadFlag, nextCursor and pageState. Row events reach adapterEventListener, which gates calls
 * with CallJudge dialogs that report back through callEventListener.
 */
package com.torleto.client.ui.audiohome;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStarter;
import com.torleto.client.call.CallStats;
import com.torleto.client.entity.list.ItemPage;
import com.torleto.client.data.user.ContactInfoFull;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.order.OrderManager;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.api.RecordApi;
import com.torleto.client.platform.p2pCall.CallManager;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.judge.CallJudge;
import com.torleto.client.ui.adapter.social.AudioHomeListAdapter;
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
import com.torleto.client.widget.SoulMatchLayout;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.client.widget.layout.SpacesItemDecoration;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SocialHomeFragment extends DialogBaseController {
    
    /**
     * Header view added above the list rows. Its ad is refreshed or released by pipe events, and
     * its playback follows markResumed and markPaused.
     */
    private SoulMatchLayout soulMatchLayout;
    /**
     * Built once by initAdapter according to squareType. getListAdapter casts it to
     * BaseQuickAdapter, so every adapter chosen there must also be one.
     */
    protected com.torleto.client.ui.adapter.social.ClickableAdapter adapter;
    /**
     * Backing page for the list. Its items list is handed to the adapter at construction and is
     * refilled in place by replaceData. Its header holds the paging state that prepareLoad checks
     * before a load-more.
     */
    protected ItemPage listData;
    /**
     * Placeholder shown when the list is empty or the first load fails. Clicks on it with view
     * type 3 retry the load.
     */
    protected EmptyDataDuideUser emptyView;
    protected RecyclerView recyclerView;
    /**
     * Pull-to-refresh container. finishRefresh is called on every tagged or untagged result so the
     * spinner stops for both refresh and load-more.
     */
    private ViewPagerSwipeRefreshLayout refreshLayout;
    private GridLayoutManager gridLayoutManager = null;
    /**
     * Reused for every request. category carries the cursor, count carries the current row count
     * on load-more, and status carries the local user's type.
     */
    private CommonParams requestParam = new CommonParams();
    /**
     * Set by prepareLoad: -1 for a first or retry load, 0 for a refresh, 1 for load-more.
     * onDataLoaded appends only when it is 1 and replaces the data otherwise.
     */
    private int loadType = -1;
    /**
     * Passed to RecordApi.loadList. It is true only for a refresh while forceFirstPage is false.
     */
    boolean reloadFlag = false;
    /**
     * Cursor taken from the title of the last page. Load-more sends it as requestParam.category,
     * and a refresh or a long-stop reload resets it to null to start from the first page.
     */
    private String nextCursor = null;
    /**
     * True until loadOnVisible has run once. That first run does the one-time view setup.
     */
    private boolean firstShow = true;
    /**
     * 0 means idle or failed, 1 means loading, and 2 means loaded. loadOnVisible starts a request
     * only at 0, so a failure lets the next visibility retry.
     */
    public int pageState = 0;
    boolean initialized = false;
    /**
     * Read and cleared by a refresh. While true, the next refresh sends reloadFlag false.
     */
    private boolean forceFirstPage = false;
    /**
     * Time of the last markStopped. It stays 0 until the first stop, and 0 disables the long-stop
     * reload in markResumed.
     */
    private long lastResumeTime = 0;
    /**
     * Default used until loadSquareType replaces it with the stored value. Any value without its
     * own case falls to the grid adapter.
     */
    private int squareType = 5;


    /**
     * Picks the adapter and layout from squareType. Example: 2 gives PopularityUserHomeListAdapter
     * with a linear layout and a row divider, while 5 or any unlisted value gives
     * NewSocialListAdapter in a two-column grid. listData.items must already exist, which
     * setupList guarantees.
     */
    private void initAdapter() {
        // Types 4 and 5 get no row divider. 4 still uses a linear layout, and 5 goes to the grid
        // branch.
        if (squareType != 4 && squareType != 5) {
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);
            itemDecoration.setShowDivider(true);
            recyclerView.addItemDecoration(itemDecoration);
        }

        switch (squareType) {
            case 1:
                adapter = new NewUserHomeListAdapter(getActivity(), listData.items, false, false);
                setLayoutByType(1);
                break;
            case 2:
                adapter = new PopularityUserHomeListAdapter(getActivity(), listData.items, false, false);
                setLayoutByType(1);
                break;
            case 6:
                adapter = new SmallSquareAdapter(getActivity(), listData.items, false, false);
                setLayoutByType(1);
                break;
            case 4:
                adapter = new VideoHomeListAdapter(getActivity(), listData.items, false, false);
                setLayoutByType(1);
                break;
            case 3:
                adapter = new AudioHomeListAdapter(getActivity(), listData.items, false, false);
                setLayoutByType(1);
                break;
            default:
                // Unlike the other adapters, this one takes only the item list, and it is the only
                // case that keeps the two-column grid.
                adapter = new NewSocialListAdapter(listData.items);
                setLayoutByType(2);
        }
    }

    /**
     * The hosting activity is passed to the base controller. Views are not built until init runs.
     */
    public SocialHomeFragment(BaseActivity activity) {
        super(activity);
    }

    /**
     * Reuses an existing header layout instead of creating a second one. The ad is refreshed
     * before the header is attached.
     */
    private void addSoulMatchHeader() {
        if (soulMatchLayout == null)
            soulMatchLayout = new SoulMatchLayout(getContext());
        soulMatchLayout.refreshAd();
        getListAdapter().addHeaderView(soulMatchLayout);
    }

    /**
     * Returns null until an adapter has been built. Callers that dereference the result rely on
     * setupList having run first.
     */
    private BaseQuickAdapter getListAdapter() {
        if (adapter != null) return (BaseQuickAdapter) adapter;
        return null;
    }

    
    /**
     * Marks the page as loading and starts a fresh TaskQueue. Both consumer slots hold
     * dataCallback, so one listener handles the step that sends the request and the step that
     * receives its result.
     */
    private void requestData() {
        pageState = 1;
        TaskQueue task = new TaskQueue();
        TaskListener placeholder;
        placeholder = dataCallback;
        task.setConsumers(dataCallback, placeholder);
        task.start();
    }

    /**
     * The position indexes the adapter's data list, and that element is cast to UserDetail. A
     * non-null user opens the user-info tag with index 0.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            UserDetail user = (UserDetail) getListAdapter().getData().get(position);
            if (user != null) {
                TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentWithInfoIndex(user, 0));
            }
        }
    };

    /**
     * Handles two kinds of Task. One with fromHandler false sends the list request. One with
     * fromHandler true carries the outcome: tag Boolean.FALSE means failure with an optional
     * message in key, and Boolean.TRUE means success with an ItemPage in key.
     */
    private TaskListener dataCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task result) {
            // Completes the shared parameters with setComm, then requests with the current
            // reloadFlag. The returned task is added to the owner queue before the queue is
            // cancelled.
            if (!result.fromHandler) {
                requestParam.setComm();
                Task task = RecordApi.loadList(requestParam, reloadFlag);
                result.getOwnerQueue().addResult(task);
                result.getOwnerQueue().cancel();
            } else {
                refreshLayout.finishRefresh();
                // A result with a null tag only stops the refresh spinner. pageState, the list and
                // the empty view stay as they were.
                if (result.getTag() != null) {
                    if (result.getTag().equals(false)) {
                        // Resetting to idle lets loadOnVisible retry, and loadMoreFail lets the
                        // adapter show its failed load-more footer.
                        pageState = 0;
                        loadMoreFail();
                        // With no rows to keep, the failure is shown in the empty view. Its text
                        // is the server message, or the no-network text when key is null. It
                        // returns early so no dialog is shown as well.
                        if (adapter == null || adapter.getSize() <= 0) {
                            refreshLayout.d(false);
                            refreshLayout.c(false);
                            refreshLayout.g(false);
                            if (result.getKey() == null) {
                                emptyView.setMessage(ResUtils.getString(R.string
                                        .tip_no_network));
                            } else {
                                emptyView.setMessage(result.getKey().toString());
                            }
                            emptyView.setSubMessage(R.string.retry);
                            emptyView.setDuideType(1, false);
                            return;
                        }
                        // When rows are already shown, they stay in place and the failure message
                        // appears as a dialog instead.
                        if (result.getKey() != null) {
                            Dialogs.showMessage(getActivity(), result.getKey().toString());
                        }
                    } else if (result.getTag().equals(true)) {
                        // The key of a successful result is cast to ItemPage without a check.
                        pageState = 2;
                        ItemPage v = (ItemPage) result.getKey();
                        onDataLoaded(v);
                    }
                }
            }
        }
    };
    
    
    // *****************************************刷新加载相关*****************************************
    
    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter
            .RequestLoadMoreListener() {
        
        // Load-more uses the saved cursor. When prepareLoad refuses, the footer is switched to the
        // end state instead of sending a request.
        @Override
        public void onLoadMoreRequested() {
            if (prepareLoad(1)) {
                requestParam.category = nextCursor;
                requestData();
            } else {
                getListAdapter().loadMoreEnd();
            }
        }
    };
    
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener = new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
        
        // A refresh always starts over from the first page, so the cursor is cleared before the
        // request. If prepareLoad refuses, the spinner is stopped at once.
        @Override
        public void onRefresh(RefreshLayout layout) {
            // 下拉操作要清除category.
            if (prepareLoad(0)) {
                nextCursor = null;
                requestParam.category = nextCursor;
                requestData();
            } else {
                refreshLayout.finishRefresh();
            }
        }
    };
    
    /**
     * Only load-more can be throttled. It is refused when the page header exists, is not enabled
     * and was touched at most 300000 ms ago. Example: lastTouch two minutes ago with enabled false
     * gives false, while six minutes ago lets it proceed. Types 0 and -1 always return true, and
     * any other type returns false.
     */
    private boolean prepareLoad(int type) {
        if (type == 1) {
            if (listData.header != null && !listData.header.enabled && System.currentTimeMillis() -
                    listData.header.lastTouch <= 300000) {
                return false;
            }
        }
        this.loadType = type;
        switch (type) {
            case 1:
                reloadFlag = false;
                // Load-more sends the number of rows already held, for example 20, so the server
                // can continue after them.
                requestParam.count = getDataCount();
                break;
            case 0:
                // A refresh asks for a reload unless forceFirstPage was set. The flag is consumed
                // so it affects one refresh only.
                reloadFlag = !forceFirstPage;
                forceFirstPage = false;
                requestParam.count = 0;
                break;
            case -1:
                reloadFlag = false;
                requestParam.count = 0;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Returns the adapter's row count. It returns 0 when there is no adapter, the data list is
     * null, or the list is empty.
     */
    private int getDataCount() {
        if (adapter != null) {
            List data = getListAdapter().getData();
            if (data != null && data.size() > 0)
                return data.size();
        }
        return 0;
    }



    /**
     * Runs in init before setupList, so the stored type decides which adapter is built.
     */
    private void loadSquareType() {
        // Overrides the default of 5. The value decides which branch initAdapter takes.
        squareType = SettingsDao.getSquareType();
        int userType = CallDataHolder.getInstance().getUser(UserSession.userId.longValue(), true).userType;
    }

    // *****************************************刷新加载相关*****************************************
    
    private void setEmptyClickListener() {
        // Only a click whose view type is 3 retries. The retry clears the guide, resets count and
        // reloadFlag with type -1, then requests again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emptyView.getViewType(v) == 3) {
                    emptyView.clearDuide();
                    prepareLoad(-1);
                    requestData();
                }
            }
        });
    }
    
    /**
     * Routes row events by code. 1 is forwarded to timerClickListener, 2 and 3 gate call attempts,
     * and 4 handles a user id for the card or payment flow. Zero, negative and unknown codes do
     * nothing.
     */
    TripleCallback adapterEventListener = new TripleCallback() {
        @Override
        public void onTriple(int what, Object o, Object o2, Object o3) {
            if (what <= 0) return;
            switch (what) {
                // Forwards all three arguments unchanged. timerClickListener expects o2 to be a
                // UserDetail and o3 to be the row's View.
                case 1: // 倒计时事件
                    if (timerClickListener != null) timerClickListener
                            .onTriple(1, o, o2, o3);
                    break;
                case 2:
                    // Payloads that are not a UserDetail are ignored without feedback.
                    if (o instanceof UserDetail) {
                        UserDetail you, me;
                        me = UserProfileDao.getProfileFull(UserSession.userId.longValue(), true);
                        you = (UserDetail) o;
                        // Each requirement case shows an ActionDialog. Its first choice opens the
                        // screen that meets the requirement, and its second choice continues to
                        // the same judge dialog as CALL. The requirement is therefore advised, not
                        // enforced.
                        switch (CallJudge.judgeCallStatus(you, me)) {
                            case CALL:
                                // Dialog 11 carries the tapped user and reports the user's choice
                                // through callEventListener.
                                showJudgeDialog(11, o);
                                break;
                            case NEED_HEADURL_NORMAL:
                                // Each branch copies the user into its own final local so the
                                // anonymous dialog callback can capture it.
                                final UserDetail target = you;
                                ActionDialog dialog = new ActionDialog(getContext(),
                                        15);
                                dialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int index, Object o, Object o2, Object o3) {
                                        switch (index) {
                                            case 1:// 更新头像
                                                ActivityNavigator.getInstance().open(ViewType
                                                                .VUserUpdateHeader, getActivity(),
                                                        null);
                                                break;

                                            case 2:
                                                showJudgeDialog(11, target);
                                                break;
                                        }
                                    }
                                });
                                dialog.show();
                                break;
                            case ME_NEED_REAL:
                                final UserDetail realAuthTarget = you;
                                ActionDialog realAuthDialog = new ActionDialog(getContext(),
                                        14);
                                realAuthDialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int index, Object o, Object o2, Object o3) {
                                        switch (index) {
                                            case 1:// 去认证
                                                ActivityNavigator.getInstance().open(ViewType
                                                                .VUserPeopleAuthentication,
                                                        getActivity(),
                                                        null);
                                                break;

                                            case 2:
                                                showJudgeDialog(11, realAuthTarget);
                                                break;
                                        }
                                    }
                                });
                                realAuthDialog.show();
                                break;
                            case ME_NEED_CREATE_ALBUM:
                                final UserDetail albumTarget = you;
                                ActionDialog albumDialog = new ActionDialog(getContext(),
                                        17);
                                albumDialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int index, Object o, Object o2, Object o3) {
                                        switch (index) {
                                            case 1:// 上传相册
                                                ActivityNavigator.getInstance().open(ViewType
                                                                .APublishUserAlbumPhoto,
                                                        getActivity(),
                                                        null);
                                                break;

                                            case 2:
                                                showJudgeDialog(11, albumTarget);
                                                break;
                                        }

                                    }
                                });
                                albumDialog.show();
                                break;
                            case ME_NEED_SYSAUTH_LEVEL:
                                final UserDetail sysAuthTarget = you;
                                ActionDialog sysAuthDialog = new ActionDialog(getContext(),
                                        16);
                                sysAuthDialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int index, Object o, Object o2, Object o3) {
                                        switch (index) {
                                            case 1:// 申请主播
                                                TagNavigator.openTag(getContext(), ServerTag
                                                        .open_applyAnchor, null);
                                                break;

                                            case 2:
                                                showJudgeDialog(11, sysAuthTarget);
                                                break;
                                        }

                                    }
                                });
                                sysAuthDialog.show();
                                break;
                            // Results without their own case get dialog 18 instead of 11.
                            default:
                                showJudgeDialog(18, o);
                                break;
                        }
                    }
                    break;
                // Mirrors code 2, but uses judge dialog 12 and falls back to 19.
                case 3:
                    if (o instanceof UserDetail) {
                        UserDetail you, me;
                        me = UserProfileDao.getProfileFull(UserSession.userId.longValue(), true);
                        you = (UserDetail) o;
                        switch (CallJudge.judgeCallStatus(you, me)) {
                            case CALL:
                                showJudgeDialog(12, o);
                                break;
                            case NEED_HEADURL_NORMAL:
                                final UserDetail target = you;
                                ActionDialog dialog = new ActionDialog(getContext(),
                                        15);
                                dialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int index, Object o, Object o2, Object o3) {
                                        switch (index) {
                                            case 1:// 更新头像
                                                ActivityNavigator.getInstance().open(ViewType
                                                                .VUserUpdateHeader, getActivity(),
                                                        null);
                                                break;
                                            case 2:
                                                showJudgeDialog(12, target);
                                                break;
                                        }

                                    }
                                });
                                dialog.show();
                                break;
                            case ME_NEED_REAL:
                                final UserDetail realAuthTarget = you;
                                ActionDialog realAuthDialog = new ActionDialog(getContext(),
                                        14);
                                realAuthDialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int index, Object o, Object o2, Object o3) {
                                        switch (index) {
                                            case 1:// 去认证
                                                ActivityNavigator.getInstance().open(ViewType
                                                                .VUserPeopleAuthentication,
                                                        getActivity(),
                                                        null);
                                                break;
                                            case 2:
                                                showJudgeDialog(12, realAuthTarget);
                                                break;
                                        }

                                    }
                                });
                                realAuthDialog.show();
                                break;
                            case ME_NEED_CREATE_ALBUM:
                                final UserDetail albumTarget = you;
                                ActionDialog albumDialog = new ActionDialog(getContext(),
                                        17);
                                albumDialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int index, Object o, Object o2, Object o3) {
                                        switch (index) {
                                            case 1:// 上传相册
                                                ActivityNavigator.getInstance().open(ViewType
                                                                .APublishUserAlbumPhoto,
                                                        getActivity(),
                                                        null);
                                                break;
                                            case 2:
                                                showJudgeDialog(12, albumTarget);
                                                break;
                                        }
                                    }
                                });
                                albumDialog.show();
                                break;
                            case ME_NEED_SYSAUTH_LEVEL:
                                final UserDetail sysAuthTarget = you;
                                ActionDialog sysAuthDialog = new ActionDialog(getContext(),
                                        16);
                                sysAuthDialog.setCallback(new TripleCallback() {
                                    @Override
                                    public void onTriple(int index, Object o, Object o2, Object o3) {
                                        switch (index) {
                                            case 1:// 申请主播
                                                TagNavigator.openTag(getContext(), ServerTag
                                                        .open_applyAnchor, null);
                                                break;
                                            case 2:
                                                showJudgeDialog(12, sysAuthTarget);
                                                break;
                                        }
                                    }
                                });
                                sysAuthDialog.show();
                                break;
                            default:
                                showJudgeDialog(19, o);
                                break;
                        }
                    }
                    break;
                // Requires a positive Long user id and a logged-in session. A type-1 user gets the
                // user card. Anyone else gets an order sent at once if
                // TipsPreferences.isAccstedGift is true, or the confirmation dialog otherwise.
                case 4:
                    long toUserId = 0;
                    // The id is assigned inside the condition. If o is not a Long, toUserId stays
                    // 0 and nothing happens.
                    if (o instanceof Long && (toUserId = (long) o) > 0) {
                        if (!UserSession.isLoggedIn()) return;
                        if (CallDataHolder.getInstance().getUser(toUserId, true).userType == 1) {
                            UserCardDialog2 dialog = new UserCardDialog2(getContext());
                            dialog.setUser(toUserId);
                            dialog.show();
                        } else {
                            if (TipsPreferences.isAccstedGift()) {
                                OrderManager.getInstance().sendOrder(toUserId, getActivity());
                            } else {
                                showPayDialog(toUserId);
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Every judge dialog shares callEventListener, so its result arrives there with the codes
     * handled below.
     */
    private void showJudgeDialog(int dialogType, Object data) {
        ActionDialog dialog = new ActionDialog(getContext(), dialogType, data, null);
        dialog.setCallback(callEventListener);
        dialog.show();
    }

    /**
     * Dialog type 5 carries the target id boxed as a Long, which is the form callEventListener
     * casts back.
     */
    private void showPayDialog(long data) {
        ActionDialog dialog = new ActionDialog(getContext(), 5);
        dialog.setData(Long.valueOf(data));
        dialog.setCallback(callEventListener);
        dialog.show();
    }
    
    /**
     * Handles dialog choices: 5 attempts an audio call, 6 a video call and 7 sends an order. Each
     * case casts o to Long, so a null or other payload would throw at the cast.
     */
    TripleCallback callEventListener = new TripleCallback() {
        @Override
        public void onTriple(int what, Object o, Object o2, Object o3) {
            long toUserId;
            switch (what) {
                case 5:
                    // 语音通话
                    if ((toUserId = (Long) o) > 0) {
                        UserDetail me = CallDataHolder.getInstance().getUser(UserSession
                                        .userId.longValue(),
                                true);
                        UserDetail you = CallDataHolder.getInstance().getUser(toUserId, true);
                        // When CallJudge has no judge data, the call is placed directly as a plain
                        // call with startId 0.
                        if (CallJudge.hasJudgeInfo(you, me)) {
                            // CALL starts with startId 0 and TA_PAY_CALL with startId 1.
                            // NEED_REAL_FRIEND offers authentication or an audio call anyway, and
                            // the other results only show a message.
                            switch (CallJudge.judgeCallStatusByTypeA(you, me)) {
                                case CALL:
                                    startAudioCall(toUserId, 0);
                                    break;
                                case TA_PAY_CALL:
                                    startAudioCall(toUserId, 1);
                                    break;
                                case NEED_FRIEND:
                                    Dialogs.showMessage(getContext(), R.string.err_anchor_offline);
                                    break;
                                case NEED_REAL:
                                    showAuthDialog(R.string.have_auth_msg_for_audio);
                                    break;
                                case NEED_REAL_FRIEND:
                                    showCallOptionDialog(0, toUserId);
                                    break;
                                default:
                                    Dialogs.showMessage(getContext(), R.string.cannot_audio_now);
                                    break;
                            }
                        } else {
                            startAudioCall(toUserId, 0);
                        }
                    }
                    break;
                case 6:
                    // 视频通话
                    if ((toUserId = (Long) o) > 0) {
                        UserDetail me = CallDataHolder.getInstance().getUser(UserSession
                                        .userId.longValue(),
                                true);
                        UserDetail you = CallDataHolder.getInstance().getUser(toUserId, true);
                        if (CallJudge.hasJudgeInfo(you, me)) {
                            // Same mapping as the audio case, but it uses judgeCallStatusByTypeB
                            // and offers a video call in the option dialog.
                            switch (CallJudge.judgeCallStatusByTypeB(you, me)) {
                                case CALL:
                                    startVideoCall(toUserId, 0);
                                    break;
                                case TA_PAY_CALL:
                                    startVideoCall(toUserId, 1);
                                    break;
                                case NEED_FRIEND:
                                    Dialogs.showMessage(getContext(), 2131691153);
                                    break;
                                case NEED_REAL:
                                    showAuthDialog(R.string.have_auth_msg_for_audio);
                                    break;
                                case NEED_REAL_FRIEND:
                                    showCallOptionDialog(1, toUserId);
                                    break;
                                default:
                                    Dialogs.showMessage(getContext(), 2131691154);
                                    break;
                            }
                        } else {
                            startVideoCall(toUserId, 0);
                        }
                    }
                    break;
                // Sends the order only for a positive id.
                case 7:// 付费
                    if ((toUserId = (Long) o) > 0) {
                        OrderManager.getInstance().sendOrder(toUserId, getActivity());
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * OK opens the authentication screen. Any other pick places the call anyway with startId 0:
     * video when requestType is 1, audio when it is 0. Other values do nothing.
     */
    void showCallOptionDialog(final int requestType, final long toUserId) {
        SelectDialog2 dialog = getProgressDialog();
        dialog.setTitle(R.string.prompt);
        dialog.setBodyTextRes(R.string.anchor_need_friend);
        dialog.setCancelable(true);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog, Object o, Object o2) {
                if (pick == DialogPick.ok) {
                    // 去认证
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication,
                            getActivity(),
                            null);
                } else {
                    // 视频
                    if (requestType == 1) {
                        startVideoCall(toUserId, 0);
                    } else if (requestType == 0) {// 音频
                        startAudioCall(toUserId, 0);
                    }
                }

            }
        });
        dialog.setButtonTextsRes(R.string.go_auth, R.string.cancel_call);
        dialog.show();
    }
    
    /**
     * Asks before placing a call, and only OK starts it with the given type and startId. Touches
     * outside do not dismiss the dialog, but it can still be cancelled.
     */
    void startCallWithConfirm(final CallChatTypeEnum chatTypeEnum, final long toUserId, final int
            startId) {
        SelectDialog2 dialog = new SelectDialog2(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.prompt);
        dialog.setBodyTextRes(R.string.reject_before_call);
        dialog.setCancelable(true);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog, Object o, Object o2) {
                if (pick == DialogPick.ok) {
                    // 开始拨打
                    CallStarter.startCall(getActivity(), toUserId, chatTypeEnum, startId);
                }
            }
        });
        dialog.setButtonTextsRes(R.string.end_and_call, R.string.cancel);
        dialog.show();
    }
    
    /**
     * Goes through the confirmation dialog whenever CallManager.hasInstance is true. Otherwise it
     * calls CallStarter directly. startId is passed through unchanged.
     */
    public void startVideoCall(long toUserId, int startId) {
        if (CallManager.hasInstance()) {
            startCallWithConfirm(CallChatTypeEnum.VIDEO, toUserId, startId);
        } else {
            CallStarter.startCall(getActivity(), toUserId, CallChatTypeEnum.VIDEO, startId);
        }
    }
    
    /**
     * Same rule as startVideoCall, with the audio chat type.
     */
    public void startAudioCall(long toUserId, int startId) {
        if (CallManager.hasInstance()) {
            startCallWithConfirm(CallChatTypeEnum.AUDIO, toUserId, startId);
        } else {
            CallStarter.startCall(getActivity(), toUserId, CallChatTypeEnum.AUDIO, startId);
        }
    }

    
    // *****************************************倒计时相关*****************************************
    
    private SoundPlayer countdownTimer = null;
    /**
     * Set by uiHandler message 2 or status 100 from the player. While true, the next tap resets
     * the row instead of playing.
     */
    private boolean countdownFinished = false;
    /**
     * Holds the voice URL of the clip being played, not a user id. The empty string means no clip,
     * which suppresses startTimerUpdate and uiHandler message 2.
     */
    private String countdownUserId = "";
    /**
     * The clip's voice.duration. It is divided by 1000 before formatting, so it is treated as
     * milliseconds.
     */
    private long countdownEndTime = 0;
    
    /**
     * Acts only on code 1 with a View in o3. A tap on the clip already loaded sets auto-resume on
     * the current player. A different clip records its URL and duration, releases the player,
     * re-initialises it and plays the new URL.
     */
    TripleCallback timerClickListener = new TripleCallback() {
        @Override
        public void onTriple(int what, Object o, Object o2, Object o3) {
            if (o3 != null && o3 instanceof View) {
                if (what == 1) {
                    UserDetail contactInfo = (UserDetail) o2;
                    if (countdownFinished) {
                        // 倒计时已经完成的情况
                        resetTimer();
                        return;
                    }
                    // Binds the tapped row so later progress text and the play or finish icons
                    // update that row.
                    timerView = (View) o3;
                    timerText = (TextView) timerView.findViewById(R.id.tv_length);
                    if (countdownUserId.equals(contactInfo.voice.url)) {
                        countdownTimer.setAutoResume(true);
                    } else {
                        //销毁再重新打开
                        countdownEndTime = contactInfo.voice.duration;
                        countdownUserId = contactInfo.voice.url;
                        countdownTimer.release();
                        initCountdownTimer();
                        
                        countdownTimer.playSource(countdownUserId);
                    }
                    // startTimerUpdate posts uiHandler message 2, which sets countdownFinished and
                    // shows the finish icon. The next tap on the row then takes the reset branch.
                    if (!countdownFinished)
                        startTimerUpdate();
                }
            }
        }
    };
    
    /**
     * Does nothing until a row has been bound. It turns auto-resume off, restores the play row and
     * shows the full length. Example: a countdownEndTime of 15000 shows formatSeconds(15).
     */
    private void resetTimer() {
        if (timerView != null && timerText != null) {
            SoundPlayer.setAutoResume(false);
            
            countdownFinished = false;
            timerView.findViewById(R.id.ll_play).setVisibility(View.VISIBLE);
            timerView.findViewById(R.id.iv_play_finish).setVisibility(View.GONE);
            long remain = (countdownEndTime) / 1000;
            timerText.setText(CallStats.formatSeconds(remain));
        }
    }

    /**
     * Takes the SoundPlayer singleton, makes it loop and registers countdownCallback to receive
     * its progress and state changes.
     */
    private void initCountdownTimer() {
        countdownTimer = SoundPlayer.getInstance();
        countdownTimer.setLooping(true);
        countdownTimer.addListener(countdownCallback);
    }
    
    /**
     * Row view and its tv_length text of the last tapped clip. Both stay null until the first tap,
     * which is why resetTimer and uiHandler check them.
     */
    private View timerView;
    private TextView timerText;
    
    /**
     * Posts only when a clip URL is set.
     */
    private void startTimerUpdate() {
        if (!StringUtils.isEmpty(countdownUserId)) {
            uiHandler.sendMessage(uiHandler.obtainMessage(2));
        }
    }

    /**
     * Player listener. Progress becomes the remaining time. Example: an end time of 15000 and
     * progress 4200 give 10800 / 1000 = 10 seconds, sent to uiHandler as message 1.
     */
    SoundEventListener countdownCallback = new SoundEventListener() {
        @Override
        public void onProgress(SoundPlayer player, long progress) {
            long remain = (countdownEndTime - progress) / 1000;
            // The text goes through uiHandler rather than being set here, so the TextView is
            // updated on the thread whose Looper the handler was built on.
            uiHandler.sendMessage(uiHandler.obtainMessage(1, CallStats.formatSeconds(remain)));
        }
        
        @Override
        public void onStatusChanged(SoundPlayer player, int newStatus) {
            if (newStatus == 100) {
                countdownFinished = true;
            }
        }
        
        @Override
        public void onStateChanged(SoundPlayer player, int newState) {
            // States -1, 2 and 4 reset the row and forget the clip. The next tap on any clip then
            // reloads its source instead of resuming.
            if (newState == -1 || newState == 2 || newState == 4) {
                resetTimer();
                countdownUserId = "";
                countdownEndTime = 0;
            }
        }
    };
    
    /**
     * Created while the fragment is constructed, so it uses that thread's Looper. It overrides
     * dispatchMessage, handles codes 1 and 2 itself, then calls super, which passes the message on
     * to handleMessage.
     */
    Handler uiHandler = new Handler() {
        
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (timerText != null) {
                        // Code 1 carries the formatted remaining time. Empty text is skipped so
                        // the label keeps its last value.
                        String text = (String) msg.obj;
                        if (!StringUtils.isEmpty(text))
                            timerText.setText(text);
                    }
                    break;
                case 2:
                    if (!StringUtils.isEmpty(countdownUserId)) {
                        countdownFinished = true;
                        if (timerView != null) {
                            timerView.findViewById(R.id.ll_play).setVisibility(View.GONE);
                            timerView.findViewById(R.id.iv_play_finish).setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
            super.dispatchMessage(msg);
        }
    };
    
    
    /**
     * Sets a two-column grid with 1-unit spacing and 2-unit side padding, which initAdapter may
     * replace. The empty view sits 40% of the screen height from the top, so a 2000-pixel screen
     * gives an 800-pixel margin.
     */
    private void initViews() {
        refreshLayout = (ViewPagerSwipeRefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView = (RecyclerView) findView(R.id.rv_list);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        SpacesItemDecoration VSDecoration = new SpacesItemDecoration(ScreenUtils.scale(1));
        recyclerView.addItemDecoration(VSDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setPadding(ScreenUtils.scale(2), 0, ScreenUtils.scale(2), 0);
        
        emptyView = (EmptyDataDuideUser) findView(R.id.emptyView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int) (((double) ScreenUtils.screenHeight) * 0.4), 0, 0);
        emptyView.setLayoutParams(params);
        emptyView.setAttachedView(recyclerView);
        emptyView.clearDuide();
    }


    /**
     * The first call runs init if needed, resets the request parameters, and shows a cleared empty
     * view while loading. Each call then requests only when pageState is 0, so showing the page
     * again while it is loading or loaded sends nothing.
     */
    public void loadOnVisible() {
        if (firstShow) {
            if (!initialized) init(null);
            updateRequestParams();
            emptyView.clearDuide();
            emptyView.setVisibility(View.VISIBLE);
        }
        firstShow = false;
        if (pageState == 0) {
            pageState = 1;
            prepareLoad(-1);
            requestData();
        }
    }


    /**
     * Sends the local user's type as status and zeroes count and timestamp. pageState returns to
     * idle so the following check in loadOnVisible requests at once.
     */
    void updateRequestParams() {
        UserDetail currentUser = CallDataHolder.getInstance().getUser(UserSession.userId.longValue(),
                true);
        requestParam.status = currentUser.userType;
        reloadFlag = false;
        System.currentTimeMillis();
        requestParam.count = 0;
        requestParam.timestamp = 0L;
        pageState = 0;
    }


    /**
     * Does nothing before the adapter exists.
     */
    private void loadMoreFail() {
        if (adapter != null)
            getListAdapter().loadMoreFail();
    }

    
    /**
     * Load-more appends and every other load type replaces. An empty result shows the no-user hint
     * with retry in the empty view. Any rows hide it and call the refresh layout's d, c and g with
     * true.
     */
    private void onDataLoaded(ItemPage list) {
        if (loadType == 1) {
            appendData(list);
        } else {
            replaceData(list);
        }
        if (adapter.getSize() > 0) {
            refreshLayout.d(true);
            refreshLayout.c(true);
            refreshLayout.g(true);
            emptyView.setVisibility(View.GONE);
        } else {
            refreshLayout.d(false);
            refreshLayout.c(false);
            refreshLayout.g(false);
            emptyView.setMessage(ResUtils.getString(R.string
                    .hint_no_user));
            emptyView.setSubMessage(R.string.retry);
            emptyView.setDuideType(1, false);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the next cursor from the page title and replaces the page header, which must be
     * non-null. Rows are added only when header.count is positive and the items are non-null. The
     * load-more footer is completed either way.
     */
    private synchronized void appendData(ItemPage more) {
        this.nextCursor = more.title;
        listData.header = more.header;
        if (listData.header.count > 0 && more.items != null)
            getListAdapter().addData(more.items);
        getListAdapter().loadMoreComplete();
    }

    /**
     * Clears and refills the same items list the adapter was built with, then hands that list back
     * with setNewData. Example: header.count 0 leaves the list empty even if items were sent.
     */
    private synchronized void replaceData(ItemPage newData) {
        this.nextCursor = newData.title;
        listData.header = newData.header;
        listData.items.clear();
        if (listData.header.count > 0 && newData.items != null)
            listData.items.addAll(newData.items);
        getListAdapter().setNewData(listData.items);
        getListAdapter().loadMoreComplete();
    }

    /**
     * The layout must be inflated before findView. The views must exist before setupList builds
     * the adapter. initialized stops loadOnVisible from running this twice.
     */
    @Override
    public void init(Object obj) {
        inflateLayout(R.layout.a_social_home);
        initViews();
        loadSquareType();
        setEmptyClickListener();
        setupList();
        // Registered after setupList so the header layout already exists when the release event
        // uses it without a null check.
        registerEvents();
        initialized = true;
    }

    /**
     * Listens for two pipe events. Event 194 with extra value 170 refreshes the header ad, and
     * event 175 with 174 releases it. The registry is handed to the base controller by
     * registerPipeListener.
     */
    private void registerEvents() {
        EventRegistry eventRegistry = new EventRegistry();
        eventRegistry.register(194, new EventListener() {
            @Override
            public void onEvent(Integer eventType, Object payload, Object firstCaller) {
                if (payload instanceof Intent) {
                    Intent intent = (Intent) payload;
                    int noticeId = intent.getIntExtra("nofince", -1);
                    if (noticeId == 170)
                        if (soulMatchLayout != null) soulMatchLayout.refreshAd();
                }
            }
        });
        eventRegistry.register(175, new EventListener() {
            @Override
            public void onEvent(Integer eventType, Object payload, Object firstCaller) {
                if (payload instanceof Intent) {
                    Intent intent = (Intent) payload;
                    int noticeId = intent.getIntExtra("nofince", -1);
                    if (noticeId == 174) {
                        soulMatchLayout.releaseAd();
                    }
                }
            }
        });
        registerPipeListener(eventRegistry);
    }

    /**
     * Starts each call with a fresh page and empty list. The adapter, its load-more listener tied
     * to the RecyclerView, and the header are built only the first time. The item click listener
     * is set on every call.
     */
    private void setupList() {
        listData = new ItemPage();
        listData.items = new ArrayList<>();

        if (adapter == null) {
            initAdapter();
            adapter.setClickListener(adapterEventListener);
            getListAdapter().openLoadAnimation();
            getListAdapter().setOnLoadMoreListener(loadMoreListener,recyclerView);
            addSoulMatchHeader();
            recyclerView.setAdapter((RecyclerView.Adapter) adapter);
        } else {
            getListAdapter().notifyDataSetChanged();

        }
        getListAdapter().setOnItemClickListener(itemClickListener);
    }

    /**
     * Resumes the header ad. When the last stop was more than 30 * 60 * 1000 = 1800000 ms ago, it
     * reloads from the first page as a pull-down would. Example: stopped at 10:00 and resumed at
     * 10:31 reloads, resumed at 10:20 does not.
     */
    @Override
    public void markResumed() {
        super.markResumed();
        if (soulMatchLayout != null) soulMatchLayout.setAdPlaying(true);
        if (lastResumeTime != 0) {
            if (System.currentTimeMillis() - lastResumeTime > 30 * 60 * 1000) {
                prepareLoad(0);
                nextCursor = null;
                requestParam.category = nextCursor;
                requestData();
            }
        }
    }

    /**
     * Records the stop time that markResumed compares against.
     */
    @Override
    public void markStopped() {
        super.markStopped();
        lastResumeTime = System.currentTimeMillis();
    }

    /**
     * Type 1 switches to a vertical LinearLayoutManager. Any other type sets a two-column grid
     * with spacing and side padding.
     */
    private void setLayoutByType(int type) {
        if (type == 1) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            final DividerItemDecoration divider = new DividerItemDecoration(getActivity(),
                    1);
            divider.setShowDivider(true);
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            SpacesItemDecoration VSDecoration = new SpacesItemDecoration(ScreenUtils.scale(1));
            recyclerView.addItemDecoration(VSDecoration);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setPadding(ScreenUtils.scale(2), 0, ScreenUtils.scale(2), 0);
        }
    }
    
    /**
     * OK opens the authentication screen, and cancel only closes the dialog. The message resource
     * is chosen by the caller.
     */
    public void showAuthDialog(int messageId) {
        SelectDialog2 dialog = getProgressDialog();
        dialog.setTitle(R.string.prompt);
        dialog.setBodyTextRes(messageId);
        dialog.setCancelable(true);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog, Object o, Object o2) {
                if (pick == DialogPick.ok) {
                    // 去认证
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication,
                            getActivity(),
                            null);
                }
            }
        });
        dialog.setButtonTextsRes(R.string.go_auth, R.string.cancel);
        dialog.show();
    }

    /**
     * Releases the header ad and clears the OrderManager instance after the base create. Unlike
     * the pause and resume hooks, it uses soulMatchLayout without a null check.
     */
    @Override
    public void create() {
        super.create();
        soulMatchLayout.releaseAd();
        OrderManager.clearInstance();
    }

    /**
     * Stops the header ad while paused. markResumed turns it back on.
     */
    @Override
    public void markPaused() {
        super.markPaused();
        if (soulMatchLayout != null) soulMatchLayout.setAdPlaying(false);
    }
}
