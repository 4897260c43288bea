package com.torleto.client.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.torleto.client.R;
import com.torleto.client.list.ProfileInfo;
import com.torleto.client.platform.ui.PlatformBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The user card, shown as the app's page router shows a profile card (PlatformBridge.showProfile):
 * the card flips three times when tapped and then shows the user's name, balance and description;
 * the close button closes it. Nothing in the app queues a profile card yet (no sender of the
 * dispatcher's type 5), so the card's data is made here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCardDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ProfileInfo card(String json) {
        return JSON.parseObject(json, ProfileInfo.class, Feature.SupportNonPublicField);
    }

    private static void settle() {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void cardFlipsAndShowsTheUser() {
        AppContext.getInstance().callback.showProfile(activity,
                card("{\"name\":\"Bob\",\"coins\":30,\"description\":\"likes the sea\"}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserCardDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Bob", ((TextView) dialog.findViewById(R.id.name_text)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.name_value_text)).getText().toString().startsWith("30"));
        assertEquals(View.GONE, dialog.findViewById(R.id.desc_layout).getVisibility());

        dialog.findViewById(R.id.flip_image).performClick();
        settle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.desc_layout).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.flip_image).getVisibility());
        assertEquals("likes the sea", ((TextView) dialog.findViewById(R.id.desc_text)).getText().toString());
        // no links on this card
        assertEquals(View.GONE, dialog.findViewById(R.id.link_text_1).getVisibility());
    }

    @Test
    public void closeButtonClosesTheCard() {
        AppContext.getInstance().callback.showProfile(activity, card("{\"name\":\"Bob\"}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.close_image).performClick();
        settle();
        assertFalse(dialog.isShowing());
    }
}
