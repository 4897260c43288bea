package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.torleto.client.l.media.MediaAttachment;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The chat page that the app opens for a conversation (open_chat: UiChating holding PrivateChatView)
 * sends a picked picture and a recorded voice message to the other account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ChatPageMediaTest extends ChatPageTestSupport {
	long peerId;
	UiChating activity;
	PrivateChatView view;

	@Before
	public void setUp() throws Exception {
		signIn("13800000071", "chat-user");
		peerId = server.state.addUser("13800000072", "pw").getLongValue("uid");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ImClientInit.getInstance().login2();
		peerOnline(peerId);
		activity = openChatPage(peerId);
		view = (PrivateChatView) activity.getContent();
		// the price rules apply once the partner's details have loaded; this conversation is opened
		await(() -> ImClientInit.getInstance().isOnline() && view.targetUser != null);
		view.sendAllowed = true;
	}

	ChatExtra stored() {
		List<ChatExtra> list = MessageDao.loadChatMessages(peerId, 20);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/**
	 * The partner got the message and the app's IM status path (MessageProcessor, on its bridge
	 * thread) stored the file's uploaded url: the send is over before the test closes the stores.
	 */
	boolean sentAndStored() {
		ChatExtra last = stored();
		return !peerGot.isEmpty() && last != null && last.attachment != null && last.attachment.url != null;
	}

	@Test
	public void pickedPictureIsSent() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tapMenuEntry(activity, view, activity.getString(2131689838));
		Intent pick = shadowOf(activity).getNextStartedActivity();
		ImageSelectSession session = ImageSelectSession.getInstance(pick.getIntExtra("pick_instance_id", 0));
		MediaAttachment media = new MediaAttachment();
		media.filePath = file.getPath();
		session.setSelected(0, media, true);
		shadowOf(activity).receiveResult(pick, 1004, new Intent());

		await(this::sentAndStored);
		assertEquals(MsgTypeEnum.image, peerGot.get(0).getMsgType());
		assertEquals(1, view.messages.size());
		assertEquals(1, stored().type);
		PrivateChatSendTest.assertNewestAboveTheGiftButton(activity.getWindow().getDecorView(), view);
		ConversationListTest.snap(activity.getWindow().getDecorView(), "chat-picture-sent");
	}

	@Test
	public void recordedVoiceIsSent() {
		// the input bar's voice button switches the keyboard panel to the hold-to-talk panel
		ConversationListTest.layout(activity.getWindow().getDecorView());
		ConversationListTest.assertPressable(view.voiceButton);
		view.voiceButton.performClick();
		assertEquals(android.view.View.VISIBLE, view.speechBottomView.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		view.speechBottomView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		view.speechBottomView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

		await(this::sentAndStored);
		assertEquals(MsgTypeEnum.audio, peerGot.get(0).getMsgType());
		assertEquals(3, stored().type);
		// the length held, give or take the clicks' posted work
		assertEquals(2000, stored().attachment.duration, 100);
		PrivateChatSendTest.assertNewestAboveTheGiftButton(activity.getWindow().getDecorView(), view);
		ConversationListTest.snap(activity.getWindow().getDecorView(), "chat-voice-sent");
	}
}
