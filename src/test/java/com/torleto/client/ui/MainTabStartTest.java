package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
	public void alarmCycleStartsTheJobService() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// A signed-in start that is granted storage starts the alarm cycle (MainTabUI's start checks).
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		restartWithStoredSession(server);
		// 168 arms the 30 s alarm (170) and asks the receiver to check the job service (171)
		org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
		Intent job = null;
		for (int i = 0; i < 300 && job == null; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			for (Intent started; job == null && (started = shadowOf(app).getNextStartedService()) != null; ) {
				job = com.dravirix.packet.JobService.class.getName().equals(started.getComponent().getClassName()) ? started : null;
			}
		}
		assertNotNull(job);
		boolean armed = false;
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			armed |= shadowOf(alarm.operation).getSavedIntent().getIntExtra("nofince", -1) == 170;
		}
		assertTrue(armed);

		Robolectric.buildService(com.dravirix.packet.JobService.class, job).create().startCommand(0, 1);
		assertEquals(2, com.dravirix.packet.JobService.state);
		// the receiver's own wait may ask for the job service again meanwhile; the job service
		// itself starts JobIngService
		Intent ing;
		do {
			ing = shadowOf(app).getNextStartedService();
		} while (ing != null && com.dravirix.packet.JobService.class.getName().equals(ing.getComponent().getClassName()));
		assertNotNull(ing);
		assertEquals(com.dravirix.packet.JobIngService.class.getName(), ing.getComponent().getClassName());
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

	@Test
	public void aChannelWithTheLongerMarkerSavesTheCodeAfterIt() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		if (info.metaData == null)
			info.metaData = new android.os.Bundle();
		info.metaData.putString("CHANNEL", "aregmeiyuepro2468");
		launch();
		assertEquals("2468", com.torleto.client.storage.AppPreferences.getCopyInvitationCode());
	}

	/** Logs in through the app's own password login, then starts MainTabUI again as at a restart. */
	static MainTabUI restartWithStoredSession(ApiServer server) {
		return restartWithStoredSession(server, user -> { });
	}

	/** As above; beforeLogin gets the account's server record before the app logs in. */
	static MainTabUI restartWithStoredSession(ApiServer server, java.util.function.Consumer<com.alibaba.fastjson.JSONObject> beforeLogin) {
		com.alibaba.fastjson.JSONObject user = server.state.addUser("13900000001", app.json.Codec.encrypt("secret7"));
		user.put("nickName", "Ann");
		beforeLogin.accept(user);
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
