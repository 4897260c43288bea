package com.torleto.client.ui.profile;

import static com.torleto.client.ui.profile.AvatarPickSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.uiBase.ActivityNavigator;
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

/**
 * The avatar page (VUserUpdateHeader): a photo picked in the grid goes through the crop page, is
 * uploaded with the token that setHeader.php's first step answers, and its url becomes the user's
 * avatar on the server and in the own profile store.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AvatarUploadTest extends ServerTestSupport {

    @Before
    public void setUp() throws Exception {
        JSONObject user = server.state.addUser("13900000441", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
        UserSession.userName = "u";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 0;
    }

    @After
    public void tearDown() {
        UserSession.setSession(0L, null, null);
        UserSession.userName = "";
        UserSession.userAvatar = "";
        UserSession.userRole = -1;
    }

    /** The edit page's avatar row opens the avatar page; the cropped photo is saved and shows on the reopened edit page. */
    @Test
    public void pickedAndCroppedPhotoBecomesTheAvatar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AvatarPickSupport.addPhoto("face.png", 800);
        com.torleto.client.api.UserRequests.getUserInfo(UserSession.userId);

        EntityActivity edit = open(ActivityNavigator.getInstance().createIntent(ViewType.VUserInfoEdit, app, new Intent()));
        press(edit.findViewById(R.id.rl_head));
        EntityActivity page = open(shadowOf(app).getNextStartedActivity());
        press(page.findViewById(R.id.img_upload_layout));
        Intent toGrid = shadowOf(page).getNextStartedActivityForResult().intent;
        AvatarPickSupport.pickAndCrop(page, toGrid);

        press(page.findViewById(R.id.confirm_btn));
        JSONObject self = server.state.user(UserSession.userId);
        waitFor(() -> self.containsKey("avatarUrl"));

        List<JSONObject> files = server.state.list("files");
        assertEquals(1, files.size());
        assertNotNull(self.getString("avatarUrl"));
        assertEquals(files.get(0).getString("url"), self.getString("avatarUrl"));
        waitFor(((Activity) page)::isFinishing);
        assertEquals("Your avatar is changed", com.torleto.client.ui.account.AccountTestSupport.tip("avatar_changed"));
        assertEquals(self.getString("avatarUrl"), UserProfileDao.getProfileText(UserSession.userId));

        EntityActivity again = open(ActivityNavigator.getInstance().createIntent(ViewType.VUserInfoEdit, app, new Intent()));
        android.view.View avatar = again.findViewById(R.id.circleImageView1);
        assertTrue(avatar.isShown() && avatar.getWidth() > 0);
        // the page loads the saved picture from the server into its avatar
        for (int i = 0; i < 100 && !(((android.widget.ImageView) avatar).getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertTrue(((android.widget.ImageView) avatar).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    private static EntityActivity open(Intent intent) throws InterruptedException {
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        return page;
    }

    private static void press(android.view.View view) throws InterruptedException {
        assertTrue(view + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }
}
