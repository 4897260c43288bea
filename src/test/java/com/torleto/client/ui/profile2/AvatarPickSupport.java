package com.torleto.client.ui.profile2;

import static org.junit.Assert.assertEquals;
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

import com.torleto.client.R;
import com.torleto.client.ui.activity.ImageSelect.CropImageActivity;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;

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
    static File photo;
    static int size;

    /** The device's media index: the one photo the test wrote. */
    public static class MediaIndex extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{photo.getAbsolutePath(), size, size, photo.length(), "image/png", photo.lastModified() / 1000});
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

    private AvatarPickSupport() {
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Writes a square photo of the given size, lists it in the media index and grants the grid's permissions. */
    public static void addPhoto(String name, int px) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "DCIM");
        dir.mkdirs();
        photo = new File(dir, name);
        size = px;
        ImageIO.write(new BufferedImage(px, px, BufferedImage.TYPE_INT_RGB), "png", photo);
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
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

        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        waitFor(() -> ((android.widget.ImageView) crop.findViewById(R.id.image_view)).getDrawable() != null);
        crop.findViewById(R.id.crop_BUTTON_ok).performClick();
        waitFor(crop::isFinishing);
        assertTrue(crop.isFinishing());
        assertEquals(1004, shadowOf(crop).getResultCode());

        shadowOf(grid).receiveResult(toCrop, 1004, shadowOf(crop).getResultIntent());
        assertEquals(1004, shadowOf(grid).getResultCode());
        shadowOf(from).receiveResult(toGrid, 1004, shadowOf(grid).getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
