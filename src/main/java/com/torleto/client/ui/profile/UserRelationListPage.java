/*
 * Shows a paged list of users for one relation category chosen by listType, loading each page
 * through a TaskQueue whose consumer both issues the request and handles its result. The load mode
 * is kept as pageParam's level: -1 reloads from scratch, 1 appends the page after the last row,
 * and 0, from pull-to-refresh, prepends rows before the first. prepareLoad or the refresh listener
 * set level, count and timestamp before loadPage, and onPageLoaded reads the level back on arrival
 * to decide how to merge. The adapter is built on the first successful result, and an empty view
 * carries errors, empty states and, for listType 4, a VIP prompt. On the follow list a long press
 * opens a menu that can cancel the relation after confirmation.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.RelationParams;
import com.torleto.client.api.UserRequests;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.WorkUserListAdapter;
import com.torleto.client.ui.feed.FeedMenu;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;
import com.torleto.platform.ui.SuperActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;

import java.util.List;

public class UserRelationListPage extends DialogBaseController {

    private int listType = -1;  //0-follow, 1-fans, 2-praiseMe, 3-praiseTa, 4-lookMe, 5-lookTa
    /**
     * Created in pageCallback on the first successful load, so it stays null after an initial
     * error. The places that use it without a null check run only after that.
     */
    private WorkUserListAdapter userAdapter = null;
    /**
     * Mirrors the enabled flag of the last result header; while it is false, prepareLoad refuses
     * load-more.
     */
    private boolean hasMore = true;
    protected CommonParams pageParam = null;
    private boolean firstLoad = true;
    /**
     * Set to 1 by the first show, or to 2 once the adapter exists.
     */
    private int loadState = 0;
    private RecyclerView userRecycler;
    protected EmptyDataDuideUser emptyView;
    protected ViewPagerSwipeRefreshLayout refreshLayout;
    boolean dataLoaded = false;
    /**
     * True from a pull-to-refresh until the next prepareLoad; it is passed to getPaperList with
     * the params.
     */
    boolean refreshing = false;
    /**
     * Starts true and changes only in the listType 4 error path. It decides whether the empty
     * view's type-3 click opens VIP or reloads.
     */
    private boolean vipPrompt = true;
    /**
     * Set by the constructors. With listType 4 it makes a row click open VIP instead of the
     * profile, and the adapter is given it too.
     */
    private boolean vipMode = false;

    public UserRelationListPage(SuperActivity activity, int type) {
        super(activity);

        listType = type;
        vipMode = false;
    }

    public UserRelationListPage(SuperActivity activity, int type, boolean vip) {
        super(activity);

        listType = type;
        vipMode = vip;
    }

    /**
     * Fills both consumer roles. When fromHandler is false it runs the page request with the
     * current pageParam and refreshing flag, hands the result Task to the owner queue and cancels
     * the queue. When fromHandler is true it reads the tag: false marks a failure whose key holds
     * the message, true a success whose key is the EntryList.
     */
    private TaskListener pageCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                Task result = UserRequests.getPaperList(pageParam, refreshing);
                task.getOwnerQueue().addResult(result);
                task.getOwnerQueue().cancel();
            } else if (task.getTag() != null) {
                if (task.getTag().equals(false)) {
                    // When rows are already shown, an error pops a tip and fails a pending
                    // load-more. Otherwise the empty view carries it.
                    if (userAdapter != null && userAdapter.getSize() > 0) {
                        // A null key falls back to the invalid-password string, here and in the
                        // empty-view branches below.
                        if (task.getKey() == null)
                            Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.err_invalid_password));
                        else
                            Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                        // Level 1 means this was a load-more, so the adapter's footer is switched
                        // to its failed state.
                        if (pageParam.getLevel() == 1)
                            userAdapter.loadMoreFail();
                    } else {
                        // For listType 4 a non-null value turns the empty view into a VIP prompt
                        // whose type-3 click opens the VIP page. Otherwise it shows type 10 and
                        // vipPrompt goes false, so a later type-3 click reloads instead.
                        if (listType == 4) {
                            if (task.getValue() != null) {
                                emptyView.setSubMessage(R.string.vip_onlyquery);
                                emptyView.setDuideType(3, false);
                                vipPrompt = true;
                            } else {
                                emptyView.setSubMessage(R.string.empty_data_tip4);
                                emptyView.setDuideType(10, false);
                                vipPrompt = false;
                            }
                            if (task.getKey() == null)
                                emptyView.setMessage(ResUtils.getString(R.string.err_invalid_password));
                            else
                                emptyView.setMessage(task.getKey().toString());
                        } else {
                            if (task.getKey() == null)
                                emptyView.setMessage(ResUtils.getString(R.string.err_invalid_password));
                            else
                                emptyView.setMessage(task.getKey().toString());
                            emptyView.setSubMessage(R.string.empty_data_tip4);
                            emptyView.setDuideType(10, false);
                        }
                    }
                } else if (task.getTag().equals(true)) {
                    EntryList result = (EntryList) task.getKey();
                    // The first success builds the adapter; the long press is wired only for the
                    // follow list, type 0.
                    if (userAdapter == null) {
                        userAdapter = new WorkUserListAdapter(getActivity(), null, vipMode);
                        userAdapter.setOnItemClickListener(itemClickListener);
                        userAdapter.setOnLoadMoreListener(loadMoreListener, userRecycler);
                        if (listType == 0) {
                            userAdapter.setOnItemLongClickListener(itemLongClickListener);
                        }
                        userRecycler.setAdapter(userAdapter);
                        loadState = 2;
                    }
                    // The merge mode is read from pageParam on arrival, so it reflects whichever
                    // prepareLoad or refresh ran last.
                    onPageLoaded(pageParam.getLevel(), result);
                }
            }
        }
    };

    /**
     * Called by the adapter at the end of the list; when prepareLoad declines, because there are
     * no more pages or no rows yet, the footer shows the end state instead.
     */
    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            if (prepareLoad(1)) {
                loadPage();
            } else {
                userAdapter.loadMoreEnd(true);
            }
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout layout) {
            // A pull-to-refresh loads at level 0, which prepends, and sends the first row's id as
            // timestamp. The refreshing flag rides along in the request and is cleared by the next
            // prepareLoad.
            refreshing = true;
            pageParam.setLevel(0);
            pageParam.count = 0;
            // With no adapter or no first row, the timestamp keeps whatever the last prepareLoad
            // left.
            if (userAdapter != null) {
                EntryItem item = userAdapter.getItem(0);
                if (item != null) pageParam.timestamp = item.id;
            }
            loadPage();
            // Stops the pull indicator right after the load is queued, not when its result
            // arrives.
            refreshLayout.finishRefresh();
        }
    };

    /**
     * Each load gets a fresh queue with pageCallback in both consumer slots; the request uses
     * pageParam as it stands when it runs, so callers set it first.
     */
    private void loadPage() {
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumers(pageCallback, pageCallback);
        taskQueue.start();
    }

    /**
     * Returns the adapter's row count, or 0 when there is no adapter or no data.
     */
    private int getUserCount() {
        int count = 0;
        if (userAdapter != null) {
            List list = userAdapter.getData();
            if (list != null && list.size() > 0) {
                count = list.size();
            }
        }
        return count;
    }

    /**
     * Builds fresh params with the category for listType, then shows a cleared empty view and
     * starts a full reload. Any other listType finishes the host activity.
     */
    private void initPageParams() {
        pageParam = new CommonParams();
        switch (listType) {
            case 0:
                pageParam.setCategory("follow");
                break;
            case 1:
                pageParam.setCategory("fans");
                break;
            case 2:
                pageParam.setCategory("praiseMe");
                break;
            case 3:
                pageParam.setCategory("praiseTa");
                break;
            case 4:
                pageParam.setCategory("lookMe");
                break;
            case 5:
                pageParam.setCategory("lookTa");
                break;
            default:
                getActivity().finish();
                break;
        }

        emptyView.clearDuide();
        emptyView.setVisibility(View.VISIBLE);
        prepareLoad(-1);
        loadPage();
    }

    /**
     * A click on the empty view's type-3 element opens the VIP page when listType is 4 and
     * vipPrompt holds; otherwise it clears the view and reloads from scratch. init calls this
     * after initRecycler, so this listener is set after the plain reload listener set there.
     */
    private void setupEmptyView() {
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emptyView.getViewType(v) == 3) {
                    if (listType == 4 && vipPrompt) {
                        TagNavigator.openTag(getContext(), ServerTag.open_vip, IntentFactory.intentTypeTarget(1, false));
                    } else {
                        emptyView.clearDuide();
                        prepareLoad(-1);
                        loadPage();
                    }
                }
            }
        });
    }

    /**
     * Finds the recycler and the empty view, gives the list a vertical linear layout with dividers
     * that include one after the last row, and attaches the empty view to the recycler.
     */
    private void initRecycler() {
        emptyView = (EmptyDataDuideUser) findView(R.id.empty_layout);
        userRecycler = (RecyclerView) findView(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        userRecycler.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                1);
        dividerItemDecoration.setLastDividerVisible(true);
        userRecycler.addItemDecoration(dividerItemDecoration);

        emptyView.setAttachedView(userRecycler);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
    }

    /**
     * Event 184 starts a full reload only when its Intent carries "nofince" 183; other payloads
     * are ignored.
     */
    private void registerEvents() {
        EventRegistry eventListeners = new EventRegistry();
        eventListeners.register(184, new EventListener() {
            @Override
            public void onEvent(Integer eventCode, Object arg1, Object arg2) {
                if (arg1 instanceof Intent) {
                    Intent intent = (Intent) arg1;
                    int tag = intent.getIntExtra("nofince", -1);
                    if (tag == 183) {
                        prepareLoad(-1);
                        loadPage();
                        refreshLayout.finishRefresh();
                    }
                }
            }
        });
        super.registerPipeListener(eventListeners);
    }

    /**
     * Order matters: initRecycler finds emptyView, which initPageParams uses before starting the
     * first load and which setupEmptyView also needs.
     */
    @Override
    public void init(Object bundle) {
        inflateLayout(R.layout.page_layout_loading_recycler);

        initRecycler();
        initPageParams();
        setupEmptyView();
        registerEvents();
    }

    private FeedMenu userActionPopup = null;

    /**
     * Builds the popup on first use and wires actionCallback to it.
     */
    public FeedMenu getUserActionPopup() {
        if (userActionPopup == null) {
            new FeedMenu();
            userActionPopup = FeedMenu.withContext(getActivity());
            userActionPopup.setCallback(actionCallback);
        }

        return userActionPopup;
    }

    /**
     * Action 2 asks for confirmation and then changes the relation for the item's user, and action
     * 1 opens the user's profile; other actions and payloads that are not EntryItem are ignored.
     */
    TripleCallback actionCallback = new TripleCallback() {
        @Override
        public void onTriple(int action, Object entryItem, Object checkResult, Object extraParam) {
            if (action == 2) {//删除
                if (entryItem != null && entryItem instanceof EntryItem) {
                    EntryItem entry = (EntryItem) entryItem;
                    confirmUserAction(entry.detail.userId);
                }
            }
            else if (action == 1) {//打开
                if (entryItem != null && entryItem instanceof EntryItem) {
                    EntryItem entry = (EntryItem) entryItem;
                    TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentForItem(entry.detail, 0));
                }
            }
        }
    };

    /**
     * A null item at the position opens nothing.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (listType == 4 && vipMode) {
                TagNavigator.openTag(getContext(), ServerTag.open_vip, IntentFactory.intentTypeTarget(1, false));
            } else {
                EntryItem item = (EntryItem) adapter.getItem(position);
                if (item != null)
                    TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentForItem(item.detail, 0));
            }
        }
    };

    /**
     * Attached only for listType 0, and it always consumes the long press.
     */
    BaseQuickAdapter.OnItemLongClickListener itemLongClickListener = new BaseQuickAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            EntryItem item = userAdapter.getItem(position);
            getUserActionPopup().showSimpleMenu(view, item);
            return true;
        }
    };

    /**
     * On the first call it runs init unless dataLoaded is set, then resets the empty view; later
     * calls only update loadState.
     */
    public void onFirstShow() {
        if (firstLoad) {
            if (!dataLoaded) {
                init(null);
            }
            emptyView.clearDuide();
            emptyView.setVisibility(View.VISIBLE);
        }

        firstLoad = false;
        if (loadState == 0) loadState = 1;
    }

    /**
     * Must be called before any pull-to-refresh or event-184 reload, since both call finishRefresh
     * on this layout.
     */
    public void setRefreshLayout(ViewPagerSwipeRefreshLayout layout) {
        refreshLayout = layout;
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Runs only after the adapter exists. A non-empty list hides the empty view; an empty one
     * shows the no-data text with type 3, so its click reloads, or opens VIP for listType 4 while
     * vipPrompt is true.
     */
    void updateEmptyState() {
        if (userAdapter.getSize() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setMessage(ResUtils.getString(R.string.empty_data_tip3));
            emptyView.setSubMessage(0);
            emptyView.setDuideType(3, false);
        }
    }

    public EntryItem getLastItem() {
        int count = getUserCount();
        if (count > 0)
            return userAdapter.getItem(count - 1);

        return null;
    }

    /**
     * Prepares pageParam for a load and reports whether to start it. Type -1 resets count and
     * timestamp to 0. Type 1 needs hasMore and at least one row, then sends the row count and the
     * last row's id: with 20 rows whose last id is 9051, count is 20 and timestamp 9051. Any other
     * type returns false after still storing the level and clearing refreshing.
     */
    private boolean prepareLoad(int loadType) {
        if (loadType == 1 && !hasMore)
            return false;

        refreshing = false;

        pageParam.setLevel(loadType);
        if (loadType == -1) {
            pageParam.count = 0;
            pageParam.timestamp = 0;
        } else if (loadType == 1) {
            pageParam.count = getUserCount();
            pageParam.timestamp = 0;
            if (pageParam.count <= 0)
                return false;

            EntryItem item = getLastItem();
            if (item != null) pageParam.timestamp = item.id;
        } else {
            return false;
        }

        return true;
    }

    /**
     * Merges a page by load type: -1 replaces the rows, 0 prepends and anything else appends, but
     * only when the header's count is positive and entries are present. The header's enabled flag
     * becomes hasMore and picks the footer state, and a missing result or header ends load-more.
     * Either way the empty state is recomputed.
     */
    private synchronized void onPageLoaded(int loadType, EntryList result) {
        if (result != null && result.header != null) {
            hasMore = result.header.enabled;
            if (result.header.count > 0 && result.entries != null && result.entries.size() > 0) {
                if (loadType == -1)
                    userAdapter.setNewData(result.entries);
                else if (loadType == 0)
                    userAdapter.addData(0, result.entries);
                else
                    userAdapter.addData(result.entries);
            }
            if (!result.header.enabled) {
                userAdapter.loadMoreEnd();
            } else {
                userAdapter.loadMoreComplete();
            }
            updateEmptyState();
        } else {
            userAdapter.loadMoreEnd();
            updateEmptyState();
        }
    }

    /**
     * Uses the same two-role pattern as pageCallback. The first call sends the relation change and
     * skips keys that are not RelationParams; the second shows a success tip when the tag is true,
     * or the key's message otherwise.
     */
    TaskListener followCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                if (!(task.getKey() instanceof RelationParams))
                    return;

                Task result = UserRequests.updateUserFlag((RelationParams) task.getKey());
                task.getOwnerQueue().addResult(result);
                task.getOwnerQueue().cancel();
            } else {
                if ((Boolean) task.getTag()) {
                    Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.relation_set_cancel_succeed));
                } else {
                    Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                }
            }
        }
    };

    /**
     * Asks for confirmation and, on OK, queues a single task keyed by params that carry userId, a
     * cleared flag and setFollow; cancel or other picks do nothing.
     */
    void confirmUserAction(final long userId) {
        SelectDialog2 dialog = getProgressDialog();
        dialog.setBodyTextRes(R.string.relation_set_confirm);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick picked, SelectDialog2 dialog, Object data1, Object data2) {
                if (picked == DialogPick.ok) {
                    RelationParams params = new RelationParams();
                    params.setId(userId);
                    params.setFlagged(false);
                    params.setFollow();

                    Task task = new Task();
                    task.setKey(params);

                    TaskQueue taskQueue = new TaskQueue();
                    taskQueue.addTask(task);
                    taskQueue.setConsumers(followCallback, followCallback);
                    taskQueue.start();
                }
            }
        });
        dialog.setCallbackOnCancel(true);
        dialog.show();
    }
}
