/*
 * Shows the gifts received by the user whose id arrives in the launching intent's "content" extra,
 * and lets the viewer give one through a purchase dialog. init reads the id, loads that user's
 * detail from CallDataHolder, binds views and clicks, requests the gift list and subscribes to
 * event 184. loadData runs UserRequests.getUserGifts inside a TaskQueue consumer and passes the
 * result through post to onDataLoaded. onDataLoaded either builds a grid with showItemGrid or
 * fills the empty view. A matching event reloads both the detail and the gift list.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.entity.course.Group;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.api.UserRequests;
import com.torleto.client.ui.adapter.dialog.OptionListAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.dialog.GiftPurchaseDialog;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import java.util.ArrayList;

public class ItemDetailPage extends DialogBaseController {

    private TextView headerText;
    private Button actionButton;
    private RelativeLayout listContainer;
    private EmptyDataDuideUser emptyView;
    /**
     * Id of the user whose gifts are shown; 0 means none was passed. It must be set before
     * bindViews, because the button label depends on it.
     */
    private long itemId = 0L;
    /**
     * Created on first use in showActionDialog and reused afterwards, so setPayArgs runs at most
     * once for this page.
     */
    private GiftPurchaseDialog actionDialog = null;
    /**
     * Detail for itemId from CallDataHolder, loaded in init and loaded again whenever the event in
     * registerEventListener matches.
     */
    UserDetail item = null;

    public ItemDetailPage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Needs actionButton, so it must run after bindViews. Back closes the activity and action
     * opens the gift dialog.
     */
    private void bindClicks() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back:
                        getActivity().finish();
                        break;

                    case R.id.action:
                        showActionDialog();
                        break;
                }
            }
        };
        this.findView(R.id.back).setOnClickListener(clickListener);
        this.actionButton.setOnClickListener(clickListener);
    }

    private void bindViews() {
        this.headerText = (TextView) this.findView(R.id.title);
        this.headerText.setText(ResUtils.formatResString(R.string.item_detail, new Object[0]));

        listContainer = (RelativeLayout) this.findView(R.id.list_container);

        this.emptyView = (EmptyDataDuideUser) this.findView(R.id.empty_view);
        this.emptyView.setAttachedView(listContainer);

        // Only the label differs for the system user; bindClicks wires the same click handler
        // either way.
        this.actionButton = (Button) this.findView(R.id.action);
        if (UserSession.SYSTEM_USER_ID.longValue() == this.itemId) {
            this.actionButton.setText(this.getResources().getString(R.string.system_cant_give));
        } else {
            this.actionButton.setText(this.getResources().getString(R.string.gave));
        }
    }

    private void registerEventListener() {
        // Reload the gift list once a payment result arrives
        EventRegistry eventRegistry = new EventRegistry();
        // Only an Intent payload whose "nofince" extra is 178 triggers the reload. Other payloads
        // and values are ignored, including a missing extra, which reads as -1.
        eventRegistry.register(184, new EventListener<Integer>() {
            @Override
            public void onEvent(Integer tag, Object data, Object data2) {
                if (data instanceof Intent) {
                    int noficeType = ((Intent) data).getIntExtra("nofince", -1);
                    if (noficeType == 178) {
                        // The detail is reloaded with the same true flag as in init, before the
                        // header is reset and the gift list is requested again.
                        item = CallDataHolder.getInstance().loadDetail(itemId, true);
                        headerText.setText(ResUtils.formatResString(R.string.item_detail, new Object[0]));
                        loadData();
                    }
                }
            }
        });
        super.registerPipeListener(eventRegistry);
    }

    /**
     * Loads the received gifts in the background.
     */
    void loadData() {
        this.emptyView.clearDuide();
        TaskQueue taskQueue = new TaskQueue();
        // The consumer makes the request itself. onDataLoaded reads the result Task's tag as a
        // Boolean success flag and its key as a Group.
        taskQueue.setConsumer(new TaskListener() {

            @Override
            public void onTaskDone(Task task) {
                final Task gifts = UserRequests.getUserGifts(itemId);
                // The view work is handed to post instead of being done inside the consumer
                // callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded(gifts);
                    }
                });
            }
        });
        taskQueue.start();
    }

    public void showActionDialog() {
        if (!this.checkLogin())
            return;
        // Pay arguments are set only when the dialog is created, while the target id is set again
        // on every show.
        if (actionDialog == null) {
            actionDialog = new GiftPurchaseDialog(getActivity());
            actionDialog.setPayArgs(32, itemId);
        }
        actionDialog.setTargetId(itemId);
        actionDialog.show();
    }

    @Override
    public void init(Object obj) {
        this.inflateLayout(R.layout.page_item_detail);
        this.itemId = this.getActivity().getIntent()
                .getLongExtra("content", 0L);
        if (itemId == 0) {
            getActivity().finish();
        }
        item = CallDataHolder.getInstance().loadDetail(itemId,true);
        this.bindViews();
        this.bindClicks();
        this.loadData();
        this.registerEventListener();
    }

    /**
     * Falls through to the empty view both when the request failed and when it succeeded with zero
     * items; only a non-empty Group produces the grid.
     */
    void onDataLoaded(Task task) {
        boolean success = ((Boolean) task.getTag()).booleanValue();
        if (success) {
            Group group = (Group)task.getKey();
            int count = group.itemCount();
            if (count > 0) {
                this.showItemGrid(group.items);
                this.emptyView.setVisibility(View.GONE);
                return;
            }
        }

        this.emptyView.setNormalMode();
        this.emptyView.setDuideType(4, false);
        // The empty message depends on whether the page shows the system user, matching the button
        // label chosen in bindViews.
        if (itemId == UserSession.SYSTEM_USER_ID.longValue()) {
            this.emptyView.setMessage(R.string.system_user_no_gift);
        } else {
            this.emptyView.setMessage(R.string.empty_message_gift);
        }
    }

    private void showItemGrid(ArrayList<FullCourseItem> rgifts) {
        int width = ScreenUtils.scale(90);
        int screenWidth = ScreenUtils.screenWidth;
        // The column count is screen width divided by the scaled 90-unit cell, with a floor of 4.
        // If scale(90) gives 270, a 1080 screen yields 4, and a 720 screen yields 2, which becomes
        // 4.
        final int colCount = screenWidth / width;
        ArrayList<CourseItem> gifts = new ArrayList<CourseItem>();
        // Copied into an ArrayList<CourseItem>, because under Java generics an
        // ArrayList<FullCourseItem> is not one.
        gifts.addAll(rgifts);
        OptionListAdapter optionAdapter = new OptionListAdapter(getContext(),
                gifts);
        optionAdapter.mode = 1;
        GridView gridView = new GridView(this.getContext());
        gridView.setColumnWidth(width);
        gridView.setNumColumns(colCount <= 3 ? 4 : colCount);
        gridView.setBackgroundColor(this.getResources().getColor(
                R.color.bg_grey));
        gridView.setVelocityScale(ScreenUtils.scale(6));
        gridView.setAdapter(optionAdapter);
        // Each call appends a new grid to listContainer.
        this.listContainer.addView(gridView);
    }
}
