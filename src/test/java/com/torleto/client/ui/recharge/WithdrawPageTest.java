package com.torleto.client.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.SignedInPageTestSupport;
import com.torleto.client.ui.page.home.HomePageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Withdrawing earnings from the wallet page: the amount checks and a request stored on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WithdrawPageTest extends ServerTestSupport {
    private JSONObject user;

    /**
     * The wallet page loads the earnings; its withdraw button opens the withdraw page, whose bind
     * entry binds the Alipay account; the withdraw page opened again shows it bound.
     */
    private Activity openWithdrawPage() throws Exception {
        MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
        user = server.state.userByName("13900000001");
        // earnings of 300, the identity its form sent approved by the server's operator, and a
        // pay password set (earlier steps of the account)
        user.put("profit", 300);
        JSONObject idCard = new JSONObject();
        idCard.put("fullName", app.json.Codec.encrypt("Ann Lee"));
        idCard.put("status", 1);
        user.put("idCardAuth", idCard);
        user.put("payPwd", app.json.Codec.encode("123456", 0));
        Activity wallet = HomePageTest.pressRow(HomePageTest.openHomePage(main), R.string.user_profile_wallet);
        SignedInPageTestSupport.waitFor(() -> StatsDao.getRecord(UserSession.userId) != null);
        Activity unbound = fromWallet(wallet);
        SignedInPageTestSupport.waitFor(() -> unbound.findViewById(R.id.withdraw_bind_info).getVisibility() == android.view.View.GONE);
        OpenServicePageTest.press(unbound.findViewById(R.id.withdraw_bind_entry));
        Intent bindIntent = shadowOf(unbound).getNextStartedActivity();
        assertEquals("VBindAlipay", bindIntent.getStringExtra("ViewType"));
        Activity bind = Robolectric.buildActivity(EntityActivity.class, bindIntent).setup().get();
        EditText account = bind.findViewById(R.id.id_card_edt);
        assertTrue(account.isShown() && account.getWidth() > 0);
        account.setText("ann@example.com");
        OpenServicePageTest.press(bind.findViewById(R.id.verify_btn));
        SignedInPageTestSupport.waitFor(bind::isFinishing);
        OpenServicePageTest.press(unbound.findViewById(R.id.withdraw_back));
        assertTrue(unbound.isFinishing());
        Activity page = fromWallet(wallet);
        SignedInPageTestSupport.waitFor(() -> page.findViewById(R.id.withdraw_bind_info).getVisibility() == android.view.View.VISIBLE);
        assertEquals("ann@example.com(Ann Lee)", ((android.widget.TextView) page.findViewById(R.id.withdraw_bank)).getText().toString());
        OpenServicePageTest.snap(page, "withdraw");
        assertEquals("Withdraw from your available earnings", ((android.widget.TextView) page.findViewById(R.id.withdraw_balance)).getText().toString());
        return page;
    }

    /** The withdraw page that the wallet's withdraw button opens. */
    private static Activity fromWallet(Activity wallet) {
        OpenServicePageTest.press(wallet.findViewById(R.id.layoutTransfer));
        Intent started = shadowOf(wallet).getNextStartedActivity();
        assertNotNull(started);
        return Robolectric.buildActivity(EntityActivity.class, started).setup().get();
    }

    @Test
    public void aWithdrawalWithinTheEarningsIsStoredOnTheServer() throws Exception {
        Activity page = openWithdrawPage();
        EditText amount = page.findViewById(R.id.withdraw_amount);
        amount.setText("150");
        android.widget.TextView fee = page.findViewById(R.id.withdraw_fee);
        assertTrue(fee.getText().toString(), fee.getText().toString().matches("You receive: [\\d.]+ · Fee: [\\d.]+ · Tax: [\\d.]+"));
        OpenServicePageTest.press(page.findViewById(R.id.withdraw_action));

        // a wrong pay password is refused with words and nothing is paid
        Dialog wrong = ShadowDialog.getLatestDialog();
        ((EditText) wrong.findViewById(R.id.pwd_input)).setText("654321");
        OpenServicePageTest.press(wrong.findViewById(R.id.dialogs_btn_ok_layout));
        SignedInPageTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The pay password is wrong", com.torleto.client.ui.account.AccountTestSupport.tip("withdraw_wrong_pay_password"));
        android.widget.Toast refused = ShadowToast.getLatestToast();
        assertTrue(server.state.list("withdrawals").isEmpty());
        assertEquals(300.0, user.getDoubleValue("profit"), 0.0);
        OpenServicePageTest.press(page.findViewById(R.id.withdraw_action));

        Dialog pwdDialog = ShadowDialog.getLatestDialog();
        ((EditText) pwdDialog.findViewById(R.id.pwd_input)).setText("123456");
        com.torleto.client.ui.audiohome.CallSelectViewTest.snapOver(page, pwdDialog, "withdraw_pay_password");
        OpenServicePageTest.press(pwdDialog.findViewById(R.id.dialogs_btn_ok_layout));

        List<JSONObject> withdrawals = server.state.list("withdrawals");
        SignedInPageTestSupport.waitFor(() -> !withdrawals.isEmpty() && StatsDao.getData4() == 150.0);
        assertEquals(1, withdrawals.size());
        assertEquals(150.0, withdrawals.get(0).getDoubleValue("money"), 0.0);
        assertEquals(150.0, user.getDoubleValue("profit"), 0.0);
        assertEquals(150.0, StatsDao.getData4(), 0.0);
        SignedInPageTestSupport.waitFor(() -> ShadowToast.getLatestToast() != refused);
        assertEquals("Your withdrawal request was received", com.torleto.client.ui.account.AccountTestSupport.tip("withdraw_done"));
    }

    @Test
    public void amountsBelowTheMinimumOrAboveTheEarningsAreNotSent() throws Exception {
        Activity page = openWithdrawPage();
        EditText amount = page.findViewById(R.id.withdraw_amount);
        // more than the earnings is cut to the earnings
        amount.setText("900");
        assertEquals("300", amount.getText().toString());

        // below the app's minimum (100) no password is asked and nothing is sent
        amount.setText("50");
        Dialog before = ShadowDialog.getLatestDialog();
        OpenServicePageTest.press(page.findViewById(R.id.withdraw_action));
        ShadowLooper.idleMainLooper();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == before || shown.findViewById(R.id.pwd_input) == null);
        assertTrue(server.state.list("withdrawals").isEmpty());
        assertEquals(300.0, user.getDoubleValue("profit"), 0.0);
    }
}
