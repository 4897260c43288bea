package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.torleto.client.app.UserSession;
import com.torleto.client.l.course.FullCourseItem;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.platform.im.CustomAttachment;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.uiBase.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.json.DatabaseHelper;

/**
 * A gift that another user sends (the gift event 100007 that the sender's app builds with
 * CustomAttachment.format) reaches the app's IM client, is kept as a gift message of that chat
 * and shows in the chat page as the received gift.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGiftReceiveTest {
	static final long ME = 30013L, PEER = 40023L;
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
		ChatReceiveTest.idle(200);
	}

	@After
	public void tearDown() {
		DatabaseHelper.closeDatabases();
	}

	@Test
	public void aReceivedGiftIsKeptAndShownInTheChat() {
		FullCourseItem gift = new FullCourseItem();
		gift.id = 3;
		gift.remark = "Heart";
		gift.iconUrl = "";
		gift.stage = 1;
		ChatExtra sent = new ChatExtra();
		sent.rawData = gift;
		peer.sendMessage(MessageBuilder.createCustomMessage(String.valueOf(ME), SessionTypeEnum.P2P,
				CustomAttachment.format(sent)), false);
		for (int i = 0; i < 40 && MessageDao.loadChatMessages(PEER, 20).isEmpty(); i++) {
			ChatReceiveTest.idle(250);
		}
		List<ChatExtra> stored = MessageDao.loadChatMessages(PEER, 20);
		assertEquals(1, stored.size());
		assertEquals(7, stored.get(0).type);

		PrivateChatView view = new PrivateChatView(activity);
		view.targetUid = PEER;
		view.messages = new ArrayList<>();
		view.getController().start();
		assertEquals(1, view.messages.size());
		ChatExtra shown = view.messages.get(0);
		assertEquals(7, shown.type);
		assertEquals("You received a gift", shown.label);
		// the chat row (ChatingAdapter.bindLocationItem) reads the gift back from the stored event
		ImMessageHelper.dispatchMessage(shown);
		assertTrue(shown.rawData instanceof FullCourseItem);
		assertEquals("Heart", ((FullCourseItem) shown.rawData).remark);
	}
}
