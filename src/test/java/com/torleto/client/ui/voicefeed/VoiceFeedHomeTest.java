package com.torleto.client.ui.voicefeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.torleto.client.ui.audiohome.HomeUserListTest.press;
import static com.torleto.client.ui.audiohome.HomeUserListTest.snap;
import static com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.audio.SoundPlayer;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.ViewTexts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

/**
 * The voice feed as the home shows it first (MainTabUI, the home's "Voice" tab): a card's clip
 * played and stopped (a user with no clip has no card), the filter dialog's age range, a like.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceFeedHomeTest extends ServerTestSupport {

	/** A user with a 3 s voice clip (a silent PCM WAV, as the speaker stand-in reads it) served by the server stand-in. */
	private long singer(String phone, String name, int sex, String birthday) {
		JSONObject user = server.state.addUser(phone, "pw");
		user.put("nickName", name);
		user.put("sex", sex);
		user.put("birthday", birthday);
		int size = 16000 * 3;
		ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(size);
		server.open("/files/" + phone + ".wav", r -> new appserver.ApiServer.Page("audio/wav", wav.array()));
		JSONObject clip = new JSONObject();
		clip.put("url", "http://" + server.hostAndPort() + "/files/" + phone + ".wav");
		clip.put("duration", 3000);
		user.put("signMedia", clip);
		return user.getLongValue("uid");
	}

	/** The launcher started with a signed-in user; the home opens on the voice feed. */
	private MainTabUI home(int cards) throws Exception {
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		idleUntil(() -> cards(main) == cards);
		return main;
	}

	private static ViewGroup stack(MainTabUI main) {
		return main.findViewById(R.id.user_feed_list);
	}

	/** The cards shown with a user on them. */
	private static int cards(MainTabUI main) {
		int n = 0;
		for (int i = 0; stack(main) != null && i < stack(main).getChildCount(); i++)
			n += stack(main).getChildAt(i).isShown() && stack(main).getChildAt(i).getTag() != null ? 1 : 0;
		return n;
	}

	/** The top card: the stack's last child. */
	private static View top(MainTabUI main) {
		return stack(main).getChildAt(stack(main).getChildCount() - 1);
	}

	@Test
	public void aCardPlaysItsClipAndStops() throws Exception {
		singer("13800000301", "Young", 1, "2004-01-01");
		singer("13800000302", "Elder", 2, "1980-01-01");
		server.state.addUser("13800000303", "pw").put("nickName", "Silent");
		MainTabUI main = home(2);
		assertTrue(ViewTexts.shows(top(main), "Elder"));
		// a user with no voice clip has no card
		assertFalse(ViewTexts.shows(stack(main), "Silent"));
		snap(main.getWindow().getDecorView(), "voice_feed");
		// a clip with no description
		assertTrue(ViewTexts.shows(top(main), "No description yet"));
		ViewGroup play = top(main).findViewById(R.id.card_audio_playing_layout);
		View idle = play.getChildAt(0), playing = play.getChildAt(1);
		// the top card's clip plays by itself 800 ms after it shows, to its end
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		idleUntil(idle::isShown);
		press(play);
		idleUntil(playing::isShown);
		assertFalse(idle.isShown());
		assertTrue(SoundPlayer.getInstance().getCurrentPath().length() > 0);
		snap(main.getWindow().getDecorView(), "voice_playing");
		press(play);
		assertTrue(idle.isShown());
		assertFalse(playing.isShown());
		// played again, it stops at the clip's end
		press(play);
		idleUntil(playing::isShown);
		idleUntil(idle::isShown);
		assertFalse(playing.isShown());
	}

	@Test
	public void theFilterKeepsTheChosenAges() throws Exception {
		singer("13800000311", "Young", 1, "2004-01-01");
		singer("13800000312", "Elder", 2, "1980-01-01");
		singer("13800000313", "Middle", 1, "1990-06-01");
		MainTabUI main = home(2);
		press(main.findViewById(R.id.me_dialog));
		ShadowLooper.idleMainLooper();
		Dialog filter = ShadowDialog.getLatestDialog();
		ViewGroup ages = (ViewGroup) ((ViewGroup) ((ViewGroup) filter.findViewById(R.id.buttonsLayout)).getChildAt(1)).getChildAt(1);
		EditText from = (EditText) ages.getChildAt(0), to = (EditText) ages.getChildAt(1);
		assertTrue(from.isShown() && to.isShown() && from.getWidth() > 0);
		from.setText("30");
		to.setText("50");
		snap(filter.getWindow().getDecorView(), "voice_filter");
		press(filter.findViewById(R.id.sendButton));
		View root = main.getWindow().getDecorView();
		idleUntil(() -> !ViewTexts.shows(stack(main), "Young") && cards(main) == 2);
		assertTrue(ViewTexts.shows(stack(main), "Elder"));
		assertTrue(ViewTexts.shows(stack(main), "Middle"));
		assertFalse(ViewTexts.shows(stack(main), "Young"));

		// a range only one user is in shows that user's card, not an empty one over it
		press(main.findViewById(R.id.me_dialog));
		ShadowLooper.idleMainLooper();
		from.setText("40");
		press(filter.findViewById(R.id.sendButton));
		idleUntil(() -> !ViewTexts.shows(stack(main), "Middle") && cards(main) == 1);
		assertTrue(ViewTexts.shows(top(main), "Elder"));
		for (int i = 0; i < stack(main).getChildCount(); i++) {
			View card = stack(main).getChildAt(i);
			assertTrue(card.getTag() != null || card.getWidth() == 0 || !card.isShown());
		}
		snap(root, "voice_filtered");
	}

	@Test
	public void aLikeOfTheTopCardPraisesItsUser() throws Exception {
		singer("13800000321", "Young", 1, "2004-01-01");
		long elder = singer("13800000322", "Elder", 2, "1980-01-01");
		MainTabUI main = home(2);
		View like = top(main).findViewById(R.id.card_like_img);
		long liked = (Long) like.getTag();
		// the newest user first
		assertEquals(elder, liked);
		press(like);
		idleUntil(() -> server.state.list("praiseMe:" + liked).size() == 1);
		assertEquals((long) com.torleto.client.app.UserSession.userId, server.state.list("praiseMe:" + liked).get(0).getLongValue("uid"));
		assertEquals(1, server.state.user(liked).getIntValue("praiseNum"));
		snap(main.getWindow().getDecorView(), "voice_liked");
	}
}
