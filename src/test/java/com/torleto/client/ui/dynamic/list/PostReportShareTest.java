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

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.param.ExtraParams;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.ui.activity.UiUserReport;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.dravirix.packet.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Another user's post, opened from the feed: its title-bar menu reports it through the report
 * form, and a share from its share button, once WeChat answers it as sent, is reported to the
 * server (ShareRequests).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostReportShareTest {
    private ApiServer server;
    private long author;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
        author = server.state.addUser("13800000081", "pw").getLongValue("uid");
        UserSession.setSession(author, server.state.login(author), "s");
        ExtraParams draft = new ExtraParams();
        draft.code = 3;
        draft.setName("Selling followers, write me");
        assertEquals(true, RemoteDataLoader.fetchItemInfo(draft).getTag());
        long me = server.state.addUser("13800000082", "pw").getLongValue("uid");
        UserSession.setSession(me, server.state.login(me), "s");
        UserSession.userName = "reader";
        UserSession.userRole = 1;
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
        WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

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

    /** Menu, report, the report form filled and sent: the server keeps the report on the post. */
    @Test
    public void reportAnotherUsersPostFromTheMenu() throws Exception {
        Activity detail = openFromFeed();
        long postId = server.state.list("dynamic").get(0).getLongValue("id");
        detail.findViewById(2131296388).performClick();
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = menu.findViewById(R.id.list);
        // another's post: report, cancel
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        Intent toReport = shadowOf(detail).getNextStartedActivity();
        assertEquals(UiUserReport.class.getName(), toReport.getComponent().getClassName());
        UiUserReport report = Robolectric.buildActivity(UiUserReport.class, toReport).setup().get();
        report.findViewById(R.id.report_selectReason).performClick();
        ShadowLooper.idleMainLooper();
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        reasons.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        ((EditText) report.findViewById(R.id.report_inputTitle)).setText("Spam");
        ((EditText) report.findViewById(R.id.report_inputContent)).setText("Sells followers");
        report.findViewById(R.id.report_submitReport).performClick();
        List<JSONObject> reports = server.state.list("reports");
        waitFor(() -> !reports.isEmpty());

        assertEquals(1, reports.size());
        JSONObject stored = reports.get(0);
        assertEquals(80L, stored.getLongValue("source"));
        assertEquals(postId, stored.getLongValue("key"));
        assertEquals("2", stored.getString("type"));
        assertEquals("Sells followers", stored.getString("content"));
    }

    /** Share button, the board's WeChat target, and WeChat's answer, as the stand-in gives it. */
    private void shareToWeChat(Activity detail, int answer) throws Exception {
        WXAPIFactory.setAnswer(answer, null);
        detail.findViewById(2131296391).performClick();
        ShadowLooper.idleMainLooper();
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        GridView targets = board.findViewById(R.id.share_gridview);
        targets.performItemClick(null, 0, 0);
        Intent[] toWeChat = new Intent[1];
        waitFor(() -> (toWeChat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WXEntryActivity.class.getName(), toWeChat[0].getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, toWeChat[0]).setup();
        ShadowLooper.idleMainLooper();
    }

    /** A share that WeChat answers as sent reaches the server as the post's share result. */
    @Test
    public void shareOfThePostIsReported() throws Exception {
        Activity detail = openFromFeed();
        long postId = server.state.list("dynamic").get(0).getLongValue("id");
        shareToWeChat(detail, BaseResp.ErrCode.ERR_OK);
        List<JSONObject> shares = server.state.list("shares");
        waitFor(() -> !shares.isEmpty());

        assertEquals(1, shares.size());
        assertEquals(postId, shares.get(0).getLongValue("dataId"));
        assertEquals("ui_user_dynamic_detail", shares.get(0).getString("model"));
        assertEquals("1", shares.get(0).getString("status"));
    }

    /** A share the user cancels in WeChat sends no share result. */
    @Test
    public void cancelledShareIsNotReported() throws Exception {
        Activity detail = openFromFeed();
        shareToWeChat(detail, BaseResp.ErrCode.ERR_USER_CANCEL);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(server.state.list("shares").isEmpty());
    }
}
