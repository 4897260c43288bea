/*
 * Supplies the launcher icon drawable resource id to callers.
 */
package com.torleto.client.ui;

import com.torleto.jtycore.R;

public class ResIds {
	public static int getIconRes() {
		return R.drawable.ic_launcher;
	}
}
