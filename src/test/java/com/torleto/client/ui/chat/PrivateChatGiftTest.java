package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.l.course.CourseItem;
import com.torleto.client.message.call.ChatExtra;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.json.DatabaseHelper;
import appserver.ApiServer;

/**
 * The chat page (open_chat) sends a gift picked in its gift dialog and resends it from the combo
 * button; a touch of its message list closes the open emoji/menu panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrivateChatGiftTest {
	ApiServer server;
	long me, peerId;
	UiChating activity;
	PrivateChatView view;
	final List<IMMessage> peerGot = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0).useAsAppHost();
		me = server.state.addUser("13800000081", "pw").getLongValue("uid");
		peerId = server.state.addUser("13800000082", "pw").getLongValue("uid");
		UserSession.userName = "gift-user";
		UserSession.setSession(me, server.state.login(me), "secret");
		// the own profile as the password login stores it
		UserDetail self = new UserDetail();
		self.userId = me;
		self.nickname = "gift-user";
		UserProfileDao.saveProfile(self);
		ImClientInit.getInstance().login2();
		LocalImClient peer = LocalImClient.newPeer();
		peer.login(new LoginInfo(String.valueOf(peerId), server.state.login(peerId))).setCallback(null);
		peer.observeReceiveMessage(peerGot::addAll, true);
		BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
		TagNavigator.openTag(from, ServerTag.open_chat, IntentFactory.intentForId(peerId));
		Intent intent = shadowOf(from).getNextStartedActivity();
		activity = Robolectric.buildActivity(UiChating.class, intent).setup().get();
		view = (PrivateChatView) activity.getContent();
		await(() -> ImClientInit.getInstance().isOnline() && view.targetUser != null && view.selfUser != null);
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

	@Test
	public void giftIsSentAndResentFromTheCombo() {
		JSONObject user = server.state.user(me);
		user.put("score", 100.0);
		// the gift as the gift dialog hands it to the page: 2 "Heart"s (server price 10)
		CourseItem gift = new CourseItem();
		gift.id = 2;
		gift.stock = 10;
		gift.stage = 2;
		gift.sold = 1;
		view.giftComboLayout.bind(gift);
		View send = view.giftComboLayout.findViewById(R.id.image_send);
		List<JSONObject> sent = server.state.list("sentGifts");

		send.performClick();
		await(() -> sent.size() == 1 && giftMessages() == 1);
		send.performClick();
		await(() -> sent.size() == 2 && giftMessages() == 2);

		assertEquals(peerId, sent.get(1).getLongValue("toUid"));
		assertEquals(2, sent.get(1).getIntValue("count"));
		assertEquals(60.0, user.getDoubleValue("score"), 0.001);
		assertEquals("x6", ((android.widget.TextView) view.giftComboLayout.findViewById(R.id.combo_count)).getText().toString());
	}

	@Test
	public void refusedGiftIsToldAndNotSent() {
		server.state.user(me).put("score", 0.0);
		CourseItem gift = new CourseItem();
		gift.id = 3;
		gift.stock = 100;
		gift.stage = 1;
		view.giftComboLayout.bind(gift);
		view.giftComboLayout.findViewById(R.id.image_send).performClick();
		await(() -> ShadowToast.getLatestToast() != null);

		assertEquals(activity.getString(2131690238), ShadowToast.getTextOfLatestToast());
		assertTrue(server.state.list("sentGifts").isEmpty());
		assertEquals(0, giftMessages());
	}

	int giftMessages() {
		int n = 0;
		for (ChatExtra m : MessageDao.loadChatMessages(peerId, 20)) {
			if (m.type == 7) n++;
		}
		return n;
	}

	@Test
	public void touchOfTheListClosesThePanel() {
		view.keyboardLayout.setVisibility(View.VISIBLE);
		long t = SystemClock.uptimeMillis();
		view.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, view.keyboardLayout.getVisibility());
	}
}
