/*
 * Handles the verification-code step: it shows the phone held in registerInfo.accessToken, has a
 * VerificationCodeHelper send a registration code, and submits the six-character code the user
 * types. init builds the views and listeners and prepares the helper through sendCode, without
 * sending. Each resume prepares the helper again and sends only if nothing has been sent yet and
 * no countdown is running. codeSent records a successful send; together with the helper's
 * alreadySent flag, it lets a revisit with the same phone go straight to step 2.
 */
package com.torleto.client.ui.profile;

import android.view.View;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.ui.activity.UiRegisiterGroup;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.VerificationCodeHelper;
import com.torleto.client.widget.PinEntryEditText;
import com.torleto.platform.tools.ResUtils;

public class RegisterVerifyCodePage extends DialogBaseController {
    public TextView phoneText;
    private TextView countdownText;
    private PinEntryEditText codeInput;
    private TextView sendButton;
    private boolean codeSent = false;
    VerificationCodeHelper codeManager = null;

    public RegisterVerifyCodePage(UiRegisiterGroup context) {
        super(context);
    }

    private void bindListeners() {
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.codeSendButton:
                        // The button is handed to the activity and disabled before verifying, so a
                        // second tap cannot start another registration; verifyCode re-enables it
                        // only when the length check fails.
                        getActivity().setSubmitButton(sendButton);
                        sendButton.setEnabled(false);
                        verifyCode();
                        break;

                    default:
                        break;
                }
            }
        };
        sendButton.setOnClickListener(l);
    }

    private void verifyCode() {
        String code = codeInput.getText().toString().trim();
        if (code.length() != 6) {
            Dialogs.showTipDialog(getActivity(), ResUtils.formatResString(R.string.ui_login_code_invalid, new Object[]{}));
            sendButton.setEnabled(true);
            return;
        }
        // The code is stored as an int, with 0 as the fallback when StringUtils.toInt cannot parse
        // it, and then the activity starts registering.
        getActivity().registerInfo.maxCount = StringUtils.toInt(code, Integer.valueOf(0));
        getActivity().startRegister();
    }

    private void sendCode() {
        if (codeManager == null) {
            codeManager = new VerificationCodeHelper();
            codeManager.bindCodeView(countdownText, true);
            codeManager.setCodeType(VerificationCodeModelEnum.reg);
            codeManager.setListener(new CodeCallback() {

                @Override
                public void onCode(int result, Object value) {
                    if (result == 0) {
                        Dialogs.showTipDialog(getActivity(), value.toString());
                    } else if (result == 4){ // 用户已经注册
                        Dialogs.showMessage(getActivity(), R.string.ui_user_register_alreadyHave);
                        getActivity().handleBackPressed();
                    } else if (result == 3){
                        getActivity().goToStep(2);
                    }
                }
            });
        }
        // While a countdown is running nothing changes, not even the shown phone.
        if (codeManager.isCounting())
            return;
        phoneText.setText(getActivity().registerInfo.accessToken);
        // A code already sent to the same phone is reused and the page moves to step 2; if the
        // phone has changed, codeSent is cleared so that markResumed sends a fresh code.
        if (codeSent && codeManager.alreadySent) {
            if (getActivity().registerInfo.accessToken.equals(codeManager.getPhone())) {
                Dialogs.showMessage(getActivity(), R.string.ui_user_login_code_send_success);
                getActivity().goToStep(2);
                return;
            } else
                codeSent = false;
        }

        codeManager.setPhone((getActivity().registerInfo.accessToken));

    }

    private void initViews() {
        inflateLayout(R.layout.activity_register_page2);

        codeInput = (PinEntryEditText) findView(R.id.codeText);
        phoneText = (TextView) findView(R.id.phoneNumText);
        sendButton = (TextView) findView(R.id.codeSendButton);
        countdownText = (TextView) findView(R.id.countdownText);
    }

    @Override
    public UiRegisiterGroup getActivity() {
        return (UiRegisiterGroup) super.getActivity();
    }

    @Override
    public void markResumed() {
        // needLogin makes a resume start over: the countdown view returns to its initial text, the
        // input is cleared, and the helper is dropped so sendCode builds a new one. The flag is
        // then cleared so this happens only once.
        if (getActivity().needLogin) {
            countdownText.setTextColor(ResUtils.getColor(R.color.button_green));
            countdownText.setText(ResUtils.getString(R.string.ui_user_register_get_validate_code));
            countdownText.setEnabled(true);
            codeInput.setText("");
            codeManager=null;
            getActivity().needLogin = false;
        }
        sendCode();
        // sendCode has just made sure codeManager exists; a send happens only if none is recorded
        // here and the helper has neither sent nor started counting.
        if (!codeSent && codeManager.alreadySent == false && codeManager.isCounting()==false)
            codeSent = codeManager.sendCode();
        super.markResumed();

    }

    @Override
    public void init(Object obj) {
        initViews();
        bindListeners();
        sendCode();
    }
}
