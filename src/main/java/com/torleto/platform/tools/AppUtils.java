package com.torleto.platform.tools;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

/** Strings and the soft keyboard, as ResUtils holds them. */
public class AppUtils {
    public static String getString(int resId) {
        return ResUtils.getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        return ResUtils.formatResString(resId, args);
    }

    public static void hideSoftInput(Activity activity, View view) {
        ResUtils.hideKeyboard(activity, view);
    }

    public static void showSoftInput(Activity activity, EditText edit) {
        ResUtils.showKeyboard(activity, edit);
    }
}
