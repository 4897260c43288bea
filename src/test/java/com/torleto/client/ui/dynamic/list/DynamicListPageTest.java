package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.entity.user.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The feed tab's list (DynamicListPage) shows the server's posts as rows, pages and refreshes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicListPageTest extends FeedTestSupport {
    @Before
    public void setUp() throws Exception {
        logIn("13800000061");
    }

    @Test
    public void rowsPageAndRefresh() throws Exception {
        for (int i = 0; i < 25; i++) {
            publish("post number " + i);
        }
        // the feed tabs page's "new" tab, as FeedTabsFragment creates and shows it
        DynamicListPage page = openFeed();
        RecyclerView list = page.getRecyclerView();
        waitFor(() -> page.adapter.getData().size() == 20);
        assertEquals(20, page.adapter.getData().size());
        list.measure(720, 1280);
        list.layout(0, 0, 720, 1280);
        assertEquals("post number 24", ((UserProfile) page.adapter.getItem(0)).nickname);
        // the first row is bound on the screen
        assertEquals(true, list.getChildCount() > 0);

        page.loadMoreListener.onLoadMoreRequested();
        waitFor(() -> page.adapter.getData().size() == 25);
        assertEquals("post number 0", ((UserProfile) page.adapter.getItem(24)).nickname);

        publish("fresh post");
        page.reload();
        waitFor(() -> "fresh post".equals(((UserProfile) page.adapter.getItem(0)).nickname));
        assertEquals("fresh post", ((UserProfile) page.adapter.getItem(0)).nickname);
        assertEquals(20, page.adapter.getData().size());
    }
}
