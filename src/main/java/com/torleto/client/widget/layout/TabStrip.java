/*
 * Draws the row of tab titles: a coloured indicator bar under the selected title, a full-width
 * bottom border, and a vertical divider at the right edge of each title. setSelectionOffset stores
 * the selected index and a 0..1 offset toward the next tab. onDraw slides the indicator between
 * the two titles by that offset and blends its colour between them. Indicator and divider colours
 * come from a custom colorizer when one is set, and otherwise from the built-in cycling colorizer.
 * Unselected title text always uses the built-in colorizer. Every child is cast to TextView.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleto.platform.tools.ResUtils;

/**
 * Tab title container
 */
class TabStrip extends LinearLayout {

    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 0;

    /**
     * Converted to pixels once by truncating dips times density: at density 2.75 this gives (int)
     * 5.5 = 5 px for the indicator height.
     */
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 2;

    private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final Paint dividerPaint;
    private final float lastOffset;

    /**
     * When non-null, this replaces defaultColorizer for indicator and divider colours only; text
     * colours never read it.
     */
    private SlidingTabLayout.TabColorizer customColorizer;
    private final SimpleTabColorizer defaultColorizer;
    private final int dividerColor;

    TabStrip(Context context) {
        this(context, null);
    }

    TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout is a ViewGroup, which by default skips onDraw; without this the indicator,
        // border and dividers would never be painted.
        setWillNotDraw(false);
        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        dividerColor = 0;

        defaultColorizer = new SimpleTabColorizer();
        // Each setter stores its varargs as a one-element array, so every tab gets the same text
        // colour and indicator colour until new arrays are set.
        defaultColorizer.setTextColors(ResUtils.getColor(2131100024));
        defaultColorizer.setIndicatorColors(ResUtils.getColor(2131100025));
        // A single divider colour of 0 is fully transparent, so dividers are invisible unless
        // setDividerColors or a custom colorizer supplies another colour.
        defaultColorizer.setDividerColors(0);

        bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);

        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        selectedIndicatorPaint = new Paint();

        lastOffset = 0;

        dividerPaint = new Paint();
        // The stroke is at least 1 dip; at density 3 it is 3 px wide.
        int thickness = DEFAULT_DIVIDER_THICKNESS_DIPS <= 0 ? 1 : DEFAULT_DIVIDER_THICKNESS_DIPS;
        dividerPaint.setStrokeWidth((int) (thickness * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Clearing customColorizer first makes the new colours take effect; otherwise onDraw would
     * keep preferring the custom colorizer.
     */
    void setIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setDividerColors(colors);
        invalidate();
    }

    private int selectedPosition;

    private float positionOffset;

    /**
     * position is the child index the indicator starts from, and positionOffset is how far it has
     * moved toward position + 1 (0 means it sits exactly on position).
     */
    void setSelectionOffset(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int scaleHeight = getHeight();
        final int childCount = getChildCount();

        // The factor is clamped to [0, 1] and turned into the divider height: 0.5 on a 48 px strip
        // gives 24 px dividers, centred vertically below.
        final float v = Math.min(Math.max(0f, lastOffset), 1f);
        final int dividerHeightPx = (int) (v * scaleHeight);

        SlidingTabLayout.TabColorizer tabColorizer =
                customColorizer != null ? customColorizer : defaultColorizer;

        if (childCount > 0) {
            // The selected title's text takes the unblended indicator colour of its own position,
            // even while the indicator is mid-slide.
            int selectedColor = tabColorizer.getIndicatorColor(selectedPosition);

            // selectedPosition must be a valid child index; an out-of-range value makes getChildAt
            // return null and the cast or getLeft fail.
            View selectedTitle = getChildAt(selectedPosition);
            ((TextView) selectedTitle).setTextColor(selectedColor);

            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();

            // Interpolation is skipped on the last tab because there is no position + 1 child to
            // move toward.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {//on scrolling
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);

                if (selectedColor != nextColor) {
                    // The offset weighs the next colour: at offset 0.25, a next red channel of 255
                    // and a current red of 0 give (int) 63.75 = 63.
                    selectedColor = blendColors(nextColor, selectedColor, positionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                // Both edges are interpolated linearly: current left 0, next left 200 and offset
                // 0.25 give left = 50, so the bar's width also morphs between the two titles.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(selectedColor);

            // The bar fills the bottom selectedIndicatorThickness pixels of the strip, flush with
            // the bottom edge.
            canvas.drawRect(left, scaleHeight - selectedIndicatorThickness, right,
                    scaleHeight, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, scaleHeight - bottomBorderThickness, getWidth(), scaleHeight, bottomBorderPaint);

        // Vertical separators between the titles
        int separatorTop = (scaleHeight - dividerHeightPx) / 2;
        for (int i = 0; i < childCount; i++) {
            TextView child = (TextView) getChildAt(i);
            // The selected child is skipped here because its text colour was already set from the
            // indicator colour above.
            if (i != selectedPosition) {

                child.setTextColor(defaultColorizer.getTextColor(i));
            }
            // Each divider sits on the right edge of its title, so the last title also gets one at
            // the strip's end.
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * ratio is the weight of color1 and 1 - ratio the weight of color2; the result is always fully
     * opaque because Color.rgb drops alpha.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Colours repeat by position modulo array length: with three indicator colours, position 4
     * reads index 1. An empty array makes the modulo throw ArithmeticException.
     */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] getIndicatorColor;
        private int[] dividerColors;
        private int[] textColors;

        @Override
        public final int getIndicatorColor(int position) {
            return getIndicatorColor[position % getIndicatorColor.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        public final int getTextColor(int position) {
            return textColors[position % textColors.length];
        }

        void setIndicatorColors(int... colors) {
            getIndicatorColor = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }

        void setTextColors(int... colors) {
            textColors = colors;
        }
    }

}
