package com.torleto.client.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.ui.audiohome.HomeUserListTest;
import com.torleto.client.ui.activity.ImageSelect.CropImageActivity;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.widget.ImageSelect.ImagePickSupport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the avatar tests share (AvatarUploadTest, register.ProfileCompleteTest): one photo in the
 * device's media index, and that photo picked in the grid and cropped, as an avatar button starts it.
 */
public final class AvatarPickSupport {
    private AvatarPickSupport() {
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Writes a square photo of the given size and lists it alone in the media index (ImagePickSupport.index). */
    public static void addPhoto(String name, int px) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        File photo = new File(dir, name);
        ImageIO.write(new BufferedImage(px, px, BufferedImage.TYPE_INT_RGB), "png", photo);
        ImagePickSupport.photos = new File[]{photo};
        ImagePickSupport.width = px;
        ImagePickSupport.height = px;
        ImagePickSupport.index();
    }

    /**
     * The grid that toGrid opens: one tap on the photo opens the crop page, whose ok writes the
     * cropped file; the grid's answer goes back to the page that opened it.
     */
    public static void pickAndCrop(Activity from, Intent toGrid) throws InterruptedException {
        ImageSelectGridActivity grid = Robolectric.buildActivity(ImageSelectGridActivity.class, toGrid).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(1).performClick(); // cell 0 is the camera
        Intent toCrop = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), toCrop.getComponent().getClassName());

        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().visible().get();
        waitFor(() -> ((android.widget.ImageView) crop.findViewById(R.id.image_view)).getDrawable() != null);
        HomeUserListTest.snap(crop.getWindow().getDecorView(), "crop-page");
        HomeUserListTest.press(crop.findViewById(R.id.crop_BUTTON_ok));
        waitFor(crop::isFinishing);
        assertTrue(crop.isFinishing());
        assertEquals(1004, shadowOf(crop).getResultCode());

        shadowOf(grid).receiveResult(toCrop, 1004, shadowOf(crop).getResultIntent());
        assertEquals(1004, shadowOf(grid).getResultCode());
        shadowOf(from).receiveResult(toGrid, 1004, shadowOf(grid).getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
