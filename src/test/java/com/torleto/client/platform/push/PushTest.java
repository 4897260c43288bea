package com.torleto.client.platform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;

import com.torleto.client.ui.MainTabUI;
import com.umeng.message.UmengMessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** Pushes handed in by the push channel, through the app's own start (ApplicationBase binds the handlers). */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTestSupport {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JSONObject user = server.state.addUser("13800000161", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        UserSession.setSession(0L, null, null);
        PushHelper.setPendingState(false, null);
    }

    private void deliver(String body) {
        Intent push = new Intent(app, UmengPushIntentService.class).putExtra(UmengMessageService.EXTRA_BODY, body);
        Robolectric.buildService(UmengPushIntentService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void pushIsShownAndItsTapOpensTheTaggedScreen() {
        deliver("{\"msg_id\":\"m1\",\"body\":{\"title\":\"Hello\",\"text\":\"A new visitor\"},"
                + "\"extra\":{\"uiTag\":\"open_location_select\"}}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification note = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(note.contentView);

        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        Robolectric.buildService(UmengPushIntentService.class, tap).create().startCommand(0, 2);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabUI.class.getName(), opened.getComponent().getClassName());
        assertEquals("open_location_select", opened.getStringExtra("uiTag"));
    }

    @Test
    public void pushWhileClosedIsKeptAndOpenedAtTheNextStart() {
        // A user signed in on an earlier start, then the app closed.
        MainTabUI earlier = com.torleto.client.ui.MainTabStartTestAccess.restartWithStoredSession(server);
        earlier.finish();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The device's running tasks: only the home screen, so the app is closed.
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(home));

        deliver("{\"display_type\":\"custom\",\"body\":{\"title\":\"Hi\",\"text\":\"Say hello\"},"
                + "\"extra\":{\"dt_uid\":\"42\"}}");
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabUI.class.getName(), start.getComponent().getClassName());
        assertNotNull(start.getStringExtra("AppPushServer"));

        assertFalse(PushHelper.isEnabled());
        // The next start, as the push's intent opens the launcher page: it opens the push's chat.
        MainTabUI main = Robolectric.buildActivity(MainTabUI.class, start).setup().get();
        Intent chat = null;
        for (int i = 0; i < 100 && chat == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            chat = shadowOf(main).getNextStartedActivity();
            if (chat == null) {
                chat = shadowOf(app).getNextStartedActivity();
            }
        }
        assertNotNull(chat);
        assertEquals(42L, chat.getLongExtra("uid", 0L));
        assertFalse(PushHelper.isEnabled());
    }
}
