package com.torleto.client.widget.mygallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

import app.callback.CodeCallback;

/**
 * Photo gallery that moves one photo per fling and reports a single tap through tapCallback.
 */
public class MyGestureGallery extends Gallery {
    public CodeCallback tapCallback;
    private final GestureDetector tapDetector;

    public MyGestureGallery(Context context) {
        this(context, null);
    }

    public MyGestureGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapCallback != null)
                    tapCallback.onCode(0, getSelectedItem());
                return true;
            }
        });
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int key = e2.getX() > e1.getX() ? android.view.KeyEvent.KEYCODE_DPAD_LEFT : android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(key, null);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
