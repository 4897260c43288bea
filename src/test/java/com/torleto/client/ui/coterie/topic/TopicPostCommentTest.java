package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.model.param.BaseParams;
import com.torleto.client.ui.feed.PublishController;
import com.torleto.client.uiBase.activity.EntityActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Commenting on a topic post from its detail page (TopicPostPage, opened as the topic page opens a post). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicPostCommentTest extends TopicTestSupport {
    private JSONObject post;

    @Before
    public void setUp() throws Exception {
        long uid = logIn("13800000051", "walker", 1);
        post = addPost(addTopic(), uid, "Ridge walk");
        post.put("commentNum", 0);
    }

    /** An empty comment is refused with the page's message and never sent. */
    @Test
    public void blankCommentIsRefused() throws Exception {
        EntityActivity page = openPost(post);
        TextView title = page.findViewById(R.id.comment_title);
        waitFor(() -> "Ridge walk".contentEquals(title.getText()));
        ((EditText) page.findViewById(R.id.input_comment)).setText("");
        page.findViewById(R.id.button_send).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialogShows(page.getString(R.string.message_input_empty)));
        Thread.sleep(300);
        assertEquals(0, post.getIntValue("commentNum"));
    }

    @Test
    public void commentReachesThePost() throws Exception {
        EntityActivity page = openPost(post);
        TextView title = page.findViewById(R.id.comment_title);
        waitFor(() -> "Ridge walk".contentEquals(title.getText()));
        assertEquals("Ridge walk", title.getText().toString());
        ((EditText) page.findViewById(R.id.input_comment)).setText("Lovely ridge");
        page.findViewById(R.id.button_send).performClick();
        waitFor(() -> post.getIntValue("commentNum") > 0);
        assertEquals(1, post.getIntValue("commentNum"));
        TextView said = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.loading_title);
        waitFor(() -> "Your comment is posted".contentEquals(said.getText()));
        assertEquals("Your comment is posted", said.getText().toString());
        JSONObject comment = server.state.list("coterie.comments").get(0);
        assertEquals("Lovely ridge", comment.getString("content"));
        assertEquals(UserSession.userId.longValue(), comment.getLongValue("uid"));
    }

    /** Two pictures handed over without the picker's add tile (none autoPlay) both go out with the comment. */
    @Test
    public void commentWithTwoPicturesCarriesBoth() throws Exception {
        EntityActivity page = openPost(post);
        PublishController sender = new PublishController(page, 2);
        BaseParams param = sender.getParams();
        param.setSendTime(post.getLongValue("id"));
        param.setTag("Two views");
        ArrayList<MediaSettings> pictures = new ArrayList<>();
        for (String name : new String[] {"a.png", "b.png"}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            MediaSettings picture = new MediaSettings();
            picture.filePath = file.getPath();
            pictures.add(picture);
        }
        assertTrue(sender.publishMedia(pictures));
        TextView said = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.loading_title);
        waitFor(() -> "Your comment is posted".contentEquals(said.getText()));
        JSONObject comment = server.state.list("coterie.comments").get(0);
        assertEquals("Two views", comment.getString("content"));
        assertEquals(2, comment.getJSONArray("mediaList").size());
    }
}
