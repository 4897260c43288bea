package com.torleto.client.widget.giftAnim;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The "xN" count of a gift bar; it pops (grows and shrinks back) when the count changes. */
public class ChangeTextView extends AppCompatTextView {
    public ChangeTextView(Context context) {
        super(context);
    }

    public ChangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void pop() {
        setScaleX(1.6f);
        setScaleY(1.6f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
