package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.json.DatabaseHelper;
import appserver.ApiServer;

/**
 * The chat price rules as the chat page applies them once the partner's details have loaded: a
 * conversation with a partner whose real name is not verified, and that is not unlocked, stops a
 * text with the unlock dialog; with a verified partner the text goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatPriceRulesTest {
	ApiServer server;
	long me;
	final List<IMMessage> peerGot = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0).useAsAppHost();
		me = server.state.addUser("13800000081", "pw").getLongValue("uid");
		UserSession.userName = "chat-user";
		UserSession.setSession(me, server.state.login(me), "secret");
		ImClientInit.getInstance().login2();
	}

	@After
	public void tearDown() {
		DatabaseHelper.closeDatabases();
		server.stop();
	}

	static void await(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	PrivateChatView openChat(String phone, boolean verified) {
		com.alibaba.fastjson.JSONObject peer = server.state.addUser(phone, "pw");
		if (verified) {
			peer.put("realStatus", 1);
		}
		long peerId = peer.getLongValue("uid");
		LocalImClient client = LocalImClient.newPeer();
		client.login(new LoginInfo(String.valueOf(peerId), server.state.login(peerId))).setCallback(null);
		client.observeReceiveMessage(peerGot::addAll, true);
		BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
		TagNavigator.openTag(from, ServerTag.open_chat, IntentFactory.intentForId(peerId));
		Intent intent = shadowOf(from).getNextStartedActivity();
		UiChating activity = Robolectric.buildActivity(UiChating.class, intent).setup().get();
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
