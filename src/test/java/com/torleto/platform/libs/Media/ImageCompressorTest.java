package com.torleto.platform.libs.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.torleto.platform.tools.MediaManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageCompressorTest {

    @Before
    public void setUp() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        MediaManager.initPaths();
    }

    private static String picked(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png").getPath();
        assertTrue(MediaFileUtil.saveBitmap(b, path, 10, true));
        return path;
    }

    /** As the publish pages do: load the picked image, compress, upload the output. */
    @Test
    public void pickedImageIsShrunkToMediaConfigSize() {
        String path = picked(3200, 2400);
        ImageCompressor compressor = new ImageCompressor();
        assertTrue(compressor.needsCompress(path));
        assertEquals(1, compressor.compress());
        String out = compressor.getOutputPath();
        assertNotNull(out);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out, o);
        assertEquals(MediaConfig.maxWidth, o.outWidth);
        assertEquals(MediaConfig.maxWidth * 3 / 4, o.outHeight);
        assertTrue(new File(out).length() <= MediaConfig.maxBytes);

        compressor.release();
        assertFalse(new File(out).exists());
    }

    @Test
    public void statusCompressesWithTheBoundsSetAndRefusesAMissingFile() {
        ImageCompressor compressor = new ImageCompressor();
        assertTrue(compressor.load(picked(800, 400)));
        compressor.setMaxSize(200, 200);
        assertEquals(1, compressor.getStatus());
        Bitmap out = BitmapFactory.decodeFile(compressor.getOutputPath());
        assertEquals(200, out.getWidth());
        assertEquals(100, out.getHeight());

        assertFalse(compressor.load(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath()));
        assertEquals(-1, compressor.compress());
        assertEquals(null, compressor.getOutputPath());
    }
}
