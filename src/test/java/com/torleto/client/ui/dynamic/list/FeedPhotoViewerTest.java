package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.param.ExtraParams;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.ui.comment.MediaViewerPage;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A feed post's photos, opened from the feed row's picture grid, in the media viewer (MediaViewerPage). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedPhotoViewerTest {
    private ApiServer server;
    private String[] urls;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
        // another user's post, its two photos as the server keeps them after an upload
        JSONObject author = server.state.addUser("13800000081", "pw");
        UserSession.setSession(author.getLongValue("uid"), server.state.login(author.getLongValue("uid")), "s");
        ExtraParams draft = new ExtraParams();
        draft.code = 3;
        draft.setName("Two views of the harbour");
        assertEquals(true, RemoteDataLoader.fetchItemInfo(draft).getTag());
        urls = new String[]{"http://" + server.hostAndPort() + "/files/1.png", "http://" + server.hostAndPort() + "/files/2.png"};
        JSONArray images = new JSONArray();
        for (String url : urls) {
            JSONObject image = new JSONObject();
            image.put("url", url);
            image.put("wh", "40*30");
            images.add(image);
        }
        server.state.list("dynamic").get(0).put("imageList", images);

        JSONObject viewer = server.state.addUser("13800000082", "pw");
        UserSession.setSession(viewer.getLongValue("uid"), server.state.login(viewer.getLongValue("uid")), "s");
        UserSession.userName = "viewer";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 1;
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

    @Test
    public void tappedPhotoOpensThePostsPhotosInTheViewer() throws Exception {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserWillterIndex,
                RuntimeEnvironment.getApplication(), null);
        EntityActivity host = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        DynamicListPage feed = new DynamicListPage(host, "new");
        host.setContentView(feed.getContainer(), new FrameLayout.LayoutParams(720, 1280));
        feed.loadOnVisible();
        waitFor(() -> feed.adapter.getData().size() == 1);
        feed.getRecyclerView().measure(720, 1280);
        feed.getRecyclerView().layout(0, 0, 720, 1280);
        View row = feed.getRecyclerView().getChildAt(0);
        RecyclerView grid = row.findViewById(R.id.ninelayout).findViewById(R.id.recycleView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 720, 1280);
        grid.getChildAt(1).performClick();

        Intent opened = shadowOf(host).getNextStartedActivityForResult().intent;
        assertNotNull(opened);
        assertEquals(1, opened.getIntExtra("index", -1));
        Activity viewer = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        ShadowLooper.idleMainLooper();
        MediaViewerPage page = (MediaViewerPage) ((EntityActivity) viewer).getContent();
        assertEquals(2, page.mediaPicker.getCount());
        assertEquals(urls[0], page.mediaPicker.getItem2(0).url);
        assertEquals(urls[1], page.mediaPicker.getItem2(1).url);
        // another user's post: follow and share are offered
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_contact).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_share).getVisibility());
    }
}
