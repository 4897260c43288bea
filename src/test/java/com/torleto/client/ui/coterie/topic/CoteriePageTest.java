package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ui.adapter.coterie.TopicPaperListAdapter;
import com.torleto.client.ui.profile.CoteriePage;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The circle page (CoteriePage), which the navigator opens for the own publish list
 * (VMyPublishList): its list (TopicPaperListFragment.loadAround) shows the logged-in user's own
 * topic posts. Server tag 74 opens that type only outside this app's flavor ("dravirix" skips it),
 * so the test opens it through ActivityNavigator.open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoteriePageTest extends TopicTestSupport {
    @Before
    public void setUp() throws Exception {
        // the page asks for a full login (name, avatar and role as a login stores them)
        long uid = logIn("13800000081", "Ann", 0);
        long other = server.state.addUser("13800000082", "pw").getLongValue("uid");
        JSONObject topic = addTopic();
        addPost(topic, uid, "Ridge walk");
        addPost(topic, other, "Not mine");
        addPost(topic, uid, "Lake loop");
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    @Test
    public void showsTheUsersOwnTopicPosts() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().open(ViewType.VMyPublishList, from, null);
        Intent open = Shadows.shadowOf(from).getNextStartedActivity();
        EntityActivity activity = Robolectric.buildActivity(EntityActivity.class, open).setup().get();
        assertTrue(activity.getContent() instanceof CoteriePage);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> {
            TopicPaperListAdapter a = findAdapter(root, TopicPaperListAdapter.class);
            return a != null && a.getData().size() == 2;
        });
        assertEquals(2, findAdapter(root, TopicPaperListAdapter.class).getData().size());
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder shown = new StringBuilder();
        collect(root, shown);
        assertTrue(shown.toString(), shown.indexOf("Lake loop") >= 0 && shown.indexOf("Ridge walk") >= 0);
        assertTrue(shown.toString(), shown.indexOf("Not mine") < 0);
    }
}
