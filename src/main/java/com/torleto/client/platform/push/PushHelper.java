package com.torleto.client.platform.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.core.AppContext;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.torleto.client.app.UserSession;
import com.torleto.client.ui.NotificationHelper;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.task.TaskFactory;
import com.torleto.client.platform.ActivityLifecycleTracker;
import com.torleto.client.platform.im.PushIntentRouter;
import com.torleto.client.platform.im.PushMessageInfo;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.uiBase.ViewClassType;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.InstallUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Static state for one pending push: its JSON payload is kept until the app is ready to open its
 * target.
 */
public class PushHelper {

    /**
     * True only while a non-empty pending payload is stored; setPendingState keeps this rule.
     */
    private static boolean enabled;
    /**
     * 0 means not yet detected; getVendorType fills it once and caches it for the process
     * lifetime.
     */
    private static int vendorType;
    private static String pendingServer;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Clears every notification this app has posted, not just the one that was tapped; failures
     * are ignored.
     */
    private static void cancelNotifications(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        } catch (Exception ignored) {
        }
    }

    private static ComponentName getLaunchComponent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
    }

    /**
     * Replays the stored payload once; the pending state is cleared whether or not it parses or
     * resolves to an intent.
     */
    public static void launchPendingPush(Context context) {
        if (!enabled) {
            return;
        }
        if (!TextUtils.isEmpty(pendingServer)) {
            PushMessageInfo info = JsonUtils.fromJson(pendingServer, PushMessageInfo.class);
            if (info != null) {
                Intent intent = PushIntentRouter.resolveIntent(context, info, null);
                if (intent != null) {
                    context.startActivity(intent);
                }
                setPendingState(false, null);
                return;
            }
        }
        setPendingState(false, null);
    }

    /**
     * Asks for a heartbeat only when a vendor token exists and differs from the last token
     * recorded for the current user.
     */
    public static void refreshPushBinding() {
        try {
            String token = getBindToken(false);
            if (!TextUtils.isEmpty(token) && !token.equals(loadClientToken())) {
                TaskFactory.submitHeartbeat();
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }

    /**
     * A pending state with an empty payload is stored as not pending, so isEnabled never reports a
     * push with nothing to open.
     */
    public static void setPendingState(boolean pending, String server) {
        enabled = pending;
        if (pending) {
            pendingServer = server;
            if (TextUtils.isEmpty(pendingServer)) {
                enabled = false;
            }
        } else {
            pendingServer = null;
        }
    }

    public static int getVendorType() {
        // Cached result; the device checks below run only on the first call.
        if (vendorType > 0) {
            return vendorType;
        }
        // Checks run in this order and the first match wins; anything unmatched falls back to type
        // 1.
        if (StatusBarUtils.isMiui()) {
            vendorType = 3; // 小米
        } else if (StatusBarUtils.isEmui(true)) {
            vendorType = 4; // 华为
        } else if (StatusBarUtils.isFlyme()) {
            vendorType = 5; // 魅族
        } else if (StatusBarUtils.isVivo()) {
            vendorType = 6; // VIVO
        } else {
            vendorType = 1; // 友盟
        }
        return vendorType;
    }

    /**
     * Three paths: relaunch the launcher activity with the payload, open the main tab and defer
     * the payload, or open the resolved target directly.
     */
    public static void openPushTarget(Context context, PushMessageInfo info) {
        cancelNotifications(context);
        ComponentName component = getLaunchComponent(context);

        // Sends the payload to the launcher component as an ACTION_VIEW intent, with a data URI
        // built from the app flavor as the scheme.
        if (component != null && InstallUtils.getPackageTaskState(context, component.getPackageName()) == 0) {
            Uri dataUri = Uri.parse(TagNavigator.getAppFlavor() + "://push_in_data");
            Intent intent = buildPushIntent(context, info);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setData(dataUri);
            intent.setComponent(component);
            context.startActivity(intent);
            return;
        }

        Intent intent = PushIntentRouter.resolveIntent(context, info, null);

        // If auto-login fails and no activity is open, the target cannot be shown yet, so the main
        // tab opens and the payload is kept as pending.
        if (!UserSession.tryAutoLogin(true, false, true)) {
            // 无已打开的页面时先进入主页，推送内容留待稍后处理
            if (!ActivityLifecycleTracker.hasActivities()) {
                intent = buildPushIntent(context, info);
                intent.setClass(context, AppContext.getInstance().callback.getViewClass(ViewClassType.MainTabUI));
                // Stores the same JSON that buildPushIntent put in the extra, so launchPendingPush
                // can resolve it later.
                setPendingState(true, intent.getStringExtra("AppPushServer"));
                context.startActivity(intent);
                return;
            }
        }
        // The resolver may return null; in that case nothing is opened.
        if (null != intent) {
            // NEW_TASK is required because this can run from a push callback rather than from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true when the intent carries a payload, which is then stored as pending, or when one
     * is already pending. Otherwise it clears the state and returns false.
     */
    public static boolean handlePushIntent(Context context, Intent intent, boolean finishWhenIgnored) {
        if (intent != null) {
            Uri dataUri = intent.getData();
            String pushServer = intent.getStringExtra("AppPushServer");
            if (!TextUtils.isEmpty(pushServer)) {
                setPendingState(true, pushServer);
                return true;
            }
        }
        if (!enabled) {
            setPendingState(false, null);
            return false;
        }
        return true;
    }

    /**
     * Returns null for vendor types that need no extra config, which are 1 and 5.
     */
    public static VendorPushConfig buildMixPushConfig() {
        switch (getVendorType()) {
            case 3: // 小米
                VendorPushConfig xmPushConfig = new VendorPushConfig();
                xmPushConfig.xmAppId = "YOUR_XIAOMI_APP_ID";
                xmPushConfig.xmAppKey = "YOUR_XIAOMI_APP_KEY";
                xmPushConfig.xmCertificateName = "demoAppByXiaomi";
                return xmPushConfig;

            case 6: // VIVO
                VendorPushConfig vipPushConfig = new VendorPushConfig();
                vipPushConfig.vivoCertificateName = "demoAppByVIVO";
                return vipPushConfig;

            case 4: // 华为
                VendorPushConfig hwPushConfig = new VendorPushConfig();
                hwPushConfig.hwCertificateName = "demoAppByHuawei";
                return hwPushConfig;
        }
        return null;
    }

    /**
     * The payload travels as JSON in the "AppPushServer" extra; openPushTarget and
     * handlePushIntent read the same key.
     */
    public static Intent buildPushIntent(Context context, PushMessageInfo info) {
        Intent intent = new Intent();
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("AppPushServer", JsonUtils.toJson(info));
        return intent;
    }

    /**
     * Only type 1 initializes and registers the push agent here; other types fall through and
     * return false.
     */
    public static boolean initVendorPush(Application app) {
        try {
            switch (getVendorType()) {
                case 1:
                    UMConfigure.setLogEnabled(AppContext.isInitialized());
                    UMConfigure.init(app, UMConfigure.DEVICE_TYPE_PHONE,
                            AppContext.getInstance().dataProvider.umengPushSecret);
                    PushAgent agent = PushAgent.getInstance(app);
                    // Handlers are bound before register so that messages arriving after
                    // registration are already routed.
                    bindMessageHandler(app, agent);
                    agent.setPushIntentServiceClass(UmengPushIntentService.class);
                    agent.register(new IUmengRegisterCallback() {
                        @Override
                        public void onSuccess(String s) {
                            onVendorTokenReceived(true, s);
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            // A failed registration only records the failure flag; the stored
                            // token is left as it was.
                            onVendorTokenReceived(false, null);
                        }
                    });
                    return true;
                case 2:
                    StringUtils.isEmpty(AppContext.getInstance().dataProvider.pushKey);
                    return true;
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        return false;
    }

    /**
     * Keyed by user id, so each account keeps its own last-reported token.
     */
    public static String loadClientToken() {
        return AppPreferences.getString("spushT" + UserSession.userId, "");
    }

    /**
     * The success flag is always saved. On success the token is stored, and a heartbeat is sent if
     * it changed or if the current user's recorded token differs from it.
     */
    public static void onVendorTokenReceived(boolean success, String token) {
        AppPreferences.setFlag("push_bind_flag", success);
        if (success) {
            // Read before overwriting, so the comparison below sees the previous value.
            String oldToken = getBindToken(false);
            AppPreferences.setString("push_bind_token", token);
            if (!token.equals(oldToken)) {
                TaskFactory.submitHeartbeat();
            } else {
                if (!token.equals(loadClientToken())) {
                    TaskFactory.submitHeartbeat();
                }
            }
        }
    }

    public static boolean startVendorPush(Context context) {
        try {
            switch (getVendorType()) {
                case 1:
                    PushAgent.getInstance(context).onAppStart();
                    return true;
                case 2:
                    StringUtils.isEmpty(AppContext.getInstance().dataProvider.pushKey);
                    return true;
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        return false;
    }

    /**
     * Custom messages open their target directly; normal notifications are drawn with a custom
     * layout; clicks mostly keep the SDK defaults.
     */
    public static boolean bindMessageHandler(Context context, Object agent) {
        try {
            switch (getVendorType()) {
                case 1:
                    ((PushAgent) agent).setMessageHandler(new UmengMessageHandler() {
                        @Override
                        public void dealWithCustomMessage(Context context, UMessage msg) {
                            PushMessageInfo info = PushMessageInfo.fromUMessage(msg);
                            if (info != null) {
                                openPushTarget(context, info);
                            }
                        }

                        @Override
                        public Notification getNotification(Context context, UMessage msg) {
                            NotificationCompat.Builder builder;
                            // Android 8.0+ needs a channel before posting. Creating a channel
                            // whose id already exists does not add a second one, so this can run
                            // on every message.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                NotificationChannel notificationChannel = new NotificationChannel(NotificationHelper.callChannelId,
                                        NotificationHelper.getChannelName(), NotificationManager.IMPORTANCE_HIGH);
                                if (null != notificationManager) {
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }
                                builder = new NotificationCompat.Builder(context, NotificationHelper.callChannelId);
                            } else {
                                builder = new NotificationCompat.Builder(context);
                            }
                            RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.push_layout_default);
                            myNotificationView.setTextViewText(R.id.push_notification_title, msg.title);
                            myNotificationView.setTextViewText(R.id.push_notification_text, msg.text);
                            myNotificationView.setImageViewResource(R.id.push_notification_icon, AppContext.getInstance().callback.getAppIcon());
                            builder.setContent(myNotificationView)
                                    .setSmallIcon(getSmallIconId(context, msg))
                                    .setTicker(msg.ticker)
                                    .setAutoCancel(true);
                            builder.setAutoCancel(true).setWhen(System.currentTimeMillis());
                            return builder.build();
                        }

                        @Override
                        public void dealWithNotificationMessage(Context context, UMessage msg) {
                            super.dealWithNotificationMessage(context, msg);
                        }
                    });
                    ((PushAgent) agent).setNotificationClickHandler(new UmengNotificationClickHandler() {
                        @Override
                        public void launchApp(Context context, UMessage msg) {
                            super.launchApp(context, msg);
                        }

                        @Override
                        public void openActivity(Context context, UMessage msg) {
                            super.openActivity(context, msg);
                        }

                        @Override
                        public void openUrl(Context context, UMessage msg) {
                            super.openUrl(context, msg);
                        }

                        @Override
                        public void dealWithCustomAction(Context context, UMessage msg) {
                        }
                    });
                    return true;
                case 2:
                    StringUtils.isEmpty(AppContext.getInstance().dataProvider.pushKey);
                    return true;
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        return false;
    }

    public static void saveClientToken(String value) {
        AppPreferences.setString("spushT" + UserSession.userId, value);
    }

    /**
     * With the vendor prefix, type 3 and token "abc" give "3#abc". An empty token gives "" in both
     * forms.
     */
    public static String getBindToken(boolean withVendor) {
        if (withVendor) {
            String token = AppPreferences.getString("push_bind_token", "");
            if (StringUtils.isEmpty(token)) {
                return "";
            }
            return getVendorType() + "#" + token;
        }
        return AppPreferences.getString("push_bind_token", "");
    }
}
