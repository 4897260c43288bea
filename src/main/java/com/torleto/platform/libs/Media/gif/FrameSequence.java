package com.torleto.platform.libs.Media.gif;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;

/**
 * The frames of a GIF from a raw resource or a file, decoded with Glide's GIF decoder. With
 * firstFrameOnly (or decodeFirstOnly) set, decode stops after the first frame.
 */
public class FrameSequence {
    public boolean firstFrameOnly;
    public boolean decodeFirstOnly;

    private int resourceId;
    private String source;
    private final List<Frame> frames = new ArrayList<>();
    private int next;

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
        this.source = null;
    }

    public void setSource(String path) {
        this.source = path;
        this.resourceId = 0;
    }

    /** Decodes the frames; false when the source cannot be read as a GIF. */
    public boolean decode() {
        frames.clear();
        next = 0;
        byte[] data;
        try (InputStream in = source != null ? new FileInputStream(source)
                : AppContext.getApplication().getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return false;
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new Bitmaps());
        if (decoder.read(data) != GifDecoder.STATUS_OK) {
            return false;
        }
        int count = firstFrameOnly || decodeFirstOnly ? Math.min(1, decoder.getFrameCount()) : decoder.getFrameCount();
        for (int i = 0; i < count; i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                break;
            }
            frames.add(new Frame(frame.copy(Bitmap.Config.ARGB_8888, false), decoder.getNextDelay()));
        }
        return !frames.isEmpty();
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Frame getFrame(int index) {
        return index >= 0 && index < frames.size() ? frames.get(index) : null;
    }

    public Bitmap getFirstFrame() {
        next = 1;
        return frames.isEmpty() ? null : frames.get(0).data;
    }

    /** The frame after the one last handed out. */
    public Bitmap nextFrame() {
        Frame f = getFrame(next++);
        return f == null ? null : f.data;
    }

    public int getDelay(int index) {
        Frame f = getFrame(index);
        return f == null ? 0 : f.delay;
    }

    private static class Bitmaps implements GifDecoder.BitmapProvider {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] array) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
