package com.torleto.client.ui.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.torleto.client.R;
import com.torleto.client.entity.order.PricedItem;
import com.torleto.client.ui.adapter.GuardRankListAdapter;
import com.torleto.client.ui.audiohome.HomeUserListTest;
import com.torleto.client.ui.recharge.PaidPagesTestSupport;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The guard page (ViewType.VMyGuardian, as the profile opens it) builds its two guard tabs through GuardTabPage.init. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class GuardTabPageTest extends PaidPagesTestSupport {
    @Test
    public void guardPageShowsItsTwoTabs() {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VMyGuardian,
                RuntimeEnvironment.getApplication(), new Intent());
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        ViewPager pager = page.findViewById(R.id.guardPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, ((TabLayout) page.findViewById(R.id.rankTabLayout)).getTabCount());
    }

    /** The first tab (passive) lists the users who sent the session user gifts, the most gift value first. */
    @Test
    public void guardTabRanksUsersByGiftValue() {
        String[] names = {"Ava Guardian", "Bartholomew", "Middle Manager"};
        double[] values = {20, 300, 120};
        for (int i = 0; i < names.length; i++) {
            JSONObject from = server.state.addUser("1380000007" + i, "x");
            from.put("nickName", names[i]);
            JSONObject sent = new JSONObject(true);
            sent.put("from", from.getLongValue("uid"));
            sent.put("toUid", user.getLongValue("uid"));
            sent.put("value", values[i]);
            sent.put("at", System.currentTimeMillis());
            server.state.list("sentGifts").add(sent);
        }
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VMyGuardian,
                RuntimeEnvironment.getApplication(), new Intent());
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        HomeUserListTest.idle();
        GuardRankListAdapter adapter = findGuardAdapter(page.findViewById(R.id.guardPager));
        assertNotNull(adapter);
        HomeUserListTest.snap(page.getWindow().getDecorView(), "my_guardians");
        List<PricedItem> rows = adapter.getData();
        assertEquals(3, rows.size());
        assertEquals("Bartholomew", rows.get(0).item.nickname);
        assertEquals(300d, rows.get(0).price, 0.001);
        assertEquals("Middle Manager", rows.get(1).item.nickname);
        assertEquals("Ava Guardian", rows.get(2).item.nickname);
        // The rows are on screen with their names.
        View list = adapter.getRecyclerView();
        HomeUserListTest.assertShown(list);
        View first = ((RecyclerView) list).findViewHolderForAdapterPosition(0).itemView;
        HomeUserListTest.assertShown(first);
        assertEquals("Bartholomew", ((android.widget.TextView) first.findViewById(R.id.nameView)).getText().toString());
        // with the value they gave and their level once: its number, then its name
        assertEquals("Contribution 300", ((android.widget.TextView) first.findViewById(R.id.priceView)).getText().toString());
        int level = com.torleto.client.call.VipUtils.getLevelByRecharge(300);
        assertTrue(((android.widget.TextView) first.findViewById(R.id.levelNameView)).getText().toString().matches(level + "★ [A-Z][a-z]+"));
        // and each giver's own level as its badge, whole on one line; on this 320 px screen each name
        // is whole and the badge stands apart from the contribution
        assertEquals(320, page.getWindow().getDecorView().getWidth());
        for (int i = 0; i < rows.size(); i++) {
            View row = ((RecyclerView) list).findViewHolderForAdapterPosition(i).itemView;
            android.widget.TextView name = row.findViewById(R.id.nameView);
            assertEquals(name.getText().toString(), 0, name.getLayout().getEllipsisCount(0));
            android.widget.TextView badge = row.findViewById(R.id.levelView);
            android.graphics.Rect badgeAt = new android.graphics.Rect(), priceAt = new android.graphics.Rect();
            badge.getGlobalVisibleRect(badgeAt);
            row.findViewById(R.id.priceView).getGlobalVisibleRect(priceAt);
            badgeAt.inset(-2, -2);
            assertFalse(badgeAt + " " + priceAt, android.graphics.Rect.intersects(badgeAt, priceAt));
            HomeUserListTest.assertShown(badge);
            assertEquals("Lv1", badge.getText().toString());
            assertEquals(1, badge.getLineCount());
            assertTrue(rows.get(i).item.nickname + " " + badge.getWidth(), badge.getWidth() - badge.getTotalPaddingLeft()
                    - badge.getTotalPaddingRight() >= badge.getPaint().measureText("Lv1"));
        }
    }

    /** Another user's guard rank, as their profile's guardian row opens it: their profile heads the page, the own one stands in the self row. */
    @Test
    public void guardRankPageShowsTheTargetAboveAndTheOwnUserBelow() throws Exception {
        JSONObject target = server.state.addUser("13800000079", "x");
        target.put("nickName", "Target Tess");
        user.put("nickName", "Own Olga");
        // the own profile as the app stores it after login, the target's as their profile page stores it
        com.torleto.client.api.UserRequests.getUserInfo(user.getLongValue("uid"));
        com.torleto.client.api.UserRequests.getUserInfo(target.getLongValue("uid"));
        EntityActivity page = openGuardRank(target);
        waitFor(() -> page.findViewById(R.id.selfName) != null);
        assertEquals("Target Tess", ((android.widget.TextView) page.findViewById(R.id.hostName)).getText().toString());
        assertEquals("Own Olga", ((android.widget.TextView) page.findViewById(R.id.selfName)).getText().toString());
    }

    /** The server refuses the guard rank: the page stays open, with no rank list. */
    @Test
    public void guardRankPageOutlivesARefusedRank() throws Exception {
        JSONObject target = server.state.addUser("13800000078", "x");
        boolean[] asked = {false};
        server.route("/apps/user/intimacyRankList.php", req -> {
            asked[0] = true;
            throw new appserver.ApiServer.ApiError(500, "busy");
        });
        EntityActivity page = openGuardRank(target);
        waitFor(() -> asked[0]);
        HomeUserListTest.idle();
        assertFalse(page.isFinishing());
        assertEquals(null, ((RecyclerView) page.findViewById(R.id.rankList)).getAdapter());
    }

    /** The target's guard rank page, opened with their id as their profile's guardian row opens it. */
    private static EntityActivity openGuardRank(JSONObject target) {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VGuardRank,
                RuntimeEnvironment.getApplication(), com.torleto.client.uiBase.IntentFactory.intentForUserId(target.getLongValue("uid")));
        return Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
    }

    private static GuardRankListAdapter findGuardAdapter(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof GuardRankListAdapter) {
            return (GuardRankListAdapter) ((RecyclerView) v).getAdapter();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GuardRankListAdapter found = findGuardAdapter(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
