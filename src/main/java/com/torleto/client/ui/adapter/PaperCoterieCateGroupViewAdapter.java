/*
 * Binds category rows in one of two modes fixed by the constructor's viewType. Mode 0 treats each
 * item as a TimeRange, highlights the one whose startTime equals selectedId and loads its label as
 * the icon. Mode 1 treats items as TopicInfo, optionally cuts titles to maxTitleLength and shows
 * the avatar in a circle; an item of the wrong class fails the cast. setItems feeds the list to
 * the base adapter, setSelectedId moves the highlight, and setMaxItemCount caps the rows shown in
 * mode 1.
 */
package com.torleto.client.ui.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torleto.client.R;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.entity.timing.TimeRange;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.widget.CircleImageView;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class PaperCoterieCateGroupViewAdapter<T extends Object> extends BaseQuickAdapter<T, BaseViewHolder> {

    private List<T> mDataSet;
    private long selectedId = 0;
    private int maxItemCount = 0;
    private int viewType = 0;
    /**
     * Used only in mode 1 and only when above 0; it must be set before rows are bound to take
     * effect.
     */
    public int maxTitleLength = 0;

    public PaperCoterieCateGroupViewAdapter(Context context, @LayoutRes int layoutResId, int viewType) {
        super(layoutResId);
        this.viewType = viewType;
    }

    public void setMaxItemCount(int maxItemCount) {
        this.maxItemCount = maxItemCount;
    }

    @Override
    protected void convert(BaseViewHolder holder, T t) {
        if (viewType == 0) {
            TimeRange item = (TimeRange) t;
            holder.setText(R.id.cateNameView, item.title);
            if (selectedId == item.startTime) {
                holder.setTextColor(R.id.cateNameView, ResUtils.getColor(R.color.colorTheme));
            } else {
                holder.setTextColor(R.id.cateNameView, ResUtils.getColor(R.color.light_grey));
            }
            ImageLoadHelper.loadObject(mContext, 0, (ImageView) holder.getView(R.id.cateIconView), item.label);
        } else if (viewType == 1) {
            TopicInfo item = (TopicInfo) t;
            TextView titleView = (TextView) holder.getView(R.id.cateNameView);
            // The filter is set before the text, so setText already trims the title to the limit,
            // and the filter stays on the recycled view afterwards.
            applyTitleLength(titleView);
            holder.setText(R.id.cateNameView, item.title);
            ImageLoadHelper.loadWithDefault(mContext, (CircleImageView) holder.getView(R.id.cateIconView), item.avatar);
        }
    }

    @Override
    public int getItemCount() {
        int total = super.getItemCount();
        // The cap needs a positive count and a positive limit and applies only in mode 1; for
        // example, 12 topics with a limit of 8 show 8 rows, while mode 0 always shows them all.
        if (total <= 0 || maxItemCount <= 0 || viewType == 0) {
            return total;
        }
        if (viewType == 1) {
            if (total > maxItemCount)
                return maxItemCount;
        }
        return total;
    }

    public void setSelectedId(long selectedId, boolean notify) {
        // Passing the current id returns at once; with notify false, the new highlight appears
        // only when rows are next rebound.
        if (this.selectedId == selectedId) return;
        this.selectedId = selectedId;
        if (notify)
            notifyDataSetChanged();
    }

    public void setItems(List<T> dataSet) {
        // A different list replaces the old one after the old one is emptied under its lock; the
        // same list is simply handed to setNewData again.
        if (mDataSet != null && mDataSet != dataSet) {
            synchronized (mDataSet) {
                mDataSet.clear();
                mDataSet = dataSet;
            }
        } else {
            mDataSet = dataSet;
        }
        setNewData(mDataSet);
    }


    private void applyTitleLength(TextView titleText) {
        if (maxTitleLength > 0) {
            titleText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTitleLength)});
        }
    }
}
