package com.torleto.client.widget.mygallery;

import android.content.Context;
import android.util.AttributeSet;

import com.torleto.client.widget.TouchImageView;

/** A gallery photo that zooms with two fingers, sized to the gallery's cell. */
public class MultiTouchImageView extends TouchImageView {
    public MultiTouchImageView(Context context) {
        super(context);
    }

    public MultiTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewSize(int width, int height) {
        setMinimumWidth(width);
        setMinimumHeight(height);
    }
}
