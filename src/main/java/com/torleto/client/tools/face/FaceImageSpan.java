/*
 * Image span that draws its drawable bottom-aligned to the line and shifted up by a configurable
 * offset.
 */
package com.torleto.client.tools.face;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.torleto.client.uiBase.ScreenUtils;

public class FaceImageSpan extends ImageSpan {

    //垂直偏移量
    float verticalOffset = 0;

    public FaceImageSpan(Drawable b, int verticalAlignment) {
        super(b,verticalAlignment);
    }

    public void setVerticalOffset(float value, boolean inDp) {
        // Offsets in dp are converted to pixels through ScreenUtils.scaleValue; other values are
        // used as pixels.
        this.verticalOffset = inDp ? ScreenUtils.scaleValue(value) : value;
    }

	@Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, 
                     int top, int y, int bottom, Paint paint) {
    	
    	Drawable b = getDrawable();
    	canvas.save();

        // Aligns the drawable's bottom with the line's bottom, then lifts it by the offset: bottom
        // 60, drawable bottom 40 and offset 5 give a shift of 15.
        float transY = (bottom-b.getBounds().bottom) - verticalOffset;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            boolean match = false;
            // Scans the whole text, not only start to end, so a letter or digit anywhere lifts the
            // image by the font descent.
            for(int i=0,len = text.length();i<len;i++){
                if(Character.isLetterOrDigit(text.charAt(i))){
                    match = true;
                    break;
                }
            }
            if(match)
                transY-= paint.getFontMetricsInt().descent;
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
        
    }
}
