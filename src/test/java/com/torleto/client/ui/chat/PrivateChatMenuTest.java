package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSON;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.widget.ImageSelect.ImagePickSupport;
import org.robolectric.Robolectric;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The private chat page's menus: the input bar's menu entry "order" confirmed in its dialog pays a
 * chat order on the server (OrderActions.orderGood, PaymentService.confirmOrder); the title bar's
 * report entry opens the report form on the partner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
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
		// the own profile as the password login stores it
		com.torleto.client.data.user.UserDetail self = new com.torleto.client.data.user.UserDetail();
		self.userId = me;
		self.nickname = "chat-user";
		com.torleto.client.storage.UserProfileDao.saveProfile(self);
		ImClientInit.getInstance().login();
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
		// the app says so, and the request shows in the chat
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.success_order_good), ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.widgetview_dialogs_toast_text)).getText().toString());
		await(() -> {
			ConversationListTest.layout(activity.getWindow().getDecorView());
			return ViewTexts.shows(view.recyclerView, activity.getString(R.string.chat_ask_photo_sent));
		});
		ConversationListTest.snap(activity.getWindow().getDecorView(), "chat_order_sent");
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

	/** The menu's gift entry: a Heart (10 coins) is paid from the 15 coins (the refusal of a short one: GiftPurchaseDialogTest, ProfilePageTest). */
	@Test
	public void giftFromTheMenuIsCharged() {
		// the avatar and role a full login stores, which the gift dialog asks for
		UserSession.userAvatar = "a.png";
		UserSession.userRole = 1;
		meOnServer.put("score", 15.0);
		assertEquals(5.0, sendHeartFromTheMenu(), 0.001);
		assertEquals(1, server.state.list("sentGifts").size());
		assertEquals(peerId, server.state.list("sentGifts").get(0).getLongValue("toUid"));
	}

	double sendHeartFromTheMenu() {
		tapMenuEntry(activity, view, activity.getString(2131689836));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog gifts = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(gifts), gifts instanceof com.torleto.client.widget.dialog.GiftPurchaseDialog);
		GridView grid = null;
		for (int i = 0; i < 100 && (grid = firstGrid(gifts.getWindow().getDecorView())) == null; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ConversationListTest.snap(gifts.getWindow().getDecorView(), "gift-dialog");
		// the gift's name is centred in its padded cell
		View cell = grid.getChildAt(0), rose = cell.findViewById(R.id.tvPrice);
		assertTrue(((TextView) rose).getText() + " at " + rose.getLeft(), rose.getLeft() > 0 && Math.abs(2 * rose.getLeft() + rose.getWidth() - cell.getWidth()) <= 1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		View buy = gifts.findViewById(R.id.btn_purchase);
		assertTrue(buy.isShown() && buy.getWidth() > 0 && buy.getHeight() > 0);
		buy.performClick();
		await(() -> !server.state.list("sentGifts").isEmpty());
		return meOnServer.getDoubleValue("score");
	}

	static GridView firstGrid(View v) {
		if (v instanceof GridView && v.isShown() && ((GridView) v).getChildCount() > 1)
			return (GridView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView found = firstGrid(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Presses a view the user can see. */
	static void press(View v) {
		assertTrue(v + " shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reportFromTheChatWithAReasonAndAPictureIsStored() throws Exception {
		ImagePickSupport.addPhotos();
		press(view.reportButton);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		com.torleto.client.ui.audiohome.HomeUserListTest.snap(list.getRootView(), "chat-report-menu");
		// the 100dp menu's item: a plain word on one line
		TextView item = list.getChildAt(0).findViewById(R.id.tip);
		assertEquals("Report", item.getText().toString());
		assertEquals(1, item.getLineCount());
		ConversationListTest.assertPressable(list.getChildAt(0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(UiUserReport.class.getName(), started.getComponent().getClassName());
		assertEquals(62, started.getIntExtra("source", 0));
		assertEquals(peerId, started.getLongExtra("key", 0));

		UiUserReport report = Robolectric.buildActivity(UiUserReport.class, started).setup().get();
		TextView reason = report.findViewById(R.id.report_selectReasonText);
		String before = reason.getText().toString();
		// sent with no reason chosen: refused with the page's tip
		press(report.findViewById(R.id.report_submitReport));
		assertEquals(report.getString(R.string.report_choose_reason), ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.widgetview_dialogs_toast_text)).getText().toString());
		press(report.findViewById(R.id.report_selectReason));
		ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		assertTrue(reasons.isShown() && reasons.getAdapter().getCount() > 2);
		ConversationListTest.snap(reasons.getRootView(), "report-reasons");
		// the first reason of the list
		int spam = 0;
		while (!ViewTexts.shows(reasons.getChildAt(spam), "Spam or advertising"))
			spam++;
		ConversationListTest.assertPressable(reasons.getChildAt(spam));
		reasons.performItemClick(reasons.getChildAt(spam), spam, spam);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Spam or advertising", reason.getText().toString());
		assertTrue(!before.contentEquals(reason.getText()));
		((EditText) report.findViewById(R.id.report_inputTitle)).setText("Spam");
		((EditText) report.findViewById(R.id.report_inputContent)).setText("Sends the same link to everyone");

		press(report.findViewById(R.id.report_addImage));
		Intent toGrid = shadowOf(report).getNextStartedActivityForResult().intent;
		ImageSelectGridActivity grid = Robolectric.buildActivity(ImageSelectGridActivity.class, toGrid).setup().get();
		RecyclerView photos = grid.findViewById(R.id.recyclerview);
		await(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() > 1);
		ConversationListTest.layout(photos);
		press(photos.getChildAt(1).findViewById(R.id.cb_check));
		press(grid.findViewById(R.id.imageSelect_BUTTON_ok));
		shadowOf(report).receiveResult(toGrid, 1004, shadowOf(grid).getResultIntent());

		ConversationListTest.snap(report.getWindow().getDecorView(), "report-form");
		press(report.findViewById(R.id.report_submitReport));
		// the wait dialog reads, then shows its mark and says the report was sent
		Dialog wait = ShadowDialog.getLatestDialog();
		TextView waitTitle = wait.findViewById(R.id.loading_title);
		ConversationListTest.assertPressable(waitTitle);
		com.torleto.client.ui.audiohome.CallSelectViewTest.snapOver(report, wait, "report-sending");
		// The mark pops for 1 s, started by ComplateView's real-time timer. Unpaused, Robolectric's
		// Choreographer moves the clock a frame at each frame asked for, so the whole pop (and the
		// dialog's close) could run within one step of the wait; paused, frames follow its steps.
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		List<JSONObject> reports = server.state.list("reports");
		await(() -> !reports.isEmpty() && !reports.get(0).getString("mediaList").isEmpty());
		await(() -> "Report sent".contentEquals(waitTitle.getText()) && wait.findViewById(R.id.complete).isShown()
				&& wait.findViewById(R.id.complete).getWidth() > 0);
		ConversationListTest.assertPressable(waitTitle);
		ConversationListTest.assertPressable(wait.findViewById(R.id.complete));
		com.torleto.client.ui.audiohome.CallSelectViewTest.snapOver(report, wait, "report-sent");
		assertEquals(1, reports.size());
		JSONObject stored = reports.get(0);
		assertEquals("1", stored.getString("type"));
		assertEquals(62L, stored.getLongValue("source"));
		assertEquals(peerId, stored.getLongValue("key"));
		assertEquals("Sends the same link to everyone", stored.getString("content"));
		String url = JSON.parseArray(stored.getString("mediaList")).getJSONObject(0).getString("url");
		assertEquals(server.state.list("files").get(0).getString("url"), url);
	}
}
