// Stand-in for the permission library's entry point (obfuscated name b_2): builds a request,
// tells whether denied permissions are still refused, and opens the app's settings page.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import java.util.List;

public final class b_2 {
    private b_2() {
    }

    public static g b(Context context) {
        return new g(context);
    }

    /** True when any of the permissions is still not granted. */
    public static boolean a(Context context, List<String> permissions) {
        if (permissions == null)
            return false;
        for (String name : permissions) {
            if (context.checkPermission(name, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)
                return true;
        }
        return false;
    }

    public static SettingPage a(Context context) {
        return new SettingPage(context);
    }

    /** The system page of this app's settings, where the user grants permissions by hand. */
    public static final class SettingPage {
        private final Context context;

        SettingPage(Context context) {
            this.context = context;
        }

        public void a(int requestCode) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
