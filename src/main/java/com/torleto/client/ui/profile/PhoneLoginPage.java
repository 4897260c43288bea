/*
 * Takes a phone number, checks that it is filled in, well-formed and that the network is up, then
 * asks the server whether the number can log in. Depending on the answer, it opens the login-code
 * view expecting result 184, or it opens registration and closes. The server check runs through a
 * TaskQueue whose single listener is called twice, first to run the check and then to handle its
 * result. An OK result for request 173 or 184 triggers an authenticated broadcast and an event
 * 169, then switches to the main tab and finishes. Leaving with the back key takes two presses
 * within 2000 ms.
 */
package com.torleto.client.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torleto.client.app.AppManager;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.platform.BRExt;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.app.AppNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.platform.events.piping.EventBus;
import com.dravirix.packet.R;

import app.net.NetworkUtils;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.CheckUtils;
import app.json.StringUtils;

public class PhoneLoginPage extends DialogBaseController {
    private TextView loginTab;
    private EditText phoneInput;
    private TextView submitButton;

    private String phoneNumber;

    /**
     * Despite the name, this only marks the 2000 ms window after a first back press.
     */
    private boolean submitting = false;

    public PhoneLoginPage(BaseActivity activity) {
        super(activity);
    }

    private void bindClicks() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.verifyCode:
                        submitPhone();
                        break;
                    case R.id.tab_one_text:
                        // Opening the login tag replaces this page, which then finishes.
                        com.torleto.client.tools.TextTagContext.TagNavigator.openTag(getActivity(), com.torleto.client.tools.TextTagContext.ServerTag.open_login, null);
                        getActivity().finish();
                        break;
                }
            }
        };

        loginTab.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        loginTab = (TextView) findView(R.id.tab_one_text);
        submitButton = (TextView) findView(R.id.verifyCode);
        phoneInput = (EditText) findView(R.id.phone_number);
    }

    private void submitPhone() {
        // Validation uses the raw text, while the server calls below use the trimmed input.
        phoneNumber = phoneInput.getText().toString();

        if (StringUtils.isEmpty(phoneNumber)) {
            Dialogs.showMessage(getActivity(), R.string.tip_input_phone);
            return;
        }

        if (!CheckUtils.isValidPhone(phoneNumber)) {
            Dialogs.showMessage(getActivity(), R.string.tip_phone_fmt_error);
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            // The button stays disabled until codeListener handles the server reply. It is not
            // disabled when the network is unavailable.
            submitButton.setEnabled(false);
            requestCode();
        } else {
            DialogUtils.showWirelessDialog(getActivity());
        }
    }

    private TaskListener codeListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // On the first call, the login check runs with the trimmed number and its task is
            // added as the queue's result, then the queue is cancelled. The second call, with
            // fromHandler true, reads that result.
            if (!task.fromHandler) {
                Task t = ClientConfigLoader.checkLogin(phoneInput.getText().toString().trim());
                task.getOwnerQueue().addResult(t);
                task.getOwnerQueue().cancel();
            } else {
                submitButton.setEnabled(true);
                // The tag holds whether the check succeeded and the value holds whether the number
                // can log in. When the check fails, the key, if present, is shown as a tip.
                if ((Boolean) task.getTag()) {
                    boolean enabled = (Boolean) task.getValue();
                    if (enabled)
                        AppNavigator.getInstance().openForResult(ViewType.VInputLoginCode, getActivity(), IntentFactory.intentForUsername(phoneInput.getText().toString().trim()), 184);
                    else {
                        //跳转注册页面
                        com.torleto.client.tools.TextTagContext.TagNavigator.openTag(getActivity(), com.torleto.client.tools.TextTagContext.ServerTag.open_reg, com.torleto.client.uiBase.IntentFactory.intentForContent(phoneInput.getText().toString().trim()));
                        getActivity().finish();
                    }
                } else {
                    if (task.getKey() != null) {
                        Dialogs.showTipDialog(getContext(), task.getKey().toString());
                    }
                }
            }
        }
    };

    private void requestCode() {
        TaskQueue queue = new TaskQueue();
        // The same listener is given to both consumer slots, so each of the two calls goes to the
        // branch that matches its fromHandler value.
        queue.setConsumers(codeListener, codeListener);
        queue.start();
    }

    private void loginAndFinish() {
        // Login is announced twice: an authenticated broadcast carries nofince 168 and check true,
        // then event 169 is posted with nofince 168.
        Intent intent = new Intent(BRExt.ACTION_APP_SERVICE);
        intent.putExtra("nofince", 168);
		intent.putExtra("check",true);
        BRExt.sendAuthenticated(getActivity(), intent);
        Intent data = new Intent();
        data.putExtra("nofince", 168);
        EventBus.getInstance().post(169, data);
        AppManager.showMainTab(getContext());
        getActivity().finish();
    }

    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 2 closes the back-press window that onKeyDown opens.
            if (msg.what == 2) {
                submitting = false;
            }
        }
    };

    @Override
    public void init(Object params) {
        inflateLayout(R.layout.phone_login_page_layout);
        initViews();
        bindClicks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Request codes 173 and 184 both count as a
        // completed login.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 173:
            case 184:
                loginAndFinish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press shows the double_click_exit hint and consumes the key. A second
            // press within 2000 ms finishes the main tab.
            if (!submitting) {
                submitting = true;
                Dialogs.showMessage(getContext(), R.string.double_click_exit);
                exitHandler.sendEmptyMessageDelayed(2, 2000);
                return true;
            } else {
                AppManager.mainTab.finish();
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
