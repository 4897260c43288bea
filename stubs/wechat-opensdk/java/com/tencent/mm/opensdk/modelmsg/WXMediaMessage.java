/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sign-in, share and pay through the
 * WeChat app, which cannot be had here. Only the members that the app calls. See
 * openapi/WXAPIFactory for how it answers.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
