package com.torleto.client.widget.mygallery;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one cover flow item. With the reflection on, it is taller by the gap and the reflected share
 * of the item's height, and draws the item's lower part mirrored below it.
 */
public class MyCoverFlowItemWrapper extends FrameLayout {
    private boolean reflectionEnabled = false;
    private int reflectionGap = 0;
    private float reflectionRatio = 0f;

    public MyCoverFlowItemWrapper(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setReflectionEnabled(boolean enabled) {
        if (reflectionEnabled != enabled) {
            reflectionEnabled = enabled;
            requestLayout();
        }
    }

    public void setReflectionGap(int gap) {
        reflectionGap = gap;
        requestLayout();
    }

    public void setReflectionRatio(float ratio) {
        reflectionRatio = ratio;
        requestLayout();
    }

    private int reflectionHeight(int itemHeight) {
        return reflectionEnabled ? reflectionGap + (int) (itemHeight * reflectionRatio) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View item = getChildCount() > 0 ? getChildAt(0) : null;
        if (item != null && reflectionEnabled) {
            int h = item.getMeasuredHeight();
            setMeasuredDimension(getMeasuredWidth(), h + reflectionHeight(h));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View item = getChildCount() > 0 ? getChildAt(0) : null;
        if (item == null || !reflectionEnabled) {
            return;
        }
        int h = item.getHeight();
        int shown = (int) (h * reflectionRatio);
        canvas.save();
        canvas.clipRect(0, h + reflectionGap, getWidth(), h + reflectionGap + shown);
        // mirrored about the line below the gap
        canvas.translate(0, 2 * h + reflectionGap);
        canvas.scale(1f, -1f);
        item.draw(canvas);
        canvas.restore();
    }
}
