package com.torleto.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.AppContext;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.param.ParamSource;
import com.torleto.client.model.param.SharedPageParams;
import com.torleto.client.storage.ShareDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** A share's result, built as MediaViewerPage builds it, reaches the server's share list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareResultTest extends ServerTestSupport {

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        JSONObject user = server.state.addUser("13800000163", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
    }

    @After
    public void tearDown() {
        UserSession.setSession(0L, null, null);
    }

    @Test
    public void shareResultIsReported() {
        SharedPageParams request = new SharedPageParams();
        request.setName("77");
        request.setUserDetailPage();
        request.setEnabled(true);
        assertTrue((Boolean) ClientConfigLoader.bindAccount(request).getTag());
        List<JSONObject> shares = server.state.list("shares");
        assertEquals(1, shares.size());
        assertEquals(77L, shares.get(0).getLongValue("dataId"));
        assertEquals("ui_user_detail", shares.get(0).getString("model"));
        assertEquals("1", shares.get(0).getString("status"));
    }

    @Test
    public void shareConfigForASourceIsLoadedAndSaved() {
        assertTrue((Boolean) ClientConfigLoader.loadShareData(new ParamSource()).getTag());
        assertEquals("{Gender} invites you, code {InviteCode}", ShareDao.getSmsText());
    }
}
