package com.torleto.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.callback.Task;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.entity.user.UserProfileList;
import com.torleto.client.list.SortOption;
import com.torleto.client.model.list.PostList;
import com.torleto.client.model.param.BaseParams;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.ExtraParams;
import com.torleto.client.model.param.NewOldParams;
import com.torleto.client.model.param.PostParam;
import com.torleto.client.model.param.RecordParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feed posts as the feed and post pages request them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends ServerTestSupport {

    @After
    public void stopServer() {
        UserSession.userId = 0L;
        UserSession.sessionToken = null;
    }

    private long login(String phone) {
        JSONObject user = server.state.addUser(phone, "pw");
        long uid = user.getLongValue("uid");
        UserSession.userId = uid;
        UserSession.sessionToken = server.state.login(uid);
        return uid;
    }

    /** A text post, as PublishPage sends a draft without media (code 3). */
    private static Task publish(String text, String... votes) {
        ExtraParams draft = new ExtraParams();
        draft.code = 3;
        draft.setName(text);
        if (votes.length > 0) {
            draft.items = new ArrayList<>();
            for (String v : votes) {
                SortOption option = new SortOption();
                option.text = v;
                draft.items.add(option);
            }
        }
        return RemoteDataLoader.fetchItemInfo(draft);
    }

    /** One page of a feed tab, as DynamicListPage fills its pager. */
    private static UserProfileList page(String tab, int offset) {
        CommonParams pager = new CommonParams();
        pager.setCategory(tab);
        pager.count = offset;
        Task task = RemoteDataLoader.fetchItemList(pager, offset > 0);
        assertEquals(String.valueOf(task.getKey()), true, task.getTag());
        return (UserProfileList) task.getKey();
    }

    @Test
    public void feedLoadsPagesAndFiltersByTab() throws Exception {
        long other = login("13800000002");
        for (int i = 0; i < 25; i++) {
            assertEquals(true, publish("post number " + i).getTag());
        }
        login("13800000001");
        UserProfileList first = page("new", 0);
        assertEquals(20, first.profiles.size());
        assertEquals("post number 24", first.profiles.get(0).nickname);
        assertTrue(first.user.enabled);
        UserProfileList second = page("new", 20);
        assertEquals(5, second.profiles.size());
        assertEquals("post number 4", second.profiles.get(0).nickname);
        // the follow tab holds only followed users' posts
        assertEquals(0, page("follow", 0).profiles.size());
        JSONObject entry = new JSONObject();
        entry.put("uid", other);
        server.state.list("follows:" + UserSession.userId).add(entry);
        assertEquals(20, page("follow", 0).profiles.size());
    }

    @Test
    public void publishedPostWithVoteComesFirstAndEmptyPostIsRefused() {
        login("13800000001");
        publish("an older post");
        assertEquals(true, publish("which one?", "red", "blue").getTag());
        UserProfile top = page("new", 0).profiles.get(0);
        assertEquals("which one?", top.nickname);
        Task empty = publish("");
        assertEquals(false, empty.getTag());
        assertEquals("the post is empty", empty.getKey());
        Task tooLong = publish(new String(new char[2001]).replace('\0', 'a'));
        assertEquals(false, tooLong.getTag());
        assertEquals("the text is too long", tooLong.getKey());

        RecordParams vote = new RecordParams();
        vote.setId(top.userId);
        vote.position = 2;
        vote.setCount(1);
        assertEquals(true, RemoteDataLoader.submitAction(vote).getTag());
        JSONArray votes = server.state.list("dynamic").get(0).getJSONArray("voteList");
        assertEquals(1, votes.getJSONObject(1).getIntValue("count"));
        assertEquals(false, RemoteDataLoader.submitAction(vote).getTag());
    }

    @Test
    public void praiseUnpraiseCommentAndReply() {
        login("13800000001");
        publish("praise me");
        long postId = page("new", 0).profiles.get(0).userId;

        PostParam praise = new PostParam();
        praise.setId(postId);
        praise.markAsPaper();
        praise.setFlagged(true);
        assertEquals(true, RemoteDataLoader.toggleFollow(praise).getTag());
        assertEquals(1, praise.count);
        assertEquals(1, page("new", 0).profiles.get(0).charm);
        praise.setFlagged(false);
        assertEquals(true, RemoteDataLoader.toggleFollow(praise).getTag());
        assertEquals(0, praise.count);
        assertEquals(0, page("new", 0).profiles.get(0).charm);

        BaseParams comment = new BaseParams();
        comment.setSendTime(postId);
        comment.state = 3;
        comment.setTag("nice post");
        assertEquals(true, RemoteDataLoader.fetchDetail(comment).getTag());
        long commentId = server.state.list("dynamic.comments").get(0).getLongValue("id");
        comment.setTag("thanks");
        comment.setEndTime(commentId);
        assertEquals(true, RemoteDataLoader.fetchDetail(comment).getTag());
        assertEquals(commentId, server.state.list("dynamic.comments").get(0).getLongValue("pid"));

        NewOldParams list = new NewOldParams();
        list.setNew();
        list.setStartTime(postId);
        PostList comments = (PostList) RemoteDataLoader.fetchSummaryList(list).getKey();
        assertEquals(2, comments.posts.size());
        assertEquals(2, page("new", 0).profiles.get(0).level);

    }
}
