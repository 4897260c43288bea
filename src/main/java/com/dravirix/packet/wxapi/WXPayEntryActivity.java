/*
 * Receives WeChat callbacks after a payment and shows the outcome in a dialog. A pay response
 * picks a message by error code, and a success bumps a per-user counter in UserProfileDao. The
 * activity finishes only when OK is picked, scheduling task 4 first after a success. Any other
 * response type finishes at once, and onReq opens the main tab.
 */
package com.dravirix.packet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torleto.client.app.UserSession;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.timedtask.TimedTaskHandler;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	/**
	 * Launches MainTabUI on its first tab and finishes this activity 4500 ms later.
	 */
	void openMainTab() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, MainTabUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("index", 0);// 强制打开首页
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
			// Without an api no callback would arrive, so the activity closes immediately.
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
	public void onResp(final BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			final SelectDialog2 dialog = new SelectDialog2(this);
			// 0 is success and -1 is the SDK's general error; every other code, such as a user
			// cancel, shares the third message.
			switch (resp.errCode) {
				case 0:
					dialog.setBodyTextRes(2131690599);
					UserProfileDao.incrementCount(UserSession.userId.longValue());
					break;
				case -1:
					dialog.setBodyTextRes(2131690597);
					break;
				default:
					dialog.setBodyTextRes(2131690596);
					break;
			}
			// Not cancelable, so the back key can't close the dialog and the listener's finish is
			// the only way out.
			dialog.setCancelable(false);
			dialog.setButtons(DialogType.ok, new SelectDialog2.OnPickListener() {
				@Override
				public void onPick(DialogPick dialogPick, SelectDialog2 baseDialog2, Object obj, Object obj2) {
					if (resp.errCode == 0) {
				    	TimedTaskHandler.scheduleTask(4, true);
					}
					finish();
				}
			});
			dialog.show();
		} else {
			finish();
		}
	}
}
