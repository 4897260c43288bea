/*
 * Phone verification-code login screen: shows the masked number, requests a code, counts down
 * before another code may be requested and submits the six-digit code as a login. A code request
 * runs through a TaskQueue whose sendCodeCallback sends the request; on success it stores the send
 * time in AppPreferences and starts countdownHandler. Submitting runs LoginSession.loginByAccount
 * on a new thread, and verifyCallback receives the result code. On opening, init reads the stored
 * send time and either requests a new code or resumes the countdown, so reopening the page keeps
 * the 60-second wait.
 */
package com.torleto.client.ui.profile;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.model.param.VerificationCodeParams;
import com.torleto.client.net.LoginSession;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.PinEntryEditText;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;

/**
 * 输入登陆验证码页面
 */
public class PhoneCodeVerifyPage extends DialogBaseController {
    private TextView phoneText;
    private PinEntryEditText codeInput;
    private TextView sendCodeButton;
    private TextView submitButton;
    private String phone;
    private String code;
    /**
     * Set to 60 after a successful send and to the remaining time in init; each tick of
     * countdownHandler lowers it.
     */
    private int countdownSeconds = 60; // 重新获取验证码倒计时

    private void showMaskedPhone() {
        /* 手机号中间四位电话号码加密 */
        String strPhone = phone;

        // phone must hold at least 7 characters or substring throws. Example: "13812345678" has
        // "1234" at positions 3 to 6, giving "+86 138****5678".
        String centerPhone = strPhone.substring(3, 7);
        String encryptPhone = "****";
        strPhone = strPhone.replace(centerPhone,encryptPhone);
        strPhone = "+86 "+strPhone;
        phoneText.setText(strPhone);
    }
    
    private void bindClicks() {
        View.OnClickListener listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Back closes the activity; the other two buttons start a code request or a
                // submission.
                switch (v.getId()) {
                case R.id.backBtn:
                    getActivity().finish();
                    break;
                case R.id.sendCodeButton:
                    requestCode();
                    break;
                case R.id.btn_ok:
                    submitCode();
                    break;
                default:
                    break;
                }
            }
        };
        findView(R.id.backBtn).setOnClickListener(listener);
        sendCodeButton.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
    }
    
    private void initViews() {
        phoneText = (TextView) findView(R.id.phone);
        codeInput = (PinEntryEditText) findView(R.id.codeInput);
        sendCodeButton = (TextView) findView(R.id.sendCodeButton);
        submitButton = (TextView) findView(R.id.btn_ok);
    }
    
    private void submitCode() {
        code = codeInput.getText().toString();
        // Empty input and any length other than 6 give the same format error; the network is
        // checked only after the format passes.
        if(StringUtils.isEmpty(code)) {
            Dialogs.showMessage(getActivity(), R.string.code_format_err);
            return;
        }
        if(code.length() != 6) {
            Dialogs.showMessage(getActivity(), R.string.code_format_err);
            return;
        }
        
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogUtils.showWirelessDialog(getActivity());
            return;
        }
        
        // Disabled so a second tap cannot start a parallel login; only the failure cases of
        // verifyCallback enable it again.
        submitButton.setEnabled(false);
        verifyCode();
    }
    
    private void verifyCode() {
        getTipDialog().setTitle(R.string.loginning);
        getTipDialog().show();
        // The session is created with verifyCallback before the login thread starts, so the result
        // has a receiver; loginByAccount then runs off the UI thread.
        LoginSession.create(true, verifyCallback);
        
        Thread t = new Thread() {
            public void run() {
                LoginSession.getInstance().loginByAccount(phone, code, true, false, true, true, false);
            }
        };
        t.start();
    }

    
    CodeCallback verifyCallback = new CodeCallback() {
        
        @Override
        public void onCode(int code, Object param) {
            // Cancels the progress dialog whatever the code. 1 finishes the activity with
            // RESULT_OK, 2 and 4 show the message carried in param, and 3 always shows
            // connectFailed. Each of these releases the session first; other codes change nothing
            // else.
            getTipDialog().cancel();
            switch (code) {
            case 1:
                //成功
                LoginSession.release();
                getActivity().setResult(Activity.RESULT_OK, null);
                getActivity().finish();
                break;
            case 2:
            case 4:
                LoginSession.release();
                submitButton.setEnabled(true);
                getProgressDialog().cancel();
                SelectDialog2 dialog = getProgressDialog();
                dialog.setTitle(R.string.login_fail);
                dialog.setIconType(DialogsIco.Logo);
                dialog.setCancelable(true);
                dialog.setButtons(DialogType.ok, null);
                // No param means connectFailed; an empty param text falls back to dataError.
                if (param == null) {
                    dialog.setBodyTextRes(R.string.connectFailed);
                } else {
                    String info = StringUtils.isEmpty(param.toString()) ?
                            ResUtils.getString(R.string.dataError) :
                            param.toString();
                    dialog.setBodyText(info);
                }
                dialog.show();
                
                break;
            case 3:
                LoginSession.release();
                submitButton.setEnabled(true);
                getProgressDialog().cancel();
                dialog = getProgressDialog();
                dialog.setTitle(R.string.login_fail);
                dialog.setIconType(DialogsIco.Logo);
                dialog.setCancelable(true);
                dialog.setButtons(DialogType.ok, null);
                dialog.setBodyTextRes(R.string.connectFailed);
                dialog.show();
                break;
            default:
                break;
            }
        }
    };
    
    private void requestCode() {
        getTipDialog().setTitle(R.string.requesting_code);
        getTipDialog().show();
        TaskQueue queue = new TaskQueue();
        queue.setConsumers(sendCodeCallback, sendCodeCallback);
        queue.start();
    }
    
    private TaskListener sendCodeCallback = new TaskListener() {
        
        @Override
        public void onTaskDone(Task task) {
            if(!task.fromHandler) {
                // Builds a code request for this phone with type phoneauth and sent false, and
                // queues the resulting task for the handler branch.
                VerificationCodeParams param = new VerificationCodeParams();
                param.phone = phone;
                param.sent = false;
                param.type = VerificationCodeModelEnum.phoneauth;
                Task requestTask = ClientConfigLoader.uploadMedia(param);
                task.getOwnerQueue().addResult(requestTask);
                task.getOwnerQueue().cancel();
            } else {
                getTipDialog().cancel();
                // The tag is cast straight to Boolean, and the key text is shown in both outcomes.
                Boolean res = (Boolean) task.getTag();
                if (res) {
                    // Recording the time lets init resume the countdown if the page is reopened.
                    AppPreferences.setLoginCodeTime(System.currentTimeMillis());
                    Dialogs.showTipDialog(getContext(), task.getKey().toString());
                    
                    countdownSeconds = 60;
                    sendCodeButton.setEnabled(false);
                    // Message 1 greys the button before message 0 runs the first tick.
                    countdownHandler.sendEmptyMessage(1);
                    countdownHandler.sendEmptyMessage(0);
                } else {
                    Dialogs.showTipDialog(getContext(), task.getKey().toString());
                }
            }
        }
    };
    
    private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Each tick lowers the count, shows it and schedules the next tick a second later.
                // At 1 or less the button is re-enabled with its original text and orange colour.
                // Starting from 60, the button shows 59 at once, then 58 and so on down to 1, and
                // one second later it becomes usable.
                if (countdownSeconds >  1) {
                    countdownSeconds--;
                    sendCodeButton.setText(ResUtils.formatResString(R.string.countdown_time, new Object[]{countdownSeconds}));
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(ResUtils.getString(R.string.requestCode));
                    sendCodeButton.setTextColor(ResUtils.getColor(R.color.class_orange_e16a03));
                }
                break;
            case 1:
                sendCodeButton.setTextColor(ResUtils.getColor(R.color.darkgray_666666));
                break;
            default:
                break;
            }
        };
    };
    
    
    public PhoneCodeVerifyPage(BaseActivity context) {
        super(context);
    }

    @Override
    public void init(Object param) {
        inflateLayout(R.layout.page_phone_verify);
        // The phone number arrives in the intent extra "username"; showMaskedPhone needs it.
        this.phone = getIntent().getStringExtra("username");
        initViews();
        showMaskedPhone();
        bindClicks();
        
        long lastSend = AppPreferences.getLoginCodeTime();
        // A non-positive stored time requests a code at once, and so does a send more than 60,000
        // ms ago.
        if (lastSend > 0) {
            long now = System.currentTimeMillis();
            long delay = now - lastSend;
            if (delay > 60000) {
                requestCode();
            } else {
                // Remaining whole seconds, truncated: with 25,400 ms elapsed, (60000 - 25400) /
                // 1000 = 34. At exactly 60,000 ms this gives 0, and the first tick enables the
                // button immediately.
                countdownSeconds = (int) ((60000 - delay) / 1000);
                sendCodeButton.setEnabled(false);
                countdownHandler.sendEmptyMessage(1);
                countdownHandler.sendEmptyMessage(0);
            }
        } else {
            requestCode();
        }
    }

}
