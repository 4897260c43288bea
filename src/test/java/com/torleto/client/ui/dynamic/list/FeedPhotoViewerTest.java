package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ui.comment.MediaViewerPage;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A feed post's photos, opened from the feed row's picture grid, in the media viewer (MediaViewerPage). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedPhotoViewerTest extends FeedTestSupport {
    private String[] urls;

    @Before
    public void setUp() throws Exception {
        // another user's post, its two photos as the server keeps them after an upload
        logIn("13800000081");
        publish("Two views of the harbour");
        urls = new String[]{"http://" + server.hostAndPort() + "/files/1.png", "http://" + server.hostAndPort() + "/files/2.png"};
        JSONArray images = new JSONArray();
        for (String url : urls) {
            JSONObject image = new JSONObject();
            image.put("url", url);
            image.put("wh", "40*30");
            images.add(image);
        }
        server.state.list("dynamic").get(0).put("imageList", images);

        logIn("13800000082", "viewer", 1);
    }

    @Test
    public void tappedPhotoOpensThePostsPhotosInTheViewer() throws Exception {
        DynamicListPage feed = openFeed();
        waitFor(() -> feed.adapter.getData().size() == 1);
        feed.getRecyclerView().measure(720, 1280);
        feed.getRecyclerView().layout(0, 0, 720, 1280);
        View row = feed.getRecyclerView().getChildAt(0);
        RecyclerView grid = row.findViewById(R.id.ninelayout).findViewById(R.id.recycleView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 720, 1280);
        grid.getChildAt(1).performClick();

        Intent opened = shadowOf(feedHost).getNextStartedActivityForResult().intent;
        assertNotNull(opened);
        assertEquals(1, opened.getIntExtra("index", -1));
        Activity viewer = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        ShadowLooper.idleMainLooper();
        MediaViewerPage page = (MediaViewerPage) ((EntityActivity) viewer).getContent();
        assertEquals(2, page.mediaPicker.getCount());
        assertEquals(urls[0], page.mediaPicker.getLoadedItem(0).url);
        assertEquals(urls[1], page.mediaPicker.getLoadedItem(1).url);
        // another user's post: follow and share are offered
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_contact).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_share).getVisibility());
    }
}
