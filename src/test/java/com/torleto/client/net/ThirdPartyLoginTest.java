package com.torleto.client.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.callback.CodeCallback;
import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.param.OauthParams;
import com.torleto.client.model.param.OpenAppParam;
import com.torleto.client.platform.BRExt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A QQ or WeChat sign-in as the login page starts it: LoginSession.loginByToken with the OauthParams. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdPartyLoginTest extends ServerTestSupport {
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        LoginSession.create(true, new CodeCallback() {
            @Override
            public void onCode(int code, Object data) {
                results.add(new Object[] {code, data});
            }
        });
    }

    @After
    public void stopServer() {
        LoginSession.release();
        UserSession.setSession(0L, null, null);
    }

    @Test
    public void firstQqSignInGoesToRegistrationWithTheQqProfile() throws Exception {
        OauthParams params = new OauthParams();
        params.setQq();
        params.setOpenAppType();
        params.setOpenId("QQ-OPEN-1");
        JSONObject qqUser = new JSONObject();
        qqUser.put("nickname", "Lin");
        qqUser.put("gender", "女");
        // the QQ image host: the app asks for the face with s=0
        byte[] face = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        server.open("/qq/face.png", req -> "0".equals(req.get("s")) ? new ApiServer.Page("image/png", face) : null);
        qqUser.put("figureurl_qq_2", "http://" + server.hostAndPort() + "/qq/face.png?a=1&s=100");
        params.setExtraData(qqUser);

        LoginSession.getInstance().loginByToken(true, params);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(6, results.get(0)[0]);
        OpenAppParam user = (OpenAppParam) results.get(0)[1];
        assertEquals("oaqq", user.method);
        assertEquals("QQ-OPEN-1", user.openId);
        assertEquals("Lin", user.mobile);
        assertEquals(2, user.retryCount);
        File saved = new File(user.name);
        assertArrayEquals(face, Files.readAllBytes(saved.toPath()));
        saved.delete();
        assertTrue(server.log().contains("third-party sign-in oaqq QQ-OPEN-1 has no account"));
    }

    @Test
    public void signInWithoutAGrantShowsTheServerMessage() {
        OauthParams params = new OauthParams();
        params.setWx();
        params.setOpenAppType();

        LoginSession.getInstance().loginByToken(true, params);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(2, results.get(0)[0]);
        assertEquals("sign-in was not granted", results.get(0)[1]);
    }

    @Test
    public void aResultBroadcastNotSentByTheAppIsNotReported() {
        Intent intent = new Intent(BRExt.ACTION_CORE);
        intent.putExtra("nofince", 1);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, results.size());
    }
}
