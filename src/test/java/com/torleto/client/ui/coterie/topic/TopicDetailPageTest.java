package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.l.room.detail.RoomDetail;
import com.torleto.client.l.room.detail.Stats;
import com.torleto.client.l.room.detail.TopicInfo;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.ui.adapter.coterie.TopicHotUserListAdapter;
import com.torleto.client.ui.adapter.coterie.TopicPaperListAdapter;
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

/** A topic opened as the topic list opens it (TopicDetailPage): its posts, then its hot users (TopicHotUsersFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicDetailPageTest {
    private ApiServer server;
    private JSONObject topic;
    private long authorUid;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge()); // as AppManager does
        new ViewNavigator();
        ActivityStack.initialize();
        JSONObject user = server.state.addUser("13800000071", "pw");
        long uid = user.getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
        JSONObject author = server.state.addUser("13800000072", "pw");
        author.put("nickName", "Climber");
        authorUid = author.getLongValue("uid");
        topic = new JSONObject(true);
        topic.put("id", server.state.nextId());
        topic.put("title", "Hiking");
        topic.put("resume", "Trails and ridges");
        topic.put("followers", new JSONArray());
        server.state.list("topics").add(topic);
        for (String title : new String[]{"Ridge walk", "Lake loop"}) {
            JSONObject post = new JSONObject(true);
            post.put("id", server.state.nextId());
            post.put("topicId", topic.getLongValue("id"));
            post.put("uid", authorUid);
            post.put("status", 1);
            post.put("title", title);
            post.put("updateAt", 1L);
            server.state.list("coterie").add(0, post);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    static <T> T findAdapter(View v, Class<T> type) {
        if (v instanceof RecyclerView && type.isInstance(((RecyclerView) v).getAdapter()))
            return type.cast(((RecyclerView) v).getAdapter());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findAdapter(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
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
}
