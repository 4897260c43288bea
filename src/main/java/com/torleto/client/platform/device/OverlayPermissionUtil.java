package com.torleto.client.platform.device;

import android.content.Context;
import android.provider.Settings;

/** Whether the app may draw the floating call window over other apps. */
public class OverlayPermissionUtil {

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasOverlayPermission(Context context) {
        return canDrawOverlays(context);
    }
}
