/*
 * Static helpers for common UI chores: showing SelectDialog2 prompts (no network, error, plain
 * message), toasts, starting services, checking running services, reading the package version,
 * switching the main tab and starting animations. The no-network dialogs send the user to system
 * settings on ok. The callback variant also reports every outcome through a CodeCallback with the
 * caller's code, including cancel and a null activity. Several helpers catch exceptions and fall
 * back to logging, an empty string, zero or null.
 */
package com.torleto.client.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import app.core.AppContext;
import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.app.AppManager;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class DialogUtils {

	/**
	 * Context variant with fixed body text. Ok opens the wireless settings screen through
	 * startActivity, and cancel does nothing; no result is reported anywhere.
	 */
	public static SelectDialog2 showWirelessDialog(final Context context) {
		SelectDialog2 dialog = new SelectDialog2(context);
		dialog.setIconType(DialogsIco.Logo);
		dialog.setTitle(R.string.tip_title_dialog);
		dialog.setBodyTextRes(R.string.dialog_have_no_net_custom);
		dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
			@Override
			public void onPick(DialogPick pick, SelectDialog2 pd, Object data1, Object data2) {
				if (DialogPick.ok.equals(pick)) {
					context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		dialog.setButtonTexts(ResUtils.getString(R.string.action_set),
				ResUtils.getString(R.string.dialog_ok_text));
		dialog.show();
		return dialog;
	}

	/**
	 * Overload resolution picks this method over the Context one for an Activity argument.
	 * Activity callers therefore get the MIUI-aware text and settings target, but no callback.
	 */
	public static SelectDialog2 showWirelessDialog(final Activity context) {
		return showWirelessDialogWithCallback(context, null, 0);
	}

	/**
	 * A null activity reports cancel at once and returns null without showing anything. On MIUI
	 * the body text changes, and ok opens the general settings screen instead of the wireless one.
	 * Both cases use request code 0, so the activity's onActivityResult sees the return.
	 */
	public static SelectDialog2 showWirelessDialogWithCallback(final Activity activity,
			final CodeCallback callback, final int code) {
		int backup = R.string.dialog_have_no_net_custom;
		if (activity == null) {
			if (callback != null)
				callback.onCode(code, DialogPick.cancel);
			return null;
		}
		if (StatusBarUtils.isMiui()) {
			backup = R.string.dialog_have_no_net_for_miui;
		}
		SelectDialog2 dialog = new SelectDialog2(activity);
		dialog.setIconType(DialogsIco.Logo);
		dialog.setTitle(R.string.tip_title_dialog);
		dialog.setBodyTextRes(backup);
		dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
			@Override
			public void onPick(DialogPick pick, SelectDialog2 pd, Object data1, Object data2) {
				if (DialogPick.ok.equals(pick)) {
					if (StatusBarUtils.isMiui()) {
						activity.startActivityForResult(new Intent(
										Settings.ACTION_SETTINGS),
								0);
					} else {
						activity.startActivityForResult(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS),
								0);
					}
					// The callback is told ok right after the settings screen is launched, not
					// when the user comes back from it.
					if (callback != null)
						callback.onCode(code, DialogPick.ok);
				} else {
					// Any other pick, such as cancel, is passed on unchanged.
					if (callback != null)
						callback.onCode(code, pick);
				}
			}
		});
		// The cancel listener is attached only when there is a callback. Cancelling the dialog
		// itself, not only pressing its cancel button, then also reports cancel.
		if (callback != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (callback != null)
						callback.onCode(code, DialogPick.cancel);
				}
			});
		}
		dialog.setButtonTexts(ResUtils.getString(R.string.action_set),
				ResUtils.getString(R.string.dialog_ok_text));
		dialog.show();
		return dialog;
	}

	/**
	 * Android 8.0 (O) and later require startForegroundService to start a service from the
	 * background, and the service must then call startForeground soon after. Older versions use
	 * plain startService.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static void startServiceCompat(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	/**
	 * Shows the generic unknown-error text with a single ok button and no listener. Any exception
	 * while building or showing the dialog is logged rather than thrown.
	 */
	public static void showErrorDialog(final Context context) {
		try {
			SelectDialog2 dialog = new SelectDialog2(context);

			dialog.setBodyTextRes(R.string.unknown_error_tips);
			dialog.setCancelable(true);
			dialog.setButtons(DialogType.ok, null);
			dialog.show();
		} catch (Exception e) {
			AppLogs.logException(e);
		}
	}

	/**
	 * Checks at most 30 running services reported by ActivityManager, matching on the fully
	 * qualified class name. Since Android 8.0 the system lists only the caller's own services.
	 * Returns false when there is no application context.
	 */
	public static boolean isServiceRunning(String className) {
		Context context = AppContext.getApplication();
		if (context != null) {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			java.util.List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(30);
			for (int i = 0; i < serviceList.size(); i++) {
				if (serviceList.get(i).service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void showToast(Context ctx, int resid) {
		showToastText(ctx, ResUtils.getString(resid));
	}

	public static void showToastText(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * With no main tab activity, starts it with the mode as the "index" extra. Otherwise selects
	 * that tab in place and passes the mode to its tabSwitchListener. In both cases
	 * finishAll(false) then runs on the ActivityStackBase stack.
	 */
	public static void openMainTab(Context context, int mode) {
		if (AppManager.mainTab == null) {
			Intent intent = new Intent();
			intent.setClass(context, MainTabUI.class);
			// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("index", mode);
			context.startActivity(intent);
		} else if (AppManager.mainTab != null && AppManager.mainTab.getMainBarMenu() != null) {
			AppManager.mainTab.getMainBarMenu().setSelectedTab(mode, true);
			if (AppManager.mainTab.getMainBarMenu().tabSwitchListener != null)
				AppManager.mainTab.getMainBarMenu().tabSwitchListener.onCode(mode, null);
		}
		ActivityStackBase.getInstance().finishAll(false);
	}

	/**
	 * Returns an empty string if the package lookup throws, for example when the application
	 * context is not yet set.
	 */
	public static String getVersionName() {
		String local = "";
		try {
			local = AppContext.getApplication().getPackageManager().getPackageInfo(AppContext.getApplication().getPackageName(), 0).versionName;
		} catch (Exception ex) {
		}
		return local;
	}

	/**
	 * Reads the int versionCode field, which API 28 deprecates in favour of getLongVersionCode.
	 * Returns 0 on any failure.
	 */
	public static int getVersionCode() {
		int vc = 0;
		try {
			vc = AppContext.getApplication().getPackageManager().getPackageInfo(AppContext.getApplication().getPackageName(), 0).versionCode;
		} catch (Exception ex) {
		}
		return vc;
	}

	public static void setBackgroundRes(View view, int res, Context context) {
		view.setBackgroundResource(res);
	}

	/**
	 * Shows a title and message with a single ok button. The listener may be null, as showDialog
	 * passes. Exceptions are swallowed without logging.
	 */
	public static void showDialogWithListener(final Context context, String message, SelectDialog2.OnPickListener listener) {
		try {
			SelectDialog2 dialog = new SelectDialog2(context);
			dialog.setTitle(R.string.tip_title_dialog);
			dialog.setBodyText(message);
			dialog.setCancelable(true);
			dialog.setButtons(DialogType.ok, listener);
			dialog.show();
		} catch (Exception e) {


		}
	}

	public static void showDialog(final Context context, String message) {
		showDialogWithListener(context, message, null);
	}

	/**
	 * Loads the animation resource, attaches it to the view and makes the view visible. A freshly
	 * loaded animation has no start time, so it runs when the view is next drawn. Logs and returns
	 * null if loading fails.
	 */
	public static Animation playAnimation(Context context, View view, int res) {
		try {
			Animation ani = AnimationUtils.loadAnimation(context, res);
			view.setAnimation(ani);
			view.setVisibility(View.VISIBLE);
			return ani;
		} catch (Exception ex) {
			AppLogs.logException(ex);
			return null;
		}

	}
}
