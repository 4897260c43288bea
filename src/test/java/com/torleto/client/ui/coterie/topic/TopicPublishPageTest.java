package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.l.room.detail.TopicInfo;
import com.torleto.client.storage2.TipsPreferences;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.RichMediaScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Posting into a topic from the topic's publish page (TopicPublishPage, opened as the topic page opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicPublishPageTest {
    private ApiServer server;
    private JSONObject topic;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge()); // as AppManager does
        new ViewNavigator();
        ActivityStack.initialize();
        JSONObject user = server.state.addUser("13800000041", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
        UserSession.userName = "hiker";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 1;
        TipsPreferences.setCoterieContributeAgree(true);
        topic = new JSONObject(true);
        topic.put("id", server.state.nextId());
        topic.put("title", "Hiking");
        topic.put("followers", new JSONArray());
        server.state.list("topics").add(topic);
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
    }

    private EntityActivity openPage() {
        TopicInfo info = new TopicInfo();
        info.id = topic.getLongValue("id");
        info.name = "Hiking";
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.ACoterieContribute,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForTopic(info));
        return Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    static boolean dialogShows(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && holdsText(dialog.getWindow().getDecorView(), text);
    }

    private static boolean holdsText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (holdsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A title of three characters or fewer is refused with the page's message, and nothing is sent. */
    @Test
    public void shortTitleIsRefused() throws Exception {
        EntityActivity page = openPage();
        ((EditText) page.findViewById(R.id.edit_content)).setText("Hi!");
        page.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialogShows(page.getString(R.string.iError_input_content_too_short)));
        Thread.sleep(300);
        assertTrue(server.state.list("coterie").isEmpty());
    }

    @Test
    public void textPostGoesIntoTheTopic() throws Exception {
        EntityActivity page = openPage();
        ((EditText) page.findViewById(R.id.edit_content)).setText("Ridge walk at dawn");
        RichMediaScrollView body = page.findViewById(R.id.richMediaScroll);
        ((EditText) ((android.view.ViewGroup) body.getChildAt(0)).getChildAt(0)).setText("We met at six and walked the ridge.");
        page.findViewById(R.id.btn_send).performClick();
        waitFor(() -> !server.state.list("coterie").isEmpty());
        assertEquals(1, server.state.list("coterie").size());
        JSONObject post = server.state.list("coterie").get(0);
        assertEquals(topic.getLongValue("id"), post.getLongValue("topicId"));
        assertEquals("Ridge walk at dawn", post.getString("title"));
        assertEquals("We met at six and walked the ridge.",
                JSONArray.parseArray(post.getString("content")).getJSONObject(0).getString("body"));
        assertEquals(1, topic.getIntValue("paperNum"));
    }
}
