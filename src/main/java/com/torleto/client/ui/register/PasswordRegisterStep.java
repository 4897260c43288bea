/*
 * Runs the password step of the register flow. It shows the phone number from the activity's
 * groupTitle in masked form, takes a new password or reuses one already held in groupIntro,
 * validates it, and logs in through LoginSession on a worker thread. The activity is the shared
 * state: groupTitle, groupIntro and isPublic are read and written here and then passed to
 * loginByAccount, and selectPage switches to the other steps. init must run first, because it
 * inflates the layout and finds the views that every other method uses. savedPassword holds a
 * password carried over from groupIntro, and any edit of the field clears it; that decides whether
 * submit validates the typed text or sends the stored value unchanged.
 */
package com.torleto.client.ui.register;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.json.CheckUtils;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.net.LoginSession;
import com.torleto.client.ui.activity.UiNewRegisiterGroup;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;

public class PasswordRegisterStep extends DialogBaseController {
    EditText passwordInput;
    ImageView clearPasswordButton;
    ImageView eyeButton;
    TextView submitButton;
    TextView forgotPasswordButton;
    TextView getPasswordButton;
    TextView maskedPhoneText;
    /**
     * True while the password is shown as plain text. The eye button flips it and swaps the icon
     * and input type to match.
     */
    private boolean pwdModified = false;
    /**
     * Holds the password copied from groupIntro while the field shows asterisks. The text watcher
     * empties it on every change, so a non-empty value means the field has not been touched since
     * it was filled.
     */
    private String savedPassword = "";

    public PasswordRegisterStep(UiNewRegisiterGroup activity) {
        super(activity);
    }

    @Override
    public void init(Object param) {
        // Order matters here. The views must be found before fillSavedInfo writes to them.
        // fillSavedInfo runs before bindClicks attaches the text watcher, so its setText call does
        // not clear savedPassword or reset isPublic.
        inflateLayout(R.layout.page_pwd_v2);
        findViews();
        fillSavedInfo();
        bindClicks();
    }

    @Override
    public UiNewRegisiterGroup getActivity() {
        return (UiNewRegisiterGroup) super.getActivity();
    }

    private void fillSavedInfo() {
        // Values of 11 or more characters get positions 3 to 6 replaced by asterisks, so
        // 13812345678 becomes 138****5678. Shorter values leave the label as it was.
        if (getActivity().groupTitle.length() >= 11) {
            StringBuilder stb = new StringBuilder(getActivity().groupTitle);
            stb.replace(3, 7, "****");
            maskedPhoneText.setText("" + stb);
        }
        if (!StringUtils.isEmpty(getActivity().groupIntro)) {
            passwordInput.setText("***********");
            savedPassword = getActivity().groupIntro;
        }
    }

    private void bindClicks() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_back:
                        getActivity().selectPage(0);
                        break;
                    case R.id.img_eye:
                        // pwdModified true means the text is visible, so this branch hides it
                        // again with the password variation.
                        if (pwdModified) {
                            pwdModified = false;
                            eyeButton.setImageResource(R.drawable.login_password_hide_icon);
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            Editable etext = passwordInput.getText();
                            // Changing the input type can move the cursor, so the selection is put
                            // back at the end of the text.
                            Selection.setSelection(etext, etext.length());
                        } else {
                            pwdModified = true;
                            eyeButton.setImageResource(R.drawable.login_password_icon);
                            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            Editable etext = passwordInput.getText();
                            Selection.setSelection(etext, etext.length());
                        }
                        break;
                    case R.id.text_clear_password:
                        // Setting empty text fires the watcher, which also hides the clear button
                        // and empties savedPassword, so the next submit validates fresh input.
                        passwordInput.setText("");
                        eyeButton.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.button_next:
                        submit();
                        break;
                    case R.id.button_forgot_password:
                        getActivity().selectPage(2);
                        break;
                    case R.id.button_phone_login:
                        ActivityNavigator.getInstance().open(ViewType.VGetPwd, getActivity(), null);
                        break;
                }
            }
        };
        findView(R.id.button_back).setOnClickListener(listener);
        eyeButton.setOnClickListener(listener);
        clearPasswordButton.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
        forgotPasswordButton.setOnClickListener(listener);
        getPasswordButton.setOnClickListener(listener);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change sets isPublic to false, including a setText made by code;
                // loginByAccount later receives this flag.
                getActivity().isPublic = false;
                if (s != null && !"".equals(s.toString())) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                    eyeButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                    eyeButton.setVisibility(View.INVISIBLE);
                }
                // Dropping the stored password here is what makes submit and validateInput treat
                // the field as newly typed input.
                savedPassword = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Page refresh listener
        getActivity().setPageListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object param) {
                // Only code 2 with an Integer parameter is handled; that number is passed to
                // showErrorByCode to pick a message.
                if (code == 2 && param instanceof Integer) {
                    showErrorByCode((Integer) param);
                }
            }
        });
    }

    private void findViews() {
        passwordInput = (EditText) findView(R.id.edit_password);
        eyeButton = (ImageView) findView(R.id.img_eye);
        clearPasswordButton = (ImageView) findView(R.id.text_clear_password);
        maskedPhoneText = (TextView) findView(R.id.lab_phone);
        submitButton = (TextView) findView(R.id.button_next);
        forgotPasswordButton = (TextView) findView(R.id.button_forgot_password);
        getPasswordButton = (TextView) findView(R.id.button_phone_login);
    }

    private void submit() {
        ResUtils.hideKeyboard(getActivity(), passwordInput);
        if (validateInput()) {
            // A stored password is sent unchanged. Otherwise the typed text becomes groupIntro as
            // it stands, without trimming, even though validateInput checks the trimmed text.
            if (StringUtils.isEmpty(savedPassword))
                getActivity().groupIntro = passwordInput.getText().toString();
            else
                getActivity().groupIntro = savedPassword;
            // Without a network the login is not attempted; only the wireless dialog is shown.
            if (NetworkUtils.isNetworkAvailable())
                requestRegister();
            else
                DialogUtils.showWirelessDialog(getActivity());
        }
    }

    void showErrorByCode(int code) {
        // Code 0 means no error. Codes 1 and 2 share error_active, 3 maps to error_password_wrong
        // and 4 to error_password_lost.
        if (code == 0)
            return;
        String err;
        switch (code) {
            case 1:
            case 2:
                err = ResUtils.formatResString(R.string.error_active);
                break;
            case 3:
                err = ResUtils.formatResString(R.string.error_password_wrong);
                break;
            case 4:
                err = ResUtils.getString(R.string.error_password_lost);
                break;
            default:
                err = null;
                break;
        }
        // Any other code leaves err null, so no dialog appears.
        if (!TextUtils.isEmpty(err)) {
            final String message=err;
            // The message dialog is queued with post rather than shown inside this call.
            post(new Runnable() {
                @Override
                public void run() {
                    Dialogs.showMessage(getContext(), message);
                }
            });
        }
    }

    @Override
    public void markResumed() {
        super.markResumed();
        // setText must come before savedPassword is assigned. By now the watcher is attached, and
        // it empties savedPassword on every change, so the reverse order would lose the stored
        // password.
        if (!StringUtils.isEmpty(getActivity().groupIntro)) {
            passwordInput.setText("***********");
            savedPassword = getActivity().groupIntro;
        } else {
            passwordInput.setText("");
            savedPassword = "";
        }
        passwordInput.clearFocus();
        // Same masking as fillSavedInfo, with a null check on the label.
        if (getActivity().groupTitle.length() >= 11) {
            StringBuilder stb = new StringBuilder(getActivity().groupTitle);
            stb.replace(3, 7, "****");
            if (maskedPhoneText != null)
                maskedPhoneText.setText("" + stb);
        }
    }

    boolean validateInput() {
        String password = passwordInput.getText().toString().trim();
        // The checks apply only to typed input, so a stored password passes without any check. The
        // trimmed length must be 6 to 16: 5 characters shows error_password, and 17 shows
        // error_password_rule. Text of a valid length must then also pass CheckUtils.isPassword.
        if (TextUtils.isEmpty(savedPassword)) {
            if (password.length() < 6) {
                Dialogs.showMessage(getActivity(), R.string.error_password);
                passwordInput.requestFocus();
                return false;
            }
            if (password.length() > 16) {
                Dialogs.showMessage(getActivity(), R.string.error_password_rule);
                passwordInput.requestFocus();
                return false;
            }
            if (!CheckUtils.isPassword(password)) {
                Dialogs.showMessage(getActivity(), R.string.error_password_rule);
                passwordInput.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Receives the login result. Every code first cancels the tip dialog. Code 1 releases the
     * session and finishes registration, and code 7 moves to page 5. Codes 2, 3 and 4 release the
     * session and show a login dialog, and other codes do nothing more.
     */
    CodeCallback registerCallback = new CodeCallback() {
        @Override
        public void onCode(int code, Object param) {
            getTipDialog().cancel();
            switch (code) {
                case 1:
                    LoginSession.release();
                    getActivity().finishRegistration();
                    break;
                case 7:
                    getActivity().selectPage(5);
                    break;
                case 2:
                case 4:
                    // failed
                    LoginSession.release();
                    getProgressDialog().cancel();
                    // The progress dialog is cancelled and then reused as the error dialog, with a
                    // single OK button.
                    final SelectDialog2 sel_dialog = getProgressDialog();
                    sel_dialog.setTitle(R.string.login);
                    sel_dialog.setIconType(DialogsIco.Logo);
                    sel_dialog.setCancelable(true);
                    sel_dialog.setButtons(DialogType.ok, null);
                    // A null parameter shows x_error. An empty parameter string shows
                    // e_failed_login_net, and any other text is shown as it is.
                    if (param == null) {
                        sel_dialog.setBodyTextRes(R.string.x_error);
                    } else {
                        sel_dialog.setBodyText(StringUtils.isEmpty(param.toString())
                                ? ResUtils.getString(R.string.e_failed_login_net)
                                : param.toString());
                    }
                    sel_dialog.show();
                    break;
                case 3:
                    // failed
                    LoginSession.release();
                    getProgressDialog().cancel();
                    final SelectDialog2 sel_dialog2 = getProgressDialog();
                    sel_dialog2.setTitle(R.string.login);
                    sel_dialog2.setIconType(DialogsIco.Logo);
                    sel_dialog2.setCancelable(true);
                    sel_dialog2.setButtons(DialogType.ok, null);
                    // Code 3 always shows x_error, whatever the parameter holds.
                    sel_dialog2.setBodyTextRes(R.string.x_error);
                    sel_dialog2.show();
                    break;
            }
        }
    };

    void requestRegister() {
        // The tip dialog stays up until registerCallback cancels it.
        getTipDialog().setTitle(R.string.logging_in);
        getTipDialog().show();
        // The session is created with registerCallback on the calling thread before the worker
        // thread starts, and the thread then reaches it through getInstance.
        LoginSession.create(true, registerCallback);

        Thread th = new Thread() {
            @Override
            public void run() {
                // The arguments are read from the activity when the thread runs, not when the
                // button was pressed.
                LoginSession.getInstance().loginByAccount(
                        getActivity().groupTitle,
                        getActivity().groupIntro,
                        true,
                        false,
                        getActivity().isPublic,
                        false,
                        false);
            }
        };
        th.start();
    }
}
