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
import com.torleto.platform.tools.filter.WordFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The chat page's send stops a text holding a word of the config's sensitive filter (its list
 * words3) with a tip, and sends the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatSensitiveWordTest extends ChatPageTestSupport {

	@Before
	public void setUp() throws Exception {
		// The filter loads its words once per process; the other case may have loaded its list.
		Field instance = WordFilter.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Signs in with the config's words3 list, opens the chat with a verified partner, types text and taps send. */
	UiChating openChatAndSend(String words3, String text) throws Exception {
		signIn("13800000091", "chat-user");
		server.state.config.put("sensitiveFilter", JSON.parseObject("{\"words3\":" + words3 + "}"));
		assertTrue((Boolean) ClientConfigLoader.loadAppConfig(true).getTag());
		ImClientInit.getInstance().login();
		JSONObject peer = server.state.addUser("13800000092", "pw");
		peer.put("realStatus", 1);
		long peerId = peer.getLongValue("uid");
		peerOnline(peerId);
		UiChating chat = openChatPage(peerId);
		PrivateChatView view = (PrivateChatView) chat.getContent();
		await(() -> ImClientInit.getInstance().isOnline() && view.targetUser != null);
		ChatPriceRulesTest.type(chat, view, text);
		return chat;
	}

	/** The tip shows, the text stays in the input, and a clean text then reaches the partner. */
	void assertStoppedThenCleanTextGoes(UiChating chat, String text) {
		PrivateChatView view = (PrivateChatView) chat.getContent();
		assertNotNull("no tip shown", ShadowToast.getLatestToast());
		assertTrue(ViewTexts.shows(ShadowToast.getLatestToast().getView(), "This contains a blocked word"));
		assertEquals(text, view.messageEdit.getText().toString());
		ChatPriceRulesTest.type(chat, view, "hello");
		await(() -> peerGot.size() == 1);
		assertEquals("hello", peerGot.get(0).getContent());
	}

	@Test
	public void aListWithAnEmptyEntryStillStopsItsWords() throws Exception {
		assertStoppedThenCleanTextGoes(openChatAndSend("[\"\",\"spam\"]", "cheap Spam here"), "cheap Spam here");
	}

	@Test
	public void aCapitalisedWordLeavesALongerWordOfItsLetterStopped() throws Exception {
		assertStoppedThenCleanTextGoes(openChatAndSend("[\"casino\",\"Cat\"]", "a casino here"), "a casino here");
	}
}
