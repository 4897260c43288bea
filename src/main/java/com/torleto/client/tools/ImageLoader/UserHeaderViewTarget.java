/*
 * Glide view target for user avatars. onLoadStarted sets a default header drawable, chosen by
 * headerType, plus a backing colour. onResourceReady swaps in the loaded drawable, cropped to fill
 * the view. No callback or external placeholder view is involved, and failure goes straight to
 * Glide's base handling.
 */
package com.torleto.client.tools.ImageLoader;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torleto.client.widget.CircleImageView;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

public class UserHeaderViewTarget extends ViewTarget<View, Drawable> {
    /**
     * 0 and 1 select the small default header; any other value selects the big one. It is
     * package-visible and read when loading starts.
     */
    int headerType = 0;

    public UserHeaderViewTarget(View view) {
        super(view);

        ResUtils.getColor(R.color.shape_default_image_bg);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (null != this.view) {
            if (this.view instanceof ImageView) {
                ImageView imageView = (ImageView) this.view;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackground(null);
                imageView.setImageDrawable(resource);
            }

            // Runs after the ImageView branch, so a CircleImageView gets both the drawable and a
            // fill of 0, replacing the fill set in onLoadStarted.
            if (this.view instanceof CircleImageView) {
                ((CircleImageView) this.view).setFillColor(0);
            }
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
        View view = getView();
        if (view != null) {
            // The cast is unconditional: a view that is not an ImageView throws ClassCastException
            // here.
            ImageView imageView = (ImageView) view;
            if (headerType == 0 || headerType == 1) {
                imageView.setImageResource(R.drawable.bg_user_default_header);
            } else {
                imageView.setImageResource(R.drawable.bg_user_default_header_big);
            }

            // CircleImageView keeps its scale type and takes the colour as fill; other ImageViews
            // are set to CENTER_INSIDE and take the colour as background.
            if(view instanceof CircleImageView) {
                ((CircleImageView) view).setFillColorResource(R.color.shape_default_image_bg);
            } else if(view instanceof ImageView){
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setBackgroundColor(ResUtils.getColor(R.color.shape_default_image_bg));
            }
        }
        // Base handling runs only after the default header is in place.
        super.onLoadStarted(placeholderDrawable);
    }
}
