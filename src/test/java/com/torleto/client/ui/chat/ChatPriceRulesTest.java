package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import com.torleto.client.R;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.widget.dialog.RechargeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The chat price rules as the chat page applies them once the partner's details have loaded: a
 * conversation with a partner whose real name is not verified, and that is not unlocked, stops a
 * text with the unlock dialog; with a verified partner the text goes. A partner with a message
 * price takes the free texts the config's quota gives, then the chat is unlocked for coins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ChatPriceRulesTest extends ChatPageTestSupport {
	PrivateChatView openChat(String phone, boolean verified) throws Exception {
		signIn("13800000081", "chat-user");
		ImClientInit.getInstance().login();
		com.alibaba.fastjson.JSONObject peer = server.state.addUser(phone, "pw");
		if (verified) {
			peer.put("realStatus", 1);
		}
		long peerId = peer.getLongValue("uid");
		peerOnline(peerId);
		UiChating activity = openChatPage(peerId);
		PrivateChatView view = (PrivateChatView) activity.getContent();
		await(() -> ImClientInit.getInstance().isOnline() && view.targetUser != null);
		return view;
	}

	@Test
	public void textToAnUnverifiedPartnerIsStoppedWithTheUnlockDialog() throws Exception {
		PrivateChatView view = openChat("13800000082", false);
		view.messageEdit.setText("hello");
		view.getController().sendText();

		assertEquals(0, view.messages.size());
		assertEquals(0, MessageDao.loadChatMessages(view.targetUid, 20).size());
		Dialog shown = ShadowDialog.getLatestDialog();
		assertNotNull(shown);
		assertTrue(shown.isShowing());
		assertEquals("hello", view.messageEdit.getText().toString());
		// its one option says what it does
		ConversationListTest.snap(shown.getWindow().getDecorView(), "unlock-dialog");
		android.widget.TextView option = shown.findViewById(R.id.first_option);
		assertEquals("Unlock chat", option.getText().toString());
	}

	@Test
	public void textToAVerifiedPartnerGoes() throws Exception {
		PrivateChatView view = openChat("13800000083", true);
		view.messageEdit.setText("hello");
		view.getController().sendText();

		await(() -> !peerGot.isEmpty());
		assertEquals("hello", peerGot.get(0).getContent());
		assertEquals(1, MessageDao.loadChatMessages(view.targetUid, 20).size());
	}

	/** Types the text and taps the shown send button. */
	static void type(UiChating chat, PrivateChatView view, String text) {
		view.messageEdit.setText(text);
		ConversationListTest.layout(chat.getWindow().getDecorView());
		PrivateChatSendTest.tap(view.sendButton);
	}

	/**
	 * Lin (verified, message price 1) greeted Kim, who opens her chat from the greetings: the
	 * config's quota lets three texts reach her, the fourth opens the unlock dialog; with fewer coins
	 * than the config's floor its Unlock chat opens the top-up; with enough, the unlock is charged
	 * and the next text reaches Lin with the unlock's order.
	 */
	@Test
	public void aPricedPartnerTakesTheFreeTextsThenTheUnlockedOnes() throws Exception {
		UiChating chat = openFromConversations("Lin", "Hi Kim", 1);
		PrivateChatView view = (PrivateChatView) chat.getContent();
		for (int i = 1; i <= 3; i++) {
			type(chat, view, "Hello Lin " + i);
			int sent = i;
			await(() -> peerGot.size() == sent);
		}
		type(chat, view, "Are you there?");
		Dialog unlock = ShadowDialog.getLatestDialog();
		assertTrue(unlock.isShowing());
		ConversationListTest.snap(unlock.getWindow().getDecorView(), "unlock-dialog-priced");
		android.widget.TextView option = unlock.findViewById(R.id.first_option);
		assertEquals("Unlock chat", option.getText().toString());
		assertEquals(3, peerGot.size());

		// Kim's coins are below the config's floor: the top-up opens, nothing is charged
		PrivateChatSendTest.tap(option);
		await(() -> ShadowDialog.getLatestDialog() instanceof RechargeDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog topUp = ShadowDialog.getLatestDialog();
		ConversationListTest.snap(topUp.getWindow().getDecorView(), "unlock-top-up");
		assertTrue(server.state.list("chatOrders").isEmpty());

		// a paid recharge credits his coins; the recharge page the top-up opens loads them
		server.state.user(me).put("score", 2001.0);
		PrivateChatSendTest.tap(topUp.findViewById(R.id.action));
		Intent open = shadowOf(chat).getNextStartedActivity();
		Activity recharge = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
		await(() -> UserSession.getStats(false).score == 2001);
		recharge.finish();

		// with enough coins the unlock is charged at Lin's price, and the held text then goes
		PrivateChatSendTest.tap(view.sendButton);
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != unlock && again.isShowing());
		PrivateChatSendTest.tap(again.findViewById(R.id.first_option));
		await(() -> ShadowToast.getLatestToast() != null && ViewTexts.shows(ShadowToast.getLatestToast().getView(), "Chat unlocked"));
		List<JSONObject> orders = server.state.list("chatOrders");
		assertEquals(1, orders.size());
		assertEquals(2000.0, server.state.user(me).getDoubleValue("score"), 0.0);
		PrivateChatSendTest.tap(view.sendButton);
		await(() -> "Are you there?".equals(peerGot.get(peerGot.size() - 1).getContent()));
		ConversationListTest.snap(chat.getWindow().getDecorView(), "chat-unlocked");
		// the service notice's words lie inside its pill, off the screen's edge
		java.util.ArrayList<android.view.View> notice = new java.util.ArrayList<>();
		chat.getWindow().getDecorView().findViewsWithText(notice, "are used up", android.view.View.FIND_VIEWS_WITH_TEXT);
		android.view.View words = notice.get(0), pill = (android.view.View) words.getParent().getParent();
		assertTrue(pill.getLeft() > 0 && words.getLeft() > 0 && words.getRight() < pill.getWidth());
		// charged as PaymentChatHelper.applyPayment marks it: the unlock's order rides on the text
		assertEquals(orders.get(0).getLongValue("id"), ((Number) peerGot.get(peerGot.size() - 1).getRemoteExtension().get("cc_ord")).longValue());
	}
}
