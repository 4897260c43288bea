/*
 * Hosts four swipeable pages under a badged tab strip and plays a profile's audio clip, whose
 * progress drives a countdown on the praise or comment page. init builds the views, pages,
 * listeners and event registrations in that order. It then loads call counts on a worker thread
 * for the tab badges, and may post a red-dot event that its own event-169 listener turns into the
 * me-entry dot. Pages send codes through pageEventListener to loadData or stopPlayer, and the
 * SoundPlayer reports back through playerListener, which shares playing, durationMs and lastItemId
 * with loadData. A login event rebuilds or tears down the pages, and lifecycle calls are forwarded
 * to the pages, in most cases only to the one on the current tab.
 */
package com.torleto.client.ui.home;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.call.CallStats;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.ui.chat.ChatCommentFragment;
import com.torleto.client.ui.chat.ChatPraiseFragment;
import com.torleto.client.ui.chat.ConversationListPage2;
import com.torleto.client.ui.guard.GuardRankFragment;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.HomeLauncher;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.SlidingUpViewPager;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.layout.BadgedTabLayout;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page / 主页
 * 
 */
public class HomeTabsView extends DialogBaseController {
	/** Tab滑动View / Tab slide view */
	private SlidingUpViewPager viewPager;
	private BadgedTabLayout tabLayout;
	private TabCardPaperAdapter adapter;
	/**
	 * Stays null until initPages builds the pages, and again after logout; onPageSelected treats
	 * null as no pages and returns before touching any page field.
	 */
	private List<ViewGroup> pageViews = null;

	
	/** Pager index 0 */
	ConversationListPage2 firstPage;
	/** Pager index 2 */
	ChatPraiseFragment secondPage;
	/** Pager index 3 */
	ChatCommentFragment thirdPage;
	/** Pager index 1 */
	GuardRankFragment fourthPage;
	
	/** Red dot on the me entry */
	private View notifyView;
	
	/** refresh **/
	ViewPagerSwipeRefreshLayout refreshLayout;
	
	/** 初始化状态 */
	boolean pagesInitialized = false;
	/**
	 * Set true by the first event 1 from a page and not cleared in this class; until then
	 * refreshCurrentPage and updateCountdown do nothing.
	 */
	private boolean hasData = false;

	/** 页面事件回调 */
	TripleCallback pageEventListener = new TripleCallback() {
		@Override
		public void onTriple(int event, Object eventData, Object extra1, Object extra2) {
			if (event <= 0)
				return;

			switch (event) {
				case 1 -> {
					hasData = true;
					// A null eventData casts without error and makes loadData do nothing.
					var requester = (UserProfile) eventData;
					loadData(requester);
				}
				case 2 -> stopPlayer();
			}
		}
	};

	private SoundPlayer audioPlayer = null;
	private UserProfile playItem = null;
	private boolean playing = false;
	/**
	 * Source URL of the last clip started; loadData compares against it to decide whether to take
	 * a new duration and rebuild the player.
	 */
	private String lastItemId = "";
	/**
	 * Clip length taken from the first medal; playerListener subtracts progress from it and
	 * divides by 1000 for the countdown.
	 */
	private long durationMs = 0;
	boolean autoPlay = true;


	/**
	 * Constructor / 构造函数
	 * @param activity 主Activity / Main activity
	 */
	public HomeTabsView(BaseActivity activity) {
		super(activity);
	}

	/**
	 * Init player / 初始化播放器
	 */
	private void initPlayer() {
		// Called again on every loadData, so each call resets the previous player and replaces
		// audioPlayer with a fresh player whose looping follows the current auto-play setting.
		if (audioPlayer != null) {
			audioPlayer.reset();
		}
		audioPlayer = SoundPlayer.create(getActivity());
		autoPlay = AccountSettings.isAutoPlayEnabled();
		audioPlayer.setLooping(autoPlay);
		audioPlayer.addListener(playerListener);
	}

	/**
	 * Init view. / 初始化界面
	 */
	private void initViews() {
		// me
		notifyView = findView(R.id.msg_me_notify);
		
		// Every refresh, load-more, pull and over-scroll option the layout exposes is turned off
		// here.
		refreshLayout = (ViewPagerSwipeRefreshLayout) findView(R.id.refreshvp);
		refreshLayout.setRefreshEnabled(false);
		refreshLayout.setLoadMoreEnabled(false);
		refreshLayout.setPullEnabled(false);
		refreshLayout.setOverScrollEnabled(false);
		
		viewPager = (SlidingUpViewPager) findView(R.id.pager);
		tabLayout = (BadgedTabLayout) findView(R.id.tabs);
		tabLayout.setisLeftShow(true);
		tabLayout.setMsgTab(true);
        // Creates the adapter without clearing the pager; initPages, run next in init, relies on
        // adapter being non-null when it calls setPages.
        setupAdapter(true);
	}

	/**
	 * Bind listeners. / 绑定监听器
	 */
	private void bindListeners() {
		// me
		findView(R.id.me).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.getInstance().open(ViewType.VMainMe, getContext(), null);
				// Posting open_new 0 on event 169 reaches the listener from registerEvents, which
				// hides the dot; ProfileTabsView handles the same message format.
				if(notifyView.getVisibility() == View.VISIBLE) {
					Intent params = new Intent();
					params.putExtra("nofince", 178);
					params.putExtra("open_new", 0);
					EventBus.getInstance().post(169, params);
				}
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if(pageViews == null) return;

				// Every selection stops the clip. Pages 2 and 3 get a full refresh when selected
				// and only refreshTimer otherwise; page 0 hides its empty view and page 1 is told
				// it is shown.
				switch (position) {
					case 0:
						stopPlayer();
						firstPage.hideEmptyView();
						secondPage.refreshTimer();
						thirdPage.refreshTimer();
						break;
					case 1:
						stopPlayer();
						fourthPage.onPageShown();
						secondPage.refreshTimer();
						thirdPage.refreshTimer();
						break;
					case 2:
						stopPlayer();
						secondPage.refresh();
						thirdPage.refreshTimer();
						break;
					case 3:
						stopPlayer();
						thirdPage.refresh();
						secondPage.refreshTimer();
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	private void loadBadgesInBackground() {
		// Counts load on a plain worker thread, and badges are updated only through post once
		// loading returns.
		new Thread() {
			@Override
			public void run() {
				CallStats.loadCounts();
				// hand the badge update back to the page
				post(new Runnable() {
					@Override
					public void run() {
						refreshBadges();
					}
				});
			}
		}.start();
	}
	
	private void showNotifyIfNeeded() {
		// Only ever posts the show message; with no flag set nothing is posted and the dot keeps
		// its current visibility. init calls this after registerEvents, so the event-169 listener
		// is already registered.
		if(TipsPreferences.isWalletNewStatus() || TipsPreferences.isTaskNewStatusExpired()
				|| TipsPreferences.isInvitationNewStatusExpired()) {
			Intent params = new Intent();
			params.putExtra("nofince", 178);
			params.putExtra("open_new", 1); // 显示红点提示 / Show red dot reminder
			EventBus.getInstance().post(169, params);
		}
	}

	private void registerEvents() {
		EventRegistry registry = new EventRegistry();
		// Event 172 goes to eventHandler, which handles login changes and badge refreshes.
		registry.register(172, eventHandler);
		registry.register(169, new EventListener() {
			@Override
			public void onEvent(Integer eventId, Object eventData, Object eventData2) {
				if(!(eventData instanceof Intent)) {
					return;
				}
				Intent intent = (Intent)eventData;
				int func = intent.getIntExtra("nofince", -1);
				// Only messages with nofince 178 concern the dot; open_new 1 shows it, and any
				// other value, including a missing extra read as 0, hides it.
				if(func != 178) {
					return;
				}
				if(intent.getIntExtra("open_new", 0) == 1) {
					notifyView.setVisibility(View.VISIBLE);
				}else {
					notifyView.setVisibility(View.GONE);
				}
				
			};
		});
		registerPipeListener(registry);
	}

	/**
	 * Init pageViews. / 初始化页面
	 */
	private void initPages() {

		// The flag makes repeated calls no-ops; updateLoginState clears it on logout so the next
		// login builds a new set of pages.
		if (pagesInitialized) {
			return;
		}
		pagesInitialized = true;

		// List order fixes the pager indices: firstPage 0, fourthPage 1, secondPage 2, thirdPage
		// 3, so the field names differ from their positions. Only secondPage and thirdPage get
		// pageEventListener, so only they can start playback.
		if (pageViews == null) {
			pageViews = new ArrayList<>();

			firstPage = new ConversationListPage2(getActivity());
			pageViews.add(firstPage.getContainer());

			fourthPage = new GuardRankFragment(getActivity(), 2, false);
			pageViews.add(fourthPage.getContainer());

			secondPage = new ChatPraiseFragment(getActivity());
			secondPage.setListener(pageEventListener);
			pageViews.add(secondPage.getContainer());

			thirdPage = new ChatCommentFragment(getActivity());
			thirdPage.setListener(pageEventListener);
			pageViews.add(thirdPage.getContainer());

			adapter.setPages(pageViews);
			pagesInitialized = true;
		}

		if (pagesInitialized) {
			firstPage.hideEmptyView();
			viewPager.setCurrentItem(0);
		}

		// Attached after setPages so the tab strip is built from the populated adapter.
		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * Called when playback ends; only pages 2 and 3 have a timer to refresh, and nothing happens
	 * before the first event 1.
	 */
	private void refreshCurrentPage() {
		if (hasData) {
			switch (viewPager.getCurrentItem()) {
				case 0:
					break;
				case 2:
					secondPage.refreshTimer();
					break;
				case 3:
					thirdPage.refreshTimer();
					break;
			}
		}
	}

	public void refreshBadges() {
		// Tabs 0, 2 and 3 show audioCount, giftCount and videoCount; a count of 0 or below clears
		// the badge with null, so audioCount 5 shows "5" on tab 0 and 0 shows none. Tab 1 never
		// gets a badge.
		int c = CallStats.audioCount;
		if(c > 0) {
			tabLayout.setBadge(0, String.valueOf(c));
		}else {
			tabLayout.setBadge(0, null);
		}
		
		c = CallStats.giftCount;
		if(c > 0) {
			tabLayout.setBadge(2, String.valueOf(c));
		}else {
			tabLayout.setBadge(2, null);
		}
		
		c = CallStats.videoCount;
		if(c > 0) {
			tabLayout.setBadge(3, String.valueOf(c));
		}else {
			tabLayout.setBadge(3, null);
		}
	}

	void updateLoginState() {
		// Logged in: setupAdapter(false) clears the pager and reattaches an adapter, creating one
		// if logout dropped it, then initPages builds pages if the flag was cleared.
		if(UserSession.isLoggedIn()) {
			// logged in
			setupAdapter(false);
			initPages();
		}else {
			// logged out
			pagesInitialized = false;

			// Logged out: the tab strip and adapter are detached, each existing page is sent
			// create(), and every page reference is dropped so the next login constructs fresh
			// pages.
			if(tabLayout != null) {
				tabLayout.setupWithViewPager(null);
			}
			if(adapter != null) {
				adapter.setPages(null);
				adapter = null;
			}
			if(pageViews != null) {
				pageViews.clear();
			}
			if(firstPage != null) {
				firstPage.create();
			}
			if(secondPage != null) {
				secondPage.create();
			}
			if(thirdPage != null) {
				thirdPage.create();
			}
			if(fourthPage != null) {
				fourthPage.create();
			}
			firstPage = null;
			secondPage = null;
			thirdPage = null;
			fourthPage = null;
			pageViews = null;
		}
	}

	@Override
	public void create() {
		// After super, each page that exists is forwarded create() and any player is reset.
		super.create();
		if(firstPage != null) {
			firstPage.create();
		}
		if(thirdPage != null) {
			thirdPage.create();
		}
		if(fourthPage != null) {
			fourthPage.create();
		}
		if(secondPage != null) {
			secondPage.create();
		}
		if (audioPlayer != null) {
			audioPlayer.reset();
		}
		
	}

	@Override
	public void markPaused() {
		super.markPaused();
		// Pages get markPaused only when the pager is on index 0, and then all four do; on other
		// tabs none of them is paused here.
		if(viewPager.getCurrentItem() == 0) {
			if(firstPage != null) {
				firstPage.markPaused();
			}
			if(fourthPage != null) {
				fourthPage.markPaused();
			}
			if(thirdPage != null) {
				thirdPage.markPaused();
			}
			if(secondPage != null) {
				secondPage.markPaused();
			}
		}
		// No braces: only stopPlayer depends on this test, while the two refreshTimer calls below
		// always run for existing pages.
		if(audioPlayer != null && playing)
			stopPlayer();
		if(secondPage != null) {
			secondPage.refreshTimer();
		}

		if(thirdPage != null) {
			thirdPage.refreshTimer();
		}

	}

	@Override
	public void markRunning() {
		super.markRunning();
		// Only the page at the current index is marked running, using the index mapping from
		// initPages.
		if(viewPager.getCurrentItem() == 0 && firstPage != null) {
			firstPage.markRunning();
		}
		if(viewPager.getCurrentItem() == 1 && fourthPage != null) {
			fourthPage.markRunning();
		}

		if(viewPager.getCurrentItem() == 2 && secondPage != null) {
			secondPage.markRunning();
		}

		if(viewPager.getCurrentItem() == 3 && thirdPage != null) {
			thirdPage.markRunning();
		}
	}

	@Override
	public void markResumed() {
		super.markResumed();
		if(viewPager.getCurrentItem() == 0 && firstPage != null) {
			firstPage.markResumed();
		}
		if(viewPager.getCurrentItem() == 1 && fourthPage != null) {
			fourthPage.markResumed();
		}
		if(viewPager.getCurrentItem() == 2 && secondPage != null) {
			secondPage.markResumed();
		}

		if(viewPager.getCurrentItem() == 3 && thirdPage != null) {
			thirdPage.markResumed();
		}
	}

	public boolean isOnThirdTab() {
		// Index 2 is the third tab, which holds secondPage (ChatPraiseFragment); returns false
		// before initViews sets viewPager.
		return viewPager != null && viewPager.getCurrentItem() == 2;
	}
	
	public void stopPlayer() {
		// playing is cleared only when a player exists, so before the first clip it keeps its
		// value.
		if (audioPlayer != null) {
			audioPlayer.stop();
			playing = false;
		}
	}

	private void setupAdapter(boolean first) {
		// Built once and reused until logout nulls it.
		if (adapter == null) {
			adapter = new TabCardPaperAdapter(getActivity(), 7);
		}
		
		if(!first) {
			// On a rebuild, the old child views and current item are cleared before the adapter is
			// set again.
			viewPager.removeAllViews();
			viewPager.setCurrentItem(-1);
		}
		
		viewPager.setAdapter(adapter);
	}

	@Override
	public void init(Object params) {
		// Order matters: initViews creates the adapter that initPages fills, bindListeners needs
		// viewPager, and registerEvents precedes showNotifyIfNeeded so its post is heard.
		inflateLayout(R.layout.main_home);
		initViews();
		initPages();
		bindListeners();
		registerEvents();
		loadBadgesInBackground();
		showNotifyIfNeeded();
	}

	public void loadData(UserProfile item) {
		// A null item only clears playItem. Otherwise medals must have at least one entry, since
		// get(0) supplies the URL and duration.
		playItem = item;

		if (playItem != null) {
			initPlayer();
			String item_new = playItem.medals.get(0).url;

			// New URL: store it and its duration, then reset and rebuild the player before
			// playing. Same URL: replay it on the player initPlayer just built, keeping the
			// earlier durationMs, so for URL A sent twice the second call skips the duration
			// update.
			if (!lastItemId.equals(item_new)) {
				lastItemId = item_new;
				durationMs = playItem.medals.get(0).duration;
				if (audioPlayer != null) {
					audioPlayer.reset();
					initPlayer();
					audioPlayer.playSource(lastItemId);
				}
			}else{
				audioPlayer.playSource(lastItemId);
			}

			playing = true;
		}
	}

	/**
	 * Registered for event 172; nofince 170 runs updateLoginState, 168 refreshes badges, and
	 * anything else is ignored.
	 */
	EventListener eventHandler = new EventListener() {
		@Override
		public void onEvent(Integer eventId, Object eventData, Object eventData2) {
			if(!(eventData instanceof Intent)) {
				return;
			}
			Intent intent = (Intent)eventData;
			int func = intent.getIntExtra("nofince", -1);
			switch(func) {
				case 170 -> updateLoginState();
				case 168 -> refreshBadges();
			}
		}
	};

	private void updateCountdown(long elapsed) {
		// Only pages 2 and 3 show the value; pages 0 and 1, and any call before the first event 1,
		// are ignored.
		if (hasData) {
			switch (viewPager.getCurrentItem()) {
				case 0:
					break;
				case 2:
					secondPage.showTime(elapsed);
					break;
				case 3:
					thirdPage.showTime(elapsed);
					break;
			}
		}
	}

	SoundEventListener playerListener = new SoundEventListener() {

		@Override
		public void onProgress(SoundPlayer p, long progress) {
			// Despite the name this is the remaining time: with durationMs 30000 and progress
			// 12500, long division gives 17500 / 1000 = 17, truncated.
			long elapsed = (durationMs - progress) / 1000;
			updateCountdown(elapsed);
		}

		@Override
		public void onStatusChanged(SoundPlayer p, int status) {
			// Only status 100 is handled; it marks playback as running.
			if (status == 100) {
				playing = true;
			}
		}

		@Override
		public void onStateChanged(SoundPlayer p, int state) {
			// States -1, 2 and 4 all end playback: the countdown shows the full length (durationMs
			// 30000 gives 30), the player is reset, the current page's timer is refreshed and stop
			// is called.
			if (state == -1 || state == 2
					|| state == 4) {
				long remainingSec = durationMs / 1000;
				updateCountdown(remainingSec);
				playing = false;
				audioPlayer.reset();
				refreshCurrentPage();
				stopPlayer();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu is swallowed, back goes to HomeLauncher.goToHome instead of closing, and both
		// report handled; other keys go to the base class.
		switch(keyCode) {
			case KeyEvent.KEYCODE_MENU:
				return true;
			case KeyEvent.KEYCODE_BACK:
				HomeLauncher.goToHome();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
