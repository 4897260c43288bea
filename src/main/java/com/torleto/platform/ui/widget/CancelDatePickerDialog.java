/*
 * A DatePickerDialog whose onStop does nothing, with a helper giving a picker mode by API level
 * and one adding a negative button labelled 取消.
 */
package com.torleto.platform.ui.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

/**
 * 有按钮的 {@link android.app.DatePickerDialog}.
 */
public class CancelDatePickerDialog extends DatePickerDialog {
    
    public CancelDatePickerDialog(Context context, int theme,
            OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, callBack, year, monthOfYear, dayOfMonth);
    }
    
    /**
     * Overridden without calling super, so the parent's stop handling is skipped.
     */
    @Override
    protected void onStop() {
        // do nothing.
    }

    /**
     * API 11 及以上返回 3, 否则返回 0
     */
    public static int getPickerMode() {
        if (Build.VERSION.SDK_INT >= 11) {
            return 3;
        } else {
            return 0;
        }
    }
    
    public void addCancelButton() {
        // The empty listener still gives a button that closes the dialog, with no date passed to
        // callBack.
        setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }
    
}
