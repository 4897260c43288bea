/*
 * Runs the registration form page inside the register activity. It binds the phone, password and
 * code fields, checks them, sends a verification code and submits the form. On submit it builds
 * one of two parameter objects, chosen by the activity's pendingFlag, then starts a TaskQueue. Its
 * submitCallback first builds the request task and queues the result, and a later handler call
 * acts on that result. On success with pendingFlag set, it clears the session and logs in through
 * LoginSession, which reports to progressCallback; otherwise it moves to page 5. init must run
 * first, because bindViews fills the view fields that the listeners and the code sender use.
 */
package com.torleto.client.ui.register;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.CheckUtils;
import app.json.JsonUtils;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.param.LoginTypeParams;
import com.torleto.client.model.param.OpenAppParam;
import com.torleto.client.model.param.OpenAppParams;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.net.LoginSession;
import com.torleto.client.api.UserRequests;
import com.torleto.client.ui.activity.UiNewRegisiterGroup;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.VerificationCodeHelper;
import com.torleto.platform.tools.ResUtils;

/**
 * A page controller hosted by UiNewRegisiterGroup; getActivity is overridden so every call reaches
 * that activity's shared fields (pendingFlag, groupInfo, groupTitle) without casting.
 */
public class RegisterFormPage extends DialogBaseController {

    EditText phoneInput;
    EditText passwordInput;
    EditText codeInput;
    ImageView clearPhoneButton;
    ImageView togglePasswordButton;
    ImageView clearPasswordButton;
    TextView sendCodeButton;
    TextView nextButton;
    TextView passwordHint;
    /**
     * Tracks which input type the password field currently has; only the toggle button's click
     * flips it.
     */
    private boolean passwordVisible = false;
    /**
     * Filled only in the non-pending branch of submitRegister and read later by submitCallback
     * when it builds the login-by-token request.
     */
    OpenAppParams registerInfo;
    /**
     * Created once in setupCodeSender, so repeated setup reuses the same sender and its countdown
     * state.
     */
    VerificationCodeHelper verifyCodeSender = null;
    /**
     * Filled only in the pending branch of submitRegister; submitCallback and the background login
     * thread both read it afterwards.
     */
    LoginTypeParams registerParam;

    public RegisterFormPage(UiNewRegisiterGroup activity) {
        super(activity);
    }

    /**
     * 提交注册表单
     */
    private void submitRegister() {
        // pendingFlag is set true by ThirdPartyLoginPage's login callback (code 5) and cleared by
        // this page's page listener when code 3 arrives with the value 4.
        if (getActivity().pendingFlag) {
            registerParam = new LoginTypeParams();
            registerParam.setThirdPhoneLogin();
            registerParam.password = phoneInput.getText().toString().trim();
            registerParam.thirdPhone = passwordInput.getText().toString().trim();
            registerParam.code = codeInput.getText().toString().trim();
        } else {
            registerInfo = new OpenAppParams();
            registerInfo.name = phoneInput.getText().toString().trim();
            // The trimmed phone text is also kept on the activity as groupTitle, for other pages
            // to read.
            getActivity().groupTitle = phoneInput.getText().toString().trim();
            registerInfo.pageName = codeInput.getText().toString().trim();
            registerInfo.title = passwordInput.getText().toString().trim();
            registerInfo.release();
            // groupInfo is dereferenced here, so it must already be set, either from the intent's
            // "obj" extra in setupCodeSender or by ThirdPartyLoginPage's callback.
            registerInfo.method = getActivity().groupInfo.method;
            registerInfo.openId = getActivity().groupInfo.openId;
            registerInfo.unionId = getActivity().groupInfo.unionId;
        }
        // A fresh queue is made for each submit; the same listener serves as both consumers and
        // tells the two calls apart by task.fromHandler.
        final TaskQueue registerTask = new TaskQueue();
        registerTask.setConsumers(submitCallback, submitCallback);
        registerTask.start();
    }

    /**
     * Two-phase listener: the call without fromHandler picks the request from pendingFlag, adds a
     * Task holding only its tag and key as the queue's result, and cancels the queue; the handler
     * call then branches on that tag, true for success and false for an error message.
     */
    private TaskListener submitCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                final Task resultTask;
                if (getActivity().pendingFlag) {
                    resultTask = UserRequests.updateNotifyState(registerParam);
                } else {
                    resultTask = UserRequests.loginByToken(registerInfo);
                }
                task.getOwnerQueue().addResult(new Task(resultTask.getTag(),
                        resultTask.getKey()));
                task.getOwnerQueue().cancel();
            } else if (task.getTag().equals(false)) {
                Dialogs.showTipDialog(getActivity(), task.getKey().toString());
            } else if (task.getTag().equals(true)) {
                // A success result only goes on when the network is reachable; otherwise the
                // wireless dialog is shown and nothing else happens.
                if (NetworkUtils.isNetworkAvailable()) {
                    if (getActivity().pendingFlag) {
                        // The old session is cleared before the new login, and the tip dialog
                        // stays up until progressCallback cancels it.
                        UserSession.clearSession(true);
                        getTipDialog().setTitle(R.string.later_login);
                        getTipDialog().show();
                        // LoginSession must be created with progressCallback before the thread
                        // calls getInstance, so that the login's outcome reaches this page.
                        LoginSession.create(true, progressCallback);
                        // The account login runs on a new thread, off the UI thread that delivered
                        // this callback.
                        new Thread() {
                            public void run() {
                                LoginSession.getInstance().loginByAccount(registerParam.password
                                        , registerParam.thirdPhone, true, false, false, true, false);
                            }
                        }.start();
                    } else {
                        getActivity().selectPage(5);
                    }
                } else {
                    DialogUtils.showWirelessDialog(getActivity());
                }
            }
        }
    };
    /**
     * Receives the login outcome: the tip dialog is always closed, codes 2, 3 and 4 return to page
     * 0, code 1 releases the session and finishes registration, and any other code only closes the
     * dialog.
     */
    CodeCallback progressCallback = new CodeCallback() {
        @Override
        public void onCode(int code, Object data) {
            getTipDialog().cancel();
            switch (code) {
                case 2:
                case 3:
                case 4:
                    getActivity().selectPage(0);
                    break;
                case 1:
                    LoginSession.release();
                    getActivity().finishRegistration();
                    break;
            }
        }
    };

    /**
     * 验证码发送器
     */
    private void setupCodeSender() {
        // groupInfo is replaced only when the "obj" extra is non-empty; otherwise whatever the
        // activity already holds is kept.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("obj"))) {
            getActivity().groupInfo = JsonUtils.parseObject(getIntent().getStringExtra("obj"),
                    OpenAppParam.class);
        }
        if (verifyCodeSender == null) {
            verifyCodeSender = new VerificationCodeHelper();
            verifyCodeSender.bindCodeView(sendCodeButton, false);
            verifyCodeSender.setCodeType(VerificationCodeModelEnum.reg);
            verifyCodeSender.setListener(new CodeCallback() {
                @Override
                public void onCode(int code, Object data) {
                    // Sender results: code 0 shows the data text, code 4 reports a bad phone
                    // number, and other codes are ignored.
                    if (code == 0) {
                        Dialogs.showTipDialog(getActivity(), data.toString());
                    } else if (code == 4) {
                        Dialogs.showMessage(getActivity(), R.string.bad_phone_number);
                    }
                }
            });
        }
        if (verifyCodeSender.isCounting()) {
        }
    }

    private void bindListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all clickable views and dispatches on the view id.
                switch (v.getId()) {
                    case R.id.back_icon:
                        getActivity().selectPage(0);
                        break;
                    case R.id.clear_phone_button:
                        phoneInput.setText("");
                        // The text watcher would also hide this button on empty text; hiding it
                        // here keeps the click's effect explicit.
                        clearPhoneButton.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.clear_password_button:
                        passwordInput.setText("");
                        clearPasswordButton.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.toggle_password_button:
                        if (passwordVisible) {
                            passwordVisible = false;
                            togglePasswordButton.setImageResource(R.drawable.notification_bar_default);
                            passwordInput.setInputType(0x00000081);
                            Editable etable = passwordInput.getText();
                            // After the input type changes, the cursor is put back at the end of
                            // the text so typing continues there.
                            Selection.setSelection(etable, etable.length());
                        } else {
                            passwordVisible = true;
                            togglePasswordButton.setImageResource(R.drawable.notification_bar_pressed);
                            passwordInput.setInputType(0x00000090);
                            Editable etable = passwordInput.getText();
                            Selection.setSelection(etable, etable.length());
                        }
                        break;
                    case R.id.send_code_button:
                        // The phone is checked and handed to the sender just before sending, so
                        // edits made after setup are used.
                        if (validatePhone()) {
                            verifyCodeSender.setPhone(phoneInput.getText().toString().trim());
                            verifyCodeSender.sendCode();
                        }
                        break;
                    case R.id.next_button:
                        // The whole form must pass validateForm before any request is built.
                        if (validateForm()) {
                            submitRegister();
                        }
                        break;
                }
            }
        };

        findView(R.id.back_icon).setOnClickListener(listener);
        clearPasswordButton.setOnClickListener(listener);
        clearPhoneButton.setOnClickListener(listener);
        togglePasswordButton.setOnClickListener(listener);
        sendCodeButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not implemented
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear and toggle buttons appear only while the password field has text, and
                // both hide together when it is emptied.
                if (s != null && !"".equals(s.toString())) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                    togglePasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                    togglePasswordButton.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Not implemented
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not implemented
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !"".equals(s.toString())) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Not implemented
            }
        });
        // The password hint is visible only while the password field has focus.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordHint.setVisibility(View.VISIBLE);
                } else {
                    passwordHint.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The page listener clears pendingFlag only when code 3 arrives with the Integer 4; the
        // next submit then builds registerInfo instead of registerParam.
        getActivity().setPageListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object data) {
                if (code == 3 && data instanceof Integer) {
                    if (((int) data) == 4) {
                        getActivity().pendingFlag = false;
                    }
                }
            }
        });
    }

    /**
     * Must run after inflateLayout in init, since findView looks up ids in the inflated page
     * layout.
     */
    private void bindViews() {
        phoneInput = (EditText) findView(R.id.phone_input);
        passwordInput = (EditText) findView(R.id.password_input);
        codeInput = (EditText) findView(R.id.code_input);
        clearPhoneButton = (ImageView) findView(R.id.clear_phone_button);
        togglePasswordButton = (ImageView) findView(R.id.toggle_password_button);
        clearPasswordButton = (ImageView) findView(R.id.clear_password_button);
        sendCodeButton = (TextView) findView(R.id.send_code_button);
        nextButton = (TextView) findView(R.id.next_button);
        passwordHint = (TextView) findView(R.id.password_hint);
    }

    @Override
    public UiNewRegisiterGroup getActivity() {
        return (UiNewRegisiterGroup) super.getActivity();
    }

    /**
     * Checks the trimmed phone text; on failure it shows the message and moves focus to the phone
     * field.
     */
    boolean validatePhone() {
        if (!CheckUtils.isPhoneNumber(phoneInput.getText().toString().trim())) {
            Dialogs.showMessage(getActivity(), R.string.bad_phone_number);
            phoneInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order: empty phone, empty password, phone format, password rule, then
     * code length exactly 6; the first failure shows its message, focuses that field and returns
     * false. Example: a valid phone and password with code "12345" (length 5) fails the last
     * check, shows the tip dialog and puts the cursor at position 5.
     */
    public boolean validateForm() {
        String phoneNum = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (StringUtils.isEmpty(phoneNum)) {
            Dialogs.showMessage(getActivity(), R.string.hint_register_phone);
            phoneInput.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(password)) {
            Dialogs.showMessage(getActivity(), R.string.hint_password);
            passwordInput.requestFocus();
            return false;
        }
        if (!CheckUtils.isPhoneNumber(phoneNum)) {
            Dialogs.showMessage(getActivity(), R.string.bad_phone_number);
            phoneInput.requestFocus();
            return false;
        }
        if (!CheckUtils.isValidPassword(password)) {
            Dialogs.showMessage(getActivity(), R.string.hint_password);
            passwordInput.requestFocus();
            return false;
        }
        if (code.length() != 6) {
            Dialogs.showTipDialog(getActivity(), ResUtils.formatResString(R.string.tip_register_code_error));
            codeInput.requestFocus();
            codeInput.setSelection(code.length());
            return false;
        }
        return true;
    }

    @Override
    public void init(Object data) {
        // Order matters: the layout is inflated, views are bound, then the code sender and the
        // listeners that use those views are set up.
        inflateLayout(R.layout.page_register_form);
        bindViews();
        setupCodeSender();
        bindListeners();
    }
}
