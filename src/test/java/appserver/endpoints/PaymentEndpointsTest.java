package appserver.endpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appserver.ApiServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server's paid extras: orders stay unpaid until the payment notice, gifts and withdrawals check the balance. */
public class PaymentEndpointsTest {
    private ApiServer server;
    private JSONObject user;
    private String token;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0);
        user = server.state.addUser("13800000001", "pw");
        token = server.state.login(user.getLongValue("uid"));
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.hostAndPort() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("UID", user.getString("uid"));
        c.setRequestProperty("TOKEN", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void rechargeOrderCreditsOnlyAfterThePaymentNotice() throws Exception {
        JSONObject made = post("/apps/wallet/payOrderRecharge.php", "key=2&payGateway=2");
        assertEquals(200, made.getIntValue("code"));
        long orderId = made.getJSONObject("result").getLongValue("orderId");
        assertEquals(0.0, user.getDoubleValue("score"), 0);
        assertTrue(PaymentEndpoints.markPaid(server, orderId));
        assertFalse(PaymentEndpoints.markPaid(server, orderId));
        assertEquals(300.0, user.getDoubleValue("score"), 0);
        // a VIP good is not a recharge order
        assertEquals(ApiServer.NOT_FOUND, post("/apps/wallet/payOrderRecharge.php", "key=3&payGateway=2").getIntValue("code"));
    }

    @Test
    public void giftIsRefusedWhenTheBalanceIsShortAndPaidFromItOtherwise() throws Exception {
        JSONObject other = server.state.addUser("13800000002", "pw");
        String form = "toUid=" + other.getLongValue("uid") + "&id=2&count=3";
        user.put("score", 20);
        assertEquals(PaymentEndpoints.BALANCE_SHORT, post("/apps/gift/sendGift.php", form).getIntValue("code"));
        assertEquals(20.0, user.getDoubleValue("score"), 0);
        user.put("score", 35);
        assertEquals(200, post("/apps/gift/sendGift.php", form).getIntValue("code"));
        assertEquals(5.0, user.getDoubleValue("score"), 0);
        assertEquals(30.0, other.getDoubleValue("profit"), 0);
    }

    @Test
    public void withdrawalChecksMinimumAndEarnings() throws Exception {
        user.put("profit", 50);
        assertEquals(PaymentEndpoints.BAD_AMOUNT, post("/apps/wallet/extractProfitOrder.php", "money=5&pwd=x").getIntValue("code"));
        assertEquals(PaymentEndpoints.BAD_AMOUNT, post("/apps/wallet/extractProfitOrder.php", "money=60&pwd=x").getIntValue("code"));
        assertEquals(200, post("/apps/wallet/extractProfitOrder.php", "money=20&pwd=x").getIntValue("code"));
        assertEquals(30.0, user.getDoubleValue("profit"), 0);
        assertEquals(1, server.state.list("withdrawals").size());
    }

    @Test
    public void signInOncePerDay() throws Exception {
        assertEquals(200, post("/apps/user/getSignIn.php", "").getIntValue("code"));
        assertEquals(PaymentEndpoints.ALREADY_SIGNED, post("/apps/user/getSignIn.php", "").getIntValue("code"));
        assertEquals(1.0, user.getDoubleValue("score"), 0);
    }
}
