package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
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
import org.robolectric.annotation.GraphicsMode;

/**
 * The follows / fans tabs (TabbedCardPage over two UserRelationListPages) as the me page opens them,
 * and the visitors list, paged from the server stand-in; a profile opened from a row follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelationListPageTest extends UserPagesTestSupport {
    private long ann;

    @Before
    public void seed() {
        ann = addUser("13900000301", "Ann");
        login(ann);
        UserSession.userName = "Ann";
    }

    /** a row of a relation list as the server keeps it */
    private void relate(String list, long uid, String nick) {
        JSONObject row = new JSONObject(true);
        row.put("uid", uid);
        row.put("nickName", nick);
        row.put("updateAt", 1000L + uid);
        JSONObject info = new JSONObject(true);
        info.put("uid", uid);
        info.put("nickName", nick);
        row.put("userInfo", info);
        server.state.list(list + ann).add(row);
    }

    private static EntityActivity start(Intent intent) {
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().visible().get();
        settle();
        return page;
    }

    /** the page that the given view of the me page opens (follow_and_fans: follows, ll_follow_and_fans: fans) */
    private static EntityActivity openFromMePage(int button) {
        EntityActivity me = start(ActivityNavigator.getInstance().createIntent(ViewType.VMainMe,
                RuntimeEnvironment.getApplication(), null));
        View entry = me.findViewById(button);
        assertTrue(entry.isShown());
        entry.performClick();
        return start(Shadows.shadowOf(me).getNextStartedActivity());
    }

    /** the list of the shown tab */
    static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void fansListShowsTheFirstPageAndLoadsTheNext() {
        for (int i = 0; i < 25; i++) {
            relate("fans:", addUser("1390000040" + (i < 10 ? "0" + i : String.valueOf(i)), "Fan" + i), "Fan" + i);
        }
        EntityActivity page = openFromMePage(R.id.ll_follow_and_fans);
        RecyclerView list = shownList(page.getWindow().getDecorView());
        assertNotNull(list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(20, adapter.getData().size());

        // scrolling to the end binds the load-more footer, which asks for the next page
        list.scrollToPosition(adapter.getItemCount() - 1);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        settle();
        assertEquals(25, adapter.getData().size());
    }

    /** A visitor who came after the list and its next page loaded shows at the top once the list is pulled to refresh. */
    @Test
    public void aPullAfterTheNextPageShowsTheNewVisitorOnTop() {
        for (int i = 0; i < 25; i++) {
            relate("visitors:", addUser("1390000070" + (i < 10 ? "0" + i : String.valueOf(i)), "Vis" + i), "Vis" + i);
        }
        Activity page = openFromMePageVisitors();
        RecyclerView list = shownList(page.getWindow().getDecorView());
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        list.scrollToPosition(adapter.getItemCount() - 1);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        settle();
        assertEquals(25, adapter.getData().size());

        // the newest visit first, as the server keeps it
        relate("visitors:", addUser("13900000799", "Zed"), "Zed");
        java.util.List<JSONObject> visitors = server.state.list("visitors:" + ann);
        visitors.add(0, visitors.remove(visitors.size() - 1));
        ((com.torleto.client.widget.ViewPagerSwipeRefreshLayout) page.findViewById(R.id.container)).autoRefresh();
        settle();
        assertEquals("Zed", ((com.torleto.client.entity.order.EntryItem) adapter.getItem(0)).detail.nickname);
    }

    /** Following a fan from the profile that the fans tab opens: the open tabs take the follow's reload. */
    @Test
    public void aFanFollowedFromTheProfileTheListOpened() throws Exception {
        long cid = addUser("13900000501", "Cid");
        relate("fans:", cid, "Cid");
        relate("fans:", addUser("13900000502", "Dee"), "Dee");
        relate("follows:", addUser("13900000503", "Eve"), "Eve");
        EntityActivity tabs = openFromMePage(R.id.ll_follow_and_fans);
        snap(tabs, "relation_fans");
        RecyclerView list = shownList(tabs.getWindow().getDecorView());
        assertEquals(2, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(row.isShown() && row.getHeight() > 0);
        assertTrue(shows(row, "Cid"));
        // the name on the avatar's line, right of it, and the time under the name
        int[] avatar = new int[2], name = new int[2], time = new int[2];
        row.findViewById(R.id.call_list_item_header).getLocationOnScreen(avatar);
        row.findViewById(R.id.user_name_view).getLocationOnScreen(name);
        row.findViewById(R.id.call_list_item_time).getLocationOnScreen(time);
        assertTrue(name[0] > avatar[0] + 40 && name[1] < avatar[1] + 40 && time[0] == name[0] && time[1] > name[1]);
        row.performClick();
        settle();
        EntityActivity profile = start(Shadows.shadowOf(tabs).getNextStartedActivity());
        View follow = profile.findViewById(R.id.favorite_button);
        assertTrue(follow.isShown() && follow.getWidth() > 0);
        follow.performClick();
        settle();
        assertFalse(tabs.isFinishing());
        until(() -> server.state.list("follows:" + ann).size() == 2 && server.state.list("fans:" + cid).size() == 1);
        assertEquals(2, server.state.list("follows:" + ann).size());
        assertEquals(1, server.state.list("fans:" + cid).size());
    }

    /** Visits are recorded when one user opens another's profile; the visitors list shows them, latest first. */
    @Test
    public void visitorsListShowsWhoOpenedTheProfile() throws Exception {
        long eve = addUser("13900000503", "Eve");
        long fay = addUser("13900000504", "Fay");
        for (long visitor : new long[] {eve, fay}) {
            login(visitor);
            start(ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                    RuntimeEnvironment.getApplication(), IntentFactory.intentForUserId(ann)));
        }
        login(ann);
        Activity page = openFromMePageVisitors();
        snap(page, "visitors");
        RecyclerView list = shownList(page.getWindow().getDecorView());
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(2, adapter.getData().size());
        assertTrue(shows(list.findViewHolderForAdapterPosition(0).itemView, "Fay"));
        assertTrue(shows(list.findViewHolderForAdapterPosition(1).itemView, "Eve"));
        // each row with its user's level
        assertEquals("Lv1", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_level_view)).getText().toString());

        // a visitor followed back from the profile the row opens
        press(list.findViewHolderForAdapterPosition(1).itemView);
        EntityActivity profile = start(Shadows.shadowOf(page).getNextStartedActivity());
        press(profile.findViewById(R.id.favorite_button));
        assertFalse(page.isFinishing());
        until(() -> server.state.list("fans:" + eve).size() == 1);
        assertEquals(1, server.state.list("fans:" + eve).size());
    }

    /** the visitors row of the me page, pressed as a user presses it */
    private static EntityActivity openFromMePageVisitors() {
        EntityActivity me = start(ActivityNavigator.getInstance().createIntent(ViewType.VMainMe,
                RuntimeEnvironment.getApplication(), null));
        View row = labelled(me.findViewById(R.id.group_one), me.getString(R.string.user_profile_praise));
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        press(row);
        Intent next = Shadows.shadowOf(me).getNextStartedActivity();
        assertEquals(ViewType.VUserLook.name(), next.getStringExtra("ViewType"));
        return start(next);
    }

    private static View labelled(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = labelled(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
