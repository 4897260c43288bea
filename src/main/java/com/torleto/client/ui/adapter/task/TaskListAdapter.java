/*
 * Binds reward tasks into rows of the item_task layout: convert runs bindStatus, bindRewards and
 * addClickListeners on each row. bindStatus loads the task image and title and picks one of three
 * action labels and styles. bindRewards rebuilds a strip of small icon-plus-number views, each
 * inflated by createRewardView. Taps on the action area and the image go through the adapter's
 * item-child click mechanism to the listener installed in the constructor.
 */
package com.torleto.client.ui.adapter.task;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.json.NumberUtil;
import app.json.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.reward.Task;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class TaskListAdapter extends BaseQuickAdapter<Task, BaseViewHolder> {
    /**
     * Receives the child clicks registered in addClickListeners; view.getId() tells whether
     * actionLayout or imgIcon was tapped.
     */
    OnItemChildClickListener childClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();
        }
    };

    public TaskListAdapter(int layoutResId, @Nullable List<Task> data) {
        super(R.layout.item_task, data);
        // Set here so the per-row registrations made in addClickListeners are delivered to
        // childClickListener.
        setOnItemChildClickListener(childClickListener);
    }

    @Override
    protected void convert(BaseViewHolder holder, Task task) {
        if(task instanceof Task) {
            bindStatus(holder, task);
            bindRewards(holder, task);
            addClickListeners(holder);
        }
    }

    private void bindStatus(BaseViewHolder holder, Task task) {
        ImageLoadHelper.loadWithPlaceholder(mContext, (ImageView) holder.getView(R.id.imgIcon), task.getLink(), R.drawable.banner_default_logo);
        holder.setText(R.id.title, task.getTitle());

        // The checks run in order and the first match wins. A non-empty icon URL gives the "go"
        // label even for a finished task. Otherwise the task counts as done once current reaches
        // completeLimit: current 3 with limit 3 gives "done", while current 2 gives "go_complete".
        if (!StringUtils.isEmpty(task.getIconUrl())) {
            holder.setText(R.id.actionText, ResUtils.getString(R.string.go));
            ((TextView) holder.getView(R.id.actionText)).setTextColor(ResUtils.getColor(R.color.textColorSecondary));
            holder.getView(R.id.actionLayout).setBackground(ResUtils.getDrawable(R.drawable.round_primary));
        } else if (task.getCurrent() >= task.getCompleteLimit()) {
            holder.setText(R.id.actionText, ResUtils.getString(R.string.done));
            ((TextView) holder.getView(R.id.actionText)).setTextColor(ResUtils.getColor(R.color.textColorTip));
            // Done rows get no background, unlike the other two states, which both use
            // round_primary.
            holder.getView(R.id.actionLayout).setBackground(null);
        } else {
            holder.setText(R.id.actionText, ResUtils.getString(R.string.go_complete));
            ((TextView) holder.getView(R.id.actionText)).setTextColor(ResUtils.getColor(R.color.textColorSecondary));
            holder.getView(R.id.actionLayout).setBackground(ResUtils.getDrawable(R.drawable.round_primary));
        }
    }

    private void bindRewards(BaseViewHolder holder, Task task) {
        ((LinearLayout) holder.getView(R.id.rewardLayout)).removeAllViews();
        // Counts the reward views added so far and limits the strip to five entries.
        int rewardSize = 0;
        // Each reward is shown only when it is positive, so zero or negative amounts add nothing.
        // The value is formatted by NumberUtil.formatDouble and shown with a "+" prefix.
        if (task.getProgress() > 0) {
            LinearLayout rewardLayout = createRewardView(R.drawable.ic_reward_progress, NumberUtil.formatDouble(task.getProgress()));
            ((LinearLayout) holder.getView(R.id.rewardLayout)).addView(rewardLayout);
            rewardSize++;
        }
        if (task.getBonus() > 0) {
            rewardSize++;
            LinearLayout rewardLayout = createRewardView(R.drawable.ic_reward_bonus, NumberUtil.formatDouble(task.getBonus()));
            ((LinearLayout) holder.getView(R.id.rewardLayout)).addView(rewardLayout);
        }
        if (task.getRatio() > 0) {
            rewardSize++;
            LinearLayout rewardLayout = createRewardView(R.drawable.ic_reward_ratio, NumberUtil.formatDouble(task.getRatio()));
            ((LinearLayout) holder.getView(R.id.rewardLayout)).addView(rewardLayout);
        }
        if (task.getRewardBean() > 0) {
            rewardSize++;
            LinearLayout rewardLayout = createRewardView(R.drawable.ic_reward_bean, NumberUtil.formatDouble(task.getRewardBean()));
            ((LinearLayout) holder.getView(R.id.rewardLayout)).addView(rewardLayout);
        }
        // After the four checks above rewardSize is at most 4, so the reward value is added
        // whenever it is positive.
        if (rewardSize <= 4 && task.getRewardValue() > 0) {
            rewardSize++;
            LinearLayout rewardLayout = createRewardView(R.drawable.ic_reward_value, NumberUtil.formatDouble(task.getRewardValue()));
            ((LinearLayout) holder.getView(R.id.rewardLayout)).addView(rewardLayout);
        }
        // This branch does not increment rewardSize. The progress rate is skipped only when all
        // five earlier amounts were positive (rewardSize 5), so the strip never holds more than
        // five views.
        if (rewardSize <= 4 && task.getProgressRate() > 0) {
            LinearLayout rewardLayout = createRewardView(R.drawable.ic_reward_progress_rate, NumberUtil.formatDouble(task.getProgressRate()));
            ((LinearLayout) holder.getView(R.id.rewardLayout)).addView(rewardLayout);
        }
    }


    private LinearLayout createRewardView(int drawableId, String value) {
        // Inflated with no parent, so the root's XML layout params are not applied; the params
        // below are set by hand instead.
        LinearLayout rewardLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_reward, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins and the padding below are raw pixel values, not dp, so their size on screen
        // changes with display density.
        params.setMargins(0, 0, 5, 0);
        rewardLayout.setLayoutParams(params);
        ImageView imgReward = (ImageView) rewardLayout.findViewById(R.id.imgReward);
        TextView textReward = (TextView) rewardLayout.findViewById(R.id.txtReward);
        // setTextSize(float) interprets the value in sp.
        textReward.setTextSize(10);
        textReward.setPadding(3, 0, 0, 0);
        imgReward.setImageResource(drawableId);
        textReward.setText("+"+ value);
        return rewardLayout;
    }

    private void addClickListeners(BaseViewHolder holder) {
        // Registers both child views so a tap on either reaches the OnItemChildClickListener set
        // in the constructor, rather than counting as a click on the whole row.
        holder.addOnClickListener(R.id.actionLayout);
        holder.addOnClickListener(R.id.imgIcon);
    }
}
