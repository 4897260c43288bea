package com.torleto.client.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;

/**
 * Confirm dialog that shows a message under its title, with an optional icon (the app logo).
 */
public class MessageDialog extends ConfirmDialog {
    private CharSequence message;
    private DialogsIco icon;

    public MessageDialog(Context context) {
        super(context);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(String text) {
        message = text;
        applyContent();
    }

    public void setIcon(DialogsIco ico) {
        icon = ico;
        applyContent();
    }

    public void setButtonType(DialogType type, ResultListener listener) {
        setButtons(type, listener);
    }

    @Override
    public void show() {
        super.show();
        applyContent();
    }

    private void applyContent() {
        TextView messageView = findViewById(R.id.message);
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
        ImageView iconView = findViewById(R.id.icon);
        if (iconView != null) {
            if (icon == DialogsIco.Logo) {
                iconView.setImageResource(R.drawable.ic_dialog_logo);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }
}
