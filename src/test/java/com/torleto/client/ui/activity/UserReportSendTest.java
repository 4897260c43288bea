package com.torleto.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.AppContext;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.model.param.OpenRequestParams;
import com.torleto.client.platform.ui.PlatformBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.callback.Task;

/**
 * The report form's final send (UiUserReport's upload task calls ClientConfigLoader.syncByType
 * with its values) is stored on the server; a report with no text is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserReportSendTest extends ServerTestSupport {

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
    }

    /** The values as UiUserReport sets them: source and key from its intent, reason, title, text. */
    private OpenRequestParams form(String content) {
        OpenRequestParams params = new OpenRequestParams();
        params.setEnabledFlag(76);
        params.setTimestamp(9001L);
        params.setLevel(8);
        params.setToken("Spam");
        params.setCode(content);
        params.uploadStage = 3;
        return params;
    }

    @Test
    public void reportIsStoredOnTheServer() {
        OpenRequestParams params = form("Sends the same link to everyone.");
        Task task = ClientConfigLoader.syncByType(params, 1);

        assertTrue((Boolean) task.getTag());
        assertEquals(1, server.state.list("reports").size());
        JSONObject stored = server.state.list("reports").get(0);
        assertEquals(stored.getLongValue("id"), params.id);
        assertEquals("8", stored.getString("type"));
        assertEquals(76L, stored.getLongValue("source"));
        assertEquals(9001L, stored.getLongValue("key"));
        assertEquals("Spam", stored.getString("title"));
        assertEquals("Sends the same link to everyone.", stored.getString("content"));
    }

    @Test
    public void reportWithoutTextIsRefused() {
        Task task = ClientConfigLoader.syncByType(form(""), 1);

        assertFalse((Boolean) task.getTag());
        assertTrue(server.state.list("reports").isEmpty());
    }
}
