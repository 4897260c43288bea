package com.torleto.client.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.account.AccountTestSupport;
import com.torleto.client.ui.page.home.HomePageTest;
import com.torleto.client.widget.ImageSelect.ImagePickSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Feedback typed on the feedback page (the own page's Feedback row) reaches the server stand-in; empty feedback is refused.
 * The help page's feedback link opens the form with pictures, which sends its category, text, contact and pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackPageTest extends AccountTestSupport {
    private android.app.Activity me;
    private android.app.Activity page;

    @Before
    public void setUp() throws Exception {
        me = HomePageTest.openHomePage(MainTabStartTestAccess.restartWithStoredSession(server));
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
        View submit = page.findViewById(R.id.submit);
        assertTrue(submit.isShown() && submit.getWidth() > 0 && submit.getHeight() > 0);
        submit.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the wait dialog shows its spinner and words, no progress ring: nothing uploads
        android.app.Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.wait_for_submit_feedback), ((TextView) wait.findViewById(R.id.loading_title)).getText().toString());
        assertEquals(View.VISIBLE, wait.findViewById(R.id.spinner).getVisibility());
        assertEquals(View.GONE, wait.findViewById(R.id.progress).getVisibility());
        com.torleto.client.ui.audiohome.CallSelectViewTest.snapOver(page, wait, "feedback-sending");

        List<JSONObject> stored = server.state.list("feedback");
        for (int i = 0; i < 100 && stored.isEmpty(); i++) {
            pass(50);
        }
        assertEquals(1, stored.size());
        assertEquals("The call screen stays dark.", stored.get(0).getString("body"));
        assertEquals("ann@example.org", stored.get(0).getString("contact"));
        until(() -> ShadowToast.getLatestToast() != null && "Thank you: your feedback was sent".equals(shownMessage()));
        assertEquals("Thank you: your feedback was sent", tip("feedback_sent"));
    }

    @Test
    public void emptyFeedbackIsRefusedWithTheAppsMessage() {
        type(page.findViewById(R.id.contact_input), "ann@example.org");
        press(page.findViewById(R.id.submit));
        shot(page, "feedback_empty");

        assertEquals(page.getString(R.string.err_feedback_info), shownMessage());
        assertTrue(server.state.list("feedback").isEmpty());
    }

    @Test
    public void helpPagesLinkSendsFeedbackWithTwoPictures() throws Exception {
        ImagePickSupport.addPhotos();
        press(me.findViewById(R.id.setting));
        android.app.Activity settings = open(shadowOf(me).getNextStartedActivity());
        clickRow(find(settings.findViewById(R.id.help_list), settings.getString(R.string.setting_function)));
        android.app.Activity help = open(shadowOf(settings).getNextStartedActivity());
        WebView web = help.findViewById(R.id.wvMain);
        String html;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String link = html.substring(html.indexOf("doutui://open_feedback"), html.indexOf("\">Something not working"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        android.app.Activity form = open(shadowOf(help).getNextStartedActivity());
        com.torleto.client.ui.account.AccountSecurityJobsTest.titledWithBack(form, form.getString(R.string.a_setting_feedback), R.id.backView);

        type(form.findViewById(R.id.contentInput), "The call screen stays dark.");
        type(form.findViewById(R.id.contactInput), "ann@example.org");
        press(form.findViewById(R.id.sendButton));
        assertEquals(form.getString(R.string.category_select_hint), shownMessage());

        press(form.findViewById(R.id.categoryLayout));
        View bug = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bug report");
        assertTrue(bug.isShown() && bug.getWidth() > 0 && bug.getHeight() > 0);
        View row = bug;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView choices = (ListView) row.getParent();
        choices.performItemClick(row, choices.getPositionForView(row), 0);
        settle();

        press(form.findViewById(R.id.addImageButton));
        Intent toGrid = shadowOf(form).getNextStartedActivityForResult().intent;
        android.app.Activity grid = open(toGrid);
        RecyclerView list = grid.findViewById(R.id.recyclerview);
        until(() -> list.getAdapter() != null);
        settle();
        // The camera tile comes first, then the two photos.
        press(list.getChildAt(1).findViewById(R.id.cb_check));
        press(list.getChildAt(2).findViewById(R.id.cb_check));
        press(grid.findViewById(R.id.imageSelect_BUTTON_ok));
        shadowOf(form).receiveResult(toGrid, 1004, shadowOf(grid).getResultIntent());
        settle();
        shot(form, "feedback_with_pictures");
        press(form.findViewById(R.id.sendButton));

        List<JSONObject> stored = server.state.list("userFeedback");
        until(() -> !stored.isEmpty() && !stored.get(0).getString("mediaList").isEmpty());
        assertEquals("The call screen stays dark.", stored.get(0).getString("content"));
        assertEquals("ann@example.org", stored.get(0).getString("contact"));
        assertEquals("1", stored.get(0).getString("type"));
        assertEquals(2, JSONObject.parseArray(stored.get(0).getString("mediaList")).size());
        pass(2000);
        assertTrue(form.isFinishing());
    }
}
