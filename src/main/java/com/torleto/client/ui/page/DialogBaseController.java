/*
 * Base page that creates its dialogs on demand, caches one of each type, and tears them all down
 * when the page is created. Each getter builds its dialog on first use and returns the cached one
 * after that. dismissAll dismisses and drops every cached dialog, but it runs only once, because
 * released is set at its end and never cleared.
 */
package com.torleto.client.ui.page;

import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.ListDialog;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.ui.SuperActivity;

public abstract class DialogBaseController extends ClientPage {
    DialogToast loadingDialog = null;
    SelectDialog2 progressDialog = null;
    LoadingDialog tipDialog = null;
    ListDialog alertDialog = null;
    private boolean released = false;


    public DialogBaseController(SuperActivity activity) {
        super(activity);

    }

    /**
     * Reuses the cached DialogToast only when its custom flag matches the request. Otherwise the
     * old one is dismissed and replaced, so callers that alternate the flag get a new dialog each
     * time.
     */
    public DialogToast getLoadingDialog(Boolean isCustom) {
        if (loadingDialog == null) {
            loadingDialog = new DialogToast(getContext(), isCustom);
        } else if (loadingDialog.isCustom() != isCustom) {
            loadingDialog.dismiss();
            loadingDialog = new DialogToast(getContext(), isCustom);
        }
        return loadingDialog;
    }

    public void showLoading(boolean isShow) {
        // Always uses the non-custom variant, so the three getLoadingDialog calls below return the
        // same cached instance.
        Boolean custom = false;
        if (isShow) {
            getLoadingDialog(custom).setIcon(DialogsIco.LoadIng);
            getLoadingDialog(custom).setText("");
            getLoadingDialog(custom).showForSeconds(0);
        } else {
            // If no dialog is cached, hiding still creates one and then dismisses it.
            getLoadingDialog(custom).dismiss();
        }
    }

    @Override
    public void create() {
        // 让所有对话框消失
        dismissAll();
        super.create();
    }

    public void dismissAll() {
        if (this.released) {
            return;
        }

        if (this.loadingDialog != null) {
            loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        if (this.progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (this.tipDialog != null) {
            tipDialog.dismiss();
            this.tipDialog = null;
        }
        if (this.alertDialog != null) {
            alertDialog.dismiss();
            this.alertDialog.setItems(null);
            this.alertDialog = null;
        }
        // From here on, dismissAll returns immediately, even for dialogs the getters create later.
        this.released = true;
    }

    public SelectDialog2 getProgressDialog() {
        if (this.progressDialog == null) {
            progressDialog = new SelectDialog2(getContext());
            progressDialog.setDismissOnPick(false);
        }
        return progressDialog;
    }

    public LoadingDialog getTipDialog() {
        if (this.tipDialog == null) {
            tipDialog = new LoadingDialog(getContext());
        }
        return tipDialog;
    }

}
