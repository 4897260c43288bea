/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect): sign-in and share through
 * the QQ app, which cannot be had here. Only the members that the app calls. See tauth/Tencent for
 * how it answers.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
