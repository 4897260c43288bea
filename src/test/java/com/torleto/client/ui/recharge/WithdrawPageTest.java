package com.torleto.client.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Withdrawing earnings from the open services page: the amount checks and a request stored on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WithdrawPageTest {
    private ApiServer server;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge()); // as AppManager does
        new ViewNavigator();
        ActivityStack.initialize();
        user = server.state.addUser("13800000071", "pw");
        // earnings of 300, identity verified, Alipay bound and a pay password set (earlier steps of the account)
        user.put("profit", 300);
        JSONObject idCard = new JSONObject();
        idCard.put("status", 1);
        user.put("idCardAuth", idCard);
        user.put("aliAuthStatus", 1);
        user.put("moneyCipherStatus", 1);
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
        UserSession.userName = "earner";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 1;
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The wallet page loads the earnings; its transfer entry opens the withdraw page. */
    private EntityActivity openWithdrawPage() throws Exception {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserGift,
                RuntimeEnvironment.getApplication(), new Intent());
        EntityActivity wallet = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        waitFor(() -> StatsDao.getRecord(UserSession.userId) != null);
        wallet.findViewById(R.id.layoutTransfer).performClick();
        Intent started = shadowOf(wallet).getNextStartedActivity();
        assertNotNull(started);
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, started).setup().get();
        waitFor(() -> page.findViewById(R.id.withdraw_bind_info).getVisibility() == android.view.View.VISIBLE);
        return page;
    }

    @Test
    public void aWithdrawalWithinTheEarningsIsStoredOnTheServer() throws Exception {
        EntityActivity page = openWithdrawPage();
        EditText amount = page.findViewById(R.id.withdraw_amount);
        amount.setText("150");
        page.findViewById(R.id.withdraw_action).performClick();

        Dialog pwdDialog = ShadowDialog.getLatestDialog();
        ((EditText) pwdDialog.findViewById(R.id.pwd_input)).setText("123456");
        pwdDialog.findViewById(R.id.dialogs_btn_ok_layout).performClick();

        List<JSONObject> withdrawals = server.state.list("withdrawals");
        waitFor(() -> !withdrawals.isEmpty() && StatsDao.getData4() == 150.0);
        assertEquals(1, withdrawals.size());
        assertEquals(150.0, withdrawals.get(0).getDoubleValue("money"), 0.0);
        assertEquals(150.0, user.getDoubleValue("profit"), 0.0);
        assertEquals(150.0, StatsDao.getData4(), 0.0);
    }

    @Test
    public void amountsBelowTheMinimumOrAboveTheEarningsAreNotSent() throws Exception {
        EntityActivity page = openWithdrawPage();
        EditText amount = page.findViewById(R.id.withdraw_amount);
        // more than the earnings is cut to the earnings
        amount.setText("900");
        assertEquals("300", amount.getText().toString());

        // below the app's minimum (100) no password is asked and nothing is sent
        amount.setText("50");
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.withdraw_action).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertTrue(server.state.list("withdrawals").isEmpty());
        assertEquals(300.0, user.getDoubleValue("profit"), 0.0);
    }
}
