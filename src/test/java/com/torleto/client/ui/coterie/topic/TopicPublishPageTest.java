package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.RichMediaScrollView;
import com.torleto.client.widget.ImageSelect.ImagePickSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Posting into a topic from the topic's publish page (TopicPublishPage, opened as the topic page opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicPublishPageTest extends TopicTestSupport {
    private JSONObject topic;

    @Before
    public void setUp() throws Exception {
        logIn("13800000041", "hiker", 1);
        TipsPreferences.setCoterieContributeAgree(true);
        topic = addTopic();
    }

    /** A title of three characters or fewer is refused with the page's message, and nothing is sent. */
    @Test
    public void shortTitleIsRefused() throws Exception {
        EntityActivity page = openPublishPage(topic);
        ((EditText) page.findViewById(R.id.edit_content)).setText("Hi!");
        page.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialogShows(page.getString(R.string.iError_input_content_too_short)));
        Thread.sleep(300);
        assertTrue(server.state.list("coterie").isEmpty());
    }

    @Test
    public void textPostGoesIntoTheTopic() throws Exception {
        EntityActivity page = openPublishPage(topic);
        ((EditText) page.findViewById(R.id.edit_content)).setText("Ridge walk at dawn");
        RichMediaScrollView body = page.findViewById(R.id.richMediaScroll);
        ((EditText) ((android.view.ViewGroup) body.getChildAt(0)).getChildAt(0)).setText("We met at six and walked the ridge.");
        page.findViewById(R.id.btn_send).performClick();
        waitFor(() -> !server.state.list("coterie").isEmpty());
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                && "Your post is published".equals(com.torleto.client.ui.account.AccountTestSupport.tip("topic_post_published")));
        assertEquals("Your post is published", com.torleto.client.ui.account.AccountTestSupport.tip("topic_post_published"));
        assertEquals(1, server.state.list("coterie").size());
        JSONObject post = server.state.list("coterie").get(0);
        assertEquals(topic.getLongValue("id"), post.getLongValue("topicId"));
        assertEquals("Ridge walk at dawn", post.getString("title"));
        assertEquals("We met at six and walked the ridge.",
                JSONArray.parseArray(post.getString("content")).getJSONObject(0).getString("body"));
        assertEquals(1, topic.getIntValue("paperNum"));
    }

    /**
     * A photo put in the body's text splits it; its close button joins the text again, and the next
     * photo goes into that joined text. The photos go in as the page hands in the picker's choice
     * (onActivityResult), and the main looper is not run after that: with no soft keyboard here,
     * the focused body text has the input bar ask for one again on every pass.
     */
    @Test
    public void photoAfterARemovedPhotoSplitsTheJoinedText() throws Exception {
        ImagePickSupport.addPhotos();
        MediaAttachment photo = new MediaAttachment();
        photo.filePath = ImagePickSupport.photos[0].getAbsolutePath();
        EntityActivity page = openPublishPage(topic);
        RichMediaScrollView body = page.findViewById(R.id.richMediaScroll);
        ViewGroup root = (ViewGroup) body.getChildAt(0);
        EditText text = (EditText) root.getChildAt(0);
        text.setText("AB");
        text.setSelection(1);
        body.onMediaInserted(photo);
        ViewGroup item = (ViewGroup) root.getChildAt(1);
        item.getChildAt(item.getChildCount() - 1).performClick();
        assertEquals(1, root.getChildCount());
        body.onMediaInserted(photo);
        assertEquals(3, root.getChildCount());
        assertEquals("AB", ((EditText) root.getChildAt(0)).getText().toString()
                + ((EditText) root.getChildAt(2)).getText());
    }

    /**
     * The topic text opens the topic tabs (TopicTabsFragment) in their pick mode, with the topic
     * categories that the start's config load stored; a tapped topic comes back as the post's topic.
     */
    @Test
    public void anotherTopicIsPickedFromTheTopicTabs() throws Exception {
        JSONObject category = new JSONObject();
        category.put("id", 5);
        category.put("title", "Outdoors");
        server.state.config.put("update", 1);
        server.state.config.put("finePushCate", new JSONArray());
        server.state.config.put("findCate", new JSONArray());
        server.state.config.put("topicCate", new JSONArray(java.util.List.of(category)));
        assertEquals(true, ClientConfigLoader.loadAppConfig(true).getTag());
        addTopic().put("title", "Climbing");
        EntityActivity page = openPublishPage(topic);
        TextView topicText = page.findViewById(R.id.txt_topic);
        assertTrue(topicText.isShown() && topicText.getWidth() > 0);
        topicText.performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        EntityActivity tabs = Robolectric.buildActivity(EntityActivity.class, pick).setup().get();
        waitFor(() -> findAdapter(tabs.getWindow().getDecorView(), BaseQuickAdapter.class) != null
                && findAdapter(tabs.getWindow().getDecorView(), BaseQuickAdapter.class).getData().size() == 2);
        assertTrue(ViewTexts.shows(tabs.getWindow().getDecorView(), "Outdoors"));
        RecyclerView list = (RecyclerView) tabs.getWindow().getDecorView().findViewById(2131297487);
        list.measure(720, 1280);
        list.layout(0, 0, 720, 1280);
        assertTrue(list.getChildAt(1).isShown() && list.getChildAt(1).getHeight() > 0);
        list.getChildAt(1).performClick();
        assertTrue(tabs.isFinishing());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(tabs).getResultIntent());
        assertEquals("Climbing", topicText.getText().toString());
    }
}
