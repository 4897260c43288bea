/*
 * Runs a password login screen. It fills the account and password boxes from a stored user
 * profile, checks the input, and starts an account login on a background thread or a QQ or WeChat
 * token login. Each login path first registers loginCallback through LoginSession.create. That
 * callback closes the progress dialog and, depending on the result code, opens the main screen,
 * shows an error, or moves on to phone binding or registration. The text watchers, click handler
 * and callback share cachedPassword, accountVerified and loginInProgress, so the order of text
 * updates matters. QQ results arrive through onActivityResult and WeChat results through a pipe
 * event, and both end in thirdLogin.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.AppConstants;
import com.torleto.client.app.AppConfig;
import com.torleto.client.app.AppRuntime;
import com.torleto.client.data.user.UserProfile;
import com.torleto.client.net.LoginSession;
import com.torleto.client.model.param.OauthParams;
import com.torleto.client.model.param.ThirdUserInfo;
import com.torleto.client.platform.BRExt;
import com.torleto.client.platform.share.TencentShare;
import com.torleto.client.platform.share.EmptyUiListener;
import com.torleto.client.platform.timer.UiTimer;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.ServerTagDispatcher;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewParams;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.dialog.MessageDialog;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.PipeBus;
import com.torleto.platform.events.piping.PipeListener;
import com.torleto.platform.events.piping.PipeSubscriber;
import com.torleto.platform.events.piping.ThreadMode;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.AppUtils;
import com.dravirix.packet.wxapi.WxApiHelper;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.CheckUtils;
import app.json.JsonUtils;
import app.json.StringUtils;
import app.net.NetworkUtils;

/**
 * Dialog-style controller. The host activity drives it through init, markResumed, onKeyDown and
 * onActivityResult.
 */
public class PasswordLoginView extends DialogBaseController {
    private ImageView clearPwdButton;
    private LinearLayout thirdPartyLayout;
    private LinearLayout wechatLayout;
    private LinearLayout qqLayout;
    /**
     * Profile read from GroupDataManager on each load. When it is non-null, editing the account
     * box also wipes the password box.
     */
    private UserProfile savedAccount;
    private ImageView pwdToggleButton;
    private TextView loginButton;
    private TextView phoneLoginLink;
    private TextView smsLoginLink;
    private TextView forgotPwdLink;
    private TextView agreementText;
    private EditText accountEdit;
    private EditText passwordEdit;
    private String loginAccount;
    private String loginPassword;
    private ImageView clearAccountButton;
    /**
     * Stored password that is sent in place of the masked text. It is empty when the user has
     * typed or cleared a password, and loginClicked and checkInput both treat empty as "use what
     * is typed".
     */
    private String cachedPassword = "";
    boolean pwdVisible = false;
    /**
     * Value from the stored profile's pinned flag, passed to loginByAccount. Any change to the
     * password text resets it to false.
     */
    private boolean accountVerified = false;
    /**
     * True for two seconds after the first back press. exitHandler clears it when message 1
     * arrives.
     */
    private boolean exitPending = false;
    /**
     * Boolean held as an Object. thirdLogin sets it to true, and callback codes 1 to 4 set it back
     * to false. While it is true, further token logins are ignored.
     */
    private Object loginInProgress = false;
    private LinkTagHandler textTagHelper = null;
    FaceImageGetter faceImageGetter = null;

    // Handles the result codes reported by the login manager
    CodeCallback loginCallback = new CodeCallback() {
        @Override
        public void onCode(int code, Object result) {
            // Runs for every code, including unknown ones, so the spinner from startLogin never
            // stays up after a result.
            PasswordLoginView.this.getProgressDialog().cancel();
            // Shared false value that codes 1 to 4 store into loginInProgress so a later
            // third-party login can start.
            Boolean done = false;
            switch (code) {
                case 1:
                    {
                        PasswordLoginView.this.loginInProgress = done;
                        LoginSession.release();
                        PasswordLoginView.this.onLoginSuccess();
                        break;
                    }
                // Failure codes. The login button is re-enabled and the shared message dialog is
                // reused: it is cancelled first so a dialog still showing is dismissed before the
                // new text is set.
                case 2:
                case 4:
                    {
                        PasswordLoginView.this.loginInProgress = done;
                        LoginSession.release();
                        PasswordLoginView.this.loginButton.setEnabled(true);
                        PasswordLoginView.this.getMessageDialog().cancel();
                        MessageDialog dialog = PasswordLoginView.this.getMessageDialog();
                        dialog.setTitle(2131690110);
                        dialog.setIcon(DialogsIco.Logo);
                        dialog.setCancelable(true);
                        dialog.setButtonType(DialogType.ok, null);
                        // A null result gets one fixed message, and a result whose text is empty
                        // gets another. Otherwise the result's own text is shown, for example a
                        // server message string.
                        if (result == null) {
                            dialog.setMessage(2131690286);
                        } else {
                            dialog.setMessage(StringUtils.isEmpty(result.toString()) ? AppUtils.getString(2131690282) : result.toString());
                        }
                        dialog.show();
                        break;
                    }
                case 3:
                    {
                        PasswordLoginView.this.loginInProgress = done;
                        LoginSession.release();
                        PasswordLoginView.this.loginButton.setEnabled(true);
                        PasswordLoginView.this.getMessageDialog().cancel();
                        MessageDialog dialog = PasswordLoginView.this.getMessageDialog();
                        dialog.setTitle(2131690110);
                        dialog.setIcon(DialogsIco.Logo);
                        dialog.setCancelable(true);
                        dialog.setButtonType(DialogType.ok, null);
                        dialog.setMessage(2131690286);
                        dialog.show();
                        break;
                    }
                // Third-party account that needs a phone number. The result is handed over as JSON
                // to the bind screen and this page closes; loginInProgress is not reset here
                // because the activity finishes.
                case 5:
                    ViewNavigator.getInstance()
                            .open(ViewType.VThirdPhoneBind, PasswordLoginView.this.getContext(), ViewParams.ofJson(JsonUtils.toJson(result)));
                    LoginSession.release();
                    PasswordLoginView.this.getActivity().finish();
                    break;
                // Registration is needed. A ThirdUserInfo without user info opens registration
                // with mode 0. One with nickname, sex above zero, avatar URL and birthday above
                // zero gets mode 2. One missing any of these gets mode 1. Any other result passes
                // the typed account (trimmed) and password instead.
                case 6:
                    if (result instanceof ThirdUserInfo) {
                        ThirdUserInfo userInfo = (ThirdUserInfo) result;
                        if (!userInfo.hasUserInfo()) {
                            ServerTagDispatcher.dispatch(PasswordLoginView.this.getActivity(), ServerTag.open_reg,
                                    ViewParams.ofRegister(0, 0, JsonUtils.toJson(result)));
                        } else if (!StringUtils.isEmpty(userInfo.nickName) && userInfo.sex > 0 && !StringUtils.isEmpty(userInfo.avatarUrl) && userInfo.birthday > 0L) {
                            ServerTagDispatcher.dispatch(PasswordLoginView.this.getActivity(), ServerTag.open_reg,
                                    ViewParams.ofRegister(0, 2, JsonUtils.toJson(result)));
                        } else {
                            ServerTagDispatcher.dispatch(PasswordLoginView.this.getActivity(), ServerTag.open_reg,
                                    ViewParams.ofRegister(0, 1, JsonUtils.toJson(result)));
                        }
                    } else {
                        ServerTagDispatcher.dispatch(PasswordLoginView.this.getActivity(), ServerTag.open_reg,
                                ViewParams.ofAccount(PasswordLoginView.this.accountEdit.getText().toString().trim(),
                                PasswordLoginView.this.passwordEdit.getText().toString()));
                    }
                    LoginSession.release();
                    PasswordLoginView.this.getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only message 1 is handled. onKeyDown sends it two seconds after the first back press to end
     * the exit window.
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                PasswordLoginView.this.exitPending = false;
            }
        }
    };

    public PasswordLoginView(BaseActivity activity) {
        super(activity);
    }

    private MessageDialog messageDialog;

    /** The login failure dialog, made once per page. */
    MessageDialog getMessageDialog() {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(getContext());
        }
        return messageDialog;
    }

    /**
     * Announces the login by an authenticated broadcast and a pipe event 169, both carrying extra
     * value 168, then opens the main screen and closes this activity.
     */
    private void onLoginSuccess() {
        Intent intent = new Intent(BRExt.ACTION_APP_SERVICE);
        intent.putExtra("nofince", 168);
        intent.putExtra("check", true);
        BRExt.sendAuthenticated(getActivity(), intent);
        Intent eventIntent = new Intent();
        eventIntent.putExtra("nofince", 168);
        PipeBus.getInstance().post(169, eventIntent);
        AppRuntime.startMain(getContext());
        getActivity().finish();
    }

    /**
     * Refills the boxes from the stored profile; it is called from init and again on every resume.
     * setText fires the text watchers synchronously, and those watchers clear cachedPassword and
     * accountVerified. That is why both are assigned after the text is set: setting them first
     * would be wiped by the watchers.
     */
    private void loadSavedAccount() {
        if (this.accountEdit != null) {
            UserProfile account = GroupDataManager.getUserProfile(null);
            savedAccount = account;
            if (account != null) {
                // The profile's hometown field supplies the account text shown in the box.
                String userName = account.hometown;
                if (userName != null) {
                    this.accountEdit.setText(userName);
                }
                if (passwordEdit != null) {
                    // The profile's school field holds the stored password that is kept in
                    // cachedPassword.
                    String password = savedAccount.school;
                    if (password != null && !StringUtils.isEmpty(password)) {
                        // Show a mask instead of the stored password
                        passwordEdit.setText("***********");
                        cachedPassword = savedAccount.school;
                    }
                }
                accountVerified = savedAccount.pinned;
            }
            // The password clear button is always hidden after a reload. The account clear button
            // shows only when the account box has focus, and the cursor is then moved to the end.
            clearPwdButton.setVisibility(View.GONE);
            if (!this.accountEdit.isFocused()) {
                clearAccountButton.setVisibility(View.GONE);
            }
            if (this.accountEdit.isFocused()) {
                EditText accountEdit = this.accountEdit;
                accountEdit.setSelection(accountEdit.getText().length());
                clearAccountButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListeners() {
        // One listener serves every button; it switches on the view id assigned in bindUIContext.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case 2131296446:
                        {
                            // QQ login registers the callback before the SDK opens, because the
                            // answer comes back later through onActivityResult and thirdLogin.
                            LoginSession.create(true, PasswordLoginView.this.loginCallback);
                            PasswordLoginView.this.setLoginEnabled(false);
                            TencentShare.getInstance().login(PasswordLoginView.this.getActivity());
                            break;
                        }
                    case 2131296460:
                        // WeChat login only disables the buttons and sends the auth request. The
                        // result comes back as pipe event 170 handled in registerThirdLoginEvents.
                        // If WeChat is missing, only a toast is shown.
                        if (WxApiHelper.isWeChatInstalled(PasswordLoginView.this.getContext())) {
                            PasswordLoginView.this.setLoginEnabled(false);
                            WxApiHelper.sendLoginAuth(PasswordLoginView.this.getContext());
                            break;
                        }
                        Dialogs.toast(PasswordLoginView.this.getContext(), 2131690542);
                        break;
                    case 2131296585:
                        PasswordLoginView.this.loginClicked();
                        break;
                    case 2131296857:
                        {
                            // Toggles between masked and plain password display. After the input
                            // type changes, the cursor is put back at the end of the text; for
                            // example, with "abc12345" typed, the selection lands at 8.
                            PasswordLoginView loginView = PasswordLoginView.this;
                            if (loginView.pwdVisible) {
                                loginView.pwdVisible = false;
                                loginView.pwdToggleButton.setImageResource(2131231306);
                                // 129 is the platform's text input class combined with the
                                // password variation, which masks characters.
                                PasswordLoginView.this.passwordEdit.setInputType(129);
                                Editable text = PasswordLoginView.this.passwordEdit.getText();
                                Selection.setSelection(text, text.length());
                                break;
                            }
                            loginView.pwdVisible = true;
                            loginView.pwdToggleButton.setImageResource(2131231307);
                            PasswordLoginView.this.passwordEdit.setInputType(144);
                            Editable text = PasswordLoginView.this.passwordEdit.getText();
                            Selection.setSelection(text, text.length());
                            break;
                        }
                    case 2131297426:
                        ViewNavigator.getInstance().open(ViewType.VGetPwd, PasswordLoginView.this.getActivity(), null);
                        break;
                    // Clearing the password also drops the stored password, so the next login uses
                    // what is typed.
                    case 2131297427:
                        {
                            PasswordLoginView.this.passwordEdit.setText("");
                            PasswordLoginView.this.cachedPassword = "";
                            PasswordLoginView.this.clearPwdButton.setVisibility(View.INVISIBLE);
                            break;
                        }
                    case 2131297429:
                        PasswordLoginView.this.accountEdit.setText("");
                        PasswordLoginView.this.clearAccountButton.setVisibility(View.INVISIBLE);
                        break;
                    // Both phone-login links open the SMS login page and close this one.
                    case 2131297534:
                    case 2131297535:
                        ViewNavigator.getInstance().open(ViewType.VPhoneMsgLogin, PasswordLoginView.this.getActivity(), null);
                        PasswordLoginView.this.getActivity().finish();
                        break;
                    default:
                        break;
                }
            }
        };
        pwdToggleButton.setOnClickListener(clickListener);
        clearAccountButton.setOnClickListener(clickListener);
        clearPwdButton.setOnClickListener(clickListener);
        forgotPwdLink.setOnClickListener(clickListener);
        phoneLoginLink.setOnClickListener(clickListener);
        smsLoginLink.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        wechatLayout.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        // Any edit to the password means the stored password no longer applies. The edit clears
        // cachedPassword and the verified flag, and the clear button shows only while text
        // remains.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                PasswordLoginView.this.accountVerified = false;
                if (sequence != null && !"".equals(sequence.toString())) {
                    PasswordLoginView.this.clearPwdButton.setVisibility(View.VISIBLE);
                } else {
                    PasswordLoginView.this.clearPwdButton.setVisibility(View.INVISIBLE);
                }
                PasswordLoginView.this.cachedPassword = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
        });
        // Changing the account invalidates the stored password as well. When a saved profile
        // exists, the password box is emptied too, which in turn runs the password watcher above.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if (sequence != null && !"".equals(sequence.toString())) {
                    PasswordLoginView.this.clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    PasswordLoginView.this.clearAccountButton.setVisibility(View.INVISIBLE);
                }
                PasswordLoginView.this.cachedPassword = "";
                if (PasswordLoginView.this.savedAccount != null) {
                    PasswordLoginView.this.passwordEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
        });
        // Each clear button is shown only while its box has focus and holds text that is not blank
        // after trimming.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (!"".equals(PasswordLoginView.this.passwordEdit.getText().toString().trim())) {
                        PasswordLoginView.this.clearPwdButton.setVisibility(View.VISIBLE);
                    } else {
                        PasswordLoginView.this.clearPwdButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    PasswordLoginView.this.clearPwdButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (!"".equals(PasswordLoginView.this.accountEdit.getText().toString().trim())) {
                        PasswordLoginView.this.clearAccountButton.setVisibility(View.VISIBLE);
                    } else {
                        PasswordLoginView.this.clearAccountButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    PasswordLoginView.this.clearAccountButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Validates input, then picks the password to send: the stored one when cachedPassword is set,
     * or the typed one otherwise. With no network it shows the wireless dialog and does not start
     * a login. The account and password are taken untrimmed here, while checkInput tests the
     * trimmed text.
     */
    private void loginClicked() {
        AppUtils.hideSoftInput((Activity) getActivity(), (View) accountEdit);
        if (checkInput()) {
            loginAccount = accountEdit.getText().toString();
            if (StringUtils.isEmpty(cachedPassword)) {
                loginPassword = passwordEdit.getText().toString();
            } else {
                loginPassword = cachedPassword;
            }
            if (NetworkUtils.isNetworkAvailable()) {
                loginButton.setEnabled(false);
                startLogin();
            } else {
                DialogUtils.showWirelessDialog(getActivity());
            }
        }
    }

    /**
     * Listens for pipe event 170. An Intent whose "nofince" extra is 171 carries OAuth parameters
     * as JSON in "obj" and starts a token login. A value of 173 only re-enables the buttons, and
     * any other value, or data that is not an Intent, is ignored.
     */
    private void registerThirdLoginEvents() {
        PipeSubscriber subscriber = new PipeSubscriber();
        subscriber.subscribe(170, new PipeListener() {
            @Override
            public void onEvent(Integer eventId, Object data, Object extra) {
                if (data instanceof Intent) {
                    Intent intent = (Intent) data;
                    int intExtra = intent.getIntExtra("nofince", -1);
                    if (intExtra != 171) {
                        if (intExtra == 173) {
                            PasswordLoginView.this.setLoginEnabled(true);
                        }
                    } else {
                        OauthParams params = JsonUtils.fromJson(intent.getStringExtra("obj"), OauthParams.class);
                        if (params != null) {
                            PasswordLoginView.this.thirdLogin(params);
                        }
                    }
                }
            }
        });
        super.registerPipeListener(subscriber);
    }

    /**
     * Looks up every view by id and renders the agreement text through the face and tag helpers so
     * its tags become links. The third-party row is hidden when the app config says so.
     */
    void bindUIContext() {
        loginButton = (TextView) findViewById(2131296585);
        pwdToggleButton = (ImageView) findViewById(2131296857);
        phoneLoginLink = (TextView) findViewById(2131297534);
        smsLoginLink = (TextView) findViewById(2131297535);
        forgotPwdLink = (TextView) findViewById(2131297426);
        accountEdit = (EditText) findViewById(2131297430);
        passwordEdit = (EditText) findViewById(2131297428);
        clearAccountButton = (ImageView) findViewById(2131297429);
        clearPwdButton = (ImageView) findViewById(2131297427);
        thirdPartyLayout = (LinearLayout) findViewById(2131296931);
        wechatLayout = (LinearLayout) findViewById(2131296460);
        qqLayout = (LinearLayout) findViewById(2131296446);
        agreementText = (TextView) findViewById(2131297603);
        textTagHelper = new LinkTagHandler(getContext());
        FaceHelper.setFaceTextWithTags(null, agreementText, AppUtils.getString(2131690366), getFaceImageGetter(FaceType.DefaultFace), textTagHelper);
        if (AppConfig.isThirdLoginHidden()) {
            thirdPartyLayout.setVisibility(View.GONE);
        } else {
            thirdPartyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void markPaused() {
        super.markPaused();
    }

    /**
     * Reloading on resume restores the stored account and password each time the page comes back,
     * replacing any partly typed text.
     */
    @Override
    public void markResumed() {
        super.markResumed();
        loadSavedAccount();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: account length, account format,
     * then password rules. Each failure shows a toast and moves focus to the failing box. For
     * example, an account "12345" (5 characters) fails at once, whatever the password.
     */
    boolean checkInput() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (account.length() < 6) {
            Dialogs.toast(getActivity(), 2131691402);
            accountEdit.requestFocus();
            passwordEdit.clearFocus();
            return false;
        }
        if (!CheckUtils.isValidAccount(account)) {
            Dialogs.toast(getActivity(), 2131691402);
            accountEdit.requestFocus();
            passwordEdit.clearFocus();
            return false;
        }
        // A stored password skips the length and format checks
        if (TextUtils.isEmpty(cachedPassword)) {
            if (password.length() < 6) {
                Dialogs.toast(getActivity(), 2131691396);
                passwordEdit.requestFocus();
                accountEdit.clearFocus();
                return false;
            }
            if (password.length() > 16) {
                Dialogs.toast(getActivity(), 2131690364);
                passwordEdit.requestFocus();
                accountEdit.clearFocus();
                return false;
            }
            if (!CheckUtils.isValidPassword(password)) {
                Dialogs.toast(getActivity(), 2131690364);
                passwordEdit.requestFocus();
                accountEdit.clearFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the progress dialog, registers the callback, and then runs loginByAccount off the main
     * thread. The registration comes first so the callback exists before any result can arrive.
     */
    void startLogin() {
        getProgressDialog().setTitle(2131691403);
        getProgressDialog().show();
        LoginSession.create(true, loginCallback);
        new Thread() {
            @Override
            public void run() {
                LoginSession.getInstance().loginByAccount(PasswordLoginView.this.loginAccount, PasswordLoginView.this.loginPassword, true, false, PasswordLoginView.this.accountVerified, false, false);
            }
        }.start();
    }

    /**
     * Only the WeChat entry and the main login button are toggled; the QQ entry is left as it is.
     */
    private void setLoginEnabled(boolean enabled) {
        wechatLayout.setEnabled(enabled);
        TextView button = loginButton;
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Maps the "model" extra to a tip: 1 or 2 gives one message, 3 another and 4 a third. Any
     * other value, including the default 0, returns without a dialog. The dialog is posted, so it
     * opens after the current UI work finishes.
     */
    void showModelTip(int model) {
        String tip;
        if (model != 1 && model != 2) {
            if (model != 3) {
                if (model != 4) {
                    return;
                }
                tip = AppUtils.getString(2131690369);
            } else {
                tip = AppUtils.formatString(2131690370, new Object[]{});
            }
        } else {
            tip = AppUtils.formatString(2131690368, new Object[]{});
        }
        if (!TextUtils.isEmpty(tip)) {
            String message = tip;
            post(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showDialog(PasswordLoginView.this.getActivity(), message);
                }
            });
        }
    }

    @Override
    public void init(Object param) {
        // Setup order matters: views must be bound before listeners are attached, and listeners
        // must exist before loadSavedAccount sets text.
        inflateLayout(2131493228);
        bindUIContext();
        initListeners();
        registerThirdLoginEvents();
        loadSavedAccount();
        // After one second the timer focuses the account box and raises the keyboard.
        UiTimer timer = UiTimer.create(getActivity());
        timer.clear();
        timer.prepare();
        timer.setCallback(new TripleCallback() {
            @Override
            public void onTriple(int code, Object first, Object second, Object third) {
                AppUtils.showSoftInput(PasswordLoginView.this.getActivity(), PasswordLoginView.this.accountEdit);
                PasswordLoginView.this.accountEdit.requestFocus();
            }
        });
        timer.start(1000L);
        PipeSubscriber subscriber = new PipeSubscriber();
        // Event 168 is delivered on the main thread and ends this page through markFinished.
        subscriber.subscribe(168, ThreadMode.MAIN, new PipeListener() {
            @Override
            public void onEvent(Integer eventId, Object data, Object extra) {
                if (eventId.intValue() == 168) {
                    PasswordLoginView.this.markFinished();
                }
            }
        });
        registerPipeListener(subscriber);
        showModelTip(getIntent().getIntExtra("model", 0));
    }

    /**
     * Runs at most one token login at a time: if loginInProgress is already true, the call returns
     * at once. The flag is cleared only by callback codes 1 to 4.
     */
    private synchronized void thirdLogin(OauthParams params) {
        synchronized (loginInProgress) {
            if ((Boolean) loginInProgress) {
                return;
            }
            loginInProgress = true;
        }
        LoginSession.create(true, loginCallback);
        TaskQueue queue = new TaskQueue();
        // The token login itself runs when the queue reports its task done. The buttons are
        // re-enabled right after the queue starts, without waiting for that login.
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                LoginSession.getInstance().loginByToken(true, params);
            }
        });
        queue.start();
        setLoginEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. The first press shows a toast and opens a two-second window.
        // A second press inside it finishes AppRuntime.mainActivity and then still falls through
        // to the default handling.
        if (keyCode == 4) {
            // Back must be pressed twice within two seconds to exit
            if (!exitPending) {
                exitPending = true;
                Dialogs.toast(getContext(), 2131689605);
                exitHandler.sendEmptyMessageDelayed(1, 2000L);
                return true;
            }
            AppRuntime.mainActivity.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Buttons come back on for any result, including a cancelled QQ login.
        setLoginEnabled(true);
        // Only an OK result (-1) with one of the three request codes listed here is passed to the
        // QQ SDK.
        if (resultCode == -1 && (requestCode == 10103 || requestCode == 10104 || requestCode == 11101)) {
            Tencent tencent = Tencent.createInstance(AppConstants.QQ_APP_ID, getActivity());
            OauthParams params = new OauthParams();
            Tencent.handleResultData(intent, new EmptyUiListener() {
                @Override
                public void onCancel() {
                    super.onCancel();
                }

                @Override
                public void onComplete(Object response) {
                    super.onComplete(response);
                    // Reads openid, access_token and expires_in from the auth response, stores
                    // them on the Tencent instance, and marks params as a QQ open-app login for
                    // that openid. A JSON error is only logged.
                    JSONObject object = JsonUtils.parseJsonObject(response.toString());
                    if (object != null) {
                        try {
                            String openId = object.getString("openid");
                            String accessToken = object.getString("access_token");
                            String expiresIn = object.getString("expires_in");
                            tencent.setOpenId(openId);
                            tencent.setAccessToken(accessToken, expiresIn);
                            params.setQq();
                            params.setOpenAppType();
                            params.setOpenId(openId);
                        } catch (JSONException e1) {
                            AppLogs.logException(e1);
                        }
                    }
                    // The user-info request runs even if parsing failed. When it completes with
                    // data, that data is attached to params and thirdLogin starts the token login;
                    // cancel and error are ignored.
                    QQToken qqToken = tencent.getQQToken();
                    new UserInfo(PasswordLoginView.this.getActivity(), qqToken).getUserInfo(new EmptyUiListener() {
                        @Override
                        public void onComplete(Object userInfo) {
                            try {
                                if (userInfo != null && params != null) {
                                    params.setExtraData(userInfo);
                                    PasswordLoginView.this.thirdLogin(params);
                                }
                            } catch (JSONException e2) {
                                AppLogs.logException(e2);
                            }
                        }

                        @Override
                        public void onCancel() {}

                        @Override
                        public void onError(UiError e1) {}
                    });
                }

                @Override
                public void onError(UiError e1) {
                    super.onError(e1);
                }
            });
        }
    }

    /**
     * Creates the getter once and reuses it. The large size is reset to 25 by 25 on every call,
     * whatever type is passed.
     */
    FaceImageGetter getFaceImageGetter(FaceType type) {
        if (faceImageGetter == null) {
            faceImageGetter = new FaceImageGetter(false);
        }
        faceImageGetter.setLargeSize(25, 25);
        return faceImageGetter;
    }
}
