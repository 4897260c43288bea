package com.torleto.client.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torleto.client.app.UserSession;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.platform.im.ImMessageHelper2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;
import app.json.DatabaseHelper;

/**
 * The conversation list's store: messages kept by MessageDao give one row per chat with the last
 * message and its unread count; deleting a chat (the list's delete and clear all) removes it; the
 * chat page's pull for older messages counts what is left to page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationStoreTest {

	@Before
	public void setUp() {
		AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
		UserSession.userName = "store-user";
	}

	@After
	public void tearDown() {
		DatabaseHelper.closeDatabases();
	}

	private static ChatExtra message(long chatId, String text, int status, long at) {
		ChatExtra msg = ImMessageHelper2.buildMessage(chatId, text);
		msg.retry = 1; // int3 > 0: a chat of the main list
		msg.status = status; // 5: received and unread
		msg.level = status == 5 ? 1 : 0;
		msg.uid = at;
		MessageDao.saveMessage(msg);
		return msg;
	}

	private static ChatExtra rowOf(List<ChatExtra> rows, long chatId) {
		for (ChatExtra row : rows) {
			if (row.sendTime == chatId) return row;
		}
		return null;
	}

	@Test
	public void listShowsLastMessageAndUnreadCountThenDeleteRemovesTheChat() {
		message(1001L, "hello [smile]", 6, 100L);
		message(1001L, "are you there?", 5, 110L);
		ChatExtra last = message(1001L, "see you", 5, 120L);
		message(2002L, "hi", 6, 105L);

		ArrayList<ChatExtra> rows = MessageDao.loadChatList();
		ChatExtra first = rowOf(rows, 1001L);
		assertNotNull(first);
		assertEquals("see you", first.label);
		assertEquals(120L, first.uid);
		assertEquals(2, first.priority);
		assertEquals(last.serverId, first.serverId);
		ChatExtra second = rowOf(rows, 2002L);
		assertNotNull(second);
		assertEquals(0, second.priority);

		// pull for older messages: two are older than the newest one
		assertEquals(2, MessageDao.countOlderMessages(1001L, last.serverId));

		assertTrue(MessageDao.deleteByChat(1001L, UserSession.isSpecialUser(1001L)));
		rows = MessageDao.loadChatList();
		assertEquals(null, rowOf(rows, 1001L));
		assertNotNull(rowOf(rows, 2002L));
		assertEquals(0, MessageDao.countOlderMessages(1001L, 0L));
		assertFalse(MessageDao.deleteByChat(1001L, false));
	}
}
