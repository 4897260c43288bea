package com.torleto.client.ui.dynamic.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.torleto.client.R;
import com.torleto.client.entity.user.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The feed list's post menu entry 3 (DynamicListPage.toggleLike, UserRequests.sendPaperNotice): the server's praise count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicListLikeTest extends FeedTestSupport {
    /** Opens the row's menu on the page and picks its entry 3 (the second row: report comes first). */
    private static void pickLike(DynamicListPage page, UserProfile item, View anchor) {
        anchor.setTag(0);
        page.getActionHelper().showFeedMenu(anchor, item);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = menu.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
    }

    @Test
    public void likeThenUnlikeFromTheFeedMenuChangesTheServersCount() throws Exception {
        logIn("13800000091");
        publish("someone's post");
        // the like asks for a full sign-in (checkLogin): a name, an avatar and a role as well
        logIn("13800000092", "Reader", 0);

        DynamicListPage page = openFeed();
        waitFor(() -> page.adapter.getData().size() == 1);
        UserProfile item = (UserProfile) page.adapter.getItem(0);
        assertNotNull(item);
        View anchor = new View(feedHost);

        pickLike(page, item, anchor);
        waitFor(() -> post().getIntValue("praiseNum") == 1 && item.age == 1);
        assertEquals(1, post().getIntValue("praiseNum"));
        assertEquals(1, item.age);

        pickLike(page, item, anchor);
        waitFor(() -> post().getIntValue("praiseNum") == 0 && item.age == 0);
        assertEquals(0, post().getIntValue("praiseNum"));
        assertEquals(0, item.age);
    }
}
