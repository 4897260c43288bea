/*
 * Draws a thin ring whose arc covers currentCount divided by maxCount of a full turn. The arc is
 * painted with a sweep gradient inside a square of the view height, centered across the width.
 * setCurrentCount clamps the value and redraws, and onMeasure sets the viewWidth and viewHeight
 * that onDraw reads.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.torleto.client.uiBase.ScreenUtils;

public class GuardProgress extends View {
    // 渐变色环参数
    private final int[] gradientColors = {0xff54ffd5, 0xffff60d9, 0xfff4e200, 0xff54ffd5};

    private int viewWidth;
    private int viewHeight;
    private Paint paint;
    // 当前数值
    private float currentCount;
    // 总数值
    private float maxCount = 100;

    public GuardProgress(Context context) {
        this(context, null);
    }

    public GuardProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuardProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 定义画笔
        initPaint(context);
    }

    /**
     * 初始化画笔
     */
    private void initPaint(Context context) {
        paint = new Paint();
    }

    public float getCurrentCount() {
        return currentCount;
    }

    public float getMaxCount() {
        return maxCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setupPaint();
        // 圆弧, 指定好圆心坐标和半径取其外切矩形的左上角和右下角坐标
        RectF oval = new RectF(viewWidth / 2 - viewHeight / 2 + ScreenUtils.scale(7), ScreenUtils.scale(7), viewWidth / 2 + viewHeight / 2 - ScreenUtils.scale(7), viewHeight - ScreenUtils.scale(7));
        // 背景圆环
        canvas.drawArc(oval, 0f, 360f, false, paint);
        // 渐变色环
        paint.setColor(Color.BLACK);
        // Zero becomes 0.01, so an empty count still shows a 3.6 degree dot; 25 of 100 sweeps 90
        // degrees.
        float tmp = currentCount / maxCount;
        if (tmp == 0f)
            tmp = 0.01f;
        // The last color repeats the first, so the gradient joins without a seam at 0 degrees;
        // once a shader is set, the paint takes only the alpha from its color.
        SweepGradient sweepGradient = new SweepGradient(getWidth() / 2, getHeight() / 2, gradientColors, null);
        paint.setShader(sweepGradient);

        // Starts 54 degrees clockwise from the 3 o'clock position.
        canvas.drawArc(oval, 54f, (tmp) * 360f, false, paint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED width gives 0.
        if (widthMode == View.MeasureSpec.AT_MOST || widthMode == View.MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        } else {
            viewWidth = 0;
        }
        // Height uses the spec only when EXACTLY; otherwise it is 15dp, e.g. 45 px at density 3.
        if (heightMode == View.MeasureSpec.AT_MOST || heightMode == View.MeasureSpec.UNSPECIFIED) {
            viewHeight = dpToPx(15);
        } else {
            viewHeight = heightSize;
        }
        // 别忘了确定好View的大小
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 设置当前数值
     */
    public void setCurrentCount(float compassView) {
        // Values above maxCount are capped; lower values, including negatives, pass through.
        currentCount = compassView > maxCount ? maxCount : compassView;
        // 刷新
        invalidate();
    }

    /**
     * 设置最大数值
     */
    public void setMaxCount(float maxCount) {
        // Neither redraws nor re-clamps currentCount, so set this before setCurrentCount.
        this.maxCount = maxCount;
    }

    private void setupPaint() {
        paint.setAntiAlias(true); //指定是否使用抗锯齿功能，如果使用，会使绘图速度变慢
        paint.setStrokeWidth(ScreenUtils.scale(2));
        paint.setStyle(Paint.Style.STROKE); //设置绘制模式
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Alpha 0 makes the full background circle drawn next invisible, even when a shader from
        // an earlier draw is still set.
        paint.setColor(Color.TRANSPARENT);
    }

    /**
     * dp转像素值
     */
    private int dpToPx(int dp) {
        // Rounds half away from zero: 15dp at density 2.625 is 39.375, plus 0.5 gives 39.875,
        // truncated to 39.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density
                + (dp >= 0 ? 0.5f : -0.5f));
    }

}
