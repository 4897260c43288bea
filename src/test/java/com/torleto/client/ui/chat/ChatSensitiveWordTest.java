package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.ui.activity.UiChating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat page's send stops a text holding a word of the config's sensitive filter (its list
 * words3) with a tip, and sends the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatSensitiveWordTest extends ChatPageTestSupport {

	@Test
	public void aListWithAnEmptyEntryStillStopsItsWords() throws Exception {
		signIn("13800000091", "chat-user");
		server.state.config.put("sensitiveFilter", JSON.parseObject("{\"words3\":[\"\",\"spam\"]}"));
		assertTrue((Boolean) ClientConfigLoader.loadAppConfig(true).getTag());
		ImClientInit.getInstance().login();
		JSONObject peer = server.state.addUser("13800000092", "pw");
		peer.put("realStatus", 1);
		long peerId = peer.getLongValue("uid");
		peerOnline(peerId);
		UiChating chat = openChatPage(peerId);
		PrivateChatView view = (PrivateChatView) chat.getContent();
		await(() -> ImClientInit.getInstance().isOnline() && view.targetUser != null);

		ChatPriceRulesTest.type(chat, view, "cheap Spam here");
		assertNotNull("no tip shown", ShadowToast.getLatestToast());
		assertTrue(ViewTexts.shows(ShadowToast.getLatestToast().getView(), "This contains a blocked word"));
		assertEquals("cheap Spam here", view.messageEdit.getText().toString());
		ChatPriceRulesTest.type(chat, view, "hello");
		await(() -> peerGot.size() == 1);
		assertEquals("hello", peerGot.get(0).getContent());
	}
}
