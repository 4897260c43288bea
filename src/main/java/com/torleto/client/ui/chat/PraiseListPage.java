package com.torleto.client.ui.chat;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.call.CallStats;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.adapter.message.ChatPraiseListAdapter;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.MLinearLayoutManager;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import java.util.ArrayList;

/**
 * Praise message list read from MessageDao in pages of 20. Each page continues from lastId, the
 * serverId of the last row loaded.
 */
public class PraiseListPage extends ClientPage {
    public PraiseListPage(BaseActivity act) {
        super(act);
        // this listener is created but never registered
		new EventListener(){

            @Override
            public void onEvent(Integer from, Object p1, Object p2) {
				if(p1 instanceof Intent){
					Intent intent = (Intent) p1;
					intent.getLongExtra("uid",0);
					intent.getLongExtra("gid",0);
					intent.getLongExtra("chatRoomId", 0);
					intent.getLongExtra("localId", 0);
					if(intent.getIntExtra("nofince", -1) == 168){
						updatePraise(intent.getLongExtra("localID", 0), intent.getIntExtra("state", 0));
					}
				}
			}
        };
    }
	
    private ChatPraiseListAdapter praiseAdapter;
    private RecyclerView recyclerView;
    private void setupBackButton() {
        findView(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    getActivity().finish();
                }
            });
    }

    /**
     * The first markResumed skips the background refresh, and later ones run it.
     */
    boolean firstLoad = true;
    long lastId = 0;

    /**
     * One listener serves both consumers. The branch with fromHandler false loads data, and the
     * other updates the views.
     */
    private void loadInitial() {
        TaskQueue tq = new TaskQueue();
        tq.setConsumers(loadMoreCallback, loadMoreCallback);
        tq.start();
    }
    BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            loadMore();
        }
    };
    private ArrayList<ChatExtra> praiseList;
    /**
     * The loaded page is kept in praiseList for the view branch. lastId moves to the last row's
     * serverId. Example: a page of 20 ending at serverId 500 makes the next loadMore read rows
     * before 500.
     */
    TaskListener loadMoreCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task p1) {
            if (!p1.fromHandler) {
                praiseList = MessageDao.loadType111Before(lastId, 20);
                if (praiseList != null && praiseList.size() > 0) {
                    lastId = praiseList.get(praiseList.size() - 1).serverId;
                }
                p1.getOwnerQueue().cancel();
                notifyPraiseCount();
            } else {
                praiseAdapter.setNewData(praiseList);
                // An empty first page hides the list and never attaches load-more, so no further
                // pages are requested.
                if (praiseList.size() <= 0) {
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    praiseAdapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
                }
            }
        }
    };

    private void loadMore() {
        TaskQueue tq = new TaskQueue();
        tq.setConsumers(refreshCallback, refreshCallback);
        tq.start();
    }

    /**
     * Appends the next page. The rows travel to the view branch as the tag of a result Task, not
     * through a field.
     */
    TaskListener refreshCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task p1) {
            if (!p1.fromHandler) {
                ArrayList<ChatExtra> data = MessageDao.loadType111Before(lastId, 20);
                if (data != null && data.size() > 0) {
                    lastId = data.get(data.size() - 1).serverId;
                }
                p1.getOwnerQueue().addResult(new Task(data));
                p1.getOwnerQueue().cancel();
            } else {
                ArrayList<ChatExtra> data = (ArrayList<ChatExtra>) p1.getTag();
                // An empty or null page ends load-more and leaves lastId unchanged, while a
                // non-empty one re-enables it.
                if (data != null && data.size() > 0) {
                    praiseAdapter.addData(data);
                    praiseAdapter.loadMoreComplete();
                } else {
                    praiseAdapter.loadMoreEnd();
                }
            }
        }
    };

    private void initList() {
        praiseAdapter = new ChatPraiseListAdapter(getActivity());
		
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        MLinearLayoutManager gmlayoutManager = new MLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(gmlayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), 1);
        divider.setHideLastDivider(true);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(praiseAdapter);
    }

    /**
     * initList must run before loadInitial, because the view branch uses praiseAdapter and
     * recyclerView.
     */
    @Override
    public void init(Object param) {
        inflateLayout(R.layout.activity_like_list);
        initList();
        loadInitial();
        setupBackButton();
    }

    @Override
    public void create() {
        super.create();

    }

    /**
     * Every move to running refreshes the count on a new thread.
     */
    @Override
    public void markRunning() {
        refreshInBackground();
        super.markRunning();
    }

    @Override
    public void markResumed() {
        if (firstLoad) {
            firstLoad = false;
        } else {
            refreshInBackground();
        }
        super.markResumed();
    }

    /**
     * Does nothing when the count is 0. The count is read before completeType111 so the record and
     * the 178 event carry the count from before completion.
     */
    void notifyPraiseCount() {
        int count = MessageDao.countType111();
        if (count > 0) {
            MessageDao.completeType111();
            CallStats.addCallRecord(72L, count);
            Intent intent = new Intent();
            intent.putExtra("nofince", 175);
            intent.putExtra("gid", 0);
            intent.putExtra("uid", 72L);
            intent.putExtra("count", count);
            EventBus.getInstance().post(178, intent);
        }
    }

    void refreshInBackground() {
        new Thread() {
            @Override
            public void run() {
                notifyPraiseCount();
            }
        }.start();
    }

	/**
	 * Does nothing if the message is not found. Otherwise it is inserted at index 0 of the loaded
	 * list, when there is one, and the adapter is redrawn.
	 */
	public void updatePraise(long localId, int state) {
        ChatExtra list = MessageDao.findMessage(localId);
		if(list != null){
			if(praiseList != null){
				praiseList.add(0, list);
			}
			praiseAdapter.notifyDataSetChanged();
		}
	}
}
