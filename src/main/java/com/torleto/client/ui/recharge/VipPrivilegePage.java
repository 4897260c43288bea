/*
 * Lists the privileges that apply to a level passed in the intent extra "type"; only levels 1 to 4
 * open the page, and any other level shows a message and closes it. A queued background task tries
 * cached profile data first and asks the server only when the cache has no courses. The courses
 * are filtered by level before the adapter is updated on the UI side through post. Tapping an item
 * opens its detail page through TagNavigator, and tapping the empty view reloads.
 */
package com.torleto.client.ui.recharge;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.storage.ProfileCache;
import com.torleto.client.entity.course.Course;
import com.torleto.client.entity.course.CourseList;
import com.torleto.client.api.PaymentService;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.user.VipPrivilegeListAdapter;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.tools.AppLogs;
import com.dravirix.packet.R;

import java.util.ArrayList;

public class VipPrivilegePage extends ClientPage {
    private RecyclerView recyclerView;
    private VipPrivilegeListAdapter privilegeAdapter;
    EmptyDataDuideUser emptyView;
    public VipPrivilegePage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Set from the intent in init; showPrivileges keeps only courses whose state is at or below
     * it.
     */
    int userLevel=0;

    @Override
    public void markResumed() {
        // Each resume starts another load, in addition to the one init starts.
        loadData();
        super.markResumed();
    }

    private void loadData() {
        emptyView.clearDuide();
        TaskQueue t = new TaskQueue();
        t.setConsumer(loadCallback);
        t.start();
    }

    /**
     * Cached data with at least one course skips the server. Otherwise the server is asked unless
     * the activity has become inactive. A successful task, or a failed one whose value equals
     * true, shows the returned list; any other failure hides the empty view if the adapter already
     * has items, and otherwise sets guide icon 1.
     */
    TaskListener loadCallback =new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (task.fromHandler)
                return;
            try {
                final CourseList courses = ProfileCache.loadProfile();
                if (courses !=null && courses.courseCount() >0) {
                    showPrivileges(courses, true);
                    return;
                }
                if (getActivity().isInactive())
                    return;
                Task t = PaymentService.fetchAccountInfo();
                if (getActivity().isInactive())
                    return;
                if ((Boolean)(t.getTag())) {
                    showPrivileges((CourseList)t.getKey(), false);
                    return;
                }
                if (t.getValue() != null && t.getValue().equals(true))
                    showPrivileges((CourseList)t.getKey(), false);
                else {
                    try {
                        // View changes are posted rather than made directly, because this callback
                        // runs as a queued task.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (privilegeAdapter.getSize() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setDuideIco(1);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
            catch(Exception e){
                AppLogs.logException(e);
            }
        }
    };

    private void bindListeners() {

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        privilegeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, final View view, int position) {
                Course c= (Course) privilegeAdapter.getItem(position);
                if (c!=null) {
                    TagNavigator.openTag(getActivity(), ServerTag.open_vipPrivilegItemInfo, IntentFactory.intentForIdString(c.id));
                }
            }
        });
        this.findView(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initViews() {

        emptyView = (EmptyDataDuideUser) findView(R.id.emptyView);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1);
        dividerItemDecoration.setShowLastDivider(true);
        recyclerView.addItemDecoration(dividerItemDecoration);
        emptyView.setAttachedView(recyclerView);
        recyclerView.setAdapter(privilegeAdapter = new VipPrivilegeListAdapter(getActivity(), 0));
    }

    @Override
    public void init(Object param) {
        userLevel=getIntent().getIntExtra("type", 0);
        if (userLevel>0 && userLevel<5) {
            inflateLayout(R.layout.activity_vip_privilege);
            initViews();
            bindListeners();
            loadData();
        }
        else {
            Dialogs.showMessage(getActivity(), R.string.em_string_pay_vip_invalid2);
            getActivity().finish();
        }
    }

    /**
     * Filters on the calling thread and posts only the view update; for example, with userLevel 2,
     * courses of state 1 and 2 are kept and state 3 is dropped. An empty result sets guide icon 3
     * and leaves the adapter's existing data in place.
     */
    void showPrivileges(CourseList courses, boolean fromCache) {
        ArrayList<Course> a=new ArrayList<>();
        for (Course c: courses.courses) {
            if (c.state<=userLevel)
                a.add(c);
        }
        final ArrayList<Course> list=a;
        post(new Runnable() {
            @Override
            public void run() {
                if (list.size()>0) {
                    privilegeAdapter.setNewData(list);
                    emptyView.setVisibility(View.GONE);
                }
                else {
                    emptyView.setDuideIco(3);
                }
            }
        });
    }

}
