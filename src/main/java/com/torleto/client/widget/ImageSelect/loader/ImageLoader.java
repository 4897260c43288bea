/*
 * Lets the image selector draw a local image path into an ImageView at a requested size. It
 * extends Serializable so a loader can be serialized.
 */
package com.torleto.client.widget.ImageSelect.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 必须实现 {@link Serializable}
 */
public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    /**
     * Used for preview display. It takes the same arguments as displayImage.
     */
    void displayImagePreview(Activity activity, String path, ImageView imageView, int width,
            int height);
}
