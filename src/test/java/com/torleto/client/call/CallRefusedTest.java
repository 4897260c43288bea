package com.torleto.client.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.ui.activity.UiCallChatMain;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.jtycore.R;
import com.torleto.platform.enums.CallChatTypeEnum;

import com.netease.nimlib.sdk.avchat.AVChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Calls that end unconnected: refused by the callee, or refused by the server when the balance is short. */
@RunWith(RobolectricTestRunner.class)
public class CallRefusedTest extends CallTestSupport {
    @Test
    public void refusedCallEndsWithItsResult() {
        assertEquals("The other side refused the call", endUnanswered(1, () -> AVChatManager.forClient(peer)
                .hangUp2(ringing.get(0).getChatId(), null)));
    }

    /** The server refuses a call that the coins do not cover (1001): the screen shows its message in a dialog, no call rings. */
    @Test
    public void callTheBalanceDoesNotCoverIsRefusedWithTheMessage() {
        me.put("score", 2.0);
        ActivityController<UiCallChatMain> screen = callFromChat(0);
        await(CallChatManager::isIdle);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectDialog2 && dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Your balance does not cover a minute of this call"));
        assertTrue(server.state.list("calls").isEmpty());
        assertTrue(ringing.isEmpty());
        dialog.findViewById(R.id.dialogs_btn_ok_layout).performClick();
        assertTrue(screen.get().isFinishing());
    }

    /** A call whose screen never came up (it failed while it was built) does not hold back the next call. */
    @Test
    public void aCallWhoseScreenNeverCameUpGivesWayToTheNext() {
        assertTrue(CallStarter.startCall(RuntimeEnvironment.getApplication(), other.getLongValue("uid"), CallChatTypeEnum.VIDEO, 0));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ring(20.0);
        assertEquals(1, ringing.size());
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
