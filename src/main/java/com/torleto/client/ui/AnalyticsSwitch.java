/*
 * Gates analytics: isEnabled returns true and initSdk does nothing.
 */
package com.torleto.client.ui;

import android.content.Context;

public class AnalyticsSwitch {

    public static boolean isEnabled() {
        return true;
    }

    public static void initSdk(Context context) {
    }
}
