package com.torleto.client.ui.coterie.topic;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.ui.SignedInPageTestSupport;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Set-up shared by the topic tests, on SignedInPageTestSupport's start: a topic "Hiking" and its
 * posts on the server, the topic pages opened as the app opens them, and what they show.
 */
abstract class TopicTestSupport extends SignedInPageTestSupport {
    /** The topic "Hiking" on the server, with no followers. */
    protected JSONObject addTopic() {
        JSONObject topic = new JSONObject(true);
        topic.put("id", server.state.nextId());
        topic.put("title", "Hiking");
        topic.put("followers", new JSONArray());
        server.state.list("topics").add(topic);
        return topic;
    }

    /** A shown post of uid in the topic, put first in the server's list. */
    protected JSONObject addPost(JSONObject topic, long uid, String title) {
        JSONObject post = new JSONObject(true);
        post.put("id", server.state.nextId());
        post.put("topicId", topic.getLongValue("id"));
        post.put("uid", uid);
        post.put("status", 1);
        post.put("title", title);
        post.put("updateAt", 1L);
        server.state.list("coterie").add(0, post);
        return post;
    }

    /** The post's detail page (TopicPostPage), opened as the topic page opens a post. */
    protected static EntityActivity openPost(JSONObject post) {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.ATopicPaperDetail,
                RuntimeEnvironment.getApplication(), IntentFactory.intentIdDetail(post.getLongValue("id"), null));
        return Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
    }

    /** The topic's publish page (TopicPublishPage), opened as the topic page opens it. */
    protected static EntityActivity openPublishPage(JSONObject topic) {
        TopicInfo info = new TopicInfo();
        info.id = topic.getLongValue("id");
        info.name = "Hiking";
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.ACoterieContribute,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForTopic(info));
        return Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
    }

    static <T> T findAdapter(View v, Class<T> type) {
        if (v instanceof RecyclerView && type.isInstance(((RecyclerView) v).getAdapter()))
            return type.cast(((RecyclerView) v).getAdapter());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findAdapter(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && holdsText(dialog.getWindow().getDecorView(), text);
    }

    private static boolean holdsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (holdsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
