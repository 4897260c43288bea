package com.torleto.client.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dravirix.packet.R;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torleto.client.ui.chat.ImPeerTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BindPhoneDialog: the phone the user leaves reaches the chat partner over IM (ImMessageHelper2.sendPhone). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BindPhoneDialogTest extends ImPeerTestSupport {
	static final long ME = 30051L, PEER = 40051L;

	@Test
	public void phoneReachesThePartnerAndAShortOneIsRefused() {
		signInWithPeer("bind-user", ME, PEER);
		List<IMMessage> got = peerMessages();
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
