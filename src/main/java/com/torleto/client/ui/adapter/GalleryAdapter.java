/*
 * Shows one pager page for each URL in the list given to the constructor. Each page is a bare
 * ImageView that fills the width, wraps its height and is centered by the ViewPager layout
 * gravity. Glide loads the image from the URL with every double quote removed.
 */
package com.torleto.client.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.AppContext;

import com.bumptech.glide.Glide;

import java.util.List;

public class GalleryAdapter extends PagerAdapter {
    private Context context;

    private List<String> imageUrls;

    public GalleryAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup.LayoutParams layoutParams = new ViewPager.LayoutParams();
        ((ViewPager.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ImageView imageView = new ImageView(container.getContext());
        imageView.setLayoutParams(layoutParams);

        container.addView(imageView);
        // Glide is bound to the application rather than to the activity, so the load does not
        // follow the activity's lifecycle.
        Glide.with(AppContext.getApplication()).load(imageUrls.get(position).replace("\"", "")).into(imageView);
        return imageView;
    }
}
