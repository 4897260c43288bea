/*
 * Glide bitmap transformation that redraws each bitmap into an ARGB_8888 bitmap of the same size
 * with rounded corners. The corner radius is the constructor's pixel value after
 * ScreenUtils.scale. transform ignores outWidth and outHeight, so the output keeps the source
 * dimensions.
 */
package com.torleto.client.tools.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.torleto.client.uiBase.ScreenUtils;

import java.security.MessageDigest;

public class RoundedCornerTransform extends BitmapTransformation {
    /**
     * Per instance, so each transform uses the radius it was constructed with.
     */
    private final float radius;
    /**
     * px is converted once here; ScreenUtils.scale determines the final radius used for every
     * bitmap.
     */
    public RoundedCornerTransform(int px) {
        super();
        this.radius = ScreenUtils.scale(px);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        // A null input yields null instead of a bitmap.
        if (bitmap == null) {
            return null;
        }
        // Takes a bitmap of matching size from Glide's pool. The null check falls back to a fresh
        // allocation when the pool returns none.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        if (result == null){
            result = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints the source's own pixels, and CLAMP repeats edge pixels if drawing ever
        // goes past the bounds.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        // The rectangle covers the whole bitmap, so only the corners are cut, each by radius on
        // both axes.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
}
