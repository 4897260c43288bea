/*
 * Stores a per-contact ratio or mode in ContactSettingsDb, then announces the change with an
 * EventBus post whose Intent carries the new value.
 */
package com.torleto.client.ui;

import android.content.Intent;

import com.torleto.client.storage.ContactSettingsDb;
import com.torleto.platform.events.piping.EventBus;

public class ReportActions {
	public static void reportAmount(long uid, double ratio) {

		// A uid that is not positive is ignored, with nothing stored or posted.
		if (uid > 0) {
			ContactSettingsDb.setRatio(uid, ratio);
			Intent it = new Intent();
			it.putExtra("nofince", 168);
			it.putExtra("uid", uid);
			it.putExtra("num", ratio);
			EventBus.getInstance().post(176, it);
		}
	}

	/**
	 * Unlike reportAmount, any uid is written. The event carries only the step, not the uid.
	 */
	public static void reportStep(long uid, int status) {

		ContactSettingsDb.setMode(uid, status);

		Intent intent = new Intent();
		intent.putExtra("nofince", 184);
		intent.putExtra("step", status);
		EventBus.getInstance().post(179, intent);

	}
}
