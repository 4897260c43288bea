/*
 * Binds a second phone number to the signed-in account. The user enters a six-character password,
 * the phone number and a six-character verification code. The get-code button first checks
 * password and phone, then shows bindProgress and asks VerificationCodeDialog to send a code; that
 * dialog's callback with requestId 1 closes the progress dialog. Submitting hides the keyboard,
 * checks all three fields and the network, disables the button and runs a TaskQueue. In its
 * request step the queue's listener calls bindPhone; in its result step it shows the returned
 * message and either enables the button again or closes the page.
 */
package com.torleto.client.ui.account;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.param.LoginTypeParams;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.VerificationCodeHelper;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.PwdEditText;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.VerificationCodeDialog;
import com.torleto.platform.tools.ResUtils;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.CheckUtils;
import app.net.NetworkUtils;

public class PhoneBindPage extends DialogBaseController {
    private PwdEditText pwdInput;
    private EditText phoneInput;
    private EditText codeInput;

    private TextView getCodeButton;
    private TextView submitButton;

    /**
     * Sends codes in the bind mode and is tied to getCodeButton; built in initCodeSender.
     */
    VerificationCodeDialog codeSender;
    /**
     * Shown by submitBind, cancelled by submitCallback's result step and by create.
     */
    LoadingDialog sendProgress;
    /**
     * Shown by the get-code click, cancelled when codeSender reports requestId 1 and by create.
     */
    LoadingDialog bindProgress;
    /**
     * Replaced with a fresh instance on every submission, filled from the current field values.
     */
    LoginTypeParams loginParams = null;

    public PhoneBindPage(BaseActivity activity) {
        super(activity);
    }

    private void initCodeSender() {
        this.codeSender = new VerificationCodeDialog(getActivity(), this.getCodeButton, VerificationCodeModelEnum.bind);
        this.codeSender.setCallback(new TripleCallback() {
            @Override
            public void onTriple(int requestId, Object key, Object value, Object tag) {
                // Only requestId 1 closes the progress dialog; other ids leave it open.
                if (requestId == 1) {
                    PhoneBindPage.this.bindProgress.cancel();
                }
            }
        });
    }

    private void bindClicks() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_back:
                        PhoneBindPage.this.getActivity().finish();
                        break;
                    case R.id.get_validate_code:
                        // A code is requested only when password and phone pass; the code field
                        // itself is not checked at this point.
                        if (PhoneBindPage.this.validateCodeAndPhone()) {
                            PhoneBindPage.this.showBindProgress();
                            PhoneBindPage.this.codeSender.reload();
                        }
                        break;
                    case R.id.verify_btn:
                        PhoneBindPage.this.onSubmitClick();
                        break;
                }
            }
        };
        findView(R.id.btn_back).setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void bindViews() {
        pwdInput = (PwdEditText) findView(R.id.pwd_passed_edt);  //第三方密码
        // Set up as plain text with length 6, matching the six-character password check in both
        // validators.
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
        pwdInput.setEditHint(R.string.input_third_paypassed_hint);
        pwdInput.setEditLength(6);
        phoneInput = (EditText) findView(R.id.phone_edt);
        codeInput = (EditText) findView(R.id.validate_code_edt);
        getCodeButton = (TextView) findView(R.id.get_validate_code);
        submitButton = (TextView) findView(R.id.verify_btn);
    }

    private void showBindProgress() {
        if (bindProgress == null) {
            this.bindProgress = getTipDialog();
            this.bindProgress.setTitle(R.string.data_committing);
            this.bindProgress.setCancelable(true);
            this.bindProgress.show();
        }
    }

    private void showSendProgress() {
        if (sendProgress == null) {
            this.sendProgress = getTipDialog();
            this.sendProgress.setTitle(R.string.data_loading);
            this.sendProgress.setCancelable(true);
            this.sendProgress.show();
        }
    }

    private void onSubmitClick() {
        //关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs a window token from a focused view; with nothing focused this
        // step is skipped.
        View v = getActivity().getCurrentFocus();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (validateAllInputs()) {
            if (NetworkUtils.isNetworkAvailable()) {
                submitButton.setEnabled(false);
                submitBind();
            } else {
                DialogUtils.showWirelessDialog(getActivity());
            }
        }
    }

    private TaskListener submitCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Request step: the account's own number comes from UserSession.userName, while the
            // new number and the code come from the trimmed fields.
            if (!task.fromHandler) {
                loginParams = new LoginTypeParams();
                loginParams.reset();
                loginParams.phone = UserSession.userName;
                loginParams.password = pwdInput.getEditText();
                loginParams.thirdPhone = phoneInput.getText().toString().trim();
                loginParams.code = codeInput.getText().toString().trim();
                Task loginResult = UserRequests.bindPhone(loginParams);
                // bindPhone's tag must be a non-null Boolean for this cast; the outcome is
                // rewrapped as a Task whose tag is true or false and whose key is bindPhone's key,
                // which the result step compares with equals.
                if ((Boolean) loginResult.getTag()) {
                    task.getOwnerQueue().addResult(new Task(true, loginResult.getKey()));
                    task.getOwnerQueue().cancel();
                } else {
                    task.getOwnerQueue().addResult(new Task(false, loginResult.getKey()));
                    task.getOwnerQueue().cancel();
                }
            } else {
                // Result step; sendProgress is non-null because submitBind shows it before
                // starting the queue.
                sendProgress.cancel();
                // false shows the message and enables the button for another attempt; true shows
                // the message and closes the page.
                if (task.getTag().equals(false)) {
                    // 提示
                    Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    submitButton.setEnabled(true);
                } else if (task.getTag().equals(true)) {
                    Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    getActivity().finish();
                    return;
                }
            }
        }
    };

    void submitBind() {
        showSendProgress();

        TaskQueue queue = new TaskQueue();
        queue.setConsumers(submitCallback, submitCallback);
        queue.start();
    }

    @Override
    public void create() {
        // Dismisses either progress dialog left over before the base controller creates the page.
        if (this.sendProgress != null) {
            this.sendProgress.cancel();
        }
        if (this.bindProgress != null) {
            this.bindProgress.cancel();
        }
        super.create();
    }

    boolean validateCodeAndPhone() {
        String pwd = pwdInput.getEditText();
        String phone = phoneInput.getText().toString().trim();
        // Length must be exactly 6, so "12345" and "1234567" both fail and move the cursor to the
        // end of the password field.
        if (pwd.length() != 6) {
            Dialogs.showMessage(getActivity(), R.string.input_six_pty);
            pwdInput.requestFocus();
            pwdInput.setSelection(pwdInput.getEditText().length());
            return false;
        }

        // Phone format is left to CheckUtils.isPhoneNumber; here the field only takes focus and
        // the cursor is not moved.
        if (!CheckUtils.isPhoneNumber(phone)) {
            Dialogs.showMessage(getActivity(), R.string.input_incorrect_phone);
            phoneInput.requestFocus();
            return false;
        }
        return true;
    }

    boolean validateAllInputs() {
        String pwd = pwdInput.getEditText();
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        if (pwd.length() != 6) {
            Dialogs.showMessage(getActivity(), R.string.input_six_pty);
            pwdInput.requestFocus();
            pwdInput.setSelection(pwdInput.getEditText().length());
            return false;
        }

        if (!CheckUtils.isPhoneNumber(phone)) {
            Dialogs.showMessage(getActivity(), R.string.input_incorrect_phone);
            phoneInput.requestFocus();
            return false;
        }

        // The code is trimmed first, so " 123456 " passes with length 6 while "12345" shows the
        // invalid-code tip.
        if (code.length() != 6) {
            Dialogs.showTipDialog(getActivity(), ResUtils.formatResString(R.string.invalid_se_code, new Object[]{}));
            codeInput.requestFocus();
            codeInput.setSelection(codeInput.getText().length());

            return false;
        }
        return true;
    }

    @Override
    public void init(Object params) {
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        // Order matters: views exist only after inflation, getCodeButton must be bound before
        // initCodeSender uses it, and codeSender must exist before a get-code click reaches
        // reload.
        inflateLayout(R.layout.activity_phone_bind);
        new VerificationCodeHelper();

        bindViews();
        initCodeSender();
        bindClicks();
    }
}
