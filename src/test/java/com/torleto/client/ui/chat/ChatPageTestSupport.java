package com.torleto.client.ui.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.SystemUsers;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.json.DatabaseHelper;
import appserver.ApiServer;

/**
 * What the chat page tests share (ChatPageMediaTest, ChatPriceRulesTest, PrivateChatGiftTest,
 * PrivateChatMenuTest; PrivateChatSendTest, ChatReceiveTest and BlockFromCardTest reach the page
 * from the launcher): the server stand-in with the app's user signed in, the partner's IM device,
 * and the chat page opened as the server tag open_chat opens it, or as a user opens it from the
 * conversation list (one such test a class: the app keeps its host and IM client in static state).
 */
public abstract class ChatPageTestSupport {
	ApiServer server;
	long me;
	/** The partner's own IM device (openFromConversations, peerOnline). */
	LocalImClient partner;
	final List<IMMessage> peerGot = new ArrayList<>();

	/** Starts the server stand-in and signs the app's user in (the IM login follows in each set-up). */
	void signIn(String phone, String name) throws Exception {
		server = ApiServer.start(0).useAsAppHost();
		me = server.state.addUser(phone, "pw").getLongValue("uid");
		UserSession.userName = name;
		UserSession.setSession(me, server.state.login(me), "secret");
	}

	@After
	public void tearDown() throws InterruptedException {
		com.torleto.client.ServerTestSupport.stopTimedTasks();
		DatabaseHelper.closeDatabases();
		if (server != null) {
			server.stop();
		}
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
		partner = peer;
	}

	/** Whether the chat page has loaded its partner's profile (which its call and gift menus read). */
	public static boolean partnerLoaded(UiChating chat) {
		return ((PrivateChatView) chat.getContent()).targetUser != null;
	}

	/**
	 * Signs in through the app's own login from the launcher (ConversationListTest.startLoggedIn),
	 * has the partner write first from their own IM device, and opens the chat as a user does: the
	 * messages tab, its greetings row, then the partner's row. What the partner receives is kept in
	 * peerGot.
	 */
	UiChating openFromConversations(String partnerName, String greeting) throws Exception {
		return openFromConversations(partnerName, greeting, 0);
	}

	/** As openFromConversations, with the partner's message price (chatCharge) set as her Call settings keep it. */
	UiChating openFromConversations(String partnerName, String greeting, int messagePrice) throws Exception {
		server = ApiServer.start(0).useAsAppHost();
		ConversationListTest conversations = new ConversationListTest();
		conversations.server = server;
		LocalImClient[] device = new LocalImClient[1];
		MainTabUI main = conversations.startLoggedIn(() -> device[0] = conversations.sender("13900000031", partnerName));
		me = UserSession.userId;
		partner = device[0];
		// a partner with a verified identity, whom the price rules let anyone write to
		server.state.user(Long.parseLong(partner.getAccount())).put("realStatus", 1);
		server.state.user(Long.parseLong(partner.getAccount())).put("chatCharge", messagePrice);
		partner.observeReceiveMessage(peerGot::addAll, true);
		ConversationListTest.send(partner, greeting);
		await(() -> com.torleto.client.call.CallStats.audioCount == 1 && ConversationListTest.named(partner, partnerName));
		main.findViewById(R.id.main_tab_3).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		RecyclerView list = ConversationListTest.findList(main.getWindow().getDecorView());
		String greetings = SystemUsers.getName(73L);
		await(() -> {
			ConversationListTest.layout(main.getWindow().getDecorView());
			return ViewTexts.shows(list, greetings);
		});
		BaseActivity folded = ConversationListTest.open(main, ConversationListTest.row(list, greetings), BaseActivity.class);
		RecyclerView senders = ConversationListTest.findList(folded.getWindow().getDecorView());
		await(() -> {
			ConversationListTest.layout(folded.getWindow().getDecorView());
			return ViewTexts.shows(senders, partnerName);
		});
		UiChating chat = ConversationListTest.open(folded, ConversationListTest.row(senders, partnerName), UiChating.class);
		PrivateChatView view = (PrivateChatView) chat.getContent();
		await(() -> view.targetUser != null);
		return chat;
	}

	/** Opens the input bar's menu panel and taps its shown entry with the given label. */
	static void tapMenuEntry(UiChating activity, PrivateChatView view, String label) {
		// the page fills its menu a second after it opens
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		ConversationListTest.layout(activity.getWindow().getDecorView());
		ConversationListTest.assertPressable(view.menuButton);
		view.menuButton.performClick();
		// the menu builds its pages again when its size changes, and they show after the next layout
		for (int tries = 0; tries < 10; tries++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			ConversationListTest.layout(activity.getWindow().getDecorView());
			GridView grid = PrivateChatSendTest.firstGrid(view.menuLayout);
			for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
				TextView text = grid.getChildAt(i).findViewById(R.id.tv_text);
				if (label.contentEquals(text.getText())) {
					ConversationListTest.assertPressable(grid.getChildAt(i));
					grid.performItemClick(grid.getChildAt(i), i, i);
					return;
				}
			}
		}
		throw new AssertionError("no menu entry " + label);
	}

	/** Opens the conversation with peerId as the server tag open_chat does. */
	public static UiChating openChatPage(long peerId) {
		BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
		TagNavigator.openTag(from, ServerTag.open_chat, IntentFactory.intentForId(peerId));
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(UiChating.class, intent).setup().get();
	}
}
