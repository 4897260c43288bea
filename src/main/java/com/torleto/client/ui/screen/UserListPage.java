/*
 * Shows a paged list of users tied to one target, drawn from one of five sources picked by
 * listType: 1 is a record list, 2 an order page, and 3 to 5 reward records for photo, video or
 * sound. init reads the type and end time from the intent, builds the views, starts the first load
 * and binds the title half a second later. Each load goes through requestData, whose dataCallback
 * builds the request for the current listType and passes the result to onDataLoaded, which
 * replaces or extends the adapter's rows. Paging state lives in params (level, count, timestamp)
 * and in hasMore, which prepareLoadPage and onDataLoaded share.
 */
package com.torleto.client.ui.screen;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.JsonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.data.api.ForumApi;
import com.torleto.client.data.api.OrderApi;
import com.torleto.client.api.RewardApi;
import com.torleto.client.api.DataLoader;
import com.torleto.client.entity.text.ArticleInfo;
import com.torleto.client.entity.room.detail.CotericPaperDetail;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.GiftMediaParams;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.adapter.WorkUserListAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.PaperTitleFlagList;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class UserListPage extends DialogBaseController
{

    private RecyclerView recyclerView = null;
    private EmptyDataDuideUser emptyView = null;

    /**
     * Created on the first successful load, so code that can run before that, such as the failure
     * branch of dataCallback, checks it for null.
     */
    private WorkUserListAdapter adapter = null;

    /**
     * Header title text, which bindTitle sets to the list title followed by the user-list label.
     */
    private TextView infoText;
    /**
     * Header holding the item title and flags; compact mode hides it and bindInfo shows it.
     */
    RelativeLayout headerLayout = null;
    /**
     * Selects the data source and the title. Values 1 to 5 are handled; any other value makes
     * buildRequest and bindTitle close the activity. It is set by setListType or read from the
     * intent's type extra in init.
     */
    private int listType = 0;
    /**
     * Fallback end time that init uses when the intent carries no end-time extra.
     */
    private long targetId = 0;

    /**
     * Full-screen variant: the header stays visible and init always takes listType from the
     * intent.
     */
    public UserListPage(BaseActivity runtimeActivity)
    {
        this(runtimeActivity, false);
    }

    /**
     * Rows already in the adapter, or 0 when the adapter or its data is missing; prepareLoadPage
     * uses this count as the offset for the next page.
     */
    private int getItemCount()
    {
        if (adapter != null)
        {
            List lst = adapter.getData();
            if (lst != null && lst.size() > 0)
            {
                return lst.size();
            }
        }
        return 0;
    }

    /**
     * Whether the server reported more pages. It starts true so the first load-more is allowed,
     * and onDataLoaded then copies header.enabled into it.
     */
    private boolean hasMore = true;



    /**
     * Each call starts a fresh TaskQueue with dataCallback as both consumers, so the request is
     * built from whatever params hold at that moment; prepareLoadPage must therefore run first.
     */
    private void requestData()
    {
        TaskQueue queue = new TaskQueue();
        queue.setConsumers(dataCallback, dataCallback);
        queue.start();
    }

    /**
     * Set when the activity is closed for an unknown listType, so dataCallback stops queuing
     * requests.
     */
    private boolean finishing = false;

    /**
     * Builds the request for the current listType from the shared params. Types 3 to 5 cast params
     * to GiftMediaParams, which relies on init creating that subclass for exactly those types, and
     * set the media kind before the call. Any other type returns null and closes the activity.
     */
    private Task buildRequest()
    {
        Task task = null;
        switch (listType)
        {
            case 1:
                task = DataLoader.fetchRecordList(params);
                break;
            case 2:
                task = OrderApi.loadOrderPage(params);
                break;
            case 3:
            {
                ((GiftMediaParams) params).setPhoto();
                task = RewardApi.getReckonRecords((GiftMediaParams) params);
            }
            break;
            case 4:
            {
                ((GiftMediaParams) params).setVideo();
                task = RewardApi.getReckonRecords((GiftMediaParams) params);
            }
            break;
            case 5:
            {
                ((GiftMediaParams) params).setSound();
                task = RewardApi.getReckonRecords((GiftMediaParams) params);
            }
            break;
            default:
                finishing = true;
                getActivity().finish();
                break;
        }
        return task;
    }


    /**
     * Handles both sides of a load. A call that does not come from the handler builds the request
     * and hands it to the owning queue. A handler call carries the outcome: the tag is the success
     * flag and the key holds either the EntryList or an error message.
     */
    private TaskListener dataCallback = new TaskListener()
    {
        @Override
        public void onTaskDone(Task task)
        {
            if (!task.fromHandler)
            {
                // buildRequest may set finishing, so the flag is checked only after it returns.
                Task next = buildRequest();
                if (finishing)
                {
                    return;
                }
                task.getOwnerQueue().addResult(next);
                task.getOwnerQueue().cancel();
            } else
            {
                // Without a tag there is no outcome to show.
                if (task.getTag() == null)
                {
                    return;
                }
                if (task.getTag().equals(false))
                {
                    // With no rows on screen, the error goes into the empty view with a retry
                    // hint. Once rows are shown, it appears as a tip dialog and the existing rows
                    // stay in place.
                    if (adapter == null || adapter.getSize() <= 0)
                    {
                        // A null key falls back to the generic network-unavailable message.
                        if (task.getKey() == null)
                        {
                            emptyView.setMessage(ResUtils.getString(R.string.network_not_available));
                        } else
                        {
                            emptyView.setMessage(task.getKey().toString());
                        }

                        emptyView.setSubMessage(R.string.try_again);
                        emptyView.setDuideType(1, false);
                    } else
                    {
                        Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    }

                } else if (task.getTag().equals(true))
                {
                    EntryList data = (EntryList) task.getKey();
                    // The first success creates the adapter and wires click and load-more
                    // handling; later loads reuse it.
                    if (adapter == null)
                    {
                        adapter = new WorkUserListAdapter(getActivity(), null, false);
                        adapter.setOnItemClickListener(itemClickListener);
                        adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
                        recyclerView.setAdapter(adapter);
                    }
                    // The level that prepareLoadPage stored before this request tells onDataLoaded
                    // whether to replace, prepend or append.
                    onDataLoaded(params.getLevel(), data);
                }
            }
        }
    };
    /**
     * Fires when the list reaches its end. It requests the next page, or ends loading when
     * prepareLoadPage refuses because no pages remain or there are no rows to page from.
     */
    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener()
    {
        @Override
        public void onLoadMoreRequested()
        {
            if (prepareLoadPage(1))
            {
                requestData();
            } else
            {
                adapter.loadMoreEnd(true);
            }
        }
    };

    /**
     * Opens the user profile for the tapped row, passing its detail value with index 0; a position
     * with no item is ignored.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position)
        {
            EntryItem item = (EntryItem) adapter.getItem(position);
            if (item != null)
            {
                TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(item.detail, 0));
            }
        }
    };


    /**
     * Reloads from the start: level -1 with count and timestamp reset, so the result replaces the
     * adapter's data.
     */
    private void refresh()
    {
        emptyView.clearDuide();
        emptyView.setVisibility(View.VISIBLE);
        prepareLoadPage(-1);
        requestData();
    }



    /**
     * Binds the views, sets up a vertical list with a divider after every row including the last,
     * and ties the empty view to the list.
     */
    private void initViews()
    {
        emptyView = (EmptyDataDuideUser) findView(R.id.emptyview);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        infoText = (TextView) findView(R.id.activity_title);
        headerLayout = (RelativeLayout) findView(R.id.headerLayout);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(manager);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), 1);
        divider.setShowLastDivider(true);

        recyclerView.addItemDecoration(divider);
        emptyView.setAttachedView(recyclerView);
        emptyView.clearDuide();
        // Tapping the empty view retries with the current params, so it repeats the last kind of
        // load rather than forcing a refresh.
        emptyView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestData();
            }
        });

        findView(R.id.finish_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
        // Compact mode drops the header and the rounded background.
        if (compact)
        {
            headerLayout.setVisibility(View.GONE);
            findView(R.id.recyclerRoundBg).setVisibility(View.GONE);
        }
    }

    /**
     * Lets a host start the page on demand; init sets started, so this path runs init at most
     * once.
     */
    public void startIfNeeded()
    {
        if (!started)
        {
            init(null);
        }
    }

    /**
     * Called after every load, once the adapter exists. If there are rows the empty view is
     * hidden; if not, it shows the empty-list message with no sub-message.
     */
    void updateEmptyState()
    {
        if (adapter.getSize() > 0)
        {
            emptyView.setVisibility(View.GONE);
        } else
        {
            emptyView.setMessage(ResUtils.formatResString(R.string.list_empty));
            emptyView.setSubMessage(0);
            emptyView.setDuideType(3, false);
        }
    }


    private String title = "";

    /**
     * Sets the header text for each listType. Types 1 and 2 also parse the intent's info JSON into
     * an ArticleInfo or a RoomDetail and pass it to bindInfo. It runs from a delayed post in init,
     * after the views exist.
     */
    void bindTitle()
    {
        switch (listType)
        {
            case 1:
                title = ResUtils.getString(R.string.welfare_people);
                infoText.setText(title + ResUtils.getString(R.string.user_lists));
                bindInfo(JsonUtils.fromJson(getIntent().getStringExtra("info"), ArticleInfo.class));
                break;
            case 2:
                title = ResUtils.getString(R.string.money_people);
                infoText.setText(title + ResUtils.getString(R.string.user_lists));
                bindInfo(JsonUtils.fromJson(getIntent().getStringExtra("info"), RoomDetail.class));
                break;
            case 3:
            {
                title = ResUtils.getString(R.string.money_people);
                infoText.setText(title + ResUtils.getString(R.string.user_lists));
            }
            break;
            case 4:
            {
                title = ResUtils.getString(R.string.money_people);
                infoText.setText(title + ResUtils.getString(R.string.user_lists));
            }
            break;
            case 5:
            {
                title = ResUtils.getString(R.string.money_people);
                infoText.setText(title + ResUtils.getString(R.string.user_lists));
            }
            break;
            default:
                finishing = true;
                getActivity().finish();
                break;
        }
    }

    /**
     * When compact is true, a listType already set through setListType is kept instead of the
     * intent's type.
     */
    public UserListPage(BaseActivity runtimeActivity, boolean compact)
    {
        super(runtimeActivity);
        this.compact = compact;
    }

    boolean compact = false;
    /**
     * Paging request state shared by prepareLoadPage, buildRequest and dataCallback; init chooses
     * its class from listType.
     */
    protected CommonParams params = null;

    /**
     * Fills params for the next request and reports whether one should be sent. Level -1 starts
     * over with count and timestamp set to 0. Level 1 pages onward: count is the number of rows
     * shown and timestamp is the id of the last row, so 20 rows whose last id is 9876 send count
     * 20 and timestamp 9876. Level 1 refuses when hasMore is false or the list is empty.
     */
    private boolean prepareLoadPage(int level)
    {

        if (level == 1 && !hasMore)
        {
            return false;
        }
        params.setLevel(level);
        switch (level)
        {
            case -1:
            {
                params.count = 0;
                params.timestamp = 0;
                break;
            }
            case 1:
            {
                params.count = getItemCount();
                params.timestamp = 0;
                if (params.count <= 0)
                {
                    return false;
                }
                int itemCount = getItemCount();
                if (itemCount > 0)
                {
                    EntryItem entry = adapter.getItem(itemCount - 1);
                    if (entry != null)
                    {

                        params.timestamp = entry.id;
                    }
                }
                break;
            }

            default:
            {
                return false;
            }

        }
        return true;
    }

    /**
     * Fills the header from an ArticleInfo or a CotericPaperDetail. Each tag equal to 1 shows its
     * flag, the title is rendered through FaceHelper, and the header is made visible. Null and
     * other types leave the header unchanged.
     */
    void bindInfo(Object data)
    {

        if (data != null)
        {
            if (data instanceof ArticleInfo)
            {

                ArticleInfo articleInfo = (ArticleInfo) (data);
                if (articleInfo != null)
                {

                    PaperTitleFlagList titleFlag = (PaperTitleFlagList) findView(R.id.title_group);

                    if (articleInfo.secondTag == 1)
                    {
                        titleFlag.showSecondTag();
                    }
                    if (articleInfo.thirdTag == 1)
                    {
                        titleFlag.showThirdTag();
                    }
                    if (articleInfo.firstTag == 1)
                    {
                        titleFlag.showFirstTag();
                    }
                    FaceHelper.setDefaultFaceText((TextView) findView(R.id.notice_tittle), articleInfo.title);
                } else
                {

                    String title = getIntent().getStringExtra("title");
                    if (TextUtils.isEmpty(title))
                    {
                        return;
                    }


                    FaceHelper.setDefaultFaceText((TextView) findView(R.id.notice_tittle), title);
                }
                headerLayout.setVisibility(View.VISIBLE);
            } else if (data instanceof CotericPaperDetail)
            {

                CotericPaperDetail cotericPaperDetail = (CotericPaperDetail) data;
                if (cotericPaperDetail != null)
                {
                    PaperTitleFlagList titleFlag = (PaperTitleFlagList) findView(R.id.title_group);

                    if (cotericPaperDetail.secondTag == 1)
                    {
                        titleFlag.showSecondTag();
                    }
                    if (cotericPaperDetail.thirdTag == 1)
                    {
                        titleFlag.showThirdTag();
                    }
                    if (cotericPaperDetail.firstTag == 1)
                    {
                        titleFlag.showFirstTag();
                    }
                    FaceHelper.setDefaultFaceText((TextView) findView(R.id.notice_tittle), cotericPaperDetail.title);
                } else
                {
                    String title = getIntent().getStringExtra("title");
                    if (TextUtils.isEmpty(title))
                    {
                        return;
                    }
                    FaceHelper.setDefaultFaceText((TextView) findView(R.id.notice_tittle), title);
                }
                headerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In compact mode this takes effect only if called before init; otherwise init replaces it
     * with the intent's type.
     */
    public void setListType(int listType)
    {
        this.listType = listType;
    }

    /**
     * Must run before any load, because it creates params and the views. The page closes with a
     * message when the end time is not positive or no type was found. bindTitle is posted to run
     * 500 ms later.
     */
    @Override
    public void init(Object param)
    {
        started = true;

        inflateLayout(R.layout.act_work_used_lists);
        if (!compact || listType < 1)
        {
            listType = this.getIntent().getIntExtra("type", 0);
        }
        // Reward list types need GiftMediaParams because buildRequest casts params to it.
        if (listType == 3 || listType == 4 || listType == 5)
        {
            params = new GiftMediaParams();
        } else
        {
            params = new CommonParams();
        }
        // The end time comes from the intent and falls back to targetId, so setTargetId must be
        // called before init to have any effect.
        params.setEndTime(this.getIntent().getLongExtra("", targetId));
        if (params.getEndTime() <= 0 || listType <= 0)
        {
            Dialogs.showMessage(this.getActivity(), R.string.dati_info_null);
            this.getActivity().finish();
            return;
        }
        initViews();
        refresh();

        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                bindTitle();
            }
        }, 500);
    }

    public void setTargetId(long targetId)
    {
        this.targetId = targetId;
    }

    /**
     * Guards startIfNeeded; init sets it first thing.
     */
    private boolean started = false;

    // level -1 replaces the list, 0 prepends, anything else appends
    private synchronized void onDataLoaded(int level, EntryList data)
    {
        // A null result or a null header ends paging. Otherwise hasMore follows header.enabled,
        // and rows change only when the header count is positive and entries is non-empty, so an
        // empty page leaves the rows as they are.
        if (data != null && data.header != null)
        {
            hasMore = data.header.enabled;


            if (data.header.count > 0 && data.entries != null && data.entries.size() > 0)
            {
                if (level == -1)
                {
                    adapter.setNewData(data.entries);
                } else if (level == 0)
                {
                    adapter.addData(0, data.entries);
                } else
                {
                    adapter.addData(data.entries);
                }

            }
            // If more pages exist, load-more is re-armed. Otherwise loading ends below, and that
            // path also covers null data.
            if (data.header.enabled)
            {
                adapter.loadMoreComplete();
                updateEmptyState();
                return;
            }
        }


        adapter.loadMoreEnd();
        updateEmptyState();

    }


}
