package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ui.activity.UiUserReport;
import com.dravirix.packet.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Another user's post, opened from the feed: its title-bar menu reports it through the report
 * form, and a share from its share button, once WeChat answers it as sent, is reported to the
 * server (ShareRequests).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PostReportShareTest extends PostDetailTestSupport {
    /** Another user's post: its author posts it, then the reader logs in. */
    @Override
    void addPost() throws Exception {
        logIn("13800000081");
        publish("Selling followers, write me");
        logIn("13800000082", "reader", 1);
    }

    @After
    public void resetWeChat() {
        WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
    }

    /** Menu, report, the report form filled and sent: the server keeps the report on the post. */
    @Test
    public void reportAnotherUsersPostFromTheMenu() throws Exception {
        Activity detail = openFromFeed();
        long postId = server.state.list("dynamic").get(0).getLongValue("id");
        detail.findViewById(2131296388).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // another's post: report, cancel
        assertEquals(2, list.getAdapter().getCount());
        pickMenuRow(0, "post-menu-other");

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
        com.torleto.client.ui.audiohome.HomeUserListTest.snap(board.getWindow().getDecorView(), "share-board");
        for (int i = 0; i < targets.getChildCount(); i++) { // each target lies whole on the board
            android.view.View cell = targets.getChildAt(i);
            assertTrue(i + " whole", cell.getRight() <= board.getWindow().getDecorView().getWidth()
                    && cell.getBottom() <= targets.getHeight() && cell.getRight() <= targets.getWidth());
        }
        android.view.View weChat = targets.getChildAt(0);
        com.torleto.client.ui.audiohome.HomeUserListTest.assertShown(weChat);
        targets.performItemClick(weChat, 0, 0);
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
