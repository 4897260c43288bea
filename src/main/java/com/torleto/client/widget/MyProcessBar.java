/*
 * Shows a panel that switches between a progress message and an error panel with a retry button.
 * Both constructors inflate the layout and look up its views before any setter can run.
 * setLoadState picks which panel is shown. setTryCallBack wires the retry button, so a click
 * returns to the loading state and hands control to the callback.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.callback.CodeCallback;

import com.torleto.client.R;

public class MyProcessBar extends LinearLayout {
    CodeCallback tryCallback;
    private LinearLayout contentLayout;
    private TextView messageText;
    private LinearLayout loadingLayout, errorLayout;
    TextView errorText, errorButton;
    public Context context;

    public MyProcessBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setErrorButtonText(int id) {
        errorButton.setText(id);
    }

    public void setErrorText(int id) {
        errorText.setText(id);
    }

    /**
     * Exactly one of the two panels is visible after each call: true shows the loading section,
     * false shows the error section.
     */
    public void setLoadState(boolean loading) {
        if (loading) {
            loadingLayout.setVisibility(VISIBLE);
            errorLayout.setVisibility(GONE);
        }else {
            loadingLayout.setVisibility(GONE);
            errorLayout.setVisibility(VISIBLE);
        }
    }

    public void setMainVisibility(int visibility) {
        contentLayout.setVisibility(visibility);
    }

    /**
     * Each message change is followed by the onTextChanged hook, and the CharSequence overload
     * does the same.
     */
    public void setText(int msgId) {
        messageText.setText(msgId);
        onTextChanged();
    }

    public void setTryCallBack(CodeCallback cb) {
        // A null callback hides the retry button and removes its listener; a non-null one shows
        // the button.
        tryCallback = cb;
        if (tryCallback != null) {
            errorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches back to loading before calling onCode with code 1 and this view.
                    if (tryCallback!=null){
                        setLoadState(true);
                        tryCallback.onCode(1, MyProcessBar.this);
                    }
                }
            });
            errorButton.setVisibility(VISIBLE);
        }else {
            errorButton.setOnClickListener(null);
            errorButton.setVisibility(GONE);
        }
    }

    /**
     * The message, error text and button are looked up inside container_id, so the inflated layout
     * must place them under that container.
     */
    void initViews() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.lview_loading, this, true);
        contentLayout = (LinearLayout) findViewById(R.id.container_id);
        messageText = (TextView) contentLayout.findViewById(R.id.message_id);
        ProgressBar progressBar = (ProgressBar) contentLayout.findViewById(R.id.progressBar1);
        loadingLayout = (LinearLayout) findViewById(R.id.message_layout_id);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout_id);
        errorText = (TextView) contentLayout.findViewById(R.id.status_hint_id);
        errorButton = (TextView) contentLayout.findViewById(R.id.check_button_id);
    }

    public void setErrorButtonText(CharSequence text) {
        errorButton.setText(text);
    }

    public void setErrorText(CharSequence text) {
        errorText.setText(text);
    }

    public void setText(CharSequence msg) {
        messageText.setText(msg);
        onTextChanged();
    }

    public MyProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Empty here; called after every message change.
     */
    void onTextChanged() {

    }
}
