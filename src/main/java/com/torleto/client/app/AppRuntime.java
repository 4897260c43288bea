package com.torleto.client.app;

import android.app.Activity;
import android.content.Context;

/**
 * The names the login screen uses for the main tab: mainActivity is the running main tab
 * (AppManager.mainTab) or, while it is not running, the activity that asked for startMain.
 */
public class AppRuntime {
    public static Activity mainActivity;

    public static void startMain(Context context) {
        if (AppManager.mainTab == null && context instanceof Activity)
            mainActivity = (Activity) context;
        AppManager.showMainTab(context);
        if (AppManager.mainTab != null)
            mainActivity = AppManager.mainTab;
    }
}
