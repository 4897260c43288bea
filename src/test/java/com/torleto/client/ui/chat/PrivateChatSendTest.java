package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.torleto.client.app.UserSession;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.face.EmojiEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.json.DatabaseHelper;

/**
 * PrivateChatView's send button goes through the ChatController that the view makes: text with
 * emoji is sent, shown with its send state and stored; blank text is not sent; a chat that the
 * price rules have not opened yet is stopped with the unlock dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrivateChatSendTest {
	static final long PEER = 40021L;
	PrivateChatView view;

	@Before
	public void setUp() {
		UserSession.userName = "chat-user";
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		view = new PrivateChatView(activity);
		view.targetUid = PEER;
		view.messages = new ArrayList<>();
		view.messageEdit = new EmojiEditText(activity);
	}

	@After
	public void tearDown() {
		DatabaseHelper.closeDatabases();
	}

	@Test
	public void textWithEmojiIsSentShownAndStored() {
		view.sendAllowed = true;
		view.messageEdit.setText("hi \uD83D\uDE00");
		view.getController().sendText();
		assertEquals(1, view.messages.size());
		assertEquals(1, view.messages.get(0).status);
		assertEquals("hi \uD83D\uDE00", MessageDao.loadChatMessages(PEER, 20).get(0).label);
		assertEquals("", view.messageEdit.getText().toString());
	}

	@Test
	public void chatNotOpenedByThePriceRulesIsStopped() {
		view.sendAllowed = false;
		view.messageEdit.setText("hello");
		view.getController().sendText();
		assertEquals(0, view.messages.size());
		assertEquals(0, MessageDao.loadChatMessages(PEER, 20).size());
		Dialog shown = ShadowDialog.getLatestDialog();
		assertNotNull(shown);
		assertTrue(shown.isShowing());
		assertEquals("hello", view.messageEdit.getText().toString());
	}

	@Test
	public void blankTextIsNotSent() {
		view.sendAllowed = true;
		view.messageEdit.setText("   ");
		view.getController().sendText();
		assertEquals(0, view.messages.size());
		assertEquals(0, MessageDao.loadChatMessages(PEER, 20).size());
	}
}
