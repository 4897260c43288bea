/*
 * Collects an account and password, validates them, and runs an account login on a background
 * thread, reporting the outcome through loginCallback. The constructor finds the views, wires the
 * listeners, then prefills from the stored user profile. It also asks for phone-state and storage
 * permissions and afterwards focuses the account box. A stored password is kept in savedPassword
 * while the box shows a mask, and typing in either box clears it, so the next submit sends and
 * checks what was typed. On success the page broadcasts and posts events, opens the main tab,
 * notifies the optional external callback with code 1 and closes itself together with its host
 * activity.
 */
package com.torleto.client.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.app.AppManager;
import com.torleto.client.data.user.UserProfile;
import com.torleto.client.net.LoginSession;
import com.torleto.client.platform.BRExt;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.events.piping.ThreadMode;
import com.torleto.platform.tools.ResUtils;

import app.callback.CodeCallback;
import app.callback.TripleCallback;
import app.json.CheckUtils;
import app.json.StringUtils;
import app.net.NetworkUtils;

/**
 * 账号登录页面
 */
public class AccountLoginPage extends DialogBaseController {

    private TextView submitButton;
    private EditText accountEdit;
    private EditText passwordEdit;
    private ImageView togglePasswordIcon;
    private ImageView clearAccountIcon;
    private ImageView clearPasswordIcon;
    private TextView forgetPwdText;
    /**
     * Values that doLogin sends; submitLogin fills them just before the login starts.
     */
    private String account;
    private String password;
    /**
     * Optional listener set through setCallback; onLoginSuccess calls it with code 1, and no
     * failure path calls it.
     */
    private CodeCallback callback;
    private UserProfile userInfo;
    /**
     * Password loaded from the profile. When it is non-empty, the box only shows the mask, this
     * value is sent instead of the box text, and password validation is skipped. Any edit in
     * either box resets it to empty.
     */
    private String savedPassword = "";

    boolean passwordVisible = false;
    /**
     * Copied from the profile's pinned flag on load and passed to loginByAccount; any change to
     * the password text sets it back to false.
     */
    private boolean passwordSet = false;

    public AccountLoginPage(BaseActivity activity) {
        super(activity);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 10) {
                    Object obj = msg.obj;
                    if (obj != null) {
                        String[] scanData = (String[]) obj;
                        if (scanData != null && scanData.length == 3) {
                            if (scanData[0] != null && scanData[1] != null && scanData[2] != null) {
                                accountEdit.setText(scanData[1]);
                                passwordEdit.setText(scanData[2]);
                                account = scanData[1];
                                password = scanData[2];
                                if (scanData[1] != null && scanData[1].length() >= 6 && scanData[2] != null && scanData[2].length() >= 6) {
                                    Intent intent = new Intent();
                                    intent.putExtra("nofince", 168);
                                    EventBus.getInstance().post(175, intent);
                                }
                            }
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };

        inflateLayout(R.layout.page_account_login);

        // initViews must run first because setupListeners and loadSavedAccount use the views it
        // finds. The listeners are attached before the prefill, so the prefill's setText calls
        // fire the text watchers, and loadSavedAccount sets its state after those calls for that
        // reason.
        initViews();
        setupListeners();
        loadSavedAccount();

        // The permission prompts are deferred by 1000 ms; whatever the outcome, the callback
        // ignores its arguments and opens the keyboard on the account box.
        PermissionRequest pr = PermissionRequest.create(getActivity());
        pr.withPhoneStateMessage();
        pr.withStorageMessage();
        pr.setCallback(new TripleCallback() {
            @Override
            public void onTriple(int action, Object value, Object checkResult, Object extraParam) {
                ResUtils.showKeyboard(getActivity(),accountEdit);
                accountEdit.requestFocus();
            }
        });
        pr.requestAfter(1000);

        // Registered in main-thread mode so that markFinished, which also finishes the activity,
        // runs there when event 168 arrives.
        EventRegistry eventListeners = new EventRegistry();
        eventListeners.register(168, ThreadMode.MAIN, new EventListener() {
            @Override
            public void onEvent(Integer eventCode, Object arg1, Object arg2) {
                if (eventCode == 168) {
                    markFinished();
                }
            }
        });
        registerPipeListener(eventListeners);
    }


    /**
     * Success path, reached from loginCallback with code 1 after the session is released. It sends
     * the authenticated broadcast with the "nofince" and "check" extras, posts event 169, opens
     * the main tab and tells the external callback. markFinished runs last so the earlier steps
     * still have the activity as context.
     */
    private void onLoginSuccess() {
        Intent intent = new Intent(BRExt.ACTION_APP_SERVICE);
        intent.putExtra("nofince", 168);
        intent.putExtra("check", true);
        BRExt.sendAuthenticated(getActivity(), intent);

        Intent intent2 = new Intent();
        intent2.putExtra("nofince", 168);
        EventBus.getInstance().post(169, intent2);

        AppManager.showMainTab(getContext());
        if (callback != null) callback.onCode(1, null);

        markFinished();
    }

    /**
     * Prefills from the stored user profile; does nothing when the account view is missing.
     */
    private void loadSavedAccount() {
        if (accountEdit != null) {
            // userInfo is assigned before any setText, so the account watcher, which tests
            // userInfo, already sees it: setting the account text below therefore also empties the
            // password box.
            userInfo = GroupDataManager.getUserProfile(null);
            if (userInfo != null) {
                if (userInfo.hometown != null) {
                    accountEdit.setText(userInfo.hometown);
                }
                if (passwordEdit != null) {
                    if (userInfo.school != null && ! StringUtils.isEmpty(userInfo.school)) {
                        // The mask goes in before savedPassword is set because this setText fires
                        // the password watcher, which empties savedPassword and resets
                        // passwordSet. Swapping the two lines would leave savedPassword empty, and
                        // submit would then treat the mask as the typed password.
                        passwordEdit.setText("***********");
                        savedPassword = userInfo.school;
                    }
                }
                // Also assigned after every setText for the same reason, since the password
                // watcher would reset it to false.
                passwordSet = userInfo.pinned;
            }
            // Both clear icons start hidden, except the account one when that box already has
            // focus; in that case its cursor also moves to the end of the prefilled text.
            clearPasswordIcon.setVisibility(View.GONE);
            if(!accountEdit.isFocused()){
                clearAccountIcon.setVisibility(View.GONE);
            }
            if(accountEdit.isFocused()){
                accountEdit.setSelection(accountEdit.getText().length());
                clearAccountIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One shared click listener dispatches on view id, while the text watchers and focus listeners
     * keep the clear icons and savedPassword in step with the two boxes.
     */
    private void setupListeners() {
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.login_psw_iv:
                        if (passwordVisible) {
                            passwordVisible = false;
                            togglePasswordIcon.setImageResource(R.drawable.login_eye_close);
                            // Masks the text, then puts the cursor back at the end; the else
                            // branch does the same for the visible mode and the open-eye icon.
                            passwordEdit.setInputType(129);
                            Editable pw_Etext = passwordEdit.getText();
                            Selection.setSelection(pw_Etext, pw_Etext.length());
                        } else {
                            passwordVisible = true;
                            togglePasswordIcon.setImageResource(R.drawable.login_eye_open);
                            passwordEdit.setInputType(0x90);
                            Editable pw_Etext = passwordEdit.getText();
                            Selection.setSelection(pw_Etext, pw_Etext.length());
                        }
                        break;
                    case R.id.login_account_clear:
                        accountEdit.setText("");
                        clearAccountIcon.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.login_password_clear:
                        passwordEdit.setText("");
                        // Clearing the password also drops the stored one, so the next submit
                        // validates and sends whatever is typed.
                        savedPassword = "";
                        clearPasswordIcon.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.forgot_password_text:
                        ActivityNavigator.getInstance().open(ViewType.VGetPwd, getActivity(), null);
                        break;
                    case R.id.btnLogin:
                        submitLogin();
                        break;
                }

            }
        };
        togglePasswordIcon.setOnClickListener(itemClick);
        clearAccountIcon.setOnClickListener(itemClick);
        clearPasswordIcon.setOnClickListener(itemClick);
        forgetPwdText.setOnClickListener(itemClick);
        submitButton.setOnClickListener(itemClick);

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any password change, including a programmatic setText, drops the stored password
                // and the pinned flag. The icon shows for any non-empty text, even spaces only,
                // regardless of focus.
                passwordSet = false;

                if (s == null || "".equals(s.toString())) {
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                }
                savedPassword = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || "".equals(s.toString())) {
                    clearAccountIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearAccountIcon.setVisibility(View.VISIBLE);
                }
                // Changing the account drops the stored password and, once a profile was loaded,
                // empties the password box, which in turn fires the password watcher.
                savedPassword = "";
                if (userInfo != null)
                    passwordEdit.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the icon follows the trimmed text, so a box holding only spaces shows
                // none; losing focus always hides it.
                if (hasFocus) {
                    String accout = passwordEdit.getText().toString().trim();
                    if (!"".equals(accout)) {
                        clearPasswordIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearPasswordIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String accout = accountEdit.getText().toString().trim();
                    if (!"".equals(accout)) {
                        clearAccountIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearAccountIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    clearAccountIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Hides the keyboard, validates, and picks the password to send. It starts the login only when
     * a network is available; otherwise it shows the wireless dialog and leaves the button
     * enabled.
     */
    private void submitLogin() {
        ResUtils.hideKeyboard((Activity) getActivity(), accountEdit);
        if (!validateInput())
            return;

        account = accountEdit.getText().toString();
        // A non-empty savedPassword wins over the box, which then only holds the mask. The values
        // read here are untrimmed, while validateInput checked trimmed copies.
        if (StringUtils.isEmpty(savedPassword))
            password = passwordEdit.getText().toString();
        else
            password = savedPassword;

        if (NetworkUtils.isNetworkAvailable()) {
            // Disabled against repeat submits; loginCallback enables it again on codes 2, 3 and 4,
            // while success closes the page.
            submitButton.setEnabled(false);
            doLogin();
        } else {
            DialogUtils.showWirelessDialog(getActivity());
        }
    }

    /**
     * Looks up the widgets in the inflated layout, so it must run after inflateLayout and before
     * any other setup.
     */
    void initViews() {
        submitButton = (TextView) findView(R.id.btnLogin);
        togglePasswordIcon = (ImageView) findView(R.id.login_psw_iv);
        forgetPwdText = (TextView) findView(R.id.forgot_password_text);
        accountEdit = (EditText) findView(R.id.et_account);
        passwordEdit = (EditText) findView(R.id.et_password);
        clearAccountIcon = (ImageView) findView(R.id.login_account_clear);
        clearPasswordIcon = (ImageView) findView(R.id.login_password_clear);
    }


    @Override
    public void create() {
        super.create();
    }

    /**
     * Ends the controller and finishes the host activity, so both closing paths, success and event
     * 168, also close the screen.
     */
    @Override
    public void markFinished() {
        super.markFinished();
        getActivity().finish();
    }



    /**
     * Checks the trimmed input in order and stops at the first failure, showing a message and
     * moving focus to that box. Example: account "abc12" has 5 characters and fails with
     * account_error2; an account of 6 or more characters must also pass isValidAccount.
     */
    boolean validateInput() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (account.length() < 6) {
            Dialogs.showMessage(getActivity(), R.string.account_error2);
            accountEdit.requestFocus();
            passwordEdit.clearFocus();
            return false;
        }
        if (!CheckUtils.isValidAccount(account)) {
            Dialogs.showMessage(getActivity(), R.string.account_error2);
            accountEdit.requestFocus();
            passwordEdit.clearFocus();
            return false;
        }
        // Password rules apply only when no stored password is in use: 6 to 16 trimmed characters,
        // then isValidPassword. A 17-character entry shows password_error, while a 5-character one
        // shows account_error.
        if (TextUtils.isEmpty(savedPassword)) {
            if (password.length() < 6) {
                Dialogs.showMessage(getActivity(), R.string.account_error);
                passwordEdit.requestFocus();
                accountEdit.clearFocus();
                return false;
            }
            if (password.length() > 16) {
                Dialogs.showMessage(getActivity(), R.string.password_error);
                passwordEdit.requestFocus();
                accountEdit.clearFocus();
                return false;
            }
            if (!CheckUtils.isValidPassword(password)) {
                Dialogs.showMessage(getActivity(), R.string.password_error);
                passwordEdit.requestFocus();
                accountEdit.clearFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Receives the session's result code, and every code first closes the tip dialog. Code 1
     * releases the session and runs the success path, 3 shows a network error, and 2 and 4 show
     * the server's message. The failure codes also release the session and enable submit again;
     * any other code only closes the tip dialog.
     */
    CodeCallback loginCallback = new CodeCallback() {
        @Override
        public void onCode(int code, Object result) {
            getTipDialog().cancel();
            if (code == 1) {
                LoginSession.release();
                onLoginSuccess();
            } else if (code == 3) {
                LoginSession.release();
                submitButton.setEnabled(true);
                getProgressDialog().cancel();
                SelectDialog2 dialog = getProgressDialog();
                dialog.setTitle(R.string.app_name);
                dialog.setIconType(DialogsIco.Logo);
                dialog.setCancelable(true);
                dialog.setButtons(DialogType.ok, null);
                dialog.setBodyTextRes(R.string.err_network);
                dialog.show();
            } else if (code == 2 || code == 4) {
                LoginSession.release();
                submitButton.setEnabled(true);
                getProgressDialog().cancel();
                SelectDialog2 dialog = getProgressDialog();
                dialog.setTitle(R.string.app_name);
                dialog.setIconType(DialogsIco.Logo);
                dialog.setCancelable(true);
                dialog.setButtons(DialogType.ok, null);
                // With no result the network error text is shown; a result whose text is empty
                // falls back to the invalid-password string.
                if (result == null) {
                    dialog.setBodyTextRes(R.string.err_network);
                } else {
                    String msg = result.toString();
                    if (StringUtils.isEmpty(msg))
                        msg = ResUtils.getString(R.string.err_invalid_password);
                    dialog.setBodyText(msg);
                }
                dialog.show();
            }
        }
    };

    /**
     * Shows the progress tip and creates the session with loginCallback before the worker thread
     * starts. loginByAccount then runs off the main thread with the values submitLogin picked and
     * the passwordSet flag.
     */
    void doLogin() {
        getTipDialog().setTitle(R.string.login_processing);
        getTipDialog().show();

        LoginSession.create(true, loginCallback);

        new Thread() {
            @Override
            public void run() {
                LoginSession.getInstance().loginByAccount(account, password, true, false, passwordSet, false, false);
            }
        }.start();
    }

    @Override
    public void init(Object bundle) {
    }

    /**
     * Lets the host switch submit on or off; it has no effect before the views are found.
     */
    public void setSubmitEnabled(boolean enabled) {
        if (submitButton != null) submitButton.setEnabled(enabled);
    }

    public void setCallback(CodeCallback callback) {
        this.callback = callback;
    }
}
