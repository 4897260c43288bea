/*
 * Shows rank feeds in a ViewPager with radio tabs, building either four RankPageFragment pages or
 * one, depending on the stored rank type and the entry type. init runs lazily from onVisible on
 * first show; it reads userLevel, looks up views, builds pages and only then attaches the tab and
 * pager listeners. Tabs and pager are kept in step both ways: a checked tab moves the pager, and a
 * selected page checks its tab and tells that fragment it is shown. Events from every fragment
 * pass through pageEventListener to an optional outer listener and also recolour the tab bar.
 */
package com.torleto.client.ui.guard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedTabsPage extends ClientPage {

    private RadioGroup tabGroup;
    private RadioButton tabFirst;
    private RadioButton tabSecond;
    private RadioButton tabThird;

    private RadioButton tabFourth;

    private ViewPager pager;

    private RelativeLayout tabBar;

    private RankPageFragment dayPage;

    private RankPageFragment newOrAllPage;
    private RankPageFragment defaultPage;
    
    private RankPageFragment monthPage;

    private TabCardPaperAdapter adapter;

    private int userLevel = 0;
    
    private String entryType;
    
    private CodeCallback pageListener;

    public FeedTabsPage(BaseActivity activity, String entryType) {
        super(activity);
        this.entryType = entryType;
    }

    /**
     * Stays null until loadPages builds it; onPageSelected ignores selections before then.
     */
    private List<ViewGroup> pages = null;

    private void setListeners() {

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int viewId) {
                switch (viewId) {
                    case R.id.first:
                        FeedTabsPage.this.pager.setCurrentItem(0);
                        break;
                    case R.id.second:
                        FeedTabsPage.this.pager.setCurrentItem(1);
                        break;
                    case R.id.third:
                        FeedTabsPage.this.pager.setCurrentItem(2);
                        break;
                    case R.id.fourth:
                        FeedTabsPage.this.pager.setCurrentItem(3);
                        break;
                    default:
                        break;
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {

                // Positions follow the order loadPages added pages: day, default, month, then the
                // new-or-all page when all four exist.
                if (pages == null) {
                    return;
                }
                checkTab(i);
                switch (i) {
                    case 0:
                    	dayPage.onPageShown();
                        break;
                    case 1:
                    	defaultPage.onPageShown();
                        break;
                    case 2:
                    	monthPage.onPageShown();
                        break;
                    case 3:
                        newOrAllPage.onPageShown();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initViews() {
    	tabBar = (RelativeLayout) findView(R.id.tab_bar_m);
        tabGroup = (RadioGroup) findView(R.id.top_select_m);
        tabFirst = (RadioButton) findView(R.id.first);
        tabSecond = (RadioButton) findView(R.id.second);
        tabThird = (RadioButton) findView(R.id.third);
        tabFourth = (RadioButton) findView(R.id.fourth);

        pager = (ViewPager) findView(R.id.pager_m);
        adapter = new TabCardPaperAdapter(getActivity(), 99);
        pager.setAdapter(adapter);
    }

    boolean pending = false;
    boolean loaded = false;

    /**
     * Requires entryType to be non-null, as equals is called on it. With userLevel above 0 and a
     * non-startup entry, four pages are built and the tab bar shown; otherwise one page is built,
     * of kind "new" for startup or "all" otherwise, and the tab bar is hidden. For example
     * userLevel 0 with entry "startup" yields a single "new" page.
     */
    private void loadPages() {
    	boolean isStartUpPage = entryType.equals("startup");
        if (!loaded) {
        	// Set before building, so a second call does nothing.
        	loaded = true;
            if (pages == null) {
                pages = new ArrayList<>();
                if(userLevel > 0 && !isStartUpPage) {
                	dayPage = new RankPageFragment(getActivity(), this.entryType, "day");
                	dayPage.setPageListener(this.pageEventListener);
                	
                    pages.add(dayPage.getContainer());
                    
                	defaultPage = new RankPageFragment(getActivity(), this.entryType, "");
                	defaultPage.setPageListener(this.pageEventListener);
                	
                	pages.add(defaultPage.getContainer());
                	
                	monthPage = new RankPageFragment(getActivity(), this.entryType, "month");
                	monthPage.setPageListener(this.pageEventListener);
                	
                	pages.add(monthPage.getContainer());
                	
                	this.tabBar.setVisibility(View.VISIBLE);
                } else {
                	this.tabBar.setVisibility(View.GONE);
                }
                newOrAllPage =new RankPageFragment(getActivity(), this.entryType, isStartUpPage ? "new" : "all");
                newOrAllPage.setPageListener(this.pageEventListener);
                
                pages.add(newOrAllPage.getContainer());
                adapter.setPages(pages);

                loaded = true;
            }
            // The first page gets onPageShown directly because setListeners attaches the pager
            // listener only after loadPages returns.
            if (loaded) {
            	if(userLevel > 0 && !isStartUpPage) {
            		dayPage.onPageShown();
            	} else {
            		newOrAllPage.onPageShown();
            	}
            	
                pager.setCurrentItem(0);
            }
        }
    }

    boolean firstShow = true;

    private int shownState = 0;
    
    /**
     * Calls init on the first visible call unless pending is set; firstShow is cleared either way,
     * so later calls never init. shownState moves from 0 to 1 once and is not reset here.
     */
    public void onVisible() {
        if (firstShow && !pending) {
            init(null);
        }
        firstShow = false;
        if (shownState == 0) {
            shownState = 1;
        }
    }

    CodeCallback pageEventListener = new CodeCallback() {
		
		@Override
		public void onCode(int code, Object value) {
			if(FeedTabsPage.this.pageListener != null) {
				pageListener.onCode(code, value);
			}
			// Every event is forwarded first; then an Integer value of 1 picks the theme
			// navigation colour and any other Integer the guard tab bar colour, while non-Integer
			// values leave the colour as it is.
			if(value instanceof Integer) {
				if((Integer)value == 1) {
					tabBar.setBackgroundColor(ResUtils.getColor(R.color.theme_navigation_bg));
				} else {
					tabBar.setBackgroundColor(ResUtils.getColor(R.color.guard_feed_tab_bar_bg));
				}
			}
		}
	};
    
    /**
     * Checks exactly one tab for indexes 0 to 3 and none for any other index.
     */
    private void checkTab(int index) {
    	tabFirst.setChecked(index == 0);
    	tabSecond.setChecked(index == 1);
    	tabThird.setChecked(index == 2);
    	tabFourth.setChecked(index == 3);
    }


	/**
	 * Can be set at any time, as pageEventListener reads it on each event; while it is null,
	 * events still recolour the tab bar.
	 */
	public void setPageListener(CodeCallback pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	public void init(Object o) {
		inflateLayout(R.layout.layout_feed_tabs);
		// Read before initViews and loadPages, which decide the page set from it.
		userLevel = SettingsDao.getRankType();
		initViews();
        loadPages();
        setListeners();
	}
}
