/*
 * Renders GoodsItem offers as a single-choice list through BaseQuickAdapter, with a radio badge
 * marking the selected row. A tap on a row's root layout goes through selectPosition, which
 * refreshes the old and new rows and records the new index. Only a real change of selection
 * reaches the listener. selectedPosition is the state shared by binding, clicking and
 * getSelectedItem.
 */
package com.torleto.client.ui.adapter.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.callback.CodeCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.entity.course.GoodsItem;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.adapter.viewHolder.RechargeGoodsViewHolder;

import java.util.ArrayList;

public class DialogGoodsAdapter extends BaseQuickAdapter<GoodsItem, RechargeGoodsViewHolder> {
    public CodeCallback listener;
    /**
     * -1 means no row is selected, and getSelectedItem returns null in that state.
     */
    int selectedPosition = -1;

    public DialogGoodsAdapter(Context context) {
        super(R.layout.item_gold_recharge, null);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the positions, so an id changes whenever rows shift.
        return position;
    }

    /**
     * Returns true only when the selection moves. For example, with 2 selected, tapping 5
     * refreshes rows 2 and 5, stores 5 and returns true. Tapping 5 again returns false and redraws
     * nothing.
     */
    public boolean selectPosition(int position) {
        if (selectedPosition != position) {
            // The first selection from -1 has no earlier row to redraw.
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition);
            }
            notifyItemChanged(position);
            selectedPosition = position;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void convert(final RechargeGoodsViewHolder holder, final GoodsItem item) {
        // The bound position is stored in the view tags so the shared click handler reads the row
        // from the tapped view at click time.
        holder.rootLayout.setTag(holder.getAdapterPosition());
        holder.badgeImage.setTag(holder.getAdapterPosition());


        // Both badge states are set explicitly because holders are recycled between selected and
        // unselected rows.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.badgeImage.setImageResource(R.drawable.ic_radio_select);
        } else {
            holder.badgeImage.setImageResource(R.drawable.ic_radio_normal);
        }
        holder.titleText.setText(item.name);
        holder.tagText.setText("" + item.salesMoney);
        int originalPrice = item.originalPrice;
        // The struck price is hidden when it is not positive or equals the sale price. For
        // example, original 50 with sale 30 shows "50", while 30 and 30 hides it.
        if (originalPrice == item.salesMoney || originalPrice <= 0) {
            holder.originalPriceText.setVisibility(View.GONE);
        } else {
            holder.originalPriceText.setText("" + item.originalPrice);
            holder.originalPriceText.setVisibility(View.VISIBLE);
        }

        {
            if (TextUtils.isEmpty(item.priceLabel)) {
                // GONE collapses the left block, while the discount and subtitle below use
                // INVISIBLE, which keeps their space so the row layout does not shift.
                holder.leftLayout.setVisibility(View.GONE);
            } else {
                holder.priceText.setText(item.priceLabel);
                holder.leftLayout.setVisibility(View.VISIBLE);
            }
        }
        {
            if (TextUtils.isEmpty(item.discountLabel)) {
                holder.discountText.setVisibility(View.INVISIBLE);
            } else {
                holder.discountText.setText(item.discountLabel);
                holder.discountText.setVisibility(View.VISIBLE);
            }
        }
        {
            if (TextUtils.isEmpty(item.subtitle)) {
                holder.subtitleText.setVisibility(View.INVISIBLE);
            } else {
                holder.subtitleText.setText(item.subtitle);
                holder.subtitleText.setVisibility(View.VISIBLE);
            }
        }

        int width = 0;
        int height = 0;
        ImageLoadHelper.loadResized(mContext, holder.iconImage, item.picUrl, width, height);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from the tag that convert wrote on rootLayout.
                int position = (int) view.getTag();
                if (selectPosition(position)) {
                    if (listener != null) {
                        // The listener is optional here and receives the position with a null
                        // second argument.
                        listener.onCode(position, null);
                    }
                }
            }
        };
        holder.rootLayout.setOnClickListener(clickListener);
    }

    /**
     * selectedPosition is not reset here, so after new data it refers to the same index in the new
     * list.
     */
    public void setItems(ArrayList<GoodsItem> items) {
        setNewData(items);
    }

    public GoodsItem getSelectedItem() {
        if (selectedPosition == -1) {
            return null;
        }
        GoodsItem goods = getItem(selectedPosition);
        return goods;
    }
}
