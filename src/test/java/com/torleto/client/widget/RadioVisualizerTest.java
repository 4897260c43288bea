package com.torleto.client.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

// The waveform view on a player's audio session: the waveform its Visualizer captures is drawn.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RadioVisualizerTest.CaptureSizes.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioVisualizerTest {

    /** Robolectric's Visualizer with the capture size range a device reports (Robolectric gives none). */
    @Implements(Visualizer.class)
    public static class CaptureSizes extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[] {128, 1024};
        }
    }

    @Test
    public void drawsTheWaveformCapturedFromAPlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RadioVisualizer view = new RadioVisualizer(activity);
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);

        view.setMediaPlayer(new MediaPlayer());
        ShadowVisualizer capture = Shadow.extract(view.visualizer);
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    waveform[i] = (byte) (i * 8);
                }
                return 0;
            }
        });
        shadowOf(view).clearWasInvalidated();
        capture.triggerDataCapture();
        assertTrue(shadowOf(view).wasInvalidated());

        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int drawn = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    drawn++;
                }
            }
        }
        assertTrue("pixels drawn: " + drawn, drawn > 100);
    }
}
