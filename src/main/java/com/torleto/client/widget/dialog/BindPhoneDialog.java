/*
 * Collects a phone number for the user id given at construction and sends it when the user
 * submits. The constructor inflates the layout, finds the close button, phone field and submit
 * button, and wires both buttons to one shared click listener. onCreate later sets that same
 * layout as the content, sized by getDialogWidth. Submitting checks the number, sends it, may also
 * send a text tagged with the source from setSource, and then closes the dialog.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.json.StringUtils;
import com.torleto.client.R;
import com.torleto.client.storage.ConversationSyncManager;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.OrderActions;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.platform.im.ImMessageHelper2;

public class BindPhoneDialog extends BaseDialog {
    private Context dialogContext;
    private RelativeLayout rootLayout = null;
    private ImageView closeButton;
    private EditText phoneEdit;
    private TextView submitButton;
    /**
     * Zero or less makes submitPhone do nothing, so the dialog stays open after a tap on submit.
     */
    private long userId = 0;
    /**
     * Stays empty unless setSource is called before submit; it is read only when the extra text is
     * sent.
     */
    private String source = "";

    public BindPhoneDialog(Context ctx, long userId) {
        super(ctx);
        this.userId = userId;
        dialogContext = ctx;
        // Views are found only when a context is given; bindListeners below expects them to be
        // set.
        if (rootLayout == null && ctx != null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            rootLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_bind_phone2, null);

            closeButton = rootLayout.findViewById(R.id.close);
            phoneEdit = rootLayout.findViewById(R.id.phone);
            submitButton = rootLayout.findViewById(R.id.submit);
        }
        bindListeners();
    }

    private void bindListeners() {
        View.OnClickListener cb = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share this listener, so the view id picks the action.
                switch (v.getId()) {
                    case R.id.close:
                        BindPhoneDialog.this.cancel();
                        break;
                    case R.id.submit:
                        submitPhone();
                        break;
                }
            }
        };
        closeButton.setOnClickListener(cb);
        submitButton.setOnClickListener(cb);
    }

    private void submitPhone() {
        if (userId > 0) {
            // The cleaned text must be non-empty and at least 7 characters long. For example,
            // "12345" has 5 characters, so invalid_phone is shown and the dialog stays open for
            // another try.
            String phone = StringUtils.clean(phoneEdit.getText().toString());
            if (StringUtils.isEmpty(phone) || phone.length() < 7) {
                Dialogs.showMessage(dialogContext, R.string.invalid_phone);
                return;
            }

            ImMessageHelper2.sendPhone(userId, phone);

            // The text carrying source is sent only when the sync state for this user is anything
            // other than 2; the dialog closes in both cases.
            if (ConversationSyncManager.getSyncState(userId) != 2) {
                OrderActions.sendText(source, userId);
            }
            cancel();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    int getDialogWidth() {
        int width = ScreenUtils.screenWidth;
        // Subtracting a fifth with integer division gives 80% of the screen width; a 1080-pixel
        // screen gives 1080 - 216 = 864.
        return width - (width / 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = getDialogWidth();
        super.setContentView(rootLayout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        // Set on every show, so a tap outside the dialog always cancels it.
        setCanceledOnTouchOutside(true);

        super.show();
    }

    public void setSource(String source) {
        this.source = source;
    }
}
