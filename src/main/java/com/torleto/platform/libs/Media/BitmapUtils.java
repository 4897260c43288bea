package com.torleto.platform.libs.Media;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.core.AppContext;

public class BitmapUtils {
	/** True for no bitmap or a recycled one. */
	public static boolean isInvalid(Bitmap bitmap) {
		return bitmap == null || bitmap.isRecycled();
	}

	public static Drawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(AppContext.getApplication().getResources(), bitmap);
	}
}
