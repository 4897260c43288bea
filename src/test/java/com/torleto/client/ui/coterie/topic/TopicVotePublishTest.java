package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.RichMediaScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A topic post with a vote: the vote editor (VoteEditPage, VoteEditLayout) as the publish page opens it for result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicVotePublishTest extends TopicTestSupport {
    private JSONObject topic;

    @Before
    public void setUp() throws Exception {
        logIn("13800000101", "voter", 1);
        TipsPreferences.setCoterieContributeAgree(true);
        topic = addTopic();
    }

    private static void collect(View v, int id, List<EditText> out) {
        if (v.getId() == id && v instanceof EditText)
            out.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** Opens the vote editor as the publish page's vote item does (VVoteEdit with its options, for result 180). */
    private static EntityActivity openVoteEditor(Intent open) {
        EntityActivity editor = Robolectric.buildActivity(EntityActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    @Test
    public void postCarriesTheVoteAndAnEmptyOptionIsRefused() throws Exception {
        EntityActivity page = openPublishPage(topic);

        Intent open = ActivityNavigator.getInstance().createIntent(ViewType.VVoteEdit, page, IntentFactory.intentList(null));
        page.startActivityForResult(open, 180);
        EntityActivity editor = openVoteEditor(open);
        // Two empty options to start with, and a third added.
        editor.findViewById(R.id.add_btn).performClick();
        ShadowLooper.idleMainLooper();
        List<EditText> options = new ArrayList<>();
        collect(editor.getWindow().getDecorView(), R.id.text_editVote, options);
        assertEquals(3, options.size());
        options.get(0).setText("North ridge");
        options.get(1).setText("Lake loop");
        // The third is still empty: the editor refuses to finish.
        editor.findViewById(R.id.add).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(editor).getResultIntent());
        options.get(2).setText("Forest path");
        editor.findViewById(R.id.add).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        Intent result = Shadows.shadowOf(editor).getResultIntent();
        Shadows.shadowOf(page).receiveResult(open, Activity.RESULT_OK, result);

        ((EditText) page.findViewById(R.id.edit_content)).setText("Which way?");
        RichMediaScrollView body = page.findViewById(R.id.richMediaScroll);
        ((EditText) ((ViewGroup) body.getChildAt(0)).getChildAt(0)).setText("Pick our next walk.");
        page.findViewById(R.id.btn_send).performClick();
        waitFor(() -> !server.state.list("coterie").isEmpty());
        assertEquals(1, server.state.list("coterie").size());
        JSONArray votes = server.state.list("coterie").get(0).getJSONArray("voteList");
        assertEquals(3, votes.size());
        assertEquals("North ridge", votes.getJSONObject(0).getString("text"));
        assertEquals("Lake loop", votes.getJSONObject(1).getString("text"));
        assertEquals("Forest path", votes.getJSONObject(2).getString("text"));
    }
}
