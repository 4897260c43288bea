/*
 * Withdrawal screen: the user enters a whole-number amount, sees a preview of what they would
 * receive after the conversion rate, fee and tax, and submits it with a six-character pin. init
 * runs initViews, then loadData, then bindListeners. loadData reads the rates and balance and
 * starts infoCallback, which loads the verification profile from local storage and then from the
 * server. Handler message 0 applies that profile through refreshBindState, which sets bound. The
 * submit click needs bound, an expireTime of 1, and a pass from showAmountCheck before
 * showPwdDialog opens. The dialog's OK starts withdrawCallback, which reads amount, balance and
 * the two input fields.
 */
package com.torleto.client.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.NumberUtil;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.api.PaymentService;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.data.user.Verification;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.model.param.LocationParams;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.PinEntryEditText;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;

/**
 * 提现页面
 */
public class WithdrawPage extends DialogBaseController
{
    // ------------视图相关字段----------------
    // 标题
    private TextView titleView;
    // 提现提示信息
    private TextView feeView;
    // 所有按钮
    private TextView allButton;
    // 可用余额
    private TextView balanceView;
    // 提现提交按钮
    private TextView submitButton;
    // 提现金额输入框
    private EditText amountInput;
    // 帐号输入框
    private EditText accountInput;
    // 绑定相关 绑定相对布局
    private RelativeLayout bindEntry;
    // 已绑定布局
    private LinearLayout bindLayout;
    // 认证信息提示
    private TextView bankTipView;
    // 密码对话框视图
    private View pwdDialogView;
    // 密码对话框 密码提示
    private TextView pwdTipView;
    // 密码输入框
    private PinEntryEditText payPwdInput;
    // 密码对话框 密码绑定按钮
    private TextView bindButton;
    // --------------------------------------------------------------------
    // 账户相关信息对象
    private Verification accountInfo = null;
    // 钱包信息
    private Stats walletInfo = null;
    // 可用余额
    private double balance = 0;
    // 转换比例
    private double feeRate = 0.625;
    // 手续费率
    private double minFeeRate = 0.008;
    // 税率
    private double taxRate = 0;
    // 获取最低的交易金额配置
    private int minAmount = 100;
    // 收到的金额
    private double receivedAmount;
    // 转帐金额
    private double amount;
    // 是否绑定标志
    private boolean bound = false;
    // 表情图片获取
    FaceImageGetter faceDrawer = null;
    // 表情标签
    private LinkTagHandler tagBuilder = null;

    // 加载进度框
    LoadingDialog loadingDialog;

    /**
     * 实例化界面
     *
     * @param aty 页面启动页
     */
    public WithdrawPage(BaseActivity aty)
    {
        super(aty);
    }


    /**
     * Needs initViews to have run, because it attaches listeners to the view fields. It also needs
     * loadData to have run, because the amount watcher uses tagBuilder.
     */
    private void bindListeners()
    {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.withdraw_back:
                        getActivity().finish();
                        break;
                    case R.id.withdraw_fee_remark:
                        // Opens the server-side fee remark tag, with no extra data.
                        TagNavigator.openTag(getContext(), ServerTag.open_extProfitRemark, null);
                        break;
                    case R.id.withdraw_action:
                        // Not bound sends the user to the bind screen. Bound with a loaded profile
                        // whose expireTime is anything but 1 sends them to the pay-pin screen.
                        // Only after both checks does the amount get validated and the pin dialog
                        // open.
                        if (bound)
                        {
                            if (accountInfo != null && accountInfo.expireTime != 1)
                            {
                                Dialogs.showMessage(getActivity(), R.string.myinfo15);
                                ActivityNavigator.getInstance().open(ViewType.VMoneyPwd, getActivity(), null);
                                return;
                            }
                            if (showAmountCheck())
                            {
                                // 密码框
                                showPwdDialog();
                            }
                        }
                        else
                        {
                            Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.myinfo41));
                            ActivityNavigator.getInstance().open(ViewType.VBindAlipay, getActivity(), null);
                        }
                        break;
                    case R.id.withdraw_bind_entry:
                        // With a null accountInfo the profile has not loaded, so only the err2 tip
                        // is shown.
                        if (accountInfo != null)
                        {
                            // idCardStatus 1 opens binding, 2 shows the myinfo29 tip, and any
                            // other value shows a tip and opens the identity screen.
                            if (accountInfo.idCardStatus == 1)
                            {
                                ActivityNavigator.getInstance().open(ViewType.VBindAlipay, getActivity(), null);
                            }
                            else if (accountInfo.idCardStatus == 2)
                            {
                                Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.myinfo29));
                            }
                            else
                            {
                                Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.myinfo38));
                                ActivityNavigator.getInstance().open(ViewType.VIdentity, getActivity(), null);
                            }
                        }
                        else
                        {
                            Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.err2));
                        }
                        break;
                    case R.id.withdraw_help:
                        // bindButton lives in the pin dialog's view and has id withdraw_help, so
                        // this case serves the link inside that dialog.
                        ActivityNavigator.getInstance().open(ViewType.VMoneyPwd, getActivity(), null);
                        break;
                    case R.id.withdraw_all:
                        // Fills in the balance cut down to an integer. For example, a balance of
                        // 123.9 puts "123" in the field.
                        amountInput.setText(String.valueOf((int) balance));
                        amountInput.setSelection(amountInput.getText().length());
                        break;
                }
            }
        };
        findView(R.id.withdraw_back).setOnClickListener(listener);
        findView(R.id.withdraw_fee_remark).setOnClickListener(listener);
        bindEntry.setOnClickListener(listener);
        allButton.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
        bindButton.setOnClickListener(listener);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Non-numeric or empty text counts as 0.
                int amount = StringUtils.toInt(amountInput.getText().toString().trim(), 0);
                if (amount > balance)
                {
                    // Clamps the input to the floored balance. setText fires this watcher again,
                    // and the second pass already stays within the balance, so it does not loop.
                    amount = (int) Math.floor(balance);
                    amountInput.setText(amount + "");
                    amountInput.setSelection(amountInput.getText().length());
                }
                // 转账金额
                double feeAmount = amount * feeRate;
                // 税收
                double taxAmount = feeAmount * taxRate;
                // 手续费
                double extFeeAmount = (feeAmount - taxAmount) * minFeeRate;
                // Rounds the fee up to the next hundredth, so any part of a cent is charged in
                // full.
                extFeeAmount = Math.ceil(extFeeAmount * 100) / 100;
                // 实际的金额
                receivedAmount = feeAmount - extFeeAmount - taxAmount;
                // Whatever the displayed, formatted values cut off from received and from the fee
                // is added to the shown tax. This way the three parts shown still add up to the
                // converted amount.
                if (extFeeAmount > 0)
                {
                    double tmp = StringUtils.toDouble(NumberUtil.format(receivedAmount), 0);
                    if (tmp > 0 && receivedAmount - tmp > 0)
                    {
                        taxAmount = taxAmount + (receivedAmount - tmp);
                    }
                    tmp = StringUtils.toDouble(NumberUtil.format(extFeeAmount), 0);
                    if (tmp > 0 && extFeeAmount - tmp > 0)
                    {
                        taxAmount = taxAmount + (extFeeAmount - tmp);
                    }
                }
                // Fills received, fee and tax into myinfo11 and renders faces and tags in feeView.
                FaceHelper.setFaceTextWithImageGetter(feeView, ResUtils.formatString(R.string.myinfo11, NumberUtil.format(receivedAmount), NumberUtil.format(extFeeAmount), NumberUtil.format(taxAmount)), getFaceDrawer(FaceType.DefaultFace), tagBuilder);
            }
        });

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Any edit to the account field resets the balance line to the plain myinfo13
                // text.
                balanceView.setText(ResUtils.formatString(R.string.myinfo13));
            }

        });
    }

    private void initViews()
    {
        // 标题
        titleView = findViewById(R.id.withdraw_title);
        // 提现提示信息
        feeView = findViewById(R.id.withdraw_fee);
        // 可用余额
        balanceView = findViewById(R.id.withdraw_balance);
        balanceView.setText(ResUtils.formatString(R.string.myinfo13));
        // 所有按钮
        allButton = findViewById(R.id.withdraw_all);
        // 提现提交按钮
        submitButton = findViewById(R.id.withdraw_action);
        // 提现金额输入框
        amountInput = findViewById(R.id.withdraw_amount);
        // 帐号输入
        accountInput = findViewById(R.id.withdraw_account);
        // 绑定入口相对布局
        bindEntry = findViewById(R.id.withdraw_bind_entry);
        // Shown in place of bindEntry once the account is bound.
        bindLayout = findViewById(R.id.withdraw_bind_info);
        // 银行信息提示
        bankTipView = findViewById(R.id.withdraw_bank);
        // 密码对话框布局
        pwdDialogView = (LayoutInflater.from(getContext())).inflate(R.layout.dialog_pay_pwd, null);
        pwdTipView = pwdDialogView.findViewById(R.id.pay_pwd_tip);
        // 密码输入框
        payPwdInput = pwdDialogView.findViewById(R.id.pwd_input);
        // 密码绑定按钮
        bindButton = pwdDialogView.findViewById(R.id.withdraw_help);
    }

    /**
     * 刷新绑定信息
     */
    private void refreshBindState()
    {
        // aliAuthStatus 1 counts as bound, and any other value as unbound. accountInfo must not be
        // null here, and message 0 is only sent after it has been set.
        if (accountInfo.aliAuthStatus == 1)
        {
            bindEntry.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(accountInfo.bankCard))
            {
                // The bank label is only updated when a card number exists. Otherwise the text
                // from the layout stays.
                bankTipView.setText(accountInfo.company + "(" + accountInfo.bankCard + ")");
            }
            bound = true;
        }
        else
        {
            bindLayout.setVisibility(View.GONE);
            bindEntry.setVisibility(View.VISIBLE);
            bound = false;
        }
    }

    /**
     * Moves work to the UI thread: message 0 refreshes bind state, message 1 reports a load
     * failure and closes the page, message 2 toggles the soft keyboard for the pin input.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // 刷新界面
                    refreshBindState();
                    break;
                case 1:
                    Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.err2));
                    getActivity().finish();
                    break;
                case 2:
                    InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
            }
        }
    };

    // 等待进度条
    private void showLoading()
    {
        // Creates and shows the dialog only while the field is null, so later calls leave the
        // existing dialog untouched.
        if (loadingDialog == null)
        {
            loadingDialog = getTipDialog();
            loadingDialog.setTitle(R.string.err_timeout);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
    }

    /**
     * 加载账户信息的异步任务回调处理器
     */
    private TaskListener infoCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task)
        {
            // Non-UI stage: the cached profile is applied first through message 0, so the screen
            // can show it before the server answers.
            if (!task.fromHandler)
            {
                // 非UI线程
                accountInfo = VerificationDao.loadProfile(UserSession.userId);
                if (accountInfo != null)
                {
                    handler.sendEmptyMessage(0);
                }

                Task getUserInfoTask = UserRequests.getCurrentUser();
                // A non-null key means the server returned profile data or a message, so it is
                // passed to the UI stage and the queue is cancelled.
                if (getUserInfoTask.getKey() != null)
                {
                    task.getOwnerQueue().addResult(getUserInfoTask);
                    task.getOwnerQueue().cancel();
                }
                else
                {
                    // A value of 304 with no cached profile leaves nothing to show, so message 1
                    // closes the page. A 304 with a cached profile keeps the cached one.
                    if (getUserInfoTask.getValue() != null && getUserInfoTask.getValue().equals(304))
                    {
                        if (accountInfo == null)
                        {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
            else
            {
                // UI线程
                if (task.getTag() != null)
                {
                    // Tag false means the key is a message. Tag true means the key is the fresh
                    // Verification, which replaces the cached one and refreshes the binding view.
                    if (task.getTag().equals(false))
                    {
                        Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    }
                    else if (task.getTag().equals(true))
                    {
                        accountInfo = (Verification) task.getKey();
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }
    };

    /***
     * 提现的异步任务回调处理器
     */
    private TaskListener withdrawCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task)
        {
            if (!task.fromHandler)
            {
                // Packs the amount, the trimmed pin and the trimmed account text into the
                // LocationParams fields. The current balance is passed next to them to
                // deductBalance.
                LocationParams params = new LocationParams();
                params.setLatitude(amount);
                params.setAddress(payPwdInput.getText().toString().trim());
                params.setCity(accountInput.getText().toString().trim());
                Task deductTask = PaymentService.deductBalance(balance, params);
                task.getOwnerQueue().addResult(deductTask);
                task.getOwnerQueue().cancel();
            }
            else
            {
                // UI线程
                loadingDialog.cancel();
                if (task.getTag() != null)
                {
                    if ((Boolean) task.getTag())
                    {
                        // On success the locally stored balance drops by the withdrawn amount, for
                        // example 500 − 200 = 300. Two 183 events then go out, carrying "nofince"
                        // 172 and 171.
                        StatsDao.setData4(balance - amount);
                        Intent intent = new Intent();
                        intent.putExtra("nofince", 172);
                        EventBus.getInstance().post(183, intent);
                        Intent intentBind = new Intent();
                        intentBind.putExtra("nofince", 171);
                        EventBus.getInstance().post(183, intentBind);
                        Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                        // Leaves time to read the success tip before the page closes.
                        getActivity().finishAfterDelay(1000L);
                    }
                    else
                    {
                        Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    }
                }
                else
                {
                    Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                }
            }
        }
    };

    /**
     * 显示密码输入框
     */
    private void showPwdDialog()
    {
        // pwdDialogView was inflated in initViews and is used here as the dialog content.
        SelectDialog2 pwdDialog = getProgressDialog();
        pwdDialog.setTitle(R.string.myinfo35);
        pwdDialog.setContentView(pwdDialogView);
        // 设置确定与取消
        pwdDialog.setButtonTexts(getResources().getString(R.string.myinfo37), getResources().getString(R.string.setting2));
        pwdDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {

            @Override
            public void onPick(DialogPick pick, SelectDialog2 dlg, Object arg1, Object arg2)
            {
                if (pick == DialogPick.ok)
                {
                    // 校验密码
                    if (payPwdInput.length() != 6)
                    {
                        // 校验失败
                        Dialogs.showMessage(getActivity(), R.string.myinfo10);
                        return;
                    }
                    showLoading();

                    TaskQueue taskQueue = new TaskQueue();
                    taskQueue.setConsumers(withdrawCallback, withdrawCallback);
                    taskQueue.start();
                }
            }
        });
        pwdDialog.setCancelable(true);
        pwdDialog.show();
        // The pin field is cleared and focused every time, so an earlier entry is never reused.
        pwdTipView.setText(ResUtils.formatString(R.string.myinfo4));
        payPwdInput.setText("");
        payPwdInput.setFocusable(true);
        payPwdInput.setFocusableInTouchMode(true);
        payPwdInput.requestFocus();
        // The 500 ms delay lets the dialog finish showing before message 2 toggles the keyboard.
        handler.sendEmptyMessageDelayed(2, 500L);
    }

    private boolean showAmountCheck()
    {
        // Stores the whole-number amount into the amount field, which withdrawCallback later
        // reads.
        amount = StringUtils.toInt(amountInput.getText().toString().trim(), 0).intValue();
        // Checks run in order: empty or zero, then below minAmount (default 100), then above
        // balance. The first failure shows its message, refocuses the input and returns false.
        if (StringUtils.isEmpty(amountInput.getText().toString().trim()) || amount == 0)
        {
            Dialogs.showMessage(getActivity(), R.string.myinfo28);
            amountInput.requestFocus();
            amountInput.setSelection(amountInput.getText().length());
            return false;
        }
        else if (amount < minAmount)
        {
            Dialogs.showTipDialog(getActivity(), ResUtils.formatString(R.string.myinfo9));
            amountInput.requestFocus();
            amountInput.setSelection(amountInput.getText().length());
            return false;
        }
        else if (amount > balance)
        {
            Dialogs.showMessage(getActivity(), R.string.myinfo27);
            amountInput.requestFocus();
            amountInput.setSelection(amountInput.getText().length());
            return false;
        }
        return true;
    }

    /**
     * 加载数据
     */
    private void loadData()
    {
        // 最小金额
        minAmount = AppPreferences.getTransMin();
        tagBuilder = new LinkTagHandler(getContext());
        tagBuilder.setTagColor(ServerTag.NONE, ResUtils.getColor(R.color.none));
        // Shows the fee text with empty values until the user types an amount.
        FaceHelper.setFaceTextWithImageGetter(feeView, ResUtils.formatString(R.string.myinfo11, "", "", ""), getFaceDrawer(FaceType.DefaultFace), tagBuilder);
        double fee = AppPreferences.getPayRate();
        taxRate = AppPreferences.getTaxRate();
        // A stored rate of 0 keeps the default fee rate 0.008.
        if (fee != 0)
        {
            minFeeRate = fee;
        }
        if (AppPreferences.getTransRate() > 0)
        {
            // Only a positive stored rate replaces the default 0.625.
            feeRate = AppPreferences.getTransRate();
        }
        walletInfo = StatsDao.getRecord(UserSession.userId);
        if (walletInfo.total != 0)
        {
            // The wallet's total raises the rate, capped at 1. For example 0.625 + 0.1 = 0.725,
            // while 0.625 + 0.5 = 1.125 becomes 1.
            feeRate += walletInfo.total;
            if (feeRate > 1)
            {
                feeRate = 1;
            }
        }
        // 可用余额
        balance = StatsDao.getData4();
        titleView.setText(ResUtils.formatString(2131691226));
        // The profile is loaded in the background, and infoCallback handles both stages.
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumers(infoCallback, infoCallback);
        taskQueue.start();
    }

    @Override
    public void create()
    {
        if (loadingDialog != null)
        {
            // Closes a leftover loading dialog before the base creation runs.
            loadingDialog.cancel();
        }
        super.create();
    }

    @Override
    public void init(Object data)
    {
        // Without permission 1 nothing is inflated or loaded.
        if (!checkPermission(1))
        {
            return;
        }
        else
        {
            inflateLayout(R.layout.activity_withdraw);
            initViews();
            loadData();
            bindListeners();
        }
    }

    FaceImageGetter getFaceDrawer(FaceType faceType)
    {
        // The image getter is created once and reused, and its size is set to 25×25 on every call.
        if (faceDrawer == null)
        {
            faceDrawer = new FaceImageGetter(false);
        }
        faceDrawer.setLargeSize(25, 25);
        return faceDrawer;
    }
}
