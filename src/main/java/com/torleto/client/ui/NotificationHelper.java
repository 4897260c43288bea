/*
 * Posts and clears the app's system notifications: a repeating call notification under id 10, chat
 * notifications under id 5, push notifications under their own id or 5, and a foreground-service
 * notification. On Android O and later, each show method creates its channel before building the
 * notification. A main-thread handler keeps the call notification alive. Posting with state 1 or 2
 * queues message 1, and handling that message cancels and reposts the notification in state 2. The
 * cancel methods remove the queued message, which stops the loop.
 */
package com.torleto.client.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.core.AppContext;

import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStats;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.platform.im.PushMessageInfo;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.platform.push.PushHelper;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewClassType;
import com.torleto.client.uiBase.ViewType;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import app.json.StringUtils;

public class NotificationHelper {
    /**
     * Runs on the main thread. Message 1 removes notification 10 and reposts it in state 2, which
     * queues the next message 1 five seconds later. The cycle ends when the call manager is idle
     * or missing, or when a cancel removes the pending message.
     */
    static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1) {
                NotificationHelper.cancelNotification(10);
                showCallNotification(2);
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Used by push and chat notifications; the call notification uses messageChannelId.
     */
    public static String callChannelId = "101";
    public static String messageChannelId = "102";

    public static void cancelAllNotifications() {
        // The pending repost is removed first; otherwise it would bring the call notification back
        // after cancelAll.
        handler.removeMessages(1);
        getNotificationManager().cancelAll();
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) AppContext.getApplication().getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    public static String getChannelName() {
        return AppContext.getInstance().channel.titlePrefix + "";
    }

    public static String getForegroundChannelName() {
        return AppContext.getInstance().channel.titlePrefix + "";
    }

    public static void cancelNotification(int notifyId) {
        // Cancelling the call notification also stops its repost loop.
        if (notifyId == 10) {
            handler.removeMessages(1);
        }
        getNotificationManager().cancel(notifyId);
    }

    public static void showCallNotification(int state) {
        Context context = AppContext.getApplication();
        CallChatManager callChatManager = CallChatManager.getOrCreateInstance(false);
        if (callChatManager == null) {
            return;
        }

        // Any queued repost is dropped and the old notification removed before the idle check, so
        // an idle manager leaves no call notification behind.
        handler.removeMessages(1);
        getNotificationManager().cancel(10);
        if (CallChatManager.isIdle()) {
            return;
        }
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.ACallChating, context, IntentFactory.intentEmpty());

        try {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent
            // and replaces its extras.
            PendingIntent pend = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Re-creating an existing channel id updates only its name; importance and the
                // other settings keep the values from when the channel was first made.
                NotificationChannel notificationChannel = new NotificationChannel(messageChannelId, getChannelName(), importance);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setBypassDnd(true);
                notificationChannel.canBypassDnd();
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                manager.createNotificationChannel(notificationChannel);

                mBuilder = new NotificationCompat.Builder(context, messageChannelId);
            } else {
                mBuilder = new NotificationCompat.Builder(context);
            }
            mBuilder.setPriority(Notification.PRIORITY_HIGH);

            mBuilder.setContentTitle(AppContext.getInstance().channel.titlePrefix + ResUtils.getString(R.string.calling_phone))
                    .setContentIntent(pend).setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(AppContext.getInstance().callback.getAppIcon());
            // State 0 uses the first status text and states 1 to 3 use the second, both filled
            // with the peer name; any other state sets no content text.
            if (state == 0) {
                mBuilder.setContentText(String.format(ResUtils.getString(R.string.calling_status_notice), callChatManager.peerName));
            } else if (state == 1 || state == 2 || state == 3) {
                mBuilder.setContentText(String.format(ResUtils.getString(R.string.calling_status_notice2), callChatManager.peerName));

            }
            Notification note = mBuilder.build();
            // The ongoing and no-clear flags keep the user from swiping the notification away
            // while the call lasts.
            note.flags |= Notification.FLAG_AUTO_CANCEL;
            note.flags |= Notification.FLAG_ONGOING_EVENT;
            note.flags |= Notification.FLAG_NO_CLEAR;
            if (state == 3) {
                // State 3 replaces DEFAULT_ALL with lights only, which drops the default sound and
                // vibration.
                note.defaults = Notification.DEFAULT_LIGHTS;
            }

            getNotificationManager().notify(10, note);
            // State 1 starts the repost cycle at once, and state 2 continues it after 5000 ms;
            // states 0 and 3 post only once.
            if (state == 1) {
                handler.sendEmptyMessage(1);
            }
            if (state == 2) {
                handler.sendEmptyMessageDelayed(1, 5 * 1000);
            }
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
    }

    @SuppressLint("WrongConstant")
    public static void showPushNotification(Context context, PushMessageInfo pushMessageInfo) {
        if (pushMessageInfo == null) {
            return;
        }
        // A positive notifyId replaces any notification with that id; otherwise id 5 is used, the
        // same id that chat notifications use.
        if (pushMessageInfo.notifyId > 0) {
            getNotificationManager().cancel(pushMessageInfo.notifyId);
        }

        Intent intent = PushHelper.buildPushIntent(context, pushMessageInfo);
        // The push intent is redirected to the main tab screen class and keeps the extras
        // PushHelper put on it.
        intent.setClass(context, AppContext.getInstance().callback.getViewClass(ViewClassType.MainTabUI));

        Notification note;
        try {
            // The id the notification is posted under is also stored in the intent.
            intent.putExtra("", pushMessageInfo.notifyId > 0 ? pushMessageInfo.notifyId : 5);
            PendingIntent pend = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(callChannelId, getChannelName(), importance);

                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setBypassDnd(true);
                notificationChannel.canBypassDnd();
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                manager.createNotificationChannel(notificationChannel);

                mBuilder = new NotificationCompat.Builder(context, callChannelId);
            } else {
                mBuilder = new NotificationCompat.Builder(context);
            }
            mBuilder.setPriority(Notification.PRIORITY_HIGH);

            mBuilder.setContentTitle(pushMessageInfo.title)
                    .setContentText(pushMessageInfo.content).setContentIntent(pend).setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(AppContext.getInstance().callback.getAppIcon());

            note = mBuilder.build();
            // Push and chat notifications are dismissed on tap and carry no ongoing flags.
            note.flags |= Notification.FLAG_AUTO_CANCEL;

            getNotificationManager().notify(pushMessageInfo.notifyId > 0 ? pushMessageInfo.notifyId : 5, note);
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
    }

    @SuppressLint("WrongConstant")
    public static void showChatNotification(int count, ChatExtra chatExtra, boolean inChating) {
        // Only subtype 0 is shown. The previous chat notification is removed before a new one is
        // built.
        if (chatExtra.subType != 0) {
            return;
        }
        getNotificationManager().cancel(5);
        String title = "", content = "";
        Intent intent;
        long id = chatExtra.sendTime;
        // A positive createdAt, or else a positive updatedAt, selects an intent by that id and
        // leaves the title and content empty. A titled group notification is built only when both
        // values are zero or less.
        if (chatExtra.createdAt > 0) {
            intent = IntentFactory.intentForId(chatExtra.createdAt);
        } else if (chatExtra.updatedAt > 0) {
            intent = IntentFactory.intentForId(chatExtra.updatedAt);
        } else {
            // Here the count that chooses between the single-message and multi-message text comes
            // from CallStats and replaces the argument.
            count = CallStats.getTotalCount();
            intent = IntentFactory.intentFromGroup(chatExtra);

            // The user detail is looked up by sendTime. A detail that is not visible supplies its
            // display name; otherwise a non-empty chat title is used, and failing both, the name
            // part stays empty.
            UserDetail detail = CallDataHolder.getInstance().getUserDetail(id);
            String sub = "";
            if (!detail.isVisible()) {
                sub = detail.pickDisplayName(false, "");
            } else if (!StringUtils.isEmpty(chatExtra.title)) {
                sub = chatExtra.title;
            }
            String chatTypeTip = getChatTypeTip(chatExtra);
            title = ResUtils.formatResString(R.string.chating_notification_newmsg, sub, chatTypeTip);
            if (count > 1) {
                content = ResUtils.formatResString(R.string.chating_notification_tip_muit);
            } else {
                content = ResUtils.formatResString(R.string.chating_notification_tip);
            }
        }
        intent.putExtra("", 5);
        ActivityNavigator.getInstance().createIntent(ViewType.AChating, AppContext.getApplication(), intent);
        PendingIntent pend = PendingIntent.getActivity(AppContext.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification note;
        try {
            NotificationManager manager = (NotificationManager) AppContext.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(callChannelId, getChannelName(), importance);

                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setBypassDnd(true);
                notificationChannel.canBypassDnd();
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                manager.createNotificationChannel(notificationChannel);

                mBuilder = new NotificationCompat.Builder(AppContext.getApplication(), callChannelId);
            } else {
                mBuilder = new NotificationCompat.Builder(AppContext.getApplication());
            }
            mBuilder.setPriority(Notification.PRIORITY_HIGH);

            mBuilder.setContentTitle(title)
                    .setContentText(content).setContentIntent(pend).setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(AppContext.getInstance().callback.getAppIcon());

            note = mBuilder.build();
            note.flags |= Notification.FLAG_AUTO_CANCEL;

            getNotificationManager().notify(5, note);
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
    }

    static String getChatTypeTip(ChatExtra chatExtra) {
        String chatTypeTip = "";
        switch (chatExtra.type) {
            case 1:
                break;
            case 3:
                break;
            case 7:
                break;
        }
        return chatTypeTip;
    }

    public static void startForegroundNotification(int notificationId, Service service) {
        // Below Android O nothing is posted and startForeground is never called. The channel id is
        // the notification id as text, and the notification is built with nothing set on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(String.valueOf(notificationId),
                    getForegroundChannelName(), NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(service, String.valueOf(notificationId)).build();
            service.startForeground(notificationId, notification);
        }
    }

    /**
     * 获取通知栏功能是否开启。
     */
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, an app whose notifications are blocked reports importance NONE,
            // which is the value tested here.
            return NotificationManagerCompat.from(context).getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }
}
