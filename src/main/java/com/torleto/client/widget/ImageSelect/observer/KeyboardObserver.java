package com.torleto.client.widget.ImageSelect.observer;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's visible frame and reports when a keyboard-like inset appears or goes:
 * type 1 is a bottom inset (keyboard or navigation bar), type 2 a right-side inset (navigation bar
 * in landscape).
 */
public class KeyboardObserver {
    public interface OnChangeListener {
        void onShown(int keyboardType, int keyboardHeight);

        void onHidden(int keyboardType);
    }

    private final Activity activity;
    private final int type;
    private OnChangeListener listener;
    private int lastInset = 0;

    private KeyboardObserver(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public static KeyboardObserver with(Activity activity) {
        return with(activity, 1);
    }

    public static KeyboardObserver with(Activity activity, int type) {
        return new KeyboardObserver(activity, type);
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int inset = type == 2 ? root.getWidth() - frame.right : root.getHeight() - frame.bottom;
                if (inset < 0)
                    inset = 0;
                if (inset == lastInset || KeyboardObserver.this.listener == null)
                    return;
                lastInset = inset;
                if (inset > 0)
                    KeyboardObserver.this.listener.onShown(type, inset);
                else
                    KeyboardObserver.this.listener.onHidden(type);
            }
        });
    }
}
