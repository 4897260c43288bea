package com.torleto.client.platform.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开系统短信编辑页，正文为分享内容，由用户选择收件人
 */
public class SmsSender {

    public static void send(Context context, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
