package com.torleto.client.ui.profile;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AppContext;
import app.net.ParamSigner;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.net.HttpRequester;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.uiBase.ViewNavigator;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Set-up shared by the tests of the user pages (profile, relation lists, album, own edit pages:
 * ProfilePageTest, RelationListPageTest, ProfileAlbumTest, UserPostListTest, ProfileTestSupport,
 * album.AlbumDetailPageTest, album.AlbumPageTest): the server stand-in, its users and their
 * sessions, and photos in the signed-in user's album.
 */
public abstract class UserPagesTestSupport extends ServerTestSupport {

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        new ViewNavigator();
        ActivityStack.initialize();
    }

    @After
    public void tearDown() {
        UserSession.setSession(0L, null, null);
        UserSession.userName = "";
        UserSession.userAvatar = "";
        UserSession.userRole = -1;
    }

    protected long addUser(String phone) {
        return addUser(phone, "n" + phone.substring(phone.length() - 2));
    }

    protected long addUser(String phone, String nick) {
        JSONObject user = server.state.addUser(phone, "pw" + phone);
        user.put("nickName", nick);
        return user.getLongValue("uid");
    }

    /** The session that login leaves (login is the account pages' job, tested there). */
    protected void login(long uid) {
        UserSession.setSession(uid, server.state.login(uid), "s");
        UserSession.userName = "u" + uid;
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 0;
    }

    /** A photo in the signed-in user's album, as its upload's last step leaves it. */
    protected long publish(String url, String title) {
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

    protected static void settle() {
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

    /** Runs the main looper until done holds (a change the app asked the server for), 20 seconds at the most. */
    protected static void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Draws the activity's window (GraphicsMode NATIVE) into target/screens/NAME.png to look at. */
    protected static void snap(android.app.Activity page, String name) throws java.io.IOException {
        View root = page.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        java.io.File file = new java.io.File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Presses a view as a user can: only one that is shown and has a size. */
    protected static void press(View view) {
        assertTrue(view + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        settle();
    }

    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
