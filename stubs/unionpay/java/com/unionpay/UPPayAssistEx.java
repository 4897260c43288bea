/*
 * Stand-in for the UnionPay mobile payment plugin (com.unionpay.UPPayAssistEx), a billing service
 * that cannot be had here. Only the members that the app calls.
 *
 * The plugin is not installed on this device: startPay answers -1 (as the real plugin does when
 * missing) and takes no payment, and installUPPayPlugin installs nothing. Nothing here marks a
 * payment as made.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
	public static final int PLUGIN_NOT_FOUND = -1;

	private UPPayAssistEx() {
	}

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return PLUGIN_NOT_FOUND;
	}

	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
