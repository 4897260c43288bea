// Stand-in for the push vendor's message service: the device's push channel delivers a message as
// an intent whose "body" extra is the message JSON; onMessage gets it. An intent with ACTION_CLICK
// is the tap on a posted notification and goes to the agent's click handler.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.umeng.message.entity.UMessage;

public abstract class UmengMessageService extends Service {
    public static final String EXTRA_BODY = "body";
    public static final String ACTION_CLICK = "com.umeng.message.action.CLICK";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CLICK.equals(intent.getAction())) {
                UMessage msg = PushAgent.getInstance(this).take(intent.getStringExtra(EXTRA_BODY));
                UmengNotificationClickHandler clickHandler = PushAgent.getInstance(this).getNotificationClickHandler();
                if (msg != null && clickHandler != null) {
                    clickHandler.handleMessage(this, msg);
                }
            } else {
                onMessage(this, intent);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onMessage(Context context, Intent intent);
}
