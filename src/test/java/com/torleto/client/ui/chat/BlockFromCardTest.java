package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.LocalImClient;
import com.torleto.client.R;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.adapter.message.MessageListAdapter;
import com.torleto.client.widget.dialog.UserCardDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The user card's block button (UserCardDialog2, OrderActions.removeConversation) removes the
 * conversation with that user from the store and from the conversation list that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockFromCardTest extends NoticeTestSupport {
	@Test
	public void blockingFromTheCardRemovesTheConversation() {
		ConversationListTest conversations = new ConversationListTest();
		conversations.server = server;
		LocalImClient[] device = new LocalImClient[1];
		MainTabUI main = conversations.startLoggedIn(() -> device[0] = conversations.sender("13900000025", "Carol"));
		ConversationListTest.send(device[0], "hello you");
		long[] peer = {Long.parseLong(device[0].getAccount())};
		main.findViewById(R.id.main_tab_3).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		RecyclerView list = ConversationListTest.findList(main.getWindow().getDecorView());
		assertNotNull(list);
		MessageListAdapter adapter = (MessageListAdapter) list.getAdapter();
		ConversationListTest.await(() -> adapter.getData().size() == 1);
		assertEquals(peer[0], adapter.getData().get(0).sendTime);

		UserCardDialog2 card = new UserCardDialog2(main);
		card.setUser(peer[0]);
		card.show();
		card.findViewById(R.id.btn_block).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		assertEquals(0, adapter.getData().size());
		assertTrue(MessageDao.loadChatMessages(peer[0], 20).isEmpty());
		assertTrue(!card.isShowing());
	}
}
