package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.ui.activity.UiUserReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The private chat page's menus: the input bar's menu entry "order" confirmed in its dialog pays a
 * chat order on the server (OrderActions.orderGood, PaymentService.confirmOrder); the title bar's
 * report entry opens the report form on the partner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrivateChatMenuTest extends ChatPageTestSupport {
	long peerId;
	JSONObject meOnServer;
	UiChating activity;
	PrivateChatView view;

	@Before
	public void setUp() throws Exception {
		signIn("13800000091", "chat-user");
		meOnServer = server.state.user(me);
		peerId = server.state.addUser("13800000092", "pw").getLongValue("uid");
		ImClientInit.getInstance().login2();
		activity = openChatPage(peerId);
		view = (PrivateChatView) activity.getContent();
		await(() -> ImClientInit.getInstance().isOnline() && view.targetUser != null);
	}

	@Test
	public void orderFromTheMenuIsPaidOnTheServer() {
		meOnServer.put("score", 20.0);
		tapMenuEntry(activity, view, activity.getString(2131689645));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.first_option).performClick();

		List<JSONObject> orders = server.state.list("chatOrders");
		await(() -> !orders.isEmpty());
		assertEquals(1, orders.size());
		assertEquals(peerId, orders.get(0).getLongValue("uid"));
		assertEquals(me, orders.get(0).getLongValue("from"));
		assertEquals(15.0, meOnServer.getDoubleValue("score"), 0.001);
	}

	@Test
	public void orderWithShortBalanceIsRefused() {
		meOnServer.put("score", 2.0);
		tapMenuEntry(activity, view, activity.getString(2131689645));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.first_option).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(server.state.list("chatOrders").isEmpty());
		assertEquals(2.0, meOnServer.getDoubleValue("score"), 0.001);
	}

	@Test
	public void reportFromTheTitleBarReachesTheServer() {
		ConversationListTest.layout(activity.getWindow().getDecorView());
		assertTrue(view.reportButton.isShown() && view.reportButton.getWidth() > 0);
		view.reportButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		ConversationListTest.layout(list.getRootView());
		assertTrue(ViewTexts.shows(list, "Report this user?"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(UiUserReport.class.getName(), started.getComponent().getClassName());
		UiUserReport report = Robolectric.buildActivity(UiUserReport.class, started).setup().get();
		report.findViewById(R.id.report_selectReason).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		reasons.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) report.findViewById(R.id.report_inputContent)).setText("Asks for money");
		// this reason needs a title: without one nothing is sent
		report.findViewById(R.id.report_submitReport).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<JSONObject> reports = server.state.list("reports");
		assertTrue(reports.isEmpty());
		((EditText) report.findViewById(R.id.report_inputTitle)).setText("Scam");
		report.findViewById(R.id.report_submitReport).performClick();
		await(() -> !reports.isEmpty());

		assertEquals(62L, reports.get(0).getLongValue("source"));
		assertEquals(peerId, reports.get(0).getLongValue("key"));
		assertEquals(me, reports.get(0).getLongValue("uid"));
		assertEquals("1", reports.get(0).getString("type"));
		assertEquals("Scam", reports.get(0).getString("title"));
		assertEquals("Asks for money", reports.get(0).getString("content"));
	}
}
