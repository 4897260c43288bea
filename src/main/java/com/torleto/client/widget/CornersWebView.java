/*
 * Clips a WebView's drawing to a rounded rectangle the size of the view, keeping the rounded edge
 * on the visible area while the page scrolls. onMeasure records the size, setCornerRadii fills the
 * radius array, and onDraw builds the clip path from both before the page is drawn.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView whose visible area is clipped to a rounded rectangle.
 */

public class CornersWebView extends WebView {
    private Paint clipPaint;
    private Paint plainPaint;

    private int scrollX;
    private int scrollY;
    private int viewWidth;
    private int viewHeight;

    private float topLeftRadius = 20f;
    private float topRightRadius = 20f;
    private float bottomRightRadius = 20f;
    private float bottomLeftRadius = 20f;

    /**
     * Path.addRoundRect reads this as x and y radius pairs for top-left, top-right, bottom-right
     * and bottom-left.
     */
    private float[] cornerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Skips initPaints, so all eight radii stay 0 and the corners are square until setCornerRadii
     * is called.
     */
    public CornersWebView(Context context) {
        super(context, null);
    }

    public CornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public CornersWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        clipPaint = new Paint();
        clipPaint.setColor(-1);
        clipPaint.setAntiAlias(true);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        plainPaint = new Paint();
        plainPaint.setXfermode(null);

        setCornerRadii(topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius);
    }

    /**
     * Each corner gets equal x and y radii, giving circular corners.
     */
    public void setCornerRadii(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        cornerRadii[0] = topLeftRadius;
        cornerRadii[1] = topLeftRadius;

        cornerRadii[2] = topRightRadius;
        cornerRadii[3] = topRightRadius;

        cornerRadii[4] = bottomRightRadius;
        cornerRadii[5] = bottomRightRadius;

        cornerRadii[6] = bottomLeftRadius;
        cornerRadii[7] = bottomLeftRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        scrollX = getScrollX();
        scrollY = getScrollY();

        Path pathClip = new Path();
        // The canvas is in scrolled content coordinates, so the rectangle is offset by the scroll;
        // scrolled 300 down with a height of 500, it spans y 300 to 800.
        RectF rec = new RectF(scrollX, scrollY, scrollX + viewWidth, scrollY + viewHeight);
        pathClip.addRoundRect(rec, cornerRadii, Path.Direction.CW);
        canvas.clipPath(pathClip);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The clip rectangle in onDraw follows this measured size.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }
}
