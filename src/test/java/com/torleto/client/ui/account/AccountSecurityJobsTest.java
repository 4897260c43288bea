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
public class AccountSecurityJobsTest extends AccountTestSupport {
    private static final String PHONE = "13900139000";

    private void register() {
        Activity a = open("VLoginReg");
        ((EditText) a.findViewById(R.id.input_et_phone)).setText(PHONE);
        ((EditText) a.findViewById(R.id.input_et_password)).setText("secret99");
        a.findViewById(R.id.input_get_code_btn).performClick();
        settle();
        List<String> log = server.log();
        Matcher m = Pattern.compile("code for " + PHONE + ".*: (\\d{6})").matcher(log.get(log.size() - 1));
        assertTrue(log.toString(), m.find());
        ((EditText) a.findViewById(R.id.input_et_code)).setText(m.group(1));
        a.findViewById(R.id.step_next_btn).performClick();
        settle();
        Activity login = open("VLogin");
        ((EditText) login.findViewById(R.id.et_account)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret99");
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        assertTrue(UserSession.isLoggedIn());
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

        tap(security, R.string.real_verify);
        assertEquals("VUserPeopleAuthentication", shadowOf(security).getNextStartedActivity().getStringExtra("ViewType"));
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

        // The phone row opens the phone's status page, which shows the bound number masked.
        tap(security, R.string.email_bind);
        Intent next = shadowOf(security).getNextStartedActivity();
        assertEquals("VBindPhoneShow", next.getStringExtra("ViewType"));
        Activity phone = Robolectric.buildActivity(EntityActivity.class, next).setup().get();
        settle();
        assertEquals("Phone: 139******00", ((TextView) phone.findViewById(R.id.phone_no_tv)).getText().toString());
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void passwordChangeWithTheOldOneAndTheCodeKeepsTheSessionOn() {
        register();
        String oldToken = UserSession.sessionToken;
        Activity page = open("VMoneyPwd");
        firstEdit(page.findViewById(R.id.pwd_et)).setText("secret99");
        firstEdit(page.findViewById(R.id.new_pwd_et)).setText("13900139001");
        firstEdit(page.findViewById(R.id.confirm_pwd_et)).setText("13900139001");
        ((EditText) page.findViewById(R.id.code_et)).setText(server.state.newCode(PHONE));
        page.findViewById(R.id.submit_btn).performClick();
        settle();
        assertEquals(app.json.Codec.encrypt("13900139001"), server.state.user(UserSession.userId).getString("pwd"));
        // the session the server answered with
        assertTrue(UserSession.isLoggedIn());
        assertTrue(!oldToken.equals(UserSession.sessionToken) && !UserSession.sessionToken.isEmpty());
    }

    @Test
    public void bindANewPhoneWithTheCodeAndTheSecurityPageShowsIt() {
        register();
        assertEquals(Boolean.TRUE, UserRequests.getUserInfo(UserSession.userId).getTag());
        String newPhone = "13700137011";

        Activity bind = open("VBindPhone");
        firstEdit(bind.findViewById(R.id.pwd_passed_edt)).setText("123456");
        ((EditText) bind.findViewById(R.id.phone_edt)).setText(newPhone);
        bind.findViewById(R.id.get_validate_code).performClick();
        settle();
        // The code dialog asks for the image code, then sends the code to the account's bound phone.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View root = d.getWindow().getDecorView();
            if (d.isShowing() && root.findViewById(R.id.codeInput) != null) {
                ((EditText) root.findViewById(R.id.codeInput)).setText(logged("image code for \\S+: (\\d{4})"));
                root.findViewById(R.id.dialogs_btn_ok_layout).performClick();
                settle();
            }
        }
        ((EditText) bind.findViewById(R.id.validate_code_edt)).setText(logged("code for " + PHONE + ".*: (\\d{6})"));
        bind.findViewById(R.id.verify_btn).performClick();
        settle();
        assertEquals(newPhone, server.state.user(UserSession.userId).getString("phone"));
        assertTrue(bind.isFinishing());

        Activity security = open("VSettingUserAndSafety");
        settle();
        tap(security, R.string.email_bind);
        Activity phone = Robolectric.buildActivity(EntityActivity.class, shadowOf(security).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("Phone: 137******11", ((TextView) phone.findViewById(R.id.phone_no_tv)).getText().toString());
    }

    @Test
    public void identityFormRefusesMissingNameNumberAndPicture() {
        register();
        Activity form = open("VIdentity");
        settle();
        form.findViewById(R.id.right_view).performClick();
        assertTrue(shownText(), shownText().contains(form.getString(R.string.id_no_name_tip)));
        ((EditText) form.findViewById(R.id.name_edit)).setText("Li Lei");
        form.findViewById(R.id.right_view).performClick();
        assertTrue(shownText(), shownText().contains(form.getString(R.string.id_no_idno_tip)));
        ((EditText) form.findViewById(R.id.id_number_edit)).setText("11010519491231002X");
        form.findViewById(R.id.right_view).performClick();
        settle();
        // The form sends nothing without the pictures (their upload is the upload path's job).
        assertTrue(shownText(), shownText().contains(form.getString(R.string.id_no_image_front)));
        assertNull(server.state.user(UserSession.userId).get("idCardAuth"));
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
