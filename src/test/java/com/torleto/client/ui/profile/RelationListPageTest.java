package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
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
import org.robolectric.annotation.Config;

/** The followers / following / visitors list page (UserRelationListPage), as the "me" tab and the navigator open it, paged from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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

    private EntityActivity open(int content) {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserFollowAndFans,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForContent(content));
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        settle();
        return page;
    }

    @Test
    public void fansListShowsTheFirstPageAndLoadsTheNext() {
        for (int i = 0; i < 25; i++) {
            relate("fans:", addUser("1390000040" + (i < 10 ? "0" + i : String.valueOf(i)), "Fan" + i), "Fan" + i);
        }
        EntityActivity page = open(1);
        RecyclerView list = page.findViewById(com.torleto.client.R.id.recyclerview);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertNotNull(adapter);
        assertEquals(20, adapter.getData().size());

        // scrolling to the end binds the load-more footer, which asks for the next page
        list.scrollToPosition(adapter.getItemCount() - 1);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        settle();
        assertEquals(25, adapter.getData().size());
    }

    @Test
    public void followListShowsOnlyTheFollowedUsers() {
        relate("follows:", addUser("13900000501", "Cid"), "Cid");
        relate("fans:", addUser("13900000502", "Dee"), "Dee");
        EntityActivity page = open(0);
        RecyclerView list = page.findViewById(com.torleto.client.R.id.recyclerview);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(1, adapter.getData().size());
    }

    /** The visitors list (type 4, lookMe), as the "viewed your profile" notice opens it with no extras. */
    @Test
    public void visitorTypeListsTheVisitors() {
        relate("visitors:", addUser("13900000503", "Eve"), "Eve");
        relate("visitors:", addUser("13900000504", "Fay"), "Fay");
        relate("fans:", addUser("13900000505", "Gus"), "Gus");
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserLook,
                RuntimeEnvironment.getApplication(), null);
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        settle();
        assertFalse(page.isFinishing());
        RecyclerView list = page.findViewById(com.torleto.client.R.id.recyclerview);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(2, adapter.getData().size());
    }
}
