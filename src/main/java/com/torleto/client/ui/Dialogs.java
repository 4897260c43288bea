/*
 * Static helpers that show short toasts and one-button dialogs, resolving string resources to text
 * first. The tip and confirm paths catch every exception, so a failure to show the toast or dialog
 * never reaches the caller.
 */
package com.torleto.client.ui;

import android.content.Context;

import com.torleto.jtycore.R;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.tools.ResUtils;

public class Dialogs {

    public static void showTip(Context context, int resMessage){
        showTipDialog(context, ResUtils.getString(resMessage));
    }

    public static void showTipDialog(Context context, String message){
        try {
            // A null message is shown as "-" rather than passed to the toast.
            if (message == null){
                message = "-";
            }
            DialogToast toast = new DialogToast(context,false);
            toast.setText(message);
            toast.showShort();
        }catch (Exception ex){

        }
    }

    /** A short toast; the toast, showToast, showToastRes and toastText forms all end in DialogUtils'. */
    public static void toast(Context context, int resMessage){
        DialogUtils.showToast(context, resMessage);
    }

    public static void showToastRes(Context context, int resMessage){
        DialogUtils.showToast(context, resMessage);
    }

    public static void showToast(Context context, String message){
        DialogUtils.showToastText(context, message);
    }

    public static void toastText(Context context, String message){
        DialogUtils.showToastText(context, message);
    }

    public static void showMessage(Context context, String message){
        showConfirmDialog(context, message, null);
    }

    public static void showMessage(Context context, int resMessage){
        showMessage(context, ResUtils.getString(resMessage));
    }

    /**
     * The dialog is cancelable and has a single OK button; showMessage calls this with a null
     * listener.
     */
    public static void showConfirmDialog(Context context, String message, SelectDialog2.OnPickListener listener){
        try {
            SelectDialog2 dialog = new SelectDialog2(context);
            dialog.setTitle(R.string.diao_title_string);
            dialog.setBodyText(message);
            dialog.setCancelable(true);
            dialog.setButtons(DialogType.ok, listener);
            dialog.show();
        }catch (Exception e) {

        }
    }
}
