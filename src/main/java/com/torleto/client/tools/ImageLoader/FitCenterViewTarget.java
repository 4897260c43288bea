/*
 * Glide view target that shows a built-in placeholder while an image loads, then places the loaded
 * drawable scaled to fit inside the view. onLoadStarted draws the placeholder, notifies the
 * optional ImageTarget callback and shows placeholderView. onResourceReady and onLoadFailed notify
 * the callback and hide placeholderView. imageKind and useCircle choose the placeholder and
 * backing, so they must be set before the load begins. callback and placeholderView are
 * package-visible and assigned from outside this class.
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

public class FitCenterViewTarget extends ViewTarget<View, Drawable> {
    /**
     * Optional listener for load events; when null, the events are handled only here.
     */
    ImageTarget callback = null;
    /**
     * Separate view whose visibility follows the load: visible while loading, gone after success
     * or failure. When null, no view is toggled.
     */
    View placeholderView = null;
    /**
     * 0 selects the square default drawable; any other value selects the circle one.
     */
    public int imageKind = 0;
    public int useCircle = 0;

    public FitCenterViewTarget(View view) {
        super(view);
        ResUtils.getColor(R.color.shape_default_image_bg);
    }

    /**
     * Does nothing when no placeholderView has been assigned.
     */
    public void setPlaceholderVisible(boolean visible){
        if(this.placeholderView != null){
            placeholderView.setVisibility(visible ? View.VISIBLE : View.GONE );
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if(callback != null){
            callback.onLoadFailed(errorDrawable);
        }
        // The callback hears about the failure before Glide's base handling runs.
        super.onLoadFailed(errorDrawable);
        setPlaceholderVisible(false);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
        // The placeholder is drawn first, so by the time the callback runs the view already shows
        // it.
        applyPlaceholder();
        if(callback != null) {
            callback.onLoadStarted(placeholderDrawable);
        }

        setPlaceholderVisible(true);
        super.onLoadStarted(placeholderDrawable);
    }

    private void applyPlaceholder() {
        View view = getView();
        if (view != null) {
            // The cast is unconditional, so the wrapped view must be an ImageView or a subclass;
            // any other view throws ClassCastException here.
            ImageView imageView = (ImageView) view;
            // TouchImageView and PhotoView get only the image resource; their scale type and
            // background are left as they are.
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
                // CircleImageView takes the colour as its fill instead of as a background.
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
                    // FIT_CENTER scales the whole image into the view, replacing the CENTER_INSIDE
                    // set for the placeholder. Every ImageView branch also clears the background
                    // colour the placeholder set.
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setBackground(null);
                    imageView.setImageDrawable(resource);
                }

                // Passes 0 so the fill colour set during loading no longer sits behind the image.
                if(this.view instanceof CircleImageView){
                    ((CircleImageView)this.view).setFillColor(0);
                }
            }
        }
        if(callback != null){
            callback.onResourceReady(resource);
        }

        // placeholderView is hidden last, after the callback has run.
        setPlaceholderVisible(false);
    }
}
