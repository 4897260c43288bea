package com.torleto.client.platform.push;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;

/**
 * 厂商推送配置，传给SDK
 */
public class VendorPushConfig extends MixPushConfig {
}
