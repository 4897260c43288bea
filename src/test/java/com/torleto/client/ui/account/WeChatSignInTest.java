package com.torleto.client.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.dravirix.packet.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torleto.client.app.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** WeChat sign-in from the launcher's login screen, in a JVM of its own (its login reaches the user store at once). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatSignInTest extends AccountTestSupport {
    private static final String PHONE = "13900139000";

    @Test
    public void weChatSignInCancelledThenAnsweredForABoundAccount() throws Exception {
        JSONObject user = server.state.addUser(PHONE, "pw");
        JSONObject bound = new JSONObject();
        bound.put("method", "oawx");
        bound.put("openId", "wx-open-1");
        bound.put("uid", user.getLongValue("uid"));
        server.state.list("oauthAccounts").add(bound);
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm"; // the WeChat app is on the device
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Activity login = startToLoginScreen();
        shot(login, "login");

        press(login.findViewById(R.id.wechat_login_button));
        open(started(login).get(0)); // WeChat: the user cancels
        assertTrue(login.findViewById(R.id.wechat_login_button).isEnabled());
        assertEquals(0L, UserSession.userId.longValue());

        WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_OK, "wx-open-1");
        press(login.findViewById(R.id.wechat_login_button));
        open(started(login).get(0));
        until(() -> login.isFinishing() && UserSession.userId == user.getLongValue("uid"));
        assertEquals(user.getLongValue("uid"), UserSession.userId.longValue());
        assertTrue(login.isFinishing());
    }
}
