/*
 * Application subclass that loads extra dex files before startup, then initializes shared state,
 * IM, push and analytics in onCreate, with receivers, lifecycle tracking and push handling set up
 * only in the main process. It holds the receivers, alarm handles and wake lock that other code
 * reaches through AppManager.application. exitProcess is the single shutdown path: it unregisters
 * receivers, saves state, closes databases, drops the wake lock, cancels notifications and
 * finishes the main tab, and for a restart schedules a broadcast one second ahead before ending
 * the process.
 */
package com.torleto.client;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.multidex.MultiDex;

import app.core.AppContext;
import app.json.DatabaseHelper;
import app.net.NetworkUtils;
import com.torleto.client.app.AppManager;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.init.AppInitializer;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.platform.ActivityLifecycleTracker;
import com.torleto.client.platform.BRExt;
import com.torleto.client.platform.GloadReceiver;
import com.torleto.client.platform.ImSessionManager;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.platform.push.PushHelper;
import com.torleto.client.platform.push.PushMessageHandler;
import com.torleto.client.ui.NotificationHelper;
import com.torleto.client.ui.PageTracker;
import com.torleto.platform.tools.MediaManager;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.util.NIMUtil;

/**
 * 全局的应用程序数据管理类
 */
public class ApplicationBase extends Application {
	/**
	 * Registered by other code; exitProcess unregisters each one and sets it back to null so a
	 * second call skips it.
	 */
	public GloadReceiver gloadReceiver = null;
	public GloadReceiver restartReceiver = null;
	
	/**
	 * Read through the static getters below, which go through AppManager.application rather than
	 * this instance.
	 */
	public AlarmManager alarmManager = null;
	public PendingIntent alarmIntent = null;
	
	/**
	 * 0 means never acquired, 1 means held, 2 means released; setWakeLock uses it so it never
	 * acquires twice or releases a lock it does not hold.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private int wakeLockState = 0;

	public AlarmManager restartAlarmManager = null;
	public PendingIntent restartIntent = null;
	
	/**
	 * 获取Alarm
	 */
	public static AlarmManager getAlarmManager() {
		// The guard checks AppContext's application, while the value is read from
		// AppManager.application, which onCreate sets.
		if(AppContext.getApplication() != null) {
			return AppManager.application.alarmManager;
		}
		return null;
	}
	/**
	 * 获取alarm的PendingIntent
	 */
	public static PendingIntent getAlarmIntent() {
		if(AppContext.getApplication() != null) {
			return AppManager.application.alarmIntent;
		}
		return null;
	}
	
	/**
	 * 退出应用程序
	 */
	public void exitApp() {
		// true means a final exit: no restart alarm is scheduled and the exit code is 0.
		exitProcess(true);
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run in attachBaseContext so classes in secondary dex files can load before onCreate
		// runs.
		MultiDex.install(this);
	}
	/**
	 * 如果应用程序正在运行，则重新启动服务
	 */
	public void startServices() {
		// Acts only when preferences record the app as running; the running flag is cleared right
		// away, without waiting for the thread to finish.
		if(AppPreferences.isAppRunning()) {
			Thread thread = new Thread("start") {
				@Override
				public void run() {
					try {
						// A failure opening the public database is swallowed so the network state
						// refresh below still runs.
						DatabaseHelper.getPublicDb();
					} catch(Exception e) {}
					NetworkUtils.refreshNetworkState();
				}
			};
			thread.start();
			
			AppPreferences.markAppStopped();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so the init calls that follow can reach this instance through AppManager.
		AppManager.setApplication(this);
		AppManager.initUiState();

		// IM is configured in every process; the block below runs only in the main process, so its
		// receivers and callbacks are registered once.
		ImClientInit.configure(this);
		if(NIMUtil.isMainProcess(this)) {
			AppManager.init(this);
			MediaManager.initPaths();
			AppManager.registerReceivers();
			ImSessionManager.getInstance().registerReceiver(this);
			registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
			NIMPushClient.registerMixPushMessageHandler(new PushMessageHandler());
		}

		// Vendor push and analytics start in every process, not just the main one.
		PushHelper.initVendorPush(this);


		PageTracker.initAnalytics(this);
	}
	
	/**
	 * 当系统内存不足的时候调用
	 */
	@Override
	public void onLowMemory() {
		AppInitializer.initModules();
		System.gc();
		super.onLowMemory();
	}
	
	/**
	 * 退出程序进程
	 */
	public void exitProcess(boolean isExit) {
		AppManager.debugEnabled = true;

		// Each teardown step has its own try block so one failure does not stop the rest or the
		// process exit.
		try {
			if(gloadReceiver != null) {
				unregisterReceiver(gloadReceiver);
				gloadReceiver = null;
			}
			if(restartReceiver != null) {
				unregisterReceiver(restartReceiver);
				restartReceiver = null;
			}
		} catch(Exception e) {}
		try {
			// The saved state is 2 for a final exit and 1 for a restart.
			GroupDataManager.saveState(isExit ? 2 : 1);
			DatabaseHelper.getUserDb().close();
			DatabaseHelper.getPublicDb().close();
		} catch(Exception e) {}
		// 结束防休眠
		setWakeLock(false);

		// 清理所有资源
		NotificationHelper.cancelAllNotifications();

		PageTracker.trackProcessKill(this);

		try {
			if(AppManager.mainTab != null) {
				AppManager.mainTab.finish();
				AppManager.mainTab = null;
				AppContext.getInstance().attachment = null;
			}
		} catch(Exception e) {}
		ImSessionManager.destroy();

		// 不是最后退出：一秒后发广播重启界面
		if(isExit == false) {
			if(AppContext.getApplication() != null) {
				Intent it = new Intent(BRExt.ACTION_GLOAD_RECEIVER);
				it.putExtra("nofince", 183);
				BRExt.addAuth(it);
				// FLAG_CANCEL_CURRENT replaces any pending broadcast with the same request code 0,
				// so repeated restarts leave a single alarm.
				PendingIntent ai = PendingIntent.getBroadcast(AppContext.getApplication(), 0, it, PendingIntent.FLAG_CANCEL_CURRENT);
				// RTC_WAKEUP fires at wall-clock now plus 1000 ms even if the device is asleep.
				long time = System.currentTimeMillis() + 1000;
				//时间触发
				AlarmManager alarm = (AlarmManager) AppContext.getApplication().getSystemService(Context.ALARM_SERVICE);
				alarm.set(AlarmManager.RTC_WAKEUP, time, ai);
			}
		}
		// Exit code 0 marks a final exit and 2 a restart; killProcess follows as a second way to
		// end the process.
		System.exit(isExit ? 0 : 2);
		//最后，用kill()方法结束本程序的进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 设置程序是时刻保持后台
	 */
	public void setWakeLock(boolean isBackground) {
		// A true call acquires only when no lock is held; a false call releases only when state is
		// 1, leaving state 2, from which a later true call acquires again.
		if(isBackground == true && wakeLockState != 1) {
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen is off; it is tagged with
			// the package name.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AppContext.getApplication().getPackageName());
			wakeLock.acquire();
			
			wakeLockState = 1;
		} else if(isBackground == false && wakeLockState == 1) {
			if(wakeLock != null) {
				wakeLock.release();
				
				wakeLockState = 2;
				
				wakeLock = null;
			}
		}
	}
}
