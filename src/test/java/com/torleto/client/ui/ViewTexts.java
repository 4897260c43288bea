package com.torleto.client.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The text search the page tests use to check what a page shows. */
public final class ViewTexts {
    private ViewTexts() {
    }

    /** Whether a visible TextView in the view's tree holds the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
