/*
 * Shows the signed-in user's own card header and a paged list of other users' records, and acts on
 * taps in that list. init inflates the layout, builds the request parameters and the adapter, then
 * fills the header from the cached profile. refreshList and the load-more listener both go through
 * prepareLoad, which sets the request offset and the load mode, then through loadData. loadData
 * runs listCallback on a TaskQueue, and onLoadResult either appends the page or replaces the list
 * according to loadType. Work on the queues reports back through uiHandler, which shows tips and
 * refreshes the adapter.
 */
package com.torleto.client.ui.audiohome;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStarter;
import com.torleto.client.list.UserProfile;
import com.torleto.client.entity.list.ItemPage;
import com.torleto.client.entity.order.CpInfo;
import com.torleto.client.data.user.Base;
import com.torleto.client.data.user.RelationInfo;
import com.torleto.client.data.user.UserCache;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.PhoneParams;
import com.torleto.client.model.param.RecordParams;
import com.torleto.client.model.param.RelationParams;
import com.torleto.client.api.RecordApi;
import com.torleto.client.api.UserRequests;
import com.torleto.client.platform.p2pCall.CallManager;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.cache.CacheRegistry;
import com.torleto.client.cache.DualValueEntry;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.judge.CallJudge;
import com.torleto.client.tools.judge.CallJudgeStatus;
import com.torleto.client.ui.adapter.social.CpInfoAdapter2;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.CircleImageView;
import com.torleto.client.widget.CpInfoRecyclerView;
import com.torleto.client.widget.TipsBubbleLayout;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.SelectDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the header views, the list state, the paging fields and the per-tap state that the
 * anonymous listeners below share with the private methods.
 */
public class CpInfoFragment extends DialogBaseController {

    private CircleImageView avatarView;
    private ImageView toggleIcon;
    private CpInfoRecyclerView cpInfoList;
    private TipsBubbleLayout tipsBubble;
    /**
     * Filter profile sent with every list request; mergeCpInfo creates or updates it, and a change
     * triggers a reload from offset zero.
     */
    UserProfile cpInfoBean;

    private CpInfoAdapter2 adapter;
    /**
     * Page model whose items list is the same list handed to the adapter, so positions from
     * adapter callbacks index straight into listData.items.
     */
    protected ItemPage listData;

    /**
     * Starts true so the first refreshList call loads data; refreshList clears it and
     * resetAndRefresh sets it again.
     */
    private boolean needsRefresh = true;
    /**
     * Set at the end of init; refreshHeader does nothing and refreshList calls init while it is
     * false.
     */
    boolean viewReady = false;
    /**
     * Mirrors the header toggle: refreshHeader sets it from media.status, and a successful
     * praiseCallback flips it.
     */
    boolean liked = false;
    /**
     * True only when the profile media status is neither 1 nor 2; a tap then shows the auth dialog
     * instead of sending the toggle.
     */
    boolean needConfirm = true;
    protected CommonParams requestParam = null;
    private String pageCursor = null;
    /**
     * Mode passed to the last prepareLoad that went ahead (-1, 0 or 1); onLoadResult appends only
     * when it is 1.
     */
    private int loadType = -1;
    /**
     * Value passed to RecordApi.loadListWithHash; prepareLoad sets it true only for mode 0, the
     * refresh path.
     */
    boolean appendMode = false;
    /**
     * Holds a Boolean used as a busy flag by followUser, so a second follow tap is ignored while
     * one is in flight.
     */
    Object praiseLock = false;
    /**
     * Signed-in user's cached record, loaded by refreshHeader; doPraise, showAuthDialog and the
     * call action read it.
     */
    UserDetail userInfo = null;

    /**
     * Time of the last markStopped; zero until the first stop, so the first resume never forces a
     * reload.
     */
    private long lastActiveTime = 0;

    /**
     * List position of the last call tap, stored before the call dialog opens so
     * callActionListener and showCallAuthDialog can find the target later.
     */
    private int currentPosition = -1;

    public CpInfoFragment(BaseActivity activity) {
        super(activity);
    }


    /**
     * Counts the items the adapter holds, giving 0 when there is no adapter or no data; used as
     * the offset for the next page.
     */
    private int dataSize() {
        int count = 0;
        if (adapter != null) {
            List<UserDetail> data = adapter.getData();
            if (data != null && data.size() > 0) {
                count = data.size();
            }
        }
        return count;
    }

    /**
     * Asked by the adapter for the next page; prepareLoad(1) decides whether to fetch or to close
     * paging.
     */
    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            boolean needLoad = prepareLoad(1);
            if (needLoad) {
                // pageCursor is the title of the last loaded page, sent as the category so the
                // server can continue from it.
                requestParam.category = pageCursor;
                loadData();
            } else {
                // When paging is skipped, an item with userId 0 is appended as a marker row, and
                // only while the header reports a positive count.
                UserDetail user = new UserDetail();
                user.userId = 0;
                if (listData.header.count > 0) {
                    adapter.addData(user);
                }
                // Passing true to loadMoreEnd ends paging for the current list.
                adapter.loadMoreEnd(true);
            }
        }
    };
    /**
     * Registered as both consumers of a list-loading TaskQueue; onTaskDone tells the two calls
     * apart by task.fromHandler.
     */
    private TaskListener listCallback = new TaskListener() {

        @Override
        public void onTaskDone(Task task) {
            // The call with fromHandler false fetches the page with the current parameters and
            // hands the result to the owning queue, then cancels the queue.
            if (!task.fromHandler) {
                Task result = RecordApi.loadListWithHash(requestParam, cpInfoBean,appendMode);
                task.getOwnerQueue().addResult(result);
                task.getOwnerQueue().cancel();
                return;
            }
            // On the result side the tag carries the outcome: false means failure with the message
            // in the key, true means success with an ItemPage in the key, anything else is a
            // generic failure.
            if (task.getTag() == null) {
                return;
            }
            if (task.getTag().equals(false)) {
                uiHandler.sendMessage(uiHandler.obtainMessage(0, task.getKey().toString()));
                if (adapter != null) {
                    // With a single item the list is closed with loadMoreEnd; with more than one,
                    // loadMoreFail keeps the load-more footer in its failed state; with none, a
                    // placeholder row is added.
                    if (adapter.getData().size() == 1) {
                        adapter.loadMoreEnd(true);
                    } else if (adapter.getData().size() > 1) {
                        adapter.loadMoreFail();
                    } else {
                        // placeholder item carrying the error message
                        UserDetail user = new UserDetail();
                        user.nickname = task.getKey().toString();
                        // userId -2 marks the row as an error row, its nickname carrying the text.
                        user.userId = -2;
                        adapter.addData(user);
                        adapter.loadMoreEnd(true);
                    }
                }
            } else if (task.getTag().equals(true)) {
                ItemPage result = (ItemPage) task.getKey();
                onLoadResult(result);
            } else {
                // Same handling as the false branch, but with a fixed string from resources
                // instead of a message from the task.
                uiHandler.sendMessage(uiHandler.obtainMessage(0, ResUtils.getString(2131690344)));
                if (adapter != null) {
                    if (adapter.getData().size() == 1) {
                        adapter.loadMoreEnd(true);
                    } else if (adapter.getData().size() > 1) {
                        adapter.loadMoreFail();
                    } else {
                        UserDetail user = new UserDetail();
                        user.nickname = ResUtils.getString(2131690344);
                        user.userId = -2;
                        adapter.addData(user);
                        adapter.loadMoreEnd(true);
                    }
                }
            }
        }
    };

    /**
     * Each load uses a fresh queue, and listCallback reads requestParam, cpInfoBean and appendMode
     * as they stand when it runs.
     */
    private void loadData() {
        TaskQueue queue = new TaskQueue();
        queue.setConsumers(listCallback, listCallback);
        queue.start();
    }

    /**
     * The count field doubles as the list offset; 0 asks for the list from the start.
     */
    private void initParam() {
        requestParam = new CommonParams();
        requestParam.count = 0;
    }

    /**
     * One listener serves both header views and branches on the view id.
     */
    private void bindClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.ci_my_cp_ico) {
                    ActivityNavigator.getInstance().open(ViewType.VMyCard, getActivity(), null);
                } else if (i == R.id.ci_my_cp_change) {
                    // The first tap on the toggle hides the tips bubble and clears the preference,
                    // so the bubble is not shown again by refreshHeader.
                    if (TipsPreferences.isCpOpenTipsBubble()) {
                        tipsBubble.hide();
                        TipsPreferences.setCpOpenTipsBubble(false);
                    }
                    // Liked users, or users whose media status is already known, go to doPraise;
                    // otherwise the auth dialog is shown first.
                    if (liked) {
                        doPraise();
                    } else {
                        if (needConfirm) {
                            showAuthDialog();
                        } else {
                            doPraise();
                        }
                    }
                }
            }
        };
        avatarView.setOnClickListener(clickListener);
        toggleIcon.setOnClickListener(clickListener);
    }

    /**
     * Views must exist before bindClickListeners and initAdapter use them, which is why init calls
     * this first.
     */
    private void initViews() {
        avatarView = (CircleImageView) findView(R.id.ci_my_cp_ico);
        toggleIcon = (ImageView) findView(R.id.ci_my_cp_change);
        cpInfoList = (CpInfoRecyclerView) findView(R.id.list_view_container);
        // The list widget and the tips bubble are configured here once, and refreshHeader later
        // only shows or hides the bubble.
        cpInfoList.setGreyItem(true);
        tipsBubble = (TipsBubbleLayout) findView(R.id.ci_my_tips);
        tipsBubble.setIsLRShow(true);
        tipsBubble.setAnimType(2);
        tipsBubble.setTextSize(12f);
        tipsBubble.setTextColor(2131099731);
        tipsBubble.setTextContent(ResUtils.getString(2131689788));
        tipsBubble.setBgColor(2131100075);
    }

    /**
     * Resets listData to an empty page; an adapter is created and bound on the first call only,
     * later calls just notify it.
     */
    private void initAdapter() {
        listData = new ItemPage();
        listData.items = new ArrayList<>();
        if (adapter == null) {
            adapter = new CpInfoAdapter2(getActivity(), listData.items);
            adapter.setClickListener(itemClickListener);
            // The load-more listener is attached to the list here, so paging requests only start
            // once the adapter exists.
            adapter.setOnLoadMoreListener(loadMoreListener, cpInfoList);
            cpInfoList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives item actions from the adapter; the view argument carries the item position as an
     * int for every action shown except 4.
     */
    TripleCallback itemClickListener = new TripleCallback() {
        @Override
        public void onTriple(int action, Object view, Object source, Object source1) {
            switch (action) {
                // Action 5 opens the user info page for the tapped item.
                case 5: {
                    int position = (int) view;
                    TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentWithInfoIndex(listData.items.get(position), 0));
                }
                break;
                // Action 1 follows, action 3 likes, action 2 opens a chat with that user.
                case 1: {
                    int position = (int) view;
                    followUser(position);
                }
                break;
                case 3: {
                    int position = (int) view;
                    likeUser(position);
                }
                break;
                case 2: {
                    int position = (int) view;
                    TagNavigator.openTag(getActivity(), ServerTag.open_chat, IntentFactory.intentForId(listData.items.get(position).userId));
                }
                break;
                // Action 6 starts a call: the position is saved first because callActionListener
                // uses it after the user picks audio or video.
                case 6:
                    if (!checkLogin()) {
                        return;
                    }
                    currentPosition = (int) view;
                    listData.items.get(currentPosition);
                    UserCache userCache = CallDataHolder.getInstance();
                    UserDetail targetInfo = userCache.loadUser(listData.items.get(currentPosition).userId, true);
                    // When the signed-in user's status is 2, a user card for the target is shown
                    // instead of the call choice.
                    if (userInfo.status == 2) {
                        UserCardDialog2 userCardDialog = new UserCardDialog2(getContext());
                        userCardDialog.setUser(targetInfo.userId);
                        userCardDialog.show();
                        return;
                    }
                    SelectDialog dialog = new SelectDialog(getContext());
                    dialog.bindJudgeResult(targetInfo);
                    dialog.setSelectListener(callActionListener);
                    dialog.show();
                    break;
                // Action 4 clears the list and loads it again from offset zero.
                case 4:
                    resetAndRefresh();
                    break;
            }
        }
    };


    @Override
    public void init(Object p) {
        inflateLayout(2131493290);
        initViews();
        initParam();
        bindClickListeners();
        initAdapter();
        viewReady = true;
        refreshHeader();
    }

    /**
     * Created lazily by showLoading and dismissed by praiseCallback when the toggle request
     * finishes.
     */
    DialogToast loadingDialog;
    /**
     * Consumer pair for the header toggle request, split by fromHandler like listCallback.
     */
    private TaskListener praiseCallback = new TaskListener() {

        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                PhoneParams params = new PhoneParams();
                params.setCount(3);
                // State 2 is sent when currently liked and 1 otherwise, so the request asks for
                // the opposite of the shown state.
                params.setState(liked ? 2 : 1);
                Task result = RecordApi.handleOperation(params);
                task.getOwnerQueue().addResult(result);
                task.getOwnerQueue().cancel();
            } else {
                // The loading dialog is dismissed before the tag is checked, so it closes even
                // when the tag is null.
                loadingDialog.dismiss();
                if (task.getTag() == null)  return;
                if (task.getTag().equals(false)) {
                    // A failure with no usable message falls back to a fixed string.
                    if (task.getKey() == null || StringUtils.isEmpty(task.getKey().toString())) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(0, getResources().getString(2131691295)));
                    } else {
                        uiHandler.sendMessage(uiHandler.obtainMessage(0, task.getKey().toString()));
                    }
                } else if (task.getTag().equals(true)) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(0, getResources().getString(2131691296)));
                    // On success the icon and liked are flipped together, keeping the icon in step
                    // with the field that the next tap reads.
                    if (liked) {
                        toggleIcon.setImageDrawable(ResUtils.getDrawable(2131230934));
                        liked = false;
                    } else {
                        toggleIcon.setImageDrawable(ResUtils.getDrawable(2131230935));
                        liked = true;
                    }
                }
            }
        }
    };

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new DialogToast(getActivity(), false);
            loadingDialog.setIcon(DialogsIco.LoadIng);
            loadingDialog.setText(getResources().getString(2131691122));
        }
        // Shown with zero seconds, which leaves dismissal to praiseCallback.
        loadingDialog.showForSeconds(0);
    }

    /**
     * Sends the toggle only when the profile media exists and its examineStatus is neither 0 nor
     * 2; otherwise it shows the auth dialog.
     */
    private void doPraise() {
        if (userInfo.media != null && (userInfo.media.examineStatus == 0 || userInfo.media.examineStatus == 2)) {
            // Setting examineStatus to 2 makes showAuthDialog take its first branch. When media is
            // null, a new CpInfo is created with the same value for the same effect.
            userInfo.media.examineStatus = 2;
            showAuthDialog();
        } else {
            if (userInfo.media == null) {
                userInfo.media = new CpInfo();
                userInfo.media.examineStatus = 2;
                showAuthDialog();
            } else {
                showLoading();
                TaskQueue queue = new TaskQueue();
                queue.setConsumers(praiseCallback, praiseCallback);
                queue.start();
            }

        }
    }


    /**
     * Likes the user at a list position; the system user opens the praise page instead, and a
     * cached entry whose altFlag is set stops the request.
     */
    private void likeUser(int position) {
        if (listData.items.get(position).userId == UserSession.SYSTEM_USER_ID) {
            ActivityNavigator.getInstance().open(ViewType.VUserPraise, getActivity(), null);
            return;
        }
        if (!checkLogin()) {
            return;
        }
        DualValueEntry entry = CacheRegistry.getEntityCache().getOrCreateEntry(listData.items.get(position).userId, true);
        if (entry.altFlag) {
            return;
        }
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(new TaskListener() {

            @Override
            public void onTaskDone(Task task) {
                // Runs off the UI thread and reads the item again by position when the task runs.
                UserInfo2 info = CallDataHolder.getInstance().loadUser(listData.items.get(position).userId, true);
                // A cached altValue of 0 or less is replaced by the user's visits count before it
                // is sent.
                if (entry.altValue <= 0) entry.altValue = info.visits;
                RecordParams params = new RecordParams();
                params.setId(listData.items.get(position).userId);
                params.count = entry.altValue;
                // Flagged is the inverse of altFlag, which was false at the check above, and
                // uiHandler uses it to choose the message.
                params.setFlagged(!entry.altFlag);
                Task response = UserRequests.updateFollowCount(params);
                boolean result = Boolean.TRUE.equals(response.getTag());
                if (result) {
                    // On success the visits value is written to the list item and to the stored
                    // profile, then message 2 shows a tip and refreshes the list.
                    listData.items.get(position).visits = entry.altValue;
                    UserProfileDao.setCode4(listData.items.get(position).userId, entry.altValue);
                    Message message = uiHandler.obtainMessage(2, params);
                    uiHandler.sendMessage(message);
                } else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(0, response.getKey() != null ? response.getKey().toString() : ResUtils.getString(2131690344)));
                }
            }
        });
        queue.start();
    }

    /**
     * Bound to the looper of the thread that built this object; queue consumers post here to show
     * dialogs and refresh the adapter.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // what 0 shows obj as tip text; what 1 reports a follow and what 2 a like, each
                // picking its message from the params' flagged value.
                case 0:
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    break;
                case 1: {
                    RecordParams params = (RecordParams) msg.obj;
                    Dialogs.showMessage(getActivity(), params.isFlagged() ? 2131690202 : 2131691294);
                    adapter.notifyDataSetChanged();
                }
                break;
                case 2: {
                    RecordParams params = (RecordParams) msg.obj;
                    Dialogs.showMessage(getActivity(), params.isFlagged() ? 2131690673 :
                            2131690668);
                    adapter.notifyDataSetChanged();
                }
                break;
                default:
                    break;
            }
            // The base dispatch still runs after the switch, so handleMessage and callbacks also
            // see every message.
            super.dispatchMessage(msg);
        }
    };

    /**
     * Example for mode 1: with 20 items in the adapter, count becomes 20, so the next page starts
     * after the items already shown.
     */
    private boolean prepareLoad(int appendMode) {
        // paging is skipped while the current header is still valid and younger than five minutes
        if (appendMode == 1 && listData.header != null && (!listData.header.enabled) && (System.currentTimeMillis() - listData.header.lastTouch <= 5 * 60 * 1000)) {
            // Returning false tells the load-more listener to close paging instead of fetching.
            return false;
        }
        // The parameter shadows the appendMode field; modes -1 and 0 both restart from offset zero
        // and differ only in the flag sent to the request.
        loadType = appendMode;
        switch (appendMode) {
            case -1:
                this.appendMode = false;
                requestParam.count = 0;
                break;
            case 0:
                this.appendMode = true;
                requestParam.count = 0;
                break;
            case 1:
                this.appendMode = false;
                requestParam.count = dataSize();
                break;
            // Any other mode leaves requestParam untouched and reports that no load is needed,
            // though loadType has already changed.
            default:
                return false;
        }
        return true;
    }

    /**
     * Picks the body text and OK label from the media examineStatus: 2 selects the first pair,
     * anything else, or no media, the second.
     */
    void showAuthDialog() {
        String msg;
        int okText;
        if ((userInfo.media != null) && userInfo.media.examineStatus == 2) {
            msg = ResUtils.getString(2131689787);
            okText = 2131689842;
        } else {
            msg = ResUtils.getString(2131689786);
            okText = 2131691604;
        }

        SelectDialog2 dialog2 = getProgressDialog();
        dialog2.setTitle(2131690110);
        dialog2.setBodyText(msg);
        dialog2.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog2, Object arg, Object arg0) {
                // Only OK navigates, to the signed-in user's card page; cancel just closes the
                // dialog.
                if (pick == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VMyCard, getActivity(), null);
                }
            }
        });

        dialog2.setButtonTextsRes(okText, 2131690097);
        dialog2.show();
    }

    @Override
    public void markResumed() {
        super.markResumed();
        // 1800000 ms is 30 minutes: after a stop longer than that, the list is cleared and
        // reloaded on resume.
        if (lastActiveTime != 0 && (System.currentTimeMillis() - lastActiveTime > 1800000L)) {
            resetAndRefresh();
        }
    }

    @Override
    public void markStopped() {
        super.markStopped();
        // Recorded on every stop so that markResumed can measure the time spent away.
        lastActiveTime = System.currentTimeMillis();
    }



    /**
     * Forces refreshList past its needsRefresh check, so a load always starts.
     */
    public void resetAndRefresh() {
        needsRefresh = true;
        refreshList();
    }

    /**
     * Follows the user at a list position unless it is the system user, the viewer is not logged
     * in, a follow is already running, or the cached relation is already done.
     */
    private void followUser(int position) {
        if (listData.items.get(position).userId == UserSession.SYSTEM_USER_ID) {
            return;
        }
        if (!checkLogin()) {
            return;
        }
        // Reading and setting the flag inside one synchronized block means only one of two racing
        // taps gets past it.
        synchronized (praiseLock) {
            if ((Boolean) praiseLock) {
                return;
            } else {
                praiseLock = true;
            }
        }
        RelationInfo relation = CallDataHolder.getInstance().loadUser(listData.items.get(position).userId, true).profile;
        if (relation != null && relation.done) {
            // Early exit without a request must release the flag, or later follow taps would be
            // ignored.
            praiseLock = false;
            return;
        }
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                RelationParams params = new RelationParams();
                params.setId(listData.items.get(position).userId);
                params.setFlagged(true);
                params.setFollow();
                Task finished = UserRequests.updateUserFlag(params);
                if (Boolean.TRUE.equals(finished.getTag())) {
                    // On success the item's relation is marked done, created if absent, so a
                    // repeat tap returns early at the relation check.
                    if (listData.items.get(position).profile != null) {
                        listData.items.get(position).profile.done = true;
                    } else {
                        listData.items.get(position).profile = new RelationInfo();
                        listData.items.get(position).profile.done = true;
                    }
                    Message message = uiHandler.obtainMessage(1, params);
                    uiHandler.sendMessage(message);
                } else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(0,
                            finished.getKey() != null ? finished.getKey().toString() : ResUtils.getString(2131690344)));
                }
                // Released on both success and failure once the request has returned.
                praiseLock = false;
            }
        });
        queue.start();
    }

    /**
     * Runs after the call-type dialog: action 0 is audio and 1 is video, both aimed at the item
     * saved in currentPosition.
     */
    CodeCallback callActionListener = new CodeCallback() {
        @Override
        public void onCode(int code, Object action) {
            UserDetail selfInfo = CallDataHolder.getInstance().loadUser(UserSession.SYSTEM_USER_ID, true);
            switch ((Integer) action) {
                case 0:
                    // Without judge information the call starts straight away with flag 0; with
                    // it, the judged status decides between calling, a tip, or a dialog.
                    if (CallJudge.hasJudgeInfo(listData.items.get(currentPosition), selfInfo)) {
                        CallJudgeStatus callJudgeStatus = CallJudge.judgeCallStatusByTypeA(listData.items.get(currentPosition), selfInfo);
                        switch (callJudgeStatus) {
                            case CALL:
                                callAudio(listData.items.get(currentPosition).userId, 0);
                                break;
                            case NEED_REAL:
                                showRealNameTip(2131691126);
                                break;
                            case NEED_FRIEND:
                                Dialogs.showMessage(getContext(), 2131691144);
                                break;
                            case NEED_REAL_FRIEND:
                                // The action is passed on so that declining verification in
                                // showCallAuthDialog still places the same kind of call.
                                showCallAuthDialog((int) action);
                                break;
                            // This status starts the call with flag 1 instead of 0.
                            case TA_PAY_CALL:
                                callAudio(listData.items.get(currentPosition).userId, 1);
                                break;
                            default:
                                Dialogs.showMessage(getContext(), 2131691145);
                                break;
                        }
                    } else {
                        callAudio(listData.items.get(currentPosition).userId, 0);
                    }
                    break;
                case 1:
                    if (CallJudge.hasJudgeInfo(listData.items.get(currentPosition), selfInfo)) {
                        CallJudgeStatus callJudgeStatus = CallJudge.judgeCallStatusByTypeB(listData.items.get(currentPosition), selfInfo);
                        switch (callJudgeStatus) {
                            case CALL:
                                callVideo(listData.items.get(currentPosition).userId, 0);
                                break;
                            case NEED_REAL:
                                showRealNameTip(2131691126);
                                break;
                            case NEED_FRIEND:
                                Dialogs.showMessage(getContext(), 2131691153);
                                break;
                            case NEED_REAL_FRIEND:
                                showCallAuthDialog((int) action);
                                break;
                            case TA_PAY_CALL:
                                callVideo(listData.items.get(currentPosition).userId, 1);
                                break;
                            default:
                                Dialogs.showMessage(getContext(), 2131691154);
                                break;
                        }
                    } else {
                        callVideo(listData.items.get(currentPosition).userId, 0);
                    }

                    break;
                default:
                    break;
            }


        }
    };

    /**
     * Offers the verification page; OK navigates there and cancel only closes.
     */
    void showRealNameTip(int tipInfo) {
        SelectDialog2 dialog2 = getProgressDialog();
        dialog2.setTitle(2131690110);
        dialog2.setBodyTextRes(tipInfo);
        dialog2.setCancelable(true);
        dialog2.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog2, Object arg, Object arg0) {
                if (pick == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                }
            }
        });
        dialog2.setButtonTextsRes(2131690223, 2131690097);
        dialog2.show();
    }

    /**
     * Offers verification before calling; OK opens the verification page, while cancel places the
     * call with flag 0 using type 0 for audio and 1 for video.
     */
    void showCallAuthDialog(int type) {
        SelectDialog2 dialog2 = getProgressDialog();
        dialog2.setTitle(2131690110);
        dialog2.setBodyTextRes(2131691124);
        dialog2.setCancelable(true);
        dialog2.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog2, Object arg, Object arg0) {
                if (pick == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                } else {
                    switch (type) {
                        case 0:
                            callAudio(listData.items.get(currentPosition).userId, 0);
                            break;
                        case 1:
                            callVideo(listData.items.get(currentPosition).userId, 0);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        dialog2.setButtonTextsRes(2131690223, 2131691128);
        dialog2.show();
    }



    /**
     * loadType comes from the prepareLoad that started this load, so a load-more result is
     * appended and any other result replaces the list.
     */
    private void onLoadResult(ItemPage result) {
        if (loadType == 1) {
            appendData(result);
        } else {
            setData(result);
        }
    }

    /**
     * Keeps the existing items and adds the new page; synchronized with setData so the two never
     * update the list state at once.
     */
    private synchronized void appendData(ItemPage result) {
        // The page title becomes the cursor that the next load-more request sends as its category.
        pageCursor = result.title;
        listData.header = result.header;
        // Items are added only when the header reports a positive count, so an empty page changes
        // nothing but the cursor and header.
        if (listData.header.count > 0 && result.items != null) {
            adapter.addData(result.items);
        }
        adapter.loadMoreComplete();
    }

    public void refreshHeader() {
        // Nothing is touched until init has inflated and bound the views.
        if (!viewReady) return;
        // Logged out, the avatar and toggle are hidden; logged in, the profile media picks the
        // avatar source and the toggle state.
        if (UserSession.isLoggedIn()) {
            userInfo  = CallDataHolder.getInstance().loadUser(UserSession.SYSTEM_USER_ID,true);
            userInfo.media = UserProfileDao.getSelfMeta();
            if (userInfo.media != null) {
                // A non-empty cover URL is loaded in place of the avatar; otherwise, or without
                // media, the plain avatar is used.
                if (!StringUtils.isEmpty(userInfo.media.coverUrl)) {
                    ImageLoadHelper.loadHeaderOrImage(getActivity(), 1, avatarView, userInfo.media.coverUrl,0);
                }else{
                    ImageLoadHelper.loadObject(getActivity(), 2, avatarView, userInfo.avatar);
                }
            }else{
                ImageLoadHelper.loadObject(getActivity(), 2, avatarView, userInfo.avatar);
            }
            // Media status 1 means liked, 2 means not liked; both skip the confirm dialog, and any
            // other state needs it.
            if (userInfo.media != null && userInfo.media.status == 1) {
                toggleIcon.setImageDrawable(ResUtils.getDrawable(2131230935));
                liked = true;
                needConfirm = false;
            } else if (userInfo.media != null && userInfo.media.status == 2) {
                toggleIcon.setImageDrawable(ResUtils.getDrawable(2131230934));
                liked = false;
                needConfirm = false;
            } else {
                toggleIcon.setImageDrawable(ResUtils.getDrawable(2131230934));
                liked = false;
                needConfirm = true;
            }
            toggleIcon.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            // The bubble shows only while its preference is set; the first toggle tap clears it.
            if (TipsPreferences.isCpOpenTipsBubble()) {
                tipsBubble.showWithDirection(3);
            }
        } else {
            toggleIcon.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            tipsBubble.hide();
        }
    }

    /**
     * Loads only when needsRefresh is set, building the views first if init has not run, and
     * clears the flag either way.
     */
    public void refreshList() {
        if (needsRefresh) {
            if (!viewReady) {
                init(null);
            }
            // A non-empty list is scrolled to the top and its views and items are cleared before
            // the new load.
            if (adapter != null && adapter.getData().size() > 0) {
                cpInfoList.scrollToPosition(0);
                cpInfoList.removeAllViews();
                cpInfoList.clearItems();
            }
            // Mode 0 restarts from offset zero with the append flag set, and setData then replaces
            // the list.
            prepareLoad(0);
            loadData();
        }
        needsRefresh = false;
    }

    /**
     * While a call is already active, a confirm dialog comes first; otherwise the call starts
     * directly.
     */
    public void callAudio(long userId, int flag) {
        if (CallManager.hasInstance()) {
            showCallConfirm(userId, CallChatTypeEnum.AUDIO, flag);
        } else {
            CallStarter.startCall(getActivity(), userId, CallChatTypeEnum.AUDIO, flag);
        }
    }

    /**
     * Clears and refills the shared items list and hands the same list back to the adapter, so
     * listData.items and the adapter data stay one list.
     */
    private synchronized void setData(ItemPage result) {
        pageCursor = result.title;
        listData.header = result.header;
        listData.items.clear();
        if (listData.header.count > 0 && result.items != null) {
            listData.items.addAll(result.items);
        }
        adapter.setNewData(listData.items);
        adapter.loadMoreComplete();
    }

    public void callVideo(long userId, int flag) {
        if (CallManager.hasInstance()) {
            showCallConfirm(userId, CallChatTypeEnum.VIDEO, flag);
        } else {
            CallStarter.startCall(getActivity(), userId, CallChatTypeEnum.VIDEO, flag);
        }
    }

    /**
     * Dismissal on pick is turned off, so the listener dismisses the dialog itself before starting
     * the call on OK.
     */
    void showCallConfirm(long userId, CallChatTypeEnum callType, int flag) {
        SelectDialog2 dialog2 = new SelectDialog2(getContext());
        dialog2.setDismissOnPick(false);
        dialog2.setTitle(2131690110);
        dialog2.setBodyTextRes(2131691031);
        dialog2.setCancelable(true);
        dialog2.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog2, Object arg, Object arg0) {
                dialog2.dismiss();
                if (pick == DialogPick.ok) {
                    CallStarter.startCall(getActivity(), userId, callType, flag);
                }
            }
        });
        dialog2.setButtonTextsRes(2131690103, 2131690097);
        dialog2.show();
    }

    /**
     * Reloads from offset zero only when the profile is new or differs from the stored one; a null
     * or unchanged profile leaves the list as it is.
     */
    public void mergeCpInfo(UserProfile cpInfo) {
        if (cpInfo != null) {
            if (this.cpInfoBean != null && this.cpInfoBean.differsFrom(cpInfo)) {
                requestParam.count = 0;
                // The stored profile is updated in place, so the next list request uses the new
                // values.
                cpInfoBean.copyFrom(cpInfo);
                resetAndRefresh();
            } else if (this.cpInfoBean == null) {
                requestParam.count = 0;
                this.cpInfoBean = new UserProfile();
                cpInfoBean.copyFrom(cpInfo);
                resetAndRefresh();
            }
        }
    }
}
