package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.room.detail.Stats;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.ui.adapter.coterie.TopicHotUserListAdapter;
import com.torleto.client.ui.adapter.coterie.TopicPaperListAdapter;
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

/** A topic opened as the topic list opens it (TopicDetailPage): its posts, then its hot users (TopicHotUsersFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicDetailPageTest extends TopicTestSupport {
    private JSONObject topic;
    private long authorUid;

    @Before
    public void setUp() throws Exception {
        logIn("13800000071");
        JSONObject author = server.state.addUser("13800000072", "pw");
        author.put("nickName", "Climber");
        authorUid = author.getLongValue("uid");
        topic = addTopic();
        topic.put("resume", "Trails and ridges");
        for (String title : new String[]{"Ridge walk", "Lake loop"}) {
            addPost(topic, authorUid, title);
        }
    }

    @Test
    public void topicShowsItsPostsAndHotUsers() throws Exception {
        TopicInfo info = new TopicInfo();
        info.id = topic.getLongValue("id");
        info.title = "Hiking";
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VCoterieTopicIndex,
                RuntimeEnvironment.getApplication(), IntentFactory.intentFromGroup(info));
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        waitFor(() -> {
            TopicPaperListAdapter a = findAdapter(root, TopicPaperListAdapter.class);
            return a != null && a.getData().size() == 2;
        });
        TopicPaperListAdapter posts = findAdapter(root, TopicPaperListAdapter.class);
        assertNotNull(posts);
        assertEquals(2, posts.getData().size());
        assertEquals("Lake loop", ((RoomDetail) posts.getData().get(0)).title);
        assertEquals("Ridge walk", ((RoomDetail) posts.getData().get(1)).title);

        // The hot-user list, as the header's user row opens it.
        Intent hot = ActivityNavigator.getInstance().createIntent(ViewType.VCoterieTopicHotUser,
                RuntimeEnvironment.getApplication(), IntentFactory.intentFromGroup(info));
        EntityActivity users = Robolectric.buildActivity(EntityActivity.class, hot).setup().get();
        View usersRoot = users.getWindow().getDecorView();
        waitFor(() -> {
            TopicHotUserListAdapter a = findAdapter(usersRoot, TopicHotUserListAdapter.class);
            return a != null && a.getData().size() == 1;
        });
        TopicHotUserListAdapter hotUsers = findAdapter(usersRoot, TopicHotUserListAdapter.class);
        assertNotNull(hotUsers);
        assertEquals(1, hotUsers.getData().size());
        Stats row = hotUsers.getData().get(0);
        assertEquals(authorUid, row.detail.userId);
        assertEquals("Climber", row.detail.nickname);
        assertTrue(row.id > 0);
    }

    /** The hot-user list opened with the topic's id and title only (no "info") lists the topic's users. */
    @Test
    public void hotUsersOpenFromTheTopicsId() throws Exception {
        Intent hot = ActivityNavigator.getInstance().createIntent(ViewType.VCoterieTopicHotUser, RuntimeEnvironment.getApplication(),
                IntentFactory.intentForDocumentRemark(topic.getLongValue("id"), "Hiking", null, null));
        EntityActivity users = Robolectric.buildActivity(EntityActivity.class, hot).setup().get();
        View usersRoot = users.getWindow().getDecorView();
        waitFor(() -> {
            TopicHotUserListAdapter a = findAdapter(usersRoot, TopicHotUserListAdapter.class);
            return a != null && a.getData().size() == 1;
        });
        assertTrue(!users.isFinishing());
        assertEquals(authorUid, findAdapter(usersRoot, TopicHotUserListAdapter.class).getData().get(0).detail.userId);
    }
    /** A first page of hot users that more pages follow is shown without the empty view over it. */
    @Test
    public void hotUsersFirstPageWithMoreToComeHidesTheEmptyView() throws Exception {
        for (int i = 0; i < 20; i++)
            addPost(topic, server.state.addUser("138000001" + (10 + i), "pw").getLongValue("uid"), "Post " + i);
        appserver.ApiServer.Handler hot = server.handler("/apps/coterie/getTopicHotUserList.php");
        server.route("/apps/coterie/getTopicHotUserList.php", req -> {
            JSONObject out = (JSONObject) hot.handle(req);
            boolean first = req.getEncodedLong("offset", 0) == 0;
            out.getJSONObject("reckon").put("pull", first);
            if (!first)
                out.put("list", new com.alibaba.fastjson.JSONArray());
            return out;
        });
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VCoterieTopicHotUser, RuntimeEnvironment.getApplication(),
                IntentFactory.intentForDocumentRemark(topic.getLongValue("id"), "Hiking", null, null));
        EntityActivity users = Robolectric.buildActivity(EntityActivity.class, intent).setup().visible().get();
        View usersRoot = users.getWindow().getDecorView();
        waitFor(() -> {
            TopicHotUserListAdapter a = findAdapter(usersRoot, TopicHotUserListAdapter.class);
            return a != null && a.getData().size() == 21;
        });
        assertEquals(21, findAdapter(usersRoot, TopicHotUserListAdapter.class).getData().size());
        assertEquals(View.GONE, users.findViewById(com.torleto.client.R.id.emptyView).getVisibility());
    }
}
