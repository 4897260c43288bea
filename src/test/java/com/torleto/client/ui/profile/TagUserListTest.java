package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The users of a personality tag (WorkUserListPage), opened by a tap on the tag on a user's profile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagUserListTest extends UserPagesTestSupport {
    private long bob;

    /** Ann signed in; 25 users, Bob the last, hold the tag "Travel". */
    @Before
    public void seed() {
        login(addUser("13900000701", "Ann"));
        JSONArray travel = JSONArray.parseArray("[{\"id\":7001,\"pid\":7000,\"name\":\"Travel\"}]");
        for (int i = 0; i < 25; i++) {
            bob = addUser("139000008" + (10 + i), "User " + i);
            server.state.user(bob).put("tags", travel);
        }
    }

    private static int shown(EntityActivity list) {
        RecyclerView rows = list.findViewById(R.id.list_view);
        return rows.getAdapter() == null ? 0 : ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size();
    }

    /** Bob's profile, its tag "Travel" tapped, and the page that the tap starts, with its first page come. */
    private EntityActivity openTagFromProfile() {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForUserId(bob));
        EntityActivity profile = Robolectric.buildActivity(EntityActivity.class, intent).setup().visible().get();
        settle();
        press(ProfileTagsTest.findText(profile.findViewById(R.id.personality_tag_layout), "Travel"));
        Intent next = Shadows.shadowOf(profile).getNextStartedActivity();
        if (next == null)
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ViewType.VTagFindUser.name(), next.getStringExtra("ViewType"));
        EntityActivity list = Robolectric.buildActivity(EntityActivity.class, next).setup().visible().get();
        until(() -> shown(list) == 20);
        return list;
    }

    /** The page lists the users holding the tapped tag, under the tag's name. */
    @Test
    public void aTagOnAProfileListsItsUsersUnderItsName() {
        EntityActivity list = openTagFromProfile();
        assertEquals(20, shown(list));
        assertEquals(true, shows(list.findViewById(R.id.list_view), "User 24"));
        assertEquals("Tag: Travel", ((TextView) list.findViewById(R.id.titleText)).getText().toString());
    }
    /** A pull-down after a further page shows the first page again, in place of the list. */
    @Test
    public void pullAfterAFurtherPageShowsTheFirstPage() {
        EntityActivity list = openTagFromProfile();
        RecyclerView rows = list.findViewById(R.id.list_view);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        until(() -> shown(list) == 25);
        assertEquals(25, shown(list));
        // back at the top, where a pull-down starts
        rows.scrollToPosition(0);
        settle();
        ((com.torleto.client.widget.ViewPagerSwipeRefreshLayout) list.findViewById(R.id.refresh)).autoRefresh();
        until(() -> shown(list) != 25);
        settle();
        assertEquals(20, shown(list));
    }
    /** A further page that fails leaves the footer's retry; a tap on it, with the server back, lists the rest. */
    @Test
    public void failedFurtherPageIsRetriedFromTheFooter() {
        java.util.concurrent.atomic.AtomicBoolean down = failingWhileSet("/apps/tags/getUserList.php");
        EntityActivity list = openTagFromProfile();
        RecyclerView rows = list.findViewById(R.id.list_view);
        down.set(true);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle();
        down.set(false);
        View footer = rows.getLayoutManager().findViewByPosition(rows.getAdapter().getItemCount() - 1);
        assertEquals("Load failed, tap to retry", ((TextView) footer).getText().toString());
        press(footer);
        until(() -> shown(list) == 25);
        assertEquals(25, shown(list));
    }
}
