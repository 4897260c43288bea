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

import app.core.AppContext;
import appserver.ApiServer;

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

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Set-up shared by the feed tests (this package's list, photo, comment and publish tests, through
 * PostDetailTestSupport the post detail tests, and voicefeed.VoiceFeedFragmentTest): the server
 * stand-in and the app's start as AppManager does it, signed-in users, text posts sent as the
 * publish page sends them, the feed's "new" list opened as the feed tabs open it, and a photo
 * picked through a page's picture panel.
 */
public abstract class FeedTestSupport {
    protected ApiServer server;
    /** The page activity that openFeed set the feed list into. */
    protected EntityActivity feedHost;

    @Before
    public void startApp() throws Exception {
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

    /** A new user on the server, signed in with its session only; returns its uid. */
    protected long logIn(String phone) {
        long uid = server.state.addUser(phone, "pw").getLongValue("uid");
        UserSession.setSession(uid, server.state.login(uid), "s");
        return uid;
    }

    /** As logIn, with the name, avatar and role that a login stores (the pages that ask for a full sign-in). */
    protected long logIn(String phone, String name, int role) {
        long uid = logIn(phone);
        UserSession.userName = name;
        UserSession.userAvatar = "a.png";
        UserSession.userRole = role;
        return uid;
    }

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

    /** Runs the main looper until done holds (ten seconds at the most). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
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
