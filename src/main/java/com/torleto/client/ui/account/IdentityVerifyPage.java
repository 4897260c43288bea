/*
 * Gates and runs an identity-submission screen. init checks permission and the locally stored
 * verification record, and leaves the screen when that record shows a pending or completed check;
 * otherwise it inflates the form. When no record is stored, a TaskQueue requests the current user
 * and keeps any returned record in identityInfo. Submitting validates the single text input,
 * checks the network, disables the button and runs a second TaskQueue that reports the input and
 * then shows the outcome. Each queue gets the same listener in both consumer slots, and that
 * listener branches on fromHandler between a request step and a result step.
 */
package com.torleto.client.ui.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.data.user.Verification;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.platform.tools.ResUtils;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;
import app.net.NetworkUtils;

public class IdentityVerifyPage extends DialogBaseController {
    private EditText phoneInput;
    private TextView phoneLabel;
    private TextView submitButton;
    /**
     * Verification record, loaded from VerificationDao in init or filled by loadCallback when a
     * result carries tag true; init's status checks read it.
     */
    private Verification identityInfo;
    /**
     * Created lazily by showProgress and cancelled by submitCallback's result step and by create;
     * the field is not cleared after cancel.
     */
    LoadingDialog progressDialog;

    public IdentityVerifyPage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Reads a token from VerificationDao; when it is empty the label keeps the text the layout
     * gave it.
     */
    private void showSavedPhone() {
        String token = VerificationDao.getToken();
        if (!StringUtils.isEmpty(token)) {
            phoneLabel.setText(token);
        }
    }

    private void bindClicks() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_back:
                        IdentityVerifyPage.this.getActivity().finish();
                        break;
                    case R.id.verify_btn:
                        IdentityVerifyPage.this.onSubmitClick();
                        break;
                }
            }
        };
        findView(R.id.btn_back).setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void bindViews() {
        phoneInput = (EditText) findView(R.id.id_card_edt);
        phoneLabel = (TextView) findView(R.id.phone_et);
        submitButton = (TextView) findView(R.id.verify_btn);
    }

    private void requestIdentity() {
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumers(this.loadCallback, this.loadCallback);
        taskQueue.start();
    }

    private void showProgress() {
        if (progressDialog == null) {
            this.progressDialog = getTipDialog();
            this.progressDialog.setTitle(R.string.data_loading);
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
        }
    }

    private void onSubmitClick() {
        if (validateInput()) {
            if (NetworkUtils.isNetworkAvailable()) {
                // Disabled before the request so repeated taps cannot start another submission
                // while one is running; submitCallback enables it again for non-expired results.
                submitButton.setEnabled(false);
                submitVerify();
            } else {
                DialogUtils.showWirelessDialog(getActivity());
            }
        }
    }

    @Override
    public void create() {
        // Dismisses a progress dialog left from an earlier submission before the base controller
        // creates the page.
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }
        super.create();
    }

    private TaskListener submitCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Request step: sends the trimmed input to reportUser, adds the returned Task as the
            // owner queue's result and then cancels the queue.
            if (!task.fromHandler) {
                Task result = UserRequests.reportUser(phoneInput.getText().toString().trim());
                task.getOwnerQueue().addResult(result);
                task.getOwnerQueue().cancel();
            } else {
                // Result step; progressDialog is non-null here because submitVerify calls
                // showProgress before starting the queue.
                IdentityVerifyPage.this.progressDialog.cancel();
                // A non-expired result is shown as a message, and the form stays open with the
                // button enabled for another try.
                if (!task.isExpired()) {
                    // 提示
                    Dialogs.showTipDialog(IdentityVerifyPage.this.getActivity(), task.getKey().toString());
                    IdentityVerifyPage.this.submitButton.setEnabled(true);
                } else {
                    // Expired results need a non-null Boolean tag for this cast; with tag true the
                    // key's text, or a fallback string when the key is null, is shown and the page
                    // closes; with tag false nothing is shown and the button stays disabled.
                    if ((Boolean) task.getTag()) {
                        if (task.getKey() != null) {
                            Dialogs.showTipDialog(IdentityVerifyPage.this.getActivity(), task.getKey().toString());
                        } else {
                            Dialogs.showTipDialog(IdentityVerifyPage.this.getActivity(), ResUtils.getString(R.string.data_loading_empty));
                        }
                        getActivity().finish();
                        return;
                    }
                }
            }
        }
    };

    void submitVerify() {
        // The dialog is shown before the queue starts so the result step has one to cancel.
        showProgress();

        TaskQueue queue = new TaskQueue();
        //提交后返回  true, message
        queue.setConsumers(submitCallback, submitCallback);
        queue.start();
    }

    boolean validateInput() {
        String phone = phoneInput.getText().toString().trim();
        // Only emptiness is checked: three spaces trim to an empty string and fail, while any
        // non-blank text passes.
        if (StringUtils.isEmpty(phone)) {
            Dialogs.showMessage(getActivity(), R.string.input_id_card);
            phoneInput.requestFocus();
            phoneInput.setSelection(phoneInput.getText().length());
            return false;
        }

        return true;
    }

    private TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                Task result = UserRequests.getCurrentUser();
                task.getOwnerQueue().addResult(result);
                task.getOwnerQueue().cancel();
            } else {
                // A value of 304 while no record is loaded shows a load-failure tip and returns
                // before the tag is examined.
                if (task.getValue() != null && task.getValue().equals(304) && identityInfo == null) {
                    Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.data_loading_failed));
                    return;
                }
                // Tag false carries a message in the key, tag true carries the Verification record
                // itself, and any other tag, including null, is ignored.
                if (task.getTag() != null) {
                    if (task.getTag().equals(false)) {
                        // 提示
                        Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    } else if (task.getTag().equals(true)) {
                        // 成功, 获取key中的身份信息,填充 identityInfo
                        identityInfo = (Verification) task.getKey();
                        return;
                    }
                }
            }
        }
    };

    @Override
    public void init(Object params) {
        // Without permission 1 the activity closes before any layout is inflated.
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        this.identityInfo = VerificationDao.loadProfile(UserSession.userId.longValue());
        // When nothing is stored locally the record is requested; the checks below read
        // identityInfo as it stands after requestIdentity returns, and a null record passes all of
        // them.
        if (identityInfo == null) {
            requestIdentity();
        }
        // idCardStatus 0 opens the VIdentity screen and closes this one; 2 closes it with an
        // already-verified tip; any other value falls through.
        if (identityInfo != null && identityInfo.idCardStatus == 0) {
            Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.prompt_lamp_wait));
            ActivityNavigator.getInstance().open(ViewType.VIdentity, getActivity(), null);
            getActivity().finish();
            return;
        } else if (identityInfo != null && identityInfo.idCardStatus == 2) {
            Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.user_had_identity));
            getActivity().finish();
            return;
        }

        // aliAuthStatus 2 also closes the page, even when idCardStatus let it through.
        if (identityInfo != null && identityInfo.aliAuthStatus == 2) {
            Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.user_had_alipayidentity));
            getActivity().finish();
            return;
        }
        // The layout must be inflated before bindViews, and bindViews must run before
        // showSavedPhone and bindClicks, which use the bound views.
        inflateLayout(R.layout.activity_identity_verifypage);
        bindViews();
        showSavedPhone();
        bindClicks();
    }
}
