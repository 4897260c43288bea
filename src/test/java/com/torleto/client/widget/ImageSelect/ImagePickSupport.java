package com.torleto.client.widget.ImageSelect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's media index as the image pickers read it, shared by the tests that pick photos
 * (ImagePickTest, the report, album, feed and avatar upload tests): the photo files a test wrote,
 * listed with the size it gives them.
 */
public final class ImagePickSupport {
    public static File[] photos = new File[2];
    public static int width = 40;
    public static int height = 30;

    /** The device's media index: the photo files the test wrote, newest first. */
    public static class MediaIndex extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File f : photos)
                cursor.addRow(java.util.Arrays.copyOf(new Object[]{f.getAbsolutePath(), width, height, f.length(),
                        "image/png", f.lastModified() / 1000}, projection.length));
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

    private ImagePickSupport() {
    }

    /** Writes two 40x30 photos and lists them in the media index (see index). */
    public static void addPhotos(String... permissions) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < photos.length; i++) {
            photos[i] = new File(dir, "shot" + i + ".png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photos[i]);
        }
        index(permissions);
    }

    /** Lists the photos in the media index and grants the pickers' storage permissions and the ones given. */
    public static void index(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(app).grantPermissions(permissions);
    }

    /** Lays a screen out at 720x1280, the size of the phone the tests stand for. */
    public static void layOut(android.view.View screen) {
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
    }

    /**
     * In the picker that from has started for a result: waits for its cells, lays out its window,
     * ticks the photo of the given cell and clicks OK, and hands the choice back to from.
     */
    public static void pickInGrid(android.app.Activity from, int cell) throws InterruptedException {
        android.content.Intent toGrid = shadowOf(from).getNextStartedActivityForResult().intent;
        com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity grid = Robolectric.buildActivity(
                com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity.class, toGrid).setup().get();
        androidx.recyclerview.widget.RecyclerView list = grid.findViewById(com.torleto.client.R.id.recyclerview);
        // The grid reads the media index on a thread of its own and posts the folders back.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        layOut(grid.getWindow().getDecorView());
        list.getChildAt(cell).findViewById(com.torleto.client.R.id.cb_check).performClick();
        grid.findViewById(com.torleto.client.R.id.imageSelect_BUTTON_ok).performClick();
        shadowOf(from).receiveResult(toGrid, 1004, shadowOf(grid).getResultIntent());
    }
}
