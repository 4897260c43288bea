package com.torleto.platform.libs.Media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.torleto.platform.tools.MediaManager;

import java.io.File;

/**
 * Shrinks an image picked for upload: it is scaled to fit the maximum width and height, turned by
 * the rotation set, and written as a JPEG no larger than the maximum bytes (lowering the quality).
 * The limits start at MediaConfig's. The result is 1 when a file was written, -1 when the image
 * could not be read or written, 0 before a compress. The callers name the same steps in several
 * ways (load/open/setSource, getStatus/getState/getResult, release/clear/deleteOutput...).
 */
public class ImageCompressor {
    private String source;
    private String output;
    private int maxWidth = MediaConfig.maxWidth;
    private int maxHeight = MediaConfig.maxHeight;
    private int maxBytes = MediaConfig.maxBytes;
    private int quality = MediaConfig.quality;
    private int rotation;
    private boolean flip;
    private int result;
    private boolean done;
    private int sourceWidth;
    private int sourceHeight;

    /** Takes the image at path as the source; false when it is no readable image. */
    public boolean load(String path) {
        source = null;
        output = null;
        done = false;
        result = 0;
        if (!MediaFileUtil.fileExists(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        sourceWidth = options.outWidth;
        sourceHeight = options.outHeight;
        source = path;
        return true;
    }

    public boolean open(String path) {
        return load(path);
    }

    public boolean setSource(String path) {
        return load(path);
    }

    public boolean canCompress(String path) {
        return load(path);
    }

    /** Loads the image; true when it is larger than the limits in pixels or bytes. */
    public boolean needsCompress(String path) {
        return load(path) && (sourceWidth > maxWidth || sourceHeight > maxHeight
                || new File(path).length() > maxBytes);
    }

    public void setMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    public void setBounds(int width, int height) {
        setMaxSize(width, height);
    }

    public void setMaxDimensions(int width, int height) {
        setMaxSize(width, height);
    }

    public void resize(int width, int height) {
        setMaxSize(width, height);
    }

    /** The largest file in bytes. */
    public void setMaxSize(int bytes) {
        maxBytes = bytes;
    }

    public void setMaxBytes(int bytes) {
        maxBytes = bytes;
    }

    /** Degrees to turn the image clockwise; flip 1 mirrors it left to right. */
    public void setRotation(int degrees, int flip) {
        this.rotation = degrees;
        this.flip = flip == 1;
    }

    public int compress(int width, int height) {
        setMaxSize(width, height);
        return compress();
    }

    public int compress() {
        done = true;
        result = -1;
        if (source == null) {
            return result;
        }
        Bitmap bitmap = BitmapUtils.decodeFile(new ImageSize(maxWidth, maxHeight), source);
        if (BitmapUtils.isInvalid(bitmap)) {
            return result;
        }
        Matrix m = new Matrix();
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        m.postScale(flip ? -scale : scale, scale);
        if (rotation % 360 != 0) {
            m.postRotate(rotation);
        }
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        String path = MediaManager.newTempImagePath();
        int q = quality;
        boolean written = MediaFileUtil.saveBitmap(scaled, path, Math.max(1, q / 10), false);
        while (written && new File(path).length() > maxBytes && q > 10) {
            q -= 10;
            written = MediaFileUtil.saveBitmap(scaled, path, Math.max(1, q / 10), false);
        }
        scaled.recycle();
        if (written) {
            output = path;
            result = 1;
        }
        return result;
    }

    /** The result, compressing first when no compress has run since the load. */
    public int getResult() {
        if (!done) {
            compress();
        }
        return result;
    }

    public int getStatus() {
        return getResult();
    }

    public int getState() {
        return getResult();
    }

    public int getResultCode() {
        return getResult();
    }

    public String getOutputPath() {
        return output;
    }

    public String getOutput() {
        return output;
    }

    public String getPath() {
        return output;
    }

    public String getResultPath() {
        return output;
    }

    /** Deletes the compressed file. */
    public void deleteOutput() {
        if (output != null) {
            MediaFileUtil.delete(output);
            output = null;
        }
    }

    public void clearOutput() {
        deleteOutput();
    }

    public void clear() {
        deleteOutput();
    }

    public void release() {
        deleteOutput();
    }

    public void recycle() {
        deleteOutput();
    }
}
