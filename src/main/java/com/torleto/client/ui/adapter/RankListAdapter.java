/*
 * Binds leaderboard rows through BaseQuickAdapter. Each EntryItem gets an avatar, a nickname
 * coloured by privilege tier, a rank number, a score line chosen by rankType and an action button
 * on the right. rankType is fixed at construction and picks both the detail field used as the
 * score and the string resource that wraps it. The right button shows whether CallDataHolder
 * already holds the user. A tap on it reaches the TripleCallback only for users not yet held.
 */
package com.torleto.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.platform.tools.ResUtils;
import app.callback.TripleCallback;

import java.text.DecimalFormat;
import java.util.List;

public class RankListAdapter extends BaseQuickAdapter<EntryItem, BaseViewHolder> {

    /**
     * Optional; taps are ignored while it is null.
     */
    TripleCallback listener = null;
    /**
     * Expected to be "charm", "wealth", "startup", "godman" or "goddess". Any other value,
     * including null, leaves the score text unset.
     */
    private String rankType;

    public RankListAdapter(Context context, @Nullable List<EntryItem> data, String rankType) {
        super(R.layout.support_rank_list_item_layout, data);
        this.rankType = rankType;
    }

    private void bindItem(final BaseViewHolder helper, final EntryItem item) {
        ImageLoadHelper.loadObject(mContext, 1, (ImageView) helper.getView(R.id.call_list_item_header), item.detail.avatar);
        FaceHelper.setFaceText((TextView) helper.getView(R.id.call_list_item_name), item.detail.nickname);
        // Active-tier users get the yellow name colour and everyone else gets green. Both branches
        // set a colour, so a recycled row never keeps the old one.
        if (PrivilegeChecker.isActiveTier(item.detail.options)) {
            ((TextView) helper.getView(R.id.call_list_item_name)).setTextColor(ResUtils.getColor(R.color.app_yellow_common));
        } else {
            ((TextView) helper.getView(R.id.call_list_item_name)).setTextColor(ResUtils.getColor(R.color.app_green_common));
        }
        // Numbering starts at 4: adapter position 0 shows "4" and position 1 shows "5".
        helper.setText(R.id.rank_list_item_number_view, String.valueOf(helper.getAdapterPosition() + 4));

        // equals is called on the literal, so a null rankType falls through every branch without
        // an exception.
        if ("charm".equals(rankType)) {
            bindScore(helper, item.detail.latitude);
        } else if ("wealth".equals(rankType)) {
            bindScore(helper, item.detail.longitude);
        } else if ("startup".equals(rankType)) {
            bindScore(helper, item.detail.balance);
        } else if ("godman".equals(rankType)) {
            bindScore(helper, item.detail.income);
        } else if ("goddess".equals(rankType)) {
            bindScore(helper, item.detail.cost);
        }

        // The signed-in user's own row hides the button but keeps its space, because an INVISIBLE
        // view still takes part in layout.
        if (item.detail.userId == UserSession.userId) {
            helper.getView(R.id.call_list_item_right_view).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.call_list_item_right_view).setVisibility(View.VISIBLE);
            // Users already held get a borderless label in the app colour. Everyone else gets the
            // bordered button with cyan text, and each case has its own string.
            if (CallDataHolder.getInstance().containsUser(item.detail.userId)) {
                helper.getView(R.id.call_list_item_right_view).setBackground(null);
                helper.setTextColor(R.id.call_list_item_right_view, ResUtils.getColor(R.color.app_color));
                helper.setText(R.id.call_list_item_right_view, ResUtils.getString(R.string.call_list_item_view_tip1));
            } else {
                helper.getView(R.id.call_list_item_right_view).setBackground(ResUtils.getDrawable(R.drawable.btn_bg_border));
                helper.setTextColor(R.id.call_list_item_right_view, ResUtils.getColor(R.color.app_cyan));
                helper.setText(R.id.call_list_item_right_view, ResUtils.getString(R.string.call_list_item_view_tip));
            }
        }
        // A new listener is attached on each bind and captures this row's item, so a recycled view
        // never acts on a stale entry.
        helper.getView(R.id.call_list_item_right_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Checked again at tap time because the holder's contents can change after the
                    // row was bound.
                    if (!CallDataHolder.getInstance().containsUser(item.detail.userId)) {
                        listener.onTriple(1, item, null, null);
                    }
                }
            }
        });
    }

    public void setListener(TripleCallback listener) {
        this.listener = listener;
    }

    public int getSize() {
        // The base adapter's data may be null, in which case the count is 0.
        List<EntryItem> list = this.getData();
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, EntryItem item) {
        // Since the item is declared as EntryItem, this test only filters out null entries.
        if (item instanceof EntryItem) {
            bindItem(helper, item);
        }
    }

    /**
     * Formats the score as a whole number, dividing it by 10000 when it is 10000 or more, and
     * inserts the result into the rank type's string resource.
     */
    private void bindScore(BaseViewHolder helper, double score) {
        // DecimalFormat rounds half-even by default, so 1234.5 becomes "1234" and 1235.5 becomes
        // "1236".
        DecimalFormat decimalFormat = new DecimalFormat("0");
        String showScore;
        if (score < 10000.0) {
            showScore = decimalFormat.format(score);
        } else {
            // For example, 25000 becomes 2.5 and formats as "2" under half-even rounding, while
            // 36000 becomes 3.6 and formats as "4".
            showScore = decimalFormat.format((score / 10000)) + "";
        }

        // Only reached from a matching branch in bindItem, so rankType is non-null here.
        if (rankType.equals("charm")) {
            helper.setText(R.id.rank_list_item_score_tip_view, ResUtils.formatResString(R.string.rank_top_title_tip12, new Object[]{showScore}));
        } else if (rankType.equals("wealth")) {
            helper.setText(R.id.rank_list_item_score_tip_view, ResUtils.formatResString(R.string.rank_top_title_tip15, new Object[]{showScore}));
        } else if (rankType.equals("startup")) {
            helper.setText(R.id.rank_list_item_score_tip_view, ResUtils.formatResString(R.string.rank_top_title_tip14, new Object[]{showScore}));
        } else if (rankType.equals("godman")) {
            helper.setText(R.id.rank_list_item_score_tip_view, ResUtils.formatResString(R.string.rank_top_title_tip13, new Object[]{showScore}));
        } else if (rankType.equals("goddess")) {
            helper.setText(R.id.rank_list_item_score_tip_view, ResUtils.formatResString(R.string.rank_top_title_tip16, new Object[]{showScore}));
        }
    }
}
