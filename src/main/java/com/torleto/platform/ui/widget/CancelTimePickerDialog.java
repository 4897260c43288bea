/*
 * A TimePickerDialog variant matching CancelDatePickerDialog, except that its cancel label is read
 * from the dialog_cancel string resource.
 */
package com.torleto.platform.ui.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

/**
 * 有按钮的 {@link TimePickerDialog}.
 */
public class CancelTimePickerDialog extends TimePickerDialog {
    
    public CancelTimePickerDialog(Context context, int theme,
            OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme, callBack, hourOfDay, minute, is24HourView);
    }

    /**
     * super.onStop is never called, so whatever the parent does on stop is skipped.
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
        // The empty listener gives a negative button that just closes the dialog without calling
        // callBack.
        setButton(DialogInterface.BUTTON_NEGATIVE, ResUtils.getString(R.string.dialog_cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }
    
}
