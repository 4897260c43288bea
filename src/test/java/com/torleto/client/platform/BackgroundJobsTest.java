package com.torleto.client.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.torleto.client.app.AppManager;
import com.torleto.client.ui.MainTabUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

/** The restart alarm that ApplicationBase sets when the crash handler ends the process (exitProcess(false)). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private static ShadowAlarmManager alarms(Application app) {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void restartAlarmBringsTheAppBack() {
        Application app = RuntimeEnvironment.getApplication();
        SecurityManager before = System.getSecurityManager();
        // exitProcess ends the process with System.exit; here that exit is refused after the
        // alarm is set, as if the process had ended.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // an uncaught error on a background thread reaches the app's crash handler, which logs
            // it and ends the process with exitProcess(false)
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertEquals(com.torleto.client.CrashHandler.class, handler.getClass());
            handler.uncaughtException(new Thread("worker"), new IllegalStateException("background failure"));
            throw new AssertionError("exitProcess returned");
        } catch (SecurityException expected) {
            assertEquals("exit 2", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        ShadowAlarmManager.ScheduledAlarm restart = alarms(app).getNextScheduledAlarm();
        assertNotNull(restart);
        Intent fired = shadowOf(restart.operation).getSavedIntent();
        assertEquals(183, fired.getIntExtra("nofince", -1));
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        app.sendBroadcast(fired);
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MainTabUI.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
