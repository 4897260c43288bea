package com.torleto.platform.libs.Media.gif;

import android.graphics.Bitmap;

/** One decoded frame of a GIF. */
public class Frame {
	public Bitmap data;
}
