/*
 * Shows a recharge or membership purchase dialog with a goods list, tip text, an ad banner and
 * Alipay and WeChat pay buttons. The constructor inflates the layout; setupContent then fills it
 * according to the mode and starts loadGoods, and bindListeners wires the buttons and the goods
 * adapter. Goods are loaded on a background task, first from a cached file and then from the
 * server. They reach the screen only through messages to handler, which trims or filters them,
 * fills the adapter and sets the pay buttons for the first item. Paying works the same way:
 * startPay creates an order off the UI thread, handler passes it to handlePayResult to start the
 * gateway's payment, and Alipay results come back through handler too.
 */
package com.torleto.client.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.torleto.client.R;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.call.VipUtils;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.parser.MallParser;
import com.torleto.client.list.ConfigItemLarge;
import com.torleto.client.entity.course.GoodsItem;
import com.torleto.client.entity.course.PayOrder;
import com.torleto.client.model.param.ParamStatus;
import com.torleto.client.net.LogUtil;
import com.torleto.client.api.PaymentService;
import com.torleto.client.platform.alipay.AlipayResult;
import com.torleto.client.timedtask.TimedTaskHandler;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.ui.adapter.dialog.DialogGoodsAdapter;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.widget.AdBannerLayout;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.client.widget.layout.FullLinearLayoutManager;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.MediaManager;
import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.wxapi.WxApiHelper;
import com.unionpay.UPPayAssistEx;

import app.callback.CodeCallback;
import app.callback.ServerTagCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.JsonUtils;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RechargeDialog extends BaseDialog {
    private Context context10;
    /**
     * 2 selects the membership layout and banner and routes goods through onGoodsLoaded; any other
     * value takes the recharge branch. The cached file name is chosen by whether the mode equals
     * 1.
     */
    private int rechargeMode;
    private RelativeLayout rootLayout = null;
    private TextView actionText, titleText, amountText, tipText;
    private ImageView closeButton, iconView;
    private RelativeLayout normalTipLayout, vipTipLayout;
    private LinearLayout weixinPayLayout, aliPayLayout;
    private RecyclerView goodsList;
    /**
     * Membership grade read by the action button and by onGoodsLoaded to filter goods; both update
     * methods set it.
     */
    private int rechargeType = 1;
    private DialogGoodsAdapter goodsAdapter;
    private AdBannerLayout adBanner;
    private LinkTagHandler textTagContext = null;
    FaceImageGetter faceConfig = null;
    LoadingDialog loadingDialog;
    /**
     * Boolean flags held as Object so they can also serve as monitors in synchronized blocks; they
     * keep a second load or a second order from starting while one is under way.
     */
    Object paying, loading;
    /**
     * Size of the last unfiltered membership goods list, kept by onGoodsLoaded.
     */
    int totalCount;
    /**
     * Set by cancel; the background load checks it before and after the server call and stops if
     * it is set.
     */
    boolean destroyed = false;

    public RechargeDialog(Context ctx, int mode) {
        super(ctx);
        // Both flags must hold Boolean values, because loadGoods and startPay cast them before
        // testing.
        loading = paying = false;
        totalCount = 0;
        if (rootLayout == null && ctx != null) {
            context10 = ctx;
            rechargeMode = mode;
            LayoutInflater inflater = LayoutInflater.from(ctx);
            rootLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_recharge, null);

            actionText = rootLayout.findViewById(R.id.action);
            closeButton = rootLayout.findViewById(R.id.close);
            titleText = rootLayout.findViewById(R.id.title);
            amountText = rootLayout.findViewById(R.id.amount);
            iconView = rootLayout.findViewById(R.id.icon);
            normalTipLayout = rootLayout.findViewById(R.id.normal_tip_layout);
            vipTipLayout = rootLayout.findViewById(R.id.vip_tip_layout);
            weixinPayLayout = rootLayout.findViewById(R.id.weixin_layout);
            aliPayLayout = rootLayout.findViewById(R.id.ali_layout);
            tipText = rootLayout.findViewById(R.id.content);
            goodsList = rootLayout.findViewById(R.id.list);
            goodsList.setLayoutManager(new FullLinearLayoutManager(context10));
            DividerItemDecoration divider = new DividerItemDecoration(context10, 1);
            // The divider is also drawn after the last row.
            divider.setShowLast(true);
            goodsList.addItemDecoration(divider);

            adBanner = rootLayout.findViewById(R.id.banner);
            adBanner.setWidth(ScreenUtils.scale(300));

        }
        setupContent();
        bindListeners();
    }

    private void setupContent() {
        textTagContext = (new LinkTagHandler(context10));
        textTagContext = (new LinkTagHandler(context10));
        // A tag tapped in the tip, title or amount text opens its URL, made absolute, through
        // TagNavigator.
        textTagContext.setListener(new ServerTagCallback() {
            @Override
            public void onServerTag(ServerTag tag, boolean isClose, Object userdata) {
                String url = TextTagUtils.toAbsoluteUrl(tag.name());
                TagNavigator.openUrl(getContext(), url, true, true, null);
            }
        });

        // Membership mode shows the vip tip layout with the stored app info text; the recharge
        // branch below sets the title and shows the recharge ad tip. In both branches the tip view
        // is hidden when the stored text is empty.
        if (rechargeMode == 2) {
            adBanner.addBanner(17, false);
            vipTipLayout.setVisibility(View.VISIBLE);
            normalTipLayout.setVisibility(View.GONE);
            String content = AppPreferences.getAppInfo();
            if (StringUtils.isEmpty(content)) {
                tipText.setVisibility(View.GONE);
            } else {
                FaceHelper.setFaceTextWithTags(null, tipText, content, getFaceDrawable(FaceType.DefaultFace), textTagContext);
                tipText.setVisibility(View.VISIBLE);
            }
        } else {
            adBanner.addBanner(7, false);
            String title = ResUtils.getString(R.string.title_recharge);
            FaceHelper.setFaceTextWithTags(null, titleText, title, getFaceDrawable(FaceType.DefaultFace), textTagContext);

            vipTipLayout.setVisibility(View.GONE);
            normalTipLayout.setVisibility(View.VISIBLE);
            String content = AppPreferences.getRechargeAdTip();
            if (StringUtils.isEmpty(content)) {
                tipText.setVisibility(View.GONE);
            } else {
                FaceHelper.setFaceTextWithTags(null, tipText, content, getFaceDrawable(FaceType.DefaultFace), textTagContext);
                tipText.setVisibility(View.VISIBLE);
            }
        }

        goodsAdapter = new DialogGoodsAdapter(context10);
        goodsList.setAdapter(goodsAdapter);
        // Loading starts at construction, before the dialog is shown.
        loadGoods();
    }

    private void bindListeners() {
        View.OnClickListener cb = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.action:
                        // In membership mode the vip page opens with an intent built from the
                        // current rechargeType; otherwise the recharge page opens. Either way this
                        // dialog then closes.
                        if (rechargeMode == 2) {
                            Intent intent = IntentFactory.intentTypeTarget(rechargeType, false);
                            TagNavigator.openTag(context10, ServerTag.open_vip, intent);
                        } else {
                            TagNavigator.openTag(context10, ServerTag.open_recharge, null);
                        }
                        RechargeDialog.this.cancel();
                        break;
                    case R.id.close:
                        RechargeDialog.this.cancel();
                        break;
                    case R.id.ali_layout:
                        // The codes 2 and 3 passed here are the same gateway codes that
                        // updatePayButtons and handlePayResult test.
                        startPay(2);
                        break;
                    case R.id.weixin_layout:
                        startPay(3);
                        break;
                }
            }
        };
        closeButton.setOnClickListener(cb);
        actionText.setOnClickListener(cb);
        weixinPayLayout.setOnClickListener(cb);
        aliPayLayout.setOnClickListener(cb);

        goodsAdapter.listener = new CodeCallback() {
            @Override
            public void onCode(int code, Object userdata) {
                // The adapter reports the tapped position as code; choosing an item updates which
                // pay buttons are shown.
                GoodsItem item = (GoodsItem) goodsAdapter.getItem(code);
                if (item != null) {
                    updatePayButtons(item);
                }
            }
        };
    }

    private void loadGoods() {
        // The flag is checked and set under one lock, so only one load can start. It is reset only
        // when no goods came back, so after a successful load any later call returns at once.
        synchronized (loading) {
            if (((Boolean) loading)) {
                return;
            }
            loading = true;
        }
        TaskQueue keyTask = new TaskQueue();
        keyTask.setConsumer(loadCallback);
        keyTask.start();
    }

    // Shows the cached goods first, then the list from the server
    TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // All the work below runs only for callbacks whose fromHandler is false.
            if (task.fromHandler) return;
            try {
                boolean loaded = false;
                // The file name depends on whether the mode is 1, with the channel suffix
                // appended, so each channel keeps its own cache.
                String path = MediaManager.getFilePathIn(MediaManager.MediaModel.USER, MediaManager.FileType.Text,
                        ChannelShield.appendChannelSuffix(rechargeMode == 1 ? "MoneyRechargeGoodsData" : "MemberRechargeGoodsData")
                );
                if (MediaFileUtil.exists(path)) {
                    ConfigItemLarge ad = new ConfigItemLarge();
                    ArrayList<GoodsItem> items =
                            MallParser.parseAdListResult(JsonUtils.fromFile(path), ad, rechargeMode == 2);
                    // A non-empty cached list is shown at once, and loaded records that for the
                    // server call below. Membership goods go out as message 6, which filters them
                    // by grade; recharge goods go out as message 4, which trims them to three.
                    if (items != null && items.size() > 0) {
                        loaded = true;
                        if (rechargeMode == 2) {
                            handler.sendMessage(handler.obtainMessage(6, items));
                        } else {
                            handler.sendMessage(handler.obtainMessage(4, items));
                        }
                    }
                }

                // Checked again after the server call, so nothing is posted once the dialog has
                // been cancelled.
                if (destroyed) return;
                Task task1 = PaymentService.loadSessionList(rechargeMode == 2, path, loaded);
                if (destroyed) return;
                // A true tag means the key holds the server list. An empty list resets loading, so
                // a later loadGoods can try again.
                if (((Boolean) task1.getTag())) {
                    ArrayList<GoodsItem> items = (ArrayList<GoodsItem>) task1.getKey();
                    if (items != null && items.size() > 0) {
                        if (rechargeMode == 2) {
                            handler.sendMessage(handler.obtainMessage(6, items));
                        } else {
                            handler.sendMessage(handler.obtainMessage(4, items));
                        }
                    } else {
                        loading = false;
                    }
                } else {
                    // When the tag is false, loading stays true only if the value equals true;
                    // otherwise it is reset.
                    if (task1.getValue() != null && task1.getValue().equals(true)) {

                    } else {
                        loading = false;
                    }
                }
            } catch (Exception e) {
                AppLogs.logException(e);
            }
        }

    };

    @Override
    public void cancel() {
        // destroyed is set first so the background load stops posting; the banner's web view is
        // released after the dialog closes.
        destroyed = true;
        super.cancel();
        if (adBanner != null) {
            adBanner.destroyWebView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = getDialogWidth();
        super.setContentView(rootLayout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        // Outside touches do not close this dialog; the window is fully opaque and centered
        // vertically.
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.CENTER_VERTICAL;
        setWindowAttributes(lp);

        super.show();
    }

    public void updateBalanceText(int type, String amount) {
        // Sets the grade and its badge and shows amount as given, with tags handled. A grade set
        // before the goods arrive changes which membership items onGoodsLoaded keeps, because the
        // filter reads rechargeType only when the message is handled.
        rechargeType = type;

        iconView.setImageDrawable(ResUtils.getDrawable(VipUtils.getVipBadgeRes(type)));

        String text = amount;
        FaceHelper.setFaceTextWithTags(null, amountText, text, getFaceDrawable(FaceType.DefaultFace), textTagContext);
    }

    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context10);
        }
        return loadingDialog;
    }

    int getDialogWidth() {
        int width = ScreenUtils.screenWidth;
        return width - (width / 5);
    }

    public void updateBalanceInfo(int type, String balance) {
        // Same grade and badge update as updateBalanceText, but the shown text is built from
        // vip_tip3 with the balance and the label for the grade.
        rechargeType = type;

        iconView.setImageDrawable(ResUtils.getDrawable(VipUtils.getVipBadgeRes(type)));

        String typeText = VipUtils.getVipLabel(type, true);
        String text = ResUtils.formatResString(R.string.vip_tip3, balance, typeText);
        FaceHelper.setFaceTextWithTags(null, amountText, text, getFaceDrawable(FaceType.DefaultFace), textTagContext);
    }

    void postPayStatus(boolean forCharge) {
        // Every success path in this class calls this method, passing true.
        TimedTaskHandler.scheduleTask(4, forCharge);
    }

    private void updatePayButtons(GoodsItem item) {
        boolean inited1 = false, inited2 = false;
        // Each button is decided by the first gateway that matches it, and it is hidden until
        // then. For example, with gateways "3" then "2": the first pass hides Alipay and shows
        // WeChat, and the second pass shows Alipay, so both are visible. An empty gateway list
        // leaves both buttons as they were.
        for (String classifyId : item.payGateways) {
            int cid = StringUtils.toInt(classifyId, 0);
            if (!inited1) {
                if (cid == 2) {
                    aliPayLayout.setVisibility(View.VISIBLE);
                    inited1 = true;
                } else {
                    aliPayLayout.setVisibility(View.GONE);
                }
            }
            if (!inited2) {
                if (cid == 3) {
                    weixinPayLayout.setVisibility(View.VISIBLE);
                    inited2 = true;
                } else {
                    weixinPayLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // Recharge goods: at most three are shown
                    try {
                        if (msg.obj != null) {
                            // Both the context and the adapter are locked while the items are
                            // replaced and the first item is selected.
                            synchronized (context10) {
                                synchronized (goodsAdapter) {
                                    ArrayList<GoodsItem> items = (ArrayList<GoodsItem>) msg.obj;
                                    // Repeatedly removing index 3 trims the list to its first
                                    // three items; with 5 items, total is 5, the loop runs for i =
                                    // 3 and 4, and 3 items remain.
                                    if (items.size() > 3) {
                                        int total = items.size();
                                        for (int i = 3; i < total; i++) {
                                            items.remove(3);
                                        }
                                    }
                                    goodsAdapter.setItems(items);
                                    goodsAdapter.selectPosition(0);
                                    GoodsItem item = (GoodsItem) goodsAdapter.getItem(0);
                                    if (item != null) {
                                        updatePayButtons(item);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Message 3 carries the grade-filtered membership goods from onGoodsLoaded; they
                // are all shown and the first one is selected.
                case 3:
                    try {
                        if (msg.obj != null) {
                            synchronized (context10) {
                                synchronized (goodsAdapter) {
                                    ArrayList<GoodsItem> items = (ArrayList<GoodsItem>) msg.obj;
                                    goodsAdapter.setItems(items);
                                    goodsAdapter.selectPosition(0);
                                    GoodsItem item = (GoodsItem) goodsAdapter.getItem(0);
                                    if (item != null) {
                                        updatePayButtons(item);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 5:
                    // Message 5 ends order creation: the loading dialog closes, then a true tag
                    // hands the PayOrder in the key to handlePayResult, and otherwise the key's
                    // text is shown as an error.
                    getLoadingDialog().cancel();
                    Task task = (Task) msg.obj;
                    if (((Boolean) task.getTag())) {
                        PayOrder order = (PayOrder) task.getKey();
                        handlePayResult(order);
                    } else {
                        DialogUtils.showDialog(context10, task.getKey().toString());
                    }
                    break;
                case 6:
                    onGoodsLoaded((ArrayList<GoodsItem>) msg.obj);
                    break;
                case 10001:
                    // Message 10001 carries the Alipay result map from the payment thread; paying
                    // is cleared before the result is read.
                    paying = false;
                    try {
                        Map<String, String> data = (Map<String, String>) msg.obj;

                        AlipayResult result = new AlipayResult(data);
                        result.getResult();
                        String resultStatus = result.getResultStatus();

                        // Both of these statuses count as success: they post the pay status and
                        // show pay_success. Any other status shows pay_error2, and a parse failure
                        // shows pay_error1.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            postPayStatus(true);
                            DialogUtils.showDialog(context10, ResUtils.getString(R.string.pay_success));
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            postPayStatus(true);
                            DialogUtils.showDialog(context10, ResUtils.getString(R.string.pay_success));
                        } else {
                            DialogUtils.showDialog(context10, ResUtils.getString(R.string.pay_error2));
                        }
                    } catch (Exception e) {
                        AppLogs.logException(e);
                        DialogUtils.showDialog(context10, ResUtils.getString(R.string.pay_error1));
                    }
                    break;
            }
        }
    };

    /**
     * totalCount keeps the unfiltered size. Only items whose vipGrade equals rechargeType are shown.
     * If none match, no message is sent and the list on screen stays as it was.
     */
    void onGoodsLoaded(ArrayList<GoodsItem> items) {
        // totalCount takes the new size whenever the list is non-null; a null list sets it to 0
        // only while it is still 0 or less.
        if (totalCount <= 0) {
            totalCount = items != null ? items.size() : 0;
        } else {
            if (items != null) {
                totalCount = items.size();
            }
        }
        List<GoodsItem> newItems = new ArrayList<>();
        // Only items of the current grade are kept. For example, grades 1, 2 and 2 with
        // rechargeType 2 leave two items.
        for (GoodsItem item : items) {
            if (item.vipGrade == rechargeType) {
                newItems.add(item);
            }
        }
        if (newItems.size() > 0) {
            handler.sendMessage(handler.obtainMessage(3, newItems));
        }
    }

    void startPay(final int type) {
        // An item must be selected, which handler ensures by selecting position 0 whenever it
        // fills the list.
        final GoodsItem item = goodsAdapter.getSelectedItem();
        if (item == null) {
            Dialogs.showMessage(context10, R.string.pay_error);
            return;
        }
        // The same check-and-set pattern as loadGoods keeps a second tap from creating a second
        // order.
        synchronized (paying) {
            if (((Boolean) paying)) {
                return;
            }
            paying = true;
        }
        getLoadingDialog().setTitle(ResUtils.getString(R.string.creating_order));
        // While not cancelable, the back key does not close the loading dialog, so it stays until
        // message 5 cancels it.
        getLoadingDialog().setCancelable(false);
        getLoadingDialog().show();
        TaskQueue keyTask = new TaskQueue();
        keyTask.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                if (task.fromHandler) return;

                ParamStatus status = new ParamStatus();
                // Mode 1 marks the status pending and mode 2 marks it done; other modes do
                // neither. The gateway code goes into retryCount and the goods id into startTime.
                if (rechargeMode == 1) {
                    status.markPending();
                } else if (rechargeMode == 2) {
                    status.markDone();
                }
                status.retryCount = type;
                status.startTime = item.id;

                Task orderTask = PaymentService.createPaymentOrder(status);

                Message msg = handler.obtainMessage(5, orderTask);
                handler.sendMessage(msg);
                // paying is cleared on the worker thread once the message is posted.
                paying = false;
            }
        });
        keyTask.start();
    }

    void handlePayResult(final PayOrder order) {
        // Gateway codes not listed here do nothing.
        switch (order.payGateway) {
            case 2:
                // An empty order text (sign here, payInfo for UnionPay) does nothing.
                if (!StringUtils.isEmpty(order.sign)) {
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // payV2 blocks until the user finishes paying, so it runs on a new
                                // thread, and its result map returns to handler as message 10001.
                                // The context must be an Activity for the cast to succeed.
                                PayTask tk = new PayTask((Activity) context10);
                                Map<String, String> info = tk.payV2(order.sign, true);

                                Message msg = new Message();
                                msg.what = 10001;
                                msg.obj = info;
                                handler.sendMessage(msg);
                            }
                        }).start();
                    } catch (Exception e) {
                        Dialogs.showMessage(context10, R.string.ali_pay_error);
                    }
                }

                break;
            case 3:
                // WeChat: a sent request shows a toast; a failed one shows wx_pay_error.
                boolean ok = WxApiHelper.sendPayRequest(context10, order);
                if (!ok) {
                    DialogUtils.showDialog(context10, ResUtils.getString(R.string.wx_pay_error));
                } else {
                    Toast.makeText(context10, R.string.pay_toast, Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (!StringUtils.isEmpty(order.payInfo)) {
                    try {
                        // The context must be an Activity here too.
                        int ret = UPPayAssistEx.startPay((Activity) context10, null, null, order.payInfo, "00");
                        // -1: the UnionPay plugin is not installed
                        if (ret == -1) {
                            SelectDialog2 dialog2 = new SelectDialog2(context10);
                            dialog2.setTitle(R.string.dialog_title_info);
                            dialog2.setButtonTextsRes(R.string.ok, R.string.cancel);
                            dialog2.setBodyText(ResUtils.getFormattedString(R.string.up_plugin_note1, R.string.up_install_plugin));
                            // Choosing ok starts the plugin install; cancel does nothing more.
                            dialog2.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                                @Override
                                public void onPick(DialogPick pick, SelectDialog2 dialog, Object userdata, Object userdata2) {
                                    if (pick.equals(DialogPick.ok)) {
                                        UPPayAssistEx.installUPPayPlugin(context10);
                                    }
                                }
                            });
                            dialog2.show();
                        }
                    } catch (Exception e) {
                        // On any exception, the error is logged and up_pay_error is shown.
                        LogUtil.logError(10015, e);
                        DialogUtils.showDialog(context10, ResUtils.getString(R.string.up_pay_error));
                        AppLogs.logException(e);
                    }
                }
                break;
            case 8:
                // Gateway 8 needs no payment step on this device, so only the status is posted.
                postPayStatus(true);
                break;

        }
    }

    /**
     * One getter is created lazily and shared by every text, and its size is set to 25 by 25 on
     * each call.
     */
    FaceImageGetter getFaceDrawable(FaceType type) {
        if (faceConfig == null) {
            faceConfig = new FaceImageGetter(false);
        }
        faceConfig.setLargeSize(25, 25);
        return faceConfig;
    }


}
