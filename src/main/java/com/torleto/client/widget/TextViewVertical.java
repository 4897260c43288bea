/*
 * Draws a string as vertical columns of single characters, filled top to bottom and placed right
 * to left, with an optional bitmap background cropped to the text area. layoutText counts columns
 * from the text, the font size and the view height that measureHeight stored. It sets textWidth to
 * columns times lineWidth and forces a measure and layout at that width. onMeasure runs it lazily
 * the first time, and setText and setTextSize rerun it once a height is known. drawText walks the
 * characters with the same stepping rules, so the drawn columns match the counted ones, and a
 * registered Handler gets message 1 when the width changes.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class TextViewVertical extends View {
    private int drawX = 0;
    private int drawY = 0;
    private int textWidth = 0;
    private int textHeight = 0;
    /**
     * Vertical distance between character baselines in a column, set by layoutText from the font
     * metrics; both the counting loop and drawText step by it.
     */
    private int lineStep = 0;
    private float textSize = 24;
    private Paint paint;
    private Matrix matrix;
    private int lineCount = 0;
    /**
     * Width of one column in pixels; zero makes layoutText derive it from the font, and once
     * non-zero it is not recomputed on later text size changes.
     */
    private int lineWidth = 0;
    /**
     * Cached length of text, kept in step by setText and used as the loop bound in both layoutText
     * and drawText.
     */
    private int textLength = 0;
    private int lastWidth = 0;
    private String text = "";
    private Handler handler = null;

    /**
     * Field initializers run after the View constructor, so this holds the background applied from
     * XML at construction when it is a bitmap; later background changes are not seen here.
     */
    BitmapDrawable background = getBackground() instanceof BitmapDrawable ? (BitmapDrawable) getBackground() : null;

    /**
     * Unlike the two-argument constructor, this one does not read a textSize attribute, so the
     * size stays 24 until setTextSize is called.
     */
    public TextViewVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.matrix = new Matrix();
        this.paint = new Paint();
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.BLACK);
    }

    /**
     * The first character of each column sits one lineStep below the top, because y is a baseline.
     * x is the column centre, since the paint is centre-aligned, and starts one column in from
     * textWidth. A newline moves to the next column on the left without drawing anything.
     */
    private void drawText(Canvas canvas, String text) {
        drawY = 0;
        drawX = textWidth - lineWidth;
        int len = textLength;

        char ch;
        for(int i = 0; i < len; ++i) {
            ch = text.charAt(i);
            if (ch == '\n') {
                drawX -= lineWidth;
                drawY = 0;
            } else {
                drawY += lineStep;
                if (drawY > textHeight && drawY > lineStep) {
                    // column is full: move left and draw this character again in the next column
                    drawX -= lineWidth;
                    drawY = 0;
                    --i;
                } else {
                    canvas.drawText(String.valueOf(ch), (float)drawX, (float)drawY, this.paint);
                }
            }
        }

    }

    public int getTextWidth() {
        return this.textWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BitmapDrawable bgDrawable = this.background;
        if (bgDrawable != null) {
            Bitmap bitmap = bgDrawable.getBitmap();
            // Crops the top-left textWidth by textHeight region of the background bitmap and draws
            // it with the untouched identity matrix, so the background is not scaled to the view.
            Bitmap bitmapCut = Bitmap.createBitmap(bitmap, 0, 0, this.textWidth, this.textHeight);
            canvas.drawBitmap(bitmapCut, this.matrix, this.paint);
        }

        this.drawText(canvas, this.text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is measured first because measureHeight stores textHeight, which layoutText needs
        // to decide when a column is full.
        int h = this.measureHeight(heightMeasureSpec);
        // layoutText assigns textWidth before it calls measure, so the nested onMeasure it
        // triggers sees a non-zero width and does not lay out again.
        if (this.textWidth == 0) {
            this.layoutText();
        }

        this.setMeasuredDimension(this.textWidth, h);
        // getWidth is the width from the current layout, so the message goes out only when that
        // width differs from the one seen last time, not on every measure.
        if (this.lastWidth != this.getWidth()) {
            this.lastWidth = this.getWidth();
            if (this.handler != null) {
                this.handler.sendEmptyMessage(1);
            }
        }

    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setLineWidth(int width) {
        this.lineWidth = width;
    }

    /**
     * text must not be null, since its length is read at once. Before the first measure textHeight
     * is still 0, so layout is left to onMeasure.
     */
    public final void setText(String text) {
        this.text = text;
        this.textLength = text.length();
        if (this.textHeight > 0) {
            this.layoutText();
        }

    }

    public final void setTextColor(int color) {
        this.paint.setColor(color);
    }

    /**
     * A new size takes effect only through layoutText, and only once a height is known. A
     * lineWidth that is already set is kept, so columns do not widen with the font.
     */
    public final void setTextSize(float size) {
        if (size != this.paint.getTextSize()) {
            this.textSize = size;
            if (this.textHeight > 0) {
                this.layoutText();
            }
        }

    }

    /**
     * Changes the glyphs only; lineWidth and lineStep are recomputed solely by layoutText.
     */
    public void setTypeface(Typeface typeface) {
        if (this.paint.getTypeface() != typeface) {
            this.paint.setTypeface(typeface);
        }

    }

    private void layoutText() {
        this.paint.setTextSize(this.textSize);
        if (this.lineWidth == 0) {
            float[] widths = new float[1];
            this.paint.getTextWidths("正", widths);
            // Column width is one reference glyph's width plus 10% plus 2 pixels, rounded up: a
            // glyph 14.5 px wide gives ceil(15.95 + 2) = 18.
            this.lineWidth = (int)Math.ceil((double)widths[0] * 1.1D + (double)2.0F);
        }

        Paint.FontMetrics fm = this.paint.getFontMetrics();
        // Baseline step is 90% of the font's top-to-descent height, truncated: with top = -28 and
        // descent = 7 it is (int)(35 * 0.9) = 31.
        this.lineStep = (int)(Math.ceil((double)(fm.descent - fm.top)) * 0.9D);
        this.lineCount = 0;
        int len = this.textLength;
        int y = 0;

        int i;
        // Like drawText, a character that is first in its column stays there even when one
        // lineStep does not fit in textHeight, so the --i retry always moves on.
        for(i = 0; i < len; ++i) {
            char ch = this.text.charAt(i);
            if (ch == '\n') {
                ++this.lineCount;
                y = 0;
            } else {
                y += this.lineStep;
                if (y > this.textHeight && y > this.lineStep) {
                    ++this.lineCount;
                    y = 0;
                    --i;
                } else if (i == this.textLength - 1) {
                    ++this.lineCount;
                    y = 0;
                }
            }
        }

        ++this.lineCount;
        this.textWidth = this.lineWidth * this.lineCount;
        // Forces an exact measure at the new width and the stored height, then lays the view out
        // again keeping its left, top and bottom edges, so only the right edge moves.
        this.measure(MeasureSpec.makeMeasureSpec(this.textWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.textHeight, MeasureSpec.EXACTLY));
        this.layout(this.getLeft(), this.getTop(), this.getLeft() + this.textWidth, this.getBottom());
    }

    public TextViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.matrix = new Matrix();
        this.paint = new Paint();
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.BLACK);

        try {
            // A plain number such as "18" becomes 18f. A value with units such as "18sp", a
            // missing attribute or null attrs throws and leaves the default 24.
            this.textSize = Float.parseFloat(attrs.getAttributeValue((String)null, "textSize"));
        } catch (Exception ignored) {
            // textSize attribute missing or not a number: keep the default size
        }

    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);

        int specSize = MeasureSpec.getSize(measureSpec);
        // neither AT_MOST nor EXACTLY: fall back to a default height
        if (specMode != Integer.MIN_VALUE && specMode != 1073741824) {
            // With UNSPECIFIED the height becomes 500 pixels, and that value is also stored as
            // textHeight for column breaking.
            specSize = 500;
        }

        this.textHeight = specSize;
        return specSize;
    }
}
