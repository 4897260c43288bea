/*
 * Supplies ViewPager pages for a list of PageState banners. Each page is a LinearLayout holding
 * one center-cropped image, loaded with Glide from the item's cursor and optionally drawn with
 * rounded corners; a tap on the page opens the item's token as an absolute URL. setBanners
 * replaces the list and tells the pager to rebuild, and the pager then calls instantiateItem and
 * destroyItem to add and remove these layouts.
 */
package com.torleto.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.torleto.client.list.PageState;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.widget.RoundImageView;

import java.util.ArrayList;

public class AdBannerViewAdpager extends PagerAdapter {
    private Context context;
    private ArrayList<PageState> banners;
    /**
     * Fixed by the constructor; true swaps the plain ImageView for a RoundImageView with a radius
     * of 8 on all four corners.
     */
    private boolean roundCorners = false;

    public AdBannerViewAdpager(Context context, boolean roundCorners) {
        this.context = context;
        this.roundCorners = roundCorners;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the layout that instantiateItem returns, so the view itself is the
        // page object.
        return view == object;
    }

    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Because getCount equals the list size, every position the pager asks for is already
        // below the size and the modulo leaves it unchanged; for example, position 2 of 5 stays 2.
        int index = position % banners.size();

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageView;
        if (roundCorners) {
            RoundImageView roundCorner = new RoundImageView(context);
            roundCorner.setCornerRadii(8, 8, 8, 8);
            roundCorner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(roundCorner);
            imageView = roundCorner;
            Glide.with(context).load(banners.get(index).getCursor()).into(roundCorner);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(imageView);
            Glide.with(context).load(banners.get(index).getCursor()).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }



        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is captured when the page is built, so a click reads whatever banner
                // sits at that index in the list held at click time.
                TagNavigator.openUrl(context, TextTagUtils.toAbsoluteUrl(banners.get(index).getToken()),
                        true, true, null);

            }
        });

        container.addView(linearLayout);
        return linearLayout;
    }

    public void setBanners(ArrayList<PageState> banners) {
        // The previous list is cleared under its own lock before the field points at the new one;
        // then the pager is told to rebuild its pages.
        if (this.banners != null) {
            synchronized (this.banners) {
                this.banners.clear();
                this.banners = banners;
            }
        } else {
            this.banners = banners;
        }

        this.notifyDataSetChanged();
    }
}
