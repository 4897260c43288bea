package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.ui.SignedInPageTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Another user's summary, as the profile page fetches it from the server stand-in and the user card it offers shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class UserCardTest extends SignedInPageTestSupport {
    private long ann;
    private long bob;

    @Before
    public void setUp() throws Exception {
        ann = addUser("13900000101", "Ann");
        bob = addUser("13900000102", "Bob");
        UserSession.setSession(ann, server.state.login(ann), "s");
        // the name, avatar and role that a login stores
        UserSession.userName = "Ann";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 0;
    }

    private long addUser(String phone, String nick) {
        JSONObject user = server.state.addUser(phone, "pw" + phone);
        user.put("nickName", nick);
        return user.getLongValue("uid");
    }

    /** A man's profile offers the card from its send-message button: it shows his name and the message field. */
    @Test
    public void userCardShowsTheSummaryFetchedFromTheServer() throws Exception {
        server.state.user(bob).put("sex", 1);
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForUserId(bob));
        Activity profile = Robolectric.buildActivity(EntityActivity.class, intent).setup().visible().get();
        // his details from the server: his page then reads "his posts"
        TextView posts = profile.findViewById(R.id.publish_view);
        waitFor(() -> profile.getString(R.string.profile_publish_his).contentEquals(posts.getText()));
        View send = profile.findViewById(R.id.chat_layout);
        assertTrue(send.isShown() && send.getWidth() > 0);
        send.performClick();
        ShadowLooper.idleMainLooper();
        UserCardDialog2 card = (UserCardDialog2) ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        TextView name = card.findViewById(R.id.field_name);
        assertEquals("Bob", name.getText().toString());
        EditText hint = card.findViewById(R.id.field_hint);
        assertTrue(hint.getHint().length() > 0);

        // the line picker drops under the message line, as wide as it: each line reads whole
        View lines = card.findViewById(R.id.dropdown_row);
        assertTrue(lines.isShown() && lines.getWidth() > 0);
        lines.performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker != card && picker.isShowing());
        com.torleto.client.ui.audiohome.HomeUserListTest.snap(card.getWindow().getDecorView(), "user_card");
        com.torleto.client.ui.audiohome.HomeUserListTest.snap(picker.getWindow().getDecorView(), "user_card_lines");
        android.widget.ListView list = picker.findViewById(R.id.list_view);
        assertEquals(lines.getWidth(), list.getWidth());
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView line = list.getChildAt(i).findViewById(R.id.tip);
            assertTrue(line.isShown() && line.getLineCount() == 1);
        }
    }
}
