/*
 * Shared link movement method that finds the clickable span under a touch and fires it. It maps
 * each down, move or up touch from view coordinates to a character offset in the text layout and
 * looks up the span covering that offset. A press paints a gray background over the link and
 * selects its range. A move or release paints it transparent and clears the selection, and only a
 * release calls onClick.
 */
package com.torleto.client.tools.TextTagContext;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class HighlightLinkMovementMethod extends LinkMovementMethod {
    /**
     * Created on the first getInstance call and then handed out to every caller.
     */
    private static LinkMovementMethod sInstance;

    /**
     * Background for the pressed link. Nothing in this class changes it after construction.
     */
    int highlightColor = Color.GRAY;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new HighlightLinkMovementMethod();
        }

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting padding and adding scroll turns view coordinates into layout
            // coordinates. For example, a touch at x=50 with 10 left padding and scrollX 30
            // becomes 70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns every span that covers the offset. When several overlap,
            // only the first is acted on.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                    // The highlight is not removed here; a transparent background span is added
                    // over the same range.
                    buffer.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    buffer.setSpan(new BackgroundColorSpan(highlightColor), buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                } else if (action == MotionEvent.ACTION_MOVE) {
                    buffer.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);
                }
                // Touches on a link are consumed, so the TextView does no further handling of
                // them.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        // Other actions, such as cancel, and touches that miss every link fall through to the
        // caller.
        return false;
    }
}
