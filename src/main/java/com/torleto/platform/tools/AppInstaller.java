package com.torleto.platform.tools;

import android.content.Context;

/** Opens the system installer for a downloaded package. */
public class AppInstaller {
    public static void install(Context context, String apkPath) {
        InstallUtils.installApk(context, apkPath);
    }
}
