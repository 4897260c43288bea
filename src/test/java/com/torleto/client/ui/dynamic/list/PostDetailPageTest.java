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

/** A feed post opened from the feed list (PostDetailPage with PostDetailPage2): praise, comment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostDetailPageTest {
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

    @Test
    public void praiseThenUnpraiseChangesTheCount() throws Exception {
        Activity detail = openFromFeed();
        TextView count = detail.findViewById(R.id.post_content_praise_count);
        waitFor(() -> "0".contentEquals(count.getText()));
        assertEquals("0", count.getText().toString());
        detail.findViewById(R.id.post_detail_like).performClick();
        waitFor(() -> post().getIntValue("praiseNum") == 1 && "1".contentEquals(count.getText()));
        assertEquals(1, post().getIntValue("praiseNum"));
        assertEquals("1", count.getText().toString());
        detail.findViewById(R.id.post_detail_like).performClick();
        waitFor(() -> post().getIntValue("praiseNum") == 0 && "0".contentEquals(count.getText()));
        assertEquals(0, post().getIntValue("praiseNum"));
        assertEquals("0", count.getText().toString());
    }

    @Test
    public void voteCountsOnceForTheTappedOption() throws Exception {
        Activity detail = openFromFeed();
        RecyclerView options = detail.findViewById(R.id.comment_vote_layout);
        waitFor(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 2);
        options.measure(720, 1280);
        options.layout(0, 0, 720, 1280);
        options.getChildAt(1).performClick();
        waitFor(() -> post().getJSONArray("voteList").getJSONObject(1).getIntValue("count") == 1);
        assertEquals(1, post().getJSONArray("voteList").getJSONObject(1).getIntValue("count"));
        assertEquals(0, post().getJSONArray("voteList").getJSONObject(0).getIntValue("count"));
        // a second tap is refused on the device: the vote is remembered
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        options.getChildAt(0).performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, post().getJSONArray("voteList").getJSONObject(0).getIntValue("count"));
    }

    /** Share from the title bar: the share board's first target hands the post's link to WeChat. */
    @Test
    public void shareHandsThePostToWeChat() throws Exception {
        Activity detail = openFromFeed();
        detail.findViewById(R.id.post_detail_share).performClick();
        ShadowLooper.idleMainLooper();
        Dialog board = ShadowDialog.getLatestDialog();
        GridView targets = board.findViewById(R.id.share_gridview);
        targets.performItemClick(null, 0, 0);
        Intent wechat = null;
        for (int i = 0; i < 100 && wechat == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(wechat);
        assertTrue(wechat.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
    }

    @Test
    public void commentReachesThePost() throws Exception {
        Activity detail = openFromFeed();
        ((EditText) detail.findViewById(R.id.post_detail_input)).setText("Nice pace");
        detail.findViewById(R.id.post_detail_send).performClick();
        waitFor(() -> post().getIntValue("commentNum") == 1);
        assertEquals(1, post().getIntValue("commentNum"));
        JSONObject comment = server.state.list("dynamic.comments").get(0);
        assertEquals("Nice pace", comment.getString("content"));
    }
}
