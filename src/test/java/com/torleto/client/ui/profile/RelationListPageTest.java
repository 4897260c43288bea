package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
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
import org.robolectric.shadows.ShadowLooper;

/** The followers / following list page (UserRelationListPage), as the "me" tab opens it, paged from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelationListPageTest {
    private ApiServer server;
    private long ann;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
        ann = addUser("13900000301", "Ann");
        UserSession.setSession(ann, server.state.login(ann), "s");
        UserSession.userName = "Ann";
        UserSession.userRole = 0;
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.setSession(0L, null, null);
        UserSession.userName = "";
        UserSession.userRole = -1;
    }

    private long addUser(String phone, String nick) {
        JSONObject user = server.state.addUser(phone, "pw" + phone);
        user.put("nickName", nick);
        return user.getLongValue("uid");
    }

    /** a row of a relation list as the server keeps it */
    private void relate(String list, long uid, String nick) {
        JSONObject row = new JSONObject(true);
        row.put("uid", uid);
        row.put("nickName", nick);
        row.put("updateAt", 1000L + uid);
        JSONObject info = new JSONObject(true);
        info.put("uid", uid);
        info.put("nickName", nick);
        row.put("userInfo", info);
        server.state.list(list + ann).add(row);
    }

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private EntityActivity open(int content) {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserFollowAndFans,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForContent(content));
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        settle();
        return page;
    }

    @Test
    public void fansListShowsTheFirstPageAndLoadsTheNext() {
        for (int i = 0; i < 25; i++) {
            relate("fans:", addUser("1390000040" + (i < 10 ? "0" + i : String.valueOf(i)), "Fan" + i), "Fan" + i);
        }
        EntityActivity page = open(1);
        RecyclerView list = page.findViewById(com.torleto.client.R.id.recyclerview);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertNotNull(adapter);
        assertEquals(20, adapter.getData().size());

        // scrolling to the end binds the load-more footer, which asks for the next page
        list.scrollToPosition(adapter.getItemCount() - 1);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        settle();
        assertEquals(25, adapter.getData().size());
    }

    @Test
    public void followListShowsOnlyTheFollowedUsers() {
        relate("follows:", addUser("13900000501", "Cid"), "Cid");
        relate("fans:", addUser("13900000502", "Dee"), "Dee");
        EntityActivity page = open(0);
        RecyclerView list = page.findViewById(com.torleto.client.R.id.recyclerview);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(1, adapter.getData().size());
    }
}
