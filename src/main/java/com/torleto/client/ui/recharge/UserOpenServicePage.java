/*
 * Shows the member service account screen: an order summary with original and payable amounts, a
 * total and a count, a list of open services, and entry points to transfer, recharge and tasks.
 * init checks permission, builds the views, then starts two loads: one for the order record, which
 * shows the cached copy first and then fetches it remotely, and one for the service list.
 * Registered events later rerun either load or recompute the payable amount. discountRate is
 * shared by refreshHeader, showOrderInfo and the event handler; it starts at 0.625, may be
 * replaced by a preference, and is raised at most once by the order's total.
 */
package com.torleto.client.ui.recharge;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.api.PaymentService;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.user.UserOpenServiceListAdapter;
import com.torleto.client.ui.feed.ReportDialog;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.AdBannerLayout;
import com.torleto.client.widget.EmptyDataDuideUser;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.NumberUtil;

/**
 * 会员服务账号
 */
public class UserOpenServicePage extends ClientPage {
    TextView vipTagText;//标签
    RecyclerView recyclerView;
    UserOpenServiceListAdapter serviceAdapter = null;
    EmptyDataDuideUser emptyView;
    /**
     * Records whether the last service load succeeded, so the empty view's click can choose
     * between opening the VIP page and retrying.
     */
    boolean hasService = true;
    /**
     * Stats record loaded by loadOrder; also read by event code 172, which assumes it has already
     * been loaded.
     */
    com.torleto.client.entity.course.Stats orderInfo = null;
    TextView originalPriceText;// 原价
    TextView payAmountText;//需付款
    TextView totalText;
    TextView rateText;
    RelativeLayout serviceLayout;
    private AdBannerLayout adBanner;
    /**
     * Multiplier applied to orderInfo.ratio to get the payable amount; 0.625 is also the fixed
     * base for the original price in showOrderInfo.
     */
    private double discountRate = 0.625;
    /**
     * Makes sure the order's total is added to discountRate only once, even though showOrderInfo
     * runs again on every reload.
     */
    private boolean firstLoad = true;//只叠加一次

    public UserOpenServicePage(BaseActivity act) {
        super(act);
    }

    private void refreshHeader() {
        // The service layout is hidden only for status 1; any other status shows it.
        UserInfo2 user = CallDataHolder.getInstance().loadUser(UserSession.userId, true);
        if (user.status == 1) {
            serviceLayout.setVisibility(View.GONE);
        } else {
            serviceLayout.setVisibility(View.VISIBLE);
        }
        // A positive preference value replaces the default rate; zero or a negative value keeps
        // 0.625.
        if (AppPreferences.getTransRate() > 0) {
            discountRate = AppPreferences.getTransRate();
        }
        if (AppPreferences.isJifenMallEnabled()) {
            vipTagText.setVisibility(View.VISIBLE);
        } else {
            vipTagText.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        View.OnClickListener onCl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.backBtn:
                        getActivity().finish();
                        break;
                    case R.id.moreBtn:
                        ReportDialog.showReadDataOptions(getActivity(), v);
                        break;
                    case R.id.layoutTransfer:
                        ActivityNavigator.getInstance().open(ViewType.VExtractProfitOrder, getActivity(), null);
                        break;
                    case R.id.layoutRecharge:
                        ActivityNavigator.getInstance().open(ViewType.AMoneyRecharge2, getActivity(), null);
                        break;
                    case R.id.layout2:
                        TagNavigator.openTag(getContext(), ServerTag.open_user_routine_task, null);
                        break;
                }
            }
        };
        findView(R.id.backBtn).setOnClickListener(onCl);
        findView(R.id.moreBtn).setOnClickListener(onCl);
        findView(R.id.layoutTransfer).setOnClickListener(onCl);
        findView(R.id.layoutRecharge).setOnClickListener(onCl);
        findView(R.id.layout2).setOnClickListener(onCl);
    }

    /**
     * The empty view is attached to the recycler view and its guide is cleared until loadServices
     * sets the empty state.
     */
    private void initViews() {
        serviceLayout = (RelativeLayout) findView(R.id.service_layout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        LinearLayoutManager layoutmanager2 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutmanager2);
        emptyView = (EmptyDataDuideUser) findView(R.id.emptyView);
        emptyView.setCompactMode();
        emptyView.setIcoSize(60);
        emptyView.setAttachedView(recyclerView);
        originalPriceText = (TextView) findView(R.id.originalPriceText);
        payAmountText = (TextView) findView(R.id.payAmountText);
        totalText = (TextView) findView(R.id.totalText);
        rateText = (TextView) findView(R.id.rateText);
        emptyView.clearDuide();
        vipTagText = (TextView) findView(R.id.vip_tag_text);

        adBanner = (AdBannerLayout) findView(R.id.ad_banner);
        adBanner.showWebAd(16);
        adBanner.addBanner(17, false);
        {
            StatusBarUtils.setStatusBarStyle(getActivity(), R.color.window_bg, true);
        }
    }

    private void registerEvents() {
        EventRegistry reg = new EventRegistry();
        // Event 183 picks its action from the Intent's nofince extra: 168 shows the stored record
        // only, 170 reloads services and the remote order, 171 reloads only the order, and 172
        // recomputes the payable amount.
        reg.register(183, new EventListener() {
            @Override
            public void onEvent(Integer eventCode, Object sender, Object tag) {
                if (sender instanceof Intent) {
                    Intent i = (Intent) sender;
                    int nofince = i.getIntExtra("nofince", -1);
                    switch (nofince) {
                        case 168:
                            loadOrder(true);
                            break;
                        case 170:
                            loadServices();
                            loadOrder(false);
                            break;
                        case 171:
                            loadOrder(false);
                            break;
                        case 172:
                            // Case 172 writes only the plain product of ratio and discountRate,
                            // without the original-price and extra split that showOrderInfo shows.
                            orderInfo.ratio = StatsDao.getData4();
                            payAmountText.setText(NumberUtil.formatDouble(orderInfo.ratio * discountRate));
                            break;
                    }
                }
            }
        });
        reg.register(194, new EventListener() {
            @Override
            public void onEvent(Integer eventCode, Object sender, Object tag) {
                if (sender instanceof Intent) {
                    Intent i = (Intent) sender;
                    int nofince = i.getIntExtra("nofince", -1);
                    if (nofince == 170 && adBanner != null) {
                        adBanner.showWebAd(16);
                        adBanner.addBanner(17, false);
                    }
                }
            }
        });
        super.registerPipeListener(reg);
    }


    /**
     * Shows the locally stored record at once if there is one; when loadFromDB is false it then
     * fetches the current data in the queue's consumer and posts the result back to the page.
     */
    void loadOrder(boolean loadFromDB) {
        orderInfo = StatsDao.getRecord(UserSession.userId);
        if (orderInfo != null) {
            showOrderInfo(orderInfo);
        }

        if (loadFromDB) {
            return;
        }

        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                // This call returns a Task whose tag is read as a success flag and whose key as
                // the Stats record; the UI update is posted to the page rather than done here.
                final Task loaded = PaymentService.loadCurrentUserInfo(true);
                getActivity().postToPage(new Runnable() {
                    @Override
                    public void run() {
                        if ((boolean) loaded.getTag()) {
                            orderInfo = (com.torleto.client.entity.course.Stats) loaded.getKey();
                            showOrderInfo(orderInfo);
                        } else {
                            // A failed remote load closes the activity after the message, even if
                            // a stored record was already shown.
                            Dialogs.showMessage(getActivity(), R.string.common_loading_fail);
                            getActivity().finish();
                        }
                    }
                });
            }
        });
        taskQueue.start();
    }

    @Override
    public void create() {
        super.create();
        // Tears down the banner's web view after the base create when views from an earlier init
        // exist.
        if (adBanner != null) {
            adBanner.destroyWebView();
        }
    }

    @Override
    public void markPaused() {
        super.markPaused();
        if (adBanner != null) {
            adBanner.resumeBanners();
        }
    }

    @Override
    public void markResumed() {
        super.markResumed();
        if (adBanner != null) {
            adBanner.pauseBanners();
        }
    }

    /**
     * The result task's tag is read as a success flag and its key as a BannerList. A non-empty
     * list replaces the adapter and hides the empty view. An empty list shows the empty-VIP
     * messages, and a failure shows the retry guide; both of these paths then install the click
     * handler below.
     */
    void loadServices() {
        TaskQueue tq = new TaskQueue();
        tq.setConsumers(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                boolean ok = (boolean) task.getTag();
                if (ok) {
                    hasService = true;
                    com.torleto.client.entity.course.BannerList list = (com.torleto.client.entity.course.BannerList) task.getKey();
                    if (list.bannerCount() > 0) {
                        serviceAdapter = new UserOpenServiceListAdapter(getContext(), list.banners);
                        recyclerView.setAdapter(serviceAdapter);
                        emptyView.setVisibility(View.GONE);
                        return;
                    } else {
                        emptyView.setDuideType(3, false);
                        emptyView.setMessage(R.string.hint_empty_vip_2_1);
                        emptyView.setSubMessage(R.string.hint_empty_vip_2_2);
                    }
                } else {
                    hasService = false;
                    emptyView.setDuideType(1, true);
                }
                // On success with no services, clicking opens the VIP page; after a failure, it
                // clears the guide and calls loadServices again, which builds a new queue each
                // time.
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasService) {
                            TagNavigator.openTag(getActivity(), ServerTag.open_vip, null);
                        } else {
                            emptyView.clearDuide();
                            loadServices();
                        }
                    }
                });
            }
        }, new TaskListener() {
            // Runs the account request, adds its Task to the owning queue as a result and then
            // cancels the queue.
            @Override
            public void onTaskDone(Task task) {
                final Task loaded = UserRequests.refreshAccount();
                task.getOwnerQueue().addResult(loaded);
                task.getOwnerQueue().cancel();
            }
        });
        tq.start();
    }

    @Override
    public void init(Object params) {
        // Without permission 1 nothing is inflated, so the view fields remain null.
        if (!checkPermission(1)) {
            return;
        }
        inflateLayout(R.layout.page_user_open_serice);
        initViews();
        refreshHeader();
        bindClickListeners();
        // Passes false so the stored record is followed by a remote refresh; the events are
        // registered last, after both loads have started.
        loadOrder(false);
        loadServices();
        registerEvents();
    }

    /**
     * Example: with the default rate 0.625, a total of 0.2 and a ratio of 100, the rate becomes
     * 0.825. The original price is 100 × 0.625 = 62.5, the amount is 82.5 and the extra is 82.5 −
     * 62.5 = 20. A total that would push the rate above 1 is capped at 1.0.
     */
    void showOrderInfo(com.torleto.client.entity.course.Stats orderInfo) {
        double percent = orderInfo.total;
        // A total of 0 leaves firstLoad set, so a later non-zero total can still be added once.
        if (percent != 0 && firstLoad) {
            discountRate = discountRate + percent;
            if (discountRate > 1) discountRate = 1.0;
            firstLoad = false;
        }
        // Only a rate raised above the base shows the original price and the extra; otherwise just
        // the product is shown and originalPriceText keeps its previous text.
        if (discountRate > 0.625) {
            originalPriceText.setText(NumberUtil.formatDouble(orderInfo.ratio * 0.625));//显示原价
            double amount = orderInfo.ratio * discountRate;
            double tmp2 = orderInfo.ratio * 0.625;
            // Keeps the extra from going negative, which would otherwise happen if ratio were
            // negative.
            if ((amount - tmp2) < 0) {
                tmp2 = 0;
            } else {
                tmp2 = amount - tmp2;
            }
            payAmountText.setText(ResUtils.formatResString(R.string.user_open_service_price_extra, NumberUtil.formatDouble(amount), NumberUtil.formatDouble(tmp2)));//需付额
        } else {
            payAmountText.setText(NumberUtil.formatDouble(orderInfo.ratio * discountRate));//需付额
        }
        totalText.setText(NumberUtil.formatDouble(orderInfo.score));
        rateText.setText(NumberUtil.formatLong(orderInfo.count));

    }
}
