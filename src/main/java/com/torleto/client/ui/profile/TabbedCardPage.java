/*
 * Hosts two UserRelationListPage cards, built with types 0 and 1, in a swipeable pager with a tab
 * bar and one shared swipe-refresh layout. init closes the activity unless checkPermission(1)
 * passes. It then reads the start tab from the "content" extra, sets up the views and listeners,
 * and builds the pages. Whenever a card is selected, either at start or through the pager, it gets
 * onFirstShow and takes over the shared refresh layout.
 */
package com.torleto.client.ui.profile;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.SlidingUpViewPager;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.layout.BadgedTabLayout;

import java.util.ArrayList;
import java.util.List;

public class TabbedCardPage extends DialogBaseController {
    private SlidingUpViewPager viewPager;
    private BadgedTabLayout tabLayout;
    private TabCardPaperAdapter pagerAdapter;
    private ViewPagerSwipeRefreshLayout swipeRefresh;
    /**
     * Tab chosen by the launching intent; only 0 and 1 select a card in loadSelectedPage.
     */
    int startTab = 0;
    /**
     * Stays null until loadSelectedPage builds the cards, and the page listener uses it as its
     * guard.
     */
    private List<ViewGroup> pageViews = null;
    private UserRelationListPage firstCard;
    private UserRelationListPage secondCard;

    public TabbedCardPage(BaseActivity activity) {
        super(activity);
    }
    private void initViews() {
        this.viewPager = (SlidingUpViewPager) this
                .findView(R.id.viewpager);
        this.tabLayout = (BadgedTabLayout) this.findView(R.id.tablayout);
        this.tabLayout.setupWithViewPager(this.viewPager);
        swipeRefresh = (ViewPagerSwipeRefreshLayout) this
                .findView(R.id.container);
        // Refresh is disabled here; the layout is only handed to a card afterwards.
        this.swipeRefresh.setRefreshEnabled(false);
        TabCardPaperAdapter pagerAdapter = new TabCardPaperAdapter(
                this.getActivity(), 9);
        this.pagerAdapter = pagerAdapter;
        this.viewPager.setAdapter(pagerAdapter);
        ScreenUtils.adjustTabPadding(this.tabLayout);
    }
    /**
     * Builds and registers the cards once. loadScrollPage is true only on that first call, so
     * later calls change nothing. For startTab 0 or 1, the matching card gets onFirstShow and the
     * refresh layout, and the pager moves to it. Any other value builds the pages but selects no
     * card here.
     */
    private void loadSelectedPage() {
        boolean loadScrollPage = false;
        if (this.pageViews == null) {
            this.firstCard = new UserRelationListPage(this.getActivity(), 0);
            this.secondCard = new UserRelationListPage(this.getActivity(), 1);
            this.pageViews = new ArrayList<ViewGroup>();
            this.pageViews.add(this.firstCard.getContainer());
            this.pageViews.add(this.secondCard.getContainer());
            this.pagerAdapter.setPages(this.pageViews);
            loadScrollPage = true;
        }
        if (loadScrollPage) {
            switch (startTab) {
                case 0:
                    this.firstCard.onFirstShow();
                    this.firstCard.setRefreshLayout(this.swipeRefresh);
                    this.viewPager.setCurrentItem(0);
                    break;
                case 1:
                    this.secondCard.onFirstShow();
                    this.secondCard.setRefreshLayout(this.swipeRefresh);
                    this.viewPager.setCurrentItem(1);
                    break;

            }
        }
    }

    private void bindPageListeners() {
        this.viewPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public void onPageSelected(int position) {
                        if (pageViews == null) {
                            return;
                        }
                        switch (position) {
                            case 0:
                                firstCard.onFirstShow();
                                firstCard.setRefreshLayout(swipeRefresh);
                                break;
                            case 1:
                                secondCard.onFirstShow();
                                secondCard.setRefreshLayout(swipeRefresh);
                                break;
                        }
                    }

                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    public void onPageScrollStateChanged(int state) {
                    }
                });
        View.OnClickListener clickListener = new View.OnClickListener() {

            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back:
                        getActivity().finish();
                        break;
                }
            }
        };
        this.findView(R.id.back).setOnClickListener(clickListener);
    }

    /**
     * bindPageListeners runs before loadSelectedPage, so the setCurrentItem call there can reach
     * the page listener, which by then finds pageViews set.
     */
    @Override
    public void init(Object obj) {

        // Without permission 1 the activity is closed before any layout is inflated.
        if (!this.checkPermission(1)) {
            getActivity().finish();
            return;
        }
        this.inflateLayout(R.layout.page_tabbed_card);
        this.startTab = this.getIntent().getIntExtra(
                "content", 0);
        this.initViews();
        this.bindPageListeners();
        this.loadSelectedPage();
    }
}
