/*
 * Works out once, at class load, whether the device runs MIUI, EMUI or Flyme, and caches that
 * answer in AppPreferences so later launches can skip probing system properties. The resulting
 * static flags then steer the status bar styling: the colour comes from Window.setStatusBarColor,
 * and icon contrast comes from either standard system UI visibility flags or vendor-specific
 * window fields reached by reflection. Separate helpers measure the status and navigation bar
 * heights from framework dimensions or display metrics. Detection tries MIUI, then EMUI, then
 * Flyme, and stops at the first hit.
 */
package com.torleto.client.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import app.json.StringUtils;
import app.core.AppContext;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.platform.device.SystemPropertyReader;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {
    /**
     * At most one of the three vendor flags is true: the cache sets only one, and each later probe
     * runs only when the earlier ones failed.
     */
    private static boolean miuiDetected;
    private static float miuiVersion;
    private static boolean emuiDetected;
    private static float emuiVersion;
    private static boolean flymeDetected;
    private static float flymeVersion;
    /**
     * -1 means not measured yet; both navigation height getters share this cache, so whichever
     * succeeds first fixes the value the other returns.
     */
    private static int navigationBarHeight = -1;

    static {
        detectRomOs();
    }

    /**
     * Returns true only when the cached answer can replace live detection. A vendor name restores
     * that flag and its version, which defaults to 0. "none" sets no flag and is trusted only
     * within the age limit below. An empty or unknown string leaves the type at -1 and forces a
     * fresh probe.
     */
    private static boolean loadCachedOs() {
        String os = AppPreferences.getString("system_os", "");
        if (TextUtils.isEmpty(os)) return false;
        int type = -1;
        switch (os) {
            case "miui":
                type = 0;
                break;
            case "emui":
                type = 1;
                break;
            case "flyme":
                type = 2;
                break;
            case "none":
                type = 3;
                break;
        }
        switch (type) {
            case 0:
                miuiDetected = true;
                miuiVersion = AppPreferences.getFloat("system_os_version", 0);
                return true;
            case 1:
                emuiDetected = true;
                emuiVersion = AppPreferences.getFloat("system_os_version", 0);
                return true;
            case 2:
                flymeDetected = true;
                flymeVersion = AppPreferences.getFloat("system_os_version", 0);
                return true;
            case 3:
                long osT = AppPreferences.getLong("system_osT", 0);
                if (osT <= 0) return false;
                long delta = System.currentTimeMillis() - osT;
                // 1000*60*60*24/2 is 43,200,000 ms, or 12 hours; a "none" stamped 13 hours ago
                // returns false, so detection runs again.
                return delta <= 1000 * 60 * 60 * 24 / 2;
        }
        return false;
    }

    private static void detectRomOs() {
        // A cache hit returns before any properties are read or preferences written.
        if (loadCachedOs()) return;

        SystemPropertyReader propertyReader = SystemPropertyReader.create();
        boolean detected = detectMiui(propertyReader);
        if (!detected) detected = detectEmui(propertyReader);
        // Flyme is probed only when neither MIUI nor EMUI matched; its result isn't needed because
        // saveOsToPrefs reads the flags.
        if ((!detected)) detectFlyme(propertyReader);

        saveOsToPrefs();
    }

    private static boolean detectMiui(SystemPropertyReader propertyReader) {
        // A missing or unparsable version code parses to 0, which alone does not count as MIUI.
        miuiVersion = StringUtils.parseFloat(propertyReader.getProperty("ro.miui.ui.version.code"), 0.0f);
        String miuiVer = propertyReader.getProperty("ro.miui.ui.version.name");
        boolean detected = miuiVersion > 0 || !TextUtils.isEmpty(miuiVer);
        miuiDetected = detected;
        if (!detected) {
            // When the storage key alone marks MIUI, miuiVersion stays 0 and no version is saved.
            detected = propertyReader.containsKey("ro.miui.internal.storage");
            miuiDetected = detected;
        }
        return miuiDetected;
    }

    private static boolean detectEmui(SystemPropertyReader propertyReader) {
        String emuiVer = propertyReader.getProperty("ro.build.version.emui");
        boolean detected = !TextUtils.isEmpty(emuiVer);
        emuiDetected = detected;
        if (detected) {
            //获取emui版本号
            int index = emuiVer.lastIndexOf("_");
            // index > 0 skips values that have no underscore or only a leading one. The substring
            // starts after the underscore.
            if (index > 0) {
                emuiVer = emuiVer.substring(index + 1);
                // For a value such as "X_4.1", the text after the last underscore is "4.1", so
                // emuiVersion becomes 4.1.
                if (!TextUtils.isEmpty(emuiVer)) emuiVersion = StringUtils.parseFloat(emuiVer, 0.0f);
            }
        }
        if (!emuiDetected) {
            // These keys mark EMUI without giving a version, so emuiVersion stays 0.
            detected = propertyReader.containsKey("ro.build.hw_emui_api_level") ||
                    propertyReader.containsKey("ro.confg.hw_systemversion");
            emuiDetected = detected;
        }
        return emuiDetected;
    }

    private static boolean detectFlyme(SystemPropertyReader propertyReader) {
        String meizuFlymeOSFlag = null;
        try {
            // getMethod throws when Build has no hasSmartBar, so the catch below, not the null
            // check, handles its absence.
            Method method = Build.class.getMethod("hasSmartBar");
            if (method != null) flymeDetected = true;
        } catch (Exception e) {
        }
        if (!flymeDetected) {//通过系统属性判断是否是魅族
            if (propertyReader.containsKey("persist.sys.use.flyme.icon") ||
                    propertyReader.containsKey("ro.meizu.setupwizard.flyme") ||
                    propertyReader.containsKey("ro.flyme.published")) {
                flymeDetected = true;
            }
            // A display id containing "Flyme" both marks the ROM and becomes the only source for
            // the version.
            if (propertyReader.containsKey("ro.build.display.id")) {
                String displayId = propertyReader.getProperty("ro.build.display.id");
                if (!TextUtils.isEmpty(displayId) && displayId.contains("Flyme")) {
                    flymeDetected = true;
                    meizuFlymeOSFlag = displayId;
                }
            }
        }
        if (flymeDetected && !TextUtils.isEmpty(meizuFlymeOSFlag)) {
            // Only the display id path supplies this text, so Flyme found by hasSmartBar or by the
            // property keys keeps version 0.
            flymeVersion = (float) StringUtils.parseNumber(meizuFlymeOSFlag);
        }
        return flymeDetected;
    }

    public static boolean isVivo() {
        String brand = Build.BRAND;
        // Reads Build.BRAND directly on each call and ignores the cached ROM detection.
        return !StringUtils.isEmpty(brand) && brand.equalsIgnoreCase("VIVO");
    }

    /**
     * Stores the first detected vendor; a version is written only when positive, so a zero version
     * leaves any earlier stored value untouched. Only the "none" case writes the timestamp that
     * loadCachedOs checks against its 12-hour limit.
     */
    private static boolean saveOsToPrefs() {
        if (miuiDetected) {
            AppPreferences.setString("system_os", "miui");
            if (miuiVersion > 0) AppPreferences.setFloat("system_os_version", miuiVersion);
            return true;
        }
        if (emuiDetected) {
            AppPreferences.setString("system_os", "emui");
            if (emuiVersion > 0) AppPreferences.setFloat("system_os_version", emuiVersion);
            return true;
        }
        if (flymeDetected) {
            AppPreferences.setString("system_os", "flyme");
            if (flymeVersion > 0) AppPreferences.setFloat("system_os_version", flymeVersion);
            return true;
        }
        AppPreferences.setString("system_os", "none");
        AppPreferences.setLong("system_osT", System.currentTimeMillis());
        return false;
    }

    public static boolean isMiui() {
        return miuiDetected;
    }

    public static boolean isEmui(boolean after4_1) {
        // Both branches return emuiDetected, so the result is the same for either argument.
        if (after4_1 && emuiDetected && emuiVersion >= 4.1) {
            return true;
        }
        return emuiDetected;
    }

    public static boolean isFlyme() {
        return flymeDetected;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    //自定义颜色
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setStatusBarColor(Activity activity, int statusColor) {
        // Clearing translucency while asking for fullscreen, stable layout lets the app draw the
        // coloured bar itself and keep content laid out beneath it.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            activity.getWindow().setStatusBarColor(statusColor);
        } else {
            // Below API 21 a status-bar-high coloured view is appended to the decor view; every
            // call appends another one.
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(statusColor);
            decorView.addView(statusBarView, layoutParams);
        }
    }

    /**
     * Darkens each RGB channel by 1 - alpha/255 with rounding and forces full opacity. Example:
     * 0x80FF8040 with alpha 51 gives k = 0.8, so the channels become 204, 102 and 51, which is
     * 0xFFCC6633. Alpha 0 returns the colour unchanged, original alpha included.
     */
    private static int blendColor(@ColorInt int color, int alpha) {
        if (alpha == 0) return color;
        float k = 1 - alpha / 255f;
        double red = (color >> 16 & 0xFF) * k;
        double green = (color >> 8 & 0xFF) * k;
        double blue = (color & 0xFF) * k;
        return 0xFF000000 |
                ((int) (red + 0.5) << 16) |
                ((int) (green + 0.5) << 8) |
                ((int) (blue + 0.5));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarDefaultColor(Activity activity) {
        AppContext app = AppContext.getInstance();
        // The app callback supplies the colour and the dark-font choice for the default style.
        setStatusBarStyle(activity, app.callback.getStatusBarColor(), app.callback.isStatusBarDarkFont());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarStyle(Activity activity, int statusColor, boolean darkIcons) {
        // statusColor is passed through ResUtils.getColor to obtain the colour value actually
        // applied.
        int realColor = ResUtils.getColor(statusColor);
        if (miuiDetected) {
            setStatusBarColor(activity, realColor);
            setStatusBarDarkIcons(activity, darkIcons);
        } else {
            // Icon mode is set before the colour because setLightStatusBarMode resets the bar
            // colour to 0, and setStatusBarColorOpaque afterwards restores it.
            if (flymeDetected) setMeizuStatusBarDarkIcon(activity.getWindow(), darkIcons);
            else setLightStatusBarMode(activity.getWindow(), darkIcons);
            setStatusBarColorOpaque(activity, realColor);
        }
    }

    public static void setStatusBarColorOpaque(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //去掉Activity的FLAG_TRANSLUCENT_STATUS属性
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // With alpha 0, blendColor returns statusColor unchanged.
            activity.getWindow().setStatusBarColor(blendColor(statusColor, 0));
        }
    }

    public static void setDialogNavigationBarColor(Dialog dialog, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // color is a resource id resolved here; any exception, such as a missing resource
                // or a null window, is logged and swallowed.
                dialog.getWindow().setNavigationBarColor(dialog.getContext().getResources().getColor(color));
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Yields 0 when the framework has no such dimension; the value is not cached.
        int statusBarHeight = getDimensionByName(resources, "status_bar_height");
        return statusBarHeight;
    }

    public static int getNavigationBarHeight(Context context) {
        // A cached value of 0 or more is returned without touching resources.
        if (navigationBarHeight >= 0) return navigationBarHeight;
        try {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            // When the id is not found, 0 is returned but the cache stays -1, so the next call
            // looks again.
            if (resourceId > 0) {
                navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                return navigationBarHeight;
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getNavigationBarHeightByDisplay(Activity activity) {
        // Unlike the resource-based getter, this one also caches 0.
        if (navigationBarHeight >= 0) return navigationBarHeight;
        // A null activity returns 0 without filling the cache.
        if (activity == null) return 0;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightDisplay = dm.heightPixels;
        // 然后再获取屏幕的真实尺寸
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int heightReal = dm.heightPixels;
        if (heightReal > heightDisplay) {
            // The bar height is the real height minus the usable height; for example, 2340 real
            // and 2200 usable give 140.
            navigationBarHeight = heightReal - heightDisplay;
        } else navigationBarHeight = 0;
        return navigationBarHeight;
    }

    private static int getDimensionByName(Resources resources, String name) {
        // getIdentifier returns 0 when the name is absent, so 0 means not found.
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        if (resourceId > 0) return resources.getDimensionPixelSize(resourceId);
        return 0;
    }

    /**
     * 反射miui的状态栏暗色调
     */
    private static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        // Reads the dark-mode bit from MIUI's LayoutParams class, then calls setExtraFlags(value,
        // mask) with that bit as the mask, so dark sets it and light clears it. Any reflection
        // failure is logged and returns false.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);//只有在miui上才有这个
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            AppLogs.logException(e);
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void setLightStatusBarApi23(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // The dark case replaces the whole visibility with exactly these two flags and drops any
        // others; the light case clears only the light-status-bar bit.
        if (dark) decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        else {
            int flag = decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            decorView.setSystemUiVisibility(flag);
        }
    }

    public static boolean setStatusBarDarkIcons(Activity activity, boolean dark) {
        // Acts only on MIUI at API 21 or later, and returns false on every path, so the result
        // can't show whether the change applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        if (miuiDetected) {
            // From Android 6 the standard light-status-bar flag is used; on 5.x the MIUI
            // reflection hook is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setLightStatusBarApi23(activity, dark); // android 6+
            else setMiuiStatusBarDarkMode(activity, dark);
        } else return false;
        return false;
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        if (Build.VERSION.SDK_INT >= 17) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = wm.getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(realDisplayMetrics);
            int realWidth = realDisplayMetrics.widthPixels;
            int realHeight = realDisplayMetrics.heightPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            int displayWidth = displayMetrics.widthPixels;
            int displayHeight = displayMetrics.heightPixels;

            // A gap in either dimension counts, so a side bar in landscape shows up as a width
            // difference.
            hasNavigationBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else if (Build.VERSION.SDK_INT >= 14) {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // With no back or permanent menu key, on-screen navigation is assumed; below API 14 it
            // is always assumed.
            hasNavigationBar = !hasMenuKey && !hasBackKey;
        } else {
            hasNavigationBar = true;
        }
        return hasNavigationBar;
    }

    /**
     * 设置魅族状态栏字体图标颜色
     */
    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        // Works on two private LayoutParams fields, a static bit constant and the per-window
        // meizuFlags, found by reflection; when they are absent, as off Meizu builds, the
        // exception is swallowed and false is returned.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams e = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(e);
                if (dark) value |= bit;
                else value &= ~bit;
                meizuFlags.setInt(e, value);
                // The edited attributes are written back through setAttributes so the window picks
                // up the changed flag.
                window.setAttributes(e);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 设置状态栏深色浅色切换
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setLightStatusBarMode(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        View decorView = window.getDecorView();
        int vis = decorView.getSystemUiVisibility();
        // With dark false only the light-status-bar bit is cleared and the rest is kept.
        if (dark) {
            // Drawing system bar backgrounds is needed for the window to honour the status bar
            // colour and light-bar flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            // Stable fullscreen layout lets content extend under the status bar.
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(vis);
        // Every call leaves the status bar colour at 0, so any wanted colour must be set
        // afterwards.
        window.setStatusBarColor(0);
    }
}
