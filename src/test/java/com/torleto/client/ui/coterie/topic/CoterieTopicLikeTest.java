package com.torleto.client.ui.coterie.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.entity.room.detail.Badge;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The topic list's follow ("like") button on CoterieTopicFragment: the server's followers and the shown count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoterieTopicLikeTest extends TopicTestSupport {
    private JSONObject topic;
    private long uid;

    @Before
    public void setUp() throws Exception {
        // The like asks for a full sign-in (checkLogin): a name, an avatar and a role as well.
        uid = logIn("13800000081", "Hiker", 0);
        topic = addTopic();
        topic.put("followNum", 4);
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static View findLikeButton(View v) {
        return find(v, 2131297569);
    }

    private static View find(View v, int id) {
        if (v.getId() == id && v.getVisibility() == View.VISIBLE)
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void likeThenUnlikeUpdatesServerAndCount() throws Exception {
        TopicInfo info = new TopicInfo();
        info.id = topic.getLongValue("id");
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VCoterieTopicIndex,
                RuntimeEnvironment.getApplication(), IntentFactory.intentFromGroup(info));
        EntityActivity host = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();

        CoterieTopicFragment page = new CoterieTopicFragment(host, 2);
        Badge board = new Badge();
        board.label = "All";
        page.setBoardParam(board);
        List<Boolean> results = new ArrayList<>();
        page.setResultListener((saved, item) -> results.add(saved));
        page.onShow();
        ViewGroup content = host.findViewById(android.R.id.content);
        content.removeAllViews();
        content.addView(page.getContainer());
        waitFor(() -> page.adapter != null && page.adapter.getSize() == 1);
        assertEquals(1, page.adapter.getSize());
        TopicInfo shown = page.adapter.getItem(0);

        layout(content.getRootView());
        View like = findLikeButton(page.getContainer());
        assertNotNull(like);
        like.performClick();
        waitFor(() -> results.size() == 1);
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertTrue(topic.getJSONArray("followers").contains(uid));
        assertEquals(5, shown.followNum);
        assertTrue(LocalCacheHub.getSimpleCache().getFlag(shown.id));
        layout(content.getRootView());
        assertEquals("5 followers", ((TextView) find(page.getContainer(), 2131297532)).getText().toString());
        assertEquals("Following", ((TextView) findLikeButton(page.getContainer())).getText().toString());

        layout(content.getRootView());
        findLikeButton(page.getContainer()).performClick();
        waitFor(() -> results.size() == 2);
        assertEquals(2, results.size());
        assertFalse(results.get(1));
        assertFalse(topic.getJSONArray("followers").contains(uid));
        assertEquals(4, shown.followNum);
        assertFalse(LocalCacheHub.getSimpleCache().getFlag(shown.id));
        layout(content.getRootView());
        assertEquals("4 followers", ((TextView) find(page.getContainer(), 2131297532)).getText().toString());
        assertEquals("Follow", ((TextView) findLikeButton(page.getContainer())).getText().toString());
    }
}
