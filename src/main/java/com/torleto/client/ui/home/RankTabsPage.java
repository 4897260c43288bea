/*
 * Runs a ranking screen that shows three or four feed pages in a pager, controlled by a custom top
 * tab layout. init reads the rank type from settings first. initViews then picks the adapter setup
 * and loadPages builds the pages, and both apply the same test (rank type 2 with a logged-in user)
 * to decide whether a fourth page exists. Tapping a tab moves the pager, and each pager selection
 * tells the matching page it is visible and updates the tab highlight. Each page reports back
 * through tabListener, which recolors the background container.
 */
package com.torleto.client.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.ui.guard.FeedTabsPage;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.RankTopTabLayout;
import com.torleto.client.widget.SlidingUpViewPager;
import com.torleto.platform.tools.ResUtils;

import app.callback.CodeCallback;

import java.util.ArrayList;
import java.util.List;

public class RankTabsPage extends DialogBaseController {
	private SlidingUpViewPager pager;
	private RankTopTabLayout tabLayout;
	private TabCardPaperAdapter cardAdapter;

	private FeedTabsPage charmPage, wealthPage;
	private FeedTabsPage startupPage;
	private FeedTabsPage godPage;
	/**
	 * Holds the default 0 until init replaces it with SettingsDao.getRankType() before initViews
	 * and loadPages read it.
	 */
	private int rankType = 0;
	
	RelativeLayout container2;

	public RankTabsPage(BaseActivity act) {
		super(act);
	}

	private void initViews() {
		container2 = (RelativeLayout) findView(R.id.container2);
		pager = (SlidingUpViewPager) findView(R.id.pager);
		// rank type 2 with a logged-in user adds a fourth tab
		if (rankType == 2 && UserSession.userId > 0) {
			// Fetches the current user's record, and its status picks the adapter code: status 2
			// gives 22 and any other value gives 23. loadPages uses the same status test to name
			// the fourth page.
			UserInfo2 self = CallDataHolder.getInstance().getUserInfo(UserSession.userId, true);
			cardAdapter = new TabCardPaperAdapter(getActivity(), self.status == 2 ? 22 : 23);
		} else {
			cardAdapter = new TabCardPaperAdapter(getActivity(), 16);
		}
		pager.setAdapter(cardAdapter);
		tabLayout = (RankTopTabLayout) findView(R.id.rank_top_tab_layout);
	}

	boolean pagesLoaded = false;
	private List<ViewGroup> pageList = null;

	/**
	 * Builds the pages once, in the order charm, wealth, startup and then the optional fourth
	 * page. That order fixes pager indexes 0 to 3, which onPageSelected and the tab callback rely
	 * on.
	 */
	private void loadPages() {
		if (pagesLoaded) return;
		pagesLoaded = true;

		if (pageList == null) {
			pageList = new ArrayList<ViewGroup>();

			charmPage = new FeedTabsPage(getActivity(), "charm");
			charmPage.setPageListener(tabListener);
			pageList.add(charmPage.getContainer());

			wealthPage = new FeedTabsPage(getActivity(), "wealth");
			wealthPage.setPageListener(tabListener);
			pageList.add(wealthPage.getContainer());

			startupPage = new FeedTabsPage(getActivity(), "startup");
			startupPage.setPageListener(tabListener);
			pageList.add(startupPage.getContainer());

			// Uses the same condition as initViews, so the fourth page is added only when the
			// adapter was set up for it.
			if (rankType == 2 && UserSession.userId > 0) {
				UserInfo2 self = CallDataHolder.getInstance().getUserInfo(UserSession.userId, true);
				godPage = new FeedTabsPage(getActivity(), self.status == 2 ? "godman" : "goddess");
				godPage.setPageListener(tabListener);
				pageList.add(godPage.getContainer());
			}
			
			cardAdapter.setPages(pageList);
			pagesLoaded = true;
		}
		// The first page and tab are set here directly because bindListeners runs after loadPages,
		// so no page-change listener exists yet.
		if (pagesLoaded) {
			charmPage.onVisible();
			pager.setCurrentItem(0);
			tabLayout.setType(0);
		}
	}

	private void bindListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				switch (p1.getId()) {
					case R.id.back_btn:
						getActivity().finish();
						break;
				}
			}
		};
		findView(R.id.back_btn).setOnClickListener(listener);
		
		// Maps tab codes 0 to 3 to the same pager index. Any other code is ignored.
		tabLayout.setListener(new CodeCallback() {
			@Override
			public void onCode(int p1, Object p2) {
				if (p1 == 0) {
					pager.setCurrentItem(0);
				} else if (p1 == 1) {
					pager.setCurrentItem(1);
				} else if (p1 == 2) {
					pager.setCurrentItem(2);
				} else if (p1 == 3) {
					pager.setCurrentItem(3);
				}
			}
		});
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int p1, float p2, int p3) {

			}

			@Override
			public void onPageSelected(int p1) {
				// pageList stays null until loadPages runs, so a selection before then is ignored.
				if (pageList == null) {
					return;
				}
				switch (p1) {
					case 0:
						charmPage.onVisible();
						tabLayout.setType(0);
						break;
					case 1:
						wealthPage.onVisible();
						tabLayout.setType(1);
						break;
					case 2:
						startupPage.onVisible();
						tabLayout.setType(2);
						break;
					case 3:
						godPage.onVisible();
						tabLayout.setType(3);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int p1) {

			}
		});
	}

	/**
	 * Built as a field initializer, so it already exists when loadPages passes it to each page. An
	 * Integer payload of 1 gives the bg_3 background and any other Integer gives
	 * common_text_primary. Non-Integer payloads are ignored, and the code argument is not read.
	 * container2 must already be found by initViews when a page calls back.
	 */
	CodeCallback tabListener = new CodeCallback() {

		@Override
		public void onCode(int code, Object obj) {
			if (obj instanceof Integer) {
				int type = (Integer) obj;
				if (type == 1) {
					container2.setBackgroundColor(ResUtils.getColor(R.color.bg_3));
				} else {
					container2.setBackgroundColor(ResUtils.getColor(R.color.common_text_primary));
				}
			}
		}
	};

	@Override
	public void create() {
		super.create();

		if (charmPage != null) {
			charmPage.create();
		}

		if (wealthPage != null) {
			wealthPage.create();
		}
		if (startupPage != null) {
			startupPage.create();
		}
		if (godPage != null) {
			godPage.create();
		}
	}

	@Override
	public void init(Object param) {
		inflateLayout(R.layout.activity_rank);

		rankType = SettingsDao.getRankType();
		initViews();
		initHeader();
		loadPages();
		bindListeners();
	}

	private void initHeader() {

	}
}
