package com.torleto.client.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;
import app.net.ParamSigner;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.chat.model.MessageItem;
import com.torleto.client.R;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.net.HttpRequester;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A user's album page, opened as the profile page opens it, lists the photos the server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumPageTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.setSession(0L, null, null);
        UserSession.userName = "";
        UserSession.userAvatar = "";
        UserSession.userRole = -1;
    }

    private long addUser(String phone) {
        JSONObject user = server.state.addUser(phone, "pw" + phone);
        user.put("nickName", "n" + phone.substring(phone.length() - 2));
        return user.getLongValue("uid");
    }

    /** The session that login leaves (login is the account pages' job, tested there). */
    private void login(long uid) {
        UserSession.setSession(uid, server.state.login(uid), "s");
        UserSession.userName = "u" + uid;
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 0;
    }

    /** A photo in the signed-in user's album, as its upload's last step leaves it (the upload request is not built). */
    private void publish(String url) {
        ParamSigner signer = new ParamSigner();
        signer.put("step", 2);
        signer.put("mediaUrl", url);
        signer.signParams();
        ApiResponse published = new HttpRequester().requestWithRetry("http://" + server.hostAndPort(),
                "/apps/album/publishPhoto.php", signer);
        assertTrue(published.getMsg(), published.isSuccess());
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

    @Test
    public void albumPageListsTheOwnersPhotos() {
        long ann = addUser("13900000301");
        login(ann);
        publish("http://127.0.0.1/a.jpg");
        publish("http://127.0.0.1/b.jpg");
        login(addUser("13900000302"));

        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserInfoAlbum,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForContentId(ann));
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        settle();
        RecyclerView photos = page.findViewById(R.id.recycler_view);
        List<?> items = ((BaseQuickAdapter<?, ?>) photos.getAdapter()).getData();
        assertEquals(2, items.size());
        assertEquals("http://127.0.0.1/b.jpg", ((MessageItem) items.get(0)).imageUrl);
    }
}
