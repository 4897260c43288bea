/*
 * Parses color strings with a fallback, and builds StateListDrawables that show one drawable or
 * color when pressed or focused and another otherwise.
 */
package app.style;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtil {
    public static int parseColor(String str) {
        return parseColorOrDefault(str, -16777216);
    }

    /**
     * Returns the fallback i whenever Color.parseColor throws for the string.
     */
    public static int parseColorOrDefault(String str, int i) {
        try {
            return Color.parseColor(str);
        } catch (Exception e) {
            return i;
        }
    }

    /**
     * StateListDrawable uses the first matching entry, so the pressed and focused entries come
     * before the empty state set, which matches every state and serves as the default.
     */
    public static StateListDrawable createStateDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_window_focused}, pressedDrawable);
        stateListDrawable.addState(new int[0], normalDrawable);
        return stateListDrawable;
    }

    /**
     * Same layout with solid colors: pressed or focused states show pressedColor, and the last
     * entry supplies normalColor.
     */
    public static StateListDrawable createColorStateDrawable(int normalColor, int pressedColor) {
        int[][] iArr = {new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_focused}, new int[]{0}};
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(iArr[0], new ColorDrawable(pressedColor));
        stateListDrawable.addState(iArr[1], new ColorDrawable(pressedColor));
        stateListDrawable.addState(iArr[2], new ColorDrawable(normalColor));
        return stateListDrawable;
    }
}
