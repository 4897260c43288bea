/*
 * A dialog anchored at the bottom of the screen that lets the user pick a gift from paged grids,
 * choose a quantity and pay for it from the account balance. Construction inflates the layout and
 * starts a task that loads the gift sections and the account. That task posts numbered messages to
 * the handler, which builds the pages (3), reports a load error (4) and repaints the balance (5).
 * Tapping a grid cell stores the selected gift and its page; the purchase button runs
 * submitPurchase, whose checks must pass before payCallback sends the payment. The submitting flag
 * stays set from the tap until payCallback ends, and a successful payment reduces the local
 * balance, notifies the listener through message 2 and closes the dialog.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.DateUtil;
import app.json.NumberUtil;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.data.user.Options;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.entity.course.Section;
import com.torleto.client.entity.course.SectionList;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.model.param.GratuityParam;
import com.torleto.client.platform.im.ImMessageHelper2;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.timedtask.TimedTaskHandler;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.adapter.dialog.OptionListAdapter;
import com.torleto.client.ui.adapter.viewGroupPaper.DialogGiftPaperAdapter;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.widget.MyProcessBar;
import com.torleto.client.widget.SlidingUpViewPager;
import com.torleto.client.widget.layout.BadgedTabLayout;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：打赏礼物项目<br>
 */

public class GiftPurchaseDialog extends BaseDialog {

    /**
     * 限制模式，1表示启用数量下限
     */
    protected int limitMode = 0;
    /**
     * 限制的计算值
     */
    protected int limitValue = 0;
    /**
     * 当前数量
     */
    protected int currentCount = 0;

    /**
     * 选择项目接口定义
     */
    public interface OnGiftSelectedListener{

        /**
         * 选择了相关的案例时出发此事件
         * @param dialog 所属对话框
         * @param plan 选择的项目
         * @param count 购买的数量
         */
        void onSelected(GiftPurchaseDialog dialog, CourseItem plan, int count);

    }

    /**
     * 礼物页面提供者
     */
    protected DialogGiftPaperAdapter paperAdapter;

    /**
     * 数字输入框
     */
    protected EditText countInput;
    /**
     * 数量下拉图标
     */
    protected ImageView dropdownIcon;
    /**
     * 分页控件
     */
    protected SlidingUpViewPager viewPager;
    /**
     * 加载中提示
     */
    protected MyProcessBar progressBar;
    /**
     * 支付按钮
     */
    protected Button payButton;
    /**
     * 充值
     */
    protected LinearLayout rechargeLayout;
    /**
     * 账户余额
     */
    protected TextView balanceText;
    /**
     * 选项卡
     */
    protected BadgedTabLayout tabLayout;
    /**
     * 根容器
     */
    protected LinearLayout rootLayout;
    /**
     * 加载中样式
     */
    protected DialogToast loadingDialog = null;
    /**
     * 选择项目回调事件
     */
    protected OnGiftSelectedListener listener = null;
    /**
     * 数据实体
     */
    protected SectionList paperData = null;
    /**
     * 页面视图
     */
    protected List<GridView> pageViews;
    /**
     * 选中的礼物
     */
    protected CourseItem selectedGift = null;
    /**
     * 选择的组下标
     */
    protected int selectedIndex = -1;
    /**
     * 用户账户
     */
    protected Stats account = null;
    /**
     * 用户详情，用于权限检查
     */
    protected Options voucher = null;
    /**
     * 支付参数
     */
    protected GratuityParam payParam = new GratuityParam();
    /**
     * 支付时异常返回的名称信息
     */
    protected NavRouter.NavContext payInfo = NavRouter.obtain(true);
    /**
     * 同时判断是否在提交中，true=正在提交中，false=否，
     */
    protected Object submitting = false;
    /**
     * 事件接收器
     */
    private EventRegistry eventReceiver = null;

    /**
     * 以指定上下文创建
     *
     * @param context 上下文源
     */
    public GiftPurchaseDialog(Context context){
        super(context, R.style.Dialog_S);
        this.context = context;
        if(context!=null){
            // The root is inflated without a parent; onCreate later sets it as content with
            // explicit layout parameters sized to the screen.
            rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pop_dialog_gift, null);
            balanceText = rootLayout.findViewById(R.id.text_balance);
            rechargeLayout = rootLayout.findViewById(R.id.layout_currency);
            payButton = rootLayout.findViewById(R.id.btn_purchase);

            tabLayout = rootLayout.findViewById(R.id.tlt_stores);
            tabLayout.setIndicator(true);

            viewPager = rootLayout.findViewById(R.id.vpg_plans);
            countInput = rootLayout.findViewById(R.id.edt_count);

            countInput.setSelection(1);
            dropdownIcon = rootLayout.findViewById(R.id.img_dropdown);

            progressBar = rootLayout.findViewById(R.id.mpb_loading);
            loadingDialog = new DialogToast(context, false);
            loadingDialog.setIcon(DialogsIco.LoadIng);

            // The adapter must be attached before loadPaperData runs, because message 3 makes
            // buildPages hand its page list to paperAdapter and select the first page of
            // viewPager.
            paperAdapter = new DialogGiftPaperAdapter(context);
            viewPager.setAdapter(paperAdapter);

            // Connect the tabs with the ViewPager (the setupWithViewPager method does this for us in
            // both directions, i.e. when a tab is selected the ViewPager switches to this page, and
            // when the ViewPager switches to a page the associated tab is selected)
            tabLayout.setupWithViewPager(viewPager);

            // 加载礼物数据
            loadPaperData();

            // payInfo carries this context and title to NavRouter when a balance or level check
            // fails or a payment is refused; its mode, type and model are filled in for each
            // attempt.
            payInfo.context = context;
            payInfo.title = ResUtils.getString(R.string.course);
            closeLayout = rootLayout.findViewById(R.id.lyt_close);

            giftImage = rootLayout.findViewById(R.id.img_cover);
            giftNameText = rootLayout.findViewById(R.id.text_plan_description);
            priceText = rootLayout.findViewById(R.id.text_price);
            rateText = rootLayout.findViewById(R.id.text_card_rate);
            bonusContainer = rootLayout.findViewById(R.id.container_bonus);
            bottomLayout = rootLayout.findViewById(R.id.layout_bottom);

            // bindListeners runs after every view it wires (close, bottom, dropdown, pay, recharge
            // and count box) has been looked up above; called earlier, it would reach unset
            // fields.
            bindListeners();
        }

        // These lines run even when context is null, outside the inflation block; setupWindow
        // reads window, so this assignment must come first.
        window = getWindow();
        setupWindow();
    }

    /**
     * 设置支付参数
     * @param method 支付的方案
     * @param extra 支付的额外数据
     */
    public void setPayArgs(int method, long extra){
        // Stores the method number exactly as given, unlike setPayMethod, which maps types 1 to 3
        // onto its own codes; both values go into payParam and are sent with the next payment.
        payParam.payMethod = method;
        payParam.payArg = extra;
    }

    /**
     * 关闭窗口
     */
    @Override
    public void cancel() {
        // Unregistering before closing stops balance update events from reaching a dialog that has
        // been closed.
        stopListening();
        super.cancel();
    }

    /**
     * 关闭按钮小图标
     */
    protected LinearLayout closeLayout;
    /**
     * 礼物图标
     */
    protected ImageView giftImage;
    /**
     * 礼物标题
     */
    protected TextView giftNameText;
    /**
     * 价格
     */
    protected TextView priceText;
    /**
     * 积分获取率
     */
    protected TextView rateText;
    /**
     * 含有的附带项目
     */
    protected LinearLayout bonusContainer;
    /**
     * 底部布局
     */
    protected RelativeLayout bottomLayout;

    /**
     * 显示数量菜单
     */
    public void showCountMenu(){
        // Builds seven preset counts in descending order; each entry's type number is also its
        // shown title, next to a label taken from resources. The list starts with room for three
        // and grows as entries are added.
        ArrayList<TipDialogInfo> items = new ArrayList<>(3);
        TipDialogInfo item;
        item = new TipDialogInfo(1314, ResUtils.getString(R.string.name_365));
        item.setTitle(String.valueOf(item.type), R.color.textColorSecondaryInverse);
        items.add(item);

        item = new TipDialogInfo(999, ResUtils.getString(R.string.name_months));
        item.setTitle(String.valueOf(item.type), R.color.textColorSecondaryInverse);
        items.add(item);

        item = new TipDialogInfo(520, ResUtils.getString(R.string.name_90));
        item.setTitle(String.valueOf(item.type), R.color.textColorSecondaryInverse);
        items.add(item);

        item = new TipDialogInfo(188, ResUtils.getString(R.string.name_15));
        item.setTitle(String.valueOf(item.type), R.color.textColorSecondaryInverse);
        items.add(item);

        item = new TipDialogInfo(66, ResUtils.getString(R.string.name_33));
        item.setTitle(String.valueOf(item.type), R.color.textColorSecondaryInverse);
        items.add(item);

        item = new TipDialogInfo(10, ResUtils.getString(R.string.name_5));
        item.setTitle(String.valueOf(item.type), R.color.textColorSecondaryInverse);
        items.add(item);

        item = new TipDialogInfo(1, ResUtils.getString(R.string.name_1));
        item.setTitle(String.valueOf(item.type), R.color.textColorSecondaryInverse);
        items.add(item);

        // The menu anchors to the dropdown icon; a picked id above zero is written into the count
        // box, while other picks only restore the icon and drop focus.
        PopupListDialog menu = new PopupListDialog(context);
        menu.setItems(items);
        menu.setMinWidth(120);
        menu.setArrowOffsetEnabled(true);
        menu.setItemListener(new PopupListDialog.ItemPickListener() {
            @Override
            public void onItemPicked(DialogPick pick, int id, PopupListDialog dialog, Object extra) {
                if(id>0) {
                    countInput.setText(String.valueOf(id));
                }
               dropdownIcon.setImageResource(R.drawable.ic_drop_down_white_24dp);
                countInput.clearFocus();
            }
        });
        menu.showAt(dropdownIcon);
        // The icon switches to the up chevron while the menu is open and goes back to the
        // drop-down arrow in onItemPicked.
        dropdownIcon.setImageResource(R.drawable.ic_chevron_up_white_24dp);
    }

    /**
     * 销毁
     */
    @Override
    public void dismiss() {
        // Mirrors cancel: the event receiver is unregistered before the window goes, so either way
        // of closing stops updates.
        stopListening();
        super.dismiss();
    }

    /**
     * 确认对话框
     */
    protected SelectDialog2 confirmDialog;

    /**
     * 显示确认的对话框
     */
    public void showConfirmDialog(){
        // The confirm dialog is built once and reused; its title and body are set again on each
        // call so the body shows the current currentCount and gift remark. selectedGift must not
        // be null here, which submitPurchase checks before it gets this far.
        if(confirmDialog ==null) {
            confirmDialog = new SelectDialog2(context);
            confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {

                @Override
                public void onPick(DialogPick pick, SelectDialog2 dialog, Object extra, Object extra2) {
                    if(pick.equals(DialogPick.ok)){
                        // Confirming replaces the typed count with the required minimum and runs
                        // submitPurchase again, which then passes the limit check. Example: a
                        // minimum of 34 and a typed 10 becomes 34 before resubmitting.
                        countInput.setText(String.valueOf(currentCount));
                        submitPurchase();
                    }
                }
            });
        }

        confirmDialog.setTitle(R.string.promot);
        confirmDialog.setBodyText(ResUtils.formatResString(R.string.msg_confirm_gift, currentCount, selectedGift.remark));
        confirmDialog.setButtonTextsRes(R.string.button_ok,R.string.button_cancel);
        confirmDialog.show();
    }

    /**
     * 加载礼物数据
     */
    void loadPaperData(){
        // The consumer posts messages to handler instead of touching views, so all view work
        // happens in handleDialogMessage on the handler's looper.
        TaskQueue plansQueue = new TaskQueue();
        plansQueue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                // Sections are fetched once: a Boolean tag of true means the key holds the
                // SectionList, otherwise the key's text becomes the error shown by message 4. A
                // later run with data already present just rebuilds the pages.
                if(paperData ==null) {
                    task = ClientConfigLoader.loadProfile();
                    if ((Boolean) task.getTag()) {
                        paperData = (SectionList) task.getKey();
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendMessage(handler.obtainMessage(4, task.getKey().toString()));
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }

                // The account and user detail are read with argument true here, while other paths
                // pass false; message 5 then repaints the balance. With no account yet, the update
                // listener is registered so a later event can fill it in.
                account = UserSession.getProfile(true);
                voucher = UserSession.getUserDetail(true);
                handler.sendEmptyMessage(5);

                if(account ==null){
                    registerListener();
                }
            }
        });

        plansQueue.start();
    }

    /**
     * 绑定事件
     */
    void bindListeners(){
        // One listener serves all clickable views and dispatches on the view id; the close icon
        // and the area at the bottom both cancel the dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.lyt_close:
                    case R.id.layout_bottom:
                        cancel();
                        break;
                    case R.id.img_dropdown:
                        showCountMenu();
                        break;
                    case R.id.layout_currency:
                        // The recharge screen opens with an empty Intent and the dialog then
                        // cancels itself, which also unregisters its events.
                        ActivityNavigator.getInstance().open(ViewType.AMoneyRecharge, context, new Intent());
                        cancel();
                        break;
                    case R.id.btn_purchase:
                        // The check and the set happen in one block so a second tap finds true and
                        // returns. If submitPurchase rejects the input the flag is cleared at
                        // once; if it starts the payment, payCallback clears it when done.
                        synchronized (submitting) {
                            if((Boolean) submitting)return;
                            submitting = true;
                        }
                        if(!submitPurchase()){
                            submitting = false;
                        }
                        break;
                }
            }
        };

        closeLayout.setOnClickListener(listener);
        dropdownIcon.setOnClickListener(listener);
        payButton.setOnClickListener(listener);
        rechargeLayout.setOnClickListener(listener);
        bottomLayout.setOnClickListener(listener);

        // The cursor shows only while the count box has focus; the clearFocus calls after menu
        // picks and before submits hide it again.
        countInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    countInput.setCursorVisible(true);
                } else {
                    countInput.setCursorVisible(false);
                }
            }
        });

        // Starts unfocused so the cursor stays hidden until the user taps the box.
        countInput.clearFocus();
    }

    public Context getAppContext() {
        return context;
    }
    /**
     * 释放资源
     */
    void stopListening(){
        // Called from both cancel and dismiss; it only unregisters and keeps the receiver object
        // for later use.
        unregisterListener();
    }

    /**
     * 注册用户资料更新的监听
     */
    protected void registerListener(){
        // The receiver is created once per dialog and registered again each time (cancel() and
        // dismiss() unregister it).
        if(eventReceiver ==null) {
            // Event 183 acts only when its key is an Intent whose int extra nofince equals 168 and
            // the dialog is showing; a missing extra reads as -1 and is ignored. It then reloads
            // the account with argument false and posts message 5.
            eventReceiver = new EventRegistry();
            eventReceiver.addListener(183, new EventListener() {
                @Override
                public void onEvent(Integer id, Object key, Object tag) {
                    if(key instanceof Intent){
                        //更新成功之后标记的相应代码
                        int rnd = ((Intent) key).getIntExtra("nofince", -1);
                        if(rnd == 168 && isShown()) {
                            account = UserSession.getProfile(false);
                            handler.sendEmptyMessage(5);
                        }
                    }
                }
            });
        }
        EventBus.getInstance().register(eventReceiver);
    }

    /**
     * 提交购买请求
     * @return 若验证失败，则返回假，否则返回真
     */
    protected boolean submitPurchase(){
        //先让焦点消失
        countInput.clearFocus();

        // Checks run in this order: a gift is selected, the limit minimum, a positive count,
        // enough balance, then the required level. Each failure returns false so the click handler
        // clears submitting.
        if(selectedGift ==null){
            Dialogs.showMessage(getContext(), R.string.msg_not_select);
            return false;
        }

        //复核选择是否正确
        final int count = StringUtils.parseIntOrDefault(countInput.getText().toString().trim(), 0);
        // Empty or non-numeric text parses to 0. In limit mode a count below currentCount opens
        // the confirm dialog instead of paying; for example, currentCount 34 and a typed 20 asks
        // the user to raise it to 34.
        if(limitMode == 1 ){
            if(currentCount > count){
                showConfirmDialog();
                countInput.requestFocus();
                return false;
            }
        }
        // Zero or negative counts, including text that did not parse, stop here with a prompt and
        // focus returns to the box.
        if(count<=0){
            Dialogs.showMessage(getContext(), R.string.msg_input_count);
            countInput.requestFocus();
            return false;
        }

        // Account and detail may still be missing if loading returned nothing, so they are read
        // again with argument false. If the account is still null, the balance check below is
        // skipped.
        if(account ==null) {
            account = UserSession.getProfile(false);
        }

        if(voucher ==null) {
            voucher = UserSession.getUserDetail(false);
        }

        if(account !=null) {
            //减少的是硬币
            payInfo.mode = selectedGift.sold;
            // Gifts whose sold value is 2 are paid from account.count, others from account.score;
            // the cost is stock times count, so stock 50 and count 3 needs 150. Too little balance
            // hands payInfo to NavRouter.startTarget and stops.
            if(payInfo.mode == 2){
                if (account.count < (selectedGift.stock * count)) {
                    NavRouter.startTarget(null, payInfo);
                    return false;
                }
            } else if(account.score < (selectedGift.stock * count)){
            NavRouter.startTarget(null, payInfo);
                return false;
            }
        }

        // A level above zero requires PrivilegeChecker to find the user detail at that level or
        // higher; failure sends payInfo through NavRouter.applyExtras. With no detail available
        // this check is skipped.
        if(selectedGift.level>0) {
            if(voucher ==null) {
                voucher = UserSession.getUserDetail(false);
            }
            if(voucher!=null) {
                //需要是会员权限
                payInfo.pending = true;
                payInfo.type = selectedGift.level;
                if (!PrivilegeChecker.hasLevelAtLeast(voucher,
                        payInfo.type)) {
                    NavRouter.applyExtras(null, payInfo);
                    return false;
                }
            }
        }

        // From here the payment is under way: the loading toast shows and payCallback runs from a
        // new task queue. Returning true keeps submitting set until payCallback clears it.
        loadingDialog.showForSeconds(0);
        TaskQueue chooseQueue = new TaskQueue();
        chooseQueue.setConsumer(payCallback);
        chooseQueue.start();
        return true;
    }

    /**
     * 支付回调事件处理器
     */
    TaskListener payCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // The gift and the count text are read again when the task runs, so the values sent
            // are the ones current at that moment rather than at the tap.
            final CourseItem item = selectedGift;
            payParam.productId = item.id;
            payParam.count = Integer.parseInt(countInput.getText().toString().trim());
            task = ClientConfigLoader.saveWithParam(payParam);
            // Message 0 closes the loading toast whatever the outcome.
            handler.sendEmptyMessage(0);
            // A true isExpired result is handled as a completed payment: the balance is reduced
            // locally and the order is built; any other result takes the refusal path below.
            if(task.isExpired()){
                if(account==null){
                    account = UserSession.getProfile(false);
                }

                if(account !=null) {
                    // The deduction mirrors the check in submitPurchase: sold 2 reduces count and
                    // stores it with setData3, others reduce score and store it with setData2.
                    // Example: stock 20 and count 5 removes 100.
                    if(item.sold == 2){
                        account.count -= (long)(item.stock * payParam.count);
                        StatsDao.setData3(account.count);
                    } else {
                        account.score -= (double) (item.stock * payParam.count);
                        StatsDao.setData2(account.score);
                    }
                    handler.sendEmptyMessage(5);
                }
                TimedTaskHandler.scheduleTaskOnce(2, true, false);
                Message message = handler.obtainMessage();
                message.what = 2;
                // buildOrder also sends the gift message before returning; message 2 carries the
                // order and the count in arg1 to the listener and closes the dialog.
                message.obj = buildOrder(item, payParam);
                message.arg1 = payParam.count;
                handler.sendMessage(message);
            } else {
                // A refusal was checked against the server's balance: the wallet is loaded again
                // and its update event (183, nofince 168) redraws the balance shown.
                registerListener();
                TimedTaskHandler.scheduleTaskOnce(2, true, false);
                // The task's error info and the gift's sold mode let NavRouter.routeByText pick a
                // screen; when it does not, message 1 closes the loading toast and shows the task
                // key's text in a tip.
                payInfo.model = task.getErrorInfo();
                payInfo.mode = item.sold;
                if(!NavRouter.routeByText(payInfo)){
                    handler.sendMessage(handler.obtainMessage(1, task.getKey().toString()));
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
            // Cleared on both paths, so the purchase button responds again once this payment has
            // finished.
            submitting = false;
        }
    };

    /**
     * 设置样式
     */
    public void setupWindow() {
        // The window sits at the bottom, centred horizontally and fully opaque.
        final WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1.0f;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        setWindowAttributes(params);
    }

    /**
     * 当对话框显示时刷新数据
     */
    void refreshData(){
        // Called from show: a known account only needs its balance repainted, otherwise the update
        // listener waits for the account to arrive.
        if(account !=null) {
            handler.sendEmptyMessage(5);
        } else {
            registerListener();
        }
    }

    /**
     * 构建页面视图
     */
    protected void buildPages(){
        // A fresh list replaces any earlier pages, so rebuilding after a reload does not duplicate
        // them.
        pageViews = new ArrayList<>();

        // The column count is how many scaled 90-unit cells fit across the screen, with 4 used
        // when that is 3 or fewer. Example: if a cell scales to 270 px, a 1080 px screen gives 4
        // and a 1440 px screen gives 5.
        final int gridSize = ScreenUtils.scale(90);
        int screenWidth = ScreenUtils.screenWidth / gridSize;
        int selIndex = 0;
        GridView tempView;
        for(Section item:paperData.sections){
            tempView = new GridView(context);
            // This page-index tag is how onGridItemClick finds the section and the previously
            // selected page; key1 and key2 also hold the section's id and title.
            tempView.setTag(selIndex);

            tempView.setTag(R.id.tag_key1, item.id);
            tempView.setTag(R.id.tag_key2, item.title);

            tempView.setFadingEdgeLength(0);
            tempView.setFastScrollEnabled(false);

            tempView.setNumColumns(((screenWidth <=3)? 4 : screenWidth));
            tempView.setColumnWidth(gridSize);
            tempView.setSmoothScrollbarEnabled(true);
            tempView.setSoundEffectsEnabled(true);
            tempView.setVelocityScale(ScreenUtils.scale(6));
            tempView.setOnItemClickListener(onGridItemClick);

            tempView.setAdapter(new OptionListAdapter(context, item.lessons, R.color.colorResultTag));
            pageViews.add(tempView);
            selIndex++;
        }
        // The pager shows the new pages starting from the first one, and the spinner is hidden.
        paperAdapter.setPages(pageViews);
        viewPager.setCurrentItem(0);

        viewPager.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 项目点击项目
     */
    AdapterView.OnItemClickListener onGridItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The tag set in buildPages gives the page index; if no section is found for it,
                // the click ends here.
                final int tag = (Integer) parent.getTag();
                final Section item = paperData.getSection(tag);
                if(item ==null)return ;
                // One selection is kept across all pages: the cell highlighted on another page is
                // cleared before the clicked cell is marked.
                if(selectedIndex >-1 && tag!= selectedIndex){
                    ((OptionListAdapter)pageViews.get(selectedIndex).getAdapter()).setSelectedIndex(-1, true);
                }
                ((OptionListAdapter)((GridView)parent).getAdapter()).setSelectedIndex(position, true);
                selectedGift = item.getLesson(position);
                selectedIndex = (Integer) parent.getTag();
                showGiftInfo(selectedGift);

                // In limit mode the minimum count is limitValue divided by a tenth of the stock,
                // truncated, plus one. Example: limitValue 100 and stock 30 give 100 / 3.0 = 33.3,
                // so 34 is written into the box.
                if(limitMode == 1 ){
                    currentCount = (int)(limitValue/(((double)selectedGift.stock)/10.0)) + 1;
                    countInput.setText(String.valueOf(currentCount));
                }

            } catch (Exception e){
                // Any error from tags, casts or adapters is logged and the click is dropped
                // without crashing the dialog.
                AppLogs.logException(e);
            }
        }
    };

    /**
     * 取消事件监听
     */
    protected void unregisterListener(){
        // Does nothing if no receiver was ever created, so cancel and dismiss can call it before
        // any registration.
        if(eventReceiver!=null){
            EventBus.getInstance().unregister(eventReceiver);
        }
    }

    /**
     * 以屏幕尺寸为宽高的满屏容器
     *
     * @param savedInstanceState 保存数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content fills the screen width and the screen height minus the navigation bar, sized
        // from ScreenUtils rather than the layout's own params.
        super.setContentView(rootLayout, new ViewGroup.LayoutParams(ScreenUtils.screenWidth,
                ScreenUtils.screenHeight - StatusBarUtils.getNavigationBarHeight(getAppContext())));
        StatusBarUtils.setDialogNavigationBarColor(this, R.color.colorGridViewChild);
    }

    /**
     * 显示在顶层
     */
    @Override
    public void show() {
        try {
            // Reset on each show so the purchase button works again when the dialog is reopened;
            // any error while showing is logged instead of thrown.
            submitting = false;
            refreshData();
            super.show();
        } catch (Exception e){
            AppLogs.logException(e);
        }
    }

    /**
     * 设置目标用户Id
     * @param id 用户Id
     */
    public void setTargetId(long id){
        // The target id is sent with the payment and copied into the order's createdAt by
        // buildOrder.
        payParam.targetId = id;
    }

    /**
     * 设置支付方式
     * @param type 方式类型
     * @param extra 附加数据
     */
    public void setPayMethod(int type, long extra){
        // Types 1, 2 and 3 map to 35, 36 and 37; any other type leaves payMethod as it was, though
        // extra is still stored.
        switch (type) {
            case 1:
                payParam.payMethod = 35;
                break;
            case 2:
                payParam.payMethod = 36;
                break;
            case 3:
                payParam.payMethod = 37;
                break;
        }

        payParam.payArg = extra;
    }

    /**
     * 设置选中项目时触发的事件
     *
     * @param listener 事件对象
     */
    public void setOnSelectedListener(OnGiftSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 显示选中项目的信息
     * @param item 选中的项目
     */
    protected void showGiftInfo(CourseItem item){
        closeLayout.setVisibility(View.VISIBLE);
        // The close control is shown once a gift is selected, and the icon loads with a default
        // image.
        ImageLoadHelper.loadWithDefault(getContext(), giftImage, (Object) item.iconUrl);
        giftNameText.setText(item.remark);
        // Gifts with sold 2 show the price with the coin unit; others show the main unit and a
        // rate of stock divided by ten between "+" and ")", so stock 50 gives a rate of 5.
        if(item.sold == 2) {
            priceText.setText(item.stock + ResUtils.getString(R.string.text_coin));
        } else {
            priceText.setText(item.stock + ResUtils.getString(R.string.amount_main_unit));
            rateText.setText("+" + NumberUtil.formatDouble(((double)item.stock)/10d) + ")");
        }
        // Cleared first so bonus rows from a previous selection do not stack; discount, rating and
        // weight each add a row only when above zero, in that order.
        bonusContainer.removeAllViews();
        LinearLayout holdView;
        if(item.discount>0){
            holdView = createBonusView(R.drawable.ic_business_center_24dp, item.discount);
            bonusContainer.addView(holdView);
        }
        if(item.rating>0) {
            holdView = createBonusView(R.drawable.ic_verified_user_24dp, item.rating);
            bonusContainer.addView(holdView);
        }
        if(item.weight>0){
            holdView = createBonusView(R.drawable.ic_room_service_24dp, item.weight);
            bonusContainer.addView(holdView);
        }
    }

    /**
     * 建立奖励信息视图
     * @param icon 资源Id
     * @param amount 金额
     * @return 返回需要加入的布局
     */
    private LinearLayout createBonusView(int icon, double amount){
        LinearLayout holdView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_gift_bonus, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right margin is a raw 5 px, while the bottom margin and the icon size go through
        // ScreenUtils.scale.
        layoutParams.setMargins(0,0,5, ScreenUtils.scale(3));
        holdView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ScreenUtils.scale(16), ScreenUtils.scale(16));
        imageParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        ImageView iconView = holdView.findViewById(R.id.img_bonus_icon);
        iconView.setLayoutParams(imageParams);

        TextView amountView = holdView.findViewById(R.id.text_bonus);
        amountView.setTextSize(12f);
        amountView.setPadding(ScreenUtils.scale(3), 0,0,0);
        amountView.setTextColor(Color.WHITE);

        iconView.setImageResource(icon);
        amountView.setText("+" + NumberUtil.formatDouble(amount));

        return holdView;
    }

    /**
     * 将支付项目打包成订单
     * @param plan 选中的礼物
     * @param param 支付参数
     * @return 返回订单
     */
    private FullCourseItem buildOrder(CourseItem plan, GratuityParam param){
        // stage holds the count, createdAt the target id and updatedAt2 the current time in
        // seconds; the gift message is sent here, so each call to buildOrder also sends it.
        FullCourseItem item = FullCourseItem.fromItem(plan);
        item.stage = param.count;
        item.createdAt = param.targetId;
        item.updatedAt2 = DateUtil.currentSeconds();
        ImMessageHelper2.sendGiftMessage(item);
        return item;
    }

    /**
     * 消息句柄
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handler() binds to the looper of the thread that builds the dialog, so results
            // posted from payCallback and the load consumer are handled there; the returned flag
            // is discarded.
            handleDialogMessage(msg);
        }
    };

    /**
     * 消息处理器
     * @param msg 消息
     * @return 已经处理则返回真，否则返回假
     */
    protected boolean handleDialogMessage(Message msg){
        // Codes: 0 closes the loading toast, 1 does that and shows a tip with the text, 2 finishes
        // a purchase, 3 builds pages, 4 shows a load error, 5 repaints the balance. Unknown codes
        // return false.
        switch (msg.what){
            case 0:
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                return true;
            case 1:
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                Dialogs.showTipDialog(context, msg.obj.toString());
                return true;
            case 2:
                // The listener gets the dialog, the order and the count from arg1; the dialog then
                // cancels, and event 184 is posted with nofince 178 before the success message.
                // This case returns false, unlike the other handled codes.
                FullCourseItem order = (FullCourseItem) msg.obj;
                if(listener!=null) {
                    listener.onSelected(this, order, msg.arg1);
                }
                cancel();

                Intent intent = new Intent();
                intent.putExtra("nofince", 178);
                EventBus.getInstance().post(184, intent);
                Dialogs.showMessage(context, R.string.msg_gift_success);
                return false;
            case 3:
                progressBar.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                buildPages();
                return true;
            case 4:
                progressBar.setErrorButtonText(msg.obj.toString());
                progressBar.setLoadState(false);
                return true;
            case 5:
                // The balance text shows account.score, including when a coin gift is paid from
                // account.count.
                if(account !=null) {
                    balanceText.setText(NumberUtil.formatDouble(account.score));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * 设置礼金卷限制标识
     * @param limit 用于限制用的资金
     */
    public void setLimit(int limit){
        // Any positive limit turns limit mode on; zero or less stores the value but leaves
        // limitMode as it was, so a mode already on stays on.
        if(limit>0){
            limitMode = 1;
        }
        limitValue = limit;
    }
}
