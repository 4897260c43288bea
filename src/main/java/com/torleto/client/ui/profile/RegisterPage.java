/*
 * Registers a new account from a phone number, a password and a six-digit verification code, then
 * logs in with the same credentials. create clears the session and opens the login tag. init binds
 * views, prepares codeSender, attaches listeners and schedules a permission request. The next
 * button validates with checkRegisterInput and starts a TaskQueue whose one registerCallback both
 * sends UserRequests.register and, on its handler pass, acts on the result. A successful
 * registration starts a LoginSession login on a new thread, and loginCallback either finishes
 * through finishRegister or goes back to the login tag.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.app.AppManager;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.param.LoginTypeParams;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.net.LoginSession;
import com.torleto.client.api.UserRequests;
import com.torleto.client.platform.BRExt;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.VerificationCodeHelper;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;
import app.json.CheckUtils;
import app.json.StringUtils;
import app.net.NetworkUtils;
import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;

public class RegisterPage extends DialogBaseController {
    public EditText phoneInput;

    private TextView nextButton;
    private EditText passwordInput;
    private EditText codeInput;
    private ImageView clearPasswordIcon;
    private ImageView clearPhoneIcon;
    private ImageView passwordToggleIcon;
    /**
     * Loading dialog shown while registering. It is set the first time showProgress runs and
     * canceled in the handler pass of registerCallback.
     */
    LoadingDialog progressDialog;
    private boolean passwordVisible = false;
    /**
     * Created in sendVerificationCode before the listeners are bound, because the send-code click
     * calls it.
     */
    VerificationCodeHelper codeSender = null;
    private TextView sendCodeButton;

    public RegisterPage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Runs super.create first, then clears the session with the true flag; the same call is made
     * again before the login that follows registration.
     */
    @Override
    public void create() {
        super.create();
        UserSession.clearSession(true);
        TagNavigator.openTag(getActivity(), ServerTag.open_login, null);
    }

    /**
     * Gate for sending a code: the password must be non-empty before the phone format is checked,
     * so sending needs both fields. Example: a valid phone with an empty password stops at the
     * first check and focuses the password with the caret at its end.
     */
    boolean checkPhoneInput() {
        String password = this.passwordInput.getText().toString().trim();
        String phone = this.phoneInput.getText().toString().trim();
        if (StringUtils.isEmpty(password)) {
            Dialogs.showMessage(this.getActivity(), R.string.password_tip);
            this.passwordInput.requestFocus();
            this.passwordInput.setSelection(this.passwordInput.getText().length());
            return false;
        } else if (!CheckUtils.isPhone(phone)) {
            Dialogs.showMessage(this.getActivity(), R.string.phone_false);
            this.phoneInput.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops at the first failure: empty phone, empty password (raw text), phone format, password
     * format (trimmed), then code length. The code must be exactly 6 characters after trimming, so
     * "12345" or "1234567" shows the code_length tip and focuses the code field.
     */
    public boolean checkRegisterInput() {
        String code = this.codeInput.getText().toString().trim();
        if (StringUtils.isEmpty(this.phoneInput.getText().toString())) {
            Dialogs.showMessage(this.getActivity(), R.string.empty_phone);
            this.phoneInput.requestFocus();
            return false;
        } else if (StringUtils.isEmpty(this.passwordInput.getText().toString())) {
            Dialogs.showMessage(this.getActivity(), R.string.password_tip);
            this.passwordInput.requestFocus();
            return false;
        } else if (!CheckUtils.isPhone(this.phoneInput.getText().toString().trim())) {
            Dialogs.showMessage(this.getActivity(), R.string.phone_false);
            this.phoneInput.requestFocus();
            return false;
        } else if (!CheckUtils.isPassword(this.passwordInput.getText().toString().trim())) {
            Dialogs.showMessage(this.getActivity(), R.string.password_tip);
            this.passwordInput.requestFocus();
            return false;
        } else if (code.length() != 6) {
            Dialogs.showTipDialog(getActivity(), ResUtils.formatResString(R.string.code_length, new Object[0]));
            this.codeInput.requestFocus();
            this.codeInput.setSelection(this.codeInput.getText().length());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Disables the next button, so no second registration starts until the handler pass enables it
     * again. The same listener fills both consumer roles and tells them apart by task.fromHandler.
     */
    private void startRegister() {
        this.showProgress();
        this.nextButton.setEnabled(false);
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumers(this.registerCallback, this.registerCallback);
        taskQueue.start();
    }

    /**
     * A field initializer, so it exists before any click can reach startRegister.
     */
    private TaskListener registerCallback = new TaskListener() {

        @Override
        public void onTaskDone(Task task) {
            // Request pass: builds phone-login parameters from the trimmed fields and calls
            // UserRequests.register. It then adds a new Task with the result's tag and key to the
            // owner queue and cancels the queue.
            if (!task.fromHandler) {
                LoginTypeParams loginParams = new LoginTypeParams();
                loginParams.setThirdPhoneLogin();
                loginParams.thirdPhone = phoneInput.getText().toString().trim();
                loginParams.password = passwordInput.getText().toString().trim();
                loginParams.code = codeInput.getText().toString().trim();
                Task result = UserRequests.register(loginParams);
                task.getOwnerQueue().addResult(new Task(result.getTag(), result.getKey()));
                task.getOwnerQueue().cancel();
            } else {
                // Handler pass: a false tag shows the key's text as the error, and a true tag goes
                // on to login.
                progressDialog.cancel();
                nextButton.setEnabled(true);
                // A tag that is neither false nor true only closes the dialog and enables the
                // button again.
                if (task.getTag().equals(false)) {
                    Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                } else if (task.getTag().equals(true)) {
                    // Without a network only the wireless dialog is shown; with one, the method
                    // returns before reaching it.
                    if (NetworkUtils.isNetworkAvailable()) {
                        UserSession.clearSession(true);
                        getTipDialog().setTitle(R.string.loging_and_load);
                        getTipDialog().show();
                        // The callback is registered with create before the login thread starts,
                        // since loginCallback is what ends this page.
                        LoginSession.create(true, loginCallback);
                        new Thread() {
                            public void run() {
                                // Runs on a new Thread and logs in with the same trimmed phone and
                                // password that were just registered.
                                LoginSession.getInstance().loginByAccount(phoneInput.getText().toString().trim(), passwordInput.getText().toString().trim(), true, false, false, true, false);
                            }
                        }.start();
                        return;
                    }
                    DialogUtils.showWirelessDialog(getActivity());
                }

            }
        }
    };
    /**
     * Code 1 releases LoginSession and completes registration. Codes 2, 3 and 4 reopen the login
     * tag and close this page. Any other code only closes the tip dialog.
     */
    CodeCallback loginCallback = new CodeCallback() {
        @Override
        public void onCode(int code, Object object) {
            getTipDialog().cancel();
            if (code == 1) {
                LoginSession.release();
                finishRegister();
            } else if (code == 2 || code == 3 || code == 4) {
                TagNavigator.openTag(getActivity(), ServerTag.open_login, null);
                getActivity().finish();
            }
        }
    };

    /**
     * Announces the login twice, both times carrying "nofince" 168: once through
     * BRExt.sendAuthenticated with the "check" flag, and once as EventBus event 169. It then opens
     * the main tab and closes this activity.
     */
    private void finishRegister() {
        Intent intent = new Intent(BRExt.ACTION_APP_SERVICE);
        intent.putExtra("nofince", 168);
        intent.putExtra("check", true);
        BRExt.sendAuthenticated(getActivity(), intent);
        Intent tmp = new Intent();
        tmp.putExtra("nofince", 168);
        EventBus.getInstance().post(169, tmp);
        AppManager.showMainTab(this.getContext());
        getActivity().finish();
    }

    /**
     * Only prepares codeSender, creating it once, binding it to sendCodeButton and giving it the
     * reg code type. The code itself is sent from the click handler after checkPhoneInput passes.
     * The listener shows code 0's object text as a tip and shows code 4 as the phone_false
     * message; it ignores other codes.
     */
    private void sendVerificationCode() {
        if (codeSender == null) {
            codeSender = new VerificationCodeHelper();
            codeSender.bindCodeView(sendCodeButton, true);
            codeSender.setCodeType(VerificationCodeModelEnum.reg);
            codeSender.setListener(new CodeCallback() {
                @Override
                public void onCode(int code, Object object) {
                    if (code == 0) {
                        Dialogs.showTipDialog(getActivity(), object.toString());
                    } else if (code == 4) {
                        Dialogs.showMessage(getActivity(), R.string.phone_false);
                    }
                }
            });
        }
        if (codeSender.isCounting()) {

        }
    }

    /**
     * bindViews must run before sendVerificationCode, which binds sendCodeButton.
     * sendVerificationCode must run before bindListeners, whose send-code click uses codeSender.
     */
    @Override
    public void init(Object obj) {
        this.inflateLayout(R.layout.page_register);
        this.bindViews();
        sendVerificationCode();
        bindListeners();
        // The permission request for phone state and storage is scheduled with requestAfter(1000L)
        // instead of being made at once.
        PermissionRequest request = PermissionRequest.create(this.getActivity());
        request.withPhoneStateMessage();
        request.withStorageMessage();
        request.setCallback(new TripleCallback() {
            @Override
            public void onTriple(int code, Object obj1, Object obj2, Object obj3) {
            }
        });
        request.requestAfter(1000L);
    }

    private void bindViews() {
        this.nextButton = (TextView) this.findView(R.id.step_next_btn);
        this.phoneInput = (EditText) this.findView(R.id.input_et_phone);
        this.passwordInput = (EditText) this.findView(R.id.input_et_password);
        this.clearPasswordIcon = (ImageView) this.findView(R.id.login_iv_clear_pw);
        this.clearPhoneIcon = (ImageView) this.findView(R.id.login_iv_clear_phone);
        passwordToggleIcon = (ImageView) this.findView(R.id.login_iv_switch_showpw);
        codeInput = (EditText) this.findView(R.id.input_et_code);
        sendCodeButton = (TextView) this.findView(R.id.input_get_code_btn);
    }

    /**
     * Configures and shows the dialog only on the first call, while progressDialog is still null.
     */
    private void showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = this.getTipDialog();
            this.progressDialog.setTitle(R.string.time_and_number_loads);
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
        }
    }

    private void bindListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.step_next_btn:
                        if (checkRegisterInput()) {
                            startRegister();
                        }
                        break;
                    // Sends only when checkPhoneInput passes, then moves focus to the code field
                    // with the caret at its end.
                    case R.id.input_get_code_btn:
                        if (checkPhoneInput()) {
                            codeSender.setPhone(phoneInput.getText().toString().trim());
                            codeSender.sendCode();
                            codeInput.requestFocus();
                            codeInput.setSelection(codeInput.getText().length());
                        }
                        break;
                    case R.id.login_iv_clear_pw:
                        passwordInput.setText("");
                        clearPasswordIcon.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.login_iv_clear_phone:
                        phoneInput.setText("");
                        clearPhoneIcon.setVisibility(View.INVISIBLE);
                        break;
                    // setInputType can move the caret, so both branches put it back at the end of
                    // the password.
                    case R.id.login_iv_switch_showpw:
                        if (passwordVisible) {
                            passwordVisible = false;
                            passwordToggleIcon.setImageResource(R.drawable.login_icon_pwd_toggle_close);
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            Editable etable = passwordInput.getText();
                            Selection.setSelection(etable, etable.length());
                        } else {
                            passwordVisible = true;
                            passwordToggleIcon.setImageResource(R.drawable.login_icon_pwd_toggle_open);
                            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            Editable etable = passwordInput.getText();
                            Selection.setSelection(etable, etable.length());
                        }
                        break;
                }
            }
        };
        this.clearPasswordIcon.setOnClickListener(clickListener);
        this.clearPhoneIcon.setOnClickListener(clickListener);
        this.passwordToggleIcon.setOnClickListener(clickListener);
        this.nextButton.setOnClickListener(clickListener);
        this.sendCodeButton.setOnClickListener(clickListener);
        // The watchers show a clear icon for any text, spaces included, while the focus listeners
        // below trim before deciding.
        this.passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !"".equals(s.toString())) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        this.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !"".equals(s.toString())) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Losing focus always hides the clear icon, whatever the field holds.
        this.passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (!"".equals(passwordInput.getText().toString().trim())) {
                        clearPasswordIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearPasswordIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        this.phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (!"".equals(phoneInput.getText().toString().trim())) {
                        clearPhoneIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearPhoneIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    clearPhoneIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

}
