package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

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
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.ImageSelect.ImagePickSupport;

import java.util.List;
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

/** A comment with a picture, written on a feed post's detail page: the picture is uploaded with the comment's token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostCommentPictureTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
        JSONObject user = server.state.addUser("13800000091", "pw");
        long uid = user.getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
        UserSession.userName = "walker";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 1;
        ExtraParams draft = new ExtraParams();
        draft.code = 3;
        draft.setName("Low tide at noon");
        assertEquals(true, RemoteDataLoader.fetchItemInfo(draft).getTag());
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    @Test
    public void commentWithPictureHoldsTheUploadedUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImagePickSupport.addPhotos();

        // the post, opened from the feed's first row as a tap does
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserWillterIndex, app, null);
        EntityActivity host = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        DynamicListPage feed = new DynamicListPage(host, "new");
        host.setContentView(feed.getContainer(), new FrameLayout.LayoutParams(720, 1280));
        feed.loadOnVisible();
        waitFor(() -> feed.adapter.getData().size() == 1);
        layout(feed.getRecyclerView());
        feed.getRecyclerView().getChildAt(0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        Activity detail = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        ShadowLooper.idleMainLooper();

        // the input bar's picture panel (switch item 2), its add cell, the picker's grid
        detail.findViewById(2131296338 + 100 + 2).performClick();
        GridView pictures = (GridView) ((ViewGroup) detail.findViewById(2131296913)).getChildAt(0);
        layout(pictures);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        Intent toGrid = shadowOf(detail).getNextStartedActivityForResult().intent;
        ImageSelectGridActivity grid = Robolectric.buildActivity(ImageSelectGridActivity.class, toGrid).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        list.getChildAt(1).findViewById(R.id.cb_check).performClick();
        grid.findViewById(R.id.imageSelect_BUTTON_ok).performClick();
        shadowOf(detail).receiveResult(toGrid, 1004, shadowOf(grid).getResultIntent());

        ((EditText) detail.findViewById(R.id.post_detail_input)).setText("The rock pools are full");
        detail.findViewById(R.id.post_detail_send).performClick();
        List<JSONObject> comments = server.state.list("dynamic.comments");
        waitFor(() -> !comments.isEmpty() && comments.get(0).containsKey("mediaList"));

        assertEquals(1, comments.size());
        JSONObject comment = comments.get(0);
        assertEquals("The rock pools are full", comment.getString("content"));
        List<JSONObject> files = server.state.list("files");
        assertEquals(1, files.size());
        JSONArray media = comment.getJSONArray("mediaList");
        assertEquals(1, media.size());
        assertEquals(files.get(0).getString("url"), media.getJSONObject(0).getString("url"));
    }
}
