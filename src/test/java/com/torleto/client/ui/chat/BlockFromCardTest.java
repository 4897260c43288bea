package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torleto.client.R;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.widget.dialog.UserCardDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The user card's block button (UserCardDialog2, OrderActions.removeConversation) removes the
 * conversation with that user from the store. The chat is reached from the launcher through the
 * conversation list; the card is shown over it as the profile's talk button shows it (the profile
 * page itself lays its buttons out at no height yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlockFromCardTest extends ChatPageTestSupport {
	@Test
	public void blockingFromTheCardRemovesTheConversation() throws Exception {
		UiChating chat = openFromConversations("Carol", "hello you");
		long carol = ((PrivateChatView) chat.getContent()).targetUid;
		assertTrue(!MessageDao.loadChatMessages(carol, 20).isEmpty());

		UserCardDialog2 card = new UserCardDialog2(chat);
		card.setUser(carol);
		card.show();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View block = card.findViewById(R.id.btn_block);
		ConversationListTest.snap(card.getWindow().getDecorView(), "user_card");
		ConversationListTest.assertPressable(block);
		assertEquals("Delete chat", ((android.widget.TextView) block).getText().toString());
		block.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		assertTrue(MessageDao.loadChatMessages(carol, 20).isEmpty());
		assertTrue(!card.isShowing());
	}
}
