/*
 * Runs a home screen that shows two swipeable pages in a pager linked to a tab strip, along with
 * "me" and rank buttons, a tip badge and a marquee tip strip. init inflates the layout and wires
 * the views, builds both pages, attaches the click and page listeners, registers the event
 * listeners, and then posts the badge check, in that order. The badge is driven only through event
 * channel 169: a message with "nofince" 178 and "open_new" 1 shows it, and any other "open_new"
 * value hides it. Selecting a page tells that page it is visible and decides whether the marquee
 * shows. The lifecycle methods forward create to the child pages and pause and resume to the
 * marquee.
 */
package com.torleto.client.ui.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.ui.audiohome.HomeTabPage;
import com.torleto.client.ui.audiohome.SocialHomeFragment;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.SlidingUpViewPager;
import com.torleto.client.widget.TipsGalleryLayout;
import com.torleto.client.widget.layout.BadgedTabLayout;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeTabsPage extends DialogBaseController {
    /**
     * Shown or hidden only by the channel 169 listener in registerEvents.
     */
    private View newBadgeView;
    private ImageView meButton;
    private ImageView rankButton;
    private BadgedTabLayout tabLayout;
    private SlidingUpViewPager viewPager;
    private TabCardPaperAdapter cardAdapter;
    private TipsGalleryLayout marqueeLayout;
	
	
    public HomeTabsPage(BaseActivity act) {
        super(act);
    }
	
    private void initViews() {
        newBadgeView = findView(R.id.tip_view);
        meButton = (ImageView) findView(R.id.me_btn);
        rankButton = (ImageView) findView(R.id.rank_btn);
        viewPager = (SlidingUpViewPager) findView(R.id.pager);
        tabLayout = (BadgedTabLayout) findView(R.id.indicator);
        // The tab strip is linked to the pager before it has an adapter, and the page views are
        // handed to the adapter later by loadPages through setPages.
        tabLayout.setupWithViewPager(viewPager);
        cardAdapter = new TabCardPaperAdapter(getActivity(), 21);
        viewPager.setAdapter(cardAdapter);
        marqueeLayout = (TipsGalleryLayout) findView(R.id.gallery_layout);
        // When no user is logged in, updateMarquee leaves the marquee as the layout inflated it.
        updateMarquee();
    }
	
    /**
     * Shows the badge when any of the three tip flags is set, by posting to this page's own 169
     * channel. init calls this after registerEvents so that listener is already in place.
     */
    private void postBadgeEvent() {
        if (TipsPreferences.isWalletNewStatus()
		|| TipsPreferences.isTaskNewStatusExpired()
		|| TipsPreferences.isInvitationNewStatusExpired()) {
            Intent intent = new Intent();
            intent.putExtra("nofince", 178);
            intent.putExtra("open_new", 1);
            EventBus.getInstance().post(169, intent);
        }
    }
	
    /**
     * Collects both listeners in one registry and hands it to registerPipeListener. Each listener
     * ignores payloads that are not an Intent and any "nofince" value it does not handle.
     */
    private void registerEvents() {
        EventRegistry er = new EventRegistry();
        // nofince 173 switches to the second tab and reloads the first page
        er.register(196, new EventListener() {
                @Override
                public void onEvent(Integer from, Object p1, Object p2) {
                    if (p1 instanceof Intent) {
                        Intent intent = (Intent) p1;
                        int command = intent.getIntExtra("nofince", -1);
                        if (command == 173) {
                            // firstPage is created in loadPages, and init runs loadPages before
                            // registerEvents, so this guard only matters if the event arrives
                            // before init.
                            if (firstPage != null){
                                viewPager.setCurrentItem(1);
                                firstPage.loadOnVisible();
                            }
                        }
                    }
                }
            });
        er.register(169, new EventListener() {
                @Override
                public void onEvent(Integer even, Object p1, Object p2) {
                    if (p1 instanceof Intent) {
                        Intent intent = (Intent) p1;
                        int nofinceType = intent.getIntExtra("nofince", -1);
                        if (nofinceType == 178) {
                            // A missing "open_new" extra reads as 0, so such a message hides the
                            // badge.
                            int openNew = intent.getIntExtra("open_new", 0);
                            if (openNew == 1) {
                                newBadgeView.setVisibility(View.VISIBLE);
							} else {	
                                newBadgeView.setVisibility(View.GONE);
							}
                        }
                    }
                }
            });

        registerPipeListener(er);
    }

    private List<ViewGroup> pageViews = null;
    SocialHomeFragment firstPage;
    HomeTabPage secondPage;
    /**
     * Makes loadPages build the pages at most once per instance.
     */
    boolean pagesLoaded = false;
	
    /**
     * Creates the two pages once and adds them in a fixed order, which sets their pager indexes:
     * index 0 is the social page and index 1 is secondPage. It then loads the first page and
     * selects index 0.
     */
    private void loadPages() {
        if (pagesLoaded) {
            return;
        }
        pagesLoaded = true;

        if (pageViews == null) {
            pageViews = new ArrayList<ViewGroup>();
			
            firstPage = new SocialHomeFragment(getActivity());
            pageViews.add(firstPage.getContainer());
			
            secondPage = new HomeTabPage(getActivity());
            pageViews.add(secondPage.getContainer());
			
            cardAdapter.setPages(pageViews);
			
            pagesLoaded = true;
        }
        // The page-change listener is not yet attached at this point in init, so the first page is
        // told to load directly instead of through onPageSelected.
        if (pagesLoaded) {
            firstPage.loadOnVisible();
            viewPager.setCurrentItem(0);
        }
    }

    private void bindListeners() {
        // One listener serves both buttons and dispatches on the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                switch (p1.getId()) {
                    case R.id.me_btn:
                        ActivityNavigator.getInstance().open(ViewType.VMainMe, getContext(), null);
                        // The badge is hidden by posting "open_new" 0 on the same channel
                        // postBadgeEvent uses, so the registered 169 listener makes the change.
                        // Nothing is posted if the badge is already hidden.
                        if(newBadgeView.getVisibility() == View.VISIBLE) {
                            Intent intent = new Intent();
                            intent.putExtra("nofince", 178);
                            intent.putExtra("open_new", 0);
                            EventBus.getInstance().post(169, intent);
                        }
                        break;
                    case R.id.rank_btn:
                        ActivityNavigator.getInstance().open(ViewType.VMainRank, getContext(), null);
                        break;
				}
            }
		};
        meButton.setOnClickListener(listener);
        rankButton.setOnClickListener(listener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int p1, float p2, int p3) {
				}
                @Override
                public void onPageSelected(int p1) {
                    // Indexes follow the add order in loadPages. Both pages exist by now because
                    // init runs loadPages before bindListeners.
                    switch (p1) {
                        case 0:
                            firstPage.loadOnVisible();
                            // Re-checks the marquee on the first tab. When no user is logged in
                            // this does nothing, so a marquee hidden on tab 1 stays hidden after
                            // returning to tab 0.
                            updateMarquee();
                            break;
                        case 1:
                            secondPage.onVisible();
                            marqueeLayout.setVisibility(View.GONE);
                            break;
					}
                }
                @Override
                public void onPageScrollStateChanged(int p1) {	
                }
            });
    }
	
    /**
     * Acts only for a logged-in user, where userId is greater than 0. It shows the marquee with
     * scrolling, its icon and bright white text when showPublishTips returns true, and hides it
     * otherwise.
     */
    private void updateMarquee() {
        if (UserSession.userId > 0) {
            if (marqueeLayout.showPublishTips()) {
                marqueeLayout.setIsMarquee(true);
                marqueeLayout.setIconVisible(true);
                marqueeLayout.setTextColor(ResUtils.getColor(R.color.textBrightWhite));
                marqueeLayout.setVisibility(View.VISIBLE);
            } else {
                marqueeLayout.setVisibility(View.GONE);
            }
        }
    }
	
    @Override
    public void create() {
        super.create();	
        if (firstPage != null) {
            firstPage.create();
		}
		
        if (secondPage != null) {
            secondPage.create();
		}
    }

    @Override
    public void markPaused() {
        super.markPaused();
        // marqueeLayout is null if this runs before init.
        if (marqueeLayout != null) {
			marqueeLayout.stopGallery();
		}
    }

    @Override
    public void markResumed() {
        super.markResumed(); 
        if (marqueeLayout != null) {
            marqueeLayout.pauseGallery();
		}
    }
	
	
    @Override
    public void init(Object param) {
        inflateLayout(R.layout.activity_home_tabs);
        initViews();
        loadPages();
        bindListeners();
        registerEvents();
        postBadgeEvent();
    }
}
