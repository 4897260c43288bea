/*
 * Lets the signed-in user change a password by entering the old password, the new one twice and a
 * six-character verification code. The send button validates the three password fields, then shows
 * a sending dialog and asks VerificationCodeDialog to reload; that dialog's callback with k equal
 * to 1 cancels the sending dialog. The submit button hides the keyboard, runs the full validation
 * including the code and a network check, disables itself and starts a TaskQueue. The background
 * branch fills requestModel and calls UserRequests.registerIm, and the handler branch closes the
 * progress dialog, shows the returned text and either finishes the activity or re-enables submit.
 */
package com.torleto.client.ui.account;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.CheckUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.param.OpenIdInfo;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.VerificationCodeHelper;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.widget.PwdEditText;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.VerificationCodeDialog;
import com.torleto.platform.tools.ResUtils;
import com.torleto.platform.ui.SuperActivity;

public class PasswordResetPage2 extends DialogBaseController {
    /**
     * Reused for every submit; each background run overwrites all five fields before the request.
     */
    private OpenIdInfo requestModel = new OpenIdInfo();
    VerificationCodeDialog verifyCodeSender;
    private PwdEditText pwdEdit;
    private PwdEditText newPwdEdit;
    private PwdEditText confirmPwdEdit;
    private EditText codeEdit;
    private TextView sendCodeButton;
    private TextView helpLink;
    private TextView submitButton;
    /**
     * Both loading dialogs are built on first use and then kept; create() cancels whichever of
     * them exist.
     */
    LoadingDialog submitDialog;
    LoadingDialog sendCodeDialog;
    private TaskListener submitCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (task.fromHandler) {
                submitDialog.cancel();
                // On failure the key holds the message and submit is re-enabled so the user can
                // retry; on success the message is shown and the page closes. Until one of these
                // arrives, the button stays disabled.
                if (task.getTag().equals(false)) {
                    Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    submitButton.setEnabled(true);
                } else if (task.getTag().equals(true)) {
                    Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    getActivity().finish();
                }
            } else {
                // The fields are read at request time, so the request carries whatever text the
                // inputs hold when the background branch runs.
                requestModel.name = VerificationDao.getName();
                requestModel.userName = UserSession.userName;
                requestModel.oldPassword = pwdEdit.getEditText();
                requestModel.newPassword = newPwdEdit.getEditText();
                requestModel.code = codeEdit.getText().toString().trim();
                Task result = UserRequests.registerIm(requestModel);
                // The result tag is unboxed as a Boolean, and its key is passed on unchanged in a
                // new Task with the same outcome, to be shown as text by the handler branch; in
                // both cases the queue is then cancelled.
                if ((Boolean) result.getTag()) {
                    task.getOwnerQueue().addResult(new Task(true, result.getKey()));
                    task.getOwnerQueue().cancel();
                } else {
                    task.getOwnerQueue().addResult(new Task(false, result.getKey()));
                    task.getOwnerQueue().cancel();
                }
            }
        }
    };

    private void initVerifyCodeSender() {
        // Built after initViews because the send button is handed to the dialog;
        // VerificationCodeModelEnum.uppwd is passed as its code mode.
        verifyCodeSender = new VerificationCodeDialog(getActivity(), sendCodeButton, VerificationCodeModelEnum.uppwd);
        verifyCodeSender.setCallback(new TripleCallback() {
            @Override
            public void onTriple(int k, Object v1, Object v2, Object v3) {
                if (k == 1) {
                    sendCodeDialog.cancel();
                }
            }
        });
    }

    private void bindClickListeners() {
        View.OnClickListener clickLis = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.bt_back: {
                        getActivity().finish();
                        break;
                    }
                    case R.id.submit_btn: {
                        onSubmitClick();
                        break;
                    }
                    case R.id.tv_send: {
                        // Only the password fields are checked before a code is sent; the code
                        // field itself is checked at submit.
                        if (validateInputs()) {
                            showSendCodeDialog();
                            verifyCodeSender.reload();
                        }

                        break;
                    }
                    // Leads to the VGetPwd page; the link is visible only for verified sessions.
                    case R.id.tv_mi: {
                        ActivityNavigator.getInstance().open(ViewType.VGetPwd, getActivity(), null);
                        break;
                    }
                }
            }
        };

        findView(R.id.bt_back).setOnClickListener(clickLis);
        sendCodeButton.setOnClickListener(clickLis);
        helpLink.setOnClickListener(clickLis);
        submitButton.setOnClickListener(clickLis);
    }

    private void initViews() {
        pwdEdit = (PwdEditText) findView(R.id.pwd_et);
        // All three password fields use a numeric input type and accept up to 20 characters,
        // although validation rejects anything longer than 16.
        pwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        pwdEdit.setEditHint(R.string.pwd_hint_old);
        pwdEdit.setEditLength(20);

        newPwdEdit = (PwdEditText) findView(R.id.new_pwd_et);
        newPwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        newPwdEdit.setEditHint(R.string.pwd_hint_new);
        newPwdEdit.setEditLength(20);

        confirmPwdEdit = (PwdEditText) findView(R.id.confirm_pwd_et);
        confirmPwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        confirmPwdEdit.setEditHint(R.string.pwd_hint_new_again);
        confirmPwdEdit.setEditLength(20);

        codeEdit = (EditText) findView(R.id.code_et);
        sendCodeButton = (TextView) findView(R.id.tv_send);
        submitButton = (TextView) findView(R.id.submit_btn);
        helpLink = (TextView) findView(R.id.tv_mi);
        if (UserSession.verified) {
            helpLink.setVisibility(View.VISIBLE);
        }
    }

    public PasswordResetPage2(SuperActivity activity) {
        super(activity);
    }

    /**
     * Creates, configures and shows the dialog only while the field is null; once it exists, later
     * calls leave it as it is.
     */
    private void showSendCodeDialog() {
        if (sendCodeDialog == null) {
            sendCodeDialog = getTipDialog();
            sendCodeDialog.setTitle(R.string.p_sending);
            sendCodeDialog.setCancelable(true);
            sendCodeDialog.show();
        }

    }

    /**
     * Same pattern as showSendCodeDialog, applied to the submit progress dialog.
     */
    private void showSubmitDialog() {
        if (submitDialog == null) {
            submitDialog = getTipDialog();
            submitDialog.setTitle(R.string.progress_cmp_p);
            submitDialog.setCancelable(true);
            submitDialog.show();
        }
    }

    private void onSubmitClick() {
        // Hides the soft keyboard from whichever view has focus before validation can show a
        // message.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Validation runs before the network check, so invalid input is reported even offline;
        // without a network the button is not disabled and no request starts.
        if (validateInputsWithCode() && NetworkUtils.isNetworkAvailable()) {
            submitButton.setEnabled(false);
            doSubmit();
        }
    }

    void doSubmit() {
        showSubmitDialog();
        TaskQueue queue = new TaskQueue();
        queue.setConsumers(submitCallback, submitCallback);
        queue.start();
    }

    /**
     * Cancels any loading dialog that exists before the base class handles create.
     */
    @Override
    public void create() {
        if (submitDialog != null) {
            submitDialog.cancel();
        }
        if (sendCodeDialog != null) {
            sendCodeDialog.cancel();
        }
        super.create();
    }

    /**
     * Checks the password fields in order and stops at the first failure, showing a message and
     * moving the cursor to the end of that field. The old password must have 6 to 16 characters: 5
     * or 17 characters both fail with pwd_min_six. For unverified sessions it must also equal
     * UserSession.userAvatar. The new password fails when it is longer than 16, when
     * ResUtils.toBoolean reports true for it, or when CheckUtils.isPassword rejects it, and it
     * must match the confirmation exactly.
     */
    boolean validateInputs() {
        String oldPwd = pwdEdit.getEditText();
        String newPwd = newPwdEdit.getEditText();
        String confirmPwd = confirmPwdEdit.getEditText();

        if (oldPwd.length() < 6) {
            Dialogs.showMessage(getActivity(), R.string.pwd_min_six);
            pwdEdit.requestFocus();
            pwdEdit.setSelection(pwdEdit.getEditText().length());
            return false;
        }
        if (oldPwd.length() > 16) {
            Dialogs.showMessage(getActivity(), R.string.pwd_min_six);
            pwdEdit.requestFocus();
            pwdEdit.setSelection(pwdEdit.getEditText().length());
            return false;
        }

        if (UserSession.verified == false && !(oldPwd.equals(UserSession.userAvatar))) {
            Dialogs.showMessage(getActivity(), R.string.wrong_pwd);
            pwdEdit.requestFocus();
            pwdEdit.setSelection(pwdEdit.getEditText().length());
            return false;
        }

        if (newPwd.length() > 16) {
            Dialogs.showMessage(getActivity(), R.string.new_pwd_min_six);
            newPwdEdit.requestFocus();
            newPwdEdit.setSelection(newPwdEdit.getEditText().length());
            return false;
        }

        if (ResUtils.toBoolean((Object) newPwd)) {
            Dialogs.showMessage(getActivity(), R.string.tip_set_pwd);
            newPwdEdit.requestFocus();
            newPwdEdit.setSelection(newPwdEdit.getEditText().length());
            return false;
        }

        if (!CheckUtils.isPassword(newPwd)) {
            Dialogs.showMessage(getActivity(), R.string.tip_valid_pwd);
            newPwdEdit.requestFocus();
            newPwdEdit.setSelection(newPwdEdit.getEditText().length());
            return false;
        }

        if (!newPwd.equals(confirmPwd)) {
            Dialogs.showMessage(getActivity(), R.string.pwd_not_match);
            confirmPwdEdit.requestFocus();
            confirmPwdEdit.setSelection(confirmPwdEdit.getEditText().length());
            return false;
        }
        return true;
    }

    /**
     * Runs the same checks as validateInputs in the same order and then checks the code, so a rule
     * changed in one method has to be repeated in the other to keep sending and submitting
     * consistent.
     */
    boolean validateInputsWithCode() {
        String oldPwd = pwdEdit.getEditText();
        String newPwd = newPwdEdit.getEditText();
        String confirmPwd = confirmPwdEdit.getEditText();
        // Trimmed, so surrounding spaces do not count toward the six characters checked below: "
        // 123456 " passes and "12345" fails.
        String code = codeEdit.getText().toString().trim();

        if (oldPwd.length() < 6) {
            Dialogs.showMessage(getActivity(), R.string.pwd_min_six);
            pwdEdit.requestFocus();
            pwdEdit.setSelection(pwdEdit.getEditText().length());
            return false;
        }
        if (oldPwd.length() > 16) {
            Dialogs.showMessage(getActivity(), R.string.pwd_min_six);
            pwdEdit.requestFocus();
            pwdEdit.setSelection(pwdEdit.getEditText().length());
            return false;
        }
        if (UserSession.verified == false && !(oldPwd.equals(UserSession.userAvatar))) {
            Dialogs.showMessage(getActivity(), R.string.wrong_pwd);
            pwdEdit.requestFocus();
            pwdEdit.setSelection(pwdEdit.getEditText().length());
            return false;
        }

        if (newPwd.length() > 16) {
            Dialogs.showMessage(getActivity(), R.string.new_pwd_min_six);
            newPwdEdit.requestFocus();
            newPwdEdit.setSelection(newPwdEdit.getEditText().length());
            return false;
        }
        if (ResUtils.toBoolean((Object) newPwd)) {
            Dialogs.showMessage(getActivity(), R.string.tip_set_pwd);
            newPwdEdit.requestFocus();
            newPwdEdit.setSelection(newPwdEdit.getEditText().length());
            return false;
        }
        if (!CheckUtils.isPassword(newPwd)) {
            Dialogs.showMessage(getActivity(), R.string.tip_valid_pwd);
            newPwdEdit.requestFocus();
            newPwdEdit.setSelection(newPwdEdit.getEditText().length());
            return false;
        }
        if (!newPwd.equals(confirmPwd)) {
            Dialogs.showMessage(getActivity(), R.string.pwd_not_match);
            confirmPwdEdit.requestFocus();
            confirmPwdEdit.setSelection(confirmPwdEdit.getEditText().length());
            return false;
        }
        // the verification code has exactly six characters
        if (code.length() != 6) {
            Dialogs.showTipDialog(getActivity(), ResUtils.formatResString(R.string.tip_code, new Object[]{}));
            codeEdit.requestFocus();
            codeEdit.setSelection(codeEdit.getText().length());
            return false;
        }
        return true;
    }

    @Override
    public void init(Object param) {
        // Without permission 1 the activity closes before the layout is inflated.
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        inflateLayout(R.layout.r_account_password_reset2);
        VerificationCodeHelper verificationCodeHelper = new VerificationCodeHelper();
        // initViews must come first, because initVerifyCodeSender needs sendCodeButton and
        // bindClickListeners attaches to the views it finds.
        initViews();
        initVerifyCodeSender();
        bindClickListeners();
    }
}
