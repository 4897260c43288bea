package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Another user's profile page, opened as the app opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfilePageTest extends UserPagesTestSupport {
    private long ann;
    private long bob;

    @Before
    public void seed() {
        ann = addUser("13900000201", "Ann");
        bob = addUser("13900000202", "Bob");
        login(ann);
        UserSession.userName = "Ann";
    }

    private EntityActivity open(ViewType type, Intent extras) {
        Intent intent = ActivityNavigator.getInstance().createIntent(type, RuntimeEnvironment.getApplication(), extras);
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        settle();
        return page;
    }

    @Test
    public void profilePageShowsTheUserAndFollowsThem() {
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        View root = page.getWindow().getDecorView();
        assertTrue(shows(root, "Bob"));
        assertTrue(shows(root, String.valueOf(bob)));

        page.findViewById(com.torleto.client.R.id.favorite_button).performClick();
        settle();
        assertEquals(1, server.state.list("fans:" + bob).size());
    }

    @Test
    public void followButtonUnfollowsAFollowedUser() {
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        View button = page.findViewById(com.torleto.client.R.id.favorite_button);
        button.performClick();
        settle();
        assertEquals(1, server.state.list("fans:" + bob).size());
        button.performClick();
        settle();
        assertEquals(0, server.state.list("fans:" + bob).size());
        assertEquals(0, server.state.list("follows:" + ann).size());
        button.performClick();
        settle();
        assertEquals(1, server.state.list("fans:" + bob).size());
    }

    @Test
    public void praiseButtonPraisesTheUserOnce() {
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        View button = page.findViewById(com.torleto.client.R.id.praise_button);
        button.performClick();
        settle();
        assertEquals(1, server.state.list("praiseMe:" + bob).size());
        assertEquals(1, server.state.user(bob).getIntValue("praiseNum"));
        assertEquals(0, server.state.list("fans:" + bob).size());
        // a praise is not taken back from the page
        button.performClick();
        settle();
        assertEquals(1, server.state.user(bob).getIntValue("praiseNum"));
    }

    @Test
    public void profileShowsTheFieldsTheUserSet() {
        JSONObject user = server.state.user(bob);
        user.put("sex", 2);
        user.put("bust", 86);
        user.put("sexCup", "C");
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        assertTrue(shows(page.getWindow().getDecorView(), "86,C"));
    }

    @Test
    public void chatButtonOpensTheChatWithTheUser() {
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        page.findViewById(com.torleto.client.R.id.chat_button_layout).performClick();
        settle();
        Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UiChating.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("userInfo").contains("\"userId\":" + bob));
    }

    @Test
    public void callButtonOffersTheCallKinds() {
        // the own profile as the app stores it after login
        com.torleto.client.api.UserRequests.getUserInfo(ann);
        // Bob's call prices, as his call settings leave them
        JSONObject user = server.state.user(bob);
        user.put("talkVoiceStatus", 1);
        user.put("talkVoiceMoney", 10);
        user.put("talkVideoStatus", 1);
        user.put("talkVideoMoney", 20);
        EntityActivity page = open(ViewType.VShowUserInfo, IntentFactory.intentForUserId(bob));
        page.findViewById(com.torleto.client.R.id.call_button_layout).performClick();
        settle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.torleto.client.widget.dialog.SelectDialog);
        androidx.recyclerview.widget.RecyclerView options = dialog.findViewById(com.torleto.client.R.id.optionlist);
        assertTrue(options.getAdapter().getItemCount() >= 1);
        options.measure(1080, 1920);
        options.layout(0, 0, 1080, 1920);
        assertTrue(shows(options,
                RuntimeEnvironment.getApplication().getString(com.torleto.client.R.string.chatTab_phoneCallTips)));
    }

    @Test
    public void aProfileWithoutAUserCloses() {
        EntityActivity page = open(ViewType.VShowUserInfo, new Intent());
        assertTrue(page.isFinishing());
    }
}
