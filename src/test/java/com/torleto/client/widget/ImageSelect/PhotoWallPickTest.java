package com.torleto.client.widget.ImageSelect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.torleto.client.R;
import com.torleto.client.ui.activity.PhotoAlbumActivity;
import com.torleto.client.ui.activity.PhotoWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The album opened with a limit of two: in a folder's photo wall both photos can be ticked and come back. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWallPickTest {
    @Test
    public void upToTheLimitCanBePicked() throws Exception {
        ImagePickSupport.addPhotos();
        // the device's storage is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        com.torleto.platform.tools.MediaManager.initPaths();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class).putExtra("max", 2);
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, open).setup().visible().get();
        ImagePickSupport.layOut(album.getWindow().getDecorView());
        ListView folders = album.findViewById(R.id.album_list);
        folders.performItemClick(folders.getChildAt(1), 1, 1);

        Intent toWall = shadowOf(album).getNextStartedActivityForResult().intent;
        PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class, toWall).setup().visible().get();
        ImagePickSupport.layOut(wall.getWindow().getDecorView());
        GridView grid = wall.findViewById(R.id.gvPicture);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.image_view).performClick();
        grid.getChildAt(1).findViewById(R.id.image_view).performClick();
        wall.findViewById(R.id.btn_done).performClick();
        shadowOf(album).receiveResult(toWall, android.app.Activity.RESULT_OK, delivered(shadowOf(wall).getResultIntent()));

        ArrayList<String> picked = shadowOf(album).getResultIntent().getStringArrayListExtra("select");
        assertEquals(2, picked.size());
    }

    /** The intent as another activity receives it on a device: written to a parcel and read back. */
    private static Intent delivered(Intent sent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }
}
