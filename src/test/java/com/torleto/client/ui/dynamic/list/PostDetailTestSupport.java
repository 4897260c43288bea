package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import app.core.AppContext;
import appserver.ApiServer;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.list.SortOption;
import com.torleto.client.model.param.ExtraParams;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Set-up shared by the post detail page's tests (PostDetailPageTest, PostDetailMenuTest,
 * PostReportShareTest): a logged-in author whose vote post the server holds (a test may put
 * another post there by overriding addPost), and the feed's first row opened as a tap opens it.
 */
public abstract class PostDetailTestSupport {
    protected ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
        addPost();
    }

    /** The post the feed shows: here the logged-in author's vote post. */
    void addPost() throws Exception {
        JSONObject user = server.state.addUser("13800000071", "pw");
        long uid = user.getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
        UserSession.userName = "runner";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 1;
        ExtraParams draft = new ExtraParams();
        draft.code = 3;
        draft.setName("Morning run");
        draft.items = new ArrayList<>();
        for (String text : new String[]{"Ten km", "Five km"}) {
            SortOption option = new SortOption();
            option.text = text;
            draft.items.add(option);
        }
        assertEquals(true, RemoteDataLoader.fetchItemInfo(draft).getTag());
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

    /** Opens the first row of the feed's "new" tab as a tap does, and returns the detail page. */
    Activity openFromFeed() throws Exception {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserWillterIndex,
                RuntimeEnvironment.getApplication(), null);
        EntityActivity host = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        DynamicListPage feed = new DynamicListPage(host, "new");
        host.setContentView(feed.getContainer(), new FrameLayout.LayoutParams(720, 1280));
        feed.loadOnVisible();
        waitFor(() -> feed.adapter.getData().size() == 1);
        feed.getRecyclerView().measure(720, 1280);
        feed.getRecyclerView().layout(0, 0, 720, 1280);
        feed.getRecyclerView().getChildAt(0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        Activity detail = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        ShadowLooper.idleMainLooper();
        return detail;
    }

    JSONObject post() {
        List<JSONObject> posts = server.state.list("dynamic");
        return posts.get(0);
    }
}
