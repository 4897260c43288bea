/*
 * Backs an endlessly scrolling image pager. While the list has items, the count is
 * Integer.MAX_VALUE and each position wraps onto the list with a modulo. Each page is a full-size
 * LinearLayout around one center-cropped ImageView that ImageLoadHelper fills from the item's
 * value. setImages swaps the list and refreshes the pager.
 */
package com.torleto.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.torleto.client.list.ActionHolder;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;

import java.util.ArrayList;

/**
 * 描述 自动轮播适配器
 */

public class AdGalleryViewAdpager extends PagerAdapter {
    private Context context;
    private ArrayList<ActionHolder> images;

    public AdGalleryViewAdpager(Context context) {
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // A null or empty list yields 0 pages, so instantiateItem is never asked for a page and
        // never takes a modulo by zero.
        if (images != null && images.size() > 0)
            return Integer.MAX_VALUE;
        return 0;
    }

    public void setImages(ArrayList<ActionHolder> images) {
        if (this.images != null) {
            synchronized (this.images) {
                // The old list is emptied only when a different instance arrives; passing the same
                // list again keeps its contents.
                if (this.images != images)
                    this.images.clear();
                this.images = images;
            }
        } else {
            this.images = images;
        }

        this.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Wraps the large position onto the list; for example, with 3 images position 7 shows
        // index 1.
        int index = position % images.size();

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imageView = null;
        imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(imageView);
        ImageLoadHelper.loadSizedObject(context, imageView, (Object) images.get(index).getValue(), 0, 0);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(linearLayout);
        return linearLayout;
    }
}
