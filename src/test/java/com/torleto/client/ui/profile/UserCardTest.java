package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.client.ui.SignedInPageTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Another user's summary, as the profile page fetches it from the server stand-in and the user card shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCardTest extends SignedInPageTestSupport {
    private long ann;
    private long bob;

    @Before
    public void setUp() throws Exception {
        ann = addUser("13900000101", "Ann");
        bob = addUser("13900000102", "Bob");
        UserSession.setSession(ann, server.state.login(ann), null);
    }

    private long addUser(String phone, String nick) {
        JSONObject user = server.state.addUser(phone, "pw" + phone);
        user.put("nickName", nick);
        return user.getLongValue("uid");
    }

    @Test
    public void userCardShowsTheSummaryFetchedFromTheServer() {
        // the profile page's request stores the detail; the card reads it from the user cache
        assertEquals(Boolean.TRUE, UserRequests.getUserInfo(bob).getTag());
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        UserCardDialog2 card = new UserCardDialog2(list);
        card.setUser(bob);
        card.show();
        ShadowLooper.idleMainLooper();
        assertTrue(card.isShowing());
        TextView name = card.findViewById(R.id.field_name);
        assertEquals("Bob", name.getText().toString());
        EditText hint = card.findViewById(R.id.field_hint);
        assertTrue(hint.getHint().length() > 0);
    }
}
