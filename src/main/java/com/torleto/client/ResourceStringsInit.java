package com.torleto.client;

import com.torleto.platform.tools.ResUtils;

public class ResourceStringsInit extends AppConstants {
	
	/**
	 * 从Resource中取得字符串
	 */
	public ResourceStringsInit() {
		// These are raw resource ids. They must match the build's generated resource ids.
		appLabel		= ResUtils.getString(2131689614);
		tipText			= ResUtils.getString(2131691197);
		messageText		= ResUtils.getString(2131690471);
		messageDetail	= ResUtils.getString(2131690473);
		noticeText		= ResUtils.getString(2131691096);
	}
}
