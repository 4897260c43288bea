/*
 * Base broadcast receiver holding the app's action strings and a random token, created once when
 * the class loads, that marks broadcasts as sent by this app. sendAuthenticated adds the token and
 * limits delivery to the app's own package; subclasses such as AppServiceReceiver check it with
 * isAuthentic before acting.
 */
package com.torleto.client.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppContext;

import com.torleto.client.DeviceInfo;
import com.torleto.client.net.LoginSession;
import com.torleto.platform.tools.AppLogs;

import java.security.SecureRandom;

/**
 * 扩展的广播接收器
 *
 */

public class BRExt extends BroadcastReceiver {
	public static final String ACTION_CORE = DeviceInfo.globalPackInfoAction + LoginSession.class.getName();
	
	public static final String ACTION_GLOAD_RECEIVER = DeviceInfo.globalPackInfoAction + AppContext.appName + "GloadReceiver";
	
	public static final String ACTION_APP_SERVICE = DeviceInfo.globalPackInfoAction + AppContext.appName + "AppServiceExt";
	
	public static final String ACTION_JOB_SERVICE = DeviceInfo.globalPackInfoAction + AppContext.appName + "JobService";

	private static final long AUTH_TOKEN = newAuthToken();

	private static long newAuthToken() {
		SecureRandom random = new SecureRandom();
		long token = 0L;
		// Zero is redrawn because isAuthentic reads a missing extra as 0, so a zero token would
		// accept unmarked intents.
		while (token == 0L) {
			token = random.nextLong();
		}
		return token;
	}

	public static void sendAuthenticated(Context context, Intent intent) {
		if (context == null) {
			return; 
		}
		try {
			// A null intent becomes an empty one, so it is still sent with the token.
			if (intent == null) {
				intent = new Intent();
			}
			addAuth(intent);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		} catch(Exception ex) {
			AppLogs.logException(ex);
		}
	}
	
	public static void addAuth(Intent intent) {
		if (intent != null) {
			intent.putExtra("auth", AUTH_TOKEN);
		}
	}
	
	public static boolean isAuthentic(Intent intent) {
		if (intent == null) {
			return (false);
		}
		return (intent.getLongExtra("auth", 0L) == AUTH_TOKEN);
	}
	
	/**
	 * Does nothing here; subclasses override it.
	 */
	@Override
	public void onReceive(Context context, Intent intent) { }

}
