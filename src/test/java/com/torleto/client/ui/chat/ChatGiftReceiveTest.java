package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.torleto.client.entity.course.FullCourseItem;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.platform.im.CustomAttachment;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.adapter.message.ChatingAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A gift that another user sends (the gift event 100007 that the sender's app builds with
 * CustomAttachment.format) reaches the app's IM client, is kept as a gift message of that chat
 * and shows in the chat page as the received gift.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGiftReceiveTest extends ImPeerTestSupport {
	static final long ME = 30013L, PEER = 40023L;

	@Before
	public void setUp() {
		signInWithPeer("chat-user", ME, PEER);
		idle(200);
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
			idle(250);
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

	/** A gift row's resend marker pair makes a link of the marked words only. */
	@Test
	public void aGiftRowLinksOnlyTheWordsInItsMarkers() {
		ChatExtra gift = new ChatExtra();
		gift.type = 7;
		gift.level = 1;
		gift.sendTime = PEER;
		gift.label = "Thanks! gift_resendSend one back/gift_resend Enjoy.";
		ArrayList<ChatExtra> rows = new ArrayList<>();
		rows.add(gift);
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(new ChatingAdapter(activity, rows, false, false, false));

		TextView content = NoticeTestSupport.firstRow(list).findViewById(com.torleto.client.R.id.msg_content_text);
		Spanned text = (Spanned) content.getText();
		assertEquals("Thanks! Send one back Enjoy.", text.toString());
		ChatingAdapter.ActionSpan[] links = text.getSpans(0, text.length(), ChatingAdapter.ActionSpan.class);
		assertEquals(1, links.length);
		assertEquals("Send one back", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
	}
}
