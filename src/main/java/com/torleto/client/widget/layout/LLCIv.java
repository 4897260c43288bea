/*
 * Draws the vertical index strip: an optional favorites slot, then 'A' to 'Z' and '#', with
 * spacing stored on the ListLetterChangeView given as parentView. parentView must be set before
 * the first draw, because letter count, height and spacing are read from and written to it. The
 * first onDraw renders the plain letters into cachedBitmap, and it is set only there, once. While
 * pressed, that copy is drawn; otherwise letters are redrawn directly, with a focus block under
 * focusLetter. Block bitmaps and the paint are created on first use, and blocks are reloaded when
 * found invalid.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.libs.Media.BitmapUtils;
import com.torleto.platform.tools.ResUtils;

public class LLCIv extends ImageView {
    public boolean pressed = false;
    public char focusLetter = '*';
    Bitmap cachedBitmap = null;
    ListLetterChangeView parentView = null;
    Bitmap focusBlock = null;
    Bitmap normalBlock = null;
    Bitmap selectedBlock = null;
    int focusOffset = ScreenUtils.scale(2);
    Paint paint = null;

    public LLCIv(final Context context) {
        super(context);
    }

    public LLCIv(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private void buildBitmap() {
        // 28 slots are favorites plus 26 letters plus '#'; without favorites there are 27.
        parentView.letterCount = parentView.favorite ? 28 : 27;
        updateLetterHeights();

        // View width and parent viewHeight must both be positive here, or Bitmap.createBitmap
        // throws.
        cachedBitmap = Bitmap.createBitmap(this.getWidth(), parentView.viewHeight, Bitmap.Config.ARGB_8888);
        Canvas context = new Canvas(cachedBitmap);
        context.save();
        drawLetters(context, getPaint(), true);
        context.restore();
    }

    Bitmap getBlockBitmap(boolean bSelected) {
        if (bSelected) {
            if (BitmapUtils.isInvalid(selectedBlock) == true) {
                selectedBlock = ResUtils.getBitmap(R.drawable.bg_surround_selected);
            }
            return selectedBlock;
        } else {
            if (BitmapUtils.isInvalid(normalBlock) == true) {
                normalBlock = ResUtils.getBitmap(R.drawable.bg_surround_normal);
            }
            return normalBlock;
        }
    }

    /**
     * Font size steps up by screen height: up to 480, below 640, and larger screens.
     */
    int getFontSize() {
        if (ScreenUtils.screenHeight <= 480) {
            return ScreenUtils.scale(9f);
        } else if (ScreenUtils.screenHeight < 640) {
            return ScreenUtils.scale(10.5f);
        } else {
            return ScreenUtils.scale(13f);
        }
    }

    Bitmap getFoucsBlock() {
        if (BitmapUtils.isInvalid(focusBlock) == true) {
            focusBlock = ResUtils.getBitmap(R.drawable.bg_surround_focus);
        }
        return focusBlock;
    }

    Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.GRAY);
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT);
        }
        return paint;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (cachedBitmap == null)
            buildBitmap();

        {
            if (pressed) {
                canvas.drawBitmap(cachedBitmap, 0, 0, getPaint());
            } else {
                drawLetters(canvas, getPaint(), false);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Example for a 1920 px screen with viewHeight 1400 and 28 slots: 1400/28 = 50 and 1400/30 =
     * 46, so spacing = 46 - (50 - 46)/2 = 44. On screens up to 640 px, 560/27 = 20 becomes 21.
     */
    void updateLetterHeights() {
        int letterSpacing;
        if (ScreenUtils.screenHeight <= 800) {
            letterSpacing = parentView.viewHeight / parentView.letterCount;
            if (ScreenUtils.screenHeight <= 640)
                ++letterSpacing;
        } else {
            int letterSpacing2 = parentView.viewHeight / parentView.letterCount;
            int letterSpacing3 = parentView.viewHeight / (parentView.letterCount + (ScreenUtils.screenHeight > 1000 ? 2 : 1));
            letterSpacing = letterSpacing3 - ((letterSpacing2 - letterSpacing3) / 2);
        }
        parentView.letterSpacing = letterSpacing;
    }

    /**
     * pos is the text baseline and advances by one spacing before each entry, so the first entry
     * sits one spacing down. In cache mode no focus block is drawn.
     */
    void drawLetters(Canvas canvas, Paint paint, boolean tocache) {
        paint.setTextSize(getFontSize());
        float letterWidth = paint.measureText("A");
        float pos = 0;

        if (parentView.favorite) {
            // The favorites block is the selected bitmap in the cached copy, and also whenever
            // focus is on another letter.
            boolean bfocused = tocache ? true : ('*' != focusLetter);
            Bitmap block = getBlockBitmap(bfocused);
            pos += parentView.letterSpacing;

            // The '*' highlight uses an absolute y of half the block height, the same spot as the
            // favorites block.
            drawHighlightIfMatch(tocache, canvas, paint, '*', block.getHeight() / 2, true);

            int startX = (cachedBitmap.getWidth() - block.getWidth()) / 2;
            canvas.drawBitmap(block, startX, block.getHeight() / 2, paint);
        }

        // Char codes 65 to 90 are 'A' to 'Z'.
        int start = 65;
        int end = 90;

        for (char letter = (char) start; letter <= end; letter++) {
            pos += parentView.letterSpacing;
            boolean bhightlight = drawHighlightIfMatch(tocache, canvas, paint, letter, pos, false);
            if(bhightlight){
                paint.setColor(Color.WHITE);
            }
            else{
                paint.setColor(Color.GRAY);
            }
            // x centers each glyph using the width of "A".
            canvas.drawText(String.valueOf(letter), ((cachedBitmap.getWidth() - letterWidth) / 2), pos, paint);
        }

        pos += parentView.letterSpacing;
        boolean bhightlight = drawHighlightIfMatch(tocache, canvas, paint, '#', pos, false);
        if(bhightlight){
            paint.setColor(Color.WHITE);
        }
        else{
            paint.setColor(Color.GRAY);
        }
        canvas.drawText("#", ((cachedBitmap.getWidth() - letterWidth) / 2), pos, paint);

    }

    /**
     * Never highlights in cache mode. For relative positions the block's bottom lands focusOffset
     * below the baseline: top = pos - height + focusOffset.
     */
    boolean drawHighlightIfMatch(boolean tocache, Canvas canvas, Paint paint, final int letter, float pos, boolean absPos) {
        boolean bfocused = tocache ? false : (letter == focusLetter);
        if (bfocused == true) {
            int startX = (cachedBitmap.getWidth() - getFoucsBlock().getWidth()) / 2;
            if (absPos == false) {
                pos = pos - getFoucsBlock().getHeight() + focusOffset;
            }
            canvas.drawBitmap(getFoucsBlock(), startX, pos, paint);
            return true;
        }
        return false;
    }
}
