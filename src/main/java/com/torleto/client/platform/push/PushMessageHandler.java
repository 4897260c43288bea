package com.torleto.client.platform.push;

import android.content.Context;

import com.torleto.client.platform.im.PushMessageInfo;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;

import java.util.Map;

/**
 * 厂商推送通知的点击处理
 */
public class PushMessageHandler implements MixPushMessageHandler {

    /**
     * 通知消息的点击事件
     *
     * @return true 阻止SDK默认动作 false 走SDK默认动作
     */
    @Override
    public boolean onNotificationClicked(Context context, Map<String, String> payload) {
        // Returns true only when the payload parses, so the SDK's default click action runs for
        // payloads this app cannot read.
        PushMessageInfo ext = PushMessageInfo.fromMap(payload);
        if (null != ext) {
            PushHelper.openPushTarget(context, ext);
            return true;
        }
        return false;
    }

    /**
     * 清除三方推送的系统通知
     *
     * @return 是否阻止sdk的默认动作
     */
    @Override
    public boolean cleanMixPushNotifications(int vendorType) {
        // Always true, so the SDK's default notification clearing never runs.
        return true;
    }
}
