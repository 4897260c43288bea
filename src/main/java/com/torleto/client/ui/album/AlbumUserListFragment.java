/*
 * Shows a paged list of the users tied to one user's gift or gratuity records, chosen by listType,
 * and filtered to photo, sound or video records by sortType. setUserId, setListType and
 * setSortType must be called before init, because init reads all three to fill the shared request
 * parameters and closes the activity if any is out of range. Each load creates a TaskQueue whose
 * callback builds the request, and later receives a failure message or a Group of items. The items
 * are written into the adapter using the level stored in requestParams: -1 replaces the list and 1
 * appends a page. Load-more asks prepareRequest for the next page, which reads the adapter's size
 * and the last item's timestamp.
 */
package com.torleto.client.ui.album;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.api.RewardApi;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.entity.course.Group;
import com.torleto.client.model.param.GiftMediaParams;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.user.AlbumUserListAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.tools.ResUtils;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import java.util.List;

public class AlbumUserListFragment extends DialogBaseController {

    /**
     * Doubles as loading indicator, error display with a reload prompt, and "nothing here"
     * message; clicking it retries the last request.
     */
    private EmptyDataDuideUser emptyView = null;

    private RecyclerView listView;
    private AlbumUserListAdapter userAdapter = null;
    /**
     * 1 selects the gift page request and 2 the gratuity list; 0 until setListType is called.
     */
    private int listType = 0;
    /**
     * 1 photo, 2 sound, 3 video; any other value fails the check in init.
     */
    private int sortType = 0;
    private long userId= 0;
    /**
     * Taken from the last response header's enabled flag; once false, prepareRequest(1) refuses
     * further pages.
     */
    private boolean hasMore = true;
    private boolean finished = false;
    private String lastMessage = "";
    /**
     * Shared by every request: prepareRequest writes the paging fields and level, and the callback
     * later reads the level back to decide how to merge results.
     */
    protected GiftMediaParams requestParams = new GiftMediaParams();

    private boolean loading = false;

    /**
     * Used as both consumers of each queue, so it runs once for the initial hand-off (fromHandler
     * false) and again with the outcome, where tag false carries an error message in the key and
     * tag true carries a Group.
     */
    private TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                // buildRequest runs before the finished check because an unsupported listType sets
                // finished inside it and closes the activity.
                Task requestOut = buildRequest();
                if (finished)
                    return;
                task.getOwnerQueue().addResult(requestOut);
                task.getOwnerQueue().cancel();
            }
            else if (task.getTag() != null) {
                if (task.getTag().equals(false)) {
                    // With items already shown, a failure only pops a tip so the list stays
                    // visible; with an empty list the empty view shows the error and a reload
                    // hint.
                    if(userAdapter != null && userAdapter.getSize() > 0) {
                        Object key = task.getKey();
                        Dialogs.showTipDialog(getActivity(), key == null ? ResUtils.getString(R.string.loading_failed) : key.toString());
                    } else {
                        if (task.getKey() == null) {
                            emptyView.setMessage(ResUtils.getString(R.string.loading_failed));
                        } else {
                            emptyView.setMessage(task.getKey().toString());
                        }
                        emptyView.setSubMessage(R.string.reload);
                        emptyView.setDuideType(1, false);
                    }
                }
                else if (task.getTag().equals(true)) {
                    Group group = (Group) task.getKey();
                    // The adapter is created lazily on the first successful response, so
                    // updateEmptyView and the load-more listener only run once it exists.
                    if (userAdapter == null) {
                        userAdapter = new AlbumUserListAdapter(getActivity(), null);
                        userAdapter.setMode(listType);
                        userAdapter.setOnItemClickListener(itemClickListener);
                        userAdapter.setOnLoadMoreListener(loadMoreListener, listView);
                        listView.setAdapter(userAdapter);
                    }
                    applyResult(requestParams.getLevel(), group);
                }
            }
        }
    };

    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            if (prepareRequest(1)) {
                loadData();
            }
            else {
                // Passing true to loadMoreEnd in BaseQuickAdapter hides the end-of-list footer
                // instead of showing it.
                userAdapter.loadMoreEnd(true);
            }
        }
    };

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            FullCourseItem item = (FullCourseItem) baseQuickAdapter.getItem(position);
            if (item != null) {
                // Opens the profile of the tapped item's owner, with index 0 passed in the intent.
                TagNavigator.openTag(getActivity(), ServerTag.open_userInfo,
                        IntentFactory.intentWithIdIndex(item.owner, 0));
            }
        }
    };

    public AlbumUserListFragment(BaseActivity activity) {
        super(activity);
    }

    /**
     * Returns 0 when there is no adapter yet or its data is null or empty.
     */
    private int getAdapterCount() {
        if (userAdapter != null) {
            List items = userAdapter.getData();
            if (items != null && items.size() > 0)
                return items.size();
        }
        return 0;
    }

    private void loadData() {
        // A new queue per load; nothing tracks earlier queues, so overlapping loads are not
        // cancelled here.
        TaskQueue rootTask = new TaskQueue();
        rootTask.setConsumers(loadCallback, loadCallback);
        rootTask.start();
    }


    private Task buildRequest() {
        switch (listType) {
            case 1:
                return RewardApi.getGratuityPage(requestParams);
            case 2:
                return RewardApi.getGratuityList(requestParams);
            default:
                // Setting finished stops the callback from queuing a null request.
                finished = true;
                getActivity().finish();
                return null;
        }
    }

    private void showFirstPage() {
        emptyView.clearDuide();

        emptyView.setVisibility(View.VISIBLE);
        // Level -1 zeroes count and timestamp so the server returns the first page.
        prepareRequest(-1);
        loadData();
    }


    private void initViews() {
        emptyView = (EmptyDataDuideUser) findView(R.id.empty_view);
        listView = (RecyclerView) findView(R.id.list_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1);
        dividerItemDecoration.setHideLastDivider(true);
        listView.addItemDecoration(dividerItemDecoration);

        emptyView.setAttachedView(listView);
        emptyView.clearDuide();

        // Retries with requestParams as left by the last prepareRequest, so a failed next page is
        // asked for again rather than the first page.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyView.clearDuide();
                loadData();
            }
        });

    }

    public void refresh() {
        // loading is set at the start of init, so this returns early once init has begun.
        if (loading)
            return;
        init(null);
    }

    void updateEmptyView() {
        if (userAdapter.getSize() > 0) {
            emptyView.setVisibility(View.GONE);
        }
        else {
            emptyView.setMessage(ResUtils.formatResString(R.string.bracket_nothing2));
            emptyView.setSubMessage(0);
            emptyView.setDuideType(3, false);
        }
    }

    public FullCourseItem getLastItem() {
        int count = getAdapterCount();
        if (count > 0) {
            return userAdapter.getItem(count - 1);
        }
        return null;
    }

    // level: -1 resets the list, 1 loads the next page after the last item
    private boolean prepareRequest(int level) {
        if (level == 1 && !hasMore)
            return false;

        requestParams.setLevel(level);
        switch (level) {
            case -1:
                requestParams.count = 0;
                requestParams.timestamp = 0;
                break;
            case 1:
                requestParams.count = getAdapterCount();
                requestParams.timestamp = 0;
                if (requestParams.count <= 0) {
                    return false;
                }
                FullCourseItem lastItem = getLastItem();
                if (lastItem != null) {
                    requestParams.timestamp = lastItem.updatedAt2;
                }
                break;
            default:
                return  false;
        }
        return true;
    }

    public void setSortType(int type) {
        sortType = type;
    }

    public void setListType(int type) {
        listType = type;
    }

    @Override
    public void init(Object data) {
        loading = true;
        inflateLayout(R.layout.f_list_of_users);
        // The check below reads this end time back, so a userId of 0 or less fails it.
        requestParams.setEndTime(userId);
        switch (listType) {
            case 1:
                requestParams.setGift();
                lastMessage = ResUtils.getString(R.string.tip_receive);
                break;
            case 2:
                requestParams.setGratuity();
                lastMessage = ResUtils.getString(R.string.tip_tip);
                break;
        }

        switch (sortType) {
            case 1:
                requestParams.setPhoto();
                break;
            case 2:
                requestParams.setSound();
                break;
            case 3:
                requestParams.setVideo();
                break;
        }
        // Example: listType 3 matches no case above, so no list setter runs, this check fails, and
        // a parameter error is shown before the activity closes.
        if (requestParams.getEndTime() <= 0 || listType <= 0 || listType > 2 || sortType <= 0 || sortType > 3) {
            Dialogs.showMessage(getActivity(), R.string.loading_paremeter_error);
            getActivity().finish();
            return;
        }

        initViews();
        showFirstPage();
    }


    public void setUserId(long userId) {
        this.userId = userId;
    }


    /**
     * Items are merged only when the header count and the item list are both non-empty. Level -1
     * replaces the data, 0 inserts at the top, and anything else appends. A null group or header,
     * or enabled false, ends load-more. In every case the empty view is updated afterwards.
     */
    private synchronized void applyResult(int level, Group group) {
        if (group != null && group.header != null) {
            hasMore = group.header.enabled;
            if (group.header.count > 0 && group.items != null && group.items.size() > 0) {
                switch (level) {
                    case -1:
                        userAdapter.setNewData(group.items);
                        break;
                    case 0:
                        userAdapter.addData(0, group.items);
                        break;
                    default:
                        userAdapter.addData(group.items);
                        break;
                }
            }

            if (group.header.enabled) {
                userAdapter.loadMoreComplete();
                updateEmptyView();
                return;
            }
        }
        userAdapter.loadMoreEnd();
        updateEmptyView();
    }
}
