/*
 * Shows either a one-row grid of time-range categories or a grid of topics, picked by the mode
 * given to setModel. setModel builds the adapter for that mode, then runs a TaskQueue that loads
 * the list from ListFileStore and posts message 1. The handler turns that message into updateList,
 * which fills the adapter, preselects the first item and tells the listener. Item clicks go
 * through the same mode check and look up the clicked position in the loaded list.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.callback.ItemListener;
import com.torleto.client.callback.SelectionListener;
import com.torleto.client.storage.ListFileStore;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.entity.timing.TimeRange;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.ui.adapter.PaperCoterieCateGroupViewAdapter;
import com.torleto.client.widget.layout.SpacesItemDecoration;

import java.util.ArrayList;

public class PaperCoterieCateGroupView extends LinearLayout {
    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<TimeRange> categories;
    private ArrayList<TopicInfo> topics;
    private PaperCoterieCateGroupViewAdapter adapter;
    private SelectionListener fineCateSelectListener;
    private ItemListener topicSelectListener;
    /**
     * spanCount is computed only when mode 1 sets up its adapter, and stays 0 otherwise.
     */
    private int spanCount = 0, mode = 0;
    private Context context;

    public PaperCoterieCateGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * The adapter and spanCount must exist before the load finishes, since updateList uses both;
     * that is why setup runs first.
     */
    public void setModel(int mode) {
        this.mode = mode;
        setupAdapter();
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                // The mode is read when the task finishes, so a later setModel call changes which
                // list this load fills.
                if (PaperCoterieCateGroupView.this.mode == 0) {
                    categories = ListFileStore.loadFinePushCategories();
                    // The result is handed over through the handler, so updateList runs on the
                    // handler's Looper thread whatever thread the task callback uses.
                    handler.sendEmptyMessage(1);
                } else if (PaperCoterieCateGroupView.this.mode == 1) {
                    boolean isLoggedIn = UserSession.isLoggedIn();
                    topics = ListFileStore.loadCommTopics();
                    handler.sendEmptyMessage(1);
                }
            }
        });
        taskQueue.start();
    }

    public void setOnFinePushCateSelectListener(SelectionListener itemListener) {
        this.fineCateSelectListener = itemListener;
    }

    public void setOnTopicSelectListener(ItemListener itemListener) {
        topicSelectListener = itemListener;
    }

    private void initView() {
        rootView = inflate(context, R.layout.items_category_layout, this);
        findViewById(R.id.weeklistmainlayout_).setVisibility(GONE);
        recyclerView = rootView.findViewById(R.id.my_recycleview);
        recyclerView.setVisibility(VISIBLE);
    }

    /**
     * Screens up to 800 px get 4 columns, up to 1242 px get 5, and wider ones get one column per
     * scaled 64 px. If that scale yields 160 px, a 1440 px screen gets 9.
     */
    private int calculateSpanCount() {
        int screenWidth = ScreenUtils.getScreenSize().width;
        int sum = 0;
        if (screenWidth <= 800) {
            sum = 4;
        } else {
            if ((screenWidth > 800) && (screenWidth <= 1242)) {
                sum = 5;
            } else {
                sum = (screenWidth / ScreenUtils.scale(64));
            }
        }
        return sum;
    }

    private void updateList() {
        if (mode == 0) {
            if (categories != null) {
                if (categories.size() > 0) {
                    // The first category becomes selected without a click, and the listener hears
                    // it through onDeselected.
                    adapter.setSelectedId(categories.get(0).startTime, false);
                    if (fineCateSelectListener != null) {
                        fineCateSelectListener.onDeselected(categories.get(0));
                    }
                }
                adapter.setItems(categories);
                // One column per category puts every category in a single row; an empty list still
                // gets one column.
                GridLayoutManager layoutManager = new GridLayoutManager(context, Math.max(1, categories.size()));
                recyclerView.setLayoutManager(layoutManager);
            }
        } else if (mode == 1) {
            if (topics != null) {
                if (topics.size() > 0) {
                    // Trims the topics to two full rows: with 5 columns, a list of 13 topics keeps
                    // the first 10.
                    if (topics.size() > (spanCount * 2)) {
                        while (topics.size() > (spanCount * 2)) {
                            topics.remove(topics.size() - 1);
                        }
                    }
                    adapter.setSelectedId(topics.get(0).id, false);
                    if (topicSelectListener != null) {
                        topicSelectListener.onItemAdded(topics.get(0));
                    }
                }
                adapter.setItems(topics);
                // Spacing above the rows comes from the decoration, which is told how many items
                // form the first row.
                GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
                SpacesItemDecoration decoration = new SpacesItemDecoration();
                decoration.setFirstRowCount(spanCount);
                decoration.setTopForAll(false);
                decoration.setTopSpacing(ScreenUtils.scale(12));
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(decoration);
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor during view construction, so it uses the
     * constructing thread's Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1) {
                updateList();
            }
            super.dispatchMessage(msg);
        }
    };

    private void setupAdapter() {
        if (mode == 0) {
            adapter = new PaperCoterieCateGroupViewAdapter(context, R.layout.items_category_week_list, mode);
            adapter.openLoadAnimation();
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        } else if (mode == 1) {
            adapter = new PaperCoterieCateGroupViewAdapter(context, 2131492979, mode);
            spanCount = calculateSpanCount();
            // The maximum title length grows with the column count: up to 5 columns allow 4, 6 or
            // 7 allow 5, and more allow 6.
            int length = 4;
            if (spanCount > 5) {
                if (spanCount > 7) {
                    length = 6;
                } else {
                    length = 5;
                }
            }

            adapter.maxTitleLength = length;
            adapter.setMaxItemCount(spanCount * 2);
            adapter.openLoadAnimation();
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        }
    }

    private final BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            // A click repeats the preselection steps with true as the adapter's second argument,
            // and mode 0 reports through onSelected instead of onDeselected.
            if (mode == 0) {
                adapter.setSelectedId(categories.get(position).startTime, true);
                if (fineCateSelectListener != null) {
                    fineCateSelectListener.onSelected(categories.get(position));
                }
            } else if (mode == 1) {
                adapter.setSelectedId(topics.get(position).id, true);
                if (topicSelectListener != null) {
                    topicSelectListener.onItemAdded(topics.get(position));
                }
            }
        }
    };
}
