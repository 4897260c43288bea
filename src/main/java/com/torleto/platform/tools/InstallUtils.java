/*
 * Helpers for package installation: starting the system installer for an APK file, reporting
 * whether a given package owns the front task or a background task, and checking the permission to
 * install apps from unknown sources. All methods are static and keep no state.
 * checkInstallPermission calls showInstallPermissionDialog only when the permission is missing and
 * a prompt is asked for, and that dialog sends the user to this app's system settings page.
 */
package com.torleto.platform.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.jtycore.R;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;

import java.io.File;
import java.util.List;

public class InstallUtils {

    public static void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(filePath);
        // NEW_TASK lets this start from any Context, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //兼容7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", apkFile),
                    "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * 获取应用任务状态 0不在运行任务中 1处于最前台 2在后台任务中
     *
     * @param context
     * @param pkgname
     * @return
     */
    public static int getPackageTaskState(Context context, String pkgname) {
            // The list is ordered most recent first, so index 0 is the task on screen; at most 40
            // tasks are examined, each matched by its top activity's package.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(40);
            if (taskList.get(0).topActivity.getPackageName().equals(pkgname)) { // 应用处于前台
                return 1;
            }
            for (ActivityManager.RunningTaskInfo task : taskList) {
                if (task.topActivity.getPackageName().equals(pkgname)) { // 应用处于后台
                    return 2;
                }
            }
            return 0;
    }

    /**
     * 检查是否启用安装未知应用权限
     * @param activity
     * @param showDialog
     * @return
     */
    public static boolean checkInstallPermission(final Activity activity, boolean showDialog) {
        boolean canRequest = true;
        // Before API 26 this per-app permission doesn't exist, so true is returned.
        if (Build.VERSION.SDK_INT >= 26) {
            canRequest = activity.getPackageManager().canRequestPackageInstalls();
            if (!canRequest && showDialog) {
                showInstallPermissionDialog(activity);
            }
        }
        return canRequest;
    }

    /**
     * 提示是否启用安装未知来源应用权限, 进入 未知应用安装界面设置安装未知应用权限
     * @param activity activity
     */
    public static void showInstallPermissionDialog(final Activity activity) {
        SelectDialog2 dialog = new SelectDialog2(activity);
        dialog.setTitle(R.string.show_request_install_permiss_title);
        dialog.setBodyTextRes(R.string.show_request_install_permiss);
        dialog.setCancelable(false);
        dialog.setCallbackOnCancel(true);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog, Object o, Object o1) {
                if (pick.equals(DialogPick.ok)) {
                    Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                    // The settings page is scoped to this app through the package: URI; the
                    // outcome isn't reported back, so checkInstallPermission must be called again
                    // to see the new state.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                    activity.startActivity(intent);
                }
            }
        });
        dialog.show();
    }
}
