/*
 * Runs a membership recharge screen that shows purchasable goods on two swipeable tab pages and
 * starts payment for the chosen item. init binds the views, builds the pages, wires the listeners
 * and starts loadGoods. loadGoods shows cached goods from a local file first, then asks
 * PaymentService for a fresh list, which also goes to that same file path. Worker results reach
 * the views only through handler12 message codes. startPay creates an order through PaymentService
 * and hands the returned PayOrder to the gateway chosen by its payGateway value. loadingFlag and
 * payingFlag are boxed Booleans that each block a second load or payment while one is running.
 */
package com.torleto.client.ui.recharge;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.torleto.client.R;
import com.torleto.client.api.PaymentService;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.list.ConfigItemLarge;
import com.torleto.client.entity.course.GoodsItem;
import com.torleto.client.entity.course.PayMethod;
import com.torleto.client.entity.course.PayOrder;
import com.torleto.client.model.param.ParamStatus;
import com.torleto.client.net.LogUtil;
import com.torleto.client.parser.MallParser;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.timedtask.TimedTaskHandler;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.platform.alipay.AlipayResult;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.client.widget.SlidingUpViewPager;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.layout.BadgedTabLayout;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.MediaManager;
import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.wxapi.WxApiHelper;
import com.unionpay.UPPayAssistEx;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.JsonUtils;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员充值页面
 */
public class MemberRechargePage extends DialogBaseController {
    /**
     * Hosts the two page containers built in setupPages; adapter position 0 is pageThree and
     * position 1 is pageTwo.
     */
    private SlidingUpViewPager viewPager;
    private BadgedTabLayout tabLayout;
    private TabCardPaperAdapter tabAdapter;
    /**
     * Stays null until setupPages runs, and the page-change listener uses that to ignore
     * selections made before the pages exist.
     */
    private List<ViewGroup> pageViews = null;

    /**
     * Constructed with 2 and 3, matching the bucket keys that handler message 3 uses to route
     * goods lists to each page.
     */
    RechargePage2 pageTwo;
    RechargePage2 pageThree;
    EmptyDataDuideUser emptyDataGuide;
    LoadingDialog progressDialog13;

    /**
     * Each of these two flags serves both as the Boolean value tested and as the lock it
     * synchronizes on, so whole Boolean objects are swapped in rather than a field being mutated.
     */
    Object loadingFlag;
    Object payingFlag;
    /**
     * Set when the close button finishes the activity; the load callback checks it before and
     * after the service call, so no UI messages are posted for a screen that is going away.
     */
    boolean closed;

    /**
     * Size of the last goods list shown; when a later load fails, a value above zero keeps the
     * shown goods instead of switching to the load-failed message.
     */
    int itemCount;

    // Intent 传入的 type，决定初始显示的分页
    int pageType;

    public MemberRechargePage(BaseActivity parent) {
        super(parent);
        // Chained assignment autoboxes false, so both flags start as the same Boolean.FALSE
        // object.
        payingFlag = loadingFlag = false;
        closed = false;
        itemCount = 0;
        pageType = 0;
    }

    /**
     * Must run after setupPages, because the page-change listener relies on pageViews and both
     * pages already existing.
     */
    private void setupListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.btnRight:
                        // Setting closed after finish still reaches a load task that is running,
                        // which then stops at its next closed check.
                        getActivity().finish();
                        closed = true;
                        break;

                    case R.id.tvBuyItem:
                        ActivityNavigator.getInstance().open(ViewType.VReadData, getActivity(),
                                IntentFactory.intentForNofince(14));
                        break;

                    case R.id.btnPullRefresh:
                        // The empty-data guide is the view with id btnPullRefresh, so tapping it
                        // clears its prompt and starts a new load.
                        emptyDataGuide.clearDuide();
                        loadGoods();
                        break;

                    default:
                        break;
                }
            }
        };

        findView(R.id.tvBuyItem).setOnClickListener(listener);
        findView(R.id.btnRight).setOnClickListener(listener);
        emptyDataGuide.setOnClickListener(listener);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (pageViews != null) {
                    // Adapter position 0 holds pageThree and position 1 holds pageTwo, so position
                    // 0 loads page 3 and position 1 loads page 2; refreshPage(1) matches no case
                    // and does nothing.
                    switch (i + 1) {
                        case 1:
                            refreshPage(3);
                            break;
                        case 2:
                            refreshPage(2);
                            break;
                        case 3:
                            refreshPage(1);
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds the pages only on the first call; a later call skips straight to rebinding the tabs.
     * The pages are added in the order pageThree, pageTwo, which fixes their tab positions.
     */
    private void setupPages() {
        boolean chg = false;
        if (pageViews == null) {
            pageViews = new ArrayList<>();
            pageTwo = new RechargePage2(this, 2);
            pageThree = new RechargePage2(this, 3);

            pageViews.add(pageThree.getContainer());
            pageViews.add(pageTwo.getContainer());

            tabAdapter.setPages(pageViews);
            chg = true;
        }

        if (chg) {
            // Only pageType 2 opens on pageTwo at position 1; types 1, 3 and any other value open
            // pageThree at position 0. For example, an intent with type 2 calls
            // pageTwo.ensureLoaded and selects position 1.
            switch (pageType) {
                case 1:
                    pageThree.ensureLoaded();
                    viewPager.setCurrentItem(0);
                    break;
                case 2:
                    pageTwo.ensureLoaded();
                    viewPager.setCurrentItem(1);
                    break;
                case 3:
                    pageThree.ensureLoaded();
                    viewPager.setCurrentItem(0);
                    break;
                default:
                    pageThree.ensureLoaded();
                    viewPager.setCurrentItem(0);
                    break;
            }
        }

        // Runs after setPages so the tab layout builds its tabs from the filled adapter, and the
        // padding is adjusted again for those new tabs.
        tabLayout.setupWithViewPager(viewPager);
        ScreenUtils.adjustTabPadding(tabLayout);
    }

    /**
     * Takes a page number, not an adapter position: 3 means pageThree and 2 means pageTwo, and a
     * page that is still null is skipped.
     */
    private void refreshPage(int page) {
        switch (page) {
            case 3:
                if (pageThree != null) {
                    RechargePage2 p = pageThree;
                    p.ensureLoaded();
                }
                break;
            case 2:
                if (pageTwo != null) {
                    RechargePage2 p = pageTwo;
                    p.ensureLoaded();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The check and the set sit in one synchronized block, so two quick calls cannot both start a
     * load. The work itself runs in loadCallback once the queue starts.
     */
    private void loadGoods() {
        synchronized (loadingFlag) {
            if ((Boolean) loadingFlag) {
                return;
            }
            loadingFlag = true;
        }

        TaskQueue queue = new TaskQueue();
        queue.setConsumer(loadCallback);
        queue.start();
    }

    TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Deliveries flagged fromHandler are ignored; all loading happens in the other
            // delivery, and its results reach the views through handler12.
            if (task.fromHandler) {

            } else {
                try {
                    String dataFile = MediaManager.getFilePathIn(MediaManager.MediaModel.USER, MediaManager.FileType.Text
                            , ChannelShield.appendChannelSuffix("MemberRechargeGoodsData"));

                    ArrayList<GoodsItem> list;
                    boolean hasItem = false;
                    // Cached goods are shown first, so the screen fills before the service
                    // answers; hasItem tells the service call whether something is already on
                    // screen.
                    if (MediaFileUtil.fileExists(dataFile)) {
                        ConfigItemLarge obj = new ConfigItemLarge();
                        list = MallParser.parseAdList(JsonUtils.readFromFile(dataFile), obj, true);
                        if (list != null && list.size() > 0) {
                            showGoods(list);
                            hasItem = true;
                            handler12.sendEmptyMessage(1);
                        }
                    }

                    if (closed) {
                        return;
                    }

                    Task task1 = PaymentService.loadSessionList(true, dataFile, hasItem);

                    if (closed) {
                        return;
                    }
                    // The task carries a Boolean success flag in its tag, the goods list in its
                    // key and, on failure, an optional value in getValue().
                    boolean isOk = (Boolean) task1.getTag();


                    if (isOk) {
                        handler12.sendEmptyMessage(1);
                        list = (ArrayList<GoodsItem>) task1.getKey();
                        if (list != null && list.size() > 0) {
                            showGoods(list);
                        } else {
                            // After a non-empty result loadingFlag stays true, so later loadGoods
                            // calls return at once; it is cleared only for an empty result, a
                            // failure or an exception.
                            loadingFlag = false;
                        }
                    } else {
                        // A failure keeps loadingFlag set only when the task value is exactly
                        // true; any other value, including null, allows another load.
                        if (task1.getValue() == null || !task1.getValue().equals(true)) {
                            loadingFlag = false;
                        }
                        // A failed refresh after cached goods were shown, for example with
                        // itemCount 4, sends message 1 and keeps the cached list instead of
                        // showing the load-failed text.
                        if (itemCount > 0) {
                            handler12.sendEmptyMessage(1);
                        } else {
                            handler12.sendEmptyMessage(2);
                        }
                    }
                } catch (Exception ex) {
                    AppLogs.logException(ex);
                    loadingFlag = false;
                    handler12.sendEmptyMessage(itemCount > 0 ? 1 : 2);
                }
            }
        }
    };


    /**
     * Must run after setContentView, because each lookup goes through findView on the loaded
     * layout, and before setupPages, which fills the adapter created here.
     */
    private void bindViews() {
        emptyDataGuide = (EmptyDataDuideUser) findView(R.id.btnPullRefresh);
        viewPager = (SlidingUpViewPager) findView(R.id.vpTabsPages);
        tabLayout = (BadgedTabLayout) findView(R.id.pageTabsLayout);
        tabLayout.setMinItemTextCount(6);

        tabAdapter = new TabCardPaperAdapter(getActivity(), 8);
        viewPager.setAdapter(tabAdapter);
        emptyDataGuide.setAttachedView(viewPager);

        ScreenUtils.adjustTabPadding(tabLayout);
    }

    /**
     * Refresh the user state
     */
    void refreshUserState(boolean gourp) {
        // Increments a stored count for the current UserSession.userId, then schedules timed task
        // 5 and passes the flag to it.
        UserProfileDao.incrementCount(UserSession.userId);
        TimedTaskHandler.scheduleTask(5, gourp);
    }

    @Override
    public void create() {
        super.create();
        // The pages exist only after setupPages, so these checks cover a create call made before
        // init.
        if (pageThree != null) {
            pageThree.create();
        }

        if (pageTwo != null) {
            pageTwo.create();
        }
    }

    @Override
    public LoadingDialog getTipDialog() {
        // Creates the dialog lazily and reuses one instance, so startPay can show it and the
        // order-result message can cancel the same dialog.
        if (progressDialog13 == null) {
            progressDialog13 = new LoadingDialog(getActivity());
        }

        return progressDialog13;
    }

    /**
     * Carries worker results to the views. Code 1 hides the empty guide, 2 shows the load-failed
     * text, 3 delivers grouped goods, 5 delivers an order result and 10001 delivers an Alipay
     * result.
     */
    private Handler handler12 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    emptyDataGuide.setVisibility(View.GONE);
                    break;
                case 2:
                    emptyDataGuide.setSubMessage(R.string.error_loadFailed);
                    emptyDataGuide.setDuideIco(View.GONE);
                    break;
                case 3:
                    try {
                        if (msg.obj != null) {
                            // Bucket 3 goes to pageThree and bucket 2 to pageTwo; bucket 1 is
                            // built by showGoods but matches no page here, and any exception
                            // during delivery is caught and dropped.
                            synchronized (getActivity()) {
                                HashMap<Integer, ArrayList<GoodsItem>> map;
                                map = (HashMap<Integer, ArrayList<GoodsItem>>) msg.obj;
                                if (map != null) {
                                    for (HashMap.Entry<Integer, ArrayList<GoodsItem>> entry : map.entrySet()) {
                                        switch (entry.getKey()) {
                                            case 3:
                                                pageThree.setGoodsList(entry.getValue());
                                                break;
                                            case 2:
                                                pageTwo.setGoodsList(entry.getValue());
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                    break;
                case 5: {
                    getTipDialog().cancel();
                    // The order task uses the same tag and key layout as the load task: a true tag
                    // means the key is a PayOrder, and otherwise the key's text is shown as the
                    // error.
                    Task task = (Task) msg.obj;
                    if ((Boolean) task.getTag()) {
                        PayOrder retItem = (PayOrder) task.getKey();
                        handlePayResult(retItem);
                    } else {
                        DialogUtils.showDialog(getActivity(), task.getKey().toString());
                    }
                }
                break;
                case 10001:
                    // Clears the flag again when the Alipay result arrives, even though the
                    // startPay worker already cleared it after creating the order.
                    payingFlag = false;

                    try {
                        AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                        payResult.parse();

                        String resultStatus = payResult.getResultStatus();

                        // resultStatus 为"9000"时按支付成功处理
                        if (TextUtils.equals(resultStatus, "9000")) {
                            refreshUserState(true);
                            DialogUtils.showDialog(getActivity(), ResUtils.getString(R.string.orderPaySuccess));
                        } else {
                            // "8000"同样按成功处理，其余值按支付失败处理
                            if (TextUtils.equals(resultStatus, "8000")) {
                                refreshUserState(true);
                                DialogUtils.showDialog(getActivity(), ResUtils.getString(R.string.orderPaySuccess));
                            } else {
                                DialogUtils.showDialog(getActivity(), ResUtils.getString(R.string.orderPayFailed_tip));
                            }
                        }
                    } catch (Exception ex) {
                        // A result map that cannot be parsed is treated as a failed payment and
                        // shows orderPayFailed rather than the failure tip.
                        AppLogs.logException(ex);
                        DialogUtils.showDialog(getActivity(), ResUtils.getString(R.string.orderPayFailed));
                    }
                    break;
                default:break;
            }
        }
    };

    @Override
    public void init(Object param) {
        setContentView(R.layout.activity_tabs_pages_layout);
        // Read before setupPages, which uses it to pick the first page to load and show.
        pageType = getIntent().getIntExtra("type", 0);
        bindViews();
        setupPages();
        setupListeners();
        loadGoods();
    }

    /**
     * Callers pass this only non-null, non-empty lists. Once itemCount is positive, a null list
     * leaves it unchanged, so the last known size remains for the failure checks.
     */
    void showGoods(ArrayList<GoodsItem> goodsList) {
        if (itemCount <= 0) {
            itemCount = goodsList != null ? goodsList.size() : 0;
        } else if (goodsList != null) {
            itemCount = goodsList.size();
        }

        // Items are grouped by their VIP level (vipGrade, the level pageTwo and pageThree sell) into
        // buckets 1 to 3, and items of any other level are dropped. For example, levels {2, 3, 3, 7}
        // give bucket 2 one item and bucket 3 two items.
        HashMap<Integer, ArrayList<GoodsItem>> map = new HashMap<>(4);
        map.put(1, new ArrayList<GoodsItem>(5));
        map.put(2, new ArrayList<GoodsItem>(5));
        map.put(3, new ArrayList<GoodsItem>(5));

        // The map is built on the calling thread and sent as message 3, so the pages receive their
        // lists on the handler's thread.
        for (GoodsItem item : goodsList) {
            if (map.containsKey(item.vipGrade)) {
                map.get(item.vipGrade).add(item);
            }
        }
        handler12.sendMessage(handler12.obtainMessage(3, map));
    }

    /**
     * Dispatches on payGateway: 2 runs the Alipay SDK, 4 starts the UnionPay plugin, 3 sends a
     * request through WxApiHelper, and 5, 6 and 8 need no outside app and only refresh state. Any
     * other value does nothing.
     */
    void handlePayResult(PayOrder orderTemp1) {
        final PayOrder orderTemp = orderTemp1;
        switch (orderTemp.payGateway) {
            // 支付宝
            case 2:
                boolean isPayed = false;
                if (!StringUtils.isEmpty(orderTemp.sign)) {
                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own
                    // thread and posts the result map back as message 10001.
                    final Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // alipay sdk java code

                            PayTask alipay = new PayTask(getActivity());
                            Map<String, String> result = alipay.payV2(orderTemp.sign, true);

                            Message msg = new Message();
                            msg.what = 10001;
                            msg.obj = result;
                            handler12.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    try {
                        payThread.start();
                        isPayed = true;
                    } catch (Exception ex) {

                    }
                }
                // The failure message appears when sign is empty or the thread fails to start;
                // once the thread starts, the outcome arrives only through message 10001.
                if (!isPayed) {
                    Dialogs.showMessage(getActivity(), R.string.orderAlipayFailed_param);
                }
                break;
            // 银联手机支付
            case 4:
                // An empty orderInfo skips the UnionPay call without any message to the user.
                if (!StringUtils.isEmpty(orderTemp.orderInfo)) {
                    try {
                        int result = UPPayAssistEx.startPay(getActivity()
                                , null, null, orderTemp.orderInfo, "00");

                        // A result of -1 is the case handled as the plugin being missing; choosing
                        // OK in the dialog starts the plugin install, and other results need no
                        // further action here.
                        if (result == -1){
                            // 未安装银联手机支付控件
                            final SelectDialog2 m = new SelectDialog2(getActivity());
                            m.setTitle(R.string.upPayInstallSdk);
                            m.setButtonTextsRes(R.string.cmdOK, R.string.cmdCancel);
                            m.setBodyText(ResUtils.getFormattedString(R.string.upPayInstallSdk2, 2131690593));
                            m.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                                @Override
                                public void onPick(DialogPick pick, SelectDialog2 dialog, Object param1, Object param2) {
                                    if (pick.equals(DialogPick.ok)) {
                                        UPPayAssistEx.installUPPayPlugin(getActivity());
                                    }
                                }
                            });
                            m.show();
                        }

                    } catch (Exception ex) {
                        LogUtil.logError(1004, ex);
                        DialogUtils.showDialog(getActivity(), ResUtils.getString(R.string.orderUnionpayFailed));
                        AppLogs.logException(ex);
                    }
                }
                break;
            // 微信支付
            case 3: {
                boolean isPayed2 = false;
                isPayed2 = WxApiHelper.sendPayRequest(getActivity(), orderTemp);
                // A toast confirms only that the request was sent; this method does not handle the
                // payment outcome for this gateway.
                if (isPayed2) {
                    Toast.makeText(getActivity(), R.string.orderWeixinSended, Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showDialog(getActivity(), ResUtils.getString(R.string.orderWeixinFailed));
                }
                break;
            }
            case 5:
            case 6:
            case 8:
                // refresh the current page
                refreshUserState(true);
                switch (viewPager.getCurrentItem() + 1) {
                    case 1:
                        if (pageThree != null) {
                            RechargePage2 p = pageThree;
                            p.clearPaySelection();
                        }
                        break;
                    case 2:
                        if (pageTwo != null) {
                            RechargePage2 p = pageTwo;
                            p.clearPaySelection();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both arguments must be non-null, and each missing one shows its own message. A second call
     * while an order is being created returns without any message, because payingFlag is still
     * set.
     */
    void startPay(GoodsItem goods, PayMethod payMethod) {
        if (goods == null) {
            Dialogs.showMessage(getActivity(), R.string.invalidPay_paramIsGoods);
            return;
        }

        if (payMethod == null) {
            Dialogs.showMessage(getActivity(), R.string.mallDeposit_payTypeIsEmpty);
            return;
        }

        synchronized (payingFlag) {
            if ((Boolean) payingFlag) return;
            payingFlag = true;
        }

        getTipDialog().setTitle(ResUtils.getString(R.string.creatingOrder));
        // The dialog cannot be cancelled, so it stays up until message 5 cancels it after the
        // order task returns.
        getTipDialog().setCancelable(false);
        getTipDialog().show();

        TaskQueue queue = new TaskQueue();
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                if (task.fromHandler) {
                } else {
                    ParamStatus status = new ParamStatus();

                    status.markDone();

                    // ParamStatus fields carry the order request: retryCount holds the payment
                    // type and startTime the goods id, and PaymentService.createPaymentOrder reads
                    // them from there.
                    status.retryCount = payMethod.type;
                    status.startTime = goods.id;
                    // 余额支付需附带卡号与密码
                    if (payMethod.type == 8) {
                        status.title = payMethod.cleanNumber();
                        status.description = payMethod.cleanPin();
                    }

                    Task rstask = PaymentService.createPaymentOrder(status);

                    Message msg = handler12.obtainMessage(5, rstask);
                    handler12.sendMessage(msg);
                    // Cleared after the result is queued, so the next startPay can proceed once
                    // this order attempt has finished on the worker side.
                    payingFlag = false;
                }
            }
        });

        queue.start();
    }


}
