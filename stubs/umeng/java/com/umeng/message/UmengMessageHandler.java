// Stand-in for the push vendor's message handler: a custom message goes to dealWithCustomMessage,
// any other is posted as a notification whose tap comes back to the push service as a click.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    private static int nextNotifyId = 1000;

    public void handleMessage(Context context, UMessage msg) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            dealWithNotificationMessage(context, msg);
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        if (notification == null) {
            notification = new Notification.Builder(context)
                    .setSmallIcon(getSmallIconId(context, msg))
                    .setContentTitle(msg.title)
                    .setContentText(msg.text)
                    .setAutoCancel(true)
                    .build();
        }
        int id = nextNotifyId++;
        Class<?> service = PushAgent.getInstance(context).getPushIntentServiceClass();
        if (notification.contentIntent == null && service != null) {
            Intent click = new Intent(context, service);
            click.setAction(UmengMessageService.ACTION_CLICK);
            click.putExtra(UmengMessageService.EXTRA_BODY, PushAgent.getInstance(context).keep(msg));
            notification.contentIntent = PendingIntent.getService(context, id, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, notification);
        }
    }

    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }

    /** The small icon of a posted notification: the app's icon. */
    public int getSmallIconId(Context context, UMessage msg) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.stat_notify_chat;
    }
}
