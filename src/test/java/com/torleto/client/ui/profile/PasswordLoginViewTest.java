package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.json.Codec;
import appserver.ApiServer;

import com.dravirix.packet.R;
import com.torleto.client.ApplicationBase;
import com.torleto.client.app.UserSession;
import com.torleto.client.net.LoginSession;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.activity.UiLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The password login page (PasswordLoginView, layout page_password_login). No view type of the
 * app opens it, so it is set into the login activity as EntityActivity sets its pages (content
 * view, then init2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PasswordLoginViewTest.App.class)
public class PasswordLoginViewTest {
    /** ApplicationBase as the manifest names it; a background error is printed, not fatal. */
    public static class App extends ApplicationBase {
        @Override
        public void onCreate() {
            super.onCreate();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        }
    }

    private static final String PHONE = "13700137000";
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        server.state.addUser(PHONE, Codec.encrypt("secret99"));
        LoginSession.logoutAndClear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static String shownText() {
        StringBuilder b = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                collect(d.getWindow().getDecorView(), b);
            }
        }
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    private static UiLogin openPage() {
        UiLogin activity = Robolectric.buildActivity(UiLogin.class).setup().get();
        PasswordLoginView page = new PasswordLoginView(activity);
        activity.setContentView(page.getContainer());
        page.init2(null);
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
        assertTrue(shownText(), shownText().contains("wrong account or password"));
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
