/*
 * Receives WeChat callbacks for login and sharing and turns them into app events. onCreate and
 * onNewIntent pass the intent to an unregistered IWXAPI, which then calls onReq or onResp. onReq
 * opens the main tab. onResp posts results on the EventBus, logs the outcome and finishes the
 * activity.
 */
package com.dravirix.packet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.json.JsonUtils;

import com.torleto.client.model.param.OauthParams;
import com.torleto.client.ui.MainTabUI;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.AppLogs;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	/**
	 * Launches MainTabUI on its first tab and finishes this activity 4500 ms later; if
	 * startActivity throws, the delayed finish is never posted.
	 */
	void openMainTab() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, MainTabUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("index", 0); // 强制打开首页
			startActivity(intent);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						finish();
					} catch (Exception e) {
					}
				}
			}, 4500);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			api = WxApiHelper.createApi(this, false);
			// With a null api no callback can arrive, so the activity finishes at once; an
			// exception while creating or handling ends the same way.
			if (api != null) {
				api.handleIntent(getIntent(), this);
			} else {
				finish();
			}
		} catch (Exception ignored) {
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// setIntent keeps getIntent in step with the newest callback intent.
			setIntent(intent);
			if (api != null) {
				api.handleIntent(intent, this);
			}
		} catch (Exception ignored) {
		}
	}
	
	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		openMainTab();
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// Type 1 is the auth response, so the cast to SendAuth.Resp holds; the login
				// result goes out as JSON on event 170 with nofince 171.
				if (resp.getType() == 1) { // 登录验证成功
					OauthParams params = new OauthParams();
					params.setWx();
					params.setOpenAppType();
					params.setOpenId(resp.openId);
					params.setValCode(((SendAuth.Resp) resp).code);
					Intent intent = new Intent();
					intent.putExtra("obj", JsonUtils.toJson(params));
					intent.putExtra("nofince", 171);
					EventBus.getInstance().post(170, intent);
				} else if (resp.getType() == 2) { // 分享成功: the share's pages send their report on 193
					Intent intent = new Intent();
					intent.putExtra("nofince", 170);
					EventBus.getInstance().post(193, intent);
				}
				AppLogs.logWarning("wechat_share", "ok");
				break;
			// A cancel of either a login or a share posts nofince 173 on event 170.
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Intent intent = new Intent();
				intent.putExtra("nofince", 173);
				EventBus.getInstance().post(170, intent);
				AppLogs.logWarning("wechat_share", "cancel");
				break;
			// The remaining codes are only logged; every branch then reaches the finish below.
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				AppLogs.logWarning("wechat_share", "denied");
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				AppLogs.logWarning("wechat_share", "unsupport");
				break;
			case BaseResp.ErrCode.ERR_COMM:
				AppLogs.logWarning("wechat_share", "comm");
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				AppLogs.logWarning("wechat_share", "failed");
				break;
			default:
				AppLogs.logWarning("wechat_share", "default");
				break;
		}
		finish();
	}
}
