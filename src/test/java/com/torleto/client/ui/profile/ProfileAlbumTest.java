package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppContext;
import app.net.ParamSigner;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.net.HttpRequester;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.ui.activity.UiDataItemDetailInfo;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The photos on another user's profile page: praised from there, and opened into their detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileAlbumTest {
    private ApiServer server;
    private long ann;
    private long bob;
    private long photoId;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
        ann = addUser("13900000501", "Ann");
        bob = addUser("13900000502", "Bob");
        login(bob);
        photoId = publish("http://127.0.0.1/bob.jpg", "bob at sea");
        login(ann);
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.setSession(0L, null, null);
        UserSession.userName = "";
        UserSession.userAvatar = "";
        UserSession.userRole = -1;
    }

    private long addUser(String phone, String nick) {
        JSONObject user = server.state.addUser(phone, "pw" + phone);
        user.put("nickName", nick);
        return user.getLongValue("uid");
    }

    /** The session that login leaves (login is the account pages' job, tested there). */
    private void login(long uid) {
        UserSession.setSession(uid, server.state.login(uid), "s");
        UserSession.userName = "u" + uid;
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 0;
    }

    /** A photo in the signed-in user's album, as its upload's last step leaves it. */
    private long publish(String url, String title) {
        ParamSigner signer = new ParamSigner();
        signer.put("step", 2);
        signer.put("mediaUrl", url);
        signer.put("content", title);
        signer.signParams();
        ApiResponse published = new HttpRequester().requestWithRetry("http://" + server.hostAndPort(),
                "/apps/album/publishPhoto.php", signer);
        assertTrue(published.getMsg(), published.isSuccess());
        return published.getResult().getLongValue("id");
    }

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private EntityActivity openProfile() {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForUserId(bob));
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        settle();
        return page;
    }

    @Test
    public void profilePhotoIsPraisedFromTheProfile() {
        EntityActivity page = openProfile();
        ViewGroup photos = page.findViewById(com.torleto.client.R.id.album_container);
        assertEquals(1, photos.getChildCount());
        View praise = photos.getChildAt(0).findViewById(com.torleto.client.R.id.praise_icon);
        assertEquals(View.VISIBLE, ((View) praise.getParent()).getVisibility());
        praise.performClick();
        settle();
        JSONObject photo = server.state.list("album:" + bob).get(0);
        assertEquals(photoId, photo.getLongValue("id"));
        assertEquals(1, photo.getIntValue("praiseNum"));
        assertTrue(photo.getJSONArray("praisers").contains(ann));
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
