/*
 * Hosts three feed pages ("comm", "new", "follow") in a ViewPager. The pager sits inside a
 * sliding-up panel, with a tips bar above it and a shared audio player. init inflates the layout,
 * finds the views, builds the pages, then binds listeners and registers for app events, in that
 * order, since each step uses fields set by the one before. Only one page at a time owns the
 * shared swipe-refresh layout, the panel's scroll target and the panel callback, and these are
 * rebound on every tab change. Audio player events are forwarded to the current page only while
 * audioReady is set. A page sets it by reporting level 1, and tab changes and pauses clear it.
 */
package com.torleto.client.ui.feedtabs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.dynamic.list.DynamicListPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.PublicSoundPlayLayout;
import com.torleto.client.widget.SlidingUpViewPager;
import com.torleto.client.widget.TipsGalleryLayout;
import com.torleto.client.widget.ViewPagerSwipeRefreshLayout;
import com.torleto.client.widget.layout.BadgedTabLayout;
import com.torleto.client.widget.slidingUpPanel.SlidingUpPanelLayout;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;
import app.callback.CodeCallback;
import app.callback.TripleCallback;

import java.util.ArrayList;
import java.util.List;

public class FeedTabsFragment extends DialogBaseController {

    private ViewPagerSwipeRefreshLayout refreshLayout;
    private SlidingUpPanelLayout slidingPanel;
    private SlidingUpViewPager viewPager;
    private BadgedTabLayout tabLayout;
    private PublicSoundPlayLayout audioPlayer;

    private TabCardPaperAdapter pagerAdapter;
    private List<ViewGroup> pageViews = null;

    /**
     * Created once in initPages; the lifecycle methods null-check them because they can run before
     * init.
     */
    DynamicListPage commPage, newPage, followPage;
    boolean pagesInitialized = false;
    /**
     * Gates forwarding from the audio player to the pages; set when a page shows the player with a
     * profile, cleared on tab change, pause and flagged resume.
     */
    private boolean audioReady = false;

    /**
     * visible is never changed here; with resumed it decides whether refreshPages may rerun init.
     */
    private boolean visible = true;
    boolean resumed = false;
    private int panelHeight = 0;
    private TipsGalleryLayout tipsGallery;

    /**
     * Given to all three pages: level 1 shows the player for the UserProfile in obj1 and enables
     * forwarding, level 2 hides and stops it; other levels are ignored.
     */
    TripleCallback pageListener = new TripleCallback() {
        @Override
        public void onTriple(int level, Object obj1, Object obj2, Object obj3) {
            if (level <= 0)
                return;
            switch (level) {
                case 1:
                    audioReady = true;
                    audioPlayer.setVisibility(View.VISIBLE);
                    UserProfile profile = (UserProfile) obj1;
                    audioPlayer.setUserInfo(profile);
                    break;
                case 2:
                    audioPlayer.setVisibility(View.GONE);
                    audioPlayer.setPlaying(false);
                    break;
                default:
                    break;
            }
        }
    };

    SlidingUpPanelLayout.PanelSlideListener panelListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // Dragging the panel below halfway turns pull-to-refresh back on.
            if (slideOffset < 0.5) {
                refreshLayout.setRefreshEnabled(true);
            }
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Once expanded, the panel stops taking touches and refresh is off; only a page
            // calling panelCallback with level 1 re-enables touch.
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingPanel.setTouchEnabled(false);
                refreshLayout.setRefreshEnabled(false);
            }
        }
    };

    CodeCallback panelCallback = new CodeCallback() {
        @Override
        public void onCode(int level, Object obj) {
            if (level == 1)
                slidingPanel.setTouchEnabled(true);
        }
    };

    /**
     * Sets the panel's height to its own height minus the tips bar, e.g. 1800 - 60 = 1740 px. The
     * listener removes itself only once the bar is taller than 25 px, so it keeps recomputing
     * while the bar is hidden or not yet measured.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            panelHeight = tipsGallery.getHeight();
            if (panelHeight > 25) {
                tipsGallery.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            int top = slidingPanel.getHeight() - panelHeight;
            slidingPanel.setPanelHeight(top);
        }
    };

    public FeedTabsFragment(BaseActivity activity) {
        super(activity);
    }

    private void initTips() {
        // Tips, and the layout listener that reads tipsGallery, are set up only for a logged-in
        // user, so tipsGallery stays null otherwise.
        if (UserSession.userId > 0) {
            if (tipsGallery == null)
                tipsGallery = (TipsGalleryLayout) findView(R.id.tips);
            if (tipsGallery.showDynamicRuleTips()) {
                tipsGallery.setIsMarquee(true);
                tipsGallery.setIconVisible(true);
                tipsGallery.setTextColor(ResUtils.getColor(R.color.Y1));
                tipsGallery.setVisibility(View.VISIBLE);
            } else {
                tipsGallery.setVisibility(View.GONE);
            }
            tipsGallery.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void initViews() {
        refreshLayout = (ViewPagerSwipeRefreshLayout) findView(R.id.swiperefreshlayout);
        // Header and footer stay off; refreshing is switched on and off only by the panel
        // listener.
        refreshLayout.setHeaderEnabled(false);
        refreshLayout.setFooterEnabled(false);
        slidingPanel = (SlidingUpPanelLayout) findView(R.id.sliding_layout);
        slidingPanel.setShadowHeight(0);
        viewPager = (SlidingUpViewPager) findView(R.id.pager);
        tabLayout = (BadgedTabLayout) findView(R.id.tab_layout);
        tabLayout.setisLeftShow(true);
        tabLayout.setTextSizes(16.0F, 16.0F);
        // Tabs are attached before the adapter is set, so the tab layout follows the adapter once
        // it is assigned.
        tabLayout.setupWithViewPager(viewPager);

        pagerAdapter = new TabCardPaperAdapter(getActivity(), 14);
        viewPager.setAdapter(pagerAdapter);

        // initTips needs the view hierarchy inflated; audioPlayer is found after it and must exist
        // before bindListeners.
        initTips();
        audioPlayer = (PublicSoundPlayLayout) findView(R.id.audio_player);
    }

    private void bindListeners() {
        slidingPanel.addPanelSlideListener(panelListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Ignores selections before initPages has built the pages.
                if (pageViews == null)
                    return;

                    // Cleared so the player cannot drive the newly selected page until that page
                    // reports level 1 again.
                    audioReady = false;
                    // The selected page loads, takes the refresh layout, panel scroll target and
                    // panel callback, and sets up its scroll listener; resumeCountdown is called
                    // on all three pages.
                    switch (position) {
                        case 0:
                            commPage.loadOnVisible();
                            commPage.resumeCountdown();
                            commPage.bindRefreshLayout(refreshLayout);
                            newPage.resumeCountdown();
                            followPage.resumeCountdown();
                            slidingPanel.setScrollableView(commPage.getRecyclerView());
                            commPage.setPageListener(panelCallback);
                            commPage.setupScrollListener();
                            break;
                        case 1:
                            newPage.loadOnVisible();
                            newPage.resumeCountdown();
                            newPage.bindRefreshLayout(refreshLayout);
                            followPage.resumeCountdown();
                            commPage.resumeCountdown();
                            slidingPanel.setScrollableView(newPage.getRecyclerView());
                            newPage.setPageListener(panelCallback);
                            newPage.setupScrollListener();
                            break;
                        case 2:
                            // The follow tab needs a login; if requireLogin returns false the
                            // pager jumps back to tab 0, which selects that page in turn.
                            if (!UserSession.requireLogin(getActivity(), true, true, 3)) {
                                viewPager.setCurrentItem(0);
                            } else {
                                followPage.loadOnVisible();
                                followPage.resumeCountdown();
                                followPage.bindRefreshLayout(refreshLayout);
                                newPage.resumeCountdown();
                                commPage.resumeCountdown();
                                slidingPanel.setScrollableView(followPage.getRecyclerView());
                                followPage.setPageListener(panelCallback);
                                followPage.setupScrollListener();
                            }
                            break;
                        default:
                            break;
                    }
            }
        });

        // Level 1 sends the Long in obj1 as a countdown to the current page, 3 resumes its
        // countdown, 4 puts it in reply mode, all only while audioReady is set; level 2 hides and
        // resets the player regardless.
        audioPlayer.setListener(
            new TripleCallback() {
                @Override
                public void onTriple(int level, Object obj1, Object obj2, Object obj3) {
                    if (level <= 0)
                        return;
                    switch (level) {
                        case 1:
                            if (audioReady) {
                                int currentPage = viewPager.getCurrentItem();
                                switch (currentPage) {
                                    case 0:
                                        commPage.sendCountdown((Long) obj1);
                                        break;
                                    case 1:
                                        newPage.sendCountdown((Long) obj1);
                                        break;
                                    case 2:
                                        followPage.sendCountdown((Long) obj1);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 2:
                            audioPlayer.setVisibility(View.GONE);
                            audioPlayer.reset();
                            break;
                        case 3:
                            if (audioReady) {
                                int currentPage = viewPager.getCurrentItem();
                                switch (currentPage) {
                                    case 0:
                                        commPage.resumeCountdown();
                                        break;
                                    case 1:
                                        newPage.resumeCountdown();
                                        break;
                                    case 2:
                                        followPage.resumeCountdown();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 4:
                            if (audioReady) {
                                int currentPage = viewPager.getCurrentItem();
                                switch (currentPage) {
                                    case 0:
                                        commPage.showReplyMode();
                                        break;
                                    case 1:
                                        newPage.showReplyMode();
                                        break;
                                    case 2:
                                        followPage.showReplyMode();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        );
    }

    private void registerEvents() {
        EventRegistry eventRegistry = new EventRegistry();

        // Listens for code 189 and reads the action code from the "nofince" int extra of an Intent
        // payload, defaulting to -1.
        eventRegistry.register(189, new EventListener() {
            @Override
            public void onEvent(Integer code, Object data, Object data2) {
                if (data instanceof Intent) {
                    // 170 reloads the tips bar, 169 marks the pages for a refresh on resume
                    int code2 = ((Intent) data).getIntExtra("nofince", -1);
                    switch (code2) {
                        case 170:
                            initTips();
                            break;
                        case 169:
                            // initialized belongs to the base class; setting it here makes the
                            // next markResumed refresh every page's adapter.
                            initialized = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        registerPipeListener(eventRegistry);
    }

    private void initPages() {
        // Both this flag and the pageViews null check make page creation happen once; later calls
        // return early.
        if (pagesInitialized)
            return;

        pagesInitialized = true;

        if (pageViews == null) {
            pageViews = new ArrayList<>();

            commPage = new DynamicListPage(getActivity(), "comm");
            commPage.setExternalListener(pageListener);
            pageViews.add(commPage.getContainer());

            newPage = new DynamicListPage(getActivity(), "new");
            newPage.setExternalListener(pageListener);
            pageViews.add(newPage.getContainer());

            followPage = new DynamicListPage(getActivity(), "follow");
            followPage.setExternalListener(pageListener);
            pageViews.add(followPage.getContainer());

            pagerAdapter.setPages(pageViews);

            pagesInitialized = true;
        }
        // bindListeners runs after this in init, so no page-change callback binds the first tab;
        // it is bound directly here.
        if (pagesInitialized) {
            commPage.loadOnVisible();
            viewPager.setCurrentItem(0);
            commPage.bindRefreshLayout(refreshLayout);
            slidingPanel.setScrollableView(commPage.getRecyclerView());
            commPage.setPageListener(panelCallback);
            commPage.setupScrollListener();
        }
    }

    private void hideAudio() {
        if (audioPlayer != null) {
            audioPlayer.setVisibility(View.GONE);
            audioPlayer.setPlaying(false);
            audioPlayer.reset();
        }
    }

    @Override
    public void create() {
        super.create();

        if (commPage != null)
            commPage.create();
        if (newPage != null)
            newPage.create();
        if (followPage != null)
            followPage.create();
        if (tipsGallery != null)
            tipsGallery.startGallery();
        // The player starts hidden on create, so a page has to report level 1 again before it is
        // shown.
        hideAudio();
    }

    @Override
    public void markPaused() {
        super.markPaused();

        // Pausing calls resumeCountdown on every page and stops the tips gallery; audioReady is
        // cleared so no player event reaches a page until one reports level 1.
        if (commPage != null)
            commPage.resumeCountdown();
        if (newPage != null)
            newPage.resumeCountdown();
        if (followPage != null)
            followPage.resumeCountdown();
        if (tipsGallery != null)
            tipsGallery.stopGallery();
        audioReady = false;
    }

    @Override
    public void markResumed() {
        super.markResumed();

        // Set by the 169 event: each page's adapter is refreshed once and the flag is cleared.
        if (initialized) {
            initialized = false;
            if (commPage != null)
                commPage.refreshAdapter();
            if (newPage != null)
                newPage.refreshAdapter();
            if (followPage != null)
                followPage.refreshAdapter();
            audioReady = false;
        }
        if (tipsGallery != null)
            tipsGallery.pauseGallery();
    }

    public void refreshPages() {
        // init sets resumed, so after the first init this returns early unless resumed is cleared
        // again.
        if (!visible || resumed)
            return;

        init(null);
    }

    @Override
    public void init(Object data) {
        inflateLayout(R.layout.f_feed_tabs);
        initViews();
        initPages();
        bindListeners();
        registerEvents();
        // Set last, after listeners and events are registered; refreshPages checks it to avoid
        // running init a second time.
        resumed = true;
    }
}
