/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect): sign-in and share through
 * the QQ app, which cannot be had here. Only the members that the app calls. See tauth/Tencent for
 * how it answers.
 */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
