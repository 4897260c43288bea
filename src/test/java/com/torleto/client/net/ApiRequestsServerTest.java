package com.torleto.client.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.AppContext;
import app.net.ParamSigner;

import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.param.RegisterParam;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.model.param.VerificationCodeParams;
import com.torleto.jtycore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The app's requests, made as its screens make them, reach the server stand-in and come back parsed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiRequestsServerTest extends ServerTestSupport {

    @Before
    public void startServer() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void stopServer() {
        UserSession.setSession(0L, null, null);
    }

    private String codeFromLog(String phone) {
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            String line = log.get(i);
            if (line.startsWith("verification code for " + phone)) {
                return line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        throw new AssertionError("no code in the server log");
    }

    private long registerWithCode(String phone, String password) {
        VerificationCodeParams codeParams = new VerificationCodeParams();
        codeParams.phone = phone;
        codeParams.type = VerificationCodeModelEnum.reg;
        ApiResponse sent = ApiRequests.requestValidateCode(codeParams);
        assertTrue(sent.result, sent.isSuccess());
        RegisterParam reg = new RegisterParam();
        reg.phone = phone;
        reg.password = password;
        reg.nickName = "Ann";
        reg.sex = "2";
        reg.code = codeFromLog(phone);
        ApiResponse registered = ApiRequests.register(reg);
        assertTrue(registered.getMsg(), registered.isSuccess());
        return registered.getResult().getLongValue("uid");
    }

    @Test
    public void registerWithTheLoggedCodeThenPasswordLogin() {
        long uid = registerWithCode("13800000001", "secret1");
        assertTrue(uid > 0);

        ApiResponse login = ApiRequests.login("13800000001", "secret1", false, false);
        assertTrue(login.getMsg(), login.isSuccess());
        assertEquals(uid, login.getResult().getLongValue("uid"));
        assertFalse(login.getResult().getString("token").isEmpty());

        ApiResponse wrong = ApiRequests.login("13800000001", "other", false, false);
        assertTrue(wrong.responded);
        assertFalse(wrong.isSuccess());
        assertEquals("Wrong account or password", wrong.getMsg());
    }

    @Test
    public void registerRefusesAWrongCode() {
        VerificationCodeParams codeParams = new VerificationCodeParams();
        codeParams.phone = "13800000002";
        codeParams.type = VerificationCodeModelEnum.reg;
        ApiRequests.requestValidateCode(codeParams);
        RegisterParam reg = new RegisterParam();
        reg.phone = "13800000002";
        reg.password = "pw";
        reg.code = "x" + codeFromLog("13800000002");
        ApiResponse registered = ApiRequests.register(reg);
        assertTrue(registered.responded);
        assertFalse(registered.isSuccess());
        assertEquals(ApiRequests.login("13800000002", "pw", false, false).getMsg(), "Wrong account or password");
    }

    /** An expired session is answered with 888 (log in again), an ended one with 887 (back to login). */
    @Test
    public void sessionCodesThatSendTheAppBackToLogin() {
        long uid = registerWithCode("13800000003", "pw3");
        String token = ApiRequests.login("13800000003", "pw3", false, false).getResult().getString("token");
        UserSession.setSession(uid, token, "s");
        String base = "http://" + server.hostAndPort();

        ApiResponse live = (ApiResponse) new HttpRequester().get(base, "/apps/user/getInfoDetails.php", new ParamSigner());
        assertTrue(live.result, live.isSuccess());
        assertEquals(uid, live.getResult().getLongValue("uid"));

        server.state.expire(token);
        assertEquals(888, new HttpRequester().get(base, "/apps/user/getInfoDetails.php", new ParamSigner()).code);

        server.state.logout(token);
        assertEquals(887, new HttpRequester().get(base, "/apps/user/getInfoDetails.php", new ParamSigner()).code);
    }

    @Test
    public void refusedConnectionGivesTheAppsNetworkMessage() throws Exception {
        server.stop();
        ApiResponse rt = ApiRequests.requestAbout();
        assertFalse(rt.responded);
        assertEquals(500, rt.code);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.http_network_response), rt.result);
    }
}
