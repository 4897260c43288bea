package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.l.user.UserProfile;
import com.torleto.client.model.param.ExtraParams;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.uiBase.ActivityNavigator;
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

/** The feed tab's list (DynamicListPage) shows the server's posts as rows, pages and refreshes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicListPageTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
        JSONObject user = server.state.addUser("13800000061", "pw");
        long uid = user.getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void publish(String text) {
        ExtraParams draft = new ExtraParams();
        draft.code = 3;
        draft.setName(text);
        assertEquals(true, RemoteDataLoader.fetchItemInfo(draft).getTag());
    }

    @Test
    public void rowsPageAndRefresh() throws Exception {
        for (int i = 0; i < 25; i++) {
            publish("post number " + i);
        }
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserWillterIndex,
                RuntimeEnvironment.getApplication(), null);
        EntityActivity activity = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        // the feed tabs page's "new" tab, as FeedTabsFragment creates and shows it
        DynamicListPage page = new DynamicListPage(activity, "new");
        activity.setContentView(page.getContainer(), new FrameLayout.LayoutParams(720, 1280));
        page.loadOnVisible();
        RecyclerView list = page.getRecyclerView();
        waitFor(() -> page.adapter.getData().size() == 20);
        assertEquals(20, page.adapter.getData().size());
        list.measure(720, 1280);
        list.layout(0, 0, 720, 1280);
        assertEquals("post number 24", ((UserProfile) page.adapter.getItem(0)).nickname);
        // the first row is bound on the screen
        assertEquals(true, list.getChildCount() > 0);

        page.loadMoreListener.onLoadMoreRequested();
        waitFor(() -> page.adapter.getData().size() == 25);
        assertEquals("post number 0", ((UserProfile) page.adapter.getItem(24)).nickname);

        publish("fresh post");
        page.reload();
        waitFor(() -> "fresh post".equals(((UserProfile) page.adapter.getItem(0)).nickname));
        assertEquals("fresh post", ((UserProfile) page.adapter.getItem(0)).nickname);
        assertEquals(20, page.adapter.getData().size());
    }
}
