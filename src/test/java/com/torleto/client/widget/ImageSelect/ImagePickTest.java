package com.torleto.client.widget.ImageSelect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.activity.UiUserReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

// Picking images for the report form: the form opens ImageSelectGridActivity, the grid lists the
// device's images, two are checked and confirmed, and the form shows the two files it got back.
@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {

    public static File[] photos = new File[2];

    /** The device's media index: the two photo files this test wrote, newest first. */
    public static class MediaIndex extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File f : photos)
                cursor.addRow(new Object[]{f.getAbsolutePath(), 40, 30, f.length(), "image/png", f.lastModified() / 1000});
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

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    @Test
    public void chosenImagesReturnToTheReportForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < photos.length; i++) {
            photos[i] = new File(dir, "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photos[i])) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
        }
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA);

        UiUserReport report = Robolectric.buildActivity(UiUserReport.class).setup().get();
        report.findViewById(R.id.report_addImage).performClick();
        Intent toGrid = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectGridActivity.class.getName(), toGrid.getComponent().getClassName());

        ImageSelectGridActivity grid = Robolectric.buildActivity(ImageSelectGridActivity.class, toGrid).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerview);
        // The grid reads the media index on a thread of its own and posts the folders back.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        layout(list);
        // The camera tile comes first, then the two images.
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(1).findViewById(R.id.cb_check).performClick();
        list.getChildAt(2).findViewById(R.id.cb_check).performClick();
        grid.findViewById(R.id.imageSelect_BUTTON_ok).performClick();
        assertTrue(grid.isFinishing());
        assertEquals(1004, shadowOf(grid).getResultCode());

        shadowOf(report).receiveResult(toGrid, 1004, shadowOf(grid).getResultIntent());
        LinearLayout tiles = report.findViewById(R.id.report_imageContainer);
        // Child 0 stays the add button; one tile follows for each chosen file.
        assertEquals(3, tiles.getChildCount());
    }
}
