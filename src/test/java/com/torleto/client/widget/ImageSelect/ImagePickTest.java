package com.torleto.client.widget.ImageSelect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.ui.SignedInPageTestSupport;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectPreviewActivity;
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

    @Test
    public void chosenImagesReturnToTheReportForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < ImagePickSupport.photos.length; i++) {
            ImagePickSupport.photos[i] = new File(dir, "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(ImagePickSupport.photos[i])) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
        }
        ImagePickSupport.index(Manifest.permission.CAMERA);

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
        View screen = grid.getWindow().getDecorView();
        ImagePickSupport.layOut(screen);
        // The camera tile comes first, then the two images.
        assertEquals(3, list.getAdapter().getItemCount());
        com.torleto.client.ui.audiohome.HomeUserListTest.press(list.getChildAt(1).findViewById(R.id.cb_check));
        com.torleto.client.ui.audiohome.HomeUserListTest.press(list.getChildAt(2).findViewById(R.id.cb_check));
        com.torleto.client.ui.audiohome.HomeUserListTest.press(grid.findViewById(R.id.imageSelect_BUTTON_ok));
        assertTrue(grid.isFinishing());
        assertEquals(1004, shadowOf(grid).getResultCode());

        shadowOf(report).receiveResult(toGrid, 1004, shadowOf(grid).getResultIntent());
        LinearLayout tiles = report.findViewById(R.id.report_imageContainer);
        // Child 0 stays the add button; one tile follows for each chosen file.
        assertEquals(3, tiles.getChildCount());
    }

    // The report form takes six images. With six ticked, pressing crop in the preview of a seventh
    // leaves the choice at six and opens no crop page.
    @Test
    public void cropInThePreviewKeepsTheChoiceAtItsMaximum() throws Exception {
        File[] two = ImagePickSupport.photos;
        ImagePickSupport.photos = new File[7];
        try {
            ImagePickSupport.addPhotos();
            ImageSelectGridActivity grid = openReportGrid();
            Intent toGrid = grid.getIntent();
            RecyclerView list = grid.findViewById(R.id.recyclerview);
            for (int cell = 1; cell <= 6; cell++)
                list.getChildAt(cell).findViewById(R.id.cb_check).performClick();
            list.getChildAt(7).performClick();
            Intent toPreview = shadowOf(grid).getNextStartedActivityForResult().intent;
            ImageSelectPreviewActivity preview = Robolectric.buildActivity(ImageSelectPreviewActivity.class, toPreview).setup().get();
            preview.findViewById(R.id.btn_crop).performClick();
            assertEquals(6, ImageSelectSession.getInstance(toGrid.getIntExtra("pick_instance_id", 0)).getSelectedCount());
            assertNull(shadowOf(preview).getNextStartedActivityForResult());
        } finally {
            ImagePickSupport.photos = two;
        }
    }

    // Tapping a ticked image opens its preview with the tick shown; unticking it there clears it.
    @Test
    public void previewOfATickedImageShowsItTicked() throws Exception {
        ImagePickSupport.addPhotos();
        ImageSelectGridActivity grid = openReportGrid();
        Intent toGrid = grid.getIntent();
        RecyclerView list = grid.findViewById(R.id.recyclerview);
        list.getChildAt(1).findViewById(R.id.cb_check).performClick();
        list.getChildAt(1).performClick();
        Intent toPreview = shadowOf(grid).getNextStartedActivityForResult().intent;
        ImageSelectPreviewActivity preview = Robolectric.buildActivity(ImageSelectPreviewActivity.class, toPreview).setup().get();
        android.widget.CheckBox tick = preview.findViewById(R.id.cb_check);
        assertTrue(tick.isChecked());
        tick.performClick();
        assertEquals(0, ImageSelectSession.getInstance(toGrid.getIntExtra("pick_instance_id", 0)).getSelectedCount());
    }

    /** The report form's picker grid, opened from its add-image button and laid out. */
    private static ImageSelectGridActivity openReportGrid() throws Exception {
        UiUserReport report = Robolectric.buildActivity(UiUserReport.class).setup().get();
        report.findViewById(R.id.report_addImage).performClick();
        Intent toGrid = shadowOf(report).getNextStartedActivityForResult().intent;
        ImageSelectGridActivity grid = Robolectric.buildActivity(ImageSelectGridActivity.class, toGrid).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerview);
        SignedInPageTestSupport.waitFor(() -> list.getAdapter() != null);
        ImagePickSupport.layOut(grid.getWindow().getDecorView());
        return grid;
    }
}
