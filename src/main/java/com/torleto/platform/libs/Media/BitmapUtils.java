package com.torleto.platform.libs.Media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.torleto.platform.tools.ResUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.core.AppContext;
import app.net.DownloadTask;

/** Bitmap decoding, conversion and clean-up. */
public class BitmapUtils {
    /** Longest side of a share thumbnail. */
    private static final int THUMB_SIZE = 150;

    /** True for null or a recycled bitmap. */
    public static boolean isInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean isEmpty(Bitmap bitmap) {
        return isInvalid(bitmap) || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    public static void recycle(Bitmap bitmap) {
        if (!isInvalid(bitmap)) {
            bitmap.recycle();
        }
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(AppContext.getApplication().getResources(), bitmap);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap loadBitmap(String path) {
        return MediaFileUtil.fileExists(path) ? BitmapFactory.decodeFile(path) : null;
    }

    public static Bitmap decodeFile(File file) {
        return file == null ? null : loadBitmap(file.getPath());
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return MediaFileUtil.fileExists(path) ? BitmapFactory.decodeFile(path, options) : null;
    }

    /** Decodes the file sampled down so that it is no larger than about twice the size given. */
    public static Bitmap decodeFile(ImageSize size, String path) {
        if (!MediaFileUtil.fileExists(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, size.width, size.height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The largest power of two that keeps the image at least as large as the bounds. */
    static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** An image file (a downloaded one's path), or an image sent as Base64 text (with or without a "data:...;base64," head). */
    public static Bitmap decodeBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        if (MediaFileUtil.fileExists(base64)) {
            return loadBitmap(base64);
        }
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A share thumbnail (PNG bytes) of a local file or an address; scaled to THUMB_SIZE when scale is set. */
    public static byte[] getThumbBytes(String url, boolean scale) {
        Bitmap bitmap;
        if (MediaFileUtil.isLocalFile(url)) {
            bitmap = loadBitmap(url);
        } else {
            DownloadTask task = new DownloadTask();
            task.setUrl(url);
            bitmap = task.downloadBitmap();
        }
        return toThumbBytes(bitmap, scale);
    }

    public static byte[] getThumbBytes(int resId) {
        return toThumbBytes(drawableToBitmap(ResUtils.getDrawable(resId)), true);
    }

    private static byte[] toThumbBytes(Bitmap bitmap, boolean scale) {
        if (isInvalid(bitmap)) {
            return null;
        }
        if (scale && (bitmap.getWidth() > THUMB_SIZE || bitmap.getHeight() > THUMB_SIZE)) {
            float f = THUMB_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * f)),
                    Math.max(1, (int) (bitmap.getHeight() * f)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
