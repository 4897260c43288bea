/*
 * A dialog that keeps its context and window, an optional tag and extra object, and a shown flag
 * that tracks show, cancel and dismiss. The one-argument constructor applies the dialogs_base
 * style, and the two-argument one takes the caller's theme. setTag and setExtra return the dialog
 * so that calls can be chained.
 */
package com.torleto.client.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.torleto.jtycore.R;

public class BaseDialog  extends Dialog {
    protected Context context           = null;
    protected Window  window            = null;
    protected Object  tag               = null;
    protected Object  extra             = null;
    /**
     * Set true only after super.show() returns, and cleared before cancel or dismiss hand off to
     * Dialog, so isShown reports what this class last did.
     */
    boolean  shown             = false;
    public    boolean  cancelOnTouch    = true;
    protected boolean  closeable        = true;

    public BaseDialog(Context context) {
        super(context, R.style.dialogs_base);
        this.context = context;
        window = getWindow();
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        window = getWindow();
    }

    // Sets the flag to the given value.
    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public Object getTag() {
        return tag;
    }

    public Object getExtra() {
        return extra;
    }

    public boolean isShown() {
        return shown;
    }

    @Override
    public void cancel() {
        // Cleared first, so the flag reads false even while the parent's cancel handling runs.
        shown = false;
        super.cancel();
    }

    @Override
    public void dismiss() {
        shown = false;
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        // Set after the parent shows, so a show that throws leaves the flag false.
        shown = true;
    }

    public BaseDialog setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseDialog setExtra(Object extra) {
        this.extra = extra;
        return this;
    }


    /**
     * Writes straight to the window captured at construction time.
     */
    public void setWindowAttributes(WindowManager.LayoutParams layoutParams) {
        window.setAttributes(layoutParams);
    }
}
