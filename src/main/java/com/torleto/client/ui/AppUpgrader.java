/*
 * Drives an in-app upgrade. checkUpgrade takes upgrade info, or loads it when none is passed, and
 * keeps only update states 1 and 2. It then makes sure install and storage permissions are in
 * place before showUpgradeDialog asks the user. Picking OK runs startDownload, which shows a
 * loading dialog and downloads the package to external storage through a DownloadTask. A Handler
 * reacts to the task's progress, completion and failure messages, and the two dialog fields are
 * created per download for that Handler to use.
 */
package com.torleto.client.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.AppConfig;
import com.torleto.client.app.AppManager;
import com.torleto.client.model.overt.ClientUpgrateInfo;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.jtycore.R;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.tools.InstallUtils;
import com.torleto.platform.tools.MediaManager;
import com.torleto.platform.tools.ResUtils;
import com.torleto.platform.ui.SuperActivity;
import app.callback.TripleCallback;
import app.json.Codec;
import app.net.DownloadTask;

import java.io.File;

public class AppUpgrader {
    private LoadingDialog progressDialog = null;
    private SelectDialog2 messageDialog = null;

    /**
     * Decides from AppConfig.upgradeType and the SDK level. Type 0 and unknown types give false,
     * and type 2 needs SDK 4 or higher. Type 1 has no break, so below SDK 8 it falls through to
     * the type 2 test; for example, SDK 5 returns true through that branch.
     */
    public static boolean canUpgrade() {

        switch (AppConfig.upgradeType) {

            case 0:
                return false;
            case 1:
                if (Build.VERSION.SDK_INT >= 8){
                    return true;
                }
            case 2:
                return Build.VERSION.SDK_INT >= 4;
            default:
                return false;
        }
    }

    /**
     * Dispatches on the same upgradeType values as canUpgrade; type 0 and unknown types do
     * nothing.
     */
    public void upgrade(final Activity activity, Handler handler) {
        switch (AppConfig.upgradeType) {
            case 0:
                break;
            case 1:
                upgradeOnContext(activity, handler);
                break;
            case 2:
                upgradeOnActivity(activity, handler);
                break;
        }
    }

    void upgradeOnContext(Context context, Handler handler) {
    }

    void upgradeOnActivity(final Activity activity, final Handler handler) {
    }

    private void showUpgradeDialog(final Activity activity, ClientUpgrateInfo upgrateInfo) {
        SelectDialog2.OnPickListener listener = new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick button, SelectDialog2 dialog, Object param, Object paramList) {
                // The info is read back from the dialog's extra, set below, rather than captured
                // from the method argument.
                ClientUpgrateInfo info = (ClientUpgrateInfo) dialog.getExtra();
                if (DialogPick.ok.equals(button)) {
                    startDownload(activity, info);
                } else {
                    // Only a Cancel pick in state 2 has an effect here, cancelling the client
                    // alarms; any other non-OK pick does nothing.
                    if (DialogPick.cancel.equals(button) && info.m_updateState== 2) {
                        AppManager.ClientAlarms.cancelAlarms();
                    }
                }
            }
        };

        SelectDialog2 alertDialog = new SelectDialog2(activity);
        alertDialog.setTitle(R.string.default_upgrade_title_string);
        alertDialog.setExtra(upgrateInfo);
        alertDialog.setBodyText(upgrateInfo.m_desc);
        alertDialog.setCancelable(false);
        alertDialog.setCallbackOnCancel(true);

        // State 2 gets a single OK button, so the user can only confirm; every other state offers
        // OK and Cancel.
        if (upgrateInfo.m_updateState!=2){
            alertDialog.setButtons(DialogType.ok_cancel,listener);
        }else {
            alertDialog.setButtons(DialogType.ok,listener);
        }

        alertDialog.show();
    }

    private void startDownload(Activity activity, ClientUpgrateInfo info) {
        // Without a mounted SD card nothing is downloaded and only a tip is shown.
        if (MediaManager.isSdCardMounted()) {
            this.progressDialog = new LoadingDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.waiting_string);
            progressDialog.show();
            this.messageDialog = new SelectDialog2(activity);
            // A Handler built without a Looper binds to the calling thread's looper, so
            // startDownload must run on a thread that has one, such as the UI thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // 通知当前下载进度
                        case 10001:
                            Integer progress = (Integer) msg.obj;
                            progressDialog.setTitle(ResUtils.formatResString(R.string.progress_download_string, new Object[]{}));
                            break;
                        // 下载完成，直接安装
                        case 10002:
                            // Message 10002 carries the saved file path, and the loading dialog is
                            // closed before that path goes to the installer.
                            progressDialog.cancel();
                            String fileName = (String) msg.obj;
                            InstallUtils.installApk(activity, fileName);
                            break;
                        // 下载失败提示
                        case 10003:
                            // Message 10003 closes the loading dialog and shows a one-button
                            // failure notice in the dialog created for this download.
                            progressDialog.cancel();
                            messageDialog.setTitle(R.string.default_upgrade_title_string);
                            messageDialog.setBodyTextRes(R.string.down_fail_hint_string);
                            messageDialog.setButtons(DialogType.ok, new SelectDialog2.OnPickListener() {
                                @Override
                                public void onPick(DialogPick button, SelectDialog2 dialog, Object param, Object paramList) {
                                }
                            });

                            messageDialog.show();
                            break;
                        default:
                            break;
                    }
                }
                ;
            };
            DownloadTask task = new DownloadTask(info.m_downUrl, handler);
            // Overwrite is on, so a file left from an earlier download of the same URL is
            // replaced.
            task.setSavePathAndOverwrite(buildApkPath(activity, info), true);
            task.start();
        } else {
            Dialogs.showTip(activity, R.string.unmounted_sdcard_string);
        }
    }

    /**
     * The name comes from Codec.encode of the download URL plus ".apk", so the same URL always
     * maps to the same path in the external storage root.
     */
    private static String buildApkPath(Context context, ClientUpgrateInfo upgrateInfo) {
        String fileName = Codec.encode(upgrateInfo.m_downUrl);
        fileName = fileName + ".apk";
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Codec.encode(upgrateInfo.m_downUrl) + ".apk";
    }

    /**
     * Steps run in order: resolve the info, filter the state, check install permission, then
     * storage permission. Any step that fails returns before a dialog is shown.
     */
    public void checkUpgrade(SuperActivity activity, ClientUpgrateInfo upgrateInfo) {
        if (upgrateInfo == null) {
            upgrateInfo = ClientConfigLoader.parseUpgradeInfo((JSONObject) null, true);
        }

        if (upgrateInfo == null || (upgrateInfo.m_updateState != 2 && upgrateInfo.m_updateState != 1)) {
            return;
        }

        if (!InstallUtils.checkInstallPermission(activity, true)) {
            return;
        }

        // A separate local is needed because upgrateInfo is reassigned above and so cannot be
        // captured by the anonymous callback.
        ClientUpgrateInfo finalUpgrateInfo = upgrateInfo;
        PermissionRequest request = PermissionRequest.create(activity);
        request.withStorageMessage();
        if (request.hasAllPermissions()) {
            showUpgradeDialog((Activity) activity, upgrateInfo);
        }else {
            request.setCallback(new TripleCallback() {
                @Override
                public void onTriple(int code, Object permissions, Object grantResults, Object args) {
                    // Code 1 shows the upgrade dialog; for any other code, state 2 cancels the
                    // alarms instead.
                    if (code == 1) {
                        showUpgradeDialog((Activity) activity, finalUpgrateInfo);
                    }else {
                        if (finalUpgrateInfo.m_updateState == 2) {
                            AppManager.ClientAlarms.cancelAlarms();
                        }
                    }
                }
            });
        }

        // requestNow runs in both branches; when permissions are missing, the callback is already
        // set by this point.
        request.requestNow();
    }
}
