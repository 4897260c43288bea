package com.torleto.client.ui.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.uiBase.activity.BaseActivity;

import org.junit.After;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.json.DatabaseHelper;

/**
 * What the IM tests without the server share (ChatGiftReceiveTest,
 * widget.dialog.BindPhoneDialogTest): the app's account signed in and logged in to the IM stand-in
 * through ImClientInit, a second account on its own device (LocalImClient.newPeer()), and the main
 * looper run while the IM service delivers.
 */
public abstract class ImPeerTestSupport {
	protected BaseActivity activity;
	protected LocalImClient peer;

	/** Signs the app's account me in (session and IM) and logs the account peerId in on the second device. */
	protected void signInWithPeer(String name, long me, long peerId) {
		UserSession.userName = name;
		UserSession.setSession(me, "token", "secret");
		activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		ImClientInit.getInstance().login();
		peer = LocalImClient.newPeer();
		peer.login(new LoginInfo(String.valueOf(peerId), "peer-secret")).setCallback(null);
	}

	/** What the second device receives from now on. */
	protected List<IMMessage> peerMessages() {
		List<IMMessage> got = new ArrayList<>();
		peer.observeReceiveMessage(got::addAll, true);
		return got;
	}

	@After
	public void tearDown() {
		DatabaseHelper.closeDatabases();
	}

	/** Runs the main looper for about ms milliseconds of its clock, letting the IM threads deliver. */
	public static void idle(int ms) {
		for (int i = 0; i < ms / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
