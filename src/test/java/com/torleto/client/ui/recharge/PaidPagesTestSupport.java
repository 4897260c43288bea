package com.torleto.client.ui.recharge;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ui.SignedInPageTestSupport;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Set-up shared by the tests of the paid pages (VipPagesTest, guard.GuardTabPageTest,
 * order.GreetingGiftOrderTest), on SignedInPageTestSupport's start: a logged-in user; and the
 * recharge page opened (adapter.user.RechargeGoodsAdapterTest).
 */
public abstract class PaidPagesTestSupport extends SignedInPageTestSupport {
    protected JSONObject user;

    @Before
    public void setUp() throws Exception {
        user = server.state.user(logIn("13800000041", "paid-user", 1));
    }

    /** The recharge page, once its goods list has loaded and been laid out. */
    public static EntityActivity openRechargePage() throws Exception {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.AMoneyRecharge,
                RuntimeEnvironment.getApplication(), new Intent());
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        return page;
    }
}
