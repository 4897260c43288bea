package com.torleto.platform.libs.Media;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import com.torleto.platform.tools.ResUtils;

/** Drawable helpers for media shown in the UI. */
public class MediaHelper {

    /** The drawable of resId in shades of grey (a disabled look). */
    public static Drawable getGrayDrawable(int resId) {
        Drawable d = ResUtils.getDrawable(resId);
        if (d == null) {
            return null;
        }
        d = d.mutate();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        d.setColorFilter(new ColorMatrixColorFilter(cm));
        return d;
    }
}
