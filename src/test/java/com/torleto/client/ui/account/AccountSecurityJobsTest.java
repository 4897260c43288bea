package com.torleto.client.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.dravirix.packet.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.uiBase.activity.EntityActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Account security: the settings page opens the security page, whose rows open their pages. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AccountSecurityJobsTest extends AccountTestSupport {
    private static final String PHONE = "13900139000";

    /** A user on the server, logged in by the app's own password login (as the login screen does it). */
    private void register() {
        server.state.addUser(PHONE, app.json.Codec.encrypt("secret99"));
        assertEquals(Boolean.TRUE, UserRequests.loginByPassword(PHONE, "secret99").getTag());
        assertTrue(UserSession.isLoggedIn());
    }

    /** The security page as the settings page opens it. */
    private static Activity security() {
        Activity security = open("VSettingUserAndSafety");
        settle();
        shot(security, "security");
        return security;
    }

    /** The page's title bar: its name shown, and a Back a finger can take. */
    public static void titledWithBack(Activity page, String title, int backId) {
        assertTrue(title, find(page.getWindow().getDecorView(), title).isShown());
        View back = page.findViewById(backId);
        assertTrue(back.getWidth() + "x" + back.getHeight(), back.getWidth() >= 48 && back.getHeight() >= 48);
    }

    /** Taps the row with that title on the page and opens the page it starts. */
    private static Activity row(Activity page, int titleRes) {
        tap(page, titleRes);
        return open(started(page).get(0));
    }

    private static void tap(Activity page, int titleRes) {
        View label = find(page.getWindow().getDecorView(), page.getString(titleRes));
        assertNotNull(page.getString(titleRes), label);
        clickRow(label);
    }

    @Test
    public void settingsOpenTheSecurityPageWhoseRowsOpenTheirPages() {
        register();
        Activity settings = open("VSettingList");
        clickRow(find(settings.findViewById(R.id.accout_list), settings.getString(R.string.setting_profile)));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals("VSettingUserAndSafety", next.getStringExtra("ViewType"));
        Activity security = Robolectric.buildActivity(EntityActivity.class, next).setup().get();
        settle();
        shot(security, "security_from_settings");
        // titled with the row's words, and a Back a finger can take
        assertTrue(find(security.getWindow().getDecorView(), settings.getString(R.string.setting_profile)).isShown());
        View back = security.findViewById(R.id.iv_back);
        assertTrue(back.getWidth() + "x" + back.getHeight(), back.getWidth() >= 48 && back.getHeight() >= 48);
        // The first row's three cells share the page's width evenly.
        ViewGroup first = (ViewGroup) security.findViewById(R.id.view_item1);
        for (int i = 0; i < 3; i++)
            assertEquals(first.getWidth() / 3, ((ViewGroup) first.getChildAt(0)).getChildAt(i).getWidth());

        tap(security, R.string.real_verify);
        Intent real = shadowOf(security).getNextStartedActivity();
        assertEquals("VUserPeopleAuthentication", real.getStringExtra("ViewType"));
        // the verification state page, titled with the row's word, and its Back
        Activity state = open(real);
        shot(state, "real_verify");
        assertNotNull(find(state.findViewById(R.id.bt_back).getRootView(), security.getString(R.string.real_verify)));
        press(state.findViewById(R.id.bt_back));
        assertTrue(state.isFinishing());
        tap(security, R.string.identity_verify);
        assertEquals("VIdentity", shadowOf(security).getNextStartedActivity().getStringExtra("ViewType"));
        tap(security, R.string.payment_password);
        assertEquals("VMoneyPwd", shadowOf(security).getNextStartedActivity().getStringExtra("ViewType"));
    }

    @Test
    public void securityPageShowsTheIdentityStateLoadedWithTheOwnProfile() {
        register();
        JSONObject auth = new JSONObject();
        auth.put("status", 2); // sent for review
        server.state.userByName(PHONE).put("idCardAuth", auth);
        // The own profile's load as UserProfilePage and UserInfoEditPage request it (UserProfilePage's
        // init does not reach it yet); it keeps the account's security state for the security page.
        assertEquals(Boolean.TRUE, UserRequests.getUserInfo(UserSession.userId).getTag());

        Activity security = open("VSettingUserAndSafety");
        settle();
        assertNotNull(find(security.getWindow().getDecorView(), security.getString(R.string.under_verification)));
        tap(security, R.string.identity_verify);
        assertNull(shadowOf(security).getNextStartedActivity()); // a tip shows in place of the form
    }

    @Test
    public void loginPasswordChangeWithTheOldOneAndTheCodeKeepsTheSessionOn() {
        register();
        String oldToken = UserSession.sessionToken;
        Activity page = row(security(), UserSession.verified ? R.string.login_password : R.string.lock_spassword);
        type(firstEdit(page.findViewById(R.id.pwd_et)), "secret99");
        type(firstEdit(page.findViewById(R.id.new_pwd_et)), "newpass77");
        type(firstEdit(page.findViewById(R.id.confirm_pwd_et)), "newpass77");
        eye(page.findViewById(R.id.pwd_et));
        eye(page.findViewById(R.id.new_pwd_et));
        shot(page, "login_password_change");
        titledWithBack(page, page.getString(R.string.login_password), R.id.bt_back);
        assertCodeAsked(page, R.id.submit_btn, "login_password_no_code");
        press(page.findViewById(R.id.tv_send));
        answerCaptcha();
        type(page.findViewById(R.id.code_et), logged("code for " + PHONE + ".*: (\\d{6})"));
        press(page.findViewById(R.id.submit_btn));
        until(() -> app.json.Codec.encrypt("newpass77").equals(server.state.user(UserSession.userId).getString("pwd")));
        assertEquals(app.json.Codec.encrypt("newpass77"), server.state.user(UserSession.userId).getString("pwd"));
        assertTipSays(page, "Your new login password is set", "login_password_changed");
        // the session the server answered with
        assertTrue(UserSession.isLoggedIn());
        assertTrue(!oldToken.equals(UserSession.sessionToken) && !UserSession.sessionToken.isEmpty());
    }

    /** The phone row (the first group's second cell) reads as set for a user who has a phone. */
    private static void assertPhoneRowBound(Activity security) {
        View cell = ((ViewGroup) ((ViewGroup) security.findViewById(R.id.view_item1)).getChildAt(0)).getChildAt(1);
        assertTrue(com.torleto.client.ui.ViewTexts.shows(cell, "Phone number"));
        assertTrue(com.torleto.client.ui.ViewTexts.shows(cell, security.getString(R.string.bind)));
    }

    /** The security page's row with that title shows the state. */
    private static void assertRowReads(Activity security, int titleRes, String state) {
        View label = find(security.getWindow().getDecorView(), security.getString(titleRes));
        assertTrue(state, com.torleto.client.ui.ViewTexts.shows((View) label.getParent(), state));
    }

    @Test
    public void payPasswordFirstThenANewPhoneFromThePhoneRow() throws Exception {
        register();
        String newPhone = "13700137011";
        // with no pay password the phone row asks for one first, and opens its page
        Activity security = security();
        assertPhoneRowBound(security);
        assertRowReads(security, R.string.payment_password, "Not set");
        tap(security, R.string.email_bind);
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        com.torleto.client.ui.audiohome.HomeUserListTest.snap(ask, "pay_password_ask");
        assertTrue(com.torleto.client.ui.ViewTexts.shows(ask, "Set a pay password first"));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_ok_layout));
        Activity pay = open(started(security).get(0));
        titledWithBack(pay, pay.getString(R.string.payment_password), R.id.left_view);
        EditText payField = firstEdit(pay.findViewById(R.id.pay_password_edit));
        // its hint fits the field whole while the clear button is hidden
        assertTrue(payField.getPaint().measureText(payField.getHint().toString())
                <= payField.getWidth() - payField.getTotalPaddingLeft() - payField.getTotalPaddingRight());
        type(firstEdit(pay.findViewById(R.id.password_edit)), "secret99");
        type(firstEdit(pay.findViewById(R.id.pay_password_edit)), "246810");
        eye(pay.findViewById(R.id.password_edit));
        eye(pay.findViewById(R.id.pay_password_edit));
        assertCodeAsked(pay, R.id.right_view, "pay_password_no_code");
        press(pay.findViewById(R.id.send_sms_view));
        answerCaptcha();
        type(pay.findViewById(R.id.code_edit), logged("code for " + PHONE + ".*: (\\d{6})"));
        press(pay.findViewById(R.id.right_view));
        until(() -> server.state.user(UserSession.userId).containsKey("payPwd"));
        assertEquals("246810", app.json.Codec.decode(server.state.user(UserSession.userId).getString("payPwd"), 0));
        assertTipSays(pay, "Your pay password is set", "pay_password_set");

        // then the pay row reads Set, and the phone row's page goes on to the binding page
        security = security();
        assertRowReads(security, R.string.payment_password, security.getString(R.string.bind));
        Activity status = row(security, R.string.email_bind);
        press(status.findViewById(R.id.verify_btn));
        Activity bind = open(started(status).get(0));
        type(firstEdit(bind.findViewById(R.id.pwd_passed_edt)), "999999");
        eye(bind.findViewById(R.id.pwd_passed_edt));
        shot(bind, "phone_bind");
        titledWithBack(bind, ((TextView) status.findViewById(R.id.verify_btn)).getText().toString(), R.id.btn_back);
        type(bind.findViewById(R.id.phone_edt), newPhone);
        assertCodeAsked(bind, R.id.verify_btn, "phone_bind_no_code");
        press(bind.findViewById(R.id.get_validate_code));
        answerCaptcha(); // the code goes to the account's bound phone
        type(bind.findViewById(R.id.validate_code_edt), logged("code for " + PHONE + ".*: (\\d{6})"));
        // a wrong pay password is refused with words, and the phone stays
        press(bind.findViewById(R.id.verify_btn));
        until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && "The pay password is wrong".equals(tip("phone_bind_wrong_pay_password")));
        assertEquals("The pay password is wrong", tip("phone_bind_wrong_pay_password"));
        assertEquals(PHONE, server.state.user(UserSession.userId).getString("phone"));
        type(firstEdit(bind.findViewById(R.id.pwd_passed_edt)), "246810");
        press(bind.findViewById(R.id.verify_btn));
        until(() -> newPhone.equals(server.state.user(UserSession.userId).getString("phone")));
        assertEquals(newPhone, server.state.user(UserSession.userId).getString("phone"));
        assertTrue(bind.isFinishing());

        // back on the security page: its phone row shows the new number
        assertPhoneRowBound(security());
        Activity phone = row(security, R.string.email_bind);
        shot(phone, "phoneChanged");
        assertEquals("Phone: 137******11", ((TextView) phone.findViewById(R.id.phone_no_tv)).getText().toString());

        // the next code-based change, the pay password again: its code goes to the new number
        pay = row(security, R.string.payment_password);
        type(firstEdit(pay.findViewById(R.id.password_edit)), "secret99");
        type(firstEdit(pay.findViewById(R.id.pay_password_edit)), "135790");
        press(pay.findViewById(R.id.send_sms_view));
        answerCaptcha();
        type(pay.findViewById(R.id.code_edit), logged("code for " + newPhone + ".*: (\\d{6})"));
        shot(pay, "payPasswordAfterPhoneChange");
        press(pay.findViewById(R.id.right_view));
        until(pay::isFinishing);
        assertEquals("135790", app.json.Codec.decode(server.state.user(UserSession.userId).getString("payPwd"), 0));

        // logged out, the new number signs in by password, then by a code sent to it; the old one no more
        long uid = UserSession.userId;
        com.torleto.client.net.LoginSession.logoutAndClear();
        Activity login = startToLoginScreen();
        type(login.findViewById(R.id.login_phone_input), newPhone);
        press(login.findViewById(R.id.login_submit_button));
        type(login.findViewById(R.id.edit_password), "secret99");
        shot(login, "newPhonePassword");
        press(login.findViewById(R.id.button_next));
        until(login::isFinishing);
        assertEquals(uid, UserSession.userId.longValue());
        Activity again = open(SignInJobsTest.logOut(com.torleto.client.app.AppManager.mainTab).get(0));
        type(again.findViewById(R.id.login_phone_input), newPhone);
        press(again.findViewById(R.id.login_submit_button));
        press(again.findViewById(R.id.button_forgot_password));
        press(again.findViewById(R.id.button_reset_code));
        type(again.findViewById(R.id.edit_code), logged("code for " + newPhone + ".*: (\\d{6})"));
        press(again.findViewById(R.id.button_next));
        until(again::isFinishing);
        assertEquals(uid, UserSession.userId.longValue());
        assertEquals(Boolean.FALSE, UserRequests.loginByPassword(PHONE, "secret99").getTag());
    }

    /** Sent with the code empty, the page stays, with a tip that asks for it (drawn to target/screens/name.png). */
    private static void assertCodeAsked(Activity page, int submit, String name) {
        org.robolectric.shadows.ShadowToast.reset();
        press(page.findViewById(submit));
        assertEquals("Enter the 6-digit verification code", tip(name));
        assertTrue(!page.isFinishing());
    }

    /** The page finishes with a tip whose words say what was done (drawn to target/screens/name.png). */
    private static void assertTipSays(Activity page, String words, String name) {
        until(page::isFinishing);
        assertEquals(words, tip(name));
    }

    /** Presses the eye of a password field (PwdEditText) as shown: the typed password then shows. */
    private static void eye(View field) {
        press(field.findViewById(R.id.show_pwd));
        assertEquals(android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                firstEdit(field).getInputType() & android.text.InputType.TYPE_MASK_VARIATION);
    }

    /** Presses the form's picture area and picks the picker's photo of the given cell for it. */
    private static void pickPicture(Activity form, int area, int cell) throws InterruptedException {
        press(form.findViewById(area));
        com.torleto.client.widget.ImageSelect.ImagePickSupport.pickInGrid(form, cell);
        settle();
    }

    /** The picture chosen for the area lies over its caption: the caption's place shows the picture only. */
    private static void assertPictureCoversCaption(android.view.ViewGroup area) {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(area.getWidth(), area.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        area.draw(new android.graphics.Canvas(drawn));
        View caption = area.getChildAt(area.getChildCount() - 1);
        for (int x = caption.getLeft(); x < caption.getRight(); x++) {
            for (int y = caption.getTop(); y < caption.getBottom(); y++) {
                assertEquals(x + "," + y, drawn.getPixel(caption.getLeft(), caption.getTop()), drawn.getPixel(x, y));
            }
        }
    }

    /**
     * Bind Alipay: a user not yet verified is asked for the identity first and taken to its form,
     * which refuses a missing name, number and picture and then sends; once the server's operator
     * approves the identity, the row opens the account form, which refuses an empty account and
     * binds the one typed; the row then reads as set.
     */
    @Test
    public void alipayRowTakesAnUnverifiedUserToTheIdentityFormThenBindsTheAccountOnceApproved() throws Exception {
        register();
        com.torleto.client.widget.ImageSelect.ImagePickSupport.addPhotos();
        Activity security = security();
        assertRowReads(security, R.string.bind_alipay, security.getString(R.string.not_bound));
        tap(security, R.string.bind_alipay);
        assertTrue(shownText(), shownText().contains(security.getString(R.string.before_bind_you_must_do_real_verify)));
        shot(security, "alipay-verify-first");
        press(ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_ok_layout));
        List<Intent> next = started(security);
        assertEquals("VIdentity", next.get(0).getStringExtra("ViewType"));
        Activity form = open(next.get(0));
        shot(form, "identity-form");
        press(form.findViewById(R.id.right_view));
        assertTrue(shownText(), shownText().contains(form.getString(R.string.id_no_name_tip)));
        type(form.findViewById(R.id.name_edit), "Li Lei");
        press(form.findViewById(R.id.right_view));
        assertTrue(shownText(), shownText().contains(form.getString(R.string.id_no_idno_tip)));
        type(form.findViewById(R.id.id_number_edit), "11010519491231002X");
        press(form.findViewById(R.id.right_view));
        // The form sends nothing without the pictures.
        assertTrue(shownText(), shownText().contains(form.getString(R.string.id_no_image_front)));
        assertNull(server.state.user(UserSession.userId).get("idCardAuth"));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_ok_layout));

        pickPicture(form, R.id.front_view, 1);
        pickPicture(form, R.id.back_view, 2);
        shot(form, "identity-form-pictures");
        assertPictureCoversCaption(form.findViewById(R.id.front_view));
        assertPictureCoversCaption(form.findViewById(R.id.back_view));
        View send = form.findViewById(R.id.right_view);
        assertTrue(send.isShown() && send.getWidth() > 0 && send.getHeight() > 0);
        send.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the wait dialog reads while the pictures go up
        View waitTitle = ShadowDialog.getLatestDialog().findViewById(R.id.loading_title);
        assertTrue(waitTitle.isShown() && waitTitle.getWidth() > 0 && waitTitle.getHeight() > 0);
        shot(form, "identity-sending");
        for (int i = 0; i < 20 && !form.isFinishing(); i++) {
            settle();
        }
        assertTrue(shownText(), form.isFinishing());
        assertTipSays(form, "Your identity details were sent for review", "identity_sent");
        JSONObject auth = server.state.user(UserSession.userId).getJSONObject("idCardAuth");
        assertEquals(2, auth.getIntValue("status"));
        assertEquals(2, server.state.list("files").size());

        // the server's operator approves the identity (as markPaid pays); the row opens the account form
        auth.put("status", 1);
        Activity bind = row(security(), R.string.bind_alipay);
        shot(bind, "alipay-bind");
        press(bind.findViewById(R.id.verify_btn));
        assertTrue(shownText(), shownText().contains(bind.getString(R.string.input_id_card)));
        assertNull(server.state.user(UserSession.userId).get("aliAuth"));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_ok_layout));
        type(bind.findViewById(R.id.id_card_edt), "lilei@example.com");
        press(bind.findViewById(R.id.verify_btn));
        until(bind::isFinishing);
        assertTrue(bind.isFinishing());
        assertEquals("lilei@example.com", server.state.user(UserSession.userId).getJSONObject("aliAuth").getString("account"));
        assertTipSays(bind, "Withdrawals now go to the Alipay account lilei@example.com", "alipay_bound");
        security = security();
        assertRowReads(security, R.string.bind_alipay, security.getString(R.string.bind));
    }

    @Test
    public void privacySwitchOpensFromSettingsAndOnNeedsVip() {
        register();
        Activity settings = open("VSettingList");
        clickRow(find(settings.findViewById(R.id.accout_list), settings.getString(R.string.setting_account_security)));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals("VSettingPrivacyList", next.getStringExtra("ViewType"));
        Activity page = Robolectric.buildActivity(EntityActivity.class, next).setup().get();
        android.widget.Switch toggle = page.findViewById(R.id.toggle);
        assertTrue(!toggle.isChecked()); // a stored 2: off
        toggle.setChecked(true);
        page.findViewById(R.id.confirm_btn).performClick();
        settle();
        // Not a VIP: the recharge offer shows and the page stays.
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(last instanceof com.torleto.client.widget.dialog.RechargeDialog && last.isShowing());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void identitySendAsTheFormMakesItPutsTheAccountUnderReview() {
        register();
        // IdentityVerifyPage2's two steps: ask (count 1), then send the details with the two
        // uploaded pictures (count 2; their upload is the upload path's).
        com.torleto.client.model.param.PageTargetParams form = new com.torleto.client.model.param.PageTargetParams();
        form.setTargetName("Li Lei");
        form.setTargetId("11010519491231002X");
        form.setCount(1);
        assertEquals(Boolean.TRUE, UserRequests.syncMatchState(form, null).getTag());
        java.util.List<com.torleto.client.model.param.PageTargetParams> pictures = new java.util.ArrayList<>();
        for (String url : new String[] {"/up/front.jpg", "/up/back.jpg"}) {
            com.torleto.client.model.param.PageTargetParams picture = new com.torleto.client.model.param.PageTargetParams();
            picture.url = url;
            pictures.add(picture);
        }
        form.setCount(2);
        assertEquals(Boolean.TRUE, UserRequests.syncMatchState(form, pictures).getTag());
        assertEquals(2, server.state.user(UserSession.userId).getJSONObject("idCardAuth").getIntValue("status"));
    }
}
