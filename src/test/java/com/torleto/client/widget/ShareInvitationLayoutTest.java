package com.torleto.client.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import com.torleto.client.R;
import com.torleto.client.ui.SignedInPageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The invitation panel (ShareInvitationLayout) placed in an activity: another user's code entered in its dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareInvitationLayoutTest extends SignedInPageTestSupport {

    @Test
    public void enteredCodeBindsToTheInvitingUser() throws Exception {
        long inviter = server.state.addUser("13800000072", "pw").getLongValue("uid");
        long me = logIn("13800000071");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareInvitationLayout panel = new ShareInvitationLayout(activity);
        activity.setContentView(panel);
        panel.findViewById(R.id.bt_input_code).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(String.valueOf(inviter));
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(() -> !server.state.list("spreads").isEmpty());
        assertEquals(inviter, server.state.user(me).getLongValue("spreadBy"));
    }
}
