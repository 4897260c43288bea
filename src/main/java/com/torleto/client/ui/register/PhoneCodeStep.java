/*
 * Runs the SMS verification step. It sends a code to the phone number held in the activity's
 * groupTitle, drives a 60-second resend countdown, and logs in with the entered six-digit code
 * through LoginSession. Sending goes through a TaskQueue whose single listener builds the request
 * in one pass and handles the outcome in its fromHandler pass. The countdown lives in seconds_left
 * and is stepped by the page listener on code 0. The send time is saved in AppPreferences, so
 * markResumed can pick the countdown up where it stands, while markPaused removes pending handler
 * messages 0 and 1. init must run before everything else, because it finds the views the other
 * methods use.
 */
package com.torleto.client.ui.register;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.model.param.VerificationCodeParams;
import com.torleto.client.net.LoginSession;
import com.torleto.client.ui.activity.UiNewRegisiterGroup;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;

public class PhoneCodeStep extends DialogBaseController {
    /**
     * Seconds left before the code can be resent; each countdown tick lowers it by one.
     */
    private int seconds_left = 60;
    EditText codeInput;
    TextView sendCodeButton;
    TextView phoneMaskText;
    TextView nextButton;
    TextView altButton;

    public PhoneCodeStep(UiNewRegisiterGroup activity) {
        super(activity);
    }

    @Override
    public void init(Object param) {
        inflateLayout(R.layout.page_phone_v2);
        findViews();
        showMaskedPhone();
        bindClicks();
    }

    private void sendSmsCode() {
        String phoneNumber = getActivity().groupTitle;
        // With no phone number there is nothing to send, so the step points the user back to page
        // 0.
        if (StringUtils.isEmpty(phoneNumber)) {
            Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.please_enter_phone));
            getActivity().selectPage(0);
            return;
        }
        getTipDialog().setTitle(R.string.tip_sending_code);
        getTipDialog().show();
        // The same listener is given twice, so it serves both passes and tells them apart by
        // task.fromHandler.
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumers(sendCodeListener,sendCodeListener);
        taskQueue.start();
   }

   private TaskListener sendCodeListener=new TaskListener() {
       @Override
       public void onTaskDone(Task task) {
           // In the first pass the request task from ClientConfigLoader.uploadMedia is added to
           // the owner queue as its result, and the queue is then cancelled.
           if(!task.fromHandler){
               VerificationCodeParams param = new VerificationCodeParams();
               param.phone = getActivity().groupTitle;
               param.sent=false;
               param.type= VerificationCodeModelEnum.phoneauth;
               Task queue=ClientConfigLoader.uploadMedia(param);
               task.getOwnerQueue().addResult(queue);
               task.getOwnerQueue().cancel();
           }else{
               getTipDialog().cancel();
               // In the handler pass the tag is read as the success flag. The key text is shown as
               // the message whether the send succeeded or failed.
               Boolean ok=(Boolean) task.getTag();
               if(ok){
                   // The send time is saved so that markResumed can work out how much of the 60
                   // seconds remains.
                   AppPreferences.setLoginCodeTime(System.currentTimeMillis());
                   Dialogs.showTipDialog(getContext(), task.getKey().toString());
                   // The countdown restarts at 60 with the button disabled. Message 1 greys the
                   // button text and message 0 starts the ticks.
                   seconds_left = 60;
                   sendCodeButton.setEnabled(false);
                   getActivity().messageHandler.sendEmptyMessage(1);
                   getActivity().messageHandler.sendEmptyMessage(0);
               }else{
                   Dialogs.showTipDialog(getContext(), task.getKey().toString());
               }
           }
       }
   };

    private void showMaskedPhone() {
        if (getActivity().groupTitle.length() >= 11) {
            StringBuilder stb = new StringBuilder(getActivity().groupTitle);
            stb.replace(3, 7, "****");
            phoneMaskText.setText("" + stb);
        }
    }

    private void bindClicks() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_back:
                        codeInput.setText("");
                        getActivity().selectPage(0);
                        break;
                    case R.id.button_next:
                        submitCode();
                        break;
                    case R.id.button_reset_code:
                        sendSmsCode();
                        break;
                    case R.id.button_change_account:
                        codeInput.setText("");
                        getActivity().selectPage(1);
                        break;
                    default:
                        break;
                }
            }
        };
        findView(R.id.button_back).setOnClickListener(listener);
        sendCodeButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        altButton.setOnClickListener(listener);

        // Page listener
        getActivity().setPageListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object param) {
                switch (code) {
                    case 0:
                        // Starting from 60, each tick shows 59, 58 and so on down to 1, reposting
                        // message 0 one second later each time. On the tick after 1 is shown, the
                        // button is enabled again with the reset text in its active color.
                        if (seconds_left > 1) {
                            seconds_left--;
                            sendCodeButton.setText(ResUtils.formatResString(R.string.tip_reset_code2, seconds_left));
                            getActivity().messageHandler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(ResUtils.getString(R.string.reset_code));
                            sendCodeButton.setTextColor(ResUtils.getColor(R.color.c00baff));
                        }
                        break;
                    case 1:
                        sendCodeButton.setTextColor(ResUtils.getColor(R.color.ebebeb));
                        break;
                    case 3:
                        // Code 3 with parameter 4 clears the entered code.
                        if (param instanceof Integer) {
                            int type = (Integer) param;
                            if (type == 4) {
                                codeInput.setText("");
                            }
                        }
                        break;
                }
            }
        });
    }

    private void findViews() {
        codeInput = (EditText) findView(R.id.edit_code);
        sendCodeButton = (TextView) findView(R.id.button_reset_code);
        phoneMaskText = (TextView) findView(R.id.lab_phone);
        nextButton = (TextView) findView(R.id.button_next);
        altButton = (TextView) findView(R.id.button_change_account);
    }

    private void submitCode() {
        ResUtils.hideKeyboard(getActivity(), codeInput);
        if (isCodeValid()) {
            if(NetworkUtils.isNetworkAvailable())
                requestVerify();
            else
                DialogUtils.showWirelessDialog(getActivity());
		}
    }

    @Override
    public void markPaused() {
        super.markPaused();
        // Removing both messages stops the countdown while the page is paused; markResumed
        // rebuilds it from the stored send time.
        getActivity().messageHandler.removeMessages(0);
        getActivity().messageHandler.removeMessages(1);
    }

    @Override
    public void markResumed() {
        super.markResumed();
        if (getActivity().groupTitle.length() >= 11) {
            StringBuilder stb = new StringBuilder(getActivity().groupTitle);
            stb.replace(3, 7, "****");
            if (phoneMaskText != null) {
                phoneMaskText.setText("" + stb);
            }
        }
        // The remaining time uses integer division. For example, 15,500 ms elapsed gives (60000 -
        // 15500) / 1000 = 44 seconds, and the first tick then shows 43. At 59,500 ms elapsed the
        // result is 0, so the first tick enables the button at once. With no stored time, or after
        // 60 seconds, the button is left as it is.
        long its_time = AppPreferences.getLoginCodeTime();
        if (its_time > 0) {
            long its_value = System.currentTimeMillis() - its_time;
            if (its_value <= 60 * 1000) {
                seconds_left = (int) ((60 * 1000 - its_value) / 1000);
                sendCodeButton.setEnabled(false);
                getActivity().messageHandler.sendEmptyMessage(1);
                getActivity().messageHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public UiNewRegisiterGroup getActivity() {
        return (UiNewRegisiterGroup) super.getActivity();
    }

    boolean isCodeValid() {
		String code = codeInput.getText().toString().trim();
		// Only the length of the trimmed text is checked: exactly 6 characters passes and anything
		// else is rejected.
		if (code.length() != 6) {
			Dialogs.showTipDialog(getActivity(), ResUtils.formatResString(R.string.error_verification_code));
			codeInput.requestFocus();
			codeInput.setSelection(code.length());
			return false;
		}
		return true;
	}

	/**
	 * Handles the login result with the same code mapping as the password step. Code 1 finishes
	 * registration, code 7 moves to page 5, and codes 2, 3 and 4 release the session and show a
	 * login error dialog.
	 */
	CodeCallback requestListener=new CodeCallback() {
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
                    SelectDialog2 sel_dialog = getProgressDialog();
                    sel_dialog.setTitle(R.string.login);
                    sel_dialog.setIconType(DialogsIco.Logo);
                    sel_dialog.setCancelable(true);
                    sel_dialog.setButtons(DialogType.ok, null);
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
                    LoginSession.release();
                    getProgressDialog().cancel();
                    SelectDialog2 sel_dialog2 = getProgressDialog();
                    sel_dialog2.setTitle(R.string.login);
                    sel_dialog2.setIconType(DialogsIco.Logo);
                    sel_dialog2.setCancelable(true);
                    sel_dialog2.setButtons(DialogType.ok, null);
                    sel_dialog2.setBodyTextRes(R.string.x_error);
                    sel_dialog2.show();
                    break;
            }
        }
    };

    void requestVerify() {
		// The trimmed code is stored in groupIntro and sent as the second login argument. The
		// fifth and sixth flags are true here, unlike in the password step.
		getActivity().groupIntro = codeInput.getText().toString().trim();
        getTipDialog().setTitle(R.string.logging_in);
        getTipDialog().show();
        LoginSession.create(true, requestListener);
        Thread th = new Thread() {
            @Override
            public void run() {
                LoginSession.getInstance().loginByAccount(
                        getActivity().groupTitle,
                        getActivity().groupIntro,
                        true,
                        false,
                        true,
                        true,
                        false);
            }
        };
        th.start();
    }
}
