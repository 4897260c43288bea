package com.torleto.client.ui.adapter.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;

import com.torleto.client.R;
import com.torleto.client.cache.TertiaryCacheHub;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.list.Post;
import com.torleto.client.ui.adapter.viewHolder.CommentViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

// The comment list of a post (as PostDetailActivity sets it up, mode 2): its rows are the adapter's
// own CommentViewHolder, they show each comment with the praise count kept in the mode's cache, and
// a tap on the praise icon or on reply reaches the page's action listener with the row's index.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentListApapterTest {

    @Before
    public void setUp() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
    }

    private static Post comment(long createdAt, String name, String text) {
        Post post = new Post();
        post.createdAt = createdAt;
        post.text = text;
        post.author = new UserInfo2();
        post.author.userId = createdAt + 100;
        post.author.nickname = name;
        return post;
    }

    @Test
    public void showsCommentsAndReportsPraiseAndReplyTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        CommentListApapter adapter = new CommentListApapter(activity, 2);
        final List<Object[]> actions = new ArrayList<>();
        adapter.setOnActionListener((what, position, view, extra) -> actions.add(new Object[]{what, position}));
        list.setAdapter(adapter);
        TertiaryCacheHub.getSecondaryEntryCache().setIntValue(2002L, 7, false);
        List<Post> data = new ArrayList<>();
        data.add(comment(2001L, "Ann", "First!"));
        data.add(comment(2002L, "Bob", "Nice photo"));
        adapter.setNewData(data);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        assertEquals(2, list.getChildCount());
        assertTrue(list.getChildViewHolder(list.getChildAt(1)) instanceof CommentViewHolder);
        CommentViewHolder second = (CommentViewHolder) list.getChildViewHolder(list.getChildAt(1));
        assertEquals("Bob", second.timeText.getText().toString());
        assertEquals("Nice photo", second.contentText.getText().toString());
        assertEquals("7", second.dateText.getText().toString());

        second.actionIcon.performClick();
        second.itemView.findViewById(R.id.comment_reply).performClick();
        assertEquals(2, actions.size());
        assertEquals(1, actions.get(0)[0]);
        assertEquals(1, actions.get(0)[1]);
        assertEquals(2, actions.get(1)[0]);
        assertEquals(1, actions.get(1)[1]);
    }
}
