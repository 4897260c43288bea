package com.torleto.client.platform.push;

import android.content.Context;
import android.content.Intent;

import com.torleto.platform.tools.AppLogs;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * Receives the pushes that the push channel delivers and hands each to the message handler that
 * PushHelper.bindMessageHandler set.
 */
public class UmengPushIntentService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String body = intent.getStringExtra(EXTRA_BODY);
            if (body == null) {
                return;
            }
            UMessage msg = new UMessage(new JSONObject(body));
            PushAgent.getInstance(context).getMessageHandler().handleMessage(context, msg);
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }
}
