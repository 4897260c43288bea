package com.torleto.client.ui.profile2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ApplicationBase;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.ui.activity.ImageSelect.CropImageActivity;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The avatar page (VUserUpdateHeader): a photo picked in the grid goes through the crop page, is
 * uploaded with the token that setHeader.php's first step answers, and its url becomes the user's
 * avatar on the server and in the own profile store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AvatarUploadTest.App.class)
public class AvatarUploadTest {
    /**
     * ApplicationBase as the manifest names it (its start sets MediaManager's folders, where the
     * crop page writes its file); a background error is printed, not fatal.
     */
    public static class App extends ApplicationBase {
        @Override
        public void onCreate() {
            super.onCreate();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        }
    }

    static File photo;

    /** The device's media index: the one photo this test wrote. */
    public static class MediaIndex extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{photo.getAbsolutePath(), 800, 800, photo.length(), "image/png", photo.lastModified() / 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        JSONObject user = server.state.addUser("13900000441", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
        UserSession.userName = "u";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 0;
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.setSession(0L, null, null);
        UserSession.userName = "";
        UserSession.userAvatar = "";
        UserSession.userRole = -1;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pickedAndCroppedPhotoBecomesTheAvatar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "DCIM");
        dir.mkdirs();
        photo = new File(dir, "face.png");
        ImageIO.write(new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB), "png", photo);
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);

        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserUpdateHeader, app, new Intent());
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        page.findViewById(R.id.img_upload_layout).performClick();
        Intent toGrid = shadowOf(page).getNextStartedActivityForResult().intent;

        // the grid: one tap on the photo opens the crop page
        ImageSelectGridActivity grid = Robolectric.buildActivity(ImageSelectGridActivity.class, toGrid).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(1).performClick(); // cell 0 is the camera
        Intent toCrop = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), toCrop.getComponent().getClassName());

        // the crop page: the photo loads, ok writes the cropped file
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        waitFor(() -> ((android.widget.ImageView) crop.findViewById(R.id.image_view)).getDrawable() != null);
        crop.findViewById(R.id.crop_BUTTON_ok).performClick();
        waitFor(crop::isFinishing);
        assertTrue(crop.isFinishing());
        assertEquals(1004, shadowOf(crop).getResultCode());

        shadowOf(grid).receiveResult(toCrop, 1004, shadowOf(crop).getResultIntent());
        assertEquals(1004, shadowOf(grid).getResultCode());
        shadowOf(page).receiveResult(toGrid, 1004, shadowOf(grid).getResultIntent());
        ShadowLooper.idleMainLooper();

        page.findViewById(R.id.confirm_btn).performClick();
        JSONObject self = server.state.user(UserSession.userId);
        waitFor(() -> self.containsKey("avatarUrl"));

        List<JSONObject> files = server.state.list("files");
        assertEquals(1, files.size());
        assertNotNull(self.getString("avatarUrl"));
        assertEquals(files.get(0).getString("url"), self.getString("avatarUrl"));
        waitFor(((Activity) page)::isFinishing);
        assertEquals(self.getString("avatarUrl"), UserProfileDao.getProfileText(UserSession.userId));
    }
}
