/*
 * Receives the app's own "nofince" notices plus system broadcasts for screen on and off,
 * connectivity, media state and closed system dialogs. The notices come back from alarms set by
 * scheduleAlarm and scheduleAlarmWithId, or from sendRecheckBroadcast. Every notice except 168 and
 * 170 must pass BRExt.isAuthentic. The static state field is shared with ImSessionManager, which
 * sets it to 3 when a load ends, and only states 0 and 3 allow a recheck broadcast. The cycle
 * alarm's PendingIntent is kept on AppManager.application, so scheduleAlarm and cancelAlarm work
 * on the same alarm.
 */
package com.torleto.client.platform;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import app.core.AppContext;
import app.net.NetworkUtils;

import com.torleto.client.ApplicationBase;
import com.torleto.client.app.AppManager;
import com.torleto.client.init.AppInitializer;
import com.torleto.client.usage.UsageTimer;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.platform.im.ImMessageHelper2;
import com.torleto.client.platform.location.LocationService;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.platform.tools.AlertManager;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.MediaManager;
import com.dravirix.packet.JobService;

public class GloadReceiver extends BRExt {

	/**
	 * sendRecheckBroadcast fires only while this is 0 or 3. ImSessionManager's loadListener sets
	 * it to 3 on load statuses 2, 3 and 4.
	 */
	public static int state = 0;

	/**
	 * Guard that keeps at most one server-check thread running. It is set inside the synchronized
	 * block and reset when the thread ends or when no thread is needed.
	 */
	static Object serverCheckRunning = false;

	/**
	 * First makes sure the ImSessionManager singleton exists and JobService is running. Unless the
	 * "check_server" extra is false, it then waits for the service on a low-priority thread.
	 */
	private void handleCheckServer(Context context, Intent intent) {
		ImSessionManager.getInitializedInstance();
		JobService.startIfNotRunning(context);
		boolean check = intent.getBooleanExtra("check_server", true);
		if (check) {
			synchronized (serverCheckRunning) {
				// A second 171 notice that arrives while a check is still running returns here
				// without doing anything.
				if ((Boolean) serverCheckRunning)
					return;
				serverCheckRunning = true;
			}
			int ss = JobService.state;
			// For JobService states 1 and 2 no thread is started, and the guard is released
			// straight away in the else branch.
			if (ss != 1 && ss != 2) {
				Thread st = new Thread("checkS") {
					public void run() {
						try {
							JobService.waitForServiceStart(0);

						} catch (Exception _e) {
						}
						// Reset whether or not the wait threw, so a later 171 notice can start a
						// new check.
						serverCheckRunning = false;
					}
				};
				st.setPriority(Thread.MIN_PRIORITY);
				st.start();
			} else
				serverCheckRunning = false;
		}
	}

	/**
	 * Refreshes the network state, then sends an authenticated 171 notice to this receiver's
	 * action, which ends up in handleCheckServer.
	 */
	protected void sendRecheckBroadcast(Context context, boolean start) {
		NetworkUtils.refreshNetworkState();
		if (GloadReceiver.state == 3 || GloadReceiver.state == 0) {
			Intent i = new Intent(BRExt.ACTION_GLOAD_RECEIVER);
			i.putExtra("nofince", 171);
			BRExt.sendAuthenticated(context, i);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The instance that the manifest declares only brings the app back on the restart alarm of
		// exitProcess(false) (183), which fires after that process has ended: its auth token is
		// gone, so it is not checked. The instances that AppManager registers do all the rest.
		ApplicationBase app = AppManager.application;
		if (app == null || (this != app.gloadReceiver && this != app.restartReceiver)) {
			if (BRExt.ACTION_GLOAD_RECEIVER.equals(action) && intent.getIntExtra("nofince", -1) == 183) {
				// getLaunchIntentForPackage returns null when the package has no launcher
				// activity, and then nothing is started.
				Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				if (start != null) {
					start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(start);
				}
			}
			return;
		}
		if (BRExt.ACTION_GLOAD_RECEIVER.equals(intent.getAction())) {
			// Defaults to -1 when the extra is missing, which matches no branch.
			int notice = intent.getIntExtra("nofince", -1);
			// Notices 168 and 170 skip the isAuthentic check. They alternate: 168 sets the flag
			// on and schedules 170 in 30 s, and 170 schedules 168 in 7,200,000 ms (2 h) and sets
			// the flag off.
			if (notice == 168) {
				applyOnlineFlag(true);
				try {
					scheduleAlarm(170, 30000);
					sendRecheckBroadcast(context, true);
				} catch (Exception e) {
					// If scheduling the 170 alarm or sending the recheck throws, the 2-hour 168
					// alarm is set instead and the flag is turned off, so the cycle still goes on.
					scheduleAlarm(168, 7200000);
					applyOnlineFlag(false);
				}
			} else if (notice == 170) {
				scheduleAlarm(168, 7200000);
				applyOnlineFlag(false);
			} else if (BRExt.isAuthentic(intent)) {
				if (notice == 171)
					handleCheckServer(context, intent);
				else if (notice == 185) {
					// After the upload check, notice 185 reschedules itself on the separate id-1
					// alarm. The "time" extra is in seconds and defaults to
					// AppManager.expireSeconds, so for example 60 becomes 60000 ms.
					UsageTimer.getInstance().checkUpload(false);
					scheduleAlarmWithId(185,
							intent.getLongExtra("time", AppManager.expireSeconds) * 1000L, 1);
				} else if (notice == 172) {
					runLogCleanup();
				} else if (notice == 182) {
					// The delay comes from the "id" extra. When it is missing the value is 0, and
					// startIdleThread returns at once.
					long delay = intent.getLongExtra("id", 0);
					startIdleThread(delay);
				} else if (notice == 181) {
					AppLogs.logWarning("call miss");
					// The warning is always logged. A missing or zero uid skips the missed-call
					// entry.
					long remoteUid = intent.getLongExtra("uid", 0);
					if (remoteUid > 0)
						ImMessageHelper2.onMissedCall(remoteUid);
				}
			}
		} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			String reason = intent.getStringExtra("reason");
			// Only the "homekey" and "lock" reasons are handled. Exceptions are swallowed so the
			// receiver itself does not fail.
			if (reason != null && (reason.equals("homekey") || reason.equals("lock"))) {
				try {
					if (reason.equals("homekey")) {
						AppInitializer.init();
					} else {
						endCallIfIdle(true);
					}
				} catch (Exception _e) {
				}
			}
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			sendRecheckBroadcast(context, true);
			// This local shadows the static state field. It reads the network state just refreshed
			// inside sendRecheckBroadcast, and values 1, 3, 4 and 5 resume the IM login.
			int state = NetworkUtils.networkState;
			if (state == 1 || state == 3 || state == 4 || state == 5) {
				ImClientInit.getInstance().resumeLogin();
				if (LocationService.getInstance().hasError()) {
					LocationService.getInstance().requestLocation();
				}
			}
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			// A mounted event marks storage as available; every other listed media event marks it
			// unavailable.
			MediaManager.updateStorageState(true);
		} else if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_REMOVED.equals(action) || Intent.ACTION_MEDIA_CHECKING.equals(action)
				|| Intent.ACTION_MEDIA_UNMOUNTABLE.equals(action) || Intent.ACTION_MEDIA_SHARED.equals(action)
				|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)
				|| Intent.ACTION_MEDIA_NOFS.equals(action) || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
			MediaManager.updateStorageState(false);
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			AppManager.offlineMode = true;
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The screen-off work runs only when the phone is not in a call. It starts the 168
			// cycle two hours out and stops ringing if a call is not idle.
			if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				applyOnlineFlag(true);
				scheduleAlarm(168, 7200000);
				applyOnlineFlag(false);
				AppInitializer.init();
				endCallIfIdle(true);
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			AppManager.offlineMode = false;
			// Screen on cancels any pending 168 or 170 alarm before it turns the flag off and
			// requests a recheck.
			cancelAlarm();
			applyOnlineFlag(false);
			sendRecheckBroadcast(context, false);
			if (LocationService.getInstance().hasError()) {
				LocationService.getInstance().requestLocation();
			}
		}
	}

	/**
	 * Forwards to ApplicationBase.setWakeLock. It needs AppManager.application to be non-null,
	 * which onReceive has already checked for registered instances.
	 */
	private void applyOnlineFlag(Boolean value) {
		AppManager.application.setWakeLock(value);
	}

	/**
	 * Stops ringing only when a call manager exists and is not in state 0. Every caller shown
	 * passes true.
	 */
	private void endCallIfIdle(boolean onlyIdle) {
		if (!onlyIdle)
			return;
		CallChatManager orCreateInstance = CallChatManager.getOrCreateInstance(false);
		if (orCreateInstance != null && !orCreateInstance.isInState(0)) {
			AlertManager.getCallPlayer().stopRinging();
		}
	}

	/**
	 * Cancels through ApplicationBase's accessors, then also cancels the PendingIntent itself and
	 * clears the field. It returns early if either accessor gives null.
	 */
	protected void cancelAlarm() {
		if (ApplicationBase.getAlarmManager() == null || ApplicationBase.getAlarmIntent() == null)
			return;
		ApplicationBase.getAlarmManager().cancel(ApplicationBase.getAlarmIntent());
		if (AppContext.getApplication() == null)
			return;
		AppManager.application.alarmIntent.cancel();
		AppManager.application.alarmIntent = null;
	}

	/**
	 * Same one-thread guard as serverCheckRunning, used for the log cleanup thread.
	 */
	static Boolean slgRunning = false;

	/**
	 * Static so it can be called outside a receiver instance. Clearing the debug log runs on a
	 * low-priority thread.
	 */
	public static void runLogCleanup() {
		synchronized (slgRunning) {
			if (slgRunning)
				return;
			slgRunning = true;
		}
		Thread st = new Thread("slg") {
			public void run() {
				try {
					AppLogs.clearDebugLogIfLarge();
				} catch (Exception _e) {
				}
				slgRunning = false;
			}
		};
		st.setPriority(Thread.MIN_PRIORITY);
		st.start();
	}

	/**
	 * Cancels first, and uses request code 0 with FLAG_CANCEL_CURRENT, so only one cycle alarm
	 * exists at a time. With RTC_WAKEUP an interval of 30000 fires 30 s after the current
	 * wall-clock time and wakes the device.
	 */
	protected void scheduleAlarm(int action, long interval) {
		cancelAlarm();
		Intent i = new Intent(BRExt.ACTION_GLOAD_RECEIVER);
		i.putExtra("nofince", action);
		// Adds the token that isAuthentic looks for when the alarm's notice comes back.
		BRExt.addAuth(i);
		if (AppContext.getApplication() == null)
			return;
		AppManager.application.alarmIntent = PendingIntent.getBroadcast(AppContext.getApplication(), 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		long trigger = System.currentTimeMillis() + interval;
		if (AppManager.application.alarmManager == null)
			AppManager.application.alarmManager = (AlarmManager) AppContext.getApplication()
					.getSystemService(Context.ALARM_SERVICE);
		AppManager.application.alarmManager.set(AlarmManager.RTC_WAKEUP, trigger, AppManager.application.alarmIntent);
	}

	/**
	 * Uses separate restartIntent and restartAlarmManager fields with request code id, so
	 * cancelAlarm and scheduleAlarm leave this alarm alone. FLAG_CANCEL_CURRENT replaces any
	 * earlier alarm that has the same id.
	 */
	protected void scheduleAlarmWithId(int action, long interval, int id) {
		Intent i = new Intent(BRExt.ACTION_GLOAD_RECEIVER);
		i.putExtra("nofince", action);
		BRExt.addAuth(i);
		if (AppContext.getApplication() == null)
			return;
		AppManager.application.restartIntent = PendingIntent.getBroadcast(AppContext.getApplication(), id, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		long trigger = System.currentTimeMillis() + interval;
		if (AppManager.application.restartAlarmManager == null)
			AppManager.application.restartAlarmManager = (AlarmManager) AppContext.getApplication()
					.getSystemService(Context.ALARM_SERVICE);
		AppManager.application.restartAlarmManager.set(AlarmManager.RTC_WAKEUP, trigger,
				AppManager.application.restartIntent);
	}

	private void startIdleThread(long wait) {
		if (wait <= 0)
			return;
		Thread st = new Thread() {
			public void run() {
			}
		};
		st.setPriority(Thread.MIN_PRIORITY);
		st.start();
	}

}
