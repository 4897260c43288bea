/*
 * Pager adapter that shows each SocialUserListFragment's container view as a page, using the
 * fragment's title as the page title.
 */
package com.torleto.client.ui.adapter.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torleto.client.ui.audiohome.SocialUserListFragment;

import java.util.List;

public class HomeChildrenViewAdapter extends PagerAdapter {
    private List<SocialUserListFragment> pages;

    public HomeChildrenViewAdapter(Context context) {

    }

    public void setPages(List<SocialUserListFragment> pages) {
        this.pages = pages;
        // Notifies the pager so it re-reads getCount and rebuilds its pages for the new list.
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added and returned for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        List<SocialUserListFragment> list = pages;
        // Only getCount tolerates a null list; the other lookups need setPages to have run.
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container view is both added and returned as the page key, which isViewFromObject
        // matches by identity.
        container.addView(pages.get(position).getContainer());
        return pages.get(position).getContainer();
    }

    public boolean isSelfOnly(int position) {
        return pages.get(position).isSelfOnly();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
