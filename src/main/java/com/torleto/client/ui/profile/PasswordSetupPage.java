/*
 * Collects a phone number and a password as one step of a registration flow hosted by
 * UiRegisiterGroup. init inflates the layout, binds views and prefills from the intent into both
 * the host's registerInfo and the inputs, and only then attaches listeners. The next button runs
 * checkInput. On success, saveAndNext copies the phone text into registerInfo.accessToken and the
 * password into registerInfo.refreshToken before asking the host for step 3. Clear icons follow
 * each field's text and focus, and a toggle switches the password between hidden and visible input
 * types.
 */
package com.torleto.client.ui.profile;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.json.CheckUtils;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.ui.activity.UiRegisiterGroup;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.platform.tools.ResUtils;

public class PasswordSetupPage extends DialogBaseController {

    public EditText phoneInput;
    private TextView nextButton;
    private EditText passwordInput;
    private ImageView clearPasswordIcon;
    private ImageView clearPhoneIcon;
    private ImageView passwordToggleIcon;
    /**
     * false means hidden. The click handler flips it and sets the matching icon and input type
     * together.
     */
    private boolean passwordVisible = false;

    public PasswordSetupPage(UiRegisiterGroup activity) {
        super(activity);
    }

    /**
     * Narrows the type so registerInfo and goToStep can be reached; the constructor only accepts a
     * UiRegisiterGroup.
     */
    @Override
    public UiRegisiterGroup getActivity() {
        return (UiRegisiterGroup)super.getActivity();
    }

    /**
     * Does nothing when the host has no registerInfo. It must run after bindViews because it
     * writes into the inputs.
     */
    private void restoreFromIntent() {
        if (this.getActivity().registerInfo == null) {
            return;
        }
        // A non-empty "content" extra is stored as accessToken and shown in the phone field, the
        // same pairing that saveAndNext writes back.
        if (!StringUtils.isEmpty(this.getIntent().getStringExtra("content"))) {
            this.getActivity().registerInfo.accessToken = this.getIntent().getStringExtra("content");
            this.phoneInput.setText(this.getActivity().registerInfo.accessToken);
        }
        if (!StringUtils.isEmpty(this.getIntent().getStringExtra(""))) {
            this.getActivity().registerInfo.refreshToken = this.getIntent().getStringExtra("");
            this.passwordInput.setText(this.getActivity().registerInfo.refreshToken);
        }
    }

    private void bindViews() {
        this.nextButton = (TextView) this.findView(R.id.register_next_btn);
        this.phoneInput = (EditText) this.findView(R.id.input_et_phone);
        this.passwordInput = (EditText) this.findView(R.id.input_et_password);
        this.clearPasswordIcon = (ImageView) this.findView(R.id.login_iv_clear_pw);
        this.clearPhoneIcon = (ImageView) this.findView(R.id.login_iv_clear_phone);
        this.passwordToggleIcon = (ImageView) this.findView(R.id.login_iv_switch_showpw);
    }

    private void bindListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    // Both branches move the caret to the end after changing the input type, since
                    // setInputType can move the selection.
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
                            // Visible mode uses the visible-password variation on its own, without
                            // the TYPE_CLASS_TEXT used in hidden mode.
                            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            Editable etable = passwordInput.getText();
                            Selection.setSelection(etable, etable.length());
                        }
                        break;
                    case R.id.register_next_btn:
                        // Nothing is saved and the step does not advance unless every check in
                        // checkInput passes.
                        if (checkInput()) {
                            saveAndNext();
                        }
                        break;
                    case R.id.login_iv_clear_pw:
                        // Clearing a field that had text also fires its text watcher, which hides
                        // the icon as well.
                        passwordInput.setText("");
                        clearPasswordIcon.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.login_iv_clear_phone:
                        phoneInput.setText("");
                        clearPhoneIcon.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        };
        this.clearPasswordIcon.setOnClickListener(clickListener);
        this.clearPhoneIcon.setOnClickListener(clickListener);
        this.passwordToggleIcon.setOnClickListener(clickListener);
        this.nextButton.setOnClickListener(clickListener);
        // The watchers show a clear icon whenever their field holds any text, spaces included.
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
        // Unlike the watcher, this check trims, so a field of only spaces shows no clear icon on
        // focus. Losing focus always hides the icon.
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

    /**
     * Stores the raw, untrimmed text, while checkInput validated the trimmed phone and password.
     */
    private void saveAndNext() {
        this.getActivity().registerInfo.accessToken = phoneInput.getText().toString();
        this.getActivity().registerInfo.refreshToken = this.passwordInput.getText().toString();
        this.getActivity().goToStep(3);
    }

    /**
     * Checks in a fixed order and stops at the first failure: empty phone, empty password, phone
     * format, the ResUtils.toBoolean test, then password format. Each failure shows its message
     * and focuses the field. The emptiness checks use the raw text and the later checks the
     * trimmed text. Example: with a phone filled in and an empty password, the second check fails,
     * so the phone format is never checked.
     */
    public boolean checkInput() {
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
        } else if (ResUtils.toBoolean((Object) this.passwordInput.getText().toString().trim())) {
            Dialogs.showMessage(this.getActivity(), R.string.password_not_empty);
            this.passwordInput.requestFocus();
            return false;
        } else if (!CheckUtils.isPassword(this.passwordInput.getText().toString().trim())) {
            Dialogs.showMessage(this.getActivity(), R.string.password_tip);
            this.passwordInput.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Listeners are attached after restoreFromIntent, so prefilled text does not fire the
     * watchers. Clear icons stay as they are until the user focuses or edits a field.
     */
    @Override
    public void init(Object obj) {
        this.inflateLayout(R.layout.page_register_2);
        this.bindViews();
        this.restoreFromIntent();
        this.bindListeners();
    }
}
