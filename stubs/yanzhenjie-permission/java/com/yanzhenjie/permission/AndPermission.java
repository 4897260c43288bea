// Stand-in for the permission library's entry point (com.yanzhenjie.permission.AndPermission): builds
// a request, tells whether denied permissions are still refused, and opens the app's settings page.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

public final class AndPermission {
    private AndPermission() {
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    /** True when any of the permissions is still not granted. */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        if (permissions == null)
            return false;
        for (String name : permissions) {
            if (context.checkPermission(name, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)
                return true;
        }
        return false;
    }

    public static SettingService permissionSetting(Context context) {
        return new SettingService(context);
    }
}
