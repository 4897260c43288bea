/*
 * Feeds a ViewPager from CoterieTopicFragment objects: each page is the fragment's getContainer()
 * view and its tab title is boardParam.label. setPages replaces the list and calls
 * notifyDataSetChanged so the pager asks for its pages again.
 */
package com.torleto.client.ui.adapter.viewGroupPaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torleto.client.ui.coterie.topic.CoterieTopicFragment;

import java.util.List;

public class CoterieTopicListAdapter extends PagerAdapter {
    public CoterieTopicListAdapter(Context context) {
    }

    public void setPages(List<CoterieTopicFragment> data) {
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
        // The added view doubles as the page key, which lets isViewFromObject match by identity
        // and lets destroyItem cast it back to a View.
        container.addView(pages.get(position).getContainer());
        return pages.get(position).getContainer();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).boardParam.label;
    }

    private List<CoterieTopicFragment> pages;
}
