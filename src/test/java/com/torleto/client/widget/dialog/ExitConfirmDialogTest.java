package com.torleto.client.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.app.AppManager;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.platform.enums.DialogPick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import app.callback.CodeCallback;

// The app's exit confirmation (AppManager.showConfirmDialog, a SelectDialog2), started from the
// app's own ApplicationBase: cancel hands the pick back to the caller; OK finishes the activities.
@RunWith(RobolectricTestRunner.class)
public class ExitConfirmDialogTest {

    static class ExitTrap extends SecurityManager {
        Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void cancelReturnsThePickToTheCaller() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final List<Object> picks = new ArrayList<>();
        AppManager.showConfirmDialog(activity, new CodeCallback() {
            @Override
            public void onCode(int code, Object data) {
                picks.add(code);
                picks.add(data);
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup body = dialog.findViewById(R.id.dialogs_switch_layout);
        assertEquals(activity.getString(R.string.prompt_exit_dravirix),
                ((TextView) body.getChildAt(0)).getText().toString());

        dialog.findViewById(R.id.dialogs_btn_cancel_layout).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, picks.size());
        assertEquals(0, picks.get(0));
        assertSame(DialogPick.cancel, picks.get(1));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void okFinishesTheActivitiesAndExits() {
        BaseActivity first = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BaseActivity second = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AppManager.showConfirmDialog(second, null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        SecurityManager before = System.getSecurityManager();
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            dialog.findViewById(R.id.dialogs_btn_ok_layout).performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertEquals(Integer.valueOf(0), trap.status);
    }
}
