package com.torleto.platform.libs.Media.gif;

import android.graphics.Bitmap;

/** One decoded frame of an animated image and how long it shows (ms). */
public class Frame {
    public Bitmap data;
    public int delay;

    public Frame(Bitmap data, int delay) {
        this.data = data;
        this.delay = delay;
    }
}
