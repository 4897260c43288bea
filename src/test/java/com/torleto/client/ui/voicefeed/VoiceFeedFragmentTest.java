package com.torleto.client.ui.voicefeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ui.dynamic.list.FeedTestSupport;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The voice feed (VoiceFeedFragment): cards of the users who hold a voice clip, from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceFeedFragmentTest extends FeedTestSupport {
    @Before
    public void setUp() throws Exception {
        logIn("13800000081", "listener", 1);
    }

    private static void texts(View view, int id, List<String> out) {
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    @Test
    public void cardsShowTheUsersWithAVoiceClip() throws Exception {
        JSONObject singer = server.state.addUser("13800000082", "pw");
        singer.put("nickName", "Singer");
        singer.put("userSign", "hear me");
        JSONObject clip = new JSONObject();
        clip.put("url", "http://127.0.0.1/clip.aac");
        clip.put("duration", 7000);
        singer.put("signMedia", clip);
        JSONObject silent = server.state.addUser("13800000083", "pw");
        silent.put("nickName", "Silent");

        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserUpdateSound,
                RuntimeEnvironment.getApplication(), null);
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        View stack = page.findViewById(R.id.user_feed_list);
        List<String> names = new ArrayList<>();
        waitFor(() -> {
            names.clear();
            texts(stack, R.id.card_text, names);
            return !names.isEmpty();
        });
        // the stack holds two cards: the top one (the last child) is bound, the one under it waits for a next user
        assertEquals("Singer", names.get(names.size() - 1));
        List<String> lengths = new ArrayList<>();
        texts(stack, R.id.card_audio_time, lengths);
        assertEquals("7\"", lengths.get(lengths.size() - 1));
        assertTrue(names.stream().noneMatch("Silent"::equals));
    }

    /** Liking the top card's user counts on from the user's like count that the page knows. */
    @Test
    public void likeCountsOnFromTheKnownCount() throws Exception {
        JSONObject singer = server.state.addUser("13800000084", "pw");
        singer.put("nickName", "Singer");
        JSONObject clip = new JSONObject();
        clip.put("url", "http://127.0.0.1/clip.aac");
        clip.put("duration", 7000);
        singer.put("signMedia", clip);
        long uid = singer.getLongValue("uid");
        com.torleto.client.cache.CacheRegistry.getEntityCache().setIntValue(uid, 5, false);

        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserUpdateSound,
                RuntimeEnvironment.getApplication(), null);
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        View stack = page.findViewById(R.id.user_feed_list);
        List<View> likes = new ArrayList<>();
        waitFor(() -> {
            likes.clear();
            views(stack, R.id.card_like_img, likes);
            return !likes.isEmpty() && uid == (Long) likes.get(0).getTag();
        });
        likes.get(0).performClick();
        waitFor(() -> com.torleto.client.cache.CacheRegistry.getEntityCache().getOrCreateEntry(uid, true).altFlag);
        assertEquals(6, com.torleto.client.cache.CacheRegistry.getEntityCache().getOrCreateEntry(uid, true).altValue);
    }

    private static void views(View view, int id, List<View> out) {
        if (view.getId() == id && view.getTag() instanceof Long) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
