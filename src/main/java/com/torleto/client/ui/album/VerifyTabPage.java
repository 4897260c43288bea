/*
 * Shows three lists in a ViewPager with a tab strip: a UserListPage and two AlbumUserListFragment
 * lists, all built for the id and type read from the launching intent. init requires login,
 * validates the intent, and then builds the views, creates the tabs and adds the listeners, in
 * that order. A tab loads its data when it is the starting tab and again each time the pager
 * selects it.
 */
package com.torleto.client.ui.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.screen.UserListPage;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.layout.BadgedTabLayout;

import java.util.ArrayList;
import java.util.List;

public class VerifyTabPage extends DialogBaseController {

    private ViewPager viewPager;
    private BadgedTabLayout tabLayout;
    private TabCardPaperAdapter pagerAdapter;

    private List<ViewGroup> cardViews;

    private UserListPage firstTab;
    private AlbumUserListFragment secondTab;
    private AlbumUserListFragment thirdTab;

    /**
     * Filled by parseIntent: the id comes from an empty extra key, cardType must be 1 to 3, and
     * userType picks the starting tab from 0 to 2.
     */
    long extraId = 0;
    int cardType = 0;
    int userType = 0;

    public VerifyTabPage(BaseActivity context) {
        super(context);
    }

    private void initViews() {
        inflateLayout(R.layout.activity_common_scroll);

        viewPager = (ViewPager) findView(R.id.page_viewpager);
        tabLayout = (BadgedTabLayout) findView(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        pagerAdapter = new TabCardPaperAdapter(getActivity(), 6);
        viewPager.setAdapter(pagerAdapter);

        ScreenUtils.adjustTabPadding(tabLayout);
    }

    /**
     * Builds the pages only while cardViews is null. The first list gets cardType + 2 as its list
     * type, so cardType 1 gives 3; the other two get list types 1 and 2 with cardType as the sort.
     * Only on that first build is the tab named by userType loaded and made current.
     */
    private void setupTabs() {
        boolean needSetCurrent = false;
        if(cardViews == null) {
            needSetCurrent = true;
            firstTab = new UserListPage(getActivity(), true);
            firstTab.setTargetId(extraId);
            firstTab.setListType(cardType + 2);

            secondTab = new AlbumUserListFragment(getActivity());
            secondTab.setUserId(extraId);
            secondTab.setListType(1);
            secondTab.setSortType(cardType);

            thirdTab = new AlbumUserListFragment(getActivity());
            thirdTab.setUserId(extraId);
            thirdTab.setListType(2);
            thirdTab.setSortType(cardType);

            cardViews = new ArrayList<ViewGroup>();
            cardViews.add(firstTab.getContainer());
            cardViews.add(secondTab.getContainer());
            cardViews.add(thirdTab.getContainer());
            pagerAdapter.setPages(cardViews);
        }
        if(needSetCurrent) {
            switch (userType) {
                case 0: {
                    firstTab.startIfNeeded();
                    viewPager.setCurrentItem(0);
                    break;
                }
                case 1: {
                    secondTab.refresh();
                    viewPager.setCurrentItem(1);
                    break;
                }
                case 2: {
                    thirdTab.refresh();
                    viewPager.setCurrentItem(2);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * A negative id or a type outside 1 to 3 shows a message, finishes the activity and returns
     * false, so init stops. An out-of-range userType falls back to tab 0 instead of failing.
     */
    private boolean parseIntent() {
        extraId = getIntent().getLongExtra("", 0);
        cardType = getIntent().getIntExtra("type", 0);
        if((extraId < 0)||(cardType <= 0)||(cardType > 3)) {
            Dialogs.showMessage(getActivity(), R.string.msg_not_logged_in);
            getActivity().finish();
            return false;
        }
        userType = getIntent().getIntExtra("userType", 0);
        if((userType < 0)||(userType > 2)) {
            userType = 0;
        }
        return true;
    }

    private void bindPageListener() {
        findView(R.id.btn_back).setOnClickListener(clickListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Reloads the chosen tab every time it is selected. Before setupTabs has run,
            // cardViews is null and nothing happens.
            @Override
            public void onPageSelected(int position) {
                if(cardViews == null) {
                    return;
                }
                switch (position) {
                    case 0: {
                        if(firstTab != null) {
                            firstTab.startIfNeeded();
                        }
                        break;
                    }
                    case 1: {
                        if(secondTab != null) {
                            secondTab.refresh();
                        }
                        break;
                    }
                    case 2: {
                        if(thirdTab != null) {
                            thirdTab.refresh();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void init(Object param) {
        if (!UserSession.requireLogin(getActivity(), true, true, 1)) {
            return;
        }
        if(!parseIntent()) {
            return;
        }
        // setupTabs loads the starting tab itself, because the page listener is only added
        // afterwards.
        initViews();
        setupTabs();
        bindPageListener();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: {
                    getActivity().finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

}
