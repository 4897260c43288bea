package com.torleto.client.ui.adapter.viewGroupPaper;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torleto.client.ui.coterie.topic.CoterieTopicFragment;

import java.util.List;

/**
 * Each page supplies its view (its container). getCount reports 0 while pages is null, so the
 * pager shows nothing until a list exists.
 */
public class AlbumDetialPaperAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity match is enough because instantiateItem returns a View, which destroyItem
        // casts back.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position).getContainer());
        return pages.get(position).getContainer();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).boardParam.label;
    }

    private List<CoterieTopicFragment> pages;

}
