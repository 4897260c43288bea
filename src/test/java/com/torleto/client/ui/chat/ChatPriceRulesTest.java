package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.torleto.client.R;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.activity.UiChating;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The chat price rules as the chat page applies them once the partner's details have loaded: a
 * conversation with a partner whose real name is not verified, and that is not unlocked, stops a
 * text with the unlock dialog; with a verified partner the text goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ChatPriceRulesTest extends ChatPageTestSupport {
	@Before
	public void setUp() throws Exception {
		signIn("13800000081", "chat-user");
		ImClientInit.getInstance().login2();
	}

	PrivateChatView openChat(String phone, boolean verified) {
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
	public void textToAnUnverifiedPartnerIsStoppedWithTheUnlockDialog() {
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
	public void textToAVerifiedPartnerGoes() {
		PrivateChatView view = openChat("13800000083", true);
		view.messageEdit.setText("hello");
		view.getController().sendText();

		await(() -> !peerGot.isEmpty());
		assertEquals("hello", peerGot.get(0).getContent());
		assertEquals(1, MessageDao.loadChatMessages(view.targetUid, 20).size());
	}
}
