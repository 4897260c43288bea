package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.torleto.client.R;
import com.torleto.client.audio.SoundEventListener;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.ViewTexts;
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
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat page that the app opens for a conversation (open_chat: UiChating holding PrivateChatView)
 * sends a picked picture and a recorded voice message to the other account, plays the voice clips
 * that the other account sends back and shows a picture it sends in the media viewer.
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
		ImClientInit.getInstance().login();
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
	public void recordedVoiceIsSentAndReceivedClipsPlay() throws IOException {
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

		// the partner answers with a 3 s and a 7 s clip: each plays on a tap on its play area and stops on a second tap;
		// the 7 s clip, played to its end, plays again on a further tap
		List<Long> heard = new ArrayList<>();
		view.soundPlayer.addListener(new SoundEventListener() {
			public void onStateChanged(SoundPlayer sender, int playState) {
			}

			public void onProgress(SoundPlayer sender, long rate) {
				heard.add(rate);
			}

			public void onStatusChanged(SoundPlayer sender, int status) {
			}
		});
		for (int seconds : new int[]{3, 7}) {
			File clip = wav(seconds);
			partner.sendMessage(MessageBuilder.createAudioMessage(String.valueOf(me), SessionTypeEnum.P2P, clip, seconds * 1000L), false);
			View screen = activity.getWindow().getDecorView();
			await(() -> {
				ConversationListTest.layout(screen);
				return ViewTexts.shows(view.recyclerView, seconds + "\"");
			});
			if (seconds == 7) {
				ConversationListTest.snap(screen, "chat-voice-received");
			}
			View playArea = null;
			for (int i = 0; i < view.recyclerView.getChildCount(); i++) {
				if (ViewTexts.shows(view.recyclerView.getChildAt(i), seconds + "\"")) {
					playArea = view.recyclerView.getChildAt(i).findViewById(R.id.msg_voice_view);
				}
			}
			ConversationListTest.assertPressable(playArea);
			heard.clear();
			playArea.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
			assertEquals(clip.getPath(), view.soundPlayer.getCurrentPath());
			assertEquals(Arrays.asList(500L, 1000L), heard);
			ConversationListTest.layout(screen);
			ConversationListTest.assertPressable(playArea);
			playArea.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
			assertEquals(Arrays.asList(500L, 1000L), heard);
			assertFalse(view.isPlaying);
			if (seconds == 7) {
				// a tap plays on to the clip's end, and a further tap plays it again from its start
				playArea.performClick();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6200));
				assertFalse(view.isPlaying);
				ConversationListTest.layout(screen);
				ConversationListTest.assertPressable(playArea);
				heard.clear();
				playArea.performClick();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
				assertEquals(Arrays.asList(500L, 1000L), heard);
			}
		}
	}

	/** A tap on a received picture opens the viewer over the whole chat, the picture fitted to the screen; Back closes it. */
	@Test
	public void receivedPictureOpensInTheViewerOverTheChat() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "received.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xFF2E7D32);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		partner.sendMessage(MessageBuilder.createImageMessage(String.valueOf(me), SessionTypeEnum.P2P, file), false);
		View screen = activity.getWindow().getDecorView();
		View[] bubble = new View[1];
		await(() -> {
			ConversationListTest.layout(screen);
			bubble[0] = view.recyclerView.getChildCount() == 0 ? null : view.recyclerView.getChildAt(0).findViewById(R.id.msg_bubble);
			return bubble[0] != null && bubble[0].isShown();
		});
		ConversationListTest.assertPressable(bubble[0]);
		bubble[0].performClick();
		await(() -> {
			ConversationListTest.layout(screen);
			View progress = view.mediaPickHolder.findViewById(R.id.image_progress);
			return progress != null && !progress.isShown();
		});
		ImageView shown = view.mediaPickHolder.findViewById(R.id.imageview);
		ConversationListTest.snap(screen, "chat-picture-viewer");
		int[] at = new int[2];
		view.mediaPickHolder.getLocationInWindow(at);
		assertEquals(Arrays.asList(0, 0, 720, 1280), Arrays.asList(at[0], at[1], view.mediaPickHolder.getWidth(), view.mediaPickHolder.getHeight()));
		RectF drawn = new RectF(shown.getDrawable().getBounds());
		shown.getImageMatrix().mapRect(drawn);
		assertEquals(Arrays.asList(720, 540), Arrays.asList(Math.round(drawn.width()), Math.round(drawn.height())));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		ConversationListTest.snap(screen, "chat-picture-viewer-closed");
		assertFalse(activity.isFinishing() || view.mediaPickHolder.isShown());
		ConversationListTest.assertPressable(bubble[0]);
	}

	/** A clip of the given length as the recorder writes one: a PCM WAV file, 8000 bytes a second. */
	static File wav(int seconds) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip" + seconds + ".wav");
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(36 + seconds * 8000).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(seconds * 8000);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(header.array());
			out.write(new byte[seconds * 8000]);
		}
		return file;
	}
}
