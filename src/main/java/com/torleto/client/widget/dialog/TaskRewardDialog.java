/*
 * A reward popup in one of three layouts chosen by mode: 1 for level-up rewards, 2 for task-item
 * rewards, and 3 for a task list. The constructor inflates the layout, reveals the views for the
 * mode and binds default button handlers. In mode 3 it also shows the cached tasks and starts a
 * TaskQueue whose listener refreshes the list when a response arrives. showExpReward and
 * showItemReward fill the mode 1 or mode 2 views and replace the default action-button handlers,
 * so they are called after construction. cancel records a task-list showing in mode 3 and wakes
 * the TalkDispatcher before closing.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.reward.LevelInfo;
import com.torleto.client.reward.Task;
import com.torleto.client.reward.TaskDetail;
import com.torleto.client.api.UserRequests;
import com.torleto.client.storage.QuotaPrefs;
import com.torleto.client.task.talk.TalkDispatcher;
import com.torleto.client.task.talk.TalkSender;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.ui.adapter.task.TaskListAdapter;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.ExpProgressBar;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.platform.tools.ResUtils;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.NumberUtil;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskRewardDialog extends BaseDialog {
    private Context dialogContext;
    private int mode;//3:任务列表
    private RelativeLayout contentView = null;

    private LinearLayout contentLayout;
    private RelativeLayout modeTwoLayout;
    private RelativeLayout modeOneLayout;
    private TextView titleView;
    private RelativeLayout taskLayout;
    private TextView goButton;
    private TextView titleViewTwo;
    private LinearLayout modeOneInfoLayout;
    private TextView subtitleView;
    private LinearLayout extraRewardLayout;
    private RelativeLayout progressLayout;
    private ExpProgressBar expProgressBar;
    private ImageView closeButton;
    private TextView actionViewOne;
    private TextView actionViewTwo;
    private LinearLayout rewardRowLayout;
    private RelativeLayout taskContainer;
    private RecyclerView taskListView;
    private TaskListener taskListener;

    public TaskRewardDialog(Context context, int mode) {
        super(context);
        // Handles queue callbacks in two stages. A task not from the handler makes it enqueue the
        // user-list request and proceed. A handled task with a true Boolean tag carries the new
        // task list in its key, which replaces taskList and redraws. A false tag means the key is
        // a message shown in a tip dialog. dialogContext is read only when a callback fires, after
        // the assignment below.
        taskListener = new TaskListener() {
            @Override
            public void onTaskDone(app.callback.Task task) {
                if (!task.fromHandler) {
                    app.callback.Task result = UserRequests.getUserList();
                    task.getOwnerQueue().addTask(result);
                    task.getOwnerQueue().proceed();
                } else if (task.getTag() != null) {
                    if ((Boolean) task.getTag()) {
                        taskList.clear();
                        taskList.addAll((List) task.getKey());
                        refreshTasks();
                    } else {
                        Dialogs.showTipDialog(dialogContext, task.getKey().toString());
                    }
                }
            }
        };
        this.dialogContext = context;
        this.mode = mode;
        // Inflation and view lookup happen only when a context is given. applyModeLayout and
        // bindClickListeners below rely on these views.
        if (contentView == null && context != null) {
            contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_task_reward, null);
            contentLayout = (LinearLayout) contentView.findViewById(R.id.content);
            modeTwoLayout = contentView.findViewById(R.id.mode_two_layout);
            modeOneLayout = contentView.findViewById(R.id.mode_one_layout);
            titleView = (TextView) contentView.findViewById(R.id.title_view);
            taskLayout = contentView.findViewById(R.id.task_layout);
            goButton = contentView.findViewById(R.id.go_button);
            titleViewTwo = (TextView) contentView.findViewById(R.id.title_view_two);
            modeOneInfoLayout = contentView.findViewById(R.id.mode_one_info_layout);
            subtitleView = (TextView) contentView.findViewById(R.id.subtitle_view);
            rewardRowLayout = contentView.findViewById(R.id.reward_row_layout);
            extraRewardLayout = contentView.findViewById(R.id.extra_reward_layout);
            progressLayout = contentView.findViewById(R.id.progress_layout);
            expProgressBar = contentView.findViewById(R.id.exp_progress_bar);
            actionViewOne = (TextView) contentView.findViewById(R.id.action_view_one);
            actionViewTwo = (TextView) contentView.findViewById(R.id.action_view_two);
            closeButton = (ImageView) contentView.findViewById(R.id.icon);
        }
        applyModeLayout();
        bindClickListeners();
    }

    /**
     * Configure layout width and top margin based on the current mode.
     */
    private void applyModeLayout() {
        // Every mode centres the content at scale(300) wide; only the top margin and the visible
        // views differ. A mode other than 1, 2 or 3 reveals nothing and never applies these
        // params.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(300),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        switch (this.mode) {
            case 3:
                // The task-list views are looked up only in this mode, so taskListView stays null
                // otherwise and refreshTasks must not run for other modes.
                taskContainer = (RelativeLayout) contentView.findViewById(R.id.task_container);
                taskListView = (RecyclerView) contentView.findViewById(R.id.task_list_view);
                taskListView.setLayoutManager(new LinearLayoutManager(dialogContext));
                taskListView.addItemDecoration(new DividerItemDecoration(dialogContext, 1));
                contentParams.setMargins(0, ScreenUtils.scale(6), 0, 0);
                contentLayout.setLayoutParams(contentParams);
                taskLayout.setVisibility(LinearLayout.VISIBLE);
                taskContainer.setVisibility(LinearLayout.VISIBLE);
                closeButton.setVisibility(RelativeLayout.VISIBLE);
                loadTasks();
                break;
            case 2:
                modeTwoLayout.setVisibility(RelativeLayout.VISIBLE);
                titleViewTwo.setVisibility(TextView.VISIBLE);
                actionViewTwo.setVisibility(TextView.VISIBLE);
                // The top margin is half the bitmap's height, so the content starts at the
                // banner's middle. For example, a 200 px bitmap gives a 100 px margin.
                int topMarginTwo = ResUtils.getBitmap(R.drawable.bg_reward_top).getHeight() / 2;
                contentParams.setMargins(0, topMarginTwo, 0, 0);
                contentLayout.setLayoutParams(contentParams);
                break;
            case 1:
                modeOneLayout.setVisibility(RelativeLayout.VISIBLE);
                modeOneInfoLayout.setVisibility(LinearLayout.VISIBLE);
                actionViewOne.setVisibility(TextView.VISIBLE);
                // The top margin is 60% of the header bitmap's height, truncated to int. For
                // example, 150 px gives 90 px.
                int topMarginOne = (int) (ResUtils.getBitmap(R.drawable.bg_head).getHeight() * 0.6D);
                contentParams.setMargins(0, topMarginOne, 0, 0);
                contentLayout.setLayoutParams(contentParams);
                break;
        }
    }

    /**
     * Bind onClick listeners to all action buttons and the close button.
     */
    private void bindClickListeners() {
        // Both action buttons and the close icon just cancel. The go button opens the routine-task
        // tag without closing the dialog. The show methods later replace the action-button
        // handlers.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.action_view_two:
                    case R.id.action_view_one:
                        TaskRewardDialog.this.cancel();
                        break;
                    case R.id.go_button:
                        TagNavigator.openTag(TaskRewardDialog.this.getContext(), ServerTag.open_user_routine_task, null);
                        break;
                    case R.id.icon:
                        TaskRewardDialog.this.cancel();
                        break;
                    default:
                        break;
                }
            }
        };
        this.actionViewOne.setOnClickListener(onClickListener);
        this.actionViewTwo.setOnClickListener(onClickListener);
        this.closeButton.setOnClickListener(onClickListener);
        this.goButton.setOnClickListener(onClickListener);
    }

    private TaskListAdapter taskAdapter;
    /**
     * Instance field initializers run before the constructor body, so this list already exists
     * when the constructor reaches loadTasks through applyModeLayout.
     */
    private List<Task> taskList = new ArrayList<>();

    private void loadTasks() {
        // The locally stored task list is shown at once. The queue's results then replace it
        // through taskListener.
        taskList.addAll(QuotaPrefs.getTaskList());
        refreshTasks();
        TaskQueue queue = new TaskQueue();
        // The same listener is passed for both consumer slots, so every callback goes through
        // onTaskDone.
        queue.setConsumers(taskListener, taskListener);
        queue.start();
    }

    BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                // Opening the routine-task page also closes the dialog.
                case R.id.btn_op:
                        TagNavigator.openTag(TaskRewardDialog.this.getContext(), ServerTag.open_user_routine_task, null);
                        TaskRewardDialog.this.cancel();
                    break;
                case R.id.btn_link:
                    // A row with an empty icon URL ignores the link click and leaves the dialog
                    // open. Otherwise the URL is made absolute, opened, and the dialog closes.
                    if (!StringUtils.isEmpty(taskList.get(position).getIconUrl())) {
                        TagNavigator.openUrl(TaskRewardDialog.this.getContext(), TextTagUtils.toAbsoluteUrl(taskList.get(position).getIconUrl()), true, true, null);
                        TaskRewardDialog.this.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void refreshTasks() {
        // The first call creates and attaches the adapter over taskList itself. Later calls rely
        // on taskList having been changed in place and only notify. The child-click listener is
        // set again on every call.
        if (taskAdapter == null) {
            taskAdapter = new TaskListAdapter(0, taskList);
            taskListView.setAdapter(taskAdapter);
        } else {
            taskAdapter.notifyDataSetChanged();
        }
        taskAdapter.setOnItemChildClickListener(itemChildClickListener);
    }

    @Override
    public void cancel() {
        // Each closing of the task-list dialog adds one to the stored show count. Other modes
        // leave it unchanged.
        if (mode == 3)
            QuotaPrefs.setTaskShowCount(QuotaPrefs.getTaskShowCount() + 1);
        if (expProgressBar != null)
            expProgressBar.stopUpdate();
        // The dispatcher is woken on every cancel path, before the window closes.
        TalkDispatcher.getInstance().wakeUp();
        super.cancel();
    }

    int getStatusBarHeight() {
        // Returns four fifths of the screen width with integer division. For example, 1080 gives
        // 1080 - 216 = 864. The value is used as the dialog width in onCreate.
        return ScreenUtils.screenWidth - ScreenUtils.screenWidth / 5;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The content width is getStatusBarHeight, and -2 is ViewGroup.LayoutParams.WRAP_CONTENT
        // for the height.
        super.setContentView(this.contentView, new ViewGroup.LayoutParams(getStatusBarHeight(), -2));
    }

    @Override
    public void show() {
        // Reset before every show, so only the buttons and close icon can close the dialog, not a
        // touch outside it.
        setCanceledOnTouchOutside(false);
        super.show();
    }

    /**
     * Shows the EXP/gold reward for level-up.
     */
    public void showExpReward(LevelInfo info) {
        if (info != null) {
            titleView.setText(ResUtils.formatResString(R.string.label_level_up, new Object[0]));
            subtitleView.setText(ResUtils.formatResString(R.string.label_level_up_reward_is, new Object[0]));
            addRewardIcons(info.goldBean, info.goldValue, info.profitMoney, info.charmValue,
                    info.knowValue, info.activeValue);
            // The progress bar appears only when all three experience values are positive. Any
            // zero hides it.
            if (info.expValue > 0.0F && info.nextExpValue > 0.0F && info.thisExpValue > 0.0F) {
                progressLayout.setVisibility(RelativeLayout.VISIBLE);
                expProgressBar.setExp((int) info.nextExpValue, info.thisExpValue, info.expValue);
            }
            // With a link, the first action button takes the link's label and opens it without
            // closing, and the close icon is shown so the user can still leave. Without a link,
            // the button just cancels.
            if (!StringUtils.isEmpty(info.link)) {
                actionViewOne.setText(info.btnName);
                actionViewOne.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        TagNavigator.openUrl(TaskRewardDialog.this.dialogContext, TextTagUtils.toAbsoluteUrl(info.link), true, true, null);
                    }
                });
                closeButton.setVisibility(RelativeLayout.VISIBLE);
            } else {
                actionViewOne.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        TaskRewardDialog.this.cancel();
                    }
                });
            }
        }
    }

    /**
     * Shows a task item reward.
     */
    public void showItemReward(TaskDetail detail) {
        if (detail != null) {
            titleViewTwo.setText(ResUtils.formatResString(R.string.label_task_reward, new Object[0]));
            addRewardIcons(detail.goldBean, detail.goldValue, detail.profitValue, detail.charmValue,
                    detail.knowValue, detail.activeValue);
            if (detail.expValue > 0.0F && detail.nextExpValue > 0.0F && detail.thisExpValue > 0.0F) {
                progressLayout.setVisibility(RelativeLayout.VISIBLE);
                expProgressBar.setExp((int) detail.nextExpValue, detail.thisExpValue, detail.expValue);
            }
            // With a tag link, the button opens the link and closes. Without one, it sends a
            // default talk message and closes. The close icon is shown in both cases.
            if (!StringUtils.isEmpty(detail.tagLink)) {
                actionViewTwo.setText(detail.btnName);
                actionViewTwo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        TagNavigator.openUrl(TaskRewardDialog.this.dialogContext,
                                TextTagUtils.toAbsoluteUrl(detail.tagLink), true, true, null);
                        TaskRewardDialog.this.cancel();
                    }
                });
            } else {
                actionViewTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TalkSender.sendMessageDefault(2, null, false, true);
                        TaskRewardDialog.this.cancel();
                    }
                });
            }
            closeButton.setVisibility(RelativeLayout.VISIBLE);
        }
    }

    private void addRewardIcons(float goldBean, float goldValue, float profitValue, float charmValue, float knowValue, float activeValue) {
        int cnt = 0;
        // The reward row is revealed if any value is positive. Values of zero or below add no
        // icon.
        if (goldBean > 0.0F || goldValue > 0.0F || profitValue > 0.0F || charmValue > 0.0F || knowValue > 0.0F || activeValue > 0.0F) {
            this.rewardRowLayout.setVisibility(LinearLayout.VISIBLE);
        }
        LinearLayout rewardView;
        // Icons are added in a fixed order: bean, gold, profit, charm, know, active. Bean, gold
        // and profit always go to the main row. Charm, know and active move to the extra row once
        // the running count exceeds 3. For example, gold, charm, know and active give counts 1 to
        // 4, so active alone lands in the extra row. With all six positive, the last three go
        // there.
        if (goldBean > 0.0F) {
            cnt++;
            rewardView = createRewardView(R.drawable.icon_reward_bean, NumberUtil.formatDouble(goldBean));
            this.rewardRowLayout.addView(rewardView);
        }
        if (goldValue > 0.0F) {
            cnt++;
            rewardView = createRewardView(R.drawable.icon_reward_gold, NumberUtil.formatDouble(goldValue));
            this.rewardRowLayout.addView(rewardView);
        }
        if (profitValue > 0.0F) {
            cnt++;;
            rewardView = createRewardView(R.drawable.icon_reward_profit, NumberUtil.formatDouble(profitValue));
            this.rewardRowLayout.addView(rewardView);
        }
        if (charmValue > 0.0F) {
            cnt++;;
            rewardView = createRewardView(R.drawable.icon_reward_charm, NumberUtil.formatDouble(charmValue));
            if (cnt > 3) {
                this.extraRewardLayout.setVisibility(LinearLayout.VISIBLE);
                this.extraRewardLayout.addView(rewardView);
            } else {
                this.rewardRowLayout.addView(rewardView);
            }
        }
        if (knowValue > 0.0F) {
            cnt++;
            rewardView = createRewardView(R.drawable.icon_reward_know, NumberUtil.formatDouble(knowValue));
            if (cnt > 3) {
                this.extraRewardLayout.setVisibility(LinearLayout.VISIBLE);
                this.extraRewardLayout.addView(rewardView);
            } else {
                this.rewardRowLayout.addView(rewardView);
            }
        }
        if (activeValue > 0.0F) {
            cnt++;
            rewardView = createRewardView(R.drawable.icon_reward_active, NumberUtil.formatDouble(activeValue));
            if (cnt > 3) {
                this.extraRewardLayout.setVisibility(LinearLayout.VISIBLE);
                this.extraRewardLayout.addView(rewardView);
            } else {
                this.rewardRowLayout.addView(rewardView);
            }
        }
    }

    private LinearLayout createRewardView(int iconRes, String value) {
        // Each reward gets scale(10) margins on both sides and a 6 px left text padding, in raw
        // pixels. The text is the value formatted by NumberUtil with a leading plus sign.
        LinearLayout rewardView = (LinearLayout) LayoutInflater.from(this.dialogContext).inflate(R.layout.layout_reward_item, null);
        LinearLayout.LayoutParams rewardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rewardParams.setMargins(ScreenUtils.scale(10), 0, ScreenUtils.scale(10), 0);
        rewardView.setLayoutParams(rewardParams);
        ImageView imageView = (ImageView) rewardView.findViewById(R.id.img);
        TextView label = (TextView) rewardView.findViewById(R.id.text);
        label.setPadding(6, 0, 0, 0);
        imageView.setImageResource(iconRes);
        label.setText("+" + value);
        return rewardView;
    }
}
