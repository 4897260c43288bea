package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.torleto.client.app.UserSession;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.uiBase.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.json.DatabaseHelper;

/**
 * A message that another account sends reaches the app's IM client, goes through MessageProcessor
 * into the store as an unread conversation, and opening the chat clears that count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatReceiveTest {
	static final long ME = 30012L, PEER = 40022L;
	BaseActivity activity;
	LocalImClient peer;

	@Before
	public void setUp() {
		UserSession.userName = "chat-user";
		UserSession.setSession(ME, "token", "secret");
		activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		ImClientInit.getInstance().login2();
		peer = LocalImClient.newPeer();
		peer.login(new LoginInfo(String.valueOf(PEER), "peer-secret")).setCallback(null);
		idle(200);
	}

	@After
	public void tearDown() {
		DatabaseHelper.closeDatabases();
	}

	static void idle(int ms) {
		for (int i = 0; i < ms / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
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
