/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect): sign-in and share through
 * the QQ app, which cannot be had here. Only the members that the app calls. See tauth/Tencent for
 * how it answers.
 */
package com.tencent.connect.auth;

public class QQToken {
	private String openId;
	private String accessToken;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
