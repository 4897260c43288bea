/*
 * Fills a shape spanning the view's bounds in the app setup color. It starts at the bottom-left
 * corner, runs up the left edge, cuts a 10-pixel diagonal at the top-left, runs along the top edge
 * to the right corner and closes back to the start. The result is a triangle with its top-left
 * corner clipped.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.R;

public class RoundTriangleView extends View {

    private Paint paint = new Paint();
    private Path path = new Path();

    public RoundTriangleView(Context context) {
        this(context, null);
    }

    public RoundTriangleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setTextSize(100);
        paint.setColor(ResUtils.getColor(R.color.app_setup_color));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);

        // The same Path is reused on every draw, so it is reset before being rebuilt from the
        // current width and height.
        path.reset();
        path.moveTo(0, getHeight());//三角形起点
        path.lineTo(0, 10);//终点坐标
        path.lineTo(10, 0);//终点坐标
        path.lineTo(getWidth(), 0);//终点坐标
        path.close();

        canvas.drawPath(path, paint);
    }
}
