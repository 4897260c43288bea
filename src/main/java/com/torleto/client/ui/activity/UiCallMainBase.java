/*
 * Base activity for the call screens, owning screen, power, keyguard and proximity handling.
 * onCreate sets keep-screen-on and show-when-locked, creates a wake lock and acquires it, and
 * onDestroy releases it and re-enables any keyguard that disableKeyguard lifted. The proximity
 * listener is registered in onResume and removed in onStop. During an audio call in progress, a
 * near reading shows a mask and drops window brightness to 0, and a far reading hides the mask and
 * restores the brightness captured at first registration. Subclasses assign callManager and must
 * call initViews after setting a layout that has the mask and its two buttons.
 */
package com.torleto.client.ui.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torleto.client.R;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.call.CallStarter;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.platform.tools.AlertManager;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ProximityUtils;

public class UiCallMainBase extends BaseActivity {

    private PowerManager.WakeLock wakeLock;

    protected SensorManager sensorManager;
    float originalBrightness;
    RelativeLayout proximityMask;
    protected CallChatManager callManager = null;
    private KeyguardManager keyguardManager = null;
    private KeyguardManager.KeyguardLock keyguardLock = null;
    PowerManager powerManager = null;
    boolean sensorRegistered = false;
    boolean brightnessAdjusted = false;

    /**
     * Wake lock tag built from the channel id, shared by every lock this class creates.
     */
    String wakeLockTag = ChannelShield.getChannelId() + ":ul_call_view";

    /**
     * The sensor manager and the original brightness are captured only on the first registration,
     * and brightnessAdjusted records that a value to restore exists. A repeat call unregisters
     * first, so the listener is never added twice. Each registration resets the proximity fail
     * count, and every exception is swallowed.
     */
    private void registerProximitySensor()
    {
        try
        {
            if (!CallStarter.isCallEnabled())
                return;
            if (sensorManager == null)
            {
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                originalBrightness = getWindow().getAttributes().screenBrightness;
                brightnessAdjusted = true;
            }
            if (sensorRegistered)
                unregisterProximitySensor();
            ProximityUtils.resetFailCount();
            sensorManager.registerListener(proximityListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                    SensorManager.SENSOR_DELAY_NORMAL);
            sensorRegistered = true;
        } catch (Exception e)
        {
        }
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and the dim level keeps
     * it on.
     */
    private void createWakeLock()
    {
        wakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.SCREEN_DIM_WAKE_LOCK, wakeLockTag);
    }

    /**
     * Audio calls on API 21 and above use the proximity screen-off lock when the device supports
     * it; every other case falls back to the dim lock. The final null check guarantees that
     * acquireWakeLock and releaseWakeLocks always find a lock.
     */
    private void initPowerAndKeyguard()
    {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (callManager != null && !callManager.isVideoCall())
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                if (powerManager
                        .isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK))
                    wakeLock = powerManager.newWakeLock(
                            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                            wakeLockTag);
                else
                    createWakeLock();
            } else
            {
                createWakeLock();
            }
        }
        if (wakeLock == null)
            createWakeLock();
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * The keyguard is re-enabled only if disableKeyguard created a lock, and the wake lock is
     * released only while held. Failures are logged, not thrown.
     */
    private void releaseWakeLocks()
    {
        try
        {
            if (keyguardLock != null)
            {
                keyguardLock.reenableKeyguard();
                keyguardLock = null;
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e)
        {
            AppLogs.logException(e);
        }
    }

    /**
     * The flag is cleared even if unregistering throws. Brightness is restored only when an
     * original value was captured.
     */
    private void unregisterProximitySensor()
    {
        try
        {
            if (sensorManager != null)
                sensorManager.unregisterListener(proximityListener);
        } catch (Exception e)
        {

        }
        sensorRegistered = false;
        if (brightnessAdjusted)
        {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = originalBrightness;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * The do/while(false) block lets each break skip to the end of the handler.
     */
    private SensorEventListener proximityListener = new SensorEventListener()
    {
        public void onSensorChanged(SensorEvent event)
        {
            try
            {
                do
                {
                    // ProximityUtils keeps a fail count that is reset on each registration and
                    // raised by each tap on the mask; once isUnderLimit fails, the events are
                    // ignored.
                    if (!ProximityUtils.isUnderLimit())
                        break;

                    // Video calls never mask the screen.
                    if (callManager == null || callManager.isVideoCall())
                        break;

                    if (ProximityUtils.isNear(event) && CallStarter.isCallInProgress())
                    {
                        proximityMask.setVisibility(View.VISIBLE);
                        if (brightnessAdjusted)
                        {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.screenBrightness = 0;
                            getWindow().setAttributes(lp);
                        }
                    } else
                    {
                        // Without a captured brightness there is nothing to restore, so the mask
                        // is left as it is.
                        if (!brightnessAdjusted)
                            break;
                        if (ProximityUtils.isNear(event)) {
                            AlertManager.getRawUri(2);
                        } else {
                            AlertManager.getRawUri(1);
                        }
                        proximityMask.setVisibility(View.GONE);
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.screenBrightness = originalBrightness;
                        getWindow().setAttributes(lp);
                    }
                } while (false);
            } catch (Exception e)
            {
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {

        }
    };

    /**
     * Detaching the handler stops the call manager from delivering messages to a finishing screen.
     */
    @Override
    public void finish()
    {
        if (callManager != null)
            callManager.clearMessageHandler();
        super.finish();
    }

    /**
     * keyguardManager is set in onCreate, so this must not be called earlier. The lock is created
     * on every call, but the keyguard is disabled only while it is showing.
     */
    @SuppressWarnings("deprecation")
    public void disableKeyguard()
    {
        keyguardLock = keyguardManager.newKeyguardLock("call_bright");
        if (keyguardManager.inKeyguardRestrictedInputMode())
            keyguardLock.disableKeyguard();
    }

    public void initViews() {
        bindViewListeners();
    }

    /**
     * Acquiring an already held lock is skipped.
     */
    public void acquireWakeLock()
    {
        if (wakeLock.isHeld())
            return;
        wakeLock.acquire();
    }

    /**
     * A tap on either mask button hides the mask and counts one proximity failure.
     */
    View.OnClickListener viewClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            proximityMask.setVisibility(View.GONE);
            ProximityUtils.incrementFailCount();
        }
    };

    /**
     * The layout must contain safe_answer, safe_call and proximity_mask, because the lookups here
     * are not null-checked.
     */
    void bindViewListeners()
    {
        findViewById(R.id.safe_answer).setOnClickListener(viewClickListener);
        findViewById(R.id.safe_call).setOnClickListener(viewClickListener);
        proximityMask = (RelativeLayout) findViewById(R.id.proximity_mask);
    }

    /**
     * The power setup and window flags are applied before super.onCreate; the wake lock is
     * acquired after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        initPowerAndKeyguard();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
        this.acquireWakeLock();
    }

    @Override
    protected void onDestroy()
    {
        releaseWakeLocks();
        if (sensorRegistered)
            unregisterProximitySensor();

        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        registerProximitySensor();
    }

    /**
     * Exceptions from super.onStop or from unregistering are ignored, so stopping never throws.
     */
    @Override
    protected void onStop() {
        try {
            super.onStop();
            unregisterProximitySensor();
        } catch (Exception ignore) {
        }
    }
}
