package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.ui.activity.UiChating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The chat page's emoji button opens the face panel (its selected category tab takes the chat's
 * tab background, a numeric drawable id), and a face picked there is sent to the partner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatEmojiPanelTest extends ChatPageTestSupport {

	static void shown(View v) {
		assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
	}

	@Test
	public void faceButtonOpensThePanelAndAPickedFaceIsSent() throws Exception {
		signIn("13800000081", "chat-user");
		com.alibaba.fastjson.JSONObject peer = server.state.addUser("13800000082", "pw");
		peer.put("realStatus", 1); // a verified partner: the chat's price rules let a text go
		long peerId = peer.getLongValue("uid");
		ImClientInit.getInstance().login();
		UiChating activity = openChatPage(peerId);
		PrivateChatView view = (PrivateChatView) activity.getContent();
		await(() -> ImClientInit.getInstance().isOnline() && view.targetUser != null);
		peerOnline(peerId);
		View root = activity.getWindow().getDecorView();
		shown(view.faceButton);
		view.faceButton.performClick();
		// the panel builds its pages once it has a size, and the pager fills them on the next pass
		for (int i = 0; i < 3; i++) {
			root.requestLayout();
			shadowOf(Looper.getMainLooper()).idle();
		}
		shown(view.faceLayout);

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/chat_face_panel.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		ViewPager pager = view.faceLayout.findViewById(R.id.emo_vp_emotion);
		GridView grid = (GridView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		shown(grid.getChildAt(0));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(1, view.messageEdit.getText().length());
		root.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		shown(view.sendButton);
		view.sendButton.performClick();
		await(() -> peerGot.size() == 1);
		assertEquals("", view.messageEdit.getText().toString());
	}
}
