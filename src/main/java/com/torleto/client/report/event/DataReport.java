package com.torleto.client.report.event;

import android.util.Log;

import com.torleto.platform.tools.AppLogs;

/**
 * Stand-in for the app's usage-event reporter (no analytics service here): each event is written
 * to the app's log under the tag "DataReport".
 */
public class DataReport {

	/**
	 * Records one usage event, e.g. 2 for a gift sent from a chat.
	 *
	 * @param event   the event's number
	 * @param success whether the action behind it succeeded
	 * @param now     whether it is to be sent at once rather than with the next batch
	 */
	public static void record(int event, boolean success, boolean now) {
		AppLogs.log(Log.INFO, "DataReport", "event " + event + (success ? " ok" : " failed") + (now ? " now" : ""));
	}
}
