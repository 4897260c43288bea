/*
 * Runs the startup screen: it shows a logo or a configured ad, requests login and configuration,
 * and then opens the main tab or shows an upgrade, retry or login dialog. init calls loadAdConfig
 * and then enterMain. enterMain sets the stay time and calls proceed with the stored core data
 * state, and proceed schedules navigation and starts requestLogin as that state requires. Timers
 * and login results reach the page as numbered messages to handler. The flags loggedIn,
 * dialogShowing and finished, set by those messages and by dialog callbacks, decide whether a
 * navigation message still acts.
 */
package com.torleto.client.ui.page;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.app.AppManager;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.list.ConfigItemSmall;
import com.torleto.client.model.overt.ClientUpgrateInfo;
import com.torleto.client.platform.push.PushHelper;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.task.TaskFactory;
import com.torleto.client.task.TaskManager;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.ui.DeviceCompat;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.NetworkStatus;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.FaceDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.tools.ResUtils;

public class SplashPage extends ClientPage {

    /**
     * Stay time before navigation. showAdImage may set it from the network state, and enterMain
     * fills in a 2000 or 2500 ms default only while it is still 0 or less.
     */
    long delayMillis = 0;
    /**
     * Reset to 0 whenever checkNetworkRetry or the exit confirmation reopens the retry dialog.
     */
    int retryCount = 0;
    boolean needShortcut = false;
    boolean finished = false;
    boolean hasAd = false;
    /**
     * Defaults to 3 seconds and is replaced by the ad's time when that time is positive.
     */
    int countdownSeconds = 3;
    boolean loggedIn = false;  // 标记是否已经登录成功
    boolean dialogShowing = false;  // 标记登录弹窗是否正在显示
    // Layout views
    RelativeLayout layoutA, layoutB;   // SplashA / SplashB
    ImageView logoImage;
    TextView countdownText;
    RelativeLayout skipLayout;
    ProgressBar progressBar;
    // 状态图片
    ImageView adImageA, adImageB;
    // Ad info for click
    String adUrl;
    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that creates
     * the page. requestLogin reports its results through these messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  // 标记流程已结束
                    finished = true;
                    break;
                case 1:
                    // 跳转主页（若弹窗正在显示则不跳，等用户操作）
                    if (!dialogShowing) {
                        AppManager.mainTab.openMain();
                    }
                    break;
                case 2:  // 登录失败重试
                    // The first two failures (retryCount 0 and 1) open the retry dialog. The third
                    // goes to checkNetworkRetry and resets the count.
                    if (retryCount < 2) {
                        showRetryDialog(msg.arg1);
                        retryCount++;
                    } else {
                        checkNetworkRetry();
                        retryCount = 0;
                    }
                    break;
                case 3:  // 有升级，跳主页显示升级弹窗
                    if (!dialogShowing) {
                        AppManager.mainTab.openMain();
                        AppManager.mainTab.showUpgradeDialog();
                    }
                    break;
                case 4:  // 有升级，在当前页显示升级弹窗
                    AppManager.mainTab.showUpgradeDialog();
                    break;
                case 5:  // 淡入 Splash B
                    // Alpha is reset to 0 before B is shown, so the 800 ms fade always starts from
                    // transparent.
                    layoutB.setAlpha(0f);
                    layoutB.setVisibility(View.VISIBLE);
                    layoutB.animate().alpha(1f).setDuration(800).setListener(new android.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(android.animation.Animator animation) {
                            layoutA.setVisibility(View.GONE);
                            // Start countdown
                            handler.sendMessage(handler.obtainMessage(6, countdownSeconds));
                        }
                    });
                    break;
                case 6:  // Countdown tick
                    // With countdownSeconds at 3, the ticks show 3 and then 2, one second apart.
                    // The tick carrying 1 sends message 1, so the main tab opens about two seconds
                    // after the fade ends.
                    int remaining = (int) msg.obj;
                    if (remaining > 1) {
                        countdownText.setText(ResUtils.formatResString(R.string.splash_countdown, new Object[]{remaining}));
                        handler.sendMessageDelayed(handler.obtainMessage(6, remaining - 1), 1000);
                    } else {
                        // Countdown finished → auto-enter
                        handler.sendEmptyMessage(1);
                    }
                    break;
                case 7:  // 请求完成，隐藏进度条
                    progressBar.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public SplashPage(BaseActivity activity) {
        super(activity);
    }

    private void bindClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.layout_skip) {
                    // Drops pending countdown ticks and delayed messages, then navigates at once.
                    // Message 1 still does nothing while the login dialog is open.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(1);
                } else if (viewId == R.id.image_logo) {
                    // When no ad link is configured, tapping the logo does nothing.
                    if (!StringUtils.isEmpty(adUrl)) {
                        TagNavigator.openUrl(getContext(), TextTagUtils.toAbsoluteUrl(adUrl), true, true, null);
                    }
                }
            }
        };
        logoImage.setOnClickListener(clickListener);
        skipLayout.setOnClickListener(clickListener);
    }

    private void findViews() {
        layoutA = (RelativeLayout) findView(R.id.layout_splashA);
        layoutB = (RelativeLayout) findView(R.id.layout_splashB);
        logoImage = (ImageView) findView(R.id.image_logo);
        countdownText = (TextView) findView(R.id.text_countdown);
        skipLayout = (RelativeLayout) findView(R.id.layout_skip);
        progressBar = (ProgressBar) findView(R.id.pb_loading);
    }

    /**
     * 未登录时弹出登录弹窗，回调后按停留时长跳主页。
     */
    private void showLoginDialog() {
        // Skipped once the agreement check or the login request has already set loggedIn.
        if (loggedIn)
            return;
        // While this is true, messages 1 and 3 skip navigation, so a timer that fires during the
        // dialog is dropped, not postponed.
        dialogShowing = true;
        FaceDialog faceDialog = new FaceDialog(getContext());
        faceDialog.setListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object tag) {
                dialogShowing = false;
                // In both branches the page ends up with loggedIn set. Any pending message 1 is
                // replaced with a new one after delayMillis, and that message navigates once the
                // dialog has closed.
                if (loggedIn) {
                    // 已登录，直接跳主页
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, delayMillis);
                } else {
                    // 登录成功回调 → 跳主页
                    loggedIn = true;
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, delayMillis);
                }
            }
        });
        faceDialog.show();
    }

    // ==================== Ad data loading ====================

    /**
     * 从配置中加载广告信息（图片URL、倒计时、链接）。
     */
    private void loadAdConfig() {
        ConfigItemSmall ad = AppPreferences.getSplashAd();
        // An ad counts only when it has a non-empty image URL. hasAd then makes proceed fade to
        // the second layout instead of navigating directly.
        if (ad != null && !StringUtils.isEmpty(ad.url)) {
            hasAd = true;
            // Logo广告图
            ImageLoadHelper.loadResizedNoFade(getContext(), logoImage, ad.url, 0, 0);
            // 倒计时秒数
            if (ad.time > 0) {
                countdownSeconds = ad.time;
            }
            adUrl = ad.link;
        }
    }

    @Override
    public void init(Object arg) {
        inflateLayout(R.layout.page_splash);
        findViews();
        bindClickListeners();
        loadAdConfig();
        enterMain();
    }

    // ==================== Network ====================

    /**
     * 有状态图片时显示在 A 或 B 上并取对应停留时长，否则隐藏两张图片。
     */
    void showAdImage(int failVisibility) {
        // Both images are looked up on the first call and then kept in the fields.
        if (adImageA == null) adImageA = (ImageView) findView(R.id.splash_ad_image_a);
        if (adImageB == null) adImageB = (ImageView) findView(R.id.splash_ad_image_b);

        if (NetworkStatus.isDisconnectedOrLimited()) {
            int stateResId = NetworkStatus.getNetworkState();
            // Only a positive resource id shows an image. Otherwise both images are hidden below,
            // even when the network is limited.
            if (stateResId > 0) {
                delayMillis = NetworkStatus.getRetryDelay();
                // Full disconnection uses image B, and any other limited state uses image A, each
                // with the visibility the caller chose.
                if (NetworkStatus.isDisconnected()) {
                    adImageB.setImageResource(stateResId);
                    adImageB.setVisibility(failVisibility);
                } else {
                    adImageA.setImageResource(stateResId);
                    adImageA.setVisibility(failVisibility);
                }
                return;
            }
        }

        adImageA.setVisibility(View.GONE);
        adImageB.setVisibility(View.GONE);
    }

    // ==================== Navigation ====================

    void proceed(final int retryType) {
        // 根据是否已同意用户协议决定后续导航方式
        if (AppPreferences.isAgreeUse()) {
            // The agreement alone sets loggedIn, so the login dialog is not shown on this path.
            loggedIn = true;
            // 同意后正常走延时跳转逻辑
            if (retryType == 1 || retryType == 2) {
                // Types 1 and 2 schedule navigation here, going through the fade to B when an ad
                // exists. Type 0 leaves navigation to requestLogin, which sends message 1 or 3
                // itself.
                if (hasAd) {
                    handler.sendEmptyMessageDelayed(5, delayMillis);
                } else {
                    handler.sendEmptyMessageDelayed(1, delayMillis);
                }
            }
        } else {
            showLoginDialog();
        }

        if (retryType == 0 || retryType == 1) {
            // Only type 0 checks connectivity first. Without a network the wireless dialog
            // appears, and login is requested from its callback whatever code it returns.
            if (retryType == 0 && !NetworkUtils.isNetworkAvailable()) {
                DialogUtils.showWirelessDialogWithCallback(getActivity(), new CodeCallback() {
                    @Override
                    public void onCode(int code, Object tag) {
                        requestLogin(retryType);
                    }
                }, 1);
                return;
            }
            requestLogin(retryType);
        }
    }


    void showRetryDialog(final int retryType) {
        // The dialog cannot be cancelled, so the user must choose: OK runs proceed again with the
        // same type, and the other button opens the exit confirmation.
        SelectDialog2 selectDialog = new SelectDialog2(getActivity());
        selectDialog.setCancelable(false);
        selectDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick result, SelectDialog2 dialog, Object tag, Object arg) {
                if (result == DialogPick.ok) {
                    proceed(retryType);
                } else {
                    showExitDialog();
                }
            }
        });
        selectDialog.setButtonTextsRes(R.string.splash_proceed, R.string.btn_close);
        selectDialog.setBodyTextRes(R.string.splash_login_error_ask_for_fix);
        selectDialog.show();
    }

    void requestLogin(final int retryType) {
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                // The incoming task is replaced by the result of the config load, whose tag holds
                // the login outcome as a Boolean.
                task = ClientConfigLoader.loadAppConfig(retryType == 0);
                // Hides the progress bar as soon as the load returns, whatever its outcome.
                handler.sendEmptyMessage(7);
                if ((Boolean) task.getTag()){  // isLogined
                    loggedIn = true;
                    if (ChannelShield.allowsVersionGate()){
                        ClientUpgrateInfo upgradeInfo = ClientConfigLoader.parseUpgradeInfo((JSONObject) null, true);
                        // An update state of 1 or 2 means an upgrade is offered. Type 0 navigates
                        // and then shows it, and other types show it on this page.
                        if (upgradeInfo!= null && (upgradeInfo.m_updateState == 1 || upgradeInfo.m_updateState == 2)){
                            if (retryType == 0) {
                                handler.sendEmptyMessage(3);  // 跳主页显示升级弹窗
                            } else {
                                handler.sendEmptyMessage(4);  // 在当前页显示升级弹窗
                            }
                        }else{
                            if (retryType == 0) {
                                handler.sendEmptyMessage(1);
                            } else if (!finished){
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }else{
                        if (retryType == 0) {
                            handler.sendEmptyMessage(1);
                        } else if (!finished) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                } else {
                    // A failed login queues the default task. Only type 0 goes on to the retry
                    // path through message 2.
                    TaskManager.getInstance().addTask(TaskFactory.createDefaultTask());
                    if (retryType == 0) {
                        handler.sendMessage(handler.obtainMessage(2, retryType));
                    } else if (!finished) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        });
        taskQueue.start();
    }

    @Override
    public void create() {
        // Marks the flow as finished, so later login results do not send message 0.
        finished = true;
    }

    void showExitDialog() {
        AppManager.showConfirmDialog(getActivity(), new CodeCallback() {
            @Override
            public void onCode(int code, Object tag) {
                // Whatever code the confirmation returns, the retry dialog reopens with type 0 and
                // the failure count resets.
                showRetryDialog(0);
                retryCount = 0;
            }
        });
    }

    void checkNetworkRetry() {
        // When StatusBarUtils.isMiui() holds, the dialog body reports a location error and OK
        // proceeds as type 0. Otherwise the ordinary retry dialog appears.
        if (StatusBarUtils.isMiui()) {
            SelectDialog2 selectDialog = new SelectDialog2(getActivity());
            selectDialog.setCancelable(false);
            selectDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                @Override
                public void onPick(DialogPick result, SelectDialog2 dialog, Object tag, Object arg) {
                    if (result == DialogPick.ok) {
                        proceed(0);
                    } else {
                        showExitDialog();
                    }
                }
            });
            selectDialog.setButtonTextsRes(R.string.splash_proceed, R.string.btn_close);
            selectDialog.setBodyTextRes(R.string.splash_get_location_error_ask_for_fix);
            selectDialog.show();
        } else {
            showRetryDialog(0);
            retryCount = 0;
        }
    }

    void enterMain() {
        // When push is enabled, the logo and status image are not shown and delayMillis keeps its
        // initial 0, so scheduled navigation runs without delay.
        if (!PushHelper.isEnabled()) {
            findView(R.id.layout_logo).setVisibility(View.VISIBLE);           // Logo
            showAdImage(View.VISIBLE);

            if (delayMillis <= 0) {
                if (DeviceCompat.isExcludedModel()) {
                    delayMillis = 2500;
                } else {
                    delayMillis = 2000;
                }
            }
        }

        // The stored core data state chooses the retry type: 0 requests login, 1 schedules
        // navigation and requests login, and 2 only schedules navigation.
        proceed(AppPreferences.getCoreDataState());

        if (needShortcut && !AppPreferences.getFlag("shortcut", false)) {
            createShortcut();
            AppPreferences.setFlag("shortcut", true);
        }
    }

    private void createShortcut() {
    }
}
