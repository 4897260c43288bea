/*
 * Builds the VIP center screen: the member's VIP status, level and upgrade hints, an ad banner,
 * and a paged grid of privileges. init inflates the layout, binds the views to fields, attaches
 * click handlers and then starts two independent loads. loadVipInfo fills vipUser and redraws the
 * status area through refreshVipInfo. loadPrivilegeList shows cached privileges before fetched
 * ones through showPrivileges, which cuts the list into pages of six. Two pipe events trigger a
 * reload of the VIP info or the ad banner, and every view update is handed to post.
 */
package com.torleto.client.ui.recharge;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.api.PaymentService;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.entity.course.Course;
import com.torleto.client.entity.course.CourseList;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.storage.ProfileCache;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.user.VipPrivilegeListAdapter;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.ui.feed.ReportDialog;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.widget.AdBannerLayout;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.layout.DotdotdotLayout;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import java.util.ArrayList;
import java.util.List;

public class VipCenterPage extends DialogBaseController {

    /**
     * Status-area views. They are assigned in initViews, so they stay null when init returns early
     * after a failed permission check.
     */
    TextView vipStatusText, levelText,
            renewText;
    ImageView upgradeIcon, vipBadgeIcon;
    LinearLayout readDataLayout1, readDataLayout2, readDataLayout3;
    EmptyDataDuideUser emptyView;

    private ViewPager cardPager;
    private DotdotdotLayout dotsLayout;
    private AdBannerLayout adBanner;

    /**
     * Holds one grid per privilege page. showPrivileges replaces it with a new list before any
     * addPageGrid call appends to it, so a reload never keeps stale pages.
     */
    List<ViewGroup> pageViews = null;

    /**
     * The last user detail taken from the cache or the server. refreshVipInfo reads it on the
     * posted runnable, after loadVipInfo has written it.
     */
    private UserDetail vipUser;

    public VipCenterPage(BaseActivity activity){
        super(activity);
    }

    /**
     * Uses one shared listener for the header buttons and the three read-data rows, dispatching on
     * the view id. It must run after initViews, because the row fields and emptyView are set
     * there.
     */
    private void bindListeners(){
        View.OnClickListener myListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.iv_back:
                        getActivity().finish();
                        break;
                    case R.id.user_img_report:
                        ReportDialog.showReadDataOptions(getActivity(), v);
                        break;
                    case R.id.vip_overview_btn:
                        TagNavigator.openTag(getActivity(), ServerTag.open_vip, IntentFactory.intentTypeTarget(0, false));
                        break;
                    // All three read-data rows fall through to the same handler and open the same
                    // screen with the same intent.
                    case R.id.ll_readData_1:
                    case R.id.ll_readData_2:
                    case R.id.ll_readData_3:
                        Intent voiceMessageIntent = IntentFactory.intentForNofince(16);
                        ActivityNavigator.getInstance().open(ViewType.VReadData, getActivity(), voiceMessageIntent);
                        break;
                }
            }
        };
        findView(R.id.iv_back).setOnClickListener(myListener);
        findView(R.id.user_img_report).setOnClickListener(myListener);
        findView(R.id.vip_overview_btn).setOnClickListener(myListener);
        readDataLayout1.setOnClickListener(myListener);
        readDataLayout2.setOnClickListener(myListener);
        readDataLayout3.setOnClickListener(myListener);
        // Tapping the empty placeholder works as a retry. It clears the guide and reloads only the
        // privilege list, not the VIP info.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.clearDuide();
                loadPrivilegeList();
            }
        });
    }

    private void initViews(){

        // clearDuide resets the placeholder so it starts out blank until a load decides whether it
        // should be shown.
        emptyView = (EmptyDataDuideUser)findView(R.id.vip_center_duide);
        emptyView.clearDuide();
        vipStatusText = (TextView)findView(R.id.my_vip_info_tv);

        levelText = (TextView)findView(R.id.vip_my_level_tv);
        renewText = (TextView)findView(R.id.vip_my_renew_tv);

        upgradeIcon = (ImageView)findView(R.id.vip_my_upgrade_iv);
        vipBadgeIcon = (ImageView)findView(R.id.piv_vip_grade_iv);

        readDataLayout1 = (LinearLayout)findView(R.id.ll_readData_1);
        readDataLayout2 = (LinearLayout)findView(R.id.ll_readData_2);
        readDataLayout3 = (LinearLayout)findView(R.id.ll_readData_3);

        // The banner is filled at once with the same two calls that the event 194 listener repeats
        // when asked to refresh.
        adBanner = (AdBannerLayout)findView(R.id.vip_center_ad_layout);
        adBanner.showWebAd(6);
        adBanner.addBanner(7, false);

        StatusBarUtils.setStatusBarStyle(getActivity(), R.color.red, true);

        cardPager = (ViewPager) findView(R.id.vip_privilege_vp);
        dotsLayout = (DotdotdotLayout) findView(R.id.vip_privilege_dots_layout);
        // The dots indicator is tied to cardPager here and tracks whatever adapter showPrivileges
        // later sets on it.
        dotsLayout.setLoopPager(false);
        dotsLayout.setupWithViewPager(cardPager);
    }

    /**
     * Listens for two pipe events, each carrying an Intent whose "nofince" extra selects the
     * action. A missing extra reads as -1, so it matches neither check. Senders that are not an
     * Intent are ignored.
     */
    private void registerEvents(){
        EventRegistry eventRegistry = new EventRegistry();
        eventRegistry.addListener(183, new EventListener() {
            @Override
            public void onEvent(Integer evid, Object sender, Object userData) {
                if (!(sender instanceof Intent))
                    return;
                Intent phont = (Intent) sender;
                int noticeId = phont.getIntExtra("nofince", -1);
                if (noticeId == 171) {
                    loadVipInfo();
                }
            }
        });

        eventRegistry.addListener(194, new EventListener() {
            @Override
            public void onEvent(Integer evid, Object sender, Object userData) {
                if (!(sender instanceof Intent)) {
                    return;
                }
                Intent phont = (Intent) sender;
                int onoticeId = phont.getIntExtra("nofince", -1);
                // The adBanner null check keeps a late event from touching a banner that was never
                // created.
                if (onoticeId == 170 && adBanner != null) {
                    adBanner.showWebAd(6);
                    adBanner.addBanner(7, false);
                }
            }
        });
        super.registerPipeListener(eventRegistry);
    }

    /**
     * adBanner is null when init has not run or stopped at the permission check, so each lifecycle
     * override guards it before calling the banner.
     */
    @Override
    public void create() {
        super.create();
        if (adBanner != null) {
            adBanner.destroyWebView();
        }
    }

    @Override
    public void markPaused() {
        super.markPaused();
        if(adBanner != null){
            adBanner.resumeBanners();
        }
    }

    @Override
    public void markResumed() {
        super.markResumed();
        if(adBanner != null){
            adBanner.pauseBanners();
        }
    }

    /**
     * Redraws the status area from vipUser. Visibility is set back to VISIBLE first, because an
     * earlier call may have hidden levelText.
     */
    void refreshVipInfo() {
        levelText.setVisibility(View.VISIBLE);

        if (vipUser != null && vipUser.options != null) {
            vipBadgeIcon.setImageResource(VipUtils.getVipTagRes(vipUser.options.type));

            // Worked cases. With limit 1, the upgrade icon is hidden and the text is
            // vip_duide_to_update. With limit 3 and type 2, the icon shows and the text becomes
            // vip_wantup, then vip_add_top. With limit 3 and type 5, levelText is hidden but still
            // set to vip_add_top. With limit 0, the final text is also vip_add_top.
            if (vipUser.options.limit < 2) {
                upgradeIcon.setVisibility(View.GONE);
                levelText.setText(R.string.vip_duide_to_update);
            } else {
                if (vipUser.options.type >= 4) {
                    levelText.setVisibility(View.GONE);
                } else if (vipUser.options.type < 4) {
                    levelText.setText(R.string.vip_wantup);
                }
                upgradeIcon.setVisibility(View.VISIBLE);
            }

            // This check runs after the branch above, so for any limit other than 1 it overwrites
            // the text chosen there and hides the renew text.
            if(vipUser.options.limit != 1){
                levelText.setText(R.string.vip_add_top);
                renewText.setVisibility(View.GONE);
            }
        } else {
            upgradeIcon.setVisibility(View.GONE);
            vipBadgeIcon.setImageDrawable(ResUtils.getDrawable(R.drawable.ic_vip_non));
            levelText.setText(R.string.vip_duide_to_update);
        }
        // The status line is left as it is when vipUser is null, and it is not reset.
        if(vipUser != null){
            if(PrivilegeChecker.isActiveTier(vipUser.options)){
                vipStatusText.setText(ResUtils.formatResString(R.string.vip_status, new Object[]{}));
            }else{
                vipStatusText.setText(R.string.vip_non);
            }
        }
    }

    /**
     * Loads the VIP user through a TaskQueue consumer and hands each redraw to post. The cached
     * copy comes first, from CallDataHolder for the system user id.
     */
    void loadVipInfo(){
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                vipUser = CallDataHolder.getInstance().loadUser(UserSession.SYSTEM_USER_ID.longValue(), true);
                // A cached user that is not visible is drawn at once and is not refreshed from the
                // server. A missing or visible user goes on to the detail request below.
                if(vipUser != null && !vipUser.isVisible()){
                    // *** show old vip info
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refreshVipInfo();
                        }
                    });
                }

                if(vipUser == null || vipUser.isVisible()){
                    Task detailTask = UserRequests.getUserDetail(UserSession.SYSTEM_USER_ID.longValue(), true);
                    // A tag equal to true marks a successful request. The key then holds the
                    // UserDetail, which replaces vipUser before the redraw. On failure, the cached
                    // value, if any, stays.
                    if(detailTask.getTag().equals(true)){
                        vipUser = (UserDetail)detailTask.getKey();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                refreshVipInfo();
                            }
                        });
                    }
                }
            }
        });
        queue.start();
    }

    /**
     * Shows privileges in two steps: cached data first, then fetched data. Each step calls
     * showPrivileges, so a successful fetch replaces the cached pages.
     */
    void loadPrivilegeList() {
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                try {
                    /**
                     * 加载本地会员缓存数据
                     */
                    CourseList courseList = ProfileCache.loadProfile();
                    if (courseList != null) {
                        if (courseList.courseCount() > 0) {
                            showPrivileges(courseList);
                        }
                    }
                    // The activity is checked both before and after the fetch, so no result is
                    // posted to an inactive screen.
                    if (getActivity().isInactive())
                        return;
                    /**
                     * 刷新本地会员缓存数据
                     */
                    Task courseTask = PaymentService.fetchAccountInfo();
                    if (getActivity().isInactive())
                        return;

                    // Either a true tag or a true value counts as a usable result, and both cases
                    // read the CourseList from the key.
                    if ((Boolean) courseTask.getTag()) {
                        showPrivileges((CourseList) courseTask.getKey());
                    } else if (courseTask.getValue() != null && courseTask.getValue().equals(true)) {
                        showPrivileges((CourseList) courseTask.getKey());
                    } else {
                        try {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // When the fetch gives no usable result, the placeholder stays
                                    // hidden if pages from the cache already exist, and otherwise
                                    // shows the guide icon.
                                    if (cardPager.getChildCount() > 0) {
                                        emptyView.setVisibility(View.GONE);
                                    } else {
                                        emptyView.setDuideIco(1);
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {
                    // Any exception in the load is logged and swallowed, so the page just keeps
                    // its current content.
                    AppLogs.logException(e);
                }
            }
        });
        queue.start();
    }

    /**
     * If checkPermission(1) fails, nothing is inflated and no view, listener, load or event is set
     * up. The order matters: the layout must exist before findView, and views must be bound before
     * listeners and loads use them.
     */
    @Override
    public void init(Object args) {
        if (!checkPermission(1)) {
            return;
        }

        inflateLayout(R.layout.vip_shop_center);

        initViews();
        bindListeners();
        loadVipInfo();
        loadPrivilegeList();

        registerEvents();
    }

    /**
     * Rebuilds every page on the posted runnable and swaps in a new adapter on cardPager. Calling
     * it twice replaces the first result rather than appending to it.
     */
    void showPrivileges(final CourseList courseList) {
        post(new Runnable() {
            @Override
            public void run() {
                if (courseList.courseCount() > 0) {
                    pageViews = new ArrayList<>();
                    TabCardPaperAdapter adapter = new TabCardPaperAdapter(getContext(), 99);

                    // six privileges per page
                    int solt = (courseList.courses.size() - 1) / 6;
                    if ( solt> 0) {
                        int start = 0 ;
                        for (int i = 0; i < solt + 1; i++){
                            // Only the last page takes the remainder, so it may hold from one to
                            // six items while the earlier pages hold exactly six.
                            if (i == solt) {
                                List<Course> fragments = courseList.courses.subList(start, courseList.courses.size());
                                addPageGrid(fragments);
                            } else {
                                List<Course> fragments = courseList.courses.subList(start, start + 6);
                                addPageGrid(fragments);
                            }
                            start = start + 6;
                        }
                    }else{
                        List<Course> fragments = courseList.courses.subList(0, courseList.courses.size());
                        addPageGrid(fragments);
                    }

                    adapter.setPages(pageViews);
                    // Old child views are cleared before the new adapter is set, so pages built by
                    // a previous call don't linger.
                    cardPager.removeAllViews();
                    cardPager.setAdapter(adapter);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setDuideType(3, false);
                    emptyView.setMessage(R.string.vip_select_duide);
                    emptyView.setSubMessage(R.string.vip_select_duide2);
                }
            }
        });
    }

    /**
     * Wraps one page of privileges in a RecyclerView and appends it to pageViews, so pageViews
     * must already be set. With three columns, a full page of six shows as two rows.
     */
    private void addPageGrid(List<Course> fragments) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);

        recyclerView.setLayoutManager(layoutManager);
        VipPrivilegeListAdapter privilegeListAdapter = new VipPrivilegeListAdapter(getContext(), 1);
        recyclerView.setAdapter(privilegeListAdapter);
        privilegeListAdapter.setNewData(fragments);
        privilegeListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is looked up by adapter position within this page's own list. A null
                // item is ignored; otherwise the detail screen opens with the course id.
                Course course = (Course) privilegeListAdapter.getItem(position);
                if (course != null) {
                    TagNavigator.openTag(getActivity(), ServerTag.open_vipPrivilegItemInfo, IntentFactory.intentForIdString(course.id));
                }
            }
        });
        pageViews.add(recyclerView);
    }
}
