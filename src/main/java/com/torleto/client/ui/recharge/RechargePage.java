/*
 * Drives a recharge screen: a queued background task loads the signed-in user's stats and a goods
 * list (from a cached file first, then from the server) and posts each result to handler13, which
 * updates the views. Picking a goods item builds its pay-method list and opens the pay panel.
 * Choosing a method creates a payment order off the UI thread and hands the returned order to the
 * matching payment SDK. Two boxed Boolean flags, loadLock and paying, keep loads and payments from
 * overlapping, and finished makes a running load return early. init must run before any load,
 * since loading touches the views it creates.
 */
package com.torleto.client.ui.recharge;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.JsonUtils;
import app.json.NumberUtil;
import app.json.StringUtils;

import com.alipay.sdk.app.PayTask;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.parser.MallParser;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.list.ConfigItemLarge;
import com.torleto.client.entity.course.GoodsItem;
import com.torleto.client.entity.course.PayMethod;
import com.torleto.client.entity.course.PayOrder;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.model.param.ParamStatus;
import com.torleto.client.net.LogUtil;
import com.torleto.client.api.PaymentService;
import com.torleto.client.platform.alipay.AlipayResult;
import com.torleto.client.timedtask.TimedTaskHandler;
import com.torleto.client.ui.adapter.user.RechargeGoodsAdapter;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.AdBannerLayout;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.client.widget.layout.FullLinearLayoutManager;
import com.torleto.client.widget.layout.PayTypeSelectList;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.MediaManager;
import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.R;
import com.dravirix.packet.wxapi.WxApiHelper;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.Map;

public class RechargePage extends ClientPage {
    private LinearLayout payPanel;
    EmptyDataDuideUser emptyView;
    private RecyclerView recyclerView;
    private PayTypeSelectList payTypeList;
    private ImageView helpButton;
    private ImageView closeButton;
    private TextView balanceText;
    private TextView selectedText;
    private TextView payTypeHint;
    private RechargeGoodsAdapter goodsAdapter;
    LoadingDialog progressDialog;
    private View overlayMask;
    private AdBannerLayout adBanner;
    /**
     * Boxed Boolean that is both the monitor and the load-in-progress flag; startLoad sets it, and
     * loadCallback clears it only on its empty or failed paths, so a load that shows goods, or one
     * that throws, keeps later startLoad calls from loading again.
     */
    Object loadLock=false;
    /**
     * Same pattern for payments: set in submitPayment, cleared when the order request returns, and
     * cleared again when an Alipay result reaches handler13.
     */
    Object paying = false;
    /**
     * Latest stats for the user, written by the load task and read by handler13 message 0;
     * showBalance dereferences it, and the first send of message 0 is guarded by a null check.
     */
    Stats accountInfo = null;
    public RechargePage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Listens for pipe event 194; when its param1 is an Intent whose "nofince" extra equals 170,
     * the ad banner is refreshed with the same two calls initViews makes, and any other payload is
     * ignored.
     */
    private void registerEvents() {
        EventRegistry eventRegistry=new EventRegistry();
        eventRegistry.register(194, new EventListener() {
            @Override
            public void onEvent(Integer eventType, Object param1, Object param2) {
                if (param1 instanceof Intent) {
                    int closeAd =((Intent)param1).getIntExtra("nofince",-1);
                    if (closeAd==170) {
                        if (adBanner !=null) {
                            adBanner.showWebAd(4);
                            adBanner.addBanner(5, false);
                        }
                    }
                }
            }
        });
        super.registerPipeListener(eventRegistry);
    }

    /**
     * Tests and sets loadLock in one block, then runs loadCallback through a new TaskQueue; while
     * the flag is true, calls from resume or the empty view do nothing.
     */
    private void startLoad() {
        synchronized (loadLock) {
            if ((Boolean)loadLock)
                return;
            loadLock=true;
        }
        TaskQueue t = new TaskQueue();
        t.setConsumer(loadCallback);
        t.start();
    }

    /**
     * Set by the close button and by create; the load task checks it between its server calls and
     * returns early once it is true.
     */
    boolean finished = false;

    private void bindListeners() {
        // On a goods tap, fills the pay-method list from the tapped item, or clears the label when
        // the position has no item; the pay panel and mask are shown in both cases.
        goodsAdapter.selectListener = new CodeCallback() {
            @Override
            public void onCode(int position, Object param) {
                GoodsItem i = (GoodsItem) goodsAdapter.getItem(position);
                if (i!=null) {
                    applyGoodsItem(i);
                    selectedText.setText(ResUtils.formatResString(R.string.text_you_selected, new Object[]{}));
                }
                else
                    selectedText.setText("");

                payPanel.setVisibility(View.VISIBLE);
                overlayMask.setVisibility(View.VISIBLE);
            }
        };
        // One handler serves help, page close, panel close and mask taps; the panel-close button
        // and a tap on the mask both hide the pay panel together with the mask.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.helpButton:
                        ActivityNavigator.getInstance().open(ViewType.VReadData, getActivity(), IntentFactory.intentForNofince(3));
                        break;
                    case R.id.close_button:
                        getActivity().finish();
                        // Marks the page finished so a load that is still running stops before its
                        // next server call.
                        finished=true;
                        break;
                    case R.id.button_close_3:
                        payPanel.setVisibility(View.GONE);
                        overlayMask.setVisibility(View.GONE);
                        break;
                    case R.id.overlay_mask:
                        payPanel.setVisibility(View.GONE);
                        overlayMask.setVisibility(View.GONE);
                        break;
                }
            }
        };
        helpButton.setOnClickListener(onClickListener);
        overlayMask.setOnClickListener(onClickListener);
        closeButton.setOnClickListener(onClickListener);
        this.findView(R.id.close_button).setOnClickListener(onClickListener);
        // Tapping the empty view resets its guide and retries, but a new load starts only if
        // loadLock was cleared by an earlier empty or failed result.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.clearDuide();
                startLoad();
            }
        });
        // Choosing a pay method submits the payment at once; callbacks whose param is not a
        // PayMethod are ignored.
        payTypeList.setCallBackListener(new CodeCallback() {
            @Override
            public void onCode(int code, Object param) {
                if (param instanceof PayMethod) {
                    submitPayment();
                }
            }
        });
    }

    /**
     * Looks up views in the inflated layout and sets up the goods list; goodsAdapter is created
     * here, so bindListeners must run after this method.
     */
    private void initViews() {
        helpButton = (ImageView) this.findView(R.id.helpButton);
        balanceText = (TextView) this.findView(R.id.text_money);
        selectedText = (TextView) this.findView(R.id.textview_selected_price);
        payTypeHint = (TextView) this.findView(R.id.textview_3);
        payTypeList = (PayTypeSelectList) this.findView(R.id.pay_type_selector);

        emptyView = (EmptyDataDuideUser) findView(R.id.emptyView);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        FullLinearLayoutManager layoutManager = new FullLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1);
        dividerItemDecoration.setShowLastDivider(true);
        recyclerView.addItemDecoration(dividerItemDecoration);
        emptyView.setAttachedView(recyclerView);
        recyclerView.setAdapter(goodsAdapter = new RechargeGoodsAdapter(getActivity()));
        emptyView.clearDuide();

        adBanner = (AdBannerLayout) this.findView(R.id.advertise);
        adBanner.showWebAd(4);
        adBanner.addBanner(5, false);

        payPanel = (LinearLayout) this.findView(R.id.pay_panel);
        overlayMask = this.findView(R.id.overlay_mask);
        closeButton = (ImageView) this.findView(R.id.button_close_3);
    }

    @Override
    public void create() {
        // Marks the page finished so any running load stops early, shows the progress dialog only
        // if one was already created, and releases the banner's web view before the base class
        // runs.
        finished=true;
        if (this.progressDialog!=null)
            progressDialog.show();
        if (adBanner !=null)
            adBanner.destroyWebView();
        super.create();
    }

    @Override
    public void markResumed() {
        startLoad();
        super.markResumed();
    }

    /**
     * Creates the loading dialog on first use and returns the same instance on later calls.
     */
    public LoadingDialog getProgressDialog() {
        if (this.progressDialog==null) {
            this.progressDialog = new LoadingDialog(getActivity());
        }
        return progressDialog;
    }

    /**
     * Runs the load steps in order for any task not flagged fromHandler: stored stats, the cached
     * goods file, the server goods list, then fresh user info. Any exception is logged and leaves
     * loadLock set.
     */
    TaskListener loadCallback =new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (task.fromHandler)
                return;
            try {
                accountInfo = StatsDao.getRecord(UserSession.userId.longValue());
                if (accountInfo!=null)
                    handler13.sendEmptyMessage(0);
                boolean justCachedList = false;
                String cachePath = MediaManager.getFilePathIn(MediaManager.MediaModel.USER, MediaManager.FileType.Text, ChannelShield.appendChannelSuffix("MoneyRechargeGoodsData"));
                // show the cached goods list first, if there is one
                if (MediaFileUtil.exists(cachePath)) {
                    ConfigItemLarge c=new ConfigItemLarge();
                    // A cached list with at least one item is shown and the empty view hidden
                    // before the server is asked; justCachedList records this for loadSessionList.
                    ArrayList<GoodsItem> list =MallParser.parseAdList(JsonUtils.readFile(cachePath), c, false);
                    if (list !=null && list.size()>0) {
                        handler13.sendMessage(handler13.obtainMessage(3, list));
                        handler13.sendEmptyMessage(1);
                        justCachedList = true;
                    }
                }
                if (finished)
                    return;
                Task t = PaymentService.loadSessionList(false, cachePath, justCachedList);
                if (finished)
                    return;
                // The task's tag is the success flag and its key the goods list; a successful but
                // empty list clears loadLock so a later resume can retry.
                if ((Boolean)(t.getTag())) {
                    handler13.sendEmptyMessage(1);
                    ArrayList<GoodsItem> goods = (ArrayList)t.getKey();
                    if (goods!=null && goods.size()>0) {
                        handler13.sendMessage(handler13.obtainMessage(3, goods));
                    }
                    else
                        loadLock=false;
                }
                else {
                    // On failure, loadLock stays set only when the task's value equals true; the
                    // empty view is hidden if the adapter already holds goods, for example from
                    // the cache, and otherwise message 2 shows the error state.
                    if (!(t.getValue()!=null && t.getValue().equals(true)))
                        loadLock=false;

                    if (goodsAdapter.getSize() >0)
                        handler13.sendEmptyMessage(1);
                    else
                        handler13.sendEmptyMessage(2);
                }

                if (finished)
                    return;
                // Refreshes user info from the server and redisplays the balance only when that
                // call succeeds.
                t = PaymentService.loadCurrentUserInfo(true);
                if ((Boolean)(t.getTag())) {
                    accountInfo = (Stats)t.getKey();
                    handler13.sendEmptyMessage(0);
                }
            }
            catch (Exception e) {
                AppLogs.logException(e);
            }

        }
    };

    // 0: balance, 1: hide empty view, 2: load error, 3: goods list, 5: order created, 10001: Alipay result
    private Handler handler13 = new Handler() {
        // Message codes are listed above; because view updates from the load and pay threads only
        // go through these messages, they are applied by this handler rather than by the worker
        // that produced them.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showBalance(accountInfo);
                    break;
                case 1:
                    emptyView.setVisibility(View.GONE);
                    break;
                case 2:
                    emptyView.setSubMessage(R.string.text_ads_list_loading_error);
                    emptyView.setDuideIco(View.GONE);
                    break;
                case 3:
                    try {
                        if (msg.obj == null)
                            break;
                        // Replaces the adapter's goods while holding locks on both the activity
                        // and the adapter; any exception here, such as a wrong object type, is
                        // dropped.
                        synchronized (getActivity()) {
                            synchronized (goodsAdapter) {
                                ArrayList<GoodsItem> l = (ArrayList) msg.obj;
                                goodsAdapter.setGoods(l);
                            }
                        }
                    }
                    catch (Exception e) {}
                    break;
                // Order creation result: the progress dialog is closed first, then a true tag
                // hands the PayOrder key to handlePayResult, and otherwise the key's text is shown
                // as the error.
                case 5:
                    getProgressDialog().cancel();
                    Task t = (Task) msg.obj;
                    if ((Boolean)t.getTag()) {
                        handlePayResult((PayOrder) t.getKey());
                    }
                    else
                        DialogUtils.showDialog(getActivity(), t.getKey().toString());
                    break;
                // Status 9000 and status 8000 are both treated as credited and show the same
                // dialog; any other status shows payment failed, and an exception while parsing
                // shows the result-error dialog.
                case 10001: {
                    paying=false;
                    try {
                        @SuppressWarnings("unchecked")
                        AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                        payResult.parse();
                        String resultStatus = payResult.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000")) {
                            onPayResult(true);
                            DialogUtils.showDialog(getActivity(), ResUtils.getString(R.string.text_token_added));
                        }
                        else if (TextUtils.equals(resultStatus, "8000")) {
                            onPayResult(true);
                            DialogUtils.showDialog(getActivity(), ResUtils.getString(R.string.text_token_added));
                        } else {
                            DialogUtils.showDialog(getActivity(), ResUtils.getString(R.string.text_payment_failed));
                        }
                    }
                    catch (Exception e) {
                        AppLogs.logException(e);
                        DialogUtils.showDialog(getActivity(), ResUtils.getString(R.string.text_pay_result_error));
                    }
                }
                break;
            }

        }
    };

    /**
     * Needs a selected goods item and a pay-method input where checkInput returns 1; it then
     * creates the order on a TaskQueue behind the paying flag and a non-cancelable progress
     * dialog, and handler13 message 5 receives the result.
     */
    void submitPayment() {
        GoodsItem selectedGoods = this.goodsAdapter.getSelectedItem();
        if (selectedGoods ==null) {
            Dialogs.showMessage(getActivity(), R.string.text_pay_invalid_item);
            return;
        }
        if (payTypeList.checkInput()==1) {
            final PayMethod method=payTypeList.getSelectedItem(false);
            synchronized (paying) {
                if ((Boolean)paying)
                    return;
                paying=true;
            }
            getProgressDialog().setTitle(ResUtils.getString(R.string.text_pay_processing));
            getProgressDialog().setCancelable(false);
            getProgressDialog().show();
            TaskQueue t = new TaskQueue();
            t.setConsumer(new TaskListener() {
                @Override
                public void onTaskDone(Task task) {
                    if (task.fromHandler)
                        return;
                    // ParamStatus fields carry the request: retryCount holds the pay method type
                    // and startTime the goods id, and only type 8 also sends the method's cleaned
                    // number and pin in title and description.
                    ParamStatus p = new ParamStatus();
                    p.markPending();
                    p.retryCount = method.type;
                    p.startTime = selectedGoods.id;
                    if (p.retryCount ==8) {
                        p.title = method.cleanNumber();
                        p.description = method.cleanPin();
                    }
                    Task t = PaymentService.createPaymentOrder(p);
                    Message m = handler13.obtainMessage(5, t);
                    handler13.sendMessage(m);
                    // paying is cleared as soon as the request returns, before handler13 has
                    // processed the result.
                    paying=false;
                }
            });
            t.start();
        }
        else
            Dialogs.showMessage(getActivity(), R.string.text_pay_type_does_not_selected);
    }

    /**
     * Increments the user's count in UserProfileDao and schedules timed task 4 with the success
     * flag; called for credited Alipay results and for gateway 8.
     */
    void onPayResult(boolean success) {
        UserProfileDao.incrementCount(UserSession.userId.longValue());
        TimedTaskHandler.scheduleTask(4, success);
    }

    /**
     * Dispatches on the order's gateway: 2 runs the Alipay PayTask with the order's sign, 3 sends
     * a request through WxApiHelper, 4 starts UnionPay with payData, and 8 uses no external app,
     * so it records the result and resets the method selection. Other gateways, gateway 2 with an
     * empty sign and gateway 4 with empty payData do nothing.
     */
    void handlePayResult(final PayOrder o) {
        boolean processed = false;
        switch (o.payGateway) {
            case 2:
                if (!StringUtils.isEmpty(o.sign)) {
                    try {
                        Thread payThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // payV2 blocks until the Alipay flow ends, so it runs on its own
                                // thread, and its result map reaches handler13 as message 10001.
                                PayTask task = new PayTask(getActivity());
                                Map<String, String> result = task.payV2(o.sign,true);
                                Message msg = new Message();
                                msg.what = 10001;
                                msg.obj = result;
                                handler13.sendMessage(msg);
                            }
                        });
                        payThread.start();
                        processed = true;
                    }
                    catch (Exception e) {}
                    // processed stays false only if creating or starting the thread throws, and
                    // then the Alipay-not-installed message is shown.
                    if (!processed) {
                        Dialogs.showMessage(getActivity(), R.string.text_alipay_uninstalled);
                    }
                }
                break;
            case 3:
                boolean ok = WxApiHelper.sendPayRequest(getActivity(), o);
                if (ok) {
                    Toast.makeText(this.getActivity(), R.string.abc_wx_pay, Toast.LENGTH_SHORT).show();
                }
                else {
                    DialogUtils.showDialog(getActivity(), ResUtils.getString(R.string.abc_pay_impossible));
                }
                break;
            case 4:
                if (!StringUtils.isEmpty(o.payData)) {
                    onUnionPay(o.payData);
                }
                break;
            case 8:
                onPayResult(true);
                payTypeList.setSelectModel(-1);
                break;
        }
    }

    /**
     * Shows info.score formatted by NumberUtil.formatDouble; info must not be null.
     */
    void showBalance(Stats info) {
        balanceText.setText(NumberUtil.formatDouble(info.score));
    }

    /**
     * Builds one PayMethod per gateway string of the item and keeps only types above 0; for
     * example "2", "0", "3" yields methods 2 and 3. The hint label is shown only when at least one
     * method remains.
     */
    private void applyGoodsItem(GoodsItem item) {
        ArrayList<PayMethod> methods=new ArrayList<PayMethod>(item.payGateways.size());
        for (String s:item.payGateways) {
            PayMethod method=new PayMethod();
            method.type=StringUtils.toInt(s, 0);
            if (method.type>0)
                methods.add(method);
        }
        this.payTypeList.tipText=item.payTip;
        this.payTypeList.setItems(methods);
        if (methods.size()>0)
            payTypeHint.setVisibility(View.VISIBLE);
        else
            payTypeHint.setVisibility(View.GONE);
    }

    /**
     * The layout must be inflated before views are looked up, and the views must exist before
     * listeners are bound.
     */
    @Override
    public void init(Object param) {
        inflateLayout(R.layout.activity_stored);
        initViews();
        bindListeners();
        registerEvents();
    }

    /**
     * Starts UnionPay with the transaction number tn; when startPay returns -1, a dialog offers to
     * install the plugin on OK. Any exception is logged by both LogUtil and AppLogs and reported
     * in a dialog.
     */
    void onUnionPay(String tn) {

        try {
            int processed = UPPayAssistEx.startPay(this.getActivity(), null, null, tn, "00");
            // -1: the UnionPay plugin is not installed
            if (processed == -1) {
                SelectDialog2 d = new SelectDialog2(getActivity());
                d.setTitle(R.string.text_pay_install_union_plugin);
                d.setButtonTextsRes(R.string.button_ok, R.string.button_cancel);
                d.setBodyText(ResUtils.getFormattedString(
                        R.string.text_pay_install_union_plugin_1,
                        R.string.text_install_success));
                d.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                    @Override
                    public void onPick(DialogPick pick, SelectDialog2 selectDialog2, Object destination, Object param) {
                        if (pick.equals(DialogPick.ok)) {
                            UPPayAssistEx.installUPPayPlugin(getActivity());
                        }
                    }
                });
                d.show();
            }
        }
        catch (Exception e) {
            LogUtil.logError(1002, e);
            DialogUtils.showDialog(this.getActivity(), ResUtils.getString(R.string.text_in_pay_has_problem));
            AppLogs.logException(e);
        }
    }
}
