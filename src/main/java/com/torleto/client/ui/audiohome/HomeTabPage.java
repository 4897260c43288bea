/*
 * Shows a pager of SocialUserListFragment tabs and plays one voice clip at a time for whichever
 * list row reports a tap. loadTabs reads the category list on a background thread, or builds a
 * default list from string arrays when none is stored. It then hands the list to the UI thread,
 * where buildTabs turns it into pages and the adapter and tab strip are refreshed. Tapping the
 * filter tab while it is already current opens a filter dialog, and the chosen profile is pushed
 * to that tab's fragment. Playback state (roomId, endTime, playbackEnded, currentView,
 * countdownView) is shared by the row callback, the player listener and uiHandler, and is cleared
 * by resetCountdown.
 */
package com.torleto.client.ui.audiohome;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.callback.CodeCallback;
import app.callback.TripleCallback;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.app.AppManager;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStats;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.storage.UserTagDao;
import com.torleto.client.list.UserProfile;
import com.torleto.client.entity.list.ListFilter;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.overt.ClientShieldInfo;
import com.torleto.client.ui.adapter.social.HomeChildrenViewAdapter;
import com.torleto.client.ui.feed.ActionMenuDialog;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.SlidingUpViewPager;
import com.torleto.client.widget.layout.HotSlidingTabLayout;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTabPage extends ClientPage {
    private SlidingUpViewPager viewPager;
    private ActionMenuDialog filterDialog;
    private HotSlidingTabLayout tabLayout;
    private HomeChildrenViewAdapter adapter;
    private boolean firstLoad = true;
    private List<SocialUserListFragment> pages;
    /**
     * Index of the tab that opens the filter dialog. loadTabs sets it as an index into the raw
     * filter list, then buildTabs remaps it to an index into pages, or to -1 when that entry was
     * skipped.
     */
    private int selectedTab = -1;
    TripleCallback filterCallback = new TripleCallback() {
        @Override
        public void onTriple(int code, Object arg1, Object arg2, Object arg3) {
            // The filter is applied only when buildTabs matched a filter tab. arg1 must be a
            // UserProfile or the cast throws.
            if (code == 1 && selectedTab >= 0) {
                UserProfile userProfile = (UserProfile) arg1;
                SocialUserListFragment page = pages.get(selectedTab);
                page.updateFilter(userProfile, true);
            }
        }
    };

    public HomeTabPage(BaseActivity activity) {
        super(activity);
    }

    /**
     * init runs once, on the first time the page becomes visible.
     */
    public void onVisible() {
        // init runs only if both flags allow it, and clearing firstLoad afterwards makes every
        // later call a no-op.
        if (firstLoad) {
            if (!initialized) {
                init(null);
            }
        }

        firstLoad = false;
    }

    @Override
    public void markPaused() {
        super.markPaused();

        // After playback has ended, pausing restores the row's countdown and releases the shared
        // player. Clearing roomId means the next tap on any row starts a new source instead of
        // resuming.
        if (playbackEnded) {
            resetCountdown();
            roomId = "";
            endTime = 0;
            SoundPlayer.release();
        }
    }


    @Override
    public void init(Object data) {
        // The order matters: the views must exist before loadTabs posts work that touches adapter
        // and tabLayout, and bindListeners needs tabLayout.
        inflateLayout(R.layout.fragment_social);

        initViews();
        loadTabs();
        bindListeners();
        initialized = true;
    }

    boolean initialized = false;

    private void initViews() {

        viewPager = (SlidingUpViewPager) findView(R.id.layoutBanner);
        tabLayout = (HotSlidingTabLayout) findView(R.id.tabLayoutPage);
        adapter = new HomeChildrenViewAdapter(getActivity());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
    }

    private boolean buildTabs(List<ListFilter> list) {
        // Pages are built once. A second call returns false, so the UI callback in loadTabs does
        // not reset the adapter.
        if (pages == null) {
            pages = new ArrayList<SocialUserListFragment>();

            boolean noExcellentItem = false;
            int allIndex = -1;
            ClientShieldInfo shieldInfo = AppManager.getShieldInfo();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isExcellent() || list.get(i).isVideo()) {
                    // Excellent or video entries are dropped when the list is the built-in default
                    // and the main shield flag is on. Video entries are also dropped for userType
                    // 2 users or when ChannelShield.allowsFeature1002() is false. userInfo is
                    // loaded in loadTabs before the thread starts.
                    if ((!hasLocalTabs && shieldInfo.m_mainShield) || (userInfo.userType == 2 && list.get(i).isVideo())) {
                        continue; // client shielding
                    }

                    if (list.get(i).isVideo()) {
                        if (!ChannelShield.allowsFeature1002()) {
                            continue;
                        }
                    }
                }

                SocialUserListFragment page = new SocialUserListFragment(getActivity(), list.get(i));
                page.registerPipeListener(roomCallback);
                // i counts raw entries, but pages.size() is the position among kept tabs. For
                // example, if "all" is raw entry 3 and entry 1 was skipped, allIndex becomes 2.
                if (i == selectedTab) {
                    allIndex = pages.size();
                }
                pages.add(page);

                // Becomes true once any page is added, so an empty result returns false and leaves
                // the adapter untouched.
                noExcellentItem = true;
            }

            selectedTab = allIndex;
            return noExcellentItem;
        }

        return false;
    }

    private int currentTab = 0;
    private boolean hasLocalTabs = false;
    private TextView countdownView;
    UserDetail userInfo;

    private void loadTabs() {
        // The user detail is loaded before the thread starts so that buildTabs can read userType
        // on the UI thread.
        userInfo = CallDataHolder.getInstance().loadUser(UserSession.userId, true);
        new Thread() {
            @Override
            public void run() {

                // The stored categories are read on a worker thread. A null or empty result falls
                // back to the resource arrays, which must be at least as long as the label array.
                List<ListFilter> list = SettingsDao.getCategoryList();
                if (list == null || list.size() <= 0) {
                    list = new ArrayList<ListFilter>();
                    List<String> names = Arrays.asList(ResUtils.getStringArray(R.array.audio_filter_label));
                    List<String> values = Arrays.asList(ResUtils.getStringArray(R.array.audio_filter_value));

                    for (int i = 0; i < names.size(); i++) {
                        // The entry whose value is "all" becomes the filter tab. If several match,
                        // the last one wins.
                        if (values.get(i).equals("all")) {
                            selectedTab = i;
                        }

                        ListFilter lf = new ListFilter();
                        lf.type = values.get(i);
                        lf.label = names.get(i);
                        // Entries 4 and 5 start selected, and the switch gives each of the first
                        // eight indexes a fixed version. Any index past 7 keeps the ListFilter
                        // default.
                        if (i == 4 || i == 5) {
                            lf.selected = true;
                        }
                        switch (i) {
                            case 0:
                                lf.version = 5;
                                break;
                            case 1:
                                lf.version = 2;
                                break;
                            case 2:
                                lf.version = 1;
                                break;
                            case 3:
                                lf.version = 3;
                                break;
                            case 4:
                                lf.version = 3;
                                break;
                            case 5:
                                lf.version = 4;
                                break;
                            case 6:
                                lf.version = 1;
                                break;
                            case 7:
                                lf.version = 1;
                                break;
                        }
                        list.add(lf);
                    }

                    // Marks the list as the built-in default, which enables the main-shield rule
                    // in buildTabs.
                    hasLocalTabs = false;
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isAll()) {
                            ListFilter lf = list.get(i);
                            // For a stored list, the "all" entry gets a ▼ appended to its label
                            // and becomes the filter tab.
                            lf.label += "▼";
                            selectedTab = i;
                        }
                    }

                    hasLocalTabs = true;
                }

                final List<ListFilter> tabs = list;
                // buildTabs and every view update must run on the UI thread, so the list is handed
                // over through runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (buildTabs(tabs)) {
                            adapter.setPages(pages);
                            if (pages.size() > 0) {
                                // Only the first page refreshes at once. The other pages refresh
                                // when onPageSelected reaches them.
                                SocialUserListFragment page = pages.get(0);
                                page.refreshIfNeeded();
                                viewPager.setCurrentItem(0);
                            }

                            tabLayout.refreshTabs();
                        }
                    }
                });
            }
        }.start();
    }

    private void bindListeners() {
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {

                // Switching tabs after playback has ended resets the row and releases the player,
                // the same way markPaused does.
                if (playbackEnded) {
                    resetCountdown();
                    roomId = "";
                    endTime = 0;
                    SoundPlayer.release();
                }

                currentTab = i;

                if (pages != null) {
                    SocialUserListFragment page = pages.get(i);
                    page.refreshIfNeeded();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        tabLayout.setOnClickListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object arg) {
                if (code == 1 && arg instanceof Integer) {
                    int tabIndex = (Integer) arg;

                    // A first tap on the filter tab only selects it; the dialog opens only when
                    // that tab is tapped while already current. The dialog is created once and
                    // reused, so the search preferences are read only at creation.
                    if (tabIndex == selectedTab && currentTab == selectedTab) {
                        if (filterDialog == null) {
                            filterDialog = new ActionMenuDialog(getActivity(), 1);
                            filterDialog.bindShareDataAlt(UserTagDao.getSearchPrefs(1));
                            filterDialog.setCallback(filterCallback);
                            filterDialog.show();
                        } else {
                            filterDialog.show();
                        }
                    }
                }
            }
        });
    }

    SoundEventListener playerListener = new SoundEventListener() {

        @Override
        public void onStateChanged(SoundPlayer player, int state) {
            // For states -1, 2 and 4, the row countdown is restored and the clip is forgotten, so
            // tapping the same url again starts a new playback.
            if (state == -1 || state == 2 || state == 4) {

                resetCountdown();
                roomId = "";
                endTime = 0;
            }
        }

        @Override
        public void onStatusChanged(SoundPlayer player, int channelId) {
            // Only channelId 100 marks playback as ended. Other values are ignored.
            if (channelId == 100) {
                playbackEnded = true;
            }
        }

        @Override
        public void onProgress(SoundPlayer player, long currentPosition) {
            // The remaining whole seconds are computed with integer division. For example, endTime
            // 30000 and position 12500 give 17500 / 1000 = 17. The text goes through uiHandler
            // message 1 so that dispatchMessage writes it to countdownView.
            long l = (endTime - currentPosition) / 1000;
            Handler handler = uiHandler;
            handler.sendMessage(handler.obtainMessage(1, CallStats.formatSeconds(l)));
        }
    };

    private void startPlayer() {
        // Each call adds playerListener again to the instance that getInstance returns.
        // roomCallback releases the old player right before calling this.
        player = SoundPlayer.getInstance();
        player.setLooping(true);

        player.addListener(playerListener);
    }

    private boolean playbackEnded = false;
    private String roomId = "";
    private long endTime = 0;

    TripleCallback roomCallback = new TripleCallback() {
        @Override
        public void onTriple(int code, Object arg1, Object arg2, Object arg3) {
            // Only code 1 with a View in arg3 is handled. arg2 must be a UserDetail, and its voice
            // url and duration drive playback.
            if (arg3 != null && arg3 instanceof View) {
                if (code == 1) {
                    UserInfo2 data = (UserDetail) arg2;

                    // If playback has already ended, a tap only restores the row, because
                    // resetCountdown clears playbackEnded. The next tap plays again.
                    if (playbackEnded) {
                        resetCountdown();
                        return;
                    }

                    currentView = (View) arg3;
                    countdownView = (TextView) currentView.findViewById(R.id.call_duration_3);
                    // Tapping the clip that is already loaded turns auto-resume on instead of
                    // restarting it. A different url stores its duration and url, releases the old
                    // player and starts the new source.
                    if (roomId.equals(data.voice.url)) {
                        SoundPlayer.setAutoResume(true);
                    } else {
                        endTime = data.voice.duration;
                        roomId = data.voice.url;
                        SoundPlayer.release();
                        startPlayer();
                        player.playSource(roomId);
                    }

                    // Posts message 2, which hides tvRoomEnd, shows roomEndBtn and sets
                    // playbackEnded on the row stored in currentView.
                    if (!playbackEnded) {
                        showEndedState();
                    }
                }
            }
        }
    };

    private SoundPlayer player = null;

    private View currentView;

    Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // what 1 carries formatted progress text, and an empty string is ignored. what 2 runs
            // only while a clip url is stored.
            switch (msg.what) {
                case 1:
                    if (countdownView != null) {
                        String time = (String) msg.obj;
                        if (!StringUtils.isEmpty(time)) {
                            countdownView.setText(time);
                        }
                    }
                    break;
                case 2:
                    if (!StringUtils.isEmpty(roomId)) {

                        playbackEnded = true;
                        if (currentView != null) {
                            currentView.findViewById(R.id.tvRoomEnd).setVisibility(View.GONE);

                            View playbackEndedView = currentView.findViewById(R.id.roomEndBtn);
                            playbackEndedView.setVisibility(View.VISIBLE);
                        }

                    }
                    break;
            }
            // super.dispatchMessage is still called, so any handleMessage override or message
            // callback also runs.
            super.dispatchMessage(msg);
        }
    };

    private void showEndedState() {
        // The swap is queued rather than done inline, so it runs after the current callback
        // returns.
        if (!StringUtils.isEmpty(roomId)) {
            uiHandler.sendMessage(uiHandler.obtainMessage(2));
        }
    }

    private void resetCountdown() {
        // Does nothing until a row tap has set both views, and in that case playbackEnded stays as
        // it was. Otherwise it restores the full countdown: for example, endTime 45000 shows
        // formatSeconds(45).
        if (currentView != null && countdownView != null) {
            SoundPlayer.setAutoResume(false);
            playbackEnded = false;

            View pollsLayout = currentView.findViewById(R.id.tvRoomEnd);
            pollsLayout.setVisibility(View.VISIBLE);

            View playbackEndedLayout = currentView.findViewById(R.id.roomEndBtn);
            playbackEndedLayout.setVisibility(View.GONE);

            long l = endTime / 1000;
            countdownView.setText(CallStats.formatSeconds(l));
        }
    }
}
