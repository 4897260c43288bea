package com.torleto.client.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppContext;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.ui.activity.UiProperty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Feedback typed on the feedback page reaches the server stand-in; empty feedback is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackPageTest extends ServerTestSupport {
    private UiProperty page;

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        ActivityStack.initialize(); // as AppManager does at the start
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UiProperty.class).putExtra("m_model", 2);
        page = Robolectric.buildActivity(UiProperty.class, intent).setup().get();
    }

    private String shownMessage() {
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.widgetview_dialogs_toast_text)).getText().toString();
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        ((EditText) page.findViewById(R.id.contact_input)).setText("ann@example.org");
        ((EditText) page.findViewById(R.id.content_input)).setText("The call screen stays dark.");
        page.findViewById(R.id.submit).performClick();

        List<JSONObject> stored = server.state.list("feedback");
        for (int i = 0; i < 100 && stored.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, stored.size());
        assertEquals("The call screen stays dark.", stored.get(0).getString("body"));
        assertEquals("ann@example.org", stored.get(0).getString("contact"));
    }

    @Test
    public void emptyFeedbackIsRefusedWithTheAppsMessage() {
        ((EditText) page.findViewById(R.id.contact_input)).setText("ann@example.org");
        page.findViewById(R.id.submit).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(page.getString(R.string.err_feedback_info), shownMessage());
        assertTrue(server.state.list("feedback").isEmpty());
    }
}
