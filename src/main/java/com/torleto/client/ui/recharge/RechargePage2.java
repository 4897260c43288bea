/*
 * Shows the recharge goods list and, after the user picks an item, a bottom payment panel listing
 * that item's payment methods; confirming a method hands the item and method to the host page's
 * startPay. The page is built lazily: init inflates the layout, finds the views, attaches the
 * listeners and registers an event listener, in that order, and then sets initialized15. Goods
 * supplied before init are held in pendingGoods and bound when the views are created. Listener
 * code, clearPaySelection and the empty-list branch of setGoodsList use views, so they depend on
 * init having run.
 */
package com.torleto.client.ui.recharge;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.CodeCallback;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.entity.course.PayMethod;
import com.torleto.client.ui.adapter.user.RechargeGoodsAdapter;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.PageIntents;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.widget.AdBannerLayout;
import com.torleto.client.widget.layout.DividerItemDecoration;
import com.torleto.client.widget.layout.FullLinearLayoutManager;
import com.torleto.client.widget.layout.PayTypeSelectList;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class RechargePage2 extends ClientPage {
    private TextView payTypeTitle;
    MemberRechargePage host = null;
    private RecyclerView goodsList;
    private RechargeGoodsAdapter goodsAdapter;
    private PayTypeSelectList payTypeList;
    private CheckBox agreeCheck;
    /**
     * Goods received before the adapter exists; initViews binds them once the adapter is created.
     */
    private ArrayList<com.torleto.client.entity.course.GoodsItem> pendingGoods = null;
    private TextView payHintText;
    LinearLayout vipPrivilegeLayout;
    /**
     * Set only at the end of init; it guards against a second inflate and against touching views
     * that do not exist yet.
     */
    boolean initialized15 = false;
    private AdBannerLayout adBanner;
    /**
     * Type code from the host page, passed on when the privilege list is opened.
     */
    int goodsType = 0;
    private LinearLayout payPanel;
    private View maskView;
    private ImageView closeButton;
    private TextView readDataText;
    private TextView readDataLabel;

    /**
     * The host supplies the activity and receives the startPay call when a payment is confirmed.
     */
    public RechargePage2(MemberRechargePage host, int type) {
        super(host.getActivity());
        this.host = host;
        goodsType = type;
    }

    /**
     * Must run after initViews, because every listener here is attached to, or reads, a view that
     * initViews assigns.
     */
    private void bindListeners() {
        goodsAdapter.selectListener = new CodeCallback() {
            @Override
            public void onCode(int position, Object obj) {
                com.torleto.client.entity.course.GoodsItem item = (com.torleto.client.entity.course.GoodsItem) goodsAdapter.getItem(position);
                // A null item only clears the hint; the panel below is still shown, but its
                // payment methods are not rebuilt.
                if (item != null) {
                    showPayTypes(item);
                    payHintText.setText(ResUtils.formatResString(R.string.caption_sel_recharge_type));
                } else {
                    payHintText.setText("");
                }
                payPanel.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
            }
        };

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close button and mask both hide the panel and mask together, so the two are
                // always shown or hidden as a pair.
                switch (view.getId()) {
                    case R.id.closeButton:
                    case R.id.maskView: {
                        payPanel.setVisibility(View.GONE);
                        maskView.setVisibility(View.GONE);
                        break;
                    }
                    case R.id.layoutPrivilege:
                        ActivityNavigator.getInstance().open(ViewType.VShowVipPrivilegeList, getActivity(), PageIntents.intentForTypeCode(goodsType));

                        break;
                    case R.id.readDataText:
                    case R.id.readDataLabel:
                        ActivityNavigator.getInstance().open(ViewType.VReadData, getActivity(), PageIntents.intentForNofince(4));

                        break;
                }
            }
        };
        vipPrivilegeLayout.setOnClickListener(listener);
        maskView.setOnClickListener(listener);
        readDataText.setOnClickListener(listener);
        readDataLabel.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);

        payTypeList.setCallBackListener(new CodeCallback() {
            @Override
            public void onCode(int position, Object obj) {
                // Three checks run in order before payment: an item must be selected, the
                // agreement box must be ticked, and the pay list's own input check must return 1.
                // Any other return value counts as invalid input.
                if (obj instanceof PayMethod) {
                    PayMethod at = (PayMethod) obj;
                    com.torleto.client.entity.course.GoodsItem g = goodsAdapter.getSelectedItem();
                    if (g == null) {
                        Dialogs.showMessage(getActivity(), R.string.caption_choose_vip);
                        return;
                    }
                    if (!agreeCheck.isChecked()) {
                        Dialogs.showMessage(getActivity(), R.string.hint_agree_vip_agrement);
                        return;
                    }

                    if (payTypeList.checkInput() == 1) {
                        host.startPay(g, at);
                    } else {
                        Dialogs.showMessage(getActivity(), R.string.err_invalid_paypal_input);
                    }
                }
            }
        });
    }

    /**
     * Assigns every view field used by the listeners and event handlers, so nothing else can run
     * before it.
     */
    private void initViews() {

        vipPrivilegeLayout = (LinearLayout) findView(R.id.layoutPrivilege);
        readDataText = (TextView) findView(R.id.readDataText);
        readDataLabel = (TextView) findView(R.id.readDataLabel);
        payTypeTitle = (TextView) findView(R.id.vipPrivilegeLabel);
        agreeCheck = (CheckBox) findView(R.id.agreeCheck);
        payHintText = (TextView) findView(R.id.payTypeTitle2);
        payTypeList = (PayTypeSelectList) findView(R.id.payTypeList);
        goodsList = (RecyclerView) findView(R.id.recyclerView);
        FullLinearLayoutManager layoutmanager2 = new FullLinearLayoutManager(getActivity());
        goodsList.setLayoutManager(layoutmanager2);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), 1);
        divider.setDrawEdge(true);
        goodsList.addItemDecoration(divider);
        goodsAdapter = new RechargeGoodsAdapter(getActivity());
        goodsList.setAdapter(goodsAdapter);
        // Applies goods that arrived through setGoodsList before the adapter existed.
        if (pendingGoods != null) {
            setGoodsList(pendingGoods);
        }

        adBanner = (AdBannerLayout) findView(R.id.ad_banner);
        adBanner.showWebAd(8);
        adBanner.addBanner(9, false);

        payPanel = (LinearLayout) findView(R.id.layoutMask);
        maskView = findView(R.id.maskView);
        closeButton = (ImageView) findView(R.id.closeButton);
    }

    private void registerEvents() {
        EventRegistry reg = new EventRegistry();
        reg.register(194, new EventListener() {
            @Override
            public void onEvent(Integer eventCode, Object sender, Object tag) {
                // Only an Intent sender carrying nofince 170 reloads the ad banner; the null check
                // covers events delivered before initViews.
                if (sender instanceof Intent) {
                    Intent i = (Intent) sender;
                    int nofince = i.getIntExtra("nofince", -1);
                    if (nofince == 170 && adBanner != null) {
                        adBanner.showWebAd(8);
                        adBanner.addBanner(9, false);
                    }
                }
            }
        });
        super.registerPipeListener(reg);
    }

    @Override
    public void create() {
        // On the first create adBanner is still null, so the web view is only torn down when the
        // page is created again.
        if (adBanner != null) {
            adBanner.destroyWebView();
        }
        super.create();
    }

    /**
     * Does nothing before init, because payTypeList is unassigned until then.
     */
    public void clearPaySelection() {
        if (initialized15) {
            payTypeList.setSelectModel(-1);
        }
    }

    /**
     * Lets the host force a lazy init with no params; later calls do nothing.
     */
    public void ensureLoaded() {
        if (!initialized15) {
            init(null);
        }
    }

    @Override
    public void init(Object params) {
        // Inflation must come first, since findView in initViews looks up views in the inflated
        // layout.
        inflateLayout(R.layout.page_recharge_2);
        initViews();
        bindListeners();
        registerEvents();
        initialized15 = true;
    }

    /**
     * Converts each gateway string to a PayMethod and keeps only positive types, so a string that
     * fails to parse (treated as 0) is dropped. For example, gateways "2", "x" and "0" yield a
     * single method with type 2. The title is hidden when nothing is left.
     */
    private void showPayTypes(com.torleto.client.entity.course.GoodsItem g) {
        ArrayList<PayMethod> types = new ArrayList<>(g.payGateways.size());
        for (String val : g.payGateways) {
            PayMethod m = new PayMethod();
            m.type = StringUtils.parseIntOr(val, 0);
            if (m.type > 0) {
                types.add(m);
            }
        }
        payTypeList.tipText = g.payTip;
        payTypeList.setItems(types);
        if (types.size() > 0) {
            payTypeTitle.setVisibility(View.VISIBLE);
        } else {
            payTypeTitle.setVisibility(View.GONE);
        }
    }

    public void setGoodsList(ArrayList<com.torleto.client.entity.course.GoodsItem> list) {
        // A null adapter means init has not run yet, so the list is stored for initViews to apply.
        if (goodsAdapter != null) {
            goodsAdapter.setNewData(list);
            // Only an empty or null list hides the title here; showing it again is left to
            // showPayTypes when an item is selected.
            if (list == null || list.size() <= 0) {
                payTypeTitle.setVisibility(View.GONE);
            }
        } else {
            pendingGoods = list;
        }

    }
}
