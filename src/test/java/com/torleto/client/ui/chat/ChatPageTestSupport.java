package com.torleto.client.ui.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torleto.client.app.UserSession;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;

import org.junit.After;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.json.DatabaseHelper;
import appserver.ApiServer;

/**
 * What the chat page tests share (ChatPageMediaTest, ChatPriceRulesTest, PrivateChatGiftTest,
 * PrivateChatMenuTest): the server stand-in with the app's user signed in, the partner's IM device,
 * and the chat page opened as the server tag open_chat opens it.
 */
public abstract class ChatPageTestSupport {
	ApiServer server;
	long me;
	final List<IMMessage> peerGot = new ArrayList<>();

	/** Starts the server stand-in and signs the app's user in (the IM login follows in each set-up). */
	void signIn(String phone, String name) throws Exception {
		server = ApiServer.start(0).useAsAppHost();
		me = server.state.addUser(phone, "pw").getLongValue("uid");
		UserSession.userName = name;
		UserSession.setSession(me, server.state.login(me), "secret");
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

	/** The partner's device on the IM service; what it receives is kept in peerGot. */
	void peerOnline(long peerId) {
		LocalImClient peer = LocalImClient.newPeer();
		peer.login(new LoginInfo(String.valueOf(peerId), server.state.login(peerId))).setCallback(null);
		peer.observeReceiveMessage(peerGot::addAll, true);
	}

	/** Whether the chat page has loaded its partner's profile (which its call and gift menus read). */
	public static boolean partnerLoaded(UiChating chat) {
		return ((PrivateChatView) chat.getContent()).targetUser != null;
	}

	/** Opens the conversation with peerId as the server tag open_chat does. */
	public static UiChating openChatPage(long peerId) {
		BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
		TagNavigator.openTag(from, ServerTag.open_chat, IntentFactory.intentForId(peerId));
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(UiChating.class, intent).setup().get();
	}
}
