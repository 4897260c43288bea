/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect): sign-in and share through
 * the QQ app, which cannot be had here. Only the members that the app calls. See tauth/Tencent for
 * how it answers.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/** Answers the signed-in user's profile that a test set with Tencent.setAnswer, else a cancel. */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (listener == null) {
			return;
		}
		Object profile = Tencent.answeredUserInfo(token);
		if (profile != null) {
			listener.onComplete(profile);
		} else {
			listener.onCancel();
		}
	}
}
