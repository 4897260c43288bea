package com.torleto.client.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.api.UserRequests;
import com.torleto.client.widget.dialog.SystemTipDialog;
import com.torleto.platform.tools.AlertManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A system tip that arrives on the main tabs shows its dialog and stops the message alert's vibration. */
@RunWith(RobolectricTestRunner.class)
public class MainTabSystemTipTest extends ServerTestSupport {

	@Test
	public void systemTipStopsTheRunningVibration() {
		MainTabStartTest.restartWithStoredSession(server);
		Context app = RuntimeEnvironment.getApplication();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// a message arrives on the vibrate setting
		AlertManager.getInstance().playSound(0, 2);
		assertTrue(shadowOf(vibrator).isVibrating());

		JSONObject tip = new JSONObject();
		tip.put("id", 7);
		tip.put("title", "News");
		tip.put("message", "Something new");
		JSONObject answer = new JSONObject();
		answer.put("infotips", tip);
		UserRequests.getSystemTip(answer, false);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

		assertTrue(ShadowDialog.getLatestDialog() instanceof SystemTipDialog);
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
