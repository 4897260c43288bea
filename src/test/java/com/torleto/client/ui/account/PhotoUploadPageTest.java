package com.torleto.client.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.activity.ImageSelect.CropImageActivity;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.platform.tools.MediaManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Photo verification from PhotoUploadPage: the photo is taken with the camera (a device: the test
 * stands for the camera app and writes the picture where the app asked), cropped, uploaded with the
 * token that setSaftRealUserAuth.php's first step answers, and the server keeps it as the user's
 * pending verification. The verification status page (VUserPeopleAuthentication) opens it from its
 * button (VUserPeopleAuthenticationPhoto).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PhotoUploadPageTest extends AccountTestSupport {
    @Before
    public void login() {
        logIn("13900000551", "u", 0);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The camera, storage and their permissions on the device. */
    static void deviceCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
        // the device's storage is mounted (the app looks again once storage is granted)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaManager.initPaths();
        // the device's camera app
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("camera.app", "camera.app.Capture"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("camera.app", "camera.app.Capture"), capture);
    }

    /**
     * The verification status page, with the own profile stored as the app stores it after login:
     * the security page (settings' profile row opens it) offers the verification in its real-person row.
     */
    static Activity openStatusPage() {
        com.torleto.client.api.UserRequests.getUserInfo(UserSession.userId);
        Activity security = open("VSettingUserAndSafety");
        settle();
        clickRow(find(security.getWindow().getDecorView(), security.getString(R.string.real_verify)));
        return open(shadowOf(security).getNextStartedActivity());
    }

    /** Picks the photo area of the page, takes a photo with the camera and crops it. */
    static void takePhoto(EntityActivity host) throws Exception {
        press(host.findViewById(R.id.photo_pick_background));
        Intent toGrid = shadowOf(host).getNextStartedActivityForResult().intent;
        ImageSelectGridActivity grid = Robolectric.buildActivity(ImageSelectGridActivity.class, toGrid).setup().get();

        // the camera: the picture goes to the file the app named
        Intent toCamera = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.getAction());
        assertNotNull(toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File shot = ImageSelectSession.getInstance(toGrid.getIntExtra("pick_instance_id", 0)).getCameraFile();
        ImageIO.write(new BufferedImage(900, 900, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(grid).receiveResult(toCamera, Activity.RESULT_OK, new Intent());

        Intent toCrop = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), toCrop.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        waitFor(() -> ((android.widget.ImageView) crop.findViewById(R.id.image_view)).getDrawable() != null);
        press(crop.findViewById(R.id.crop_BUTTON_ok));
        waitFor(crop::isFinishing);
        assertEquals(1004, shadowOf(crop).getResultCode());
        shadowOf(grid).receiveResult(toCrop, 1004, shadowOf(crop).getResultIntent());
        shadowOf(host).receiveResult(toGrid, 1004, shadowOf(grid).getResultIntent());
    }

    @Test
    public void takenPhotoIsUploadedForVerification() throws Exception {
        deviceCamera();
        Activity status = openStatusPage();
        press(status.findViewById(R.id.auth_btn));
        Intent toPhoto = shadowOf(status).getNextStartedActivity();
        assertEquals(ViewType.VUserPeopleAuthenticationPhoto.name(), toPhoto.getStringExtra("ViewType"));
        EntityActivity host = Robolectric.buildActivity(EntityActivity.class, toPhoto).setup().get();
        assertTrue(host.getContent() instanceof PhotoUploadPage);
        shot(host, "photo-auth-page");
        assertTrue(find(host.getWindow().getDecorView(), host.getString(R.string.photo_auth_pick)).isShown());

        // no photo yet: nothing is sent
        press(host.findViewById(R.id.auth_btn));
        assertEquals(0, server.state.list("files").size());

        takePhoto(host);
        ShadowLooper.idleMainLooper();
        // the taken photo fills its area, fitted (a square photo: the area's height)
        android.widget.ImageView preview = host.findViewById(R.id.photo_preview);
        waitFor(() -> preview.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        android.graphics.RectF drawn = new android.graphics.RectF(preview.getDrawable().getBounds());
        preview.getImageMatrix().mapRect(drawn);
        assertEquals(host.findViewById(R.id.photo_pick_background).getHeight(), drawn.height(), 1f);
        shot(host, "photo-auth-photo");

        press(host.findViewById(R.id.auth_btn));
        JSONObject self = server.state.user(UserSession.userId);
        waitFor(() -> self.containsKey("realAuth"));
        waitFor(host::isFinishing);
        assertEquals("Your photo was sent for review", tip("photo_auth_sent"));

        List<JSONObject> files = server.state.list("files");
        assertEquals(1, files.size());
        assertEquals(files.get(0).getString("url"), self.getJSONObject("realAuth").getString("realPic"));
        assertTrue(host.isFinishing());
    }
}
