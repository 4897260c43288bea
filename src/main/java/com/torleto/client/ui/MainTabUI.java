/*
 * Runs the main screen. A plain launch shows SplashPage full screen until reloadMainView replaces
 * it with three tab pages held by a PageNavigator under a MainBarMenu bottom bar. Lifecycle
 * callbacks keep status2 current, and uiHandler shows the system-tip and promotion dialogs only
 * while it is Runing and the other dialog is not blocking. Other code reaches this screen through
 * pipe event 169: the Intent's code selects a tab, shows a dialog, asks for login or posts work to
 * uiHandler. The chosen tab is kept in the static sTabIndex, which is fed from Intent extras,
 * saved state and push handling.
 */
package com.torleto.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.core.AppContext;
import app.callback.CodeCallback;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.app.AppManager;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.overt.ClientUpgrateInfo;
import com.torleto.client.model.overt.PromotionsInfo;
import com.torleto.client.model.overt.SystemTipInfo;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.LoginSession;
import com.torleto.client.api.UserRequests;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.platform.location.LocationService;
import com.torleto.client.platform.push.PushHelper;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.page.SplashPage;
import com.torleto.client.ui.home.HomeTabsPage;
import com.torleto.client.ui.home.HomeTabsView;
import com.torleto.client.ui.home.ProfileTabsView;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.MainBarMenu;
import com.torleto.client.widget.dialog.PromotionDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.dialog.SystemTipDialog;
import com.torleto.platform.enums.ActivityStatus;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.AlertManager;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.ui.BasePage;
import com.torleto.platform.ui.PageInfo;
import com.torleto.platform.ui.PageNavigator;
import com.torleto.platform.ui.SuperActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 内容区ui界面
 */
public class MainTabUI extends BaseActivity {


    /**
     * 保存Tab索引Id
     */
    static int sTabIndex = -1;

    private RelativeLayout contentLayout;

    /**
     * Created in onCreate before initMainView, which adds the splash or tab pages to it. Its page
     * index equals the tab index used by selectTab.
     */
    private PageNavigator pageManager = null;
    /**
     * Set by finish, onPause, onResume and onStop. Messages 3 and 5 show nothing unless it is
     * Runing.
     */
    public ActivityStatus status2 = ActivityStatus.Create;
    public MainBarMenu mainBarMenu = null;
    /**
     * Set by event 173 and cleared only when a promotion with a positive id is shown. A request
     * that arrives while the screen is not running is therefore retried from onResume.
     */
    boolean promotionPending = false;
    /**
     * True from showing a system tip until any button of that dialog is picked. While true it
     * blocks both another tip and a promotion.
     */
    boolean systemTipShowing = false;
    /**
     * Cleared when a tip is shown. After onRestart, only a true value lets onResume schedule a
     * tip.
     */
    public boolean promotionDismissed = false;
    boolean resumeSkipped = false; // 启动页显示期间为 true
    int launchMode = 0; // 1=onCreate, 3=onNewIntent, 4=onRestart, 5=从 savedInstanceState 恢复
    int savedTabIndex = -1; // 从 savedInstanceState 恢复的 Tab 索引
    /**
     * Counts storage-permission rounds in runStartupChecks.
     */
    int upgradeCheckCount = 0;

    /**
     * Value of the type extra for a plain launch, which shows the splash page first.
     */
    private static final int LAUNCH_BLANK = 0;
    /**
     * True for two seconds after the first back press; message 6 resets it.
     */
    private boolean backPressed = false;
    private int launchType = 0;
    private WebView webView = null;
    /**
     * 底部栏切换Tab回调
     */
    CodeCallback tabListener = new CodeCallback() {
        @Override
        public void onCode(int tabId, Object table) {
            // Codes 1000 and 1001 never switch pages. Other ids go to selectTab with update false,
            // so the bar's selectTab is not called from here.
            if (tabId != 1000 && tabId != 1001) {
                selectTabDefault(tabId);
            }
        }
    };

    /**
     * UI handler
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // A tip is fetched only while running, with no promotion waiting, no tip open
                    // and AppPreferences reporting one due. A returned id of 0 or less shows
                    // nothing.
                    if (status2 == ActivityStatus.Runing && !promotionPending &&
                            !systemTipShowing && AppPreferences.isSystemTipDue()) {
                        SystemTipInfo tip = UserRequests.getSystemTip((JSONObject) null, true);
                        if (tip != null && tip.m_id > 0) {
                            systemTipShowing = true;
                            promotionDismissed = false;
                            // The id is saved before the dialog opens, so the tip counts as shown
                            // even if no button is ever picked.
                            AppPreferences.saveSystemTipShown(tip.m_id);
                            SystemTipDialog systemTip = new SystemTipDialog(MainTabUI.this);
                            systemTip.setTipInfo(tip);
                            systemTip.setListener((pick, tipDialog) -> {
                                if (pick == DialogPick.ok) {
                                    SystemTipInfo ti = tipDialog.getTipInfo();
                                    if (ti != null && ti.m_links != null) {
                                        TagNavigator.openUrl(MainTabUI.this, ti.m_links, true, null);
                                    }
                                }
                                // Runs for every pick, not only ok, so tips and promotions are
                                // unblocked again.
                                systemTipShowing = false;
                            });
                            systemTip.show();
                            AlertManager.getInstance().cancelVibrate();
                            // This path skips super.handleMessage; every other path reaches it.
                            return;
                        }
                    }
                    break;
                case 6:
                    // 计时器，两秒
                    backPressed = false;
                    break;
                case 7:
                    // 清理WebView
                    if (webView != null) {
                        try {
                            // The view is blanked and its history cleared before destroy.
                            // Exceptions are swallowed so that contentLayout is still cleared.
                            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                            webView.clearHistory();
                            webView.destroy();
                            webView = null;
                        } catch (Exception e) {
                            // 忽略异常
                        }
                    }
                    if (contentLayout != null) {
                        contentLayout.removeAllViews();
                    }
                    break;
                case 3:
                    // If no promotion with a positive id comes back, promotionPending stays true
                    // and the next onResume sends this message again.
                    if (status2 == ActivityStatus.Runing && promotionPending && !systemTipShowing) {
                        PromotionsInfo promotion = UserRequests.getPromotion((JSONObject) null, true);
                        if (promotion != null && promotion.m_id > 0) {
                            promotionPending = false;
                            PromotionDialog promo = new PromotionDialog(MainTabUI.this);
                            promo.setPromotion(promotion);
                            promo.setPickListener((pick, d) -> {
                                if (pick == DialogPick.ok) {
                                    PromotionsInfo p = d.getPromotion();
                                    if (p != null && p.m_links != null) {
                                        TagNavigator.openUrl(MainTabUI.this, p.m_links, true, null);
                                    }
                                }
                                UserRequests.isPromotionEnabled();
                            });
                            promo.show();
                            AlertManager.getInstance().cancelVibrate();
                        }
                    }
                    break;
                case 200:
                    Toast.makeText(MainTabUI.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The dialog opens on the activity at the top of ActivityStackBase, so it
                    // appears over whatever is in front. Otherwise it falls back to the main tab.
                    Object attachment = ActivityStackBase.getInstance().peek();
                    Context mainTab = attachment != null ? (Context) attachment : AppManager.mainTab;
                    SelectDialog2 dialog = new SelectDialog2(mainTab);
                    dialog.setBodyText(msg.obj.toString());
                    dialog.setButtons(DialogType.ok);
                    dialog.show();
                    break;
                case 4:
                    refreshTabs();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 跳转登录页
     */
    private void openLoginPage() {
        UserSession.requireLogin(AppManager.mainTab, true, true, 3);
    }

    @Override
    public void finish() {
        // Marked Killed before super.finish, so messages 3 and 5 still queued show nothing.
        status2 = ActivityStatus.Killed;
        super.finish();
    }

    /**
     * 应用下载升级
     */
    public void showUpgradeDialog() {
        AppUpgrader upgrader = new AppUpgrader();
        upgrader.checkUpgrade((SuperActivity) this, (ClientUpgrateInfo) null);
    }

    public MainBarMenu getMainBarMenu() {
        return mainBarMenu;
    }

    /**
     * 获取HomeTabsView对象
     */
    public HomeTabsView getHomeTab() {
        // Returns null while no HomeTabsView page is registered, for example while only the splash
        // page exists.
        Class<? extends BasePage> tabClz = HomeTabsView.class;
        BasePage basePage = pageManager.getPage(tabClz);
        if (null != basePage && basePage instanceof HomeTabsView) {
            return (HomeTabsView) basePage;
        }
        return null;
    }

    public boolean isThirdTabSelected() {
        return pageManager.getCurrentIndex() == 3;
    }

    /**
     * 登入后处理方法
     */
    public void reloadOrLogin() {
        // If auto-login fails, the login screen opens and the tabs are not built.
        if (UserSession.tryAutoLogin(false, true, true)) {
            reloadMainView(false);
        } else {
            openLoginPage();
        }
    }

    /**
     * The splash page's way on (its messages 1 and 3). At the first start both the agreement and
     * the config answer send it, so the main view or the login screen opens on the first call only.
     */
    public void openMain() {
        if (!mainOpened) {
            mainOpened = true;
            reloadOrLogin();
        }
    }

    private boolean mainOpened = false;

    /**
     * 注册接收事件Handler
     */
    public void registerIntentHandler() {
        EventRegistry reg = new EventRegistry();
        reg.register(169, intentListener);
        registerPipeListener(reg);
    }

    /**
     * 执行主界面加载
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupCreate(savedInstanceState, true, false);

        Intent intent = this.getIntent();
        // Any non-zero type skips the splash page in initMainView.
        launchType = intent.getIntExtra("type", LAUNCH_BLANK);
        launchMode = 1; // default: fresh launch
        // A non-null bundle means the system recreated this activity. The tab saved in
        // onSaveInstanceState is read back for initTabBar.
        if (savedInstanceState != null) {
            savedTabIndex = savedInstanceState.getInt("i_", -1);
            launchMode = 5; // restored by system
        }

        // Only one main tab is kept. A previous instance is finished and unregistered before this
        // one takes its place, and errors while finishing are ignored.
        if (AppManager.mainTab != null) {
            try {
                AppManager.mainTab.finish();
                AppManager.mainTab = null;
                AppContext.getInstance().attachment = null;
            } catch (Exception e) {
            }
        }
        AppManager.mainTab = this;
        AppContext.getInstance().attachment = this;
        setContentView(R.layout.activity_main);
        pageManager = new PageNavigator(this);
        FrameLayout pagesContainer = (FrameLayout) findViewById(R.id.frame_show);
        pageManager.setContainer(pagesContainer);
        PushHelper.handlePushIntent(this, getIntent(), true);//处理通知栏打开消息

        // Must come after the pageManager setup above, because initMainView adds pages to it.
        initMainView();
        registerIntentHandler();
        bypassHiddenApiWarning();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 移除WebView
        if (webView != null) {
            // Same teardown as message 7. A later message 7 then finds webView null and only
            // clears contentLayout.
            try {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.destroy();
                webView = null;
            } catch (Exception e) {
                // 忽略异常
            }
        }

        // 清理contentLayout，确保所有视图都被移除
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
    }

    /**
     * 返回键处理：两秒内连按两次回到桌面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press only shows a hint and opens a two-second window. A second press
        // inside that window sends the app to the home screen instead of finishing this activity.
        // Both cases return true, so default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressed == false) {
                Dialogs.showMessage(getApplicationContext(), R.string.log_out_type_str1);
                backPressed = true;
                uiHandler.sendEmptyMessageDelayed(6, 2000);
                return true;
            } else {
                // Above API 25 a home-category ACTION_MAIN Intent is started; older versions use
                // HomeLauncher.
                if (Build.VERSION.SDK_INT > 25) {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);
                } else {
                    HomeLauncher.goToHome();
                }

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 启动页显示期间忽略新 Intent
        if (resumeSkipped) {
            // While the splash page is up, the new Intent is dropped entirely, including
            // setIntent, so getIntent keeps returning the launch Intent.
            return;
        }
        launchMode = 3; // onNewIntent emitted before onResume
        PushHelper.handlePushIntent(this, intent, false);

        if (UserSession.isLoggedIn()) {
            // Only logged-in users have the Intent applied: the index extra both updates sTabIndex
            // and selects that tab, then any uiTag is opened.
            resolveTabIndex(intent, (intent == null ? null : intent.getAction()), -1, true);
            handleUiTagIntent(intent);
        }

        try {
            // Clearing action and data before setIntent keeps later getIntent readers from acting
            // on them again. The extras stay.
            intent.setAction(null);
            intent.setData(null);
        } catch (Exception e) {
        }
        try {
            setIntent(intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        status2 = ActivityStatus.Paused;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        launchMode = 4; // onRestart precedes onResume
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume, so messages posted below see Runing.
        status2 = ActivityStatus.Runing;

        // 启动页显示期间跳过后续 UI 操作
        if (resumeSkipped) {
            return;
        }

        try {
            if (promotionPending) {
                uiHandler.sendEmptyMessage(3);
            }
            // After onRestart a tip is scheduled only if promotionDismissed is true. Every other
            // resume path schedules one.
            if (launchMode != 4 || promotionDismissed) {
                scheduleSystemTip();
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        // A user id below 1 opens the login screen on each resume that gets past the splash check.
        if (UserSession.userId < 1L) {
            TagNavigator.openTag(AppManager.mainTab, ServerTag.open_login, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Saves the static index, not the navigator's current page, under the key onCreate
            // reads.
            outState.putInt("i_", sTabIndex);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        status2 = ActivityStatus.Stoped;
        super.onStop();
    }

    public void reloadMainView(boolean dynamicLogin) {
        // Leaves splash full-screen mode. Clearing resumeSkipped lets onResume and onNewIntent act
        // normally from here on.
        setFullScreenFlag(false);

        StatusBarUtils.setStatusBarDefaultColor(this);
        resumeSkipped = false;

        initTabBar();

        runStartupChecks();
    }

    private void runStartupChecks() {
        // The storage permission is requested only on the first two calls. Count 0 and count 1
        // each request it after 1000 ms and raise the count, so from the third reloadMainView on
        // only the location request runs.
        if (upgradeCheckCount <= 1) {
            PermissionRequest storagePermission = PermissionRequest.create(this);
            storagePermission.withStorageMessage();
            // Location is requested whatever the storage result. Alarms start only when result is 1.
            storagePermission.setCallback((result, b1, b2, b3) -> {
                if (result == 1) AppManager.ClientAlarms.start();
                startPlatformTasks();
            });
            storagePermission.requestDelayed(uiHandler, 1000);
            upgradeCheckCount += 1;
        } else {
            startPlatformTasks();
        }
    }

    private void startPlatformTasks() {
        PermissionRequest gps = PermissionRequest.create(this);
        gps.withLocationMessage();
        // The location request is posted after 500 ms, and a location is fetched only when the
        // result is 1.
        gps.setCallback((result, b1, b2, b3) -> {
            if (result == 1) {
                LocationService.getInstance().requestLocation();
            }
        });
        gps.requestDelayed(uiHandler, 500);
    }

    private void scheduleSystemTip() {
        if (UserSession.isLoggedIn()) {
            // Logged-out users get no tip. Message 5 runs 1.5 s later and rechecks its own
            // conditions.
            uiHandler.sendEmptyMessageDelayed(5, 1500);
        }
    }

    private void bypassHiddenApiWarning() {
        // 通过反射关闭隐藏API警告提示
        try {
            // Each reflective step sits in its own try, so if a class or member does not exist on
            // a given Android version, only that step is skipped.
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            java.lang.reflect.Constructor<?> c = clazz.getDeclaredConstructor(String.class);
            c.setAccessible(true);
        } catch (Exception e) {
            // 忽略异常
        }
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThreadValue = currentActivityThread.invoke(null);
            // Sets the flag on the live instance that currentActivityThread returns.
            Field mHiddenApiWarningShown = activityThread.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThreadValue, true);
        } catch (Exception e) {
            // 忽略异常
        }
    }

    private void saveChannelTag() {
        if (StringUtils.getChannelTag() != null) {
            String channelTag = StringUtils.getChannelTag().toString();
            if (!StringUtils.isBlank(channelTag)) {
                String tag = "";
                // Only the first literal found is stripped. The longer literal ending in pro is
                // tested before the shorter one it begins with, otherwise a pro channel would keep
                // the pro suffix. For example, a matching literal followed by 123 saves 123 as the
                // invitation code.
                if (channelTag.contains("aregdouchat")) {
                    tag = channelTag.replace("aregdouchat", "");
                } else if (channelTag.contains("aregdoutui")) {
                    tag = channelTag.replace("aregdoutui", "");
                } else if (channelTag.contains("aregmeiyuepro")) {
                    tag = channelTag.replace("aregmeiyuepro", "");
                } else if (channelTag.contains("aregliaoba")) {
                    tag = channelTag.replace("aregliaoba", "");
                } else if (channelTag.contains("aregflywindow")) {
                    tag = channelTag.replace("aregflywindow", "");
                } else if (channelTag.contains("aregmeiyue")) {
                    tag = channelTag.replace("aregmeiyue", "");
                } else if (channelTag.contains("pbbrandsp")) {
                    tag = channelTag.replace("pbbrandsp", "");
                }
                // Nothing is saved when no literal matched or when the tag held only the literal.
                if (tag.length() > 0) {
                    AppPreferences.setCopyInvitationCode(tag);
                }
            }
        }
    }

    /**
     * 初始化 底部 功能栏
     */
    private void initTabBar() {
        // 底部按钮栏
        if (mainBarMenu == null) {
            // The bar is set up once per activity; later reloadMainView calls skip this block.
            mainBarMenu = (MainBarMenu) findViewById(R.id.mainBarMenu);
            mainBarMenu.attach((Context) this);
            mainBarMenu.standalone = true;
            // 切换Tab监听方法
            mainBarMenu.tabSwitchListener = tabListener;
            mainBarMenu.selectTab(0);
            mainBarMenu.setVisibility(View.VISIBLE);
        }

        // 内容区留出底部栏高度
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The page container's bottom margin equals the bar height, so pages do not sit under the
        // bar.
        params.bottomMargin = MainBarMenu.getTabHeight();
        findViewById(R.id.frame_show).setLayoutParams(params);

        // 内容区 子view放置
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        // With select false this only records sTabIndex, from the launch Intent's index extra or
        // the restored tab. refreshTabs performs the actual selection.
        resolveTabIndex(getIntent(), null, savedTabIndex, false);
        handleUiTagIntent(getIntent());
        refreshTabs();
        scheduleSystemTip();
    }

    private void refreshTabs() {
        mainBarMenu.checkShieldInfo();
        // Clears and re-registers all three tab pages on every refresh.
        setupTabPages();
        if (PushHelper.isEnabled()) {
            resolveTabIndex(null, null, -1, false);
            // A null Intent carries no uiTag, so this call only launches a pending push.
            handleUiTagIntent((Intent) null);
        }
        int selectIndex = sTabIndex;
        // An unset index of -1 or lower falls back to tab 1.
        if (selectIndex <= -1)
            selectIndex = 1;
        selectTab(selectIndex, true);
    }

    private void setupTabPages() {
        pageManager.clearAll();
        // Pages are registered under keys i_0 to i_2, so navigator index matches tab index: 0
        // HomeTabsPage, 1 ProfileTabsView, 2 HomeTabsView.
        for (int i = 0; i < 3; i++) {
            PageInfo info;
            switch (i) {
                case 0:
                    info = pageManager.createPageInfo("i_" + i);
                    info.setPageClass(HomeTabsPage.class);
                    break;
                case 1:
                    info = pageManager.createPageInfo("i_" + i);
                    info.setPageClass(ProfileTabsView.class);
                    break;
                case 2:
                    info = pageManager.createPageInfo("i_" + i);
                    info.setPageClass(HomeTabsView.class);
                    break;
                default:
                    continue;
            }
            pageManager.addPageInfo(info);
        }
    }

    /**
     * 初始化或者重新加载 显示需要显示的tag
     */
    private void initMainView() {
        // On a plain launch the splash page is the only page, and resumeSkipped stays true until
        // reloadMainView runs. Any other type builds the tabs at once.
        if (launchType == LAUNCH_BLANK) {
            setFullScreenFlag(true);
            resumeSkipped = true;

            Class<? extends BasePage> pageType = SplashPage.class;
            PageInfo pageInfo = pageManager.createPageInfo("main_0");
            pageInfo.setPageClass(pageType);
            pageManager.addPageInfo(pageInfo);
            pageManager.showPage(0);
        } else {
            this.reloadMainView(true);
        }
        ImClientInit.getInstance().init();
        saveChannelTag();
    }


    boolean selectTab(int index, boolean update) {
        // Out-of-range indexes become tab 1. For example, 5 or -1 shows ProfileTabsView.
        if (index < 0 || index >= 3)
            index = 1;
        try {
            // sTabIndex is stored even when that page is already showing.
            sTabIndex = index;
            int currentIndex = pageManager.getCurrentIndex();
            if (currentIndex != index) {
                pageManager.showPage(index);
                // Returns true only when the page changed and the bar was updated. It returns
                // false if the page was already current, update was false, or an exception was
                // logged.
                if (update) {
                    mainBarMenu.selectTab(index);
                    return true;
                }
            }
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
        return false;
    }

    public void selectTabDefault(int tabIndex) {
        selectTab(tabIndex, false);
    }

    /**
     * 处理uiTag参数跳转
     */
    private void handleUiTagIntent(Intent extrafIntent) {
        boolean handle = false;
        if (extrafIntent != null) {
            try {
                String uiTag = extrafIntent.getStringExtra("uiTag");
                if (!StringUtils.isBlank(uiTag)) {
                    ServerTag serverTag = TagNavigator.tagFromName(uiTag);
                    // A uiTag naming a real ServerTag takes priority: it opens that target and
                    // clears the pending push state. The pending push is launched only when no
                    // uiTag was handled.
                    if (serverTag != null && !serverTag.equals(ServerTag.NONE)) {
                        handle = true;
                        TagNavigator.openTag(AppManager.mainTab, serverTag, null);
                        PushHelper.setPendingState(false, null);
                    }
                }
            } catch (Exception ex) {
                AppLogs.logException(ex);
            }
        }
        if (!handle) {
            if (PushHelper.isEnabled()) {
                PushHelper.launchPendingPush(this);
            }
        }
    }

    void resolveTabIndex(Intent intent, String action, int specifiedIndex, boolean select) {

        // The Intent's index extra wins when it is 0 or more; otherwise specifiedIndex is used if
        // it is not -1. For example, with no extra and specifiedIndex 2, sTabIndex becomes 2. With
        // neither, sTabIndex keeps its value.
        int askForTabIndex = intent == null ? -1 : intent.getIntExtra("index", -1);
        if (askForTabIndex > -1) {
            MainTabUI.sTabIndex = askForTabIndex;
        } else {
            if (askForTabIndex == -1) {
                if (specifiedIndex != -1) {
                    askForTabIndex = specifiedIndex;
                }
            }
            if (askForTabIndex != -1) {
                MainTabUI.sTabIndex = askForTabIndex;
            }
        }
        if (select && askForTabIndex > -1) {
            selectTab(askForTabIndex, true);
        }
    }

    /**
     * 消息处理 Handler
     */
    EventListener intentListener = new EventListener() {
        @Override
        public void onEvent(Integer tag, Object sjLock, Object userSetted) {
            if (sjLock instanceof Intent) {
                Intent intent = (Intent) sjLock;
                // The code comes from the nofince extra; unknown codes are ignored.
                int nofice = intent.getIntExtra("nofince", -1);
                switch (nofice) {
                    case 171: {
                        int type = intent.getIntExtra("type", -1);
                        // selectTab range-checks the value, so a missing type extra (-1) selects
                        // tab 1.
                        selectTab(type, true);
                    }
                    break;
                    case -1000: {
                        String msg = intent.getStringExtra("msg");
                        Dialogs.showTipDialog(MainTabUI.this, msg);
                    }
                    break;
                    case 168:
                        int code = intent.getIntExtra("ui_tag", -1);
                        // ui_tag 1 reopens the main tab and 2 requests the config again.
                        if (code == 1) AppManager.openMainTab(AppManager.mainTab);
                        else if (code == 2) ApiRequests.requestConfig(true);
                        break;
                    case 173:
                        // The promotion is marked pending before message 3 is sent, so if the
                        // screen is not running it appears on the next onResume.
                        promotionPending = true;
                        uiHandler.sendEmptyMessage(3);
                        break;
                    case 177:
                        webView = LoginSession.createWebView(getApplicationContext());
                        if (webView != null) {
                            if (contentLayout != null) {
                                contentLayout.addView(webView);
                            }
                            // The WebView is attached only once contentLayout exists and is torn
                            // down by message 7 after 60 s.
                            uiHandler.sendEmptyMessageDelayed(7, 60000);
                        }
                        break;
                    case 175: {
                        // Unlike scheduleSystemTip, this skips the login check. Message 5 still
                        // checks its own conditions.
                        uiHandler.sendEmptyMessageDelayed(5, 1500);
                        break;
                    }
                    case 174: {
                        Object attachment = ActivityStackBase.getInstance().peek();
                        if (attachment != null && attachment instanceof Activity) {
                            UserSession.requireLogin((Activity) attachment, true, true, 3);
                        } else {
                            UserSession.requireLogin(AppManager.mainTab, true, true, 3);
                        }
                        break;
                    }
                    case 172: {
                        // mainBarMenu is null until initTabBar has run, for example while the
                        // splash page shows.
                        if (mainBarMenu != null) {
                            mainBarMenu.checkShieldInfo();
                            mainBarMenu.updateUnreadBadge();
                        }
                        break;
                    }
                }
            }
        }
    };

}
