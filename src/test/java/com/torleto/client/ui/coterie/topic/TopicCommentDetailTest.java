package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.list.Post;
import com.torleto.client.ui.adapter.comment.CommentListApapter;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.UserHeaderOverlyList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A topic post's detail page (TopicPostPage and its comment part, CommentDetailFragment): the
 * post's comments and the users who praised it, then the reader's own praise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicCommentDetailTest extends TopicTestSupport {
    private JSONObject post;
    private long fanUid;

    @Before
    public void setUp() throws Exception {
        logIn("13800000081", "reader", 1);
        JSONObject fan = server.state.addUser("13800000082", "pw");
        fan.put("nickName", "Fan");
        fanUid = fan.getLongValue("uid");
        post = addPost(addTopic(), fanUid, "Ridge walk");
        JSONArray praisers = new JSONArray();
        praisers.add(fanUid);
        post.put("praisers", praisers);
        post.put("praiseNum", 1);
        post.put("commentNum", 2);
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

    @Test
    public void postShowsCommentsAndPraisersAndTakesAPraise() throws Exception {
        EntityActivity page = openPost(post);
        View root = page.getWindow().getDecorView();
        waitFor(() -> {
            CommentListApapter a = findAdapter(root, CommentListApapter.class);
            return a != null && a.getData().size() == 2;
        });
        CommentListApapter comments = findAdapter(root, CommentListApapter.class);
        assertNotNull(comments);
        assertEquals(2, comments.getData().size());
        assertEquals("Lovely ridge", ((Post) comments.getData().get(0)).text);
        assertEquals("First!", ((Post) comments.getData().get(1)).text);
        // The post's praise count, not its comment count, stands beside the like icon.
        assertEquals("1", ((TextView) page.findViewById(R.id.comment_like_count)).getText().toString());

        UserHeaderOverlyList praisers = page.findViewById(R.id.comment_user_overly);
        waitFor(() -> praisers.hasUser(fanUid));
        assertTrue(praisers.hasUser(fanUid));

        // The reader praises the post: the server counts it and the reader joins the praisers shown.
        page.findViewById(R.id.comment_like_icon).performClick();
        waitFor(() -> post.getIntValue("praiseNum") == 2 && praisers.hasUser(UserSession.userId));
        assertEquals(2, post.getIntValue("praiseNum"));
        assertTrue(post.getJSONArray("praisers").contains(UserSession.userId.longValue()));
        assertTrue(praisers.hasUser(UserSession.userId));
    }
}
