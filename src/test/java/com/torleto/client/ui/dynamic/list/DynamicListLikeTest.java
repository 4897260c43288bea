package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The feed list's post menu entry 3 (DynamicListPage.toggleLike, UserRequests.sendPaperNotice): the server's praise count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicListLikeTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
        UserSession.userRole = -1;
    }

    private void login(String phone) {
        long uid = server.state.addUser(phone, "pw").getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private JSONObject post() {
        return server.state.list("dynamic").get(0);
    }

    /** Opens the row's menu on the page and picks its entry 3 (the second row: report comes first). */
    private static void pickLike(DynamicListPage page, UserProfile item, View anchor) {
        anchor.setTag(0);
        page.getActionHelper().showFeedMenu(anchor, item);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = menu.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
    }

    @Test
    public void likeThenUnlikeFromTheFeedMenuChangesTheServersCount() throws Exception {
        login("13800000091");
        ExtraParams draft = new ExtraParams();
        draft.code = 3;
        draft.setName("someone's post");
        assertEquals(true, RemoteDataLoader.fetchItemInfo(draft).getTag());
        login("13800000092");
        // the like asks for a full sign-in (checkLogin): a name, an avatar and a role as well
        UserSession.userName = "Reader";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 0;

        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserWillterIndex,
                RuntimeEnvironment.getApplication(), null);
        EntityActivity activity = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        DynamicListPage page = new DynamicListPage(activity, "new");
        activity.setContentView(page.getContainer(), new FrameLayout.LayoutParams(720, 1280));
        page.loadOnVisible();
        waitFor(() -> page.adapter.getData().size() == 1);
        UserProfile item = (UserProfile) page.adapter.getItem(0);
        assertNotNull(item);
        View anchor = new View(activity);

        pickLike(page, item, anchor);
        waitFor(() -> post().getIntValue("praiseNum") == 1 && item.age == 1);
        assertEquals(1, post().getIntValue("praiseNum"));
        assertEquals(1, item.age);

        pickLike(page, item, anchor);
        waitFor(() -> post().getIntValue("praiseNum") == 0 && item.age == 0);
        assertEquals(0, post().getIntValue("praiseNum"));
        assertEquals(0, item.age);
    }
}
