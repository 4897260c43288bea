/*
 * A vote list that shows options with their counts and sends one vote per vote id. bindVoteData
 * loads the options, the vote id, the vote type and the page used for login checks. A click then
 * checks login and the stored voted flag, remembers the position and starts a TaskQueue.
 * requestCallback runs twice: first to build and queue the request, then with the handler's
 * result. There, a true tag leads to onVoteSuccess, which updates the counts, stores the result
 * locally and shows a tip.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.api.DataService;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.storage.CoterieVotePrefs;
import com.torleto.client.list.SortOption;
import com.torleto.client.model.param.RecordParams;
import com.torleto.client.storage.CommentStore;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.ui.adapter.widget.VoteListShowAdapter;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class PaperVoteLayout extends RecyclerView {
    /**
     * 总票数
     */
    private int totalVotes = 0;
    private long voteId;
    /**
     * 投票类型
     */
    private int voteType = 0;
    private LinearLayoutManager layoutManager;
    private VoteListShowAdapter adapter;
    public List<SortOption> voteItems;
    /**
     * 选中的位置
     */
    private int selectedPosition;
    private ClientPage loginChecker;
    private Context context;

    public PaperVoteLayout(Context context) {
        super(context);
    }

    /**
     * Adds to totalVotes rather than resetting it: counts of 3, 5 and 2 add 10.
     */
    private void setRate(List<SortOption> sortOptionList) {
        for (int i = 0; i < sortOptionList.size(); i++) {
            totalVotes += sortOptionList.get(i).count;
        }
    }

    private void bindListeners() {
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * 开始投票
     */
    private void submitVote() {
        TaskQueue taskQueue = new TaskQueue();
        // requestCallback serves as both consumers and tells the two calls apart by
        // task.fromHandler.
        taskQueue.setConsumers(requestCallback, requestCallback);
        taskQueue.start();
    }

    /**
     * 投票成功
     */
    private void onVoteSuccess() {
        SortOption sortOption = adapter.getItem(selectedPosition);
        // The chosen option gains one in count and total, and the overall total gains one, before
        // the adapter redraws with stats shown.
        sortOption.count++;
        sortOption.total++;
        totalVotes++;
        adapter.setVoteStats(true, totalVotes);
        adapter.notifyDataSetChanged();
        // Disables this view after a success. The vote id is then passed to isCoterieVoted with
        // true; the click handler checks isCoterieVoted for the same id.
        setEnabled(false);
        CoterieVotePrefs.isCoterieVoted(voteId, true);
        List<SortOption> data = adapter.getData();
        // Each option is stored as count and text only, in a JSON array saved under the vote id.
        JSONArray jarray = new JSONArray();
        for (SortOption item : data) {
            JSONObject obj = new JSONObject();
            obj.put("count", item.count);
            obj.put("text", item.text);
            jarray.add(obj);
        }
        //存储到本地
        CommentStore.saveVoteResult(voteId, jarray.toJSONString());
        Dialogs.showTipDialog(context, ResUtils.getString(R.string.vote_success));
    }

    private void initView() {
        voteItems = new ArrayList<>();
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        adapter = new VoteListShowAdapter(voteItems);
        adapter.openLoadAnimation();
        setAdapter(adapter);
        DividerItemDecoration decoration = new DividerItemDecoration(context, 1);
        decoration.setDrawLastDivider(true);
        addItemDecoration(decoration);
    }

    /**
     * The only constructor that sets context, builds the adapter and attaches the click listener;
     * bindVoteData and clicks rely on all three.
     */
    public PaperVoteLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        bindListeners();
    }

    public PaperVoteLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindVoteData(ClientPage clientPage, long voteId, List<SortOption> sortOptionList, boolean animateVoteStat, int voteType) {
        if (sortOptionList != null) {
            this.loginChecker = clientPage;
            this.voteId = voteId;
            this.voteType = voteType;
            List<SortOption> options = adapter.getData();
            if (options != null) {
                // Reset before summing, so rebinding does not add to the old total.
                totalVotes = 0;
                setRate(sortOptionList);
                options.clear();
                options.addAll(sortOptionList);
                if (animateVoteStat) {
                    adapter.setVoteStats(true, totalVotes);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            if (loginChecker != null) {
                // Nothing happens without a login page or when the login check fails, and a vote
                // id already voted on is ignored.
                if (loginChecker.checkLogin()) {
                    if (CoterieVotePrefs.isCoterieVoted(voteId)) {//查看是否已经投过票
                        return;
                    }
                    // The clicked position is kept for the request's count and for onVoteSuccess.
                    selectedPosition = i;
                    submitVote();
                }
            }
        }
    };

    private TaskListener requestCallback = new TaskListener() {

        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                RecordParams rrp = new RecordParams();
                rrp.setId(voteId);
                rrp.setCount(selectedPosition);
                rrp.position = voteType;
                Task req = null;
                // Vote type 1 goes through DataService.updateFlag and type 2 through
                // RemoteDataLoader.submitAction; any other type leaves the request null.
                if (voteType == 1) {
                    req = DataService.updateFlag(rrp);
                } else if (voteType == 2) {
                    req = RemoteDataLoader.submitAction(rrp);
                }
                // The request is added to the owning queue as a result, then the queue is
                // cancelled.
                task.getOwnerQueue().addResult(req);
                task.getOwnerQueue().cancel();
            } else {
                if (task.getTag() != null) {
                    // A false tag shows the task key as the message; a true tag counts the vote.
                    if (task.getTag().equals(false)) {
                        Dialogs.showTipDialog(context, task.getKey().toString());
                    } else if (task.getTag().equals(true)) {
                        String rec = adapter.getData().toString();
                        onVoteSuccess();
                    }
                }
            }
        }
    };
}
