package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import appserver.ApiServer;

import com.torleto.client.ServerTestSupport;
import com.torleto.client.ui.activity.UiNewRegisiterGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start as the launcher runs it (ApplicationBase from the manifest, then MainTabUI on the
 * splash page) against the server stand-in: with nobody logged in it ends on the login screen; a
 * session stored by the app's own password login opens on the main tabs at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabStartTest extends ServerTestSupport {

	static MainTabUI launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(MainTabUI.class, intent).setup().get();
	}

	/** Runs the main looper for up to the seconds given; the first activity the app starts, or null. */
	private static Intent runUntilStarted(MainTabUI main, int seconds) {
		for (int i = 0; i < seconds * 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null)
				next = shadowOf(main).getNextStartedActivity();
			if (next != null)
				return next;
		}
		return null;
	}

	@Test
	public void nobodyLoggedInEndsOnTheLoginScreen() {
		MainTabUI main = launch();
		// The first start asks for the agreement before anything else.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		android.app.Dialog agreement = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(agreement != null && agreement.isShowing());
		assertEquals("Agree", ((android.widget.TextView) agreement.findViewById(com.torleto.client.R.id.widgetdialog_face_positive)).getText().toString());
		agreement.findViewById(com.torleto.client.R.id.widgetdialog_face_positive).performClick();
		Intent next = runUntilStarted(main, 8);
		assertEquals(UiNewRegisiterGroup.class.getName(), next.getComponent().getClassName());
	}

	/** Logs in through the app's own password login, then starts MainTabUI again as at a restart. */
	static MainTabUI restartWithStoredSession(ApiServer server) {
		com.alibaba.fastjson.JSONObject user = server.state.addUser("13900000001", app.json.Codec.encrypt("secret7"));
		user.put("nickName", "Ann");
		// The first start: the agreement, then the login.
		MainTabUI first = launch();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		org.robolectric.shadows.ShadowDialog.getLatestDialog()
				.findViewById(com.torleto.client.R.id.widgetdialog_face_positive).performClick();
		// The login screen opens once the start's background work is done, which takes longer on a
		// loaded machine: wait for it in real time too.
		for (int i = 0; i < 200 && runUntilStarted(first, 1) == null; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		app.callback.Task login = com.torleto.client.api.UserRequests.loginByPassword("13900000001", "secret7");
		assertEquals(String.valueOf(login.getKey()), Boolean.TRUE, login.getTag());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		MainTabUI main = launch();
		assertEquals(null, runUntilStarted(main, 8));
		return main;
	}
}
