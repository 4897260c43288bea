package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.ui.activity.UiChating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat message that arrives while the app is in the background is shown, and its tap opens the chat with its sender. */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationTest {

    @Test
    public void tapOpensTheSendersChat() {
        Application app = RuntimeEnvironment.getApplication();
        ChatExtra chat = new ChatExtra();
        chat.sendTime = 10042L;
        chat.title = "Mia";
        NotificationHelper.showChatNotification(1, chat, false);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = shadowOf(manager).getNotification(5);
        assertNotNull(note);
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(UiChating.class.getName(), tap.getComponent().getClassName());
        assertEquals(10042L, tap.getLongExtra("uid", 0));
        assertEquals("Mia", tap.getStringExtra("name"));
    }
}
