/*
 * Keeps one lazily created instance of each of several dialog types for the activity and tears
 * them all down when the activity finishes or is destroyed. showLoadingDialog and getWaitDialog
 * create and cache dialogs. finish and onDestroy both go through dismissDialogs, whose teardown
 * runs at most once per instance.
 */
package com.torleto.client.ui.activity;

import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.ListDialog;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.MenuDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.ActivityStatus;

import android.content.res.Configuration;

public class ApiBaseActivity extends BaseActivity {
    DialogToast loadingDialog = null;
    SelectDialog2 progressDialog = null;
    LoadingDialog waitDialog = null;
    ListDialog alertDialog = null;
    MenuDialog popupDialog = null;

    private boolean dismissed = false;

    /**
     * Reuses the cached dialog only while its custom-close mode matches the request. A mismatch
     * dismisses the old dialog and builds a replacement, so the field holds one loading dialog at
     * a time.
     */
    public DialogToast showLoadingDialog(Boolean customClose) {
        if (loadingDialog == null)
            loadingDialog = new DialogToast(this, customClose);
        else {
            if (loadingDialog.isCustom() != customClose) {
                loadingDialog.dismiss();
                loadingDialog = new DialogToast(this, customClose);
            }
        }
        return loadingDialog;
    }

    /**
     * The parameter shadows the field of the same name. Passing true therefore skips teardown
     * whether or not dismissDialogs has already run.
     */
    public void finishWithDismiss(boolean dismissed) {
        if (!dismissed)
            dismissDialogs();
        super.finish();
    }

    @Override
    public void finish() {
        finishWithDismiss(false);
    }

    public void dismissDialogs() {
        // The flag is set at the end of the first pass and never cleared. Later calls return at
        // once, including the one from onDestroy after finish, and so do dialogs created after
        // that first pass.
        if (dismissed)
            return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog.setItems(null);
            // 此处清空引用
            alertDialog = null;
        }
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog = null;
        }
        dismissed = true;
    }

    public LoadingDialog getWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new LoadingDialog(this);
        }
        return waitDialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reruns the screen setup with the new configuration after the superclass has handled the
        // change.
        ScreenUtils.init(this);
    }

    @Override
    protected void onDestroy() {
        dismissDialogs();
        status = ActivityStatus.Killed;
        super.onDestroy();
    }
}
