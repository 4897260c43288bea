package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.ui.activity.UiChating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A reply that the partner sends from their own IM device while the chat page is open shows in
 * its message list, also while the input bar's menu panel is open; each reply is stored and shown once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatReceiveTest extends ChatPageTestSupport {
	@Test
	public void thePartnersReplyShowsWhileTheMenuPanelIsOpen() throws Exception {
		UiChating chat = openFromConversations("Alice", "hello there");
		PrivateChatView view = (PrivateChatView) chat.getContent();
		View screen = chat.getWindow().getDecorView();
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		PrivateChatSendTest.tap(view.menuButton);
		for (int i = 0; i < 3; i++) {
			ConversationListTest.layout(screen);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		ConversationListTest.snap(screen, "chat-menu");
		assertTrue(view.menuLayout.isShown());
		assertTrue(ViewTexts.shows(view.menuLayout, chat.getString(2131689645)));
		partner.sendMessage(MessageBuilder.createTextMessage(String.valueOf(me), SessionTypeEnum.P2P, "still there?"), false);
		await(() -> {
			ConversationListTest.layout(screen);
			return ViewTexts.shows(view.recyclerView, "still there?");
		});
		ConversationListTest.snap(screen, "chat-menu-reply");
		View reply = null;
		for (int i = 0; i < view.recyclerView.getChildCount(); i++) {
			if (ViewTexts.shows(view.recyclerView.getChildAt(i), "still there?")) {
				reply = view.recyclerView.getChildAt(i);
			}
		}
		assertTrue(reply.getBottom() > 0 && reply.getTop() < view.recyclerView.getHeight());
		assertTrue(view.menuLayout.isShown());

		// each reply is stored and shown once (the app's receive path stores it, the page shows it)
		long partnerId = Long.parseLong(partner.getAccount());
		for (String text : new String[]{"still there?", "are you busy?", "see you"}) {
			if (!text.equals("still there?")) {
				partner.sendMessage(MessageBuilder.createTextMessage(String.valueOf(me), SessionTypeEnum.P2P, text), false);
				await(() -> {
					ConversationListTest.layout(screen);
					return ViewTexts.shows(view.recyclerView, text);
				});
			}
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(text, 1, MessageDao.loadChatMessages(partnerId, 20).stream().filter(m -> text.equals(m.label)).count());
			assertEquals(text, 1, view.messages.stream().filter(m -> text.equals(m.label)).count());
		}
		ConversationListTest.snap(screen, "chat-replies");
	}
}
