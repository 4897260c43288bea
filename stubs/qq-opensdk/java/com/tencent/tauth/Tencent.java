/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect): sign-in and share through
 * the QQ app, which cannot be had here. Only the members that the app calls.
 *
 * It plays the QQ app and a user who cancels: login and the shares call the listener's onCancel.
 * Once a test has called setAnswer, login hands the answer back the way QQ does, as the activity's
 * result (request code 11101, RESULT_OK, on the main thread) whose data handleResultData and
 * onActivityResultData read into onComplete (a JSONObject with openid, access_token, expires_in);
 * UserInfo.getUserInfo then answers the profile given to setAnswer, and the shares complete.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class Tencent {
	private static final int REQUEST_LOGIN = 11101;
	private static final int REQUEST_QQ_SHARE = 10103;
	private static final int REQUEST_QZONE_SHARE = 10104;
	private static final String EXTRA_RESPONSE = "qq_standin_response";

	private static String answerToken;
	private static String answerUserInfo;

	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** For tests: what the QQ user answers from now on (token: openid, access_token, expires_in); null for a cancel. */
	public static void setAnswer(JSONObject token, JSONObject userInfo) {
		answerToken = token == null ? null : token.toString();
		answerUserInfo = userInfo == null ? null : userInfo.toString();
	}

	/** The profile for a token that login handed out, else null. */
	public static Object answeredUserInfo(QQToken token) {
		if (answerToken == null || answerUserInfo == null || token == null || token.getOpenId() == null) {
			return null;
		}
		try {
			if (!token.getOpenId().equals(new JSONObject(answerToken).optString("openid"))) {
				return null;
			}
			return new JSONObject(answerUserInfo);
		} catch (JSONException e) {
			return null;
		}
	}

	public int login(final Activity activity, String scope, IUiListener listener) {
		if (answerToken == null || activity == null) {
			if (listener != null) {
				listener.onCancel();
			}
			return 0;
		}
		final Intent data = new Intent();
		data.putExtra(EXTRA_RESPONSE, answerToken);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
							Intent.class);
					result.setAccessible(true);
					result.invoke(activity, REQUEST_LOGIN, Activity.RESULT_OK, data);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		answerShare(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		answerShare(listener);
	}

	private static Bundle lastShare;

	/** For tests: the parameters of the latest share handed to QQ, or null. */
	public static Bundle lastShare() {
		return lastShare;
	}

	private static void answerShare(IUiListener listener) {
		if (listener == null) {
			return;
		}
		if (answerToken == null) {
			listener.onCancel();
		} else {
			listener.onComplete(new JSONObject());
		}
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
		if (listener == null) {
			return false;
		}
		if (response == null) {
			listener.onCancel();
			return true;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), response));
		}
		return true;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK) {
			if (listener != null) {
				listener.onCancel();
			}
			return true;
		}
		return handleResultData(data, listener);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken);
	}

	public QQToken getQQToken() {
		return token;
	}
}
