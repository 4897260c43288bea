package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A topic post's own like button (PaperDetailView on TopicPostPage, UserRequests.sendPaperNotice): the server's count and the shown one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicPostLikeTest extends TopicTestSupport {
    private JSONObject post;

    @Before
    public void setUp() throws Exception {
        long writer = server.state.addUser("13800000093", "pw").getLongValue("uid");
        logIn("13800000094", "reader", 1);
        post = addPost(addTopic(), writer, "Ridge walk");
        JSONArray praisers = new JSONArray();
        praisers.add(writer);
        post.put("praisers", praisers);
        post.put("praiseNum", 1);
    }

    @Test
    public void likeThenUnlikeChangesTheServersCount() throws Exception {
        EntityActivity page = openPost(post);
        waitFor(() -> page.findViewById(R.id.coterie_paper_support_icon) != null);
        View like = page.findViewById(R.id.coterie_paper_support_icon);
        assertNotNull(like);
        TextView count = page.findViewById(R.id.coterie_paper_support_num);

        like.performClick();
        waitFor(() -> post.getIntValue("praiseNum") == 2 && "2".contentEquals(count.getText()));
        assertEquals(2, post.getIntValue("praiseNum"));
        assertTrue(post.getJSONArray("praisers").contains(UserSession.userId.longValue()));
        assertEquals("2", count.getText().toString());

        like.performClick();
        waitFor(() -> post.getIntValue("praiseNum") == 1 && "1".contentEquals(count.getText()));
        assertEquals(1, post.getIntValue("praiseNum"));
        assertFalse(post.getJSONArray("praisers").contains(UserSession.userId.longValue()));
        assertEquals("1", count.getText().toString());
    }
}
