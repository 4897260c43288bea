/*
 * Static hub for application-wide state and start-up. init wires the application into AppContext
 * and sets app identity and screen metrics. registerReceivers adds two broadcast receivers and
 * installs the crash handler, and initUiState resets pages and the activity stack. The class also
 * holds the main tab, cached shield settings and per-type setting values, and offers exit
 * confirmation and alarm helpers. Most members read the static application field, so
 * setApplication or init must run first.
 */
package com.torleto.client.app;

import com.torleto.client.uiBase.ViewNavigator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import app.callback.CodeCallback;
import app.core.AppContext;

import com.torleto.client.ApplicationBase;
import com.torleto.client.ClientConstants;
import com.torleto.client.CrashHandler;
import com.torleto.client.DeviceInfo;
import com.torleto.client.R;
import com.torleto.client.ResourceStringsInit;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.model.overt.ClientShieldInfo;
import com.torleto.client.usage.UsageTimer;
import com.torleto.client.platform.BRExt;
import com.torleto.client.platform.GloadReceiver;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.page.PageManager;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.tools.AppLogs;
import com.dravirix.packet.WxAppConfig;

public class AppManager {
    public static ApplicationBase application;
    public static boolean pendingRestart;
    private static ClientShieldInfo shieldInfo;
    public static MainTabUI mainTab;
    public static boolean offlineMode;
    public static long lastResumeTime = 0;
    // values cached by getCachedValue, one per type
    private static int preferredTabIndex = -1,secondaryFlag=-1,preferredLastTabIndex=-1;
    public static boolean debugEnabled;
    public static long expireSeconds = 3600;
    /** Seconds to add to the device clock for the server's time (UserLoginStatusLayout); 0 until one is known. */
    public static long beijingTimeDiff = 0;
    public static UsageTimer usageTimer = null;

    /**
     * Also clears pendingRestart, which init then hands to AppContext as its initialised state.
     */
    public static void setApplication(ApplicationBase application) {
        AppManager.application = application;
        pendingRestart = false;
    }

    public static void init(ApplicationBase application) {
        // An application set earlier is kept, and pendingRestart is then not reset here.
        if (AppManager.application == null)
            AppManager.setApplication(application);
        new ViewNavigator();
        AppContext.getInstance().setup(application, new PlatformBridge());
        AppContext.getInstance().setHandlers(new WxAppConfig(), new ResourceStringsInit(), new ClientConstants());
        AppContext.getInstance().setInitialized(AppManager.pendingRestart, null);
        DeviceInfo.pushMode = Build.VERSION.SDK_INT;
        AppContext.appName = "dravirix";
        AppContext.appCode = "my";
        // Uses the stored application, not the argument; the two differ when one was already set.
        ScreenUtils.init(AppManager.application);
        AppLogs.loadDebugLevels();
    }

    /**
     * Both receivers are GloadReceivers but listen to different sets. The first hears media mount
     * and removal events. The second hears connectivity changes, screen on and off, and the app's
     * own action. Both use the highest priority so they come first among ordered receivers of
     * these broadcasts.
     */
    public static void registerReceivers() {
        application.gloadReceiver = new GloadReceiver();
        IntentFilter mediaFilter=new IntentFilter();
        mediaFilter.setPriority(Integer.MAX_VALUE);
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        // Once data schemes are added, the filter matches only intents whose data uses file or
        // package, which is how media broadcasts carry their paths.
        mediaFilter.addDataScheme("file");
        mediaFilter.addDataScheme("package");
        application.registerReceiver(application.gloadReceiver, mediaFilter);
        application.restartReceiver = new GloadReceiver();
        IntentFilter sysFilter=new IntentFilter();
        sysFilter.setPriority(Integer.MAX_VALUE);
        sysFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        sysFilter.addAction(Intent.ACTION_SCREEN_OFF);
        sysFilter.addAction(Intent.ACTION_SCREEN_ON);
        sysFilter.addAction(BRExt.ACTION_GLOAD_RECEIVER);
        application.registerReceiver(application.restartReceiver, sysFilter);

        installCrashHandler();
    }

    /**
     * The settings are parsed once and then shared; synchronisation keeps concurrent first calls
     * to one parse. When parsing yields null, an empty default is cached, so the result is never
     * null.
     */
    public static synchronized ClientShieldInfo getShieldInfo() {
        if (shieldInfo == null) {
            shieldInfo = ClientConfigLoader.parseShieldInfo(null, true);
            if (shieldInfo == null)
                shieldInfo = new ClientShieldInfo();
        }
        return shieldInfo;
    }

    private static void installCrashHandler() {
        try {
            // The handler is installed only while AppContext reports itself not initialised. Any
            // exception is swallowed.
            if (!AppContext.isInitialized())
                CrashHandler.getInstance().install(application.getApplicationContext());
        } catch (Exception ex) {
            return;
        }
    }

    public static void showConfirmDialog(Context context, final CodeCallback callback) {
        SelectDialog2 dialog = new SelectDialog2(context);
        dialog.setTitle(R.string.ui_title_inform);
        dialog.setBodyTextRes(R.string.prompt_exit_dravirix);
        dialog.setCancelable(true);
        // On OK, every screen is finished, including kept-alive ones, and the app exits. On any
        // other pick, the callback, if given, receives code 0 and the pick.
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 sender, Object tag, Object arg) {
                if (pick.equals(DialogPick.ok)) {
                    ActivityStackBase.getInstance().finishAll(true);
                    AppManager.application.exitApp();
                } else if (callback != null)
                    callback.onCode(0, pick);
            }
        });
        dialog.show();
    }

    /**
     * The app's wake-up alarm: GloadReceiver re-arms it on each notice 168 and 170, and it is
     * cancelled when the app stops for good.
     */
    /** The chat page marks it inactive when it stops a voice message on a touch of its list. */
    public static final ClientAlarms alarms = new ClientAlarms();

    /**
     * The sound flag is held per instance, while the alarm helpers are static and act on the
     * application's alarm manager and stored pending intent.
     */
    public static class ClientAlarms {
        /** Whether a sound of the app is playing (set by the pages that play it). */
        public boolean active;

        public void setActive(boolean active) {
            this.active = active;
        }

        /** Sends notice 168 to the receiver now, which starts the alarm cycle. */
        public static void start() {
            if (application == null)
                return;
            Intent it = new Intent(BRExt.ACTION_GLOAD_RECEIVER);
            it.putExtra("nofince", 168);
            BRExt.sendAuthenticated(application, it);
        }

        public static void cancelAlarms() {
            // Cancelling needs all three objects. The stored intent is cleared afterwards, so a
            // second call does nothing.
            if (application != null && application.alarmManager != null && application.alarmIntent != null) {
                application.alarmManager.cancel(application.alarmIntent);
                application.alarmIntent = null;
            }
        }

        public static void exitApp() {
            // Alarms are cancelled before exiting so that none fires after the app has stopped.
            cancelAlarms();
            application.exitApp();
        }
    }

    /**
     * Pages are reset before the stack singleton is created; initialize keeps any stack that
     * already exists.
     */
    public static void initUiState() {
        PageManager.reset();
        ActivityStack.initialize();
    }

    public static void showMainTab(Context context) {
        // A live main tab is reloaded in place. Otherwise a new one is started with NEW_TASK,
        // which a non-activity context needs, and with type 1 as an extra.
        if (AppManager.mainTab != null && !AppManager.mainTab.isFinishedOrKilled()) {
            AppManager.mainTab.reloadMainView(true);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, MainTabUI.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", 1);
            context.startActivity(intent);
        }
    }

    /**
     * Shows the exit confirmation without a callback; it does not start the tab.
     */
    public static void openMainTab(Context context){
        showConfirmDialog(context,null);
    }

    /**
     * Each type reads its setting once and caches it in its own field. A negative field means not
     * loaded, so a stored negative value is read again on every call. Types other than 0 to 2
     * return 0 without reading anything. For example, the first call with 2 loads
     * preferredLastTabIndex, and later calls return the field.
     */
    public static int getCachedValue(int type) {
        switch (type){
            case 0:
                if(preferredTabIndex<0)preferredTabIndex=SettingsDao.getData5Value(type);
                return preferredTabIndex;
            case 1:
                if(secondaryFlag<0)secondaryFlag=SettingsDao.getData5Value(type);
                return secondaryFlag;
            case 2:
                if(preferredLastTabIndex<0)preferredLastTabIndex=SettingsDao.getData5Value(type);
                return preferredLastTabIndex;

        }
        return 0;
    }
}
