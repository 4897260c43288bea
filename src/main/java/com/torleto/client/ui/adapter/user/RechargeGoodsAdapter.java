/*
 * Shows purchasable goods in item_goods_pro rows and tracks the single item that was last tapped.
 * convert fills the prices, optional labels and background colour and tags the root layout with
 * its adapter position. It also attaches a click listener that reads that tag back, stores it as
 * selectedPosition and reports it to selectListener. getSelectedItem later turns that index into
 * an item, and setGoods replaces the whole list.
 */
package com.torleto.client.ui.adapter.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;

import app.callback.CodeCallback;
import app.json.StringUtils;
import app.style.DrawableUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.entity.course.GoodsItem;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.adapter.viewHolder.RechargeGoodsViewHolder;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargeGoodsAdapter extends BaseQuickAdapter<GoodsItem, RechargeGoodsViewHolder> {
    /**
     * Called on every row click with the tapped position and a null second argument.
     */
    public CodeCallback selectListener;
    /**
     * -1 means nothing has been chosen yet; any other value is an adapter position read from a
     * row's tag.
     */
    int selectedPosition = -1;

    public RechargeGoodsAdapter(Context context) {
        super(R.layout.item_goods_pro, null);
    }

    public GoodsItem getSelectedItem() {
        if(selectedPosition == -1) {
            return null;
        }
        return getItem(selectedPosition);
    }

    private boolean setSelectedPosition(int position) {
        selectedPosition = position;
        return false;
    }

    @Override
    protected void convert(RechargeGoodsViewHolder holder, GoodsItem goods) {
        // The click handler reads this tag at click time instead of capturing a position, so a
        // recycled root view reports the position of the row it was last bound to.
        holder.rootLayout.setTag(Integer.valueOf(holder.getAdapterPosition()));
        holder.titleText.setText(goods.name);
        holder.tagText.setText("" + goods.salesMoney);

        int originalPrice = goods.originalPrice;
        // The old price appears only when it is positive and differs from the sale price. An
        // original price of 30 with a sale price of 25 shows 30, while 25 and 25, or an original
        // price of 0, hide it.
        if(originalPrice != goods.salesMoney && originalPrice > 0) {
            holder.originalPriceText.setText("" + goods.originalPrice);
            holder.originalPriceText.setVisibility(View.VISIBLE);
        } else {
            holder.originalPriceText.setVisibility(View.GONE);
        }

        // Each optional text hides its view when it is empty, so the layout collapses instead of
        // showing a blank.
        if(TextUtils.isEmpty(goods.priceLabel)) {
            holder.leftLayout.setVisibility(View.GONE);
        } else {
            holder.priceText.setText(goods.priceLabel);
            holder.leftLayout.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(goods.discount)) {
            holder.discountText.setVisibility(View.GONE);
        } else {
            holder.discountText.setText(goods.discount);
            holder.discountText.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(goods.subtitle)) {
            holder.subtitleText.setVisibility(View.GONE);
        } else {
            holder.subtitleText.setText(goods.subtitle);
            holder.subtitleText.setVisibility(View.VISIBLE);
        }

        // Must come after the discount and subtitle blocks because it reads the visibility they
        // just set. The right side collapses only when both are hidden.
        if(holder.discountText.getVisibility() == View.GONE && holder.subtitleText.getVisibility() == View.GONE) {
            holder.rightLayout.setVisibility(View.GONE);
        } else {
            holder.rightLayout.setVisibility(View.VISIBLE);
        }

        ImageLoadHelper.loadResized(mContext, holder.iconImage, goods.picUrl, 0, 0);

        // Apply the item's own background colour if one is given
        if(!StringUtils.isEmpty(goods.colorHex)) {
            // Color.WHITE is also the fallback passed in, so a white colour and any case where the
            // helper returns that fallback both get the default selector.
            int bgColor = DrawableUtil.parseColorOrDefault(goods.colorHex, Color.WHITE);
            if(bgColor == Color.WHITE) {
                holder.rootLayout.setBackgroundResource(R.drawable.bg_goods_selector);
            } else {
                // Non-white colours get a state drawable built from the item colour and
                // textColorSecondary, in place of bg_goods_selector.
                StateListDrawable stateDrawable = DrawableUtil.createColorStateDrawable(bgColor, ResUtils.getColor(R.color.textColorSecondary));
                holder.rootLayout.setBackground(stateDrawable);
            }
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.bg_goods_selector);
        }

        // A new listener is created on each bind, and it reads the root layout's tag only when
        // clicked.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                setSelectedPosition(position);
                if(selectListener != null) {
                    selectListener.onCode(position, null);
                }
            }
        };
        holder.rootLayout.setOnClickListener(onClickListener);
    }

    public void setGoods(ArrayList<GoodsItem> goods) {
        // setNewData swaps in the given list as the adapter's data and refreshes the rows.
        this.setNewData(goods);
    }

    public int getSize() {
        List<GoodsItem> list = this.getData();
        if(list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so an id belongs to a slot in the list rather than
        // to a goods item.
        return position;
    }
}
