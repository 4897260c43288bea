/*
 * Lets the user view and change one on/off account setting and save it to the server. The stored
 * value comes from the cached user detail, and the switch sets settingValue to 1 for on and 2 for
 * off. Confirm saves it through a TaskQueue whose callback sends settingValue, then either closes
 * the page or shows the error. Turning the switch on is saved only for VIP users; other users get
 * a recharge dialog instead.
 */
package com.torleto.client.ui.profile;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.RechargeDialog;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.net.NetworkUtils;

/**
 * 开关设置
 */
public class SwitchSettingPage extends ClientPage {

    private Switch toggle;
    private UserDetail userSettings;
    /**
     * Taken straight from switchState on load; only a toggle change rewrites it as 1 or 2.
     */
    private int settingValue = 2;
    DialogToast loadingDialog;

    private TaskListener saveCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // On the handler side the saving toast is dismissed first; a true tag closes the page
            // after 500 ms, and any other tag shows its key as an error.
            if (task.fromHandler) {
                loadingDialog.dismiss();
                //保存成功
                if (task.getTag().equals(true)) {
                    getActivity().finishAfterDelay(500L);
                } else {
                    Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                }
            } else {
                // The request carries settingValue as it is at this moment; the result goes to the
                // owning queue, which is then cancelled.
                Task requestTask = UserRequests.cancelUserMark(settingValue);
                task.getOwnerQueue().addResult(requestTask);
                task.getOwnerQueue().cancel();
            }
        }
    };

    public SwitchSettingPage(BaseActivity activity) {
        super(activity);
    }

    private void saveSetting() {
        // The toast is built once and shown again on each save.
        if (loadingDialog == null) {
            loadingDialog = new DialogToast(getActivity(), false);
            loadingDialog.setIcon(DialogsIco.LoadIng);
            loadingDialog.setText(getResources().getString(R.string.saving));
        }
        loadingDialog.showShort();
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumers(saveCallback, saveCallback);
        taskQueue.start();
    }

    private void loadSetting() {
        // 从本地保存获取
        userSettings = CallDataHolder.getInstance().getUserDetail(UserSession.userId);
        // This runs before bindClicks attaches the change listener, so setChecked here does not
        // rewrite settingValue; a stored state other than 1 or 2 stays as it is until the user
        // flips the switch.
        settingValue = userSettings.switchState;
        toggle.setChecked(settingValue == 1);
    }

    private void bindClicks() {

        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back: {
                        getActivity().finish();
                        break;
                    }
                    case R.id.confirm_btn: {
                        if (NetworkUtils.isNetworkAvailable()) {
                            // Only turning the setting on needs VIP: a non-VIP user with the
                            // switch off still saves, while one with it on sees the recharge
                            // dialog and nothing is sent.
                            if (userSettings.isVip() || !toggle.isChecked()) {
                                saveSetting();
                            } else {
                                RechargeDialog rechargeDialog = new RechargeDialog(getContext(), 1);
                                rechargeDialog.setTitle(ResUtils.getString(R.string.isVIP_user));
                                rechargeDialog.show();
                            }
                        } else {
                            DialogUtils.showWirelessDialog(getActivity());
                        }
                        break;
                    }
                }
            }
        };

        findView(R.id.back).setOnClickListener(buttonClick);
        findView(R.id.confirm_btn).setOnClickListener(buttonClick);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) settingValue = 1;
                else settingValue = 2;
            }
        });
    }

    private void initViews() {
        toggle = (Switch) findView(R.id.toggle);
    }


    @Override
    public void create() {
        // Any saving toast still showing is dismissed before the base create runs.
        if (loadingDialog!=null) {
            loadingDialog.dismiss();
        }
        super.create();
    }

    @Override
    public void init(Object entryData) {
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        inflateLayout(R.layout.can_swich);

        // Order matters: toggle must be found before loadSetting uses it, and loadSetting must
        // fill userSettings before the confirm listener can read isVip.
        initViews();

        loadSetting();

        bindClicks();
    }
}
