package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.json.Codec;

import com.dravirix.packet.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.net.LoginSession;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.account.AccountTestSupport;
import com.torleto.client.ui.activity.UiLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The password login page (PasswordLoginView, layout page_password_login). No view type of the
 * app opens it, so it is set into the login activity as EntityActivity sets its pages (content
 * view, then init).
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginViewTest extends AccountTestSupport {
    private static final String PHONE = "13700137000";

    @Before
    public void addUser() {
        server.state.addUser(PHONE, Codec.encrypt("secret99"));
        LoginSession.logoutAndClear();
    }

    private static UiLogin openPage() {
        UiLogin activity = Robolectric.buildActivity(UiLogin.class).setup().get();
        PasswordLoginView page = new PasswordLoginView(activity);
        activity.setContentView(page.getContainer());
        page.init(null);
        settle();
        return activity;
    }

    private static void logIn(UiLogin a, String account, String password) {
        ((EditText) a.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) a.findViewById(R.id.login_pwd_edit)).setText(password);
        a.findViewById(R.id.login_button).performClick();
        settle();
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheMainPage() {
        UiLogin a = openPage();
        logIn(a, PHONE, "wrong-pass");
        assertTrue(shownText(), shownText().contains("Wrong account or password"));
        assertEquals(0, UserSession.userId.longValue());
        assertTrue(a.findViewById(R.id.login_button).isEnabled());

        logIn(a, PHONE, "secret99");
        assertEquals(server.state.userByName(PHONE).getLongValue("uid"), UserSession.userId.longValue());
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainTabUI.class.getName(), main.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void shortPasswordIsRefusedBeforeAnyRequest() {
        UiLogin a = openPage();
        logIn(a, PHONE, "123");
        assertEquals(a.getString(R.string.login_pwd_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(0, UserSession.userId.longValue());
    }
}
