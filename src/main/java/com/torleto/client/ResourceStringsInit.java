package com.torleto.client;

import com.torleto.platform.tools.ResUtils;

public class ResourceStringsInit extends AppConstants {
	
	/**
	 * 从Resource中取得字符串
	 */
	public ResourceStringsInit() {
		// These raw resource ids are pinned to their names in res/values/public_misc.xml.
		appLabel		= ResUtils.getString(2131689614);
		tipText			= ResUtils.getString(2131691197);
		messageText		= ResUtils.getString(2131690471);
		messageDetail	= ResUtils.getString(2131690473);
		noticeText		= ResUtils.getString(2131691096);
	}
}
