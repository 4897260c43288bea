package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.widget.ImageSelect.ImagePickSupport;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A comment with a picture, written on a feed post's detail page: the picture is uploaded with the comment's token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostCommentPictureTest extends FeedTestSupport {
    @Before
    public void setUp() throws Exception {
        logIn("13800000091", "walker", 1);
        publish("Low tide at noon");
    }

    @Test
    public void commentWithPictureHoldsTheUploadedUrl() throws Exception {
        ImagePickSupport.addPhotos();

        // the post, opened from the feed's first row as a tap does
        Activity detail = openFromFeed();

        // the input bar's picture panel, its add cell, the picker's grid
        pickPhoto(detail, 2131296913);

        ((EditText) detail.findViewById(R.id.post_detail_input)).setText("The rock pools are full");
        detail.findViewById(R.id.post_detail_send).performClick();
        List<JSONObject> comments = server.state.list("dynamic.comments");
        waitFor(() -> !comments.isEmpty() && comments.get(0).containsKey("mediaList"));
        // the wait dialog ends with the server's words
        android.widget.TextView said = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.loading_title);
        waitFor(() -> "Your comment is posted".contentEquals(said.getText()));
        assertEquals("Your comment is posted", said.getText().toString());

        assertEquals(1, comments.size());
        JSONObject comment = comments.get(0);
        assertEquals("The rock pools are full", comment.getString("content"));
        List<JSONObject> files = server.state.list("files");
        assertEquals(1, files.size());
        JSONArray media = comment.getJSONArray("mediaList");
        assertEquals(1, media.size());
        assertEquals(files.get(0).getString("url"), media.getJSONObject(0).getString("url"));
    }
}
