/*
 * Binds a list of TimeRange entries to item_paper_classify rows. Each row shows an icon loaded
 * from the entry's label and its title, and the row whose startTime equals the selectedId given at
 * construction also shows a check mark.
 */
package com.torleto.client.ui.adapter.paper;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.entity.timing.TimeRange;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;

import java.util.List;

public class PaperClassifySelectAdapter extends BaseQuickAdapter<TimeRange, BaseViewHolder> {
    long selectedId = 0L;

    public PaperClassifySelectAdapter(@Nullable List<TimeRange> mData, long selectedId) {
        super(R.layout.item_paper_classify, mData);
        this.selectedId = selectedId;
    }

    @Override
    protected void convert(BaseViewHolder helper, TimeRange item) {
        ImageLoadHelper.loadStringByType(mContext, 1, (ImageView) helper.getView(R.id.iv_icon), item.label);
        helper.setText(R.id.tv_classify_title, item.title);
        // Only exact equality marks a row. With a selectedId of 0, a row is checked only if its
        // startTime is 0, and the else branch hides the mark that a recycled row may still show.
        if (item.startTime == selectedId) {
            helper.getView(R.id.iv_check).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_check).setVisibility(View.GONE);
        }
    }
}
