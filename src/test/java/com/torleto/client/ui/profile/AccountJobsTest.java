package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dravirix.packet.R;
import com.dravirix.packet.wxapi.WXEntryActivity;
import com.dravirix.packet.wxapi.WxApiHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torleto.client.app.UserSession;
import com.torleto.client.net.LoginSession;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.ui.account.AccountTestSupport;
import com.torleto.client.ui.activity.UiLogin;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventRegistry;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Each job runs through the app's pages (EntityActivity + ViewType, as ActivityNavigator opens
// them) against the server stand-in.
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountTestSupport {
    private static final String PHONE = "13800138000";

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private String loggedCode() {
        List<String> log = server.log();
        Matcher m = Pattern.compile("code for " + PHONE + ".*: (\\d{6})").matcher(log.isEmpty() ? "" : log.get(log.size() - 1));
        assertTrue(log.toString(), m.find());
        return m.group(1);
    }

    private void registerOnServer(String password) throws Exception {
        // RegisterPage: number, code from the server's log, password
        Activity a = open("VLoginReg");
        type(a, R.id.input_et_phone, PHONE);
        type(a, R.id.input_et_password, password);
        click(a, R.id.input_get_code_btn);
        type(a, R.id.input_et_code, loggedCode());
        click(a, R.id.step_next_btn);
    }

    @Test
    public void registerWithCodeThenProfileEndsLoggedIn() throws Exception {
        Activity a = open("VLoginReg");
        type(a, R.id.input_et_phone, PHONE);
        type(a, R.id.input_et_password, "123");
        click(a, R.id.step_next_btn);
        assertTrue(shownText(), shownText().contains(a.getString(R.string.password_tip)));

        registerOnServer("secret99");
        assertNotNull(server.state.userByName(PHONE));
        assertTrue(UserSession.userId > 0);
    }

    @Test
    public void passwordLoginAndWrongPassword() throws Exception {
        registerOnServer("secret99");
        LoginSession.logoutAndClear();

        Activity a = open("VLogin");
        type(a, R.id.et_account, PHONE);
        type(a, R.id.et_password, "wrong-pass");
        click(a, R.id.btnLogin);
        assertTrue(shownText(), shownText().contains("Wrong account or password"));

        type(a, R.id.et_password, "secret99");
        click(a, R.id.btnLogin);
        assertEquals(server.state.userByName(PHONE).getLongValue("uid"), UserSession.userId.longValue());
    }

    @Test
    public void codeLogin() throws Exception {
        registerOnServer("secret99");
        LoginSession.logoutAndClear();

        Activity a = openCodePage();
        click(a, R.id.sendCodeButton);
        type(a, R.id.codeInput, loggedCode());
        click(a, R.id.btn_ok);
        assertEquals(server.state.userByName(PHONE).getLongValue("uid"), UserSession.userId.longValue());
    }

    @Test
    public void codePageButtonCountsDownTheSecondsAfterACodeIsSent() throws Exception {
        registerOnServer("secret99");
        LoginSession.logoutAndClear();

        // the page sends a code as it opens, then its button counts down to the next one
        Activity a = openCodePage();
        settle();
        assertEquals("59 s", ((TextView) a.findViewById(R.id.sendCodeButton)).getText().toString());
        pass(1000);
        assertEquals("58 s", ((TextView) a.findViewById(R.id.sendCodeButton)).getText().toString());
    }

    @Test
    public void weChatSignInCancelAndAnswerReachTheLoginPage() {
        final Intent[] got = new Intent[1];
        EventRegistry r = new EventRegistry().register(170, (code, data, extra) -> got[0] = (Intent) data);
        EventBus.getInstance().addListener(r);
        Activity host = Robolectric.buildActivity(UiLogin.class).setup().get();

        WxApiHelper.sendLoginAuth(host);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        settle();
        assertEquals(173, got[0].getIntExtra("nofince", -1));

        WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_OK, "auth-code-1");
        WxApiHelper.sendLoginAuth(host);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        settle();
        assertEquals(171, got[0].getIntExtra("nofince", -1));
        assertTrue(got[0].getStringExtra("obj").contains("auth-code-1"));
        EventBus.getInstance().removeListener(r);
    }

    @Test
    public void logoutClearsTheStores() throws Exception {
        registerOnServer("secret99");
        assertNotNull(GroupDataManager.resolveUserName());

        LoginSession.logoutAndClear();
        settle();
        assertEquals(0, UserSession.userId.longValue());
        // the session token is gone from the store
        com.torleto.client.data.user.UserProfile stored = GroupDataManager.getProfile(PHONE);
        assertTrue(stored == null || stored.greeting == null);
        // the callers of logoutAndClear open the login screen (account.SignInJobsTest): it opens none itself
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The code sign-in page for PHONE, as the login page opens it. */
    private static Activity openCodePage() {
        Intent i = new Intent();
        i.putExtra("ViewType", "VInputLoginCode");
        i.putExtra("username", PHONE);
        return Robolectric.buildActivity(EntityActivity.class, i).setup().get();
    }
}
