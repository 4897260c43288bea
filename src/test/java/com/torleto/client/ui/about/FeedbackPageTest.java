package com.torleto.client.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.account.AccountTestSupport;
import com.torleto.client.ui.page.home.HomePageTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Feedback typed on the feedback page (the own page's Feedback row) reaches the server stand-in; empty feedback is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackPageTest extends AccountTestSupport {
    private android.app.Activity page;

    @Before
    public void setUp() throws Exception {
        android.app.Activity me = HomePageTest.openHomePage(MainTabStartTestAccess.restartWithStoredSession(server));
        clickRow(find(me.getWindow().getDecorView(), me.getString(R.string.opinon_free)));
        page = open(shadowOf(me).getNextStartedActivity());
    }

    private String shownMessage() {
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.widgetview_dialogs_toast_text)).getText().toString();
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        assertEquals(page.getString(R.string.a_setting_feedback), ((TextView) page.findViewById(R.id.dialogTitle)).getText().toString());
        type(page.findViewById(R.id.content_input), "The call screen stays dark.");
        type(page.findViewById(R.id.contact_input), "ann@example.org");
        shot(page, "feedback_page");
        press(page.findViewById(R.id.submit));

        List<JSONObject> stored = server.state.list("feedback");
        for (int i = 0; i < 100 && stored.isEmpty(); i++) {
            pass(50);
        }
        assertEquals(1, stored.size());
        assertEquals("The call screen stays dark.", stored.get(0).getString("body"));
        assertEquals("ann@example.org", stored.get(0).getString("contact"));
    }

    @Test
    public void emptyFeedbackIsRefusedWithTheAppsMessage() {
        type(page.findViewById(R.id.contact_input), "ann@example.org");
        press(page.findViewById(R.id.submit));
        shot(page, "feedback_empty");

        assertEquals(page.getString(R.string.err_feedback_info), shownMessage());
        assertTrue(server.state.list("feedback").isEmpty());
    }
}
