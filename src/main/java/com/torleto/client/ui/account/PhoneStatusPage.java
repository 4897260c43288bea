/*
 * Shows the account's phone number with six middle digits masked and routes the user onward.
 * loadPhone first shows the number passed in the intent, then a worker thread reads the security
 * state and the stored number from VerificationDao and redraws on the UI thread. When the state is
 * 0, the continue button shows a confirmation that leads to the payment-password screen; for any
 * other state it opens the phone-binding screen.
 */
package com.torleto.client.ui.account;

import android.view.View;
import android.widget.TextView;

import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;

public class PhoneStatusPage extends DialogBaseController {
    private TextView phoneLabel;
    private TextView submitButton;
    /**
     * Stays -1 until the worker thread in loadPhone sets it, so a tap before then takes the
     * binding route.
     */
    private int state = -1; //安全状态
    private String phoneNumber;

    public PhoneStatusPage(BaseActivity activity) {
        super(activity);
    }

    private void bindViews() {
        phoneLabel = (TextView) findView(R.id.phone_no_tv);
        submitButton = (TextView) findView(R.id.verify_btn);
    }

    private void onContinueClick() {
        if (this.state == 0) {
            getProgressDialog().cancel();
            SelectDialog2 dialog1 = this.getProgressDialog();
            dialog1.setTitle(R.string.set_pasted_after);
            dialog1.setIconType(DialogsIco.Logo);
            dialog1.setCancelable(true);
            dialog1.setButtons(DialogType.ok, new SelectDialog2.OnPickListener() {
                @Override
                public void onPick(DialogPick pick, SelectDialog2 newDialog, Object tag, Object tag2) {
                    if (pick == DialogPick.ok) {
                        getActivity().finish();
                        // Closes this page and opens the payment-password screen with the current
                        // phone number.
                        ActivityNavigator.getInstance().open(ViewType.VMoneyPwd, PhoneStatusPage.this.getActivity(), IntentFactory.intentForPhone(phoneNumber));

                    }
                }
            });
            dialog1.setBodyTextRes(R.string.set_pastwd);
            dialog1.show();
        } else {
            //绑定
            ActivityNavigator.getInstance().open(ViewType.VBindPhone, getActivity(), IntentFactory.intentForPhone(phoneNumber));

        }
    }


    /**
     * Indices 3 to 8 are masked: "13812345678" gives the substring "123456" and shows
     * "138******78". The number needs at least nine characters, and replaceAll treats that
     * substring as a regular expression, replacing every match.
     */
    private void showMaskedPhone(boolean isEmpty) {
        //手机号码中间六位替换为星号
        if (!StringUtils.isEmpty(phoneNumber)) {
            phoneLabel.setText(ResUtils.formatResString(R.string.read_phone, new Object[]{phoneNumber.replaceAll(phoneNumber.substring(3, 9), "******")}));
        } else {
            // With no number, isEmpty true opens the binding screen and closes this page after 500
            // ms, while false puts the empty value into the label.
            if (isEmpty) {
                ActivityNavigator.getInstance().open(ViewType.VBindPhone, getActivity(), IntentFactory.intentDefault());
                getActivity().finishAfterDelay(500L);
            } else {
                phoneLabel.setText(ResUtils.formatResString(R.string.read_phone, new Object[]{phoneNumber}));
            }
        }
    }

    private void loadPhone() {
        // The intent is expected to carry a non-null "phone" extra, since it is trimmed directly.
        phoneNumber = getActivity().getIntent().getStringExtra("phone").trim();
        showMaskedPhone(false);

        // state and phoneNumber are written on this thread and read on the UI thread inside
        // runOnUiThread; passing isEmpty true lets an empty stored number redirect to binding.
        new Thread() {
            @Override
            public void run() {
                //0: 手机没有设置支付密码
                state = VerificationDao.getPosition(true);
                phoneNumber = VerificationDao.getName();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMaskedPhone(StringUtils.isEmpty(phoneNumber));
                    }
                });
            }
        }.start();
    }

    private void bindClicks() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_back:
                        PhoneStatusPage.this.getActivity().finish();
                        break;
                    case R.id.verify_btn:
                        PhoneStatusPage.this.onContinueClick();
                        break;
                }
            }
        };
        findView(R.id.btn_back).setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    @Override
    public void init(Object params) {
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        inflateLayout(R.layout.activity_phone_status);
        bindViews();
        loadPhone();
        bindClicks();
    }
}
