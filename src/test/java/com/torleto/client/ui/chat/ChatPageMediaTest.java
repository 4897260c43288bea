package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torleto.client.app.UserSession;
import com.torleto.client.l.media.MediaAttachment;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.json.DatabaseHelper;
import appserver.ApiServer;

/**
 * The chat page that the app opens for a conversation (open_chat: UiChating holding PrivateChatView)
 * sends a picked picture and a recorded voice message to the other account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatPageMediaTest {
	ApiServer server;
	long me, peerId;
	UiChating activity;
	PrivateChatView view;
	final List<IMMessage> peerGot = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0).useAsAppHost();
		me = server.state.addUser("13800000071", "pw").getLongValue("uid");
		peerId = server.state.addUser("13800000072", "pw").getLongValue("uid");
		UserSession.userName = "chat-user";
		UserSession.setSession(me, server.state.login(me), "secret");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ImClientInit.getInstance().login2();
		LocalImClient peer = LocalImClient.newPeer();
		peer.login(new LoginInfo(String.valueOf(peerId), server.state.login(peerId))).setCallback(null);
		peer.observeReceiveMessage(peerGot::addAll, true);
		BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
		TagNavigator.openTag(from, ServerTag.open_chat, IntentFactory.intentForId(peerId));
		Intent intent = shadowOf(from).getNextStartedActivity();
		activity = Robolectric.buildActivity(UiChating.class, intent).setup().get();
		view = (PrivateChatView) activity.getContent();
		// the price rules apply once the partner's details have loaded; this conversation is opened
		await(() -> ImClientInit.getInstance().isOnline() && view.targetUser != null);
		view.sendAllowed = true;
	}

	@After
	public void tearDown() {
		DatabaseHelper.closeDatabases();
		server.stop();
	}

	static void await(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	ChatExtra stored() {
		List<ChatExtra> list = MessageDao.loadChatMessages(peerId, 20);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	@Test
	public void pickedPictureIsSent() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		view.openImageSelect(false, 9);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		ImageSelectSession session = ImageSelectSession.getInstance(pick.getIntExtra("pick_instance_id", 0));
		MediaAttachment media = new MediaAttachment();
		media.filePath = file.getPath();
		session.setSelected(0, media, true);
		shadowOf(activity).receiveResult(pick, 1004, new Intent());

		await(() -> !peerGot.isEmpty());
		assertEquals(MsgTypeEnum.image, peerGot.get(0).getMsgType());
		assertEquals(1, view.messages.size());
		assertEquals(1, stored().type);
	}

	@Test
	public void recordedVoiceIsSent() {
		// the input bar's voice button switches the keyboard panel to the hold-to-talk panel
		view.voiceButton.performClick();
		assertEquals(android.view.View.VISIBLE, view.speechBottomView.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		view.speechBottomView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		view.speechBottomView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

		await(() -> !peerGot.isEmpty());
		assertEquals(MsgTypeEnum.audio, peerGot.get(0).getMsgType());
		assertEquals(3, stored().type);
		// the length held, give or take the clicks' posted work
		assertEquals(2000, stored().attachment.duration, 100);
	}
}
