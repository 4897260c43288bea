/*
 * Opens the permission screen that suits the device maker. openManufacturerSettings stores its
 * context in a static field and picks a helper from Build.MANUFACTURER, and each helper launches
 * through that stored context. Most helpers fall back to openAppDetails, the app's details
 * settings page, when launching fails, and that page shows a tip dialog if it cannot open either.
 * openAppSettings stands apart: it launches with its own argument and takes the package name from
 * the application context. The private helpers must only run after openManufacturerSettings has
 * set the field.
 */
package com.torleto.client.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import app.core.AppContext;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 适配国内主流安卓手机的权限开启
 * |华为|小米|魅族|OPPO|VIVO|酷派|三星|LG|乐视|索尼|
 */
public class PermissionSettings {

    /**
     * Written on each openManufacturerSettings call and read by every private helper; null before
     * the first call.
     */
    private static Context appContext;

    /**
     * 开启权限
     *
     * @param context
     */
    public static void openManufacturerSettings(Context context) {
        appContext = context;
        // Matching is exact and case-sensitive; the "samsung" case and any unlisted maker go
        // straight to the app details page.
        switch (android.os.Build.MANUFACTURER) {
            case "HUAWEI":
                openHuaweiSettings();
                break;
            case "vivo":
                openVivoSettings();
                break;
            case "OPPO":
                openOppoSettings();
                break;
            case "Coolpad":  // 酷派
                openYulongSecurity();
                break;
            case "Meizu":    // 魅族
                openMeizuSettings();
                break;
            case "Xiaomi":
                openMiuiSettings();
                break;
            case "samsung":  // 三星
                openAppDetails();
                break;
            case "Sony":
                openSonySettings();
                break;
            case "LG":
                openLgSettings();
                break;
            case "LeMobile":
                openLeMobileSettings();
                break;
            default:
                // 其他品牌手机权限设置界面
                openAppDetails();
                break;
        }

    }

    private static void openLgSettings() {
        try {
            // The action is this app's package name; the explicit component alone decides which
            // activity starts.
            Intent intent = new Intent(appContext.getPackageName());
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity"));
            appContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetails();
        }

    }

    /**
     * 乐视的
     */
    private static void openLeMobileSettings() {
        try {
            // Only an implicit action is set, so whichever activity resolves it opens, with no
            // package extra.
            Intent intent = new Intent("com.letv.android.permissionandapps");
            appContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetails();
        }
    }

    /**
     * 魅族的
     */
    private static void openMeizuSettings() {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Tells the security screen which app to show.
            intent.putExtra("packageName", appContext.getPackageName());
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            //抛出异常就直接打开设置页面
            openAppDetails();
        }
    }

    /**
     * oppo的
     */
    private static void openOppoSettings() {
        openLauncherOf("com.coloros.safecenter");
    }

    /**
     * 索尼的
     */
    private static void openSonySettings() {
        try {

            Intent intent = new Intent(appContext.getPackageName());
            intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
            appContext.startActivity(intent);

        } catch (Exception e) {
            // The fallback page opens before the exception is logged.
            openAppDetails();
            AppLogs.logException(e);
        }
    }

    /**
     * 打开 App 的详情设置
     */
    private static void openAppDetails() {
        // This action string has the same value as Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        // and the package URI points the page at this app.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
        try {
            appContext.startActivity(intent);
        } catch (Exception e) {
            // On failure the jump_failure text is shown in a tip dialog instead of the exception
            // propagating.
            Dialogs.showTipDialog(appContext, ResUtils.getString(R.string.jump_failure));
            AppLogs.logException(e);
        }
    }

    /**
     * vivo的
     */
    private static void openVivoSettings() {
        openLauncherOf("com.bairenkeji.icaller");
    }

    /**
     * 小米的
     */
    private static void openMiuiSettings() {
        try {
            Intent intent = new Intent();
            // Sets both the action and the explicit class, and passes this app's package so the
            // editor opens on it.
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", appContext.getPackageName());
            appContext.startActivity(intent);
        } catch (Exception e) {
            openAppDetails();
            AppLogs.logException(e);
        }
    }

    /**
     * Looks the package up by its exact name. If it is not installed, the logged
     * NameNotFoundException leaves info null and the details page opens. If it is installed, the
     * package's launcher activities are queried and the first is started. An empty result or a
     * null first entry opens nothing and gives no fallback.
     */
    private static void openLauncherOf(String packageName) {
        PackageInfo info = null;
        try {
            info = appContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogs.logException(e);
        }
        if (info != null) {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(info.packageName);

            List<ResolveInfo> resolveInfoList = appContext.getPackageManager().queryIntentActivities(resolveIntent, 0);

            if (resolveInfoList != null && resolveInfoList.size() > 0) {

                Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
                // Only the first resolved launcher activity is used.
                ResolveInfo resolveinfo = iterator.next();
                if (resolveinfo != null) {
                    String packageNamePre = resolveinfo.activityInfo.packageName;
                    String className = resolveinfo.activityInfo.name;

                    // Builds a fresh explicit launcher intent from the resolved activity's package
                    // and class names.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = new ComponentName(packageNamePre, className);

                    intent.setComponent(cn);
                    try {
                        appContext.startActivity(intent);
                    } catch (Exception e) {
                        openAppDetails();
                        AppLogs.logException(e);
                    }
                }
            }
        } else {
            openAppDetails();
        }
    }

    /**
     * 华为的
     */
    private static void openHuaweiSettings() {
        try {
            Intent intent = new Intent(appContext.getPackageName());
            // NEW_TASK lets a non-Activity context start this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            appContext.startActivity(intent);
        } catch (Exception e) {
            AppLogs.logException(e);
            openAppDetails();
        }
    }

    /**
     * 酷派的
     */
    private static void openYulongSecurity() {
        // If no package by this exact name is installed, openLauncherOf falls back to the details
        // page.
        openLauncherOf("com.yulong.android.security:remote");
    }


    /**
     * Works without appContext: launches with c, and shows the failure tip in c as well.
     */
    public static void openAppSettings(Context c){
        Intent localIntent = new Intent();
        try {
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package comes from the application, so the page targets this app whatever
            // context c belongs to.
            localIntent.setData(Uri.fromParts("package", AppContext.getApplication().getPackageName(), null));
            c.startActivity(localIntent);
        } catch (Exception e) {
            Dialogs.showTipDialog(c, ResUtils.getString(R.string.jump_failure));
            AppLogs.logException(e);
        }
    }
}
