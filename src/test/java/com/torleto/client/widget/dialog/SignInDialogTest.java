package com.torleto.client.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;
import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.menu.SignInInfo;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.storage.ProfileDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The daily sign-in: the request signs once a day, the answer is stored and the sign-in dialog
 * shows the week from it. The steps are those of UserRequests.getUserSettings (the login's refresh
 * task 3) and of HomePage's sign-in item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInDialogTest extends ServerTestSupport {
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        user = server.state.addUser("13800000041", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
    }

    @After
    public void tearDown() {
        UserSession.setSession(0L, null, null);
    }

    private void signIn() {
        ApiResponse ar = ApiRequests.requestSignIn();
        assertTrue(ar.isSuccess());
        SignInInfo info = new SignInInfo();
        info.fromJson(ar.getResult());
        assertTrue(ProfileDao.saveProfile(info, JsonUtils.getArray(ar.getResult(), "list").toJSONString(),
                ar.getResult().toJSONString()));
    }

    @Test
    public void signsOnceADayAndShowsTheWeek() {
        signIn();
        assertEquals(1.0, user.getDoubleValue("score"), 0);
        signIn();
        assertEquals(1.0, user.getDoubleValue("score"), 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignInInfo stored = ProfileDao.getProfile();
        SignInDialog dialog = new SignInDialog(activity);
        dialog.bindData(stored);
        dialog.show();

        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        TextView title = dialog.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.my_sign_in), title.getText().toString());
        RecyclerView week = dialog.findViewById(R.id.sign_in_recycler_view);
        week.measure(1000, 2000);
        week.layout(0, 0, 1000, 2000);
        assertEquals(7, week.getAdapter().getItemCount());
        assertEquals("Day 1", ((TextView) week.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
        // the days signed in this run are marked
        assertEquals(View.VISIBLE, week.getChildAt(0).findViewById(R.id.view_group).getVisibility());
        assertEquals(View.GONE, week.getChildAt(1).findViewById(R.id.view_group).getVisibility());
    }
}
