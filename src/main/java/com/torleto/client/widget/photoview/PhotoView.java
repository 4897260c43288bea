package com.torleto.client.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;

import com.torleto.client.widget.TouchImageView;

/**
 * Full-screen photo view that the user zooms with two fingers.
 */
public class PhotoView extends TouchImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
