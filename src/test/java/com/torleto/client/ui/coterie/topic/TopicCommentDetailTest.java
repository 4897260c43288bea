package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.list.Post;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.ui.adapter.comment.CommentListApapter;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.UserHeaderOverlyList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A topic post's detail page (TopicPostPage and its comment part, CommentDetailFragment): the
 * post's comments and the users who praised it, then the reader's own praise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicCommentDetailTest {
    private ApiServer server;
    private JSONObject post;
    private long fanUid;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge()); // as AppManager does
        new ViewNavigator();
        ActivityStack.initialize();
        JSONObject user = server.state.addUser("13800000081", "pw");
        long uid = user.getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
        UserSession.userName = "reader";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 1;
        JSONObject fan = server.state.addUser("13800000082", "pw");
        fan.put("nickName", "Fan");
        fanUid = fan.getLongValue("uid");
        JSONObject topic = new JSONObject(true);
        topic.put("id", server.state.nextId());
        topic.put("title", "Hiking");
        topic.put("followers", new JSONArray());
        server.state.list("topics").add(topic);
        post = new JSONObject(true);
        post.put("id", server.state.nextId());
        post.put("topicId", topic.getLongValue("id"));
        post.put("uid", fanUid);
        post.put("status", 1);
        post.put("title", "Ridge walk");
        post.put("updateAt", 1L);
        JSONArray praisers = new JSONArray();
        praisers.add(fanUid);
        post.put("praisers", praisers);
        post.put("praiseNum", 1);
        post.put("commentNum", 2);
        server.state.list("coterie").add(post);
        for (String text : new String[]{"First!", "Lovely ridge"}) {
            JSONObject c = new JSONObject(true);
            c.put("id", server.state.nextId());
            c.put("dataId", post.getLongValue("id"));
            c.put("pid", 0);
            c.put("uid", fanUid);
            c.put("content", text);
            c.put("praiseNum", 0);
            c.put("createAt", 100L);
            JSONObject info = new JSONObject(true);
            info.put("uid", fanUid);
            info.put("nickName", "Fan");
            c.put("userInfo", info);
            server.state.list("coterie.comments").add(0, c);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
    }

    @Test
    public void postShowsCommentsAndPraisersAndTakesAPraise() throws Exception {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.ATopicPaperDetail,
                RuntimeEnvironment.getApplication(), IntentFactory.intentIdDetail(post.getLongValue("id"), null));
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        TopicDetailPageTest.waitFor(() -> {
            CommentListApapter a = TopicDetailPageTest.findAdapter(root, CommentListApapter.class);
            return a != null && a.getData().size() == 2;
        });
        CommentListApapter comments = TopicDetailPageTest.findAdapter(root, CommentListApapter.class);
        assertNotNull(comments);
        assertEquals(2, comments.getData().size());
        assertEquals("Lovely ridge", ((Post) comments.getData().get(0)).text);
        assertEquals("First!", ((Post) comments.getData().get(1)).text);

        UserHeaderOverlyList praisers = page.findViewById(R.id.comment_user_overly);
        TopicDetailPageTest.waitFor(() -> praisers.hasUser(fanUid));
        assertTrue(praisers.hasUser(fanUid));

        // The reader praises the post: the server counts it and the reader joins the praisers shown.
        page.findViewById(R.id.comment_like_icon).performClick();
        TopicDetailPageTest.waitFor(() -> post.getIntValue("praiseNum") == 2 && praisers.hasUser(UserSession.userId));
        assertEquals(2, post.getIntValue("praiseNum"));
        assertTrue(post.getJSONArray("praisers").contains(UserSession.userId.longValue()));
        assertTrue(praisers.hasUser(UserSession.userId));
    }
}
