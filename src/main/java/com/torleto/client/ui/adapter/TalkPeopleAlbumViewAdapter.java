/*
 * Pages an album of image URLs in a ViewPager, one page per URL. Each page is a LinearLayout and a
 * centre-cropped ImageView whose height equals ScreenUtils.screenWidth. setImageUrls swaps the
 * list and notifies the pager, which then calls getCount and instantiateItem against the new list.
 */
package com.torleto.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.uiBase.ScreenUtils;

import java.util.ArrayList;

public class TalkPeopleAlbumViewAdapter extends PagerAdapter {

    private Context context;
    /**
     * Null until setImageUrls is first called; getCount treats null as empty.
     */
    private ArrayList<String> imageUrls;


    public TalkPeopleAlbumViewAdapter(Context context) {
        this.context = context;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        // When a different list replaces the current one, the old list is emptied under its own
        // lock before the swap. Passing the same list again, or setting the first list, just
        // assigns it.
        if(this.imageUrls != null && this.imageUrls != imageUrls) {
            synchronized (this.imageUrls) {
                // Clears the caller's previous list object itself, not a copy, so any other holder
                // of that list sees it empty.
                this.imageUrls.clear();
                this.imageUrls = imageUrls;
            }
        }else{
            this.imageUrls = imageUrls;
        }
        // Needed so the pager reads getCount again and rebuilds its pages.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LinearLayout layout = new LinearLayout(context);
        // The height is the screen width, so a full-width page gives a square image area.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                               ScreenUtils.screenWidth);
        layout.setLayoutParams(params);

        final ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.screenWidth);
        imageView.setLayoutParams(imageParams);
        layout.addView(imageView);

        ImageLoadHelper.loadObject(context, 3, imageView, imageUrls.get(position));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        container.addView(layout);
        return layout;
    }

    /**
     * 是否来自于同一个对象
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
