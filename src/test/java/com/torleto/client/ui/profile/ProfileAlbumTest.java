package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ui.activity.UiDataItemDetailInfo;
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

/** The photos on another user's profile page: praised from there (the praise taken back and given again on its detail page), and opened into their detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileAlbumTest extends UserPagesTestSupport {
    private long ann;
    private long bob;
    private long photoId;

    @Before
    public void seed() {
        ann = addUser("13900000501", "Ann");
        bob = addUser("13900000502", "Bob");
        login(bob);
        photoId = publish("http://127.0.0.1/bob.jpg", "bob at sea");
        login(ann);
    }

    private EntityActivity openProfile() {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForUserId(bob));
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        settle();
        return page;
    }

    @Test
    public void profilePhotoIsPraisedFromTheProfile() throws Exception {
        EntityActivity page = openProfile();
        ViewGroup photos = page.findViewById(com.torleto.client.R.id.album_container);
        assertEquals(1, photos.getChildCount());
        View praise = photos.getChildAt(0).findViewById(com.torleto.client.R.id.praise_icon);
        assertEquals(View.VISIBLE, ((View) praise.getParent()).getVisibility());
        praise.performClick();
        settle();
        until(() -> server.state.list("album:" + bob).get(0).getIntValue("praiseNum") == 1);
        JSONObject photo = server.state.list("album:" + bob).get(0);
        assertEquals(photoId, photo.getLongValue("id"));
        assertEquals(1, photo.getIntValue("praiseNum"));
        assertTrue(photo.getJSONArray("praisers").contains(ann));
        assertTrue(com.torleto.client.ui.dynamic.list.PostDetailPageTest.told("Liked"));
        // the photo's detail page takes the praise back and gives it again, each told
        photos.getChildAt(0).findViewById(com.torleto.client.R.id.photo_layout).performClick();
        settle();
        EntityActivity detail = Robolectric.buildActivity(UiDataItemDetailInfo.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        settle();
        detail.findViewById(com.torleto.client.R.id.like_icon).performClick();
        com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> photo.getIntValue("praiseNum") == 0);
        assertTrue(com.torleto.client.ui.dynamic.list.PostDetailPageTest.told("Like taken back"));
        detail.findViewById(com.torleto.client.R.id.like_icon).performClick();
        com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> photo.getIntValue("praiseNum") == 1);
        assertTrue(com.torleto.client.ui.dynamic.list.PostDetailPageTest.told("Liked"));
    }

    @Test
    public void profilePhotoOpensItsDetailPage() {
        EntityActivity page = openProfile();
        ViewGroup photos = page.findViewById(com.torleto.client.R.id.album_container);
        photos.getChildAt(0).findViewById(com.torleto.client.R.id.photo_layout).performClick();
        settle();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UiDataItemDetailInfo.class.getName(), next.getComponent().getClassName());
        EntityActivity detail = Robolectric.buildActivity(UiDataItemDetailInfo.class, next).setup().get();
        settle();
        assertEquals("bob at sea", ((android.widget.TextView) detail.findViewById(com.torleto.client.R.id.media_title))
                .getText().toString());
    }
}
