package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.widget.face.EmojiEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Private chat over the IM stand-in: the app's account (logged in through ImClientInit) and a second
 * account on another client of the same stand-in (LocalImClient.newPeer()).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatImTest extends ImPeerTestSupport {
	static final long ME = 30011L, PEER = 40021L;
	PrivateChatView view;
	List<IMMessage> peerGot;

	@Before
	public void setUp() {
		signInWithPeer("chat-user", ME, PEER);
		peerGot = peerMessages();
		idle(100);
		view = new PrivateChatView(activity);
		view.targetUid = PEER;
		view.messages = new ArrayList<>();
		view.messageEdit = new EmojiEditText(activity);
		view.sendAllowed = true;
	}

	@Test
	public void textWithEmojiReachesTheOtherAccount() {
		assertTrue(ImClientInit.getInstance().isOnline());
		view.messageEdit.setText("hi \uD83D\uDE00");
		view.getController().sendText();
		assertEquals(1, view.messages.size());
		assertEquals(1, view.messages.get(0).status);
		assertEquals("hi \uD83D\uDE00", MessageDao.loadChatMessages(PEER, 20).get(0).label);
		assertEquals("", view.messageEdit.getText().toString());
		idle(2000);
		assertEquals(1, peerGot.size());
		assertEquals(String.valueOf(ME), peerGot.get(0).getFromAccount());
		assertEquals("hi \uD83D\uDE00", peerGot.get(0).getContent());
	}
}
