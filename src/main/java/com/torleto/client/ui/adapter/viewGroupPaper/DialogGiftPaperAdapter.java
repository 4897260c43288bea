/*
 * Pages a dialog's GridViews in a ViewPager, using each GridView itself as both the page view and
 * its key. setPages replaces the list and notifies the pager, and getCount stays 0 until a list is
 * set.
 */
package com.torleto.client.ui.adapter.viewGroupPaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class DialogGiftPaperAdapter extends PagerAdapter {
    public DialogGiftPaperAdapter(Context context) {
    }

    public void setPages(List<GridView> data) {
        pages = data;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // The title comes from the tag stored on the GridView under this key, so that tag must be
        // set on each grid before titles are requested.
        return pages.get(position).getTag(2131297441).toString();
    }

    private List<GridView> pages;
}
