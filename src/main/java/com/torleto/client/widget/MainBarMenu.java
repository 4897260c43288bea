/*
 * A bottom tab bar with three tabs, an unread-count badge and a new-item marker. initLayout (or
 * attach) inflates the layout and must run before the other instance methods, because it fills the
 * view fields they use. A tab click runs setNewTip, then onTabClicked and handleTabClick. In
 * standalone mode the bar just marks the tab as selected; otherwise it hands the tab to the main
 * page's bar or starts that page, then finishes the current activity. selectedIndex is shared
 * state that resetTabBackgrounds reads to know which tab to restore before setSelectedTab marks
 * the new one.
 */
package com.torleto.client.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppContext;
import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.app.AppManager;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallStats;
import com.torleto.client.model.overt.ClientShieldInfo;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.appNewTip.AppNewTipManager;
import com.torleto.client.tools.appNewTip.AppNewTipType;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.uiBase.ScreenUtils;

/**
 * 主页面标签栏控件
 */
public class MainBarMenu extends LinearLayout {
    private Button firstTabButton;
    private Button secondTabButton;
    private Button thirdTabButton;
    private RelativeLayout centerLayout;
    private RelativeLayout firstTabLayout;
    private RelativeLayout secondTabLayout;
    private RelativeLayout thirdTabLayout;
    // 新消息提示图标
    private ImageView newTipIcon;
    // 显示未读消息数量的view
    TextView unreadBadge;
    public Context context;
    private Activity activity = null;
    /** 当前选中的标签序号 */
    public int selectedIndex = -1;

    /** 为 true 时直接在当前页面切换标签，false 时跳转到主页面 */
    public boolean standalone = false;

    /**
     * Called with the tab index and null data before any navigation; when a non-standalone bar
     * forwards a click, the main page's listener is called as well.
     */
    public CodeCallback tabSwitchListener = null;

    public MainBarMenu(Context context) {
        super(context);
        this.context = context;
    }

    public MainBarMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public static int getTabBarHeight() {
        // Picks a height from screenHeight: up to 480 gives scale(46), up to 800 gives scale(49),
        // below 1024 gives scale(52), and anything higher gives scale(56). For example, a
        // screenHeight of 720 gets scale(49).
        int h = ScreenUtils.screenHeight;

        if (h <= 480) {
            return ScreenUtils.scale(46);
        } else if (h <= 800) {
            return ScreenUtils.scale(49);
        } else if (h < 1024) {
            return ScreenUtils.scale(52);
        } else if (h >= 1024) {
            return ScreenUtils.scale(56);
        } else {
            return ScreenUtils.scale(56);
        }
    }

    public static int getTabHeight() {
        // Eight scaled units less than the bar height.
        return getTabBarHeight() - ScreenUtils.scale(8);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 选中不同的tag
     *
     * @param index
     */
    public void selectTab(int index) {
        setSelectedTab(index, false);
    }

    /**
     * 根据是否有未读信息，显示未读信息数量的气泡，同时还包括跟登陆状态有关
     */
    public void updateUnreadBadge() {
        // logon
        if (!UserSession.isLoggedIn()) {
            // When the user is logged out, the badge is cleared and hidden whatever the stored
            // count is.
            unreadBadge.setText("");
            unreadBadge.setVisibility(View.GONE);
            return;
        }

        // update unread message
        int count = CallStats.getTotalCount();
        if (unreadBadge != null) {
            // The count is capped for display: 150 shows "99+", 5 shows "5", and 0 or less hides
            // the badge.
            if (count > 99) {
                unreadBadge.setText("99+");
                unreadBadge.setVisibility(View.VISIBLE);
            } else if (count > 0) {
                unreadBadge.setText(String.valueOf(count));
                unreadBadge.setVisibility(View.VISIBLE);
            } else {
                unreadBadge.setText("");
                unreadBadge.setVisibility(View.GONE);
            }
        }
    }

    public void attach(Context context) {
        // No activity is passed, so a non-standalone click from this bar finishes no activity of
        // its own before finishAll runs.
        initLayout(context, null);
    }

    public boolean isChatTab() {
        return selectedIndex == TagNavigator.getTabIndex(ServerTag.open_main_chat);
    }

    /**
     * 初始化标签控件
     *
     * @param c        Context
     * @param activity Activity
     */
    public void initLayout(Context c, Activity activity) {
        setActivity(activity);
        context = c;
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this view, so the inflated children become children of MainBarMenu.
        inflater.inflate(R.layout.menu_maintab_bottom, this, true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.maintab_bottom)
                .getLayoutParams();
        int buttonHeight = MainBarMenu.getTabBarHeight();
        // The bar container and the centre button both take the scaled bar height, making the
        // centre button square; centerLayout gets new square params centred horizontally.
        layoutParams.height = buttonHeight;
        firstTabButton = (Button) findViewById(R.id.main_tab_hot_button);
        secondTabButton = (Button) findViewById(R.id.main_tab_topic_button);
        thirdTabButton = (Button) findViewById(R.id.main_tab_chat_button);
        RelativeLayout.LayoutParams topicButtonParams = (RelativeLayout.LayoutParams) secondTabButton.getLayoutParams();
        topicButtonParams.height = MainBarMenu.getTabBarHeight();
        topicButtonParams.width = MainBarMenu.getTabBarHeight();

        TextView firstTabText = (TextView) findViewById(R.id.main_tab_hot_text);
        TextView thirdTabText = (TextView) findViewById(R.id.main_tab_chat_text);
        firstTabLayout = (RelativeLayout) findViewById(R.id.main_tab_2);
        secondTabLayout = (RelativeLayout) findViewById(R.id.main_tab_topic_layout);
        thirdTabLayout = (RelativeLayout) findViewById(R.id.main_tab_3);
        RelativeLayout settingTabLayout = (RelativeLayout) findViewById(R.id.main_tab_setting);
        centerLayout = (RelativeLayout) findViewById(R.id.main_tab_topic);
        RelativeLayout.LayoutParams topicLayoutParams = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
        topicLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        centerLayout.setLayoutParams(topicLayoutParams);
        RelativeLayout newButton = (RelativeLayout) findViewById(R.id.main_tab_new);
        newTipIcon = (ImageView) findViewById(R.id.new_tip_icon);
        unreadBadge = (TextView) findViewById(R.id.unread_badge);
        // Listeners are bound only after all the layouts are found, since they use firstTabLayout,
        // centerLayout and thirdTabLayout.
        bindClickListeners();
        // 更新未读消息数量
        updateUnreadBadge();
    }

    private void handleTabClick(int index) {
        // The listener hears the click before the tab changes or the activity closes.
        if (tabSwitchListener != null) {
            tabSwitchListener.onCode(index, null);
        }

        boolean b = openMainTab(index);
        // false means control passed to the main page, so this activity (if one was set) is
        // finished and ActivityStackBase.finishAll(false) is called; true means standalone, so
        // only the highlight changes here.
        if (b == false) {
            // close current activity
            if (activity != null) {
                ActivityStackBase.getInstance().contains(activity);
                activity.finish();
            }
            ActivityStackBase.getInstance().finishAll(false);
        } else {
            // set selected
            setSelectedTab(index, index == 0 ? standalone : false);
        }
    }

    private boolean openMainTab(int index) {
        boolean bStandalone = standalone;
        if (bStandalone) {
            // just show specific tab from current activity
            // 自身控件为标签控件,不需要处理
            return true;
        } else {
            // will sw to Activity: MainTabUI
            MainTabUI mainPage = AppManager.mainTab;
            // With no main page registered in AppManager, MainTabUI is started from the
            // application context, which needs FLAG_ACTIVITY_NEW_TASK, and receives the tab
            // through the "index" extra.
            if (mainPage == null) {
                // open new activity
                Intent it = new Intent();
                it.setClass(AppContext.getApplication(), MainTabUI.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("index", index);

                AppContext.getApplication().startActivity(it);
            } else if (mainPage != null && mainPage.getMainBarMenu() != null) {
                // 使用自身进行tab显示
                mainPage.getMainBarMenu().setSelectedTab(index, true);
                // The existing main page's bar is switched directly and its own listener is told,
                // because that bar's click path is bypassed.
                if (mainPage.getMainBarMenu().tabSwitchListener != null) {
                    mainPage.getMainBarMenu().tabSwitchListener.onCode(index, null);
                }
            }

            return false;
        }
    }

    /**
     * 设置新消息提示图标的显示状态
     *
     * @param type    AppNewTipType
     * @param enabled boolean
     */
    public void setNewTip(AppNewTipType type, boolean enabled) {
        // Only Tab_0 drives the icon; any other tip type returns at once without saving anything.
        if (type instanceof AppNewTipType) {
            switch (type) {
                case Tab_0:
                    // Hiding an icon that is already hidden returns early, so repeated clears are
                    // not saved again.
                    if (newTipIcon.getVisibility() == View.GONE && !enabled) {
                        return;
                    }

                    newTipIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
                    break;

                default:
                    return;
            }
            // In standalone mode the tip state is saved by AppNewTipManager; otherwise it is
            // passed to the main page's bar, or saved here when no such bar exists.
            if (standalone) {
                AppNewTipManager.setTipShown(type, enabled);
            } else {
                MainTabUI ui = AppManager.mainTab;
                if (ui != null && ui.getMainBarMenu() != null) {
                    ui.getMainBarMenu().setNewTip(type, enabled);
                } else {
                    AppNewTipManager.setTipShown(type, enabled);
                }
            }
        }
    }

    public void setSelectedTab(int index, boolean force) {
        // always select
        resetTabBackgrounds();
        // Only indexes 0 to 2 are marked. Any other value leaves selectedIndex unchanged, although
        // the old highlight has already been cleared above.
        if (index == 0) {
            selectedIndex = 0;
            DialogUtils.setBackgroundRes(firstTabButton, R.drawable.new_hotbutton_select, context);
        } else if (index == 1) {
            selectedIndex = 1;
            DialogUtils.setBackgroundRes(secondTabButton, R.drawable.new_topicbutton_select, context);
        } else if (index == 2) {
            selectedIndex = 2;
            DialogUtils.setBackgroundRes(thirdTabButton, R.drawable.new_mysetbutton_select, context);
        }
    }

    /**
     * 重置各标签栏背景
     */
    private void resetTabBackgrounds() {
        // Uses selectedIndex from before the change; at -1, when nothing has been chosen yet,
        // nothing is reset.
        if (selectedIndex == 0) {
            DialogUtils.setBackgroundRes(firstTabButton, R.drawable.new_hotbutton_normal, context);
            firstTabLayout.setBackgroundResource(0);
        } else if (selectedIndex == 1) {
            DialogUtils.setBackgroundRes(secondTabButton, R.drawable.new_topicbutton_normal, context);
            secondTabLayout.setBackgroundResource(0);
        } else if (selectedIndex == 2) {
            DialogUtils.setBackgroundRes(thirdTabButton, R.drawable.new_mysetbotton_normal, context);
            thirdTabLayout.setBackgroundResource(0);
        }
    }

    /**
     * 标签按钮点击时，回调
     */
    boolean onTabClicked(int index) {
        // Clicking the tab that is already selected does nothing in standalone mode and returns
        // false; outside standalone mode the click still goes through handleTabClick.
        if (selectedIndex == index && standalone) {
            return false;
        }
        handleTabClick(index);
        return true;
    }

    /**
     * 绑定标签的点击事件
     */
    public void bindClickListeners() {
        firstTabLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewTip(AppNewTipType.Tab_0, false);
                onTabClicked(0);
            }
        });
        centerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewTip(AppNewTipType.Tab_1, false);
                onTabClicked(1);
            }
        });
        thirdTabLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third tab opens only when UserSession.requireLogin returns true for the main
                // page; otherwise the click is dropped and its tip is left as it was.
                if (UserSession.requireLogin(AppManager.mainTab, true, true, 3)) {
                    setNewTip(AppNewTipType.Tab_2, false);
                    onTabClicked(2);
                }
            }
        });
    }

    public void setDialPanelEvent(CodeCallback callback) {
    }

    public void checkShieldInfo() {
        ClientShieldInfo sheildInfo = AppManager.getShieldInfo();
        if (sheildInfo != null) {
            boolean m_showMoney = sheildInfo.m_showMoney;
        }
    }
}
