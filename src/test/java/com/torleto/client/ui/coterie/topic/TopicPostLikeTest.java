package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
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

/** A topic post's own like button (PaperDetailView on TopicPostPage, UserRequests.sendPaperNotice): the server's count and the shown one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicPostLikeTest {
    private ApiServer server;
    private JSONObject post;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
        long writer = server.state.addUser("13800000093", "pw").getLongValue("uid");
        long uid = server.state.addUser("13800000094", "pw").getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
        UserSession.userName = "reader";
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
        post.put("uid", writer);
        post.put("status", 1);
        post.put("title", "Ridge walk");
        post.put("updateAt", 1L);
        JSONArray praisers = new JSONArray();
        praisers.add(writer);
        post.put("praisers", praisers);
        post.put("praiseNum", 1);
        server.state.list("coterie").add(post);
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
        UserSession.userRole = -1;
    }

    @Test
    public void likeThenUnlikeChangesTheServersCount() throws Exception {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.ATopicPaperDetail,
                RuntimeEnvironment.getApplication(), IntentFactory.intentIdDetail(post.getLongValue("id"), null));
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        TopicDetailPageTest.waitFor(() -> page.findViewById(R.id.coterie_paper_support_icon) != null);
        View like = page.findViewById(R.id.coterie_paper_support_icon);
        assertNotNull(like);
        TextView count = page.findViewById(R.id.coterie_paper_support_num);

        like.performClick();
        TopicDetailPageTest.waitFor(() -> post.getIntValue("praiseNum") == 2 && "2".contentEquals(count.getText()));
        assertEquals(2, post.getIntValue("praiseNum"));
        assertTrue(post.getJSONArray("praisers").contains(UserSession.userId.longValue()));
        assertEquals("2", count.getText().toString());

        like.performClick();
        TopicDetailPageTest.waitFor(() -> post.getIntValue("praiseNum") == 1 && "1".contentEquals(count.getText()));
        assertEquals(1, post.getIntValue("praiseNum"));
        assertFalse(post.getJSONArray("praisers").contains(UserSession.userId.longValue()));
        assertEquals("1", count.getText().toString());
    }
}
