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

import java.util.List;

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
    public void weChatSignInCancelledThenASignUpThatSignsInAgain() throws Exception {
        com.torleto.client.ui.profile.AvatarPickSupport.addPhoto("me.png", 700);
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm"; // the WeChat app is on the device
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Activity login = startToLoginScreen();
        shot(login, "login");

        press(login.findViewById(R.id.wechat_login_button));
        open(started(login).get(0)); // WeChat: the user cancels
        assertTrue(login.findViewById(R.id.wechat_login_button).isEnabled());
        assertEquals(0L, UserSession.userId.longValue());

        // a WeChat account with no user yet: the registration form, then the profile
        WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_OK, "wx-open-1");
        press(login.findViewById(R.id.wechat_login_button));
        open(started(login).get(0));
        until(() -> login.findViewById(R.id.phone_input) != null && login.findViewById(R.id.phone_input).isShown());
        assertTrue(server.log().contains("third-party sign-in oawx wx-open-1 has no account"));
        registerAfterThirdPartySignIn(login, PHONE, "Wei");
        JSONObject user = server.state.userByName(PHONE);
        assertEquals("Wei", user.getString("nickName"));

        // logged out, the same WeChat account signs in to the account it made
        com.torleto.client.ui.MainTabUI main = com.torleto.client.app.AppManager.mainTab;
        until(() -> main.findViewById(R.id.mainBarMenu) != null && main.findViewById(R.id.mainBarMenu).isShown());
        SignInJobsTest.assertMeShows(main, "Wei");
        // the system destroys the finished first login screen, whose page then stops taking WeChat's answers
        assertTrue(login.isFinishing());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(login);
        List<android.content.Intent> screens = SignInJobsTest.logOut(main);
        assertEquals(1, screens.size());
        Activity again = open(screens.get(0));
        press(again.findViewById(R.id.wechat_login_button));
        open(started(again).get(0));
        until(() -> again.isFinishing() && UserSession.userId == user.getLongValue("uid"));
        assertEquals(user.getLongValue("uid"), UserSession.userId.longValue());
        SignInJobsTest.assertWholeSession(server, "Wei");
    }
}
