/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sign-in, share and pay through the
 * WeChat app, which cannot be had here. Only the members that the app calls. See
 * openapi/WXAPIFactory for how it answers.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
