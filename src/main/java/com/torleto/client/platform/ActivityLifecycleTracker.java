/*
 * Counts the activities that are started but not yet stopped to tell whether the app is in the
 * foreground. When the count falls to zero it suspends the usage timer and marks a resume as
 * pending. The next start resumes the timer and, for a signed-in user with an active call, reopens
 * the call chat screen. The counters are static, so every registered tracker shares them, and they
 * stay correct only while each stop follows a matching start.
 */
package com.torleto.client.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.core.AppContext;

import com.torleto.client.app.UserSession;
import com.torleto.client.usage.UsageTimer;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;

/**
 * Lifecycle callbacks for all activities. Tracks foreground/background state
 * and manages session resume/suspend.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Rises on onActivityStarted and falls on onActivityStopped, so hasActivities is true while
     * any activity is visible.
     */
    private static int activeCount = 0;
    /**
     * Set only when the count reaches exactly zero, so the restore work in onActivityStarted runs
     * once per return to the foreground and not on every switch between activities.
     */
    private static boolean resumePending = false;

    public static boolean hasActivities() {
        return activeCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activeCount++;
        if (resumePending) {
            // App returning to foreground: resume usage timer
            UsageTimer trackingClock = AppContext.loginSession;
            if (trackingClock != null) {
                trackingClock.resumeSession();
            }
            // Restore active call chat view if the user was in a call
            if (UserSession.userId > 0 && CallChatManager.getOrCreateInstance(false) != null
                    && CallChatManager.getOrCreateInstance(false).active) {
                // The intent needs NEW_TASK because it is opened from the application context and
                // not from an activity.
                Intent callIntent = IntentFactory.intentEmpty();
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityNavigator.getInstance().open(ViewType.ACallChating,
                        AppContext.getApplication(), callIntent);
            }
            // Cleared after the restore, so later starts while the app is already in the
            // foreground skip this block.
            resumePending = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeCount--;
        // Android starts the new activity before it stops the old one, so a switch from A to B
        // goes 1 to 2 to 1 and never reaches zero here.
        if (activeCount == 0) {
            resumePending = true;
        }
        // Suspension runs whenever the count is zero or below, while resumePending is set only at
        // exactly zero.
        if (activeCount <= 0) {
            // App going to background: suspend usage timer
            UsageTimer trackingClock = AppContext.loginSession;
            if (trackingClock != null) {
                trackingClock.suspendSession();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
