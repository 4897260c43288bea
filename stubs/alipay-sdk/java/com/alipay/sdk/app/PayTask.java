/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a billing service that cannot be had
 * here. Only the member that the app calls.
 *
 * payV2 plays the Alipay cashier: it answers the map Alipay hands back (resultStatus, result,
 * memo). The answer is unpaid: "6001" (the user left the cashier), or "4000" for an empty order.
 * Only a test's own setAnswer call makes the next payment answer with another status (for a paid
 * one, "9000"); the answer is used once. A paid answer moves no money: the app's server learns of a
 * payment only from its own notice.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public static final String STATUS_CANCELLED = "6001";
	public static final String STATUS_FAILED = "4000";

	private static String nextAnswer;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** For tests: the next payV2 call answers with this resultStatus (once). */
	public static synchronized void setAnswer(String resultStatus) {
		nextAnswer = resultStatus;
	}

	private static synchronized String takeAnswer() {
		String answer = nextAnswer;
		nextAnswer = null;
		return answer;
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		String status;
		if (orderInfo == null || orderInfo.length() == 0) {
			status = STATUS_FAILED;
		} else {
			String answer = takeAnswer();
			status = answer != null ? answer : STATUS_CANCELLED;
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", status);
		result.put("result", "9000".equals(status) ? orderInfo : "");
		result.put("memo", STATUS_CANCELLED.equals(status) ? "cancelled" : "");
		return result;
	}
}
