/*
 * Shared base for the app's activities. Creation sets full-screen mode, runs the platform create,
 * marks the activity as created and pushes it onto the ActivityStackBase stack. Resume and pause
 * are reported to PageTracker. The class also offers background helpers and a delayed finish.
 */
package com.torleto.client.uiBase.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.ui.PageTracker;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.jtycore.R;
import com.torleto.platform.enums.ActivityStatus;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.ui.SuperActivity;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends SuperActivity {

    public void SetActivityBackBound(View sender) {
        setBackgroundRes(R.drawable.main_activity_bg, sender);
    }

    /**
     * create activity with the given flags
     *
     * @param savedInstanceState bundle
     * @param finishApp          stored in the enabled flag
     * @param checkLogin         passed on to onCreateCommon
     */
    public void setupCreate(Bundle savedInstanceState, boolean finishApp, boolean checkLogin) {
        // setupFullScreen runs before super.onCreate, as it does in onCreate, and onCreateCommon
        // runs only after the platform create has finished.
        SuperActivity.setupFullScreen(this);
        super.onCreate(savedInstanceState);
        onCreateCommon(savedInstanceState, finishApp, checkLogin);
    }


    void onCreateCommon(Bundle savedInstanceState, boolean finishApp, boolean checkLogin) {

        // finishApp is stored in the inherited enabled flag. Each created activity is then pushed
        // onto the shared stack.
        enabled = finishApp;

        ScreenUtils.ensureInit();

        status = ActivityStatus.Create;

        ActivityStackBase.getInstance().push(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen metrics are re-read from this activity after a configuration change, whereas
        // creation only calls ensureInit.
        ScreenUtils.init(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuperActivity.setupFullScreen(this);
        super.onCreate(savedInstanceState);
        onCreateCommon(savedInstanceState, false, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
    }


    public void setBackgroundRes(int id, View sender) {
        // A null sender sets the window background instead of a view's background.
        if (sender == null) {
            getWindow().setBackgroundDrawableResource(id);
        } else {
            sender.setBackgroundResource(id);
        }
    }

    public void finishAfterDelay(final long delay) {
        try {

            // When mainHandler exists, the finish is posted to it. Otherwise a new Timer is
            // created, and because its task runs off the UI thread, finish goes through
            // runOnUiThread. Failures are logged, not thrown.
            if (mainHandler != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, delay);
            } else {
                // no handler available: schedule on a timer and finish on the UI thread
                (new Timer()).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                }, delay);
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }
}
