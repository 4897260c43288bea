/*
 * An ImageTarget whose three callbacks do nothing, for callers that must pass a target but do not
 * need its results.
 */
package com.torleto.client.callback;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EmptyImageTarget implements ImageTarget {
    @Override
    public void onResourceReady(@NonNull Drawable resource) {}

    @Override
    public void onLoadFailed(@Nullable Drawable placeholder) {}

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {}
}
