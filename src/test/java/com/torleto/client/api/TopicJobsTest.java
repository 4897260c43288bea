package com.torleto.client.api;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.callback.Task;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.room.RoomPage;
import com.torleto.client.entity.room.RoomSummaryList;
import com.torleto.client.entity.room.detail.Section;
import com.torleto.client.model.param.CommonParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Topic circles as the topic pages request them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest extends ServerTestSupport {

    @After
    public void stopServer() {
        UserSession.userId = 0L;
        UserSession.sessionToken = null;
    }

    /** Lists the topics, opens one with its posts and hot users (CoterieTopicFragment, TopicDetailPage, TopicHotUsersFragment). */
    @Test
    public void listAndOpenTopic() {
        long uid = server.state.addUser("13800000031", "pw").getLongValue("uid");
        UserSession.userId = uid;
        UserSession.sessionToken = server.state.login(uid);
        JSONObject topic = new JSONObject(true);
        topic.put("id", server.state.nextId());
        topic.put("title", "Hiking");
        topic.put("followers", new JSONArray());
        server.state.list("topics").add(topic);
        JSONObject post = new JSONObject(true);
        post.put("id", server.state.nextId());
        post.put("topicId", topic.getLongValue("id"));
        post.put("uid", uid);
        post.put("status", 1);
        post.put("title", "Ridge walk");
        post.put("updateAt", 1L);
        server.state.list("coterie").add(post);

        CommonParams list = new CommonParams();
        list.setCategory("comm");
        Task task = DataService.loadList(list, true);
        assertEquals(String.valueOf(task.getKey()), true, task.getTag());
        RoomPage page = (RoomPage) task.getKey();
        assertEquals(1, page.count());
        assertEquals("Hiking", page.entries.get(0).title);

        task = DataService.loadDetailWithFallback(page.entries.get(0).id);
        assertEquals(String.valueOf(task.getKey()), true, task.getTag());
        Section section = (Section) task.getKey();
        assertEquals("Hiking", section.title);
        assertEquals(post.getLongValue("id"), section.rooms.get(0).id);
        assertEquals(1, section.products.size());

        CommonParams hot = new CommonParams();
        hot.setStartTime(section.id);
        task = DataService.loadPage(hot);
        assertEquals(String.valueOf(task.getKey()), true, task.getTag());
        assertEquals(1, ((RoomSummaryList) task.getKey()).entries.size());
    }
}
