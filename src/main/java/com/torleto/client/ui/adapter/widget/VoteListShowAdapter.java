/*
 * Shows vote options read-only, optionally followed by each option's share of totalVotes as a
 * rounded percentage. setVoteStats only stores the mode and the total, so the list must be
 * refreshed before the change shows.
 */
package com.torleto.client.ui.adapter.widget;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.list.SortOption;

import java.util.List;

public class VoteListShowAdapter extends BaseQuickAdapter<SortOption, BaseViewHolder> {
    private boolean showPercent;
    private int totalVotes = 0;

    public VoteListShowAdapter(@Nullable List<SortOption> data) {
        super(R.layout.item_checklist_show, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final SortOption item) {
        if (showPercent) {
            // A zero total prints 0% instead of dividing by zero.
            if (totalVotes == 0) {
                helper.setText(R.id.text_editVote, item.text + "(0%)");
            } else {
                // The count is cast to float before dividing. For example, 3 votes of 8 gives
                // 0.375 × 100 = 37.5, which rounds to "text(38%)".
                helper.setText(R.id.text_editVote, item.text + "(" + Math.round((float) item.count / totalVotes * 100.0F) + "%)");
            }
        } else {
            helper.setText(R.id.text_editVote, item.text);
        }
    }

    /**
     * 是否显示百分比 传入总投票数
     *
     * @param showPercent
     * @param allVote
     */
    public void setVoteStats(boolean showPercent, int allVote) {
        this.showPercent = showPercent;
        this.totalVotes = allVote;
    }

}
