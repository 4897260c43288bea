package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view clipped to a circle, with an optional fill colour drawn inside the circle behind the
 * image (used as a placeholder while an avatar loads; 0 draws none).
 */
public class CircleImageView extends AppCompatImageView {
    private final Path clip = new Path();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fillColor;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFillColor(int color) {
        if (fillColor != color) {
            fillColor = color;
            invalidate();
        }
    }

    public void setFillColorResource(int colorRes) {
        setFillColor(getContext().getResources().getColor(colorRes));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        if (fillColor != 0) {
            fillPaint.setColor(fillColor);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
        }
        super.onDraw(canvas);
        canvas.restore();
    }
}
