package com.torleto.client.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dravirix.packet.R;
import com.tencent.tauth.Tencent;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.activity.util.CitySelect;
import com.torleto.client.ui.profile.AvatarPickSupport;
import com.torleto.platform.events.piping.EventPipe;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.events.piping.ThreadMode;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up and sign-in as a new user does them, from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInJobsTest extends AccountTestSupport {
    private static final String PHONE = "13900139000";

    /** The typed password shows as dots; the eye shows it and, pressed again, hides it. */
    public static void assertHiddenUntilTheEye(View field, View eye) {
        assertTrue(((TextView) field).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        press(eye);
        assertFalse(((TextView) field).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        press(eye);
        assertTrue(((TextView) field).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
    }

    @Test
    public void registerByPhoneWithAPasswordThenTheProfileOpensTheMainTabs() throws Exception {
        AvatarPickSupport.addPhoto("me.png", 700);
        Activity login = startToLoginScreen();
        shot(login, "login");
        type(login.findViewById(R.id.login_phone_input), PHONE);
        press(login.findViewById(R.id.login_submit_button));

        // a new number: the code and password step
        press(login.findViewById(R.id.button_reset_code));
        type(login.findViewById(R.id.edit_code), logged("code for " + PHONE + ".*: (\\d{6})"));
        type(login.findViewById(R.id.edit_password), "secret99");
        assertHiddenUntilTheEye(login.findViewById(R.id.edit_password), login.findViewById(R.id.img_eye));
        shot(login, "register");
        press(login.findViewById(R.id.button_next));
        until(() -> server.state.userByName(PHONE) != null);
        JSONObject user = server.state.userByName(PHONE);
        assertNotNull(server.log().toString(), user);

        // the profile step
        type(login.findViewById(R.id.et_profile_nickname), "Skylark");
        String birthday = finishProfile(login);

        assertEquals("Skylark", user.getString("nickName"));
        assertEquals(birthday, user.getString("birthday"));
        assertEquals(user.getLongValue("uid"), UserSession.userId.longValue());
        // the launcher's screen shows the main tabs
        MainTabUI main = com.torleto.client.app.AppManager.mainTab;
        shot(main, "main");
        assertTrue(main.findViewById(R.id.mainBarMenu).isShown());
        // the Me page shows the name just given
        Activity me = com.torleto.client.ui.page.home.HomePageTest.openHomePage(main);
        shot(me, "meAfterRegister");
        com.torleto.client.ui.audiohome.HomeUserListTest.assertShown(me.findViewById(R.id.nickname));
        assertEquals("Skylark", ((TextView) me.findViewById(R.id.nickname)).getText().toString());
    }

    /** The profile step after the nickname: sex, birthday, city and avatar, then Finish; the birthday picked. */
    public static String finishProfile(Activity login) throws Exception {
        // a second after the form shows, the page asks for permissions; the user allows them, in
        // its dialog and then in the system's ask, which the host shows none of: the grant is that answer
        until(() -> shownText().contains("Permission needed"));
        Dialog asked = ShadowDialog.getLatestDialog();
        shot(login, "permission");
        assertEquals("Allow", ((TextView) asked.findViewById(R.id.dialogs_btn_ok)).getText().toString());
        shadowOf(login.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press(asked.findViewById(R.id.dialogs_btn_ok_layout));
        assertEquals("", shownText());
        press(login.findViewById(R.id.id_option_female));
        press(login.findViewById(R.id.rl_registerstep_cityfu));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shot(login, "birthday");
        press(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        String birthday = ((TextView) login.findViewById(R.id.tv_cityfu)).getText().toString();
        assertTrue(birthday, Integer.parseInt(birthday.substring(0, 4)) <= Calendar.getInstance().get(Calendar.YEAR) - 14);
        press(login.findViewById(R.id.rl_registerstep_city));
        Intent toCity = shadowOf(login).getNextStartedActivityForResult().intent;
        CitySelect city = Robolectric.buildActivity(CitySelect.class, toCity).setup().get();
        ListView cities = city.findViewById(R.id.city_list);
        cities.performItemClick(null, 0, 0);
        cities.performItemClick(null, 0, 0);
        shadowOf(login).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        press(login.findViewById(R.id.iv_registerstep_avatar));
        AvatarPickSupport.pickAndCrop(login, shadowOf(login).getNextStartedActivityForResult().intent);
        shot(login, "profile");
        press(login.findViewById(R.id.button_toFinish));
        AvatarPickSupport.waitFor(login::isFinishing);
        assertTrue(login.isFinishing());
        return birthday;
    }

    /** The login screen after typing a registered number: the password page. */
    private Activity passwordPage() {
        server.state.addUser(PHONE, app.json.Codec.encrypt("secret99")).put("nickName", "Skylark");
        Activity login = startToLoginScreen();
        type(login.findViewById(R.id.login_phone_input), PHONE);
        press(login.findViewById(R.id.login_submit_button));
        return login;
    }

    private void assertOnTheMainTabs(Activity login) throws InterruptedException {
        until(login::isFinishing);
        assertEquals(server.state.userByName(PHONE).getLongValue("uid"), UserSession.userId.longValue());
        assertTrue(com.torleto.client.app.AppManager.mainTab.findViewById(R.id.mainBarMenu).isShown());
    }

    @Test
    public void logInByPasswordAfterAWrongOne() throws Exception {
        Activity login = passwordPage();
        type(login.findViewById(R.id.edit_password), "wrong-pass");
        assertHiddenUntilTheEye(login.findViewById(R.id.edit_password), login.findViewById(R.id.img_eye));
        shot(login, "password");
        press(login.findViewById(R.id.button_next));
        shot(login, "wrongPassword");
        assertTrue(shownText(), shownText().contains("Wrong account or password"));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_ok_layout));

        type(login.findViewById(R.id.edit_password), "secret99");
        press(login.findViewById(R.id.button_next));
        assertOnTheMainTabs(login);
        assertWholeSession(server, "Skylark");
    }

    @Test
    public void logInByPhoneCode() throws Exception {
        Activity login = passwordPage();
        press(login.findViewById(R.id.button_forgot_password));
        press(login.findViewById(R.id.button_reset_code));
        // the notice says in words that the code was sent
        until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals("A verification code was sent to " + PHONE, tip("codeSent"));
        String code = logged("code for " + PHONE + ".*: (\\d{6})");
        // a wrong code is refused with words; the right one then signs in
        type(login.findViewById(R.id.edit_code), String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        press(login.findViewById(R.id.button_next));
        assertTrue(shownText(), shownText().contains("The verification code is wrong"));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_ok_layout));
        type(login.findViewById(R.id.edit_code), code);
        shot(login, "codeLogin");
        press(login.findViewById(R.id.button_next));
        assertOnTheMainTabs(login);
        assertWholeSession(server, "Skylark");
    }

    /** The Me page of the main tabs shows the signed-in user's name; the page. */
    static Activity assertMeShows(MainTabUI main, String name) throws Exception {
        Activity me = com.torleto.client.ui.page.home.HomePageTest.openHomePage(main);
        shot(me, "me" + name);
        com.torleto.client.ui.audiohome.HomeUserListTest.assertShown(me.findViewById(R.id.nickname));
        assertEquals(name, ((TextView) me.findViewById(R.id.nickname)).getText().toString());
        return me;
    }

    /**
     * The sign-in left a whole session: the Me page shows the user's name, also after restarts
     * once the server session has expired (the start's requests each sign in anew with what the
     * app kept, none ends another's session); once it expires again, a request (settings' Today's
     * fate row) signs in anew; Settings' Account, Log out then opens one login screen.
     */
    static void assertWholeSession(appserver.ApiServer server, String name) throws Exception {
        assertMeShows(com.torleto.client.app.AppManager.mainTab, name);
        MainTabUI main = null;
        Activity me = null;
        for (int i = 0; i < 2; i++) {
            server.state.expire(UserSession.sessionToken);
            me = assertMeShows(main = restart(), name);
        }
        String expired = UserSession.sessionToken;
        server.state.expire(expired);
        press(me.findViewById(R.id.setting));
        Activity settings = open(started(me).get(0));
        clickRow(find(settings.getWindow().getDecorView(), settings.getString(R.string.setting_today_fate)));
        pass(2000);
        assertTrue(UserSession.isLoggedIn() && !expired.equals(UserSession.sessionToken));
        started(settings);
        assertEquals(1, logOut(main).size());
    }

    @Test
    public void forgottenPasswordFromTheLoginScreenThenLogInWithTheNewOne() throws Exception {
        Activity login = passwordPage();
        press(login.findViewById(R.id.button_phone_login));
        Intent toReset = started(login).get(0);
        assertEquals("VGetPwd", toReset.getStringExtra("ViewType"));
        Activity reset = open(toReset);
        AccountSecurityJobsTest.titledWithBack(reset, ((TextView) login.findViewById(R.id.button_phone_login)).getText().toString(), R.id.backBtn);
        type(reset.findViewById(R.id.phone_input_ep), PHONE);
        press(reset.findViewById(R.id.get_code_btn_ep));
        Dialog captcha = ShadowDialog.getLatestDialog();
        shot(reset, "captcha");
        // a wrong code is refused; the right code of the same picture then goes through
        String code = logged("image code for " + PHONE + ": (\\d{4})");
        type(captcha.findViewById(R.id.codeInput), String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        press(captcha.findViewById(R.id.dialogs_btn_ok_layout));
        until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals("Wrong image code", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.widgetview_dialogs_toast_text)).getText().toString());
        shot(reset, "captchaWrong");
        type(captcha.findViewById(R.id.codeInput), code);
        press(captcha.findViewById(R.id.dialogs_btn_ok_layout));
        type(reset.findViewById(R.id.phone_extra_input), logged("code for " + PHONE + ".*: (\\d{6})"));
        type(reset.findViewById(R.id.password_input_ep), "newpass77");
        assertHiddenUntilTheEye(reset.findViewById(R.id.password_input_ep), reset.findViewById(R.id.toggle_password_btn_ep));
        shot(reset, "reset");
        press(reset.findViewById(R.id.sure_btn_ep));
        until(() -> app.json.Codec.encrypt("newpass77").equals(server.state.userByName(PHONE).getString("pwd")));
        assertEquals(app.json.Codec.encrypt("newpass77"), server.state.userByName(PHONE).getString("pwd"));
        until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && "Your password is reset: log in with the new one".equals(tip("passwordReset")));
        assertEquals("Your password is reset: log in with the new one", tip("passwordReset"));

        // the login screen opens again: the new password logs in
        List<Intent> next = started(reset, login, com.torleto.client.app.AppManager.mainTab);
        assertEquals(next.toString(), 1, next.size());
        Activity again = open(next.get(0));
        type(again.findViewById(R.id.login_phone_input), PHONE);
        press(again.findViewById(R.id.login_submit_button));
        type(again.findViewById(R.id.edit_password), "newpass77");
        press(again.findViewById(R.id.button_next));
        assertOnTheMainTabs(again);
    }

    @Test
    public void theFirstStartOpensOneLoginScreenWhenTheConfigAnswersAfterTheAgreement() {
        // the start's config request is held until the user has agreed
        java.util.concurrent.CountDownLatch agreed = new java.util.concurrent.CountDownLatch(1);
        appserver.ApiServer.Handler config = server.handler("/apps/core/main.php");
        server.open("/apps/core/main.php", req -> {
            try {
                agreed.await(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return config.handle(req);
        });
        Activity login = startToLoginScreen(agreed::countDown);
        assertTrue(login.findViewById(R.id.login_phone_input).isShown());
    }

    /** Logs in by password from the launcher; the main tabs show. */
    private MainTabUI loggedIn() throws Exception {
        grantMainTabPermissions();
        Activity login = passwordPage();
        type(login.findViewById(R.id.edit_password), "secret99");
        press(login.findViewById(R.id.button_next));
        assertOnTheMainTabs(login);
        started(login, com.torleto.client.app.AppManager.mainTab);
        return com.torleto.client.app.AppManager.mainTab;
    }

    /** The user grants what the main tabs' start asks once logged in: storage, then location. */
    private static void grantMainTabPermissions() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The login screens (either kind) started from these activities and from the application. */
    private static List<Intent> loginScreens(Activity... from) {
        return started(from).stream().filter(i -> "VLogin".equals(i.getStringExtra("ViewType")) || i.getComponent() != null
                && com.torleto.client.ui.activity.UiNewRegisiterGroup.class.getName().equals(i.getComponent().getClassName())).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void logOutFromSettingsOpensOneLoginScreen() throws Exception {
        assertEquals(1, logOut(loggedIn()).size());
    }

    /** Logs out from the settings' Account dialog; the login screens it started. */
    static List<Intent> logOut(MainTabUI main) throws Exception {
        Activity me = com.torleto.client.ui.page.home.HomePageTest.openHomePage(main);
        press(me.findViewById(R.id.setting));
        Activity settings = open(started(me).get(0));
        shot(settings, "settings");
        clickRow(find(settings.findViewById(R.id.social_list), settings.getString(R.string.setting_privacy)));
        shot(settings, "accountDialog");
        // the main view's permission requests may show their dialogs on top: the Account dialog is the shown SelectDialog
        android.app.Dialog account = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof com.torleto.client.widget.dialog.SelectDialog && d.isShowing()).findFirst().get();
        assertEquals("Choose an option", ((TextView) account.findViewById(R.id.tipsTitle)).getText().toString());
        androidx.recyclerview.widget.RecyclerView options = account.findViewById(R.id.optionlist);
        TextView logOut = options.getChildAt(0).findViewById(R.id.select_text);
        assertEquals(settings.getString(R.string.setting_logout), logOut.getText().toString());
        press(logOut);

        assertEquals(0L, UserSession.userId.longValue());
        return loginScreens(main, me, settings);
    }

    @Test
    public void theServerEndingTheSessionOpensOneLoginScreen() throws Exception {
        MainTabUI main = loggedIn();
        Activity me = com.torleto.client.ui.page.home.HomePageTest.openHomePage(main);
        press(me.findViewById(R.id.setting));
        Activity settings = open(started(me).get(0));
        server.state.logout(UserSession.sessionToken);
        // settings' Today's fate row asks the server for today's users: it answers 887
        clickRow(find(settings.getWindow().getDecorView(), settings.getString(R.string.setting_today_fate)));
        pass(2000);
        assertEquals(0L, UserSession.userId.longValue());
        assertEquals(1, loginScreens(main, me, settings).size());
    }

    @Test
    public void qqSignInAsksQqOnTheMainThread() throws Exception {
        Activity login = startToLoginScreen();
        List<Boolean> onMain = new java.util.concurrent.CopyOnWriteArrayList<>();
        EventRegistry answers = new EventRegistry().register(170, ThreadMode.POSTING,
                (code, data, extra) -> onMain.add(Looper.myLooper() == Looper.getMainLooper()));
        EventPipe.getInstance().register(answers);
        // the QQ user cancels: the SDK answers on the thread the app called it from
        Tencent.setAnswer(null, null);
        press(login.findViewById(R.id.qq_login_button));
        until(() -> !onMain.isEmpty());
        EventPipe.getInstance().unregister(answers);
        assertFalse(onMain.isEmpty() || onMain.contains(false));
    }

    @Test
    public void qqSignInAgainAfterBackFromItsRegistrationOpensItAgain() throws Exception {
        Activity login = startToLoginScreen();
        org.json.JSONObject token = new org.json.JSONObject();
        token.put("openid", "QQ-OPEN-2");
        token.put("access_token", "t");
        token.put("expires_in", "7776000");
        Tencent.setAnswer(token, new org.json.JSONObject().put("nickname", "Lin"));
        press(login.findViewById(R.id.qq_login_button));
        until(() -> login.findViewById(R.id.phone_input) != null && login.findViewById(R.id.phone_input).isShown());
        // Back from the registration form to the sign-in page, then QQ once more
        login.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        settle();
        press(login.findViewById(R.id.qq_login_button));
        String asked = "third-party sign-in oaqq QQ-OPEN-2 has no account";
        until(() -> server.log().indexOf(asked) != server.log().lastIndexOf(asked));
        assertTrue(server.log().indexOf(asked) != server.log().lastIndexOf(asked));
        assertTrue(login.findViewById(R.id.phone_input).isShown());
        Tencent.setAnswer(null, null); // QQ cancels again in the cases after this one
    }

    @Test
    public void qqSignInCancelledThenAnsweredGoesToRegistration() throws Exception {
        AvatarPickSupport.addPhoto("me.png", 700);
        Activity login = startToLoginScreen();
        press(login.findViewById(R.id.qq_login_button));
        assertTrue(login.findViewById(R.id.qq_login_button).isShown());
        assertEquals(0L, UserSession.userId.longValue());

        org.json.JSONObject token = new org.json.JSONObject();
        token.put("openid", "QQ-OPEN-1");
        token.put("access_token", "t");
        token.put("expires_in", "7776000");
        org.json.JSONObject qqUser = new org.json.JSONObject();
        qqUser.put("nickname", "Lin");
        qqUser.put("gender", "\u5973");
        Tencent.setAnswer(token, qqUser);
        press(login.findViewById(R.id.qq_login_button));
        pass(2000);
        until(() -> server.log().contains("third-party sign-in oaqq QQ-OPEN-1 has no account"));
        // a QQ account with no user yet: the registration form
        assertTrue(server.log().contains("third-party sign-in oaqq QQ-OPEN-1 has no account"));
        shot(login, "qqRegister");
        registerAfterThirdPartySignIn(login, PHONE, "Lin");
        long uid = server.state.userByName(PHONE).getLongValue("uid");
        assertEquals(uid, UserSession.userId.longValue());

        // logged out, the same QQ account signs in to the account it made
        MainTabUI main = com.torleto.client.app.AppManager.mainTab;
        until(() -> main.findViewById(R.id.mainBarMenu) != null && main.findViewById(R.id.mainBarMenu).isShown());
        shot(main, "qqMain");
        assertMeShows(main, "Lin");
        List<Intent> screens = logOut(main);
        assertEquals(1, screens.size());
        Activity again = open(screens.get(0));
        press(again.findViewById(R.id.qq_login_button));
        until(again::isFinishing);
        assertEquals(uid, UserSession.userId.longValue());
        assertWholeSession(server, "Lin");
    }
}
