/*
 * Shows a two-page tab view, page 0 a VoiceFeedFragment and page 1 a FeedTabsFragment, with
 * top-bar buttons and a tips bubble that change with the page. init finds the views and creates
 * the adapter, sets the card icon, binds clicks and builds the pages. It then registers event
 * listeners, may post a red-dot event, and starts a 30-minute reset clock. Event 169 toggles the
 * me-entry dot, event 189 jumps to page 1, and a filter picked in the action-menu dialog reaches
 * page 0 through contributeListener. Pause and resume are forwarded only to page 0.
 */
package com.torleto.client.ui.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.callback.TripleCallback;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.list.UserProfile;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.storage.UserTagDao;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.ui.feed.ActionMenuDialog;
import com.torleto.client.ui.feedtabs.FeedTabsFragment;
import com.torleto.client.ui.voicefeed.VoiceFeedFragment;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.SlidingUpViewPager;
import com.torleto.client.widget.TipsBubbleLayout;
import com.torleto.client.widget.layout.BadgedTabLayout;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页选项卡/ Main tab view.
 * 
 */
public class ProfileTabsView extends ClientPage {
	/** Slidable paging / Tab切换滑页 */
	private SlidingUpViewPager viewPager;
	private TabCardPaperAdapter adapter;
	private BadgedTabLayout tabLayout;
	/**
	 * Null until initPages runs; onPageSelected ignores selections while it is null.
	 */
	private List<ViewGroup> pageViews = null;
	/** Pager index 0 */
	VoiceFeedFragment firstPage;
	/** Pager index 1 */
	FeedTabsFragment secondPage;

	/** Red dot on the me entry */
	private View meView;
	private ImageView cardButton;
	private ImageView dialogButton;
	private ImageView dynamicButton;
	/**
	 * Created on the first dialog-button click and reused for later clicks.
	 */
	private ActionMenuDialog contributeDialog;

	/**
	 * Visible only on page 0 while the cp tips flag is set; the first card click hides it and
	 * clears the flag.
	 */
	private TipsBubbleLayout tipsBubble;
	/**
	 * Constructor / 构造函数
	 * @param activity 主Activity / Main activity
	 */
	public ProfileTabsView(BaseActivity activity) {
		super(activity);
	}

	/**
	 * Find views. / 查找视图
	 */
	private void findViews() {
		meView = findView(R.id.msg_me_notify);
		cardButton = (ImageView) findView(R.id.me_card);
		dialogButton = (ImageView) findView(R.id.me_dialog);
		dynamicButton = (ImageView) findView(R.id.me_contribute);
		viewPager = (SlidingUpViewPager) findView(R.id.pager);
		viewPager.setNoScroll(true);
		// The adapter is created here, so initPages must run after findViews.
		adapter = new TabCardPaperAdapter(getActivity(), 24);
		viewPager.setAdapter(adapter);
		tabLayout = (BadgedTabLayout) findView(R.id.tabs);
		tabLayout.setisLeftShow(true);
		tipsBubble = (TipsBubbleLayout) findView(R.id.me_tips_bubble);
		tipsBubble.setIsLRShow(false);
		tipsBubble.setAnimType(1);
		tipsBubble.setTextSize(12);
		tipsBubble.setTextColor(R.color.item_txt_color_white);
		tipsBubble.setTextContent(ResUtils.getString(R.string.cp_card_tips_bubble_content));
		tipsBubble.setBgColor(R.color.me_bubble_bg);
	}


	private void initPages() {
		// Runs once: later calls find pageViews set and do nothing. List order gives index 0 to
		// firstPage and 1 to secondPage.
		if (pageViews == null) {
			pageViews = new ArrayList<>();
			firstPage = new VoiceFeedFragment(getActivity());
			pageViews.add(firstPage.getContainer());
			secondPage = new FeedTabsFragment(getActivity());
			pageViews.add(secondPage.getContainer());
			adapter.setPages(pageViews);
			firstPage.initIfNeeded();
			viewPager.setCurrentItem(0);
			// Called directly so the buttons match page 0 without relying on onPageSelected.
			updateTabVisibility(0);
			tabLayout.setupWithViewPager(viewPager);
		}
	}

	private void refreshCardIcon() {
		// Looks up the detail for SYSTEM_USER_ID; media status 1 picks the download icon, while
		// status 2, any other status or null media all pick the error icon.
		long uno = UserSession.SYSTEM_USER_ID;
		UserDetail entity = CallDataHolder.getInstance().getUserDetail(uno, true);
		if (entity.media != null && entity.media.status == 1) {
			cardButton.setImageDrawable(ResUtils.getDrawable(R.drawable.nav_card_icon_download));
		} else if (entity.media != null && entity.media.status == 2) {
			cardButton.setImageDrawable(ResUtils.getDrawable(R.drawable.nav_card_icon_error));
		} else {
			cardButton.setImageDrawable(ResUtils.getDrawable(R.drawable.nav_card_icon_error));
		}
	}
	

	private void bindClicks() {
		// One listener serves all four buttons and branches on the view id.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.me:
						ActivityNavigator.getInstance().open(ViewType.VMainMe, getContext(), null);
						// Posting open_new 0 on event 169 hides the dot through the listener in
						// registerEvents.
						if(meView.getVisibility() == View.VISIBLE) {
							Intent params = new Intent();
							params.putExtra("nofince", 178);
							params.putExtra("open_new", 0);
							EventBus.getInstance().post(169, params);
						}
						break;
					case R.id.me_card:
						if(TipsPreferences.isCpOpenTipsBubble()) {
							tipsBubble.hide();
							TipsPreferences.setCpOpenTipsBubble(false);
						}
						ActivityNavigator.getInstance().open(ViewType.VMyCard, getActivity(), null);
						break;
					case R.id.me_dialog:
						// The dialog is built with 6 and the search prefs stored under 6, wired to
						// contributeListener, and kept for reuse.
						if(null == contributeDialog) {
							contributeDialog = new ActionMenuDialog(getActivity(), 6);
							contributeDialog.bindShareData(UserTagDao.getSearchPrefs(6));
							contributeDialog.setCallback(contributeListener);
							contributeDialog.show();
						}else {
							contributeDialog.show();
						}
						break;
					case R.id.me_contribute:
						// Opens the contribute screen only when checkLogin returns true.
						if(checkLogin()) {
							ActivityNavigator.getInstance().open(ViewType.ADynamicContribute, getActivity(), null);
						}
						break;
				}
			}
		};
		findView(R.id.me).setOnClickListener(listener);
		dialogButton.setOnClickListener(listener);
		cardButton.setOnClickListener(listener);
		dynamicButton.setOnClickListener(listener);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each change first swaps the top-bar buttons. Moving to page 1 stops page 0's
				// playback before page 1 refreshes.
				if (pageViews != null) {
					updateTabVisibility(position);
					switch (position) {
						case 0 -> firstPage.initIfNeeded();
						case 1 -> {
							if (firstPage != null) {
								firstPage.stopIfPlaying();
							}
							secondPage.refreshPages();
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void notifyMeVisible() {
		// Only posts the show message; init registers the event-169 listener before calling this.
		if(TipsPreferences.isWalletNewStatus() || TipsPreferences.isTaskNewStatusExpired()
				|| TipsPreferences.isInvitationNewStatusExpired()) {
			Intent params = new Intent();
			params.putExtra("nofince", 178);
			params.putExtra("open_new", 1);
			EventBus.getInstance().post(169, params);
		}
	}

	private void registerEvents() {
		EventRegistry registry = new EventRegistry();
		// Same message as in HomeTabsView: nofince 178 with open_new 1 shows the dot, and any
		// other open_new hides it.
		registry.register(169, new EventListener() {
			@Override
			public void onEvent(Integer eventId, Object eventData, Object eventData2) {
				if(!(eventData instanceof Intent)) {
					return;
				}
				Intent intent = (Intent)eventData;
				int func = intent.getIntExtra("nofince", -1);
				if(func != 178) {
					return;
				}
				if(intent.getIntExtra("open_new", 0) == 1) {
					meView.setVisibility(View.VISIBLE);
				}else {
					meView.setVisibility(View.GONE);
				}
				
			};
		});
		registry.register(189, new EventListener() {
			@Override
			public void onEvent(Integer eventId, Object eventData, Object eventData2) {
				if(!(eventData instanceof Intent)) {
					return;
				}
				Intent intent = (Intent)eventData;
				int func = intent.getIntExtra("nofince", -1);
				// Null checks allow event 189 to arrive before init has built the pages; then it
				// is ignored.
				if(func == 171 && secondPage != null && viewPager != null){
					secondPage.refreshPages();
					viewPager.setCurrentItem(1);

				}
			}
		});
		registerPipeListener(registry);
	}

	/**
	 * Stays 0 until init and is reset after each reload; markResumed skips the age check while it
	 * is 0.
	 */
	private long lastRefreshTime = 0;

	private void updateTabVisibility(int position) {
		// Page 0 shows the card and dialog buttons and, if the flag is set, the bubble; any other
		// position shows only the contribute button.
		if (position == 0) {
			dynamicButton.setVisibility(View.GONE);
			cardButton.setVisibility(View.VISIBLE);
			dialogButton.setVisibility(View.VISIBLE);
			if(TipsPreferences.isCpOpenTipsBubble()) {
				tipsBubble.showWithDirection(2);
			}else {
				tipsBubble.setVisibility(View.GONE);
			}
		} else {
			dynamicButton.setVisibility(View.VISIBLE);
			cardButton.setVisibility(View.GONE);
			dialogButton.setVisibility(View.GONE);
			tipsBubble.setVisibility(View.GONE);
		}
	}

	/**
	 * Only event 6 is handled; objData is cast to the list UserProfile type, a different class
	 * from the one HomeTabsView uses.
	 */
	TripleCallback contributeListener = new TripleCallback() {
		@Override
		public void onTriple(int event, Object objData, Object arg1, Object arg2) {
			switch (event) {
				// Event 6 carries the filter chosen in the dialog and is dropped until
				// firstPage exists.
				case 6 -> {
					if(firstPage != null) {
						UserProfile filter = (UserProfile) objData;
						firstPage.setFilter(filter);
					}
				}
			}
		}
	};

	@Override
	public void init(Object params) {
		inflateLayout(R.layout.main_home_me);
		findViews();
		refreshCardIcon();
		bindClicks();
		initPages();
		registerEvents();
		notifyMeVisible();
		// Starts the 30-minute (1,800,000 ms) clock checked in markResumed. While it is 0, before
		// init, no reset happens.
		lastRefreshTime = System.currentTimeMillis();

	}

	@Override
	public void markPaused() {
		super.markPaused();
		if(firstPage != null) {
			firstPage.stopIfPlaying();
			firstPage.markHidden();
		}
	}

	@Override
	public void markResumed() {
		super.markResumed();
		// 距上次刷新超过30分钟则重置列表 / Reset the list when more than 30 minutes passed since the last refresh
		if (lastRefreshTime > 0 && firstPage != null && System.currentTimeMillis() - lastRefreshTime > 30 * 60 * 1000) {
			firstPage.reload();
			lastRefreshTime = System.currentTimeMillis();
		}
		// Page 0 is marked running on every resume, reloaded or not.
		if(firstPage != null) {
			firstPage.markRunning();
		}
	}
}
