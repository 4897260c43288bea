package com.torleto.client.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dravirix.packet.JobIngService;
import com.dravirix.packet.JobService;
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

/** The app's background work as ApplicationBase sets it up: the alarm cycle, the job service and the restart alarm. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private static ShadowAlarmManager alarms(Application app) {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmCycleStartsTheJobService() {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.ClientAlarms.start();
        ShadowLooper.idleMainLooper();
        // 168 arms the 30 s alarm (170) and asks the receiver to check the job service (171)
        ShadowAlarmManager.ScheduledAlarm next = alarms(app).getNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(170, shadowOf(next.operation).getSavedIntent().getIntExtra("nofince", -1));
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(JobService.class.getName(), job.getComponent().getClassName());

        Robolectric.buildService(JobService.class, job).create().startCommand(0, 1);
        assertEquals(2, JobService.state);
        // the receiver's own wait may ask for the job service again meanwhile; the job service
        // itself starts JobIngService
        Intent ing;
        do {
            ing = shadowOf(app).getNextStartedService();
        } while (ing != null && JobService.class.getName().equals(ing.getComponent().getClassName()));
        assertNotNull(ing);
        assertEquals(JobIngService.class.getName(), ing.getComponent().getClassName());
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
            AppManager.application.exitProcess(false);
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
