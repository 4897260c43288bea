/*
 * Hosts two GuardRankFragment rankings, types 1 and 2, as pages of a SlidingUpViewPager tied to a
 * TabLayout, with pull-to-refresh and load-more turned off. init needs the pager and adapter from
 * bindViews before bindPageListeners and setupTabs use them. Each fragment's onPageShown is called
 * when its page becomes visible, either from the page-change listener or directly for the first
 * page.
 */
package com.torleto.client.ui.guard;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torleto.client.R;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.SlidingUpViewPager;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class GuardTabPage extends ClientPage {

    private TabCardPaperAdapter pagerAdapter;
    private GuardRankFragment firstTabFragment, secondTabFragment;
    private ViewPagerSwipeRefreshLayout refreshLayout;
    private SlidingUpViewPager pager;
    private List<ViewGroup> tabViews = null;
    private TabLayout tabLayout;

    public GuardTabPage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Both fragments are built and their containers handed to the adapter only on the first call;
     * later calls do nothing. The first fragment is told directly because the pager already sits
     * on page 0, so selecting it raises no page-selected event.
     */
    private void setupTabs() {
        boolean needShow = false;
        if (tabViews == null) {
            firstTabFragment = new GuardRankFragment(getActivity(), 1, true);
            secondTabFragment = new GuardRankFragment(getActivity(), 2, true);
            tabViews = new ArrayList<>();
            tabViews.add(firstTabFragment.getContainer());
            tabViews.add(secondTabFragment.getContainer());
            pagerAdapter.setPages(tabViews);
            needShow = true;
        }
        if (needShow) {
            firstTabFragment.onPageShown();
            pager.setCurrentItem(0);
        }
    }

    private void bindPageListeners() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Positions 0 and 1 match the order in which setupTabs added the containers.
                // Events that arrive before the tabs exist are ignored.
                if (tabViews != null) {
                    switch (i) {
                        case 0:
                            firstTabFragment.onPageShown();
                            break;
                        case 1:
                            secondTabFragment.onPageShown();
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.finish:
                        getActivity().finish();
                        break;
                }
            }
        };
        findView(R.id.finish).setOnClickListener(clickListener);
    }


    /**
     * Links the tab strip to the pager, turns off the refresh layout's gestures and gives the
     * pager a TabCardPaperAdapter whose pages setupTabs supplies later.
     */
    private void bindViews() {
        pager = (SlidingUpViewPager) findView(R.id.guardPager);
        tabLayout = (TabLayout) findView(R.id.rankTabLayout);
        tabLayout.setupWithViewPager(pager);

        refreshLayout = (ViewPagerSwipeRefreshLayout) findView(R.id.layout_swipeRefreshLayout);
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setLoadMoreEnable(false);

        pagerAdapter = new TabCardPaperAdapter(getActivity(), 18);
        pager.setAdapter(pagerAdapter);

        ScreenUtils.adjustTabPadding(tabLayout);
    }

    @Override
    public void init(Object param) {
        // A failed check on permission flag 0x1 finishes the activity. The content view must be
        // set before bindViews looks up its views.
        if (!checkPermission(0x1)) {
            getActivity().finish();
        }
        setContentView(2131493235);
        bindViews();
        bindPageListeners();
        setupTabs();
    }
}
