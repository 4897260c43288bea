package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.face.EmojiEditText;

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
 * Private chat over the IM stand-in: the app's account (logged in through ImClientInit) and a second
 * account on another client of the same stand-in (LocalImClient.newPeer()).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatImTest {
	static final long ME = 30011L, PEER = 40021L;
	PrivateChatView view;
	LocalImClient peer;
	final List<IMMessage> peerGot = new ArrayList<>();

	@Before
	public void setUp() {
		UserSession.userName = "chat-user";
		UserSession.setSession(ME, "token", "secret");
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		ImClientInit.getInstance().login2();
		peer = LocalImClient.newPeer();
		peer.login(new LoginInfo(String.valueOf(PEER), "peer-secret")).setCallback(null);
		peer.observeReceiveMessage(new Observer<List<IMMessage>>() {
			public void onEvent(List<IMMessage> list) {
				peerGot.addAll(list);
			}
		}, true);
		idle(100);
		view = new PrivateChatView(activity);
		view.targetUid = PEER;
		view.messages = new ArrayList<>();
		view.messageEdit = new EmojiEditText(activity);
		view.sendAllowed = true;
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
	public void textWithEmojiReachesTheOtherAccount() {
		assertTrue(ImClientInit.getInstance().isOnline());
		view.messageEdit.setText("hi \uD83D\uDE00");
		view.getController().sendText();
		assertEquals(1, view.messages.size());
		assertEquals(1, view.messages.get(0).status);
		assertEquals("hi \uD83D\uDE00", MessageDao.loadChatMessages(PEER, 20).get(0).label);
		idle(2000);
		assertEquals(1, peerGot.size());
		assertEquals(String.valueOf(ME), peerGot.get(0).getFromAccount());
		assertEquals("hi \uD83D\uDE00", peerGot.get(0).getContent());
	}
}
