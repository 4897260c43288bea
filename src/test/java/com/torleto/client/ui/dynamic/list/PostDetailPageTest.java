package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A feed post opened from the feed list (PostDetailPage with PostDetailPage2): praise, vote, comment, a blank comment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostDetailPageTest extends PostDetailTestSupport {
    @Test
    public void praiseThenUnpraiseChangesTheCount() throws Exception {
        Activity detail = openFromFeed();
        TextView count = detail.findViewById(R.id.post_content_praise_count);
        waitFor(() -> "0".contentEquals(count.getText()));
        assertEquals("0", count.getText().toString());
        detail.findViewById(R.id.post_detail_like).performClick();
        waitFor(() -> post().getIntValue("praiseNum") == 1 && "1".contentEquals(count.getText()));
        assertEquals(1, post().getIntValue("praiseNum"));
        assertEquals("1", count.getText().toString());
        assertTrue(told("Liked"));
        detail.findViewById(R.id.post_detail_like).performClick();
        waitFor(() -> post().getIntValue("praiseNum") == 0 && "0".contentEquals(count.getText()));
        assertEquals(0, post().getIntValue("praiseNum"));
        assertEquals("0", count.getText().toString());
        assertTrue(told("Like taken back"));
    }

    /** The message box the page put up last shows the text (waited for a while). */
    public static boolean told(String text) throws InterruptedException {
        java.util.function.BooleanSupplier shown = () -> {
            android.app.Dialog told = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return told != null && told.isShowing() && com.torleto.client.ui.ViewTexts.shows(told.getWindow().getDecorView(), text);
        };
        com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(shown);
        return shown.getAsBoolean();
    }
}
