/*
 * Runs a sticky foreground service that restarts itself and can be asked by broadcast to show the
 * call screen. onCreate posts a notification, starts JobIngService and registers a receiver for
 * ACTION_JOB_SERVICE. An authentic broadcast with nofince 168 reaches CallStarter.showCallScreen
 * through the handler. The static state field tracks the lifecycle, and startIfNotRunning and
 * waitForServiceStart read it.
 */
package com.dravirix.packet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.torleto.client.call.CallStarter;
import com.torleto.client.platform.BRExt;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.NotificationHelper;
import app.core.AppContext;

/**
 * 作业服务,有前台提醒
 */
public class JobService extends Service {
	/**
	 * Static, so every instance and both static helpers share one value; 1 and 2 both count as
	 * running.
	 */
	public static int state; // 运行状态,0未运行，1服务创建，2服务启动，3已停止

	ServiceRestartReceiver receiver = null;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CallStarter.showCallScreen(JobService.this);
			} else {
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Nulling the field makes a second call skip unregisterReceiver, as when stopService is
	 * followed by onDestroy; any exception it throws is swallowed.
	 */
	private void releaseReceiver() {
		try {
			state = 3;
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		state = 1;
		if (Build.VERSION.SDK_INT >= 18) {
			NotificationHelper.startForegroundNotification(10810111, this);
			Intent jobIngService = new Intent(JobService.this, JobIngService.class);
			DialogUtils.startServiceCompat(JobService.this, jobIngService);
		} else {
			startForeground(10810111, new Notification());
		}
		receiver = new ServiceRestartReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BRExt.ACTION_JOB_SERVICE);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		state = 3;
		releaseReceiver();
		super.onDestroy();
		// Uses the same id as onCreate, so the notification posted there is removed.
		if (Build.VERSION.SDK_INT >= 18) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(10810111);
			if (Build.VERSION.SDK_INT > 25) {
				notificationManager.deleteNotificationChannel(String.valueOf(10810111));
			}
		}
		// A destroy therefore leads straight to a new start, and the next onCreate sets state back
		// to 1.
		Intent intent = new Intent(getApplicationContext(), JobService.class);
		DialogUtils.startServiceCompat(getApplicationContext(), intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		state = 2;
		return START_STICKY;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean stopService(Intent name) {
		releaseReceiver();
		return super.stopService(name);
	}

	/**
	 * 如果服务没有运行,则启动它
	 * 
	 * @param context
	 */
	public static synchronized void startIfNotRunning(Context context) {
		// Starts the service only when state is neither 1 nor 2 and the system also reports no
		// running JobService.
		if (state!= 1 && state!=2  && !DialogUtils.isServiceRunning(JobService.class.getName())) {
			Intent service = new Intent(AppContext.getApplication(), JobService.class);
			DialogUtils.startServiceCompat(AppContext.getApplication(), service);
		}
	}
	
	/**
	 * 等待启动完成,最多等seconds秒,默认60秒, 每秒检测是否已经启动,每10秒重新发送启动指令
	 * @param seconds
	 * @return true-服务已经启动,false-指定时间后服务仍未启动
	 */
	public static boolean waitForServiceStart(int seconds) {
		// Sends a wake broadcast first if the service is not running. Example with seconds 0: it
		// becomes 60, and the loop checks state at i 1 to 59 with a one-second sleep after each
		// check. It resends at i 10, 20, 30, 40 and 50, then returns false, blocking the calling
		// thread the whole time.
		if (!DialogUtils.isServiceRunning(JobService.class.getName())) {
			Intent intent = new Intent(BRExt.ACTION_GLOAD_RECEIVER);
			intent.putExtra("nofince", 171);
			BRExt.sendAuthenticated(AppContext.getApplication(), intent);
			SystemClock.sleep(500);
		}
		if (seconds <= 0) {
			seconds = 60;
		}
		for (int i = 1; i < seconds; i++) {
			if (state == 1 || state == 2) {
				return true;
			}
			SystemClock.sleep(1000);
			if (i % 10 == 0){
				Intent intent = new Intent(BRExt.ACTION_GLOAD_RECEIVER);
				intent.putExtra("nofince", 171);
				BRExt.sendAuthenticated(AppContext.getApplication(), intent);
			}
		}
		return false;
	}

	private class ServiceRestartReceiver extends BRExt {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BRExt.ACTION_JOB_SERVICE.equals(action)) {
				if (!isAuthentic(intent)) { // 不是本APP调用
					return;
				}
				// A missing extra yields -1, so only 168 triggers anything.
				int nofince = intent.getIntExtra("nofince", -1);
				if (nofince == 168) { // 呼叫界面
					handler.sendEmptyMessage(1);
				}
			}
		}
	}

}
