/*
 * Wraps Umeng analytics calls behind AnalyticsSwitch.isEnabled, catching any Exception so
 * analytics errors do not reach callers. initAnalytics enables process events, runs the switch's
 * initSdk, then initializes the SDK for phones with automatic page collection, and it should run
 * before page tracking. Page start and end calls skip empty or null names. preInit and the three
 * lifecycle hooks have empty bodies.
 */
package com.torleto.client.ui;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class PageTracker {

	public static void preInit(Context context) {
	}

	public static void initAnalytics(Context context) {
		try {
			if (AnalyticsSwitch.isEnabled()) {
				UMConfigure.setProcessEvent(true);
				AnalyticsSwitch.initSdk(context);
				UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
				MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
			}
		} catch (Exception e) {
		}
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onStop(Context context) {
	}

	public static void trackPageStart(String pageName) {
		try {
			if (AnalyticsSwitch.isEnabled()) {
				if (TextUtils.isEmpty(pageName)) {
					return;
				}
				MobclickAgent.onPageStart(pageName);
			}
		} catch (Exception e) {
		}
	}

	public static void trackPageEnd(String pageName) {
		try {
			if (AnalyticsSwitch.isEnabled()) {
				if (TextUtils.isEmpty(pageName)) {
					return;
				}
				MobclickAgent.onPageEnd(pageName);
			}
		} catch (Exception e) {
		}
	}

	public static void trackProcessKill(Context context) {
		try {
			if (AnalyticsSwitch.isEnabled()) {
				MobclickAgent.onKillProcess(context);
			}
		} catch (Exception e) {
		}
	}
}
