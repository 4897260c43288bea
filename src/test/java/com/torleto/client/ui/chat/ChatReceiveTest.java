package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.storage.MessageDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A message that another account sends reaches the app's IM client, goes through MessageProcessor
 * into the store as an unread conversation, and opening the chat clears that count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatReceiveTest extends ImPeerTestSupport {
	static final long ME = 30012L, PEER = 40022L;

	@Before
	public void setUp() {
		signInWithPeer("chat-user", ME, PEER);
		idle(200);
	}

	@Test
	public void receivedMessageIsStoredUnreadAndOpeningTheChatReadsIt() {
		peer.sendMessage(MessageBuilder.createTextMessage(String.valueOf(ME), SessionTypeEnum.P2P, "hello there"), false);
		for (int i = 0; i < 40 && MessageDao.loadChatMessages(PEER, 20).isEmpty(); i++) {
			idle(250);
		}
		List<ChatExtra> stored = MessageDao.loadChatMessages(PEER, 20);
		assertEquals(1, stored.size());
		assertEquals("hello there", stored.get(0).label);
		assertEquals(1, MessageDao.countPendingByChat(PEER));

		PrivateChatView view = new PrivateChatView(activity);
		view.targetUid = PEER;
		view.messages = new ArrayList<>();
		view.getController().start();
		assertEquals(1, view.messages.size());
		assertEquals(0, MessageDao.countPendingByChat(PEER));
	}
}
