package com.torleto.client.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A voice message is recorded through SoundPlayerController and played back through AudioPlayManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceMessageTest {

	static class Recorded implements SoundPlayCallback {
		AudioRecordManager released;
		boolean reachedMax;

		public void onStart(AudioRecordManager p) {
		}

		public void onSeek(AudioRecordManager p, long ms, boolean rewinded) {
			if (rewinded) reachedMax = true;
		}

		public void onLoading(boolean b) {
		}

		public void onRelease(AudioRecordManager p) {
			released = p;
		}
	}

	static class States implements PlaybackListener {
		final List<Integer> states = new ArrayList<>();

		public void onStateChanged(AudioPlayManager player, int playState) {
			states.add(playState);
		}

		public void onPlaying(long rate) {
		}
	}

	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void recordedVoiceIsSavedAndPlaysToTheEnd() {
		Application app = RuntimeEnvironment.getApplication();
		SoundPlayerController controller = new SoundPlayerController(app);
		Recorded recorded = new Recorded();
		controller.callback = recorded;
		assertTrue(controller.play(60));
		wait(3000);
		assertTrue(controller.pause());

		assertTrue(recorded.released != null);
		File file = new File(recorded.released.getFilePath());
		assertTrue(file.length() > 0);
		assertEquals(3000, recorded.released.getDuration());

		AudioPlayManager player = new AudioPlayManager(app);
		States states = new States();
		player.setListener(states);
		player.setPath(file.getPath());
		player.prepare();
		player.play();
		wait(1000);
		assertTrue(player.isPlaying());
		wait(2500);
		assertEquals(List.of(0, 1, 2), states.states);
	}

	@Test
	public void recordingStopsAtItsMaximumLength() {
		SoundPlayerController controller = new SoundPlayerController(RuntimeEnvironment.getApplication());
		Recorded recorded = new Recorded();
		controller.callback = recorded;
		controller.play(2);
		wait(5000);
		assertTrue(recorded.reachedMax);
		assertEquals(2000, recorded.released.getDuration());
	}

	@Test
	public void fileThatIsNoSoundReportsAnError() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "not_sound.aac");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("plain text, not a recording".getBytes("UTF-8"));
		}
		AudioPlayManager player = new AudioPlayManager(RuntimeEnvironment.getApplication());
		States states = new States();
		player.setListener(states);
		player.setPath(file.getPath());
		player.prepare();
		player.play();
		wait(100);
		assertEquals(List.of(4), states.states);
	}
}
