package com.torleto.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dravirix.packet.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.ui.account.AccountTestSupport;
import com.torleto.client.ui.profile.AvatarPickSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The four-step register wizard (UiRegisiterGroup, UserRequests.handleLogin) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class RegisterWizardJobsTest extends AccountTestSupport {
    private static final String PHONE = "13900139000";

    private String loggedCode() {
        return logged("code for " + PHONE + ".*: (\\d{6})");
    }

    @Test
    public void passwordAndCodeStepsRegisterAndOpenTheMainPage() {
        // The nickname and profile steps as they leave registerInfo (the "obj" extra), then the
        // password step (index 2).
        JSONObject filled = new JSONObject();
        filled.put("mobile", "Nick");
        filled.put("retryCount", 2);
        filled.put("avatarUrl", "1995-05-05");
        Intent i = new Intent().putExtra("obj", filled.toJSONString()).putExtra("index", 2);
        Activity a = Robolectric.buildActivity(UiRegisiterGroup.class, i).setup().get();
        settle();
        ((EditText) a.findViewById(R.id.input_et_phone)).setText(PHONE);
        ((EditText) a.findViewById(R.id.input_et_password)).setText("secret99");
        a.findViewById(R.id.register_next_btn).performClick();
        settle();

        // the code step sends the code to the phone; the code typed registers
        ((EditText) a.findViewById(R.id.codeText)).setText(loggedCode());
        a.findViewById(R.id.codeSendButton).performClick();
        settle();
        until(() -> server.state.userByName(PHONE) != null);

        JSONObject user = server.state.userByName(PHONE);
        assertNotNull(server.log().toString(), user);
        assertEquals("Nick", user.getString("nickName"));
        assertEquals(user.getLongValue("uid"), UserSession.userId.longValue());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.toString(), next.getComponent().getClassName().endsWith("MainTabUI"));
    }

    @Test
    public void phoneRegisterFormRegistersAndShowsTheProfileStep() throws Exception {
        // RegisterFormPage (index 4): number, password, the code sent (UserRequests.loginByToken)
        Intent i = new Intent().putExtra("obj", "{}").putExtra("index", 4);
        UiNewRegisiterGroup a = Robolectric.buildActivity(UiNewRegisiterGroup.class, i).setup().get();
        settle();
        ((EditText) a.findViewById(R.id.phone_input)).setText(PHONE);
        ((EditText) a.findViewById(R.id.password_input)).setText("secret99");
        com.torleto.client.ui.account.SignInJobsTest.assertHiddenUntilTheEye(a.findViewById(R.id.password_input), a.findViewById(R.id.toggle_password_button));
        a.findViewById(R.id.send_code_button).performClick();
        settle();
        ((EditText) a.findViewById(R.id.code_input)).setText(loggedCode());
        a.findViewById(R.id.next_button).performClick();
        settle();
        until(() -> server.state.userByName(PHONE) != null);

        JSONObject user = server.state.userByName(PHONE);
        assertNotNull(server.log().toString(), user);
        assertEquals(user.getLongValue("uid"), UserSession.userId.longValue());
        // a fast registration goes on to the profile step
        assertEquals(1, user.getIntValue("regStep"));
        assertNotNull(a.findViewById(R.id.et_profile_nickname));

        // the profile filled but no birthday picked: the birthday is asked for and nothing is sent
        ((EditText) a.findViewById(R.id.et_profile_nickname)).setText("Skylark");
        // (the sex options and the avatar are still 0 px in this layout: pressed as they are)
        a.findViewById(R.id.id_option_female).performClick();
        AvatarPickSupport.addPhoto("me.png", 700);
        a.findViewById(R.id.iv_registerstep_avatar).performClick();
        AvatarPickSupport.pickAndCrop(a, shadowOf(a).getNextStartedActivityForResult().intent);
        tap(a, R.id.button_toFinish);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(ViewTexts.shows(asked.getWindow().getDecorView(), a.getString(R.string.hint_input_ci_fu)));
        assertEquals("OK", ((TextView) asked.findViewById(R.id.dialogs_btn_ok)).getText().toString());
        assertNull(user.getString("birthday"));
        assertEquals(1, user.getIntValue("regStep"));
    }

    @Test
    public void phoneRegisterStepRefusesATooShortPassword() {
        // PhoneRegisterStep (index 3, where the login page's check sends a known number): password and code
        Intent i = new Intent().putExtra("obj", "{}").putExtra("index", 3);
        UiNewRegisiterGroup a = Robolectric.buildActivity(UiNewRegisiterGroup.class, i).setup().get();
        settle();
        ((EditText) a.findViewById(R.id.edit_password)).setText("abc");
        ((EditText) a.findViewById(R.id.edit_code)).setText("123456");
        tap(a, R.id.button_next);
        View told = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        com.torleto.client.ui.audiohome.HomeUserListTest.snap(told, "register_short_password");
        assertTrue(ViewTexts.shows(told, "The password must be 6 to 16 characters"));
        assertNull(server.state.userByName(PHONE));
    }

    private static void tap(Activity a, int id) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View v = a.findViewById(id);
        assertTrue(v + " " + v.isShown() + " " + v.getWidth() + "x" + v.getHeight(), v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        v.performClick();
        settle();
    }
}
