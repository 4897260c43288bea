package com.torleto.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.callback.Task;
import app.core.AppContext;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.model.param.PostParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A topic post's praise as TopicPaperListFragment sends it (DataService.updateFavorite), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoteriePraiseRequestTest extends ServerTestSupport {

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        JSONObject user = server.state.addUser("13800000081", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
    }

    @After
    public void tearDown() {
        UserSession.clearSession(false);
    }

    @Test
    public void praisingAPostCountsOnTheServerAndInTheCache() {
        JSONObject post = new JSONObject(true);
        post.put("id", server.state.nextId());
        post.put("uid", 1L);
        post.put("status", 1);
        post.put("praisers", new JSONArray());
        server.state.list("coterie").add(post);
        long id = post.getLongValue("id");

        PostParam param = new PostParam();
        param.setId(id);
        param.markAsPaper();
        param.position = 0;
        param.setFlagged(true);
        Task task = DataService.updateFavorite(param);

        assertEquals(String.valueOf(task.getKey()), true, task.getTag());
        assertEquals(1, post.getIntValue("praiseNum"));
        assertEquals(1, LocalCacheHub.getItemCache().getEntry(id, true).altValue);
        assertTrue(LocalCacheHub.getItemCache().getEntry(id, true).altFlag);

        param.setFlagged(false);
        assertEquals(true, DataService.updateFavorite(param).getTag());
        assertEquals(0, post.getIntValue("praiseNum"));
        assertEquals(0, LocalCacheHub.getItemCache().getEntry(id, true).altValue);
    }
}
