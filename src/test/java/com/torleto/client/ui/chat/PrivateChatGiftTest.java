package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.entity.course.CourseItem;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.ui.activity.UiChating;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The chat page (open_chat) sends a gift picked in its gift dialog and resends it from the combo
 * button, and shows it when opened again; a touch of its message list closes the open emoji/menu panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrivateChatGiftTest extends ChatPageTestSupport {
	long peerId;
	UiChating activity;
	PrivateChatView view;

	@Before
	public void setUp() throws Exception {
		signIn("13800000081", "gift-user");
		peerId = server.state.addUser("13800000082", "pw").getLongValue("uid");
		// the own profile as the password login stores it
		UserDetail self = new UserDetail();
		self.userId = me;
		self.nickname = "gift-user";
		UserProfileDao.saveProfile(self);
		ImClientInit.getInstance().login();
		peerOnline(peerId);
		activity = openChatPage(peerId);
		view = (PrivateChatView) activity.getContent();
		await(() -> ImClientInit.getInstance().isOnline() && view.targetUser != null && view.selfUser != null);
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
		// the chat opened again binds its stored gift rows
		View again = openChatPage(peerId).getWindow().getDecorView();
		await(() -> {
			ConversationListTest.layout(again);
			return ViewTexts.shows(again, "You sent a gift");
		});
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
