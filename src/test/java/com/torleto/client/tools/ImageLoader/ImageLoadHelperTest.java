package com.torleto.client.tools.ImageLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

// An image on the device loads into a view through ImageLoadHelper, as the picker grid loads the
// files it lists (loadSizedObject with the file's path).
@RunWith(RobolectricTestRunner.class)
public class ImageLoadHelperTest {

    @Test
    public void localFileShowsInTheView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 150));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        ImageLoadHelper.loadSizedObject(activity, view, file.getAbsolutePath(), 0, 0);

        // A placeholder shows while the file decodes; then the file's own picture replaces it,
        // scaled to the view with its proportions kept.
        Drawable shown = view.getDrawable();
        assertNotNull(shown);
        for (int i = 0; i < 200 && !(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(5, 5) == Color.RED); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shown = view.getDrawable();
        }
        Bitmap loaded = ((BitmapDrawable) shown).getBitmap();
        assertEquals(200, loaded.getWidth());
        assertEquals(150, loaded.getHeight());
        assertEquals(Color.RED, loaded.getPixel(5, 5));
    }
}
