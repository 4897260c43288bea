/*
 * Shows a confirmation dialog with a title, an input field and up to two footer buttons, inflating
 * its layout once in the constructor. setButtons chooses which buttons are visible and stores the
 * ResultListener. show sets footer visibility and button backgrounds to match. A button click
 * reports ok with the input text, or cancel, then closes through cancelAndClear. Any other cancel
 * passes through the internal cancel listener, which reports to the ResultListener when
 * cancelOnBack is set and forwards to the caller's OnCancelListener otherwise.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

public class ConfirmDialog extends BaseDialog
{
    
    private LinearLayout rootView = null;
    
    private LinearLayout footerView = null;
    
    private EditText inputField = null;
    
    private LinearLayout okButton = null;
    
    private LinearLayout cancelButton = null;
    
    private ResultListener listener = null;
    
    private TextView titleView = null;
    
    private ImageView dividerView;
    
    /**
     * When true, show recomputes footer visibility and backgrounds from the current button
     * visibility each time.
     */
    private boolean autoAdjust = true;
    
    /**
     * When false, the ok button leaves the dialog open; cancel always closes it.
     */
    private boolean dismissOnAction = true;
    
    /**
     * When true, a cancel not caused by a button is reported as DialogPick.cancel, and resetState
     * keeps the listener so that report can reach it.
     */
    private boolean cancelOnBack = false;

    /**
     * The caller's listener is stored separately; the listener actually installed on the dialog is
     * internalCancelListener, which decides whether to forward to it.
     */
    private OnCancelListener userCancelListener = null;
    private OnCancelListener internalCancelListener = null;

    /**
     * Set by a button click and cleared by setButtons, so a button press is not also reported as a
     * back cancel.
     */
    boolean buttonPressed = false;

    public ConfirmDialog(Context context)
    {
        super(context, R.style.dialog_no_frame);
        this.context = context;
        window = getWindow();

        if (rootView == null && context != null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = (LinearLayout) inflater.inflate(R.layout.confirm_dialog, null);
            TextView messageView = rootView.findViewById(R.id.message);
            TextView messageTipView = rootView.findViewById(R.id.message_tip);
            titleView = rootView.findViewById(R.id.header);
            okButton = rootView.findViewById(R.id.confirm);
            cancelButton = rootView.findViewById(R.id.cancel);
            footerView = rootView.findViewById(R.id.footer);
            inputField = rootView.findViewById(R.id.input);

            ImageView imageView = rootView.findViewById(R.id.icon);

            dividerView = rootView.findViewById(R.id.divider);

            // The title defaults to the app name until setTitle is called.
            setTitle(R.string.app_name);
        }

        // A width of 0 keeps the current window width but still applies centering and full
        // opacity.
        setWindowWidth(0);
    }
    
    public interface ResultListener
    {
        public void onResult(DialogPick button, ConfirmDialog dialog, Object text, Object extra);
    }

    @Override
    public void cancel()
    {
        // When closeable is set, closing also clears the listener, the title and the cancelable
        // flag.
        cancelAndClear(closeable);
    }

    void installCancelListener()
    {
        // Installed only once; later setOnCancelListener calls just replace userCancelListener,
        // which this listener reads at cancel time.
        if (internalCancelListener == null)
        {
            internalCancelListener = new OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // After a button press this condition fails, so the caller's OnCancelListener
                    // still runs for the close that the button triggers.
                    if(cancelOnBack && listener != null && !buttonPressed)
                    {
                        listener.onResult(DialogPick.cancel, ConfirmDialog.this, null, null);
                    }
                    else if (userCancelListener != null)
                    {
                        userCancelListener.onCancel(dialog);
                    }
                }
            };
            super.setOnCancelListener(internalCancelListener);
        }
    }
    
    void updateButtonBackgrounds()
    {
        // Two visible buttons get the paired backgrounds and the divider. A single visible button
        // takes the full-footer background and the divider is hidden.
        if (okButton.getVisibility() == View.VISIBLE && cancelButton.getVisibility() == View.VISIBLE)
        {
            okButton.setBackgroundResource(R.drawable.round_white_confirm);
            cancelButton.setBackgroundResource(R.drawable.round_white_cancel);
            dividerView.setVisibility(View.VISIBLE);
        }
        else if (cancelButton.getVisibility() == View.VISIBLE)
        {
            cancelButton.setBackgroundResource(R.drawable.round_white_footer);
            dividerView.setVisibility(View.GONE);
        }
        else if (okButton.getVisibility() == View.VISIBLE)
        {
            okButton.setBackgroundResource(R.drawable.round_white_footer);
            dividerView.setVisibility(View.GONE);
        }
        else
        {
            dividerView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Content width is 90% of the screen, for example 1080 px minus 108 gives 972.
        super.setContentView(rootView, new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    public void setOnCancelListener(OnCancelListener listener)
    {
        this.userCancelListener = listener;
        installCancelListener();
    }
    
    public void setTitle(CharSequence txt)
    {
        if (rootView != null)
        {
            if (txt != null)
            {
                titleView.setText(txt.toString());
            }
            else
            {
                titleView.setText("");
            }
        }
    }
    
    public void show()
    {
        if (autoAdjust)
        {
            if (okButton != null && cancelButton != null && footerView != null)
            {
                if (okButton.getVisibility() == View.VISIBLE || cancelButton.getVisibility() == View.VISIBLE)
                {
                    footerView.setVisibility(View.VISIBLE);
                    updateButtonBackgrounds();
                }
                else
                {
                    // INVISIBLE rather than GONE, so the footer keeps its space when no button is
                    // shown.
                    footerView.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                footerView.setVisibility(View.INVISIBLE);
            }
        }
        
        // An exception from showing is logged and swallowed, so the caller gets no signal if the
        // dialog fails to appear.
        try
        {
            super.show();
        }
        catch (Exception ex)
        {
            AppLogs.logException(ex);
        }
    }
    
    public void setButtons(DialogType type, ResultListener res)
    {
        if (rootView == null)
        {
            return;
        }

        // Both buttons are hidden first so that only those named by type become visible. ok_cancel
        // matches both switches and shows both buttons.
        buttonPressed = false;
        listener = res;
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        if (type == DialogType.None)
        {
            return;
        }
        switch (type)
        {
            case ok_cancel:
            case ok:
                okButton.setVisibility(View.VISIBLE);
                okButton.setOnClickListener(buttonClickListener);
        }
        switch (type)
        {
            case ok_cancel:
            case cancel:
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(buttonClickListener);
        }

    }
    
    public void cancelAndClear(boolean closeSeesion)
    {
        // The input is emptied on every close so the next show starts blank.
        inputField.setText("");
        if (closeSeesion)
        {
            resetState();
        }
        super.cancel();
    }
    
    public void resetState()
    {
        // The listener is kept when cancelOnBack is set, so the cancel callback that follows can
        // still report.
        if(!cancelOnBack)
        {
            listener = null;
        }
        setCancelable(true);
        setTitle(null);
    }
    
    int getDialogWidth()
    {
        int w = ScreenUtils.screenWidth;
        return w - w / 10;
    }
    
    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            if(listener != null)
            {
                switch (v.getId())
                {
                    case R.id.confirm:
                        buttonPressed = true;
                        listener.onResult(DialogPick.ok, ConfirmDialog.this, inputField.getText().toString(), null);
                        break;
                    case R.id.cancel:
                        buttonPressed = true;
                        listener.onResult(DialogPick.cancel, ConfirmDialog.this, null, null);
                        break;
                }
            }

            // Cancel always closes the dialog, and ok closes it only when dismissOnAction is set.
            // The reset runs after the close, and only when closeable is set.
            if (dismissOnAction || v.getId() == R.id.cancel)
            {
                cancelAndClear(false);
                if(closeable)
                {
                    resetState();
                }
            }
        }
        
    };

    @Override
    public void setTitle(int resid)
    {
        if (rootView != null)
        {
            titleView.setText(ResUtils.getString(resid));
        }
    }
    
    public void setWindowWidth(int w)
    {
        WindowManager.LayoutParams p = window.getAttributes();
        p.alpha = 1.0f;
        p.gravity = Gravity.CENTER;

        // Zero leaves the window width as it was.
        if(w != 0)
        {
            p.width = w;
        }
        setWindowAttributes(p);
    }
}
