/*
 * Holds the views of one recharge goods item for a BaseViewHolder-based adapter, looking up the
 * icon, prices, title, tag, badge, discount and side layouts by id once at construction.
 */
package com.torleto.client.ui.adapter.viewHolder;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;

public class RechargeGoodsViewHolder extends BaseViewHolder {
    public ImageView iconImage;
    public TextView priceText;
    public TextView originalPriceText;
    public RelativeLayout rootLayout;
    public ImageView badgeImage;
    public TextView titleText;
    public TextView subtitleText;
    public TextView tagText;
    public TextView discountText;
    public LinearLayout leftLayout;
    public LinearLayout rightLayout;


    public RechargeGoodsViewHolder(View view) {
        super(view);
        iconImage = view.findViewById(2131296344);
        originalPriceText = view.findViewById(2131296350);
        // Must follow the lookup above; it is set here rather than at bind time, so every row that
        // reuses this holder draws the original price struck through. setFlags replaces the
        // paint's existing flags with this one.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        priceText = view.findViewById(2131296353);
        titleText = view.findViewById(2131296349);
        tagText = view.findViewById(2131296351);
        // rootLayout is the view that receives the click listener set at the end of the
        // constructor.
        rootLayout = view.findViewById(2131296345);
        ImageView image = view.findViewById(2131296348);
        badgeImage = view.findViewById(2131296347);
        subtitleText = view.findViewById(2131296352);
        leftLayout = view.findViewById(2131296924);
        discountText = view.findViewById(2131296346);
        rightLayout = view.findViewById(2131296932);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = (int) view.getTag();
            }
        };

        rootLayout.setOnClickListener(listener);

    }
}
