/*
 * Supplies ViewPager pages, one per Counter entry. Each page is a full-size LinearLayout holding a
 * centre-cropped ImageView loaded from the entry's value. Pages are built fresh in instantiateItem
 * and removed in destroyItem. The layout itself serves as the page key, so isViewFromObject
 * compares by identity.
 */
package com.torleto.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.torleto.client.data.notice.Counter;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;

import java.util.List;

public class SplashPagerAdapter extends PagerAdapter {
    private Context context;
    private List<Counter> pages;

    public SplashPagerAdapter(Context context, List<Counter> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null page list gives an empty pager.
        return this.pages == null ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LinearLayout layout = new LinearLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        final ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imageParams);
        layout.addView(imageView);

        // Loads the entry's value with no requested size (0, 0).
        ImageLoadHelper.loadSizedObject(context,imageView,pages.get(position).value,0,0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The pager only shows what instantiateItem adds to the container, and the same layout is
        // returned as the page key.
        container.addView(layout);
        return layout;
    }

    /**
     * 是否来自于同一个对象
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the very layout it added.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView from instantiateItem for pages the pager drops.
        container.removeView((View) object);
    }
}
