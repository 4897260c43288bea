package com.torleto.client.ui.register;

import static com.torleto.client.ui.profile.AvatarPickSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.activity.UiNewRegisiterGroup;
import com.torleto.client.ui.activity.util.CitySelect;
import com.torleto.client.ui.profile.AvatarPickSupport;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile step after registering (UiNewRegisiterGroup page 5, ProfileCompleteFragment), for a
 * signed-in user whose registration still has its profile to fill in: nickname, sex, birthday,
 * city and an avatar picked and cropped; the avatar is uploaded with the token of
 * setFashRegInfo.php's first step and the second step saves the profile, then the main tab opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileCompleteTest extends ServerTestSupport {
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        user = server.state.addUser("13900000661", "pw");
        user.put("regStep", 1);
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
        UserSession.userName = "13900000661";
    }

    @After
    public void tearDown() {
        UserSession.setSession(0L, null, null);
    }

    private static UiNewRegisiterGroup openProfileStep() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UiNewRegisiterGroup.class);
        intent.putExtra("index", 5);
        UiNewRegisiterGroup group = Robolectric.buildActivity(UiNewRegisiterGroup.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return group;
    }

    @Test
    public void emptyNicknameIsRefused() {
        UiNewRegisiterGroup group = openProfileStep();
        group.findViewById(R.id.button_toFinish).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, server.state.list("uploadTokens").size());
        assertEquals(1, user.getIntValue("regStep"));
    }

    @Test
    public void filledProfileIsSavedAndTheMainTabOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AvatarPickSupport.addPhoto("me.png", 700);

        UiNewRegisiterGroup group = openProfileStep();
        // the bubble beside the avatar says what tapping it does
        assertTrue(com.torleto.client.ui.ViewTexts.shows(group.findViewById(R.id.tips_edit), "Tap to add your photo"));
        assertTrue(group.findViewById(R.id.tips_edit).isShown());
        ((EditText) group.findViewById(R.id.et_profile_nickname)).setText("Skylark");
        group.findViewById(R.id.id_option_female).performClick();

        // birthday: the date picker's ok
        group.findViewById(R.id.rl_registerstep_cityfu).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String birthday = ((TextView) group.findViewById(R.id.tv_cityfu)).getText().toString();
        assertTrue(birthday, birthday.matches("\\d{4}-\\d{2}-\\d{2}"));

        // city: a province, then its first city
        group.findViewById(R.id.rl_registerstep_city).performClick();
        Intent toCity = shadowOf(group).getNextStartedActivityForResult().intent;
        CitySelect city = Robolectric.buildActivity(CitySelect.class, toCity).setup().get();
        ListView cities = city.findViewById(R.id.city_list);
        cities.performItemClick(null, 0, 0);
        cities.performItemClick(null, 0, 0);
        assertTrue(city.isFinishing());
        shadowOf(group).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        long cityId = shadowOf(city).getResultIntent().getLongExtra("id", 0);
        assertTrue(cityId > 0);

        // avatar: picked in the grid and cropped
        group.findViewById(R.id.iv_registerstep_avatar).performClick();
        Intent toGrid = shadowOf(group).getNextStartedActivityForResult().intent;
        AvatarPickSupport.pickAndCrop(group, toGrid);

        group.findViewById(R.id.button_toFinish).performClick();
        waitFor(() -> user.getIntValue("regStep") == 0);
        waitFor(group::isFinishing);

        assertEquals(String.valueOf(ShadowToast.getTextOfLatestToast()), 0, user.getIntValue("regStep"));
        assertEquals("Skylark", user.getString("nickName"));
        assertEquals("2", user.getString("sex"));
        assertEquals(birthday, user.getString("birthday"));
        assertEquals(String.valueOf(cityId), user.getString("areaId"));
        List<JSONObject> files = server.state.list("files");
        assertEquals(1, files.size());
        assertEquals(files.get(0).getString("url"), user.getString("avatarUrl"));
        Intent main = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && MainTabUI.class.getName().equals(next.getComponent().getClassName())) {
                main = next;
            }
        }
        assertNotNull(main);
    }
}
