package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import appserver.ApiServer;
import appserver.endpoints.PaymentEndpoints;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.activity.UiMemberRecharge;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.ui.audiohome.HomeUserListTest;
import com.torleto.client.ui.recharge.OpenServicePageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The post detail page's menus in a PopupListDialog: the title bar's (FeedMenu.showDynamicMenu) and a comment's (showCommentMenu). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PostDetailMenuTest extends PostDetailTestSupport {
    /** Own post: menu, delete, confirm "yes": the server no longer holds the post. */
    @Test
    public void deleteOwnPostFromTheMenu() throws Exception {
        Activity detail = openFromFeed();
        detail.findViewById(2131296388).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getAdapter().getCount());
        // the first row asks for certification
        assertTrue(ViewTexts.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Get certified"));
        pickMenuRow(1, "post-menu-own");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialogs_btn_cancel_layout).performClick();
        waitFor(() -> server.state.list("dynamic").isEmpty());
        assertTrue(server.state.list("dynamic").isEmpty());
    }

    /**
     * Own post, "Get certified": without SVIP a notice says what it needs, and its button opens the VIP
     * page's SVIP tab, whose plan is ordered unpaid and paid only by the payment's notice (the test's
     * markPaid). Then the server keeps the post certified, the feed gives it back, and the menu offers
     * Uncertify, which undoes it.
     */
    @Test
    public void certifyOwnPostOnceSvipIsPaid() throws Exception {
        Activity detail = openFromFeed();
        // the own details (no VIP level), which the app loads once a page asks for them
        waitFor(() -> UserSession.getUserDetail(true) != null);
        detail.findViewById(2131296388).performClick();
        pickMenuRow(0, "post-menu-certify");
        HomeUserListTest.idle();
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        HomeUserListTest.snap(notice, "certify-needs-svip");
        assertTrue(ViewTexts.shows(notice, "Certifying a post needs SVIP"));
        assertFalse(post().containsKey("isUserTop"));
        OpenServicePageTest.press(notice.findViewById(R.id.action));
        Activity vip = Robolectric.buildActivity(UiMemberRecharge.class, shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        View root = vip.getWindow().getDecorView();
        waitFor(() -> {
            HomeUserListTest.settle(root);
            return HomeUserListTest.onScreen(root, R.id.recyclerView) != null
                    && ((ViewGroup) HomeUserListTest.onScreen(root, R.id.recyclerView)).getChildCount() > 0;
        });
        OpenServicePageTest.snap(vip, "svip-tab");
        View plan = ((ViewGroup) HomeUserListTest.onScreen(root, R.id.recyclerView)).getChildAt(0);
        assertTrue(ViewTexts.shows(plan, "SVIP 1 month"));
        // the payment service's notice: the order, made unpaid, is paid as the server makes it
        ApiServer.Handler make = server.handler("/apps/wallet/payOrderMember.php");
        List<Boolean> paidWhenMade = new ArrayList<>();
        server.route("/apps/wallet/payOrderMember.php", req -> {
            Object made = make.handle(req);
            JSONObject order = server.state.list("orders").get(0);
            paidWhenMade.add(order.getBooleanValue("paid"));
            PaymentEndpoints.markPaid(server, order.getLongValue("id"));
            return made;
        });
        PayTask.setAnswer("9000");
        OpenServicePageTest.press(HomeUserListTest.onScreen(root, R.id.agreeCheck));
        OpenServicePageTest.press(plan.findViewById(2131296345));
        OpenServicePageTest.press(HomeUserListTest.onScreen(root, R.id.payTypeList).findViewById(R.id.pay_form_item_normal));
        // the app's refresh after the paid answer gives it the level
        waitFor(() -> UserSession.getUserDetail(false).type == 3);
        assertEquals(List.of(false), paidWhenMade);
        assertEquals(4, server.state.list("orders").get(0).getIntValue("goodsId"));
        vip.finish();

        detail.findViewById(2131296388).performClick();
        pickMenuRow(0, "post-menu-certify-svip");
        waitFor(() -> post().getIntValue("isUserTop") == 1);
        assertEquals(1, post().getIntValue("isUserTop"));
        Activity again = openFromFeed();
        again.findViewById(2131296388).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ViewTexts.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Uncertify"));
        pickMenuRow(0, "post-menu-certified");
        waitFor(() -> post().getIntValue("isUserTop") == 0);
        assertEquals(0, post().getIntValue("isUserTop"));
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
        pickMenuRow(1, "comment-menu-own");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_cancel_layout).performClick();
        waitFor(() -> server.state.list("dynamic.comments").isEmpty());
        assertTrue(server.state.list("dynamic.comments").isEmpty());
        assertEquals(0, server.state.list("dynamic").get(0).getIntValue("commentNum"));
    }

    /** A tap on a comment row, its menu's reply row (the first), a text: the reply carries the comment's id and shows in the list with the comment it answers. */
    @Test
    public void replyToACommentCarriesItsId() throws Exception {
        Activity detail = openFromFeed();
        EditText input = detail.findViewById(R.id.post_detail_input);
        input.setText("Nice pace");
        detail.findViewById(R.id.post_detail_send).performClick();
        View root = detail.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.comment_reply) != null && root.findViewById(R.id.comment_reply).isShown());
        View reply = root.findViewById(R.id.comment_reply);
        assertTrue(reply.isShown() && reply.getWidth() > 0 && reply.getHeight() > 0);
        reply.performClick();
        pickMenuRow(0, "comment-menu-reply");
        input.append("Thanks");
        detail.findViewById(R.id.post_detail_send).performClick();
        waitFor(() -> server.state.list("dynamic.comments").size() == 2);
        JSONObject first = server.state.list("dynamic.comments").get(1);
        JSONObject answer = server.state.list("dynamic.comments").get(0);
        assertEquals(first.getLongValue("id"), answer.getLongValue("pid"));
        assertTrue(answer.getString("content").endsWith("Thanks"));
        waitFor(() -> ViewTexts.shows(root, "Thanks"));
        assertTrue(ViewTexts.shows(root, "Thanks"));
        // the reply quotes the comment it answers
        View quote = root.findViewById(R.id.comment_quote);
        assertTrue(quote.isShown() && ViewTexts.shows(quote, "Nice pace"));
        // "@name" and the quote read apart
        HomeUserListTest.snap(root, "comment-reply-quote");
        View name = quote.findViewById(R.id.comment_floor), quoted = quote.findViewById(R.id.comment_quote_text);
        assertTrue(((android.widget.TextView) name).getText().toString().startsWith("@"));
        assertTrue(quoted.getLeft() > name.getRight());
    }
}
