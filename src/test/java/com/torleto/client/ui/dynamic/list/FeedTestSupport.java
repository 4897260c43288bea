package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.model.param.ExtraParams;
import com.torleto.client.ui.SignedInPageTestSupport;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Set-up shared by the feed tests (this package's list, photo, comment and publish tests, through
 * PostDetailTestSupport the post detail tests), on
 * SignedInPageTestSupport's start: text posts sent as the publish page sends them, the feed's
 * "new" list opened as the feed tabs open it, and a photo picked through a page's picture panel.
 */
public abstract class FeedTestSupport extends SignedInPageTestSupport {
    /** The page activity that openFeed set the feed list into. */
    protected EntityActivity feedHost;

    /** The signed-in user's text post, sent as the publish page sends it. */
    protected static void publish(String text) {
        ExtraParams draft = new ExtraParams();
        draft.code = 3;
        draft.setName(text);
        assertEquals(true, RemoteDataLoader.fetchItemInfo(draft).getTag());
    }

    /** The newest post on the server. */
    protected JSONObject post() {
        return server.state.list("dynamic").get(0);
    }

    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** The feed tabs page's "new" list, as FeedTabsFragment creates and shows it, loading (its host is feedHost). */
    protected DynamicListPage openFeed() {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserWillterIndex,
                RuntimeEnvironment.getApplication(), null);
        feedHost = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        DynamicListPage feed = new DynamicListPage(feedHost, "new");
        feedHost.setContentView(feed.getContainer(), new FrameLayout.LayoutParams(720, 1280));
        feed.loadOnVisible();
        return feed;
    }

    /** Opens the first row of the feed's "new" list, which shows one post, as a tap does, and returns the detail page. */
    protected Activity openFromFeed() throws Exception {
        DynamicListPage feed = openFeed();
        waitFor(() -> feed.adapter.getData().size() == 1);
        feed.getRecyclerView().measure(720, 1280);
        feed.getRecyclerView().layout(0, 0, 720, 1280);
        feed.getRecyclerView().getChildAt(0).performClick();
        Intent opened = shadowOf(feedHost).getNextStartedActivity();
        assertNotNull(opened);
        Activity detail = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        ShadowLooper.idleMainLooper();
        return detail;
    }

    /**
     * Picks the picker's first photo for page as a user does: the input bar's picture panel (switch
     * item 2) in the view panelId, its add cell, a photo checked in the picker's grid, OK.
     */
    protected static void pickPhoto(Activity page, int panelId) throws InterruptedException {
        page.findViewById(2131296338 + 100 + 2).performClick();
        GridView pictures = (GridView) ((ViewGroup) page.findViewById(panelId)).getChildAt(0);
        layout(pictures);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        Intent toGrid = shadowOf(page).getNextStartedActivityForResult().intent;
        ImageSelectGridActivity grid = Robolectric.buildActivity(ImageSelectGridActivity.class, toGrid).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        list.getChildAt(1).findViewById(R.id.cb_check).performClick();
        grid.findViewById(R.id.imageSelect_BUTTON_ok).performClick();
        shadowOf(page).receiveResult(toGrid, 1004, shadowOf(grid).getResultIntent());
    }
}
