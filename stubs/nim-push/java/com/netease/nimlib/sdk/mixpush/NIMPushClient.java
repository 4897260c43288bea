// Stand-in for the IM SDK's vendor push client (mixpush): keeps the app's handler; a vendor
// notification tap is handed to it through notificationClicked.
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

public class NIMPushClient {
    private static MixPushMessageHandler handler;

    public static void registerMixPushMessageHandler(MixPushMessageHandler messageHandler) {
        handler = messageHandler;
    }

    /** Hands a tapped vendor notification's payload to the registered handler; false when none takes it. */
    public static boolean notificationClicked(Context context, Map<String, String> payload) {
        return handler != null && handler.onNotificationClicked(context, payload);
    }
}
