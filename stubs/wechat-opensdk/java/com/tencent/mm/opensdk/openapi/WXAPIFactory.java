/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sign-in, share and pay through the
 * WeChat app, which cannot be had here. Only the members that the app calls.
 *
 * The api it makes plays the WeChat app: registerApp keeps the app id, isWXAppInstalled answers
 * true, and sendReq answers each request the way WeChat does, by starting the app's
 * <package>.wxapi.WXEntryActivity (WXPayEntryActivity for a payment) with the response in the
 * intent; handleIntent there reads it back and hands it to the handler's onResp. The response is a
 * user who cancels (ERR_USER_CANCEL) unless a test has called setAnswer.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
	private static final String EXTRA_TYPE = "wx_standin_type";
	private static final String EXTRA_ERRCODE = "wx_standin_errcode";
	private static final String EXTRA_CODE = "wx_standin_code";
	private static final String EXTRA_STATE = "wx_standin_state";
	private static final String EXTRA_TRANSACTION = "wx_standin_transaction";

	private static int answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
	private static String answerCode;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context, appId);
	}

	/** For tests: the next responses carry this error code (and, for sign-in, this code). */
	public static void setAnswer(int errCode, String authCode) {
		answerErrCode = errCode;
		answerCode = authCode;
	}

	private static final class StandInApi implements IWXAPI {
		private final Context context;
		private String appId;

		StandInApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null || context == null) {
				return false;
			}
			int type = req.getType();
			String entry = type == ConstantsAPI.COMMAND_PAY_BY_WX ? "WXPayEntryActivity" : "WXEntryActivity";
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi." + entry);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra(EXTRA_TYPE, type);
			intent.putExtra(EXTRA_ERRCODE, answerErrCode);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof SendAuth.Req) {
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				if (answerErrCode == BaseResp.ErrCode.ERR_OK) {
					intent.putExtra(EXTRA_CODE, answerCode);
				}
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_TYPE, 0);
			BaseResp resp;
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				auth.state = intent.getStringExtra(EXTRA_STATE);
				resp = auth;
			} else {
				resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
