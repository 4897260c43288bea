/*
 * Requests a verification code for a phone number and runs the resend countdown shown on a bound
 * TextView. sendCode checks network, phone and countdown state, then starts a TaskQueue whose
 * consumer, resultCallback, makes the request and ticks once a second on success. The consumer
 * posts each stage to uiHandler, which recolours and relabels the view and forwards codes to the
 * listener: 5 for no network, 4 for a bad phone, 2 while counting, 3 when already sent, and 1 or 0
 * with the response text. remainingSeconds is shared: above zero it blocks new sends, and both the
 * consumer and the handler write it.
 */
package com.torleto.client.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.app.AppManager;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.model.param.VerificationCodeParams;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;
import app.core.AppContext;
import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.CheckUtils;
import app.json.StringUtils;
import app.net.NetworkUtils;

public class VerificationCodeHelper {
    /**
     * Countdown length in seconds; setTotalSeconds changes it.
     */
    int totalSeconds = 60;
    int remainingSeconds = 0;//剩余秒数
    private String phone = null;
    public boolean alreadySent = false;
    VerificationCodeModelEnum codeType = VerificationCodeModelEnum.unknow;
    VerificationCodeParams requestParam = null;
    CodeCallback listener = null;
    private EditText phoneInput;
    private TextView codeView;

    /**
     * Reads the input field only while no phone is set, and keeps what it reads.
     */
    public String getPhone(){
        if (phone == null || phone.equals("")) {
            if (phoneInput!=null){
                phone = phoneInput.getText().toString().trim();
            }
        }
        return phone;
    }

    public boolean sendCode() {
        if (!NetworkUtils.isNetworkAvailable()) {
            // With no network, the wireless dialog goes to the activity on top of the stack, or to
            // the main tab when peek gives null.
            Activity context = (Activity) ActivityStackBase.getInstance().peek();
            if (context==null){
                context = AppManager.mainTab;
            }
            DialogUtils.showWirelessDialog(context);
            notifyListener(5 ,null);
            return false;
        }

        getPhone();
        if (phone.length()!=11 || !CheckUtils.isValidPhone(phone)){
            Dialogs.showTip(AppContext.getApplication(), R.string.mobile_error_string);
            notifyListener(4 ,null);
            return false;
        }

        if (isCounting()) {
            notifyListener(2 ,null);//短时间发送多次，提示等待
            return false;
        }

        // This is set before the queue starts, so isCounting is already true and a second tap
        // during the request is refused with code 2. With the default of 60, the count starts at
        // 59.
        remainingSeconds = totalSeconds - 1;
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(resultCallback);
        queue.start();

        return true;
    }

    public void setListener(CodeCallback listener) {
        this.listener = listener;
    }

    public void setCodeType(VerificationCodeModelEnum type) {
        this.codeType = type;
    }

    public void setPhone(String phone) {
        // alreadySent is cleared only when the number actually changes; setting the same phone
        // again keeps it.
        if (this.phone==null||!this.phone.equals(phone)){
            this.phone = phone;
            alreadySent = false;
        }
    }

    public void setTotalSeconds(int seconds, int intervalMillis) {
        this.totalSeconds = seconds;
    }

    public void bindCodeView(TextView codeView, boolean autoSend) {
        this.codeView = codeView;
        if (autoSend && codeView != null) {
            codeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendCode();
                }
            });
        }
    }

    public boolean isCounting() {
        return remainingSeconds > 0;
    }

    private void notifyListener(int code, String message) {
        if (listener != null) {
            listener.onCode(code, message);
        }
    }

    public void setAmount(int amount) {
        if (requestParam==null){
            requestParam = new VerificationCodeParams();
        }

        // retryCount is 2.3 times maxRetry, truncated; a maxRetry of 10 gives 23.
        requestParam.maxRetry = ScreenUtils.scale(amount);
        requestParam.retryCount = (int)(requestParam.maxRetry*2.3);
    }

    private TaskListener resultCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task item) {
            if (item.fromHandler) return;

            String content;
            Task result;
            boolean success;

            // sent is false only for the reg and unknow types.
            boolean sent = !(codeType.equals(VerificationCodeModelEnum.reg)||codeType.equals(VerificationCodeModelEnum.unknow));
            result = ClientConfigLoader.uploadMedia(buildRequest(sent));
            content = result.getKey().toString();
            success = (boolean) result.getTag();
            int status = success ? 1 : 0;

            uiHandler.sendMessage(uiHandler.obtainMessage(status, content));
            if (success) {
                // The loop post-decrements. With 59 left it runs 59 times, sleeping one second
                // after each tick, and ends with remainingSeconds at -1. The handler reads the
                // field when it handles message 11, so the label shows the value current at that
                // moment.
                while (remainingSeconds-- > 0) {
                    uiHandler.sendEmptyMessage(11);
                    SystemClock.sleep(1000);
                }
            }else{
                // A failure whose value parses to 100002 marks the number as already sent and
                // posts message 9; other failures post nothing extra.
                if (checkAlreadySent(result.getValue())){
                    uiHandler.sendEmptyMessage(9);
                }
            }

            // This is posted after both success and failure, so the view and the count are reset
            // in every case; on failure it ends the count at once.
            uiHandler.sendEmptyMessage(10);
        }
    };

    private VerificationCodeParams buildRequest(boolean sent) {
        if (requestParam == null) {
            requestParam = new VerificationCodeParams();
        }

        requestParam.type = codeType;
        requestParam.sent = sent;
        requestParam.phone = phone;
        return requestParam;
    }

    // 0/1: send result, 9: code already sent, 10: countdown finished, 11: countdown tick
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler was created without a Looper, so it binds to the thread that constructs
            // the helper, which must have one. Every view update and listener call happens on that
            // thread.
            switch (msg.what) {
                case 9:
                    notifyListener(3,null);
                    break;
                case 0:
                case 1:
                    // Success colours the view with colorBase and failure with colorHint; both
                    // forward the response text.
                    if (msg.what == 1) {
                        if (codeView != null) {
                            codeView.setTextColor(ResUtils.getColor(R.color.colorBase));
                        }

                        notifyListener(1, msg.obj.toString());
                    } else {
                        if (codeView != null) {
                            codeView.setTextColor(ResUtils.getColor(R.color.colorHint));
                        }

                        notifyListener(0, msg.obj.toString());
                    }

                    break;

                case 11:
                    if (codeView != null) {
                        codeView.setText(ResUtils.formatResString(R.string.verify_code_send_ing, new Object[]{remainingSeconds}));
                    }

                    break;

                case 10:
                    if (codeView != null) {
                        codeView.setTextColor(ResUtils.getColor(R.color.colorHint));
                        codeView.setText(ResUtils.getString(R.string.verify_code_get_code));
                    }

                    // Resetting to 0 here, after the loop has left -1, is what lets sendCode run
                    // again.
                    remainingSeconds = 0;
                    break;
            }
        }
    };

    private boolean checkAlreadySent(Object value) {
        if (value != null) {
            // Non-numeric values parse to 0, so they are never treated as already sent.
            int result = StringUtils.parseIntOrDefault(value.toString(), 0);
            if (result == 100002) {
                alreadySent = true;
                return true;
            }
        }
        return false;
    }
}
