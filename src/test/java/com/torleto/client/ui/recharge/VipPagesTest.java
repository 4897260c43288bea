package com.torleto.client.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.Task;
import appserver.endpoints.PaymentEndpoints;

import com.alipay.sdk.app.PayTask;
import com.torleto.client.R;
import com.torleto.client.api.PaymentService;
import com.torleto.client.entity.course.GoodsItem;
import com.torleto.client.entity.course.PayOrder;
import com.torleto.client.model.param.ParamStatus;
import com.torleto.client.platform.alipay.AlipayResult;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** VIP: the privilege page lists what the level holds; a VIP order is paid only by the payment's notice, and the server then holds the level. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipPagesTest extends PaidPagesTestSupport {
    @Test
    public void privilegePageListsThePrivilegesOfTheLevel() throws Exception {
        Intent args = new Intent().putExtra("type", 2);
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VShowVipPrivilegeList,
                RuntimeEnvironment.getApplication(), args);
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        // the server's three privileges need levels 1, 2 and 3
        assertEquals(2, list.getChildCount());
        assertEquals("Member badge", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("See visitors", ((TextView) list.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void vipIsGivenOnlyForAPaidOrder() throws Exception {
        String cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vip.txt").getPath();
        ArrayList<GoodsItem> goods = (ArrayList<GoodsItem>) PaymentService.loadSessionList(true, cache, false).getKey();
        // the VIP plan and the SVIP plan
        assertEquals(2, goods.size());

        // as MemberRechargePage.startPay makes the order
        ParamStatus status = new ParamStatus();
        status.markDone();
        status.retryCount = 2;
        status.startTime = goods.get(0).id;
        Task made = PaymentService.createPaymentOrder(status);
        assertTrue(String.valueOf(made.getKey()), (Boolean) made.getTag());
        PayOrder order = (PayOrder) made.getKey();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlipayResult unpaid = new AlipayResult(new PayTask(activity).payV2(order.sign, true));
        unpaid.parse();
        assertEquals("6001", unpaid.getResultStatus());
        assertEquals(0, user.getIntValue("vipGrade"));

        assertTrue(PaymentEndpoints.markPaid(server, order.orderId));
        assertEquals(2, user.getIntValue("vipGrade"));
        assertFalse(PaymentEndpoints.markPaid(server, order.orderId));
    }
}
