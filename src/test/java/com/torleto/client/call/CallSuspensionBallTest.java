package com.torleto.client.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.ui.activity.UiCallChatMain;
import com.torleto.client.widget.SuspensionBall.AudioSuspensionBallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Leaving a running voice call's screen (Back twice) shows the floating ball; tapping it brings the call screen back. */
@RunWith(RobolectricTestRunner.class)
public class CallSuspensionBallTest extends CallTestSupport {
    @Test
    public void leavingTheCallShowsTheBallAndATapReturns() {
        ActivityController<UiCallChatMain> screen = ring(20.0);
        AVChatManager.forClient(peer).accept2(ringing.get(0).getChatId(), null);
        await(CallChatManager.getOrCreateInstance(false)::isCallActive);

        // Robolectric connects a bound service only when the test names its binder.
        Application app = RuntimeEnvironment.getApplication();
        AudioSuspensionBallService service = Robolectric.buildService(AudioSuspensionBallService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioSuspensionBallService.class), service.onBind(null));
        ShadowSettings.setCanDrawOverlays(true);
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> shown = windows.getViews();
        View ball = shown.get(shown.size() - 1);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) ball.getLayoutParams()).type);
        assertTrue(CallChatManager.getOrCreateInstance(false).isCallActive());

        shadowOf(app).clearNextStartedActivities();
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(UiCallChatMain.class.getName(), back.getComponent().getClassName());
        assertFalse(windows.getViews().contains(ball));
    }
}
