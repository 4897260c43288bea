/*
 * Image view that clips its drawing to a rectangle whose four corners can be rounded by different
 * amounts. Corner sizes come from setCornerRadii, and any corner left at zero falls back to
 * defaultRadius. onLayout caches the view size. onDraw builds the clip path from the cached size
 * and the radii, then lets the image draw inside it.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.torleto.client.uiBase.ScreenUtils;

/**
 * 圆角、圆形图片
 */
public class RoundImageView extends AppCompatImageView {
    private int defaultRadius;//默认圆角大小
    /**
     * Marks a corner as unset; resetDefaultRadii gives any corner equal to it the value of
     * defaultRadius.
     */
    private int unsetRadius = 0;
    private int topLeftRadius;//左上圆角尺寸
    private int topRightRadius;//右上圆角尺寸
    private int bottomLeftRadius;//左下圆角尺寸
    private int bottomRightRadius;//右下圆角尺寸
    /**
     * Size cached in onLayout; it stays zero before the first layout, which keeps the size check
     * in onDraw from passing.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    public RoundImageView(Context context) {
        this(context, null);
        initAttributes(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttributes(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }


    /**
     * Below API 18, clipPath is not supported on hardware-accelerated canvases, so the view draws
     * in software there. The defaults applied here change nothing at construction, because
     * defaultRadius is still zero.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);//关闭硬件加速
        }
        resetDefaultRadii();
    }

    /**
     * Clips only when opposite corners fit: the width must be at least the larger left radius plus
     * the larger right radius, and the height must exceed the larger top radius plus the larger
     * bottom radius. For a 100×60 view with every radius 10, 100 ≥ 20 and 60 > 20, so it clips;
     * otherwise the image draws unclipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        final int topLeftMinRadius = Math.max(topLeftRadius, bottomLeftRadius);
        final int topRightMinRadius = Math.max(topRightRadius, bottomRightRadius);

        final int topMinRadius = Math.max(topLeftRadius, topRightRadius);
        final int bottomMinRadius = Math.max(bottomLeftRadius, bottomRightRadius);

        if (viewWidth >= topLeftMinRadius + topRightMinRadius && viewHeight > topMinRadius + bottomMinRadius) {
            final Path path = new Path();

            // Traces clockwise from the end of the top-left corner; each corner is a quadratic
            // curve whose control point is that corner of the view.
            path.moveTo(topLeftRadius, 0);
            path.lineTo(viewWidth - topRightRadius, 0);
            path.quadTo(viewWidth, 0, viewWidth, topRightRadius);
            path.lineTo(viewWidth, viewHeight - bottomRightRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - bottomRightRadius, viewHeight);
            path.lineTo(bottomLeftRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - bottomLeftRadius);
            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);

            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
    }

    /**
     * Stores the scaled value; it reaches the corners only through a later setCornerRadii call,
     * and only for corners whose scaled value is zero.
     */
    public void setDefaultRadius(int defaultRadius) {
        this.defaultRadius = ScreenUtils.scale(defaultRadius);
    }

    /**
     * Arguments run clockwise from the top left. Each value is scaled, then any corner that scales
     * to zero takes defaultRadius.
     */
    public void setCornerRadii(int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        this.topLeftRadius = ScreenUtils.scale(topLeftRadius);
        this.topRightRadius = ScreenUtils.scale(topRightRadius);
        this.bottomRightRadius = ScreenUtils.scale(bottomRightRadius);
        this.bottomLeftRadius = ScreenUtils.scale(bottomLeftRadius);
        this.resetDefaultRadii();

    }

    private void resetDefaultRadii() {
        if (unsetRadius == topLeftRadius) {
            topLeftRadius = defaultRadius;
        }
        if (unsetRadius == topRightRadius) {
            topRightRadius = defaultRadius;
        }
        if (unsetRadius == bottomRightRadius) {
            bottomRightRadius = defaultRadius;
        }
        if (unsetRadius == bottomLeftRadius) {
            bottomLeftRadius = defaultRadius;
        }
    }
}
