/*
 * TextView that paints its own text in white at a scaled size of 12, rotated by rotationDegrees
 * (-45 by default) about the canvas origin. onDraw does not call super.onDraw, so only this
 * rotated text appears.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torleto.client.uiBase.ScreenUtils;

public class TextViewOblique extends TextView {

    int rotationDegrees = -45;
    int textOffset = ScreenUtils.scale(3);

    public TextViewOblique(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextViewOblique(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewOblique(Context context) {
        super(context);
    }

    /**
     * Changes the view's own paint on every draw, so these settings override any text color or
     * size set elsewhere.
     */
    TextPaint getDrawPaint() {
        TextPaint p = this.getPaint();
        p.setAntiAlias(true);
        p.setColor(0xFFFFFFFF);
        p.setTextSize(ScreenUtils.scale(12));
        return p;
    }

    String getDrawText() {
        if (this.getText() != null) {
            return this.getText().toString();
        }
        return "";
    }

    protected void onDraw(Canvas canvas) {
        if (rotationDegrees != 0) {
            canvas.rotate(rotationDegrees);
            // This shift moves the rotated text back into view. With width 100, left 0 and
            // textOffset t, it is (-(25 + t), 50 + t), using integer division.
            canvas.translate(-(this.getWidth() / 4 + textOffset), (this.getWidth() + this.getLeft()) / 2 + textOffset);
        }
        canvas.drawText(getDrawText(), this.getLeft(), this.getTop(), getDrawPaint());
        // Undoes the translate and then the rotation, in reverse order, so the canvas is left as
        // it was found.
        if (rotationDegrees != 0) {
            canvas.translate(this.getWidth() / 4 + textOffset, -((this.getWidth() + this.getLeft()) / 2 + textOffset));
            canvas.rotate(-rotationDegrees);
        }
    }
}
