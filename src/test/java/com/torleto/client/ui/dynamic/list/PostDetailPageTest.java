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

/** A feed post opened from the feed list (PostDetailPage with PostContentPage): praise, vote, comment, a blank comment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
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
        if (shown.getAsBoolean()) { // a short notice keeps its words on one line
            android.view.View box = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            com.torleto.client.ui.audiohome.HomeUserListTest.snap(box, "notice-" + text);
            TextView body = (TextView) ((android.view.ViewGroup) box.findViewById(R.id.dialogs_switch_layout)).getChildAt(0);
            org.junit.Assert.assertEquals(text, 1, body.getLineCount());
        }
        return shown.getAsBoolean();
    }

    @Test
    public void voteCountsOnceForTheTappedOption() throws Exception {
        Activity detail = openFromFeed();
        RecyclerView options = detail.findViewById(R.id.comment_vote_layout);
        waitFor(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 2);
        options.measure(720, 1280);
        options.layout(0, 0, 720, 1280);
        options.getChildAt(1).performClick();
        waitFor(() -> post().getJSONArray("voteList").getJSONObject(1).getIntValue("count") == 1);
        assertEquals(1, post().getJSONArray("voteList").getJSONObject(1).getIntValue("count"));
        assertEquals(0, post().getJSONArray("voteList").getJSONObject(0).getIntValue("count"));
        // a second tap is refused on the device: the vote is remembered
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        options.getChildAt(0).performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, post().getJSONArray("voteList").getJSONObject(0).getIntValue("count"));
        // opened again, the voted post shows each option's share (the cached post, then the loaded one)
        Activity again = openFromFeed();
        RecyclerView shown = again.findViewById(R.id.comment_vote_layout);
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        shown.measure(720, 1280);
        shown.layout(0, 0, 720, 1280);
        assertEquals("Ten km(0%)", ((TextView) shown.getChildAt(0).findViewById(R.id.text_editVote)).getText().toString());
        assertEquals("Five km(100%)", ((TextView) shown.getChildAt(1).findViewById(R.id.text_editVote)).getText().toString());
    }

    @Test
    public void commentReachesThePost() throws Exception {
        Activity detail = openFromFeed();
        ((EditText) detail.findViewById(R.id.post_detail_input)).setText("Nice pace");
        detail.findViewById(R.id.post_detail_send).performClick();
        waitFor(() -> post().getIntValue("commentNum") == 1);
        assertEquals(1, post().getIntValue("commentNum"));
        JSONObject comment = server.state.list("dynamic.comments").get(0);
        assertEquals("Nice pace", comment.getString("content"));
    }

    @Test
    public void blankCommentIsRefused() throws Exception {
        Activity detail = openFromFeed();
        ((EditText) detail.findViewById(R.id.post_detail_input)).setText("   ");
        View send = detail.findViewById(R.id.post_detail_send);
        assertTrue(send.isShown());
        send.performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(server.state.list("dynamic.comments").isEmpty());
    }
}
