/*
 * Wraps the WeChat SDK for login, payment and web-page sharing, using UserSession.getChannelName
 * as the app id. Each send builds a registered IWXAPI through createApi, fills a request object
 * and hands it to sendReq. The replies return to WXEntryActivity and WXPayEntryActivity. Login and
 * share swallow every exception, while payment and the install check let them propagate.
 */
package com.dravirix.packet.wxapi;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.json.StringUtils;

import com.torleto.client.app.UserSession;
import com.torleto.client.entity.course.PayOrder;
import com.torleto.platform.libs.Media.BitmapUtils;
import com.torleto.platform.tools.ResUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class WxApiHelper {

	public static IWXAPI createApi(Context context, boolean reg) {
		// With reg false the factory gets the channel name and nothing is registered. With reg
		// true it gets null and the channel name is registered afterwards, and a failed
		// registration yields null.
		IWXAPI api = WXAPIFactory.createWXAPI(context,
				reg ? null : UserSession.getChannelName());
		if (api == null || reg && !api.registerApp(UserSession.getChannelName())) {
			return null;
		}
		return api;
	}
	
	public static IWXAPI createRegisteredApi(Context context) {
		return createApi(context, true);
	}
	
	public static void sendLoginAuth(Context context) {
		try {
			IWXAPI api = createRegisteredApi(context);
			// Returns silently when WeChat is missing, so the caller gets neither a result nor a
			// callback.
			if (api == null || !api.isWXAppInstalled()) {
				return;
			}
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			api.sendReq(req);
		} catch (Exception e) {
		}
	}

	public static boolean sendPayRequest(Context context, PayOrder rp) {
		IWXAPI api = createRegisteredApi(context);
		if (api != null) {
			PayReq req = new PayReq();
			req.appId = UserSession.getChannelName();
			req.partnerId = rp.partnerId;
			req.prepayId = rp.prepayId;
			// The package field takes the fixed literal of the WeChat pay API; the remaining
			// fields are copied unchanged from the PayOrder.
			req.packageValue = "Sign=WXPay";
			req.nonceStr = rp.nonceStr;
			req.timeStamp = rp.timeStamp;
			req.sign = rp.sign;
			// true only means the request was handed off; the payment result arrives later in
			// WXPayEntryActivity.onResp.
			return api.sendReq(req);
		}
		return false;
	}

	public static void shareWebpage(final Context context, final int defResId, final String url,
			final String title, final String desc, final boolean isSceneTimeline, final String iconUrl,
			final Boolean thumb) {
		try {
			IWXAPI api = createRegisteredApi(context);
			if (api != null) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = StringUtils.isEmpty(title) ? ResUtils.getString(2131691715) : title;
				msg.description = desc;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Appending the current time keeps transaction ids distinct between shares.
				req.transaction = "webpage" + System.currentTimeMillis();
				if (isSceneTimeline) {
					// Both scenes load the thumbnail the same way: a non-empty iconUrl is fetched
					// using the thumb flag, else the defResId drawable is used. thumb must be
					// non-null when iconUrl is set, since it is unboxed.
					if (!StringUtils.isEmpty(iconUrl)) {
						msg.thumbData = BitmapUtils.getThumbBytes(iconUrl, thumb.booleanValue());
					} else {
						msg.thumbData = BitmapUtils.getThumbBytes(defResId);
					}
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else { // 发送给朋友
					if (!StringUtils.isEmpty(iconUrl)) {
						msg.thumbData = BitmapUtils.getThumbBytes(iconUrl, thumb.booleanValue());
					} else {
						msg.thumbData = BitmapUtils.getThumbBytes(defResId);
					}
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				req.message = msg;
				api.sendReq(req);
			}
		} catch (Exception e) {
		}
	}

	public static boolean isWeChatInstalled(final Context context) {
		// Scans every installed package for the WeChat package name, without needing an IWXAPI.
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				if (packageInfos.get(i).packageName.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
}
