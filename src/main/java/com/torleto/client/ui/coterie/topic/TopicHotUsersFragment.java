/*
 * Shows a coterie header and a paged list of hot users for one coterie id, taken from the
 * launching intent. init validates the intent, inflates the layout, then initViews starts the
 * first load and bindTopicInfo fills the header. Each load builds a new TaskQueue whose one
 * listener does two jobs: it runs DataService.loadPage with the shared requestParam, and on the
 * result pass it binds the entries or shows an error. Reaching the end of the list refills
 * requestParam with the current item count and the last item's id, and loads again until the
 * server reports no more.
 */
package com.torleto.client.ui.coterie.topic;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.api.DataService;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.coterie.TopicHotUserListAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.CircleImageView;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.client.entity.room.RoomSummaryList;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.ui.Dialogs;
import com.torleto.platform.tools.ResUtils;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.JsonUtils;

import java.util.List;

public class TopicHotUsersFragment extends DialogBaseController{
    private TextView titleView;
    private RecyclerView recyclerView;
    private EmptyDataDuideUser emptyView;
    private TopicHotUserListAdapter adapter;

    /**
     * Built in initArgs either from the JSON extra or from separate extras; its id becomes
     * requestParam's start time.
     */
    private TopicInfo coterieInfo;                          //圈子信息
    private CircleImageView avatarView;
    private TextView fansCountView;
    private TextView topicCountView;

    /**
     * Copied from the enabled flag of each response's user block; once false, fillRequestParams
     * refuses every level, so no further page is requested.
     */
    private boolean hasMore = true;
    /**
     * 请求的参数
     */
    protected CommonParams requestParam=new CommonParams();
    /**
     * Serves as both consumers of the queue built in loadData, and shares requestParam with
     * fillRequestParams and bindHotUsers. When fromHandler is false it performs the request, hands
     * the result task to the owning queue and cancels that queue. On the handler pass the tag
     * tells whether the load succeeded, and the key carries either the error text or the
     * RoomSummaryList.
     */
    private TaskListener _t_Bind = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                Task _task =DataService.loadPage(requestParam);
                task.getOwnerQueue().addResult(_task);
                task.getOwnerQueue().cancel();
            } else {
                if (task.getTag() != null) {
                    if (task.getTag().equals(false)) {
                        // A failed load with items already on screen keeps them and pops a tip.
                        // With an empty list the error goes into the empty view instead, falling
                        // back to the generic network message when no text came back.
                        if (adapter!=null&&adapter.getSize() > 0) {
                            Dialogs.showTipDialog(getActivity(), task.getKey() == null
                                    ? ResUtils.getString(R.string.error_netconnect)
                                    : task.getKey().toString());
                        } else {
                            if (task.getKey() == null)
                                emptyView.setMessage(ResUtils.getString(R.string.error_netconnect));
                            else
                                emptyView.setMessage(task.getKey().toString());
                            emptyView.setSubMessage(R.string.str_loadingerror);
                            emptyView.setDuideType(1, false);
                        }
                    } else if (task.getTag().equals(true)) {                                      //绑定数据
                        // The adapter is only created on the first successful result, so
                        // getDataCount and the load-more listener see null until then.
                        if (adapter == null) {
                            adapter = new TopicHotUserListAdapter(getActivity(), null);
                            adapter.setOnItemClickListener(itemClickListener);
                            adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
                            recyclerView.setAdapter(adapter);
                        }
                        // The level stored by the last fillRequestParams call decides how the
                        // entries are merged.
                        bindHotUsers(requestParam.getLevel(),(RoomSummaryList) task.getKey());
                    }
                    // Runs after both failure and success so the load-more footer leaves its
                    // loading state.
                    if(adapter!=null)
                        adapter.loadMoreComplete();
                }
            }
        }
    };

    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // Ends paging without a footer when hasMore is false or the list is still empty.
            if (fillRequestParams(1))
                loadData();
            else
                adapter.loadMoreEnd(true);
        }
    };

    public TopicHotUsersFragment(BaseActivity activity) {
        super(activity);
    }


    /**
     * Prefers the JSON extra; the plain id extra is read only when that extra is absent or fails
     * to parse. A missing or non-positive id shows an error, finishes the activity and returns
     * false, so init stops before inflating the layout.
     */
    private boolean initArgs(){
        long coterieId=0;
        String info=getIntent().getStringExtra("info");
        if(!TextUtils.isEmpty(info)) {
            coterieInfo = JsonUtils.fromJson(info, TopicInfo.class);
            if(coterieInfo!=null)
                coterieId=coterieInfo.id;
        }
        if(coterieInfo==null) {
            coterieId=getIntent().getLongExtra("id", 0);
        }
        if(coterieId<=0){
            Dialogs.showMessage(getActivity(),R.string.error_param);
            getActivity().finish();
            return false;
        }
        // Without JSON, the header is assembled from separate title, remark and icon extras.
        if(coterieInfo==null){
            coterieInfo=new TopicInfo();
            coterieInfo.id=coterieId;
            coterieInfo.title=getIntent().getStringExtra("title");
            coterieInfo.remark=getIntent().getStringExtra("remark");
            coterieInfo.iconUrl=getIntent().getStringExtra("icoUrl");
        }
        requestParam.setStartTime(coterieInfo.id);
        return true;
    }
    private void initViews(){
        avatarView=(CircleImageView)findView(R.id.coterie_avatar);
        titleView=(TextView)findView(R.id.coterie_info_title);
        fansCountView=(TextView)findView(R.id.coterie_info_members);
        topicCountView=(TextView)findView(R.id.coterie_info_subject);

        emptyView=(EmptyDataDuideUser)findView(R.id.emptyView);
        recyclerView=(RecyclerView)findView(R.id.tags_list);
        LinearLayoutManager manager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), 1);
        decoration.setHideLastDivider(true);
        recyclerView.addItemDecoration(decoration);

        emptyView.setAttachedView(recyclerView);
        emptyView.clearDuide();
        // Tapping the empty view retries with whatever level requestParam already holds.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.clearDuide();
                loadData();
            }
        });
        emptyView.clearDuide();
        emptyView.setVisibility(View.VISIBLE);

        //加载数据
        fillRequestParams(-1);
        // This first load uses level -1, which always passes because hasMore starts out true.
        loadData();
        findView(R.id.app_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Returns 0 when the adapter is null or holds no data.
     */
    private int getDataCount(){
        BaseQuickAdapter currentAdapter= adapter;
        int count = 0;
        if (currentAdapter != null) {
            List<EntryItem> items=currentAdapter.getData();
            if(items!=null&&items.size()>0)
                return items.size();
        }
        return count;
    }

    private void loadData(){
        TaskQueue tq = new TaskQueue();
        tq.setConsumers(_t_Bind, _t_Bind);
        tq.start();
    }
    /**
     * Level -1 restarts from the beginning with count and timestamp at 0. Level 1 continues after
     * the current list: with 20 items whose last id is 987 it sends count 20 and timestamp 987. An
     * empty list, any other level, or hasMore being false returns false.
     */
    private boolean fillRequestParams(int level) {
        if(!hasMore) return false;
        requestParam.setLevel(level);
        switch(level){
            case -1:
                requestParam.count=0;
                requestParam.timestamp=0;
                break;
            case 1:
                requestParam.count=getDataCount();
                requestParam.timestamp=0;
                if(requestParam.count<=0) return false;
                int count=getDataCount();
                if(count>0) {
                    EntryItem item=adapter.getItem(count-1);
                    if(item!=null)
                        requestParam.timestamp=item.id;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void init(Object inData) {
        if(!initArgs()) return ;
        inflateLayout(R.layout.coterie_hot_layout);
        initViews();
        bindTopicInfo(coterieInfo);
    }


    /**
     * 设置圈子信息
     */
    private void bindTopicInfo(TopicInfo info){
        FaceHelper.setDefaultFaceText(titleView, info.title);
        fansCountView.setText(ResUtils.formatResString(R.string.string_coterie_member,new Object[]{}));
        topicCountView.setText(ResUtils.formatResString(R.string.string_coterie_subject,new Object[]{}));
        ImageLoadHelper.loadObject(getActivity(), 0, avatarView, (Object) coterieInfo.iconUrl);
    }

    /**
     * Opens the tapped entry's user page, building the intent from its detail field at index 0.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            EntryItem item=(EntryItem)adapter.getItem(position);
            if (item != null)
                TagNavigator.openTag(getActivity(), ServerTag.open_userInfo, IntentFactory.intentWithIdIndex(item.detail, 0));
        }
    };

    /**
     * With a user block present, hasMore follows its enabled flag. Entries are merged only when
     * both the count and the list are non-empty: level -1 replaces, level 0 prepends and any other
     * level appends.
     */
    synchronized private void bindHotUsers(int level,RoomSummaryList result) {
        if(result!=null&&result.user!=null) {
            hasMore=result.user.enabled;
            if(result.user.count>0&&result.entries != null&&result.entries.size()>0) {
                if (level == -1) {
                    adapter.setNewData(result.entries);
                } else if (level == 0) {
                    adapter.addData(0,result.entries);
                } else {
                    adapter.addData(result.entries);
                }
            }
            // If more pages are available but nothing is shown yet, it returns early and leaves
            // the empty view as it is.
            if(result.user.enabled && adapter.getSize() == 0) return;
        }

        // Any shown item hides the empty view; otherwise the coterie-empty message appears, also
        // when the result or its user block is null.
        if(adapter.getSize()> 0){        //刷新，并且正处于空视图。直接影藏空数据提示，否则由下面的显示错误内容
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setMessage(R.string.coterie_emptyerror);
            emptyView.setSubMessage(0);
            emptyView.setDuideType(3, false);
        }
    }
}
