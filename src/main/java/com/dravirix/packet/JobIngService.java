/*
 * Briefly holds a foreground notification and then tears it down: it posts under id 10810111, and
 * a background thread sleeps one second, leaves the foreground state, cancels that id, deletes the
 * channel named after it on API 26 and up, and stops the service.
 */
package com.dravirix.packet;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.torleto.client.ui.NotificationHelper;

/**
 * 显示前台通知, 一秒后取消通知并停止自身
 */
public class JobIngService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Below API 19 nothing is posted and stopSelf is never reached, so the service stays alive
		// after the call.
		if (Build.VERSION.SDK_INT > 18) {
			NotificationHelper.startForegroundNotification(10810111, this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					SystemClock.sleep(1000);
					stopForeground(true);
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(10810111);
					if (Build.VERSION.SDK_INT > 25) {
						nm.deleteNotificationChannel(String.valueOf(10810111));
					}
					stopSelf();
				}
			}).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
