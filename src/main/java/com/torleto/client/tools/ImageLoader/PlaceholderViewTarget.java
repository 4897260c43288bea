/*
 * Glide view target that shows a built-in placeholder while loading, then places the loaded
 * drawable cropped to fill the view. onLoadStarted draws the placeholder, tells the optional
 * ImageTarget and shows the external placeholder view. Success and failure tell the callback and
 * hide that view. setCallback returns this so it can be chained when the target is built, and
 * setPlaceholderView must be called before loading for visibility toggling to happen.
 */
package com.torleto.client.tools.ImageLoader;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torleto.client.callback.ImageTarget;
import com.torleto.client.widget.CircleImageView;
import com.torleto.client.widget.TouchImageView;
import com.torleto.client.widget.photoview.PhotoView;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

public class PlaceholderViewTarget extends ViewTarget<View, Drawable> {
    /**
     * Optional listener; when null, load events are handled only by this target.
     */
    ImageTarget callback = null;
    /**
     * View made visible on load start and gone on success or failure; null means nothing is
     * toggled.
     */
    View placeholderView = null;
    /**
     * Package-visible: 0 picks the square default drawable, anything else the circle one.
     */
    int imageKind = 0;
    public int useCircle = 0;

    public PlaceholderViewTarget(View view) {
        super(view);
        ResUtils.getColor(R.color.shape_default_image_bg);
    }

    public void setPlaceholderView(View placeholderView) {
        this.placeholderView = placeholderView;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if(callback != null){
            callback.onLoadFailed(errorDrawable);
        }
        // The callback is told about the failure before Glide's base handling runs.
        super.onLoadFailed(errorDrawable);
        setPlaceholderVisible(false);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
        // The placeholder is set before the callback, so the listener sees the view already
        // holding it.
        applyPlaceholder();
        if(callback != null) {
            callback.onLoadStarted(placeholderDrawable);
        }

        setPlaceholderVisible(true);
        super.onLoadStarted(placeholderDrawable);
    }

    public void setPlaceholderVisible(boolean visible){
        if(this.placeholderView != null){
            placeholderView.setVisibility(visible ? View.VISIBLE : View.GONE );
        }
    }

    /**
     * Returns this so calls can be chained, for example new
     * PlaceholderViewTarget(v).setCallback(cb).
     */
    public PlaceholderViewTarget setCallback(ImageTarget callback) {
        this.callback = callback;
        return this;
    }

    private void applyPlaceholder() {
        View view = getView();
        if (view != null) {
            // The cast is unconditional: a view that is not an ImageView throws
            // ClassCastException.
            ImageView imageView = (ImageView) view;
            // These two view types get only the image resource; their scale type and background
            // are left unchanged.
            if (view instanceof TouchImageView || view instanceof PhotoView) {
                if(useCircle == 0) {
                    imageView.setImageResource(imageKind == 0 ? R.drawable.bg_image_default : R.drawable.bg_image_circle_default);
                }else{
                    imageView.setImageResource(imageKind == 0 ? R.drawable.bg_image_default : R.drawable.bg_image_circle_default);
                }
            } else if (imageKind == 0) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setBackgroundColor(ResUtils.getColor(R.color.shape_default_image_bg));
                imageView.setImageResource(R.drawable.bg_image_default);
            } else {
                // CircleImageView receives the colour as its fill rather than as a background.
                if(view instanceof CircleImageView) {
                    CircleImageView circleImageView = (CircleImageView)view;
                    circleImageView.setFillColorResource(R.color.shape_default_image_bg);
                    circleImageView.setImageResource(R.drawable.bg_image_circle_default);
                } else {

                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setBackgroundColor(ResUtils.getColor(R.color.shape_default_image_bg));

                    if (useCircle == 0) {
                        imageView.setImageResource(R.drawable.bg_image_circle_default);
                    } else {
                        imageView.setImageResource(R.drawable.bg_image_circle_default);
                    }
                }
            }
        }
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if(null != this.view){
            if(this.view instanceof TouchImageView){
                TouchImageView imageView = (TouchImageView)this.view;
                imageView.setBackground(null);
                imageView.setImageDrawable(resource);
            }else if(this.view instanceof PhotoView){
                PhotoView imageView = (PhotoView)this.view;
                imageView.setBackground(null);
                imageView.setImageDrawable(resource);
            } else {
                if(this.view instanceof ImageView){
                    ImageView imageView = (ImageView)this.view;
                    // CENTER_CROP fills the view and trims overflow, replacing CENTER_INSIDE from
                    // the placeholder. Clearing the background removes the placeholder colour.
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setBackground(null);
                    imageView.setImageDrawable(resource);
                }

                // Passing 0 replaces the fill colour applied in applyPlaceholder.
                if(this.view instanceof CircleImageView){
                    ((CircleImageView)this.view).setFillColor(0);
                }
            }
        }
        if(callback != null){
            callback.onResourceReady(resource);
        }

        // placeholderView is hidden after the callback has been told.
        setPlaceholderVisible(false);
    }
}
