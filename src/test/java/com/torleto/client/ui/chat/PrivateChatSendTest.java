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
 * PrivateChatView's send button goes through the ChatController that the view makes: blank text
 * is not sent and nothing is stored.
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
	public void blankTextIsNotSent() {
		view.sendAllowed = true;
		view.messageEdit.setText("   ");
		view.getController().sendText();
		assertEquals(0, view.messages.size());
		assertEquals(0, MessageDao.loadChatMessages(PEER, 20).size());
	}
}
