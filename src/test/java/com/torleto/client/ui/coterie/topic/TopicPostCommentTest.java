package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Commenting on a topic post from its detail page (TopicPostPage, opened as the topic page opens a post). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicPostCommentTest {
    private ApiServer server;
    private JSONObject post;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge()); // as AppManager does
        new ViewNavigator();
        ActivityStack.initialize();
        JSONObject user = server.state.addUser("13800000051", "pw");
        long uid = user.getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
        UserSession.userName = "walker";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 1;
        JSONObject topic = new JSONObject(true);
        topic.put("id", server.state.nextId());
        topic.put("title", "Hiking");
        topic.put("followers", new JSONArray());
        server.state.list("topics").add(topic);
        post = new JSONObject(true);
        post.put("id", server.state.nextId());
        post.put("topicId", topic.getLongValue("id"));
        post.put("uid", uid);
        post.put("status", 1);
        post.put("title", "Ridge walk");
        post.put("commentNum", 0);
        post.put("updateAt", 1L);
        server.state.list("coterie").add(post);
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private EntityActivity openPost() {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.ATopicPaperDetail,
                RuntimeEnvironment.getApplication(), IntentFactory.intentIdDetail(post.getLongValue("id"), null));
        return Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
    }

    /** An empty comment is refused with the page's message and never sent. */
    @Test
    public void blankCommentIsRefused() throws Exception {
        EntityActivity page = openPost();
        TextView title = page.findViewById(R.id.comment_title);
        waitFor(() -> "Ridge walk".contentEquals(title.getText()));
        ((EditText) page.findViewById(R.id.input_comment)).setText("");
        page.findViewById(R.id.button_send).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TopicPublishPageTest.dialogShows(page.getString(R.string.message_input_empty)));
        Thread.sleep(300);
        assertEquals(0, post.getIntValue("commentNum"));
    }

    @Test
    public void commentReachesThePost() throws Exception {
        EntityActivity page = openPost();
        TextView title = page.findViewById(R.id.comment_title);
        waitFor(() -> "Ridge walk".contentEquals(title.getText()));
        assertEquals("Ridge walk", title.getText().toString());
        ((EditText) page.findViewById(R.id.input_comment)).setText("Lovely ridge");
        page.findViewById(R.id.button_send).performClick();
        waitFor(() -> post.getIntValue("commentNum") > 0);
        assertEquals(1, post.getIntValue("commentNum"));
        JSONObject comment = server.state.list("coterie.comments").get(0);
        assertEquals("Lovely ridge", comment.getString("content"));
        assertEquals(UserSession.userId.longValue(), comment.getLongValue("uid"));
    }
}
