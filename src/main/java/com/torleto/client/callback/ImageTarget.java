/*
 * Callbacks for one image load: it starts with an optional placeholder, then ends with either the
 * loaded drawable or a failure.
 */
package com.torleto.client.callback;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ImageTarget {
    void onResourceReady(@NonNull Drawable resource);
    void onLoadFailed(@Nullable Drawable placeholder);
    void onLoadStarted(@Nullable Drawable placeholder);
}
