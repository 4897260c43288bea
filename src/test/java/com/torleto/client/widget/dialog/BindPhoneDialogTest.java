package com.torleto.client.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.dravirix.packet.R;
import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.im.ImClientInit;
import app.json.DatabaseHelper;
import com.torleto.client.uiBase.activity.BaseActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BindPhoneDialog: the phone the user leaves reaches the chat partner over IM (ImMessageHelper2.sendPhone). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BindPhoneDialogTest {
	static final long ME = 30051L, PEER = 40051L;

	@After
	public void tearDown() {
		DatabaseHelper.closeDatabases();
	}

	static void idle(int ms) {
		for (int i = 0; i < ms / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void phoneReachesThePartnerAndAShortOneIsRefused() {
		UserSession.userName = "bind-user";
		UserSession.setSession(ME, "token", "secret");
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		ImClientInit.getInstance().login2();
		LocalImClient peer = LocalImClient.newPeer();
		peer.login(new LoginInfo(String.valueOf(PEER), "peer-secret")).setCallback(null);
		final List<IMMessage> got = new ArrayList<>();
		peer.observeReceiveMessage(new Observer<List<IMMessage>>() {
			public void onEvent(List<IMMessage> list) {
				got.addAll(list);
			}
		}, true);
		idle(100);

		BindPhoneDialog dialog = new BindPhoneDialog(activity, PEER);
		dialog.show();
		EditText phone = dialog.findViewById(R.id.phone);
		phone.setText("12345");
		dialog.findViewById(R.id.submit).performClick();
		assertTrue(dialog.isShowing());

		phone.setText(" 13700137000 ");
		dialog.findViewById(R.id.submit).performClick();
		assertFalse(dialog.isShowing());
		idle(2000);
		List<String> texts = new ArrayList<>();
		for (IMMessage m : got) {
			texts.add(m.getContent());
		}
		assertTrue(texts.toString(), texts.contains("13700137000"));
		assertEquals(String.valueOf(ME), got.get(0).getFromAccount());
	}
}
