/*
 * Hosts six login and registration pages in a PageNavigator inside content_layout, and shows one
 * page at a time by index. The page tags are "i_0" to "i_5", and selectPage clamps any index
 * outside 0..5 to 0. Pages talk back through messageHandler: codes 0 and 1 are passed on to the
 * registered pageListener, 2 reopens the exit window, and 3 shows msg.obj as a tip. The activity
 * talks to the pages through pageListener.onCode with codes 2 (model) and 3 (leaving a page).
 * Intent extras can pick the starting page and preload profile fields. finishRegistration
 * announces success, opens the main tab and closes the activity.
 */
package com.torleto.client.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import app.callback.CodeCallback;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.app.AppManager;
import com.torleto.client.data.user.UserProfile;
import com.torleto.client.model.param.OpenAppParam;
import com.torleto.client.platform.BRExt;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.HomeLauncher;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.ui.register.PasswordRegisterStep;
import com.torleto.client.ui.register.PhoneCodeStep;
import com.torleto.client.ui.register.PhoneRegisterStep;
import com.torleto.client.ui.register.ProfileCompleteFragment;
import com.torleto.client.ui.register.RegisterFormPage;
import com.torleto.client.ui.register.ThirdPartyLoginPage;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;
import com.torleto.platform.ui.PageInfo;
import com.torleto.platform.ui.PageNavigator;

public class UiNewRegisiterGroup extends ApiBaseActivity {

    public PageNavigator tabManager = null;
    /**
     * Group fields read by the pages; loadGroupInfo may replace groupTitle, groupIntro and
     * isPublic from the stored profile.
     */
    public String groupType = "1";
    public String groupTitle = "";
    public String groupIntro = "";
    public boolean isPublic = false;
    public boolean pendingFlag = false;
    /**
     * Created in onCreate before any page is shown, so pages can post to it from their first
     * display.
     */
    public Handler messageHandler;
    /**
     * 标签容器
     */
    private FrameLayout contentLayout;
    /**
     * True for two seconds after the first back press on page 0, until code 2 from messageHandler
     * clears it.
     */
    private boolean backPressed = false;
    /**
     * Set by the current page through setPageListener, and null until a page registers.
     */
    CodeCallback pageListener;

    /**
     * A non-empty "obj" extra is parsed as JSON into groupInfo, replacing the empty instance from
     * onCreate. A nonzero "model" loads profile fields before the page switch, and is then sent as
     * onCode(2, model) to whichever page registered a listener.
     */
    private void parseIntentExtras() {
        if (!StringUtils.isEmpty(getIntent().getStringExtra("obj"))) {
            groupInfo = JsonUtils.fromJson(getIntent().getStringExtra("obj"), OpenAppParam.class);
        }

        int index = getIntent().getIntExtra("index", 0);
        int model = getIntent().getIntExtra("model", 0);
        if (model != 0)
            loadGroupInfo();
        selectPage(index);
        if (model != 0 && pageListener != null) {
            pageListener.onCode(2, model);
        }
    }

    private void createMessageHandler() {
        // Codes 0 and 1 reach the page only when a listener is set, or they are dropped. Code 3
        // assumes that msg.obj is non-null.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (pageListener != null) {
                            pageListener.onCode(0, null);
                        }
                        break;
                    case 1:
                        if (pageListener != null) {
                            pageListener.onCode(1, null);
                        }
                        break;
                    case 2:
                        // 设置标记为可退出的状态
                        backPressed = false;
                        break;
                    case 3:
                        Dialogs.showTipDialog(getApplication(), msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initPager() {
        tabManager = new PageNavigator(this);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        tabManager.setContainer(contentLayout);
    }

    /**
     * Pages are added in loop order, so the tag suffix equals the index that selectPage uses, for
     * example index 3 maps to "i_3" and PhoneRegisterStep.
     */
    private void initTabs() {
        tabManager.clearAll();
        PageInfo page = null;
        for (int i = 0; i < 6; i++) {
            switch (i) {
                case 0:
                    page = tabManager.createPageInfo("i_" + i);
                    page.setPageClass(ThirdPartyLoginPage.class);
                    break;
                case 1:
                    page = tabManager.createPageInfo("i_" + i);
                    page.setPageClass(PasswordRegisterStep.class);
                    break;
                case 2:
                    page = tabManager.createPageInfo("i_" + i);
                    page.setPageClass(PhoneCodeStep.class);
                    break;
                case 3:
                    page = tabManager.createPageInfo("i_" + i);
                    page.setPageClass(PhoneRegisterStep.class);
                    break;
                case 4:
                    page = tabManager.createPageInfo("i_" + i);
                    page.setPageClass(RegisterFormPage.class);
                    break;
                case 5:
                    page = tabManager.createPageInfo("i_" + i);
                    page.setPageClass(ProfileCompleteFragment.class);
                    break;
            }
            tabManager.addPageInfo(page);
        }
    }

    /**
     * Success is announced twice: as an authenticated broadcast with nofince 168 and check true,
     * and as event 169 on the EventBus. The main tab is then opened and this activity is
     * dismissed.
     */
    public void finishRegistration() {
        Intent intent = new Intent(BRExt.ACTION_APP_SERVICE);
        intent.putExtra("nofince", 168);
        intent.putExtra("check", true);
        BRExt.sendAuthenticated(getApplicationContext(), intent);
        Intent param_b = new Intent();
        param_b.putExtra("nofince", 168);
        EventBus.getInstance().post(169, param_b);
        AppManager.showMainTab(getApplicationContext());
        finishWithDismiss(true);
    }

    public OpenAppParam groupInfo = null;

    /**
     * Empty hometown or school values keep the current title or intro, while pinned always
     * overwrites isPublic. A null profile leaves all three untouched.
     */
    public void loadGroupInfo() {
        final UserProfile profile = GroupDataManager.getProfile(null);
        if (profile != null) {
            if (!StringUtils.isEmpty(profile.hometown))
                groupTitle = profile.hometown;
            if (!StringUtils.isEmpty(profile.school))
                groupIntro = profile.school;
            isPublic = profile.pinned;
        }

    }

    private int selectedIndex = 0;

    /**
     * Page 0 is shown first, so parseIntentExtras can switch to the requested index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDefaultColor(this);
        setContentView(R.layout.ui_glyph);

        initPager();

        createMessageHandler();



        initTabs();

        selectPage(0);
        groupInfo = new OpenAppParam();
        parseIntentExtras();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On any page but 0, back sends onCode(3, index) to the page and returns to page 0. On
        // page 0, the first press warns, and a second press within two seconds sends the app to
        // the home screen without finishing this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedIndex != 0) {
                if (pageListener != null) {
                    pageListener.onCode(3, selectedIndex);
                }
                selectPage(0);
                return true;
            } else {
                if (!backPressed) {
                    backPressed = true;
                    Dialogs.showMessage(this, R.string.unified_exit);
                    messageHandler.sendEmptyMessageDelayed(2, 2 * 1000);
                    return true;
                } else {
                    // API levels above 25 start the home screen through an intent; older ones use
                    // HomeLauncher.
                    if (Build.VERSION.SDK_INT > 25) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startActivity(startMain);
                    } else
                        HomeLauncher.goToHome();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setPageListener(CodeCallback pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * The keyboard is hidden before every switch. For example, index 7 or -1 becomes 0, and the
     * page is redrawn only when it differs from the current one. Failures are logged, and the
     * return value is always false.
     */
    public boolean selectPage(int index) {
        ResUtils.hideKeyboard(this);

        if (index < 0 || index >= 6)
            index = 0;
        selectedIndex = index;
        try {
            if (tabManager.getCurrentIndex() != index)
                tabManager.showPage(index);
        } catch (Exception e) {
            AppLogs.logException(e);
        }

        return false;
    }
}
