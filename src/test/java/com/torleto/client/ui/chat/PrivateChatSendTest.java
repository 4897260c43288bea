package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torleto.client.R;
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
 * The chat page as a user reaches it (launcher, messages tab, greetings, the partner's row): the
 * title and the partner's bar show who the chat is with; typed text and a face from the emoji panel
 * reach the partner's own IM device; a blank message offers no send button and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateChatSendTest extends ChatPageTestSupport {

	static void tap(View v) {
		ConversationListTest.assertPressable(v);
		v.performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	static GridView firstGrid(View v) {
		if (v instanceof GridView && v.isShown()) {
			return (GridView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView found = firstGrid(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** With the list at its end, the newest message is drawn whole above the gift button over the list's bottom right. */
	static void assertNewestAboveTheGiftButton(View screen, PrivateChatView view) {
		androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.chat_page_list);
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		ConversationListTest.layout(screen);
		View newest = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
		View gift = screen.findViewById(R.id.chat_page_gift_combo);
		int[] a = new int[2], b = new int[2];
		newest.getLocationOnScreen(a);
		gift.getLocationOnScreen(b);
		assertTrue(gift.isShown());
		assertTrue("newest ends at " + (a[1] + newest.getHeight()) + ", the gift button starts at " + b[1], a[1] + newest.getHeight() <= b[1]);
	}

	/** The row showing text has its message beside its avatar (after it when received, before it when sent), clear of it and of the screen's edges. */
	static void assertBesideTheAvatar(androidx.recyclerview.widget.RecyclerView list, String text, boolean sent) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView message = list.getChildAt(i).findViewById(R.id.msg_content_text);
			if (message == null || !text.contentEquals(message.getText()))
				continue;
			View avatar = list.getChildAt(i).findViewById(R.id.msg_avatar);
			int[] a = new int[2], m = new int[2];
			avatar.getLocationOnScreen(a);
			message.getLocationOnScreen(m);
			ConversationListTest.assertPressable(avatar);
			assertTrue(message.isShown() && m[0] > 0 && m[0] + message.getWidth() < list.getWidth());
			assertTrue(text, sent ? m[0] + message.getWidth() < a[0] : m[0] > a[0] + avatar.getWidth());
			return;
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void textAndAFaceReachThePartnerAndABlankMessageIsNotSent() throws Exception {
		UiChating chat = openFromConversations("Alice", "hello there");
		PrivateChatView view = (PrivateChatView) chat.getContent();
		View screen = chat.getWindow().getDecorView();
		ConversationListTest.snap(screen, "chat");
		assertEquals("Alice", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
		assertTrue(ViewTexts.shows(view.userInfoBar, "Alice"));
		assertTrue(view.userInfoBar.getHeight() < 1280 / 6);
		assertTrue(ViewTexts.shows(screen, "hello there"));

		view.messageEdit.setText("   ");
		ConversationListTest.snap(screen, "chat-blank");
		assertFalse(view.sendButton.isShown());
		assertEquals(1, MessageDao.loadChatMessages(view.targetUid, 20).size());

		view.messageEdit.setText("hi Alice");
		// the send button shows in place of the menu button once there is text
		ConversationListTest.snap(screen, "chat-typed");
		tap(view.sendButton);
		await(() -> peerGot.size() == 1);
		assertEquals("hi Alice", peerGot.get(0).getContent());
		assertEquals("", view.messageEdit.getText().toString());
		ConversationListTest.layout(screen);
		ConversationListTest.snap(screen, "chat-replied");
		assertBesideTheAvatar(screen.findViewById(R.id.chat_page_list), "hello there", false);
		assertBesideTheAvatar(screen.findViewById(R.id.chat_page_list), "hi Alice", true);
		// the partner's lines fill the list, so that the own messages end at its bottom
		for (int i = 0; i < 14; i++)
			ConversationListTest.send(partner, "line " + i);
		await(() -> view.messages.size() >= 16);

		tap(view.faceButton);
		for (int i = 0; i < 3; i++) {
			ConversationListTest.layout(screen);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		ConversationListTest.snap(screen, "chat-faces");
		GridView faces = firstGrid(view.faceLayout);
		View face = faces.getChildAt(0);
		ConversationListTest.assertPressable(face);
		faces.performItemClick(face, 0, faces.getItemIdAtPosition(0));
		String typed = view.messageEdit.getFaceText();
		assertFalse(typed.isEmpty());
		ConversationListTest.layout(screen);
		tap(view.sendButton);
		await(() -> peerGot.size() == 2);
		assertEquals(typed, peerGot.get(1).getContent());
		assertNewestAboveTheGiftButton(screen, view);
		ConversationListTest.snap(screen, "chat-sent");
	}
}
