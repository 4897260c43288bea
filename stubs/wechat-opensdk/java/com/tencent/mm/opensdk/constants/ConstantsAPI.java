/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sign-in, share and pay through the
 * WeChat app, which cannot be had here. Only the members that the app calls. See
 * openapi/WXAPIFactory for how it answers.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_SENDAUTH = 1;
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
