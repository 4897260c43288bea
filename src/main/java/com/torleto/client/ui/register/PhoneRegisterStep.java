/*
 * Runs a register step that collects a verification code and a second text field. That field is
 * called phoneInput, but it is bound to the edit_password view and has a show/hide eye button.
 * Both values go with groupTitle to UserRequests.loginByToken through a TaskQueue. A
 * VerificationCodeHelper is created once in initCodeSender to send the reg-type code and report
 * back, and its codes 3 and 4 close the activity. When groupInfo.method is set, its method, openId
 * and unionId travel with the request; the back button and page code 3 with parameter 4 clear it.
 * A successful request moves the activity to page 5.
 */
package com.torleto.client.ui.register;

import android.text.Editable;
import android.text.InputType;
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
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.model.param.OpenAppParams;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.ui.activity.UiNewRegisiterGroup;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.VerificationCodeHelper;
import com.torleto.platform.tools.ResUtils;

public class PhoneRegisterStep extends DialogBaseController {

    private EditText codeInput;
    private EditText phoneInput;
    private ImageView clearPhoneButton;
    private ImageView passwordToggleButton;
    private TextView maskedPhoneText;
    private TextView sendCodeButton;
    private TextView nextButton;
    private TextView focusHintView;
    /**
     * True while phoneInput shows its text in plain form; the eye button flips it.
     */
    private boolean passwordVisible = false;

    public PhoneRegisterStep(UiNewRegisiterGroup activity) {
        super(activity);
    }

    @Override
    public void init(Object param) {
        inflateLayout(R.layout.page_password_register_v2);
        findViews();
        initCodeSender();
        bindClicks();
    }

    @Override
    public UiNewRegisiterGroup getActivity() {
        return (UiNewRegisiterGroup) super.getActivity();
    }

    private void bindClicks() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_back:
                        codeInput.setText("");
                        // Leaving the step clears groupInfo.method, so a later submit no longer
                        // sends the openId and unionId fields.
                        getActivity().groupInfo.method = "";
                        getActivity().selectPage(0);
                        break;
                    case R.id.text_clear_password:
                        phoneInput.setText("");
                        passwordToggleButton.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.img_eye:
                        // Same show/hide toggle as the password step, applied to phoneInput, with
                        // the cursor put back at the end after the input type changes.
                        if (passwordVisible) {
                            passwordVisible = false;
                            passwordToggleButton.setImageResource(R.drawable.login_password_hide_icon);
                            phoneInput.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            Editable etext = phoneInput.getText();
                            Selection.setSelection(etext, etext.length());
                        } else {
                            passwordVisible = true;
                            passwordToggleButton.setImageResource(R.drawable.login_password_icon);
                            phoneInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            Editable etext = phoneInput.getText();
                            Selection.setSelection(etext, etext.length());
                        }
                        break;
                    case R.id.button_next:
                        if (validateInput()) {
                            // The loading view is shown before the network check and hidden again
                            // at once when there is no network. Otherwise the handler pass of
                            // registerCallback hides it.
                            showLoading(true);
                            if (NetworkUtils.isNetworkAvailable())
                                submitRegister();
                            else {
                                showLoading(false);
                                DialogUtils.showWirelessDialog(getActivity());
                            }
                        }
                        break;
                    case R.id.button_reset_code:
                        codeSender.sendCode();
                        break;
                }
            }
        };
        findView(R.id.button_back).setOnClickListener(listener);
        clearPhoneButton.setOnClickListener(listener);
        passwordToggleButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear and eye buttons are visible only while phoneInput holds text.
                if (s != null && !"".equals(s.toString())) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                    passwordToggleButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.INVISIBLE);
                    passwordToggleButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The register hint is visible only while phoneInput has focus.
                if (hasFocus) {
                    focusHintView.setVisibility(View.VISIBLE);
                } else {
                    focusHintView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Page listener
        getActivity().setPageListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object param) {
                // Code 3 with parameter 4 clears the code and the groupInfo method.
                if (code == 3 && param instanceof Integer) {
                    int type = (Integer) param;
                    if (type == 4) {
                        codeInput.setText("");
                        getActivity().groupInfo.method = "";
                    }
                }
            }
        });
    }

    private void findViews() {
        codeInput = (EditText) findView(R.id.edit_code);
        phoneInput = (EditText) findView(R.id.edit_password);
        clearPhoneButton = (ImageView) findView(R.id.text_clear_password);
        passwordToggleButton = (ImageView) findView(R.id.img_eye);
        maskedPhoneText = (TextView) findView(R.id.lab_phone);
        sendCodeButton = (TextView) findView(R.id.button_reset_code);
        nextButton = (TextView) findView(R.id.button_next);
        focusHintView = (TextView) findView(R.id.lab_register_hint);
    }

    OpenAppParams registerParam;

    private void submitRegister() {
        // groupTitle goes into name, the trimmed code into pageName, and the trimmed phoneInput
        // text into title. That title is also copied to groupIntro.
        registerParam = new OpenAppParams();
        registerParam.name = getActivity().groupTitle;
        registerParam.pageName = codeInput.getText().toString().trim();
        registerParam.title = phoneInput.getText().toString().trim();
        getActivity().groupIntro = registerParam.title;
        // The method, openId and unionId fields are copied only when groupInfo.method is
        // non-empty.
        if (!StringUtils.isEmpty(getActivity().groupInfo.method)) {
            registerParam.method = getActivity().groupInfo.method;
            registerParam.openId = getActivity().groupInfo.openId;
            registerParam.unionId = getActivity().groupInfo.unionId;
        }
        TaskQueue taskQueue = new TaskQueue();
        // As in the code step, one listener serves both passes of the queue.
        taskQueue.setConsumers(registerCallback, registerCallback);
        taskQueue.start();
    }

    TaskListener registerCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task curTask) {
            // The first pass adds the loginByToken task as the queue result and cancels the queue;
            // the handler pass reads the tag as the success flag.
            if (!curTask.fromHandler) {
                Task t = UserRequests.loginByToken(registerParam);
                curTask.getOwnerQueue().addResult(t);
                curTask.getOwnerQueue().cancel();
            } else {
                showLoading(false);
                Boolean ret = (Boolean) curTask.getTag();
                if (ret) {
                    getActivity().selectPage(5);
                } else {
                    // On failure the key is shown as a tip, but only when it is present.
                    if (curTask.getKey() != null) {
                        Dialogs.showTipDialog(getContext(), curTask.getKey().toString());
                    }
                }
            }
        }
    };

    private void initCodeSender() {
        // Masked like the other steps but with a +86 prefix, so 13812345678 becomes +86
        // 138****5678.
        if (getActivity().groupTitle.length() >= 11) {
            StringBuilder stb = new StringBuilder(getActivity().groupTitle);
            stb.replace(3, 7, "****");
            maskedPhoneText.setText("+86 " + stb);
        }
        // The null check keeps a single helper, so running init again does not rebind the button
        // or add a second listener. The phone number is taken from groupTitle only when the helper
        // is created.
        if (codeSender == null) {
            codeSender = new VerificationCodeHelper();
            codeSender.bindCodeView(sendCodeButton, true);
            codeSender.setPhone(getActivity().groupTitle);
            codeSender.setTotalSeconds(60, 1);
            codeSender.setCodeType(VerificationCodeModelEnum.reg);

            codeSender.setListener(new CodeCallback() {
                @Override
                public void onCode(int code, Object param) {
                    switch (code) {
                        case 0:
                            // Code 0 shows the parameter text as a tip.
                            Dialogs.showTipDialog(getActivity(), param.toString());
                            break;
                        case 3:
                        case 4:
                            // Code 4 shows error_reg_registered and code 3 shows
                            // user_exist_register. Both then finish the activity, which ends the
                            // flow.
                            int msg_id = 0;
                            if(code==4) {
                                msg_id = R.string.error_reg_registered;
                            }else {
                                msg_id=R.string.user_exist_register;
                            }
                            Dialogs.showMessage(getActivity(), msg_id);
                            getActivity().finish();
                            break;
                    }
                }
            });
        }
    }
    /**
     * Starts as null so that initCodeSender builds the helper on its first run.
     */
    VerificationCodeHelper codeSender=null;

    public boolean validateInput() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // phoneInput must be non-empty and pass CheckUtils.isPassword, each failure giving
        // error_phone. The trimmed code must then be exactly 6 characters.
        if (StringUtils.isEmpty(phone)) {
            Dialogs.showMessage(getActivity(), R.string.error_phone);
            phoneInput.requestFocus();
            return false;
        }
        if (!CheckUtils.isPassword(phone)) {
            Dialogs.showMessage(getActivity(), R.string.error_phone);
            phoneInput.requestFocus();
            return false;
        }
        if (code.length() != 6) {
            Dialogs.showTipDialog(getActivity(), ResUtils.formatResString(R.string.error_verification_code));
            codeInput.requestFocus();
            codeInput.setSelection(code.length());
            return false;
        }
        return true;
    }
}
