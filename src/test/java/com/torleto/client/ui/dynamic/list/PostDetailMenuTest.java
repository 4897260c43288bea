package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The post detail page's title-bar menu (FeedMenu.showDynamicMenu in a PopupListDialog). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostDetailMenuTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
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

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the first row of the feed's "new" tab as a tap does, and returns the detail page. */
    private Activity openFromFeed() throws Exception {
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

    private JSONObject post() {
        List<JSONObject> posts = server.state.list("dynamic");
        return posts.get(0);
    }

    /** Own post: menu, delete, confirm "yes": the server no longer holds the post. */
    @Test
    public void deleteOwnPostFromTheMenu() throws Exception {
        Activity detail = openFromFeed();
        detail.findViewById(2131296388).performClick();
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = menu.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialogs_btn_cancel_layout).performClick();
        waitFor(() -> server.state.list("dynamic").isEmpty());
        assertTrue(server.state.list("dynamic").isEmpty());
    }

    /** Own comment: its menu, delete, confirm "yes": the server no longer holds the comment. */
    @Test
    public void deleteOwnCommentFromItsMenu() throws Exception {
        Activity detail = openFromFeed();
        ((EditText) detail.findViewById(R.id.post_detail_input)).setText("Nice pace");
        detail.findViewById(R.id.post_detail_send).performClick();
        android.view.View root = detail.getWindow().getDecorView();
        waitFor(() -> {
            root.measure(720, 1280);
            root.layout(0, 0, 720, 1280);
            return root.findViewById(2131297540) != null;
        });
        root.findViewById(2131297540).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_cancel_layout).performClick();
        waitFor(() -> server.state.list("dynamic.comments").isEmpty());
        assertTrue(server.state.list("dynamic.comments").isEmpty());
        assertEquals(0, server.state.list("dynamic").get(0).getIntValue("commentNum"));
    }
}
