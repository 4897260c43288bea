/*
 * Comment input bar with an emoji toggle, a send button and an EmojiEditText, working with a bound
 * KeyboardSwitchLayout to move between the soft keyboard and an emoji panel. Clicks report to a
 * KeyboardListener and then go through updateSwitchState, which tracks the mode in currentState
 * and shows or hides the panel found by panelId, the switch layout and the keyboard. The switching
 * flag lets onKeyboardShown act once until onSuccess, onFailure or a hideOthers update clears it.
 * bindSwitchLayout and setPanelId must be called before the emoji toggle can show a panel.
 */
package com.torleto.client.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torleto.client.callback.KeyboardListener;
import com.torleto.client.callback.KeyboardSwitchCallback;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.platform.tools.ResUtils;

public class KeyBoardSwitchCommentControl extends LinearLayout implements KeyboardSwitchCallback {
    KeyboardListener keyboardListener = null;
    KeyboardSwitchLayout switchLayout = null;

    ImageView emojiButton;
    ImageView sendButton;
    EmojiEditText editText;

    /**
     * Starts at -1, so the first emoji tap opens the panel.
     */
    private int currentState = -1;
    /**
     * View id looked up inside the switch layout to find the emoji panel.
     */
    private int panelId = 0;

    public KeyBoardSwitchCommentControl(Context context) {
        this(context, null, 0);
    }

    public KeyBoardSwitchCommentControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyBoardSwitchCommentControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated children directly to this layout, so the findViewById calls below
        // find them.
        inflater.inflate(2131493266,this,true);

        emojiButton= (ImageView) findViewById(2131296453);
        sendButton= (ImageView) findViewById(2131296450);
        editText= (EmojiEditText) findViewById(2131296676);
        editText.clearFocus();

        emojiButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
    }

    public void setPanelId(int panelId) {
        this.panelId = panelId;
    }

    public void bindSwitchLayout(KeyboardSwitchLayout switchLayout) {
        this.switchLayout = switchLayout;
        switchLayout.bindEditTextAndFocus(editText, false);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // send button
                case 2131296450: {
                    // Send is reported as item 999 and changes no keyboard or panel state.
                    if (null != keyboardListener)
                        keyboardListener.onItemClick(999);
                }
                break;
                // emoji button
                case 2131296453:
                    if (null != keyboardListener) {
                        keyboardListener.onItemClick(1);
                    }
                    if (null != switchLayout)
                        updateSwitchState(true, 1 == currentState ? 0 : 1);
                    break;
            }
        }
    };

    /**
     * State 1 gets one image; every other state, including -1, gets the other.
     */
    public void updateEmojiIcon(int state) {
        if (1 == state)
            emojiButton.setImageResource(2131231284);
        else
            emojiButton.setImageResource(2131231283);
    }

    public EmojiEditText getEdiText() {
        return editText;
    }

    public KeyboardListener getKeyboardListener() {
        return keyboardListener;
    }

    public ImageView getSendButton() {
        return sendButton;
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    /**
     * Shows the panel only for state 1 and hides it otherwise; a panel id not found in the switch
     * layout is skipped. It returns true in every case, so the caller always goes on to update the
     * icon.
     */
    private boolean setPanelVisible(int state) {
        View panelView = switchLayout.findViewById(panelId);
        if (null != panelView) {
            if (state > 0 && 1 == state) {
                panelView.setVisibility(VISIBLE);
            } else {
                panelView.setVisibility(GONE);
            }
        }
        return true;
    }

    public void setTextColor(int color) {
        EditText textView = editText;
        if (null != textView)
            textView.setTextColor(ResUtils.getColor(color));
    }

    private boolean switching = false;
    @Override
    public void onFailure() {
        switching = false;
        if (null != switchLayout) {
            // If the keyboard stayed up, settles into keyboard mode; otherwise resets currentState
            // to -1 so the case-0 branch requests the keyboard again instead of collapsing.
            if (switchLayout.isKeyboardShown()) {
                updateSwitchState(true, -1);
            } else {
                currentState = -1;
                updateSwitchState(true, 0);
            }
        }
    }

    @Override
    public void onSuccess() {
        switching = false;
        // Collapses the switch layout unless the emoji panel is the current mode.
        if (null != switchLayout)
            updateSwitchState(false, -1);
    }

    /**
     * Repeat calls are ignored until switching is cleared; the first call collapses through
     * updateSwitchState(false, 0), hiding the keyboard and the switch layout and resetting the
     * mode to -1.
     */
    public void onKeyboardShown() {
        if (switching)
            return;
        switching = true;
        if (null != switchLayout)
            updateSwitchState(false, 0);
    }

    // state: -1 none, 0 keyboard, 1 emoji panel
    public void updateSwitchState(boolean hideOthers, int state) {
        // With hideOthers set, the given mode is entered and the switch layout shown; without it
        // the call can only collapse.
        if (hideOthers) {
            switching = false;
            switch (state) {
                case 1: {
                    currentState = 1;
                    if (null != switchLayout && switchLayout.isKeyboardShown())
                        switchLayout.hideKeyboard();
                    if (setPanelVisible(state))
                        updateEmojiIcon(state);
                }
                break;
                case -1:
                    // Hides the panel and records keyboard mode without opening the keyboard
                    // itself; the case-0 branch relies on this before showKeyboard.
                    setPanelVisible(0);
                    currentState = 0;
                    updateEmojiIcon(0);
                    break;
                case 0: {
                    // Choosing the keyboard while already in keyboard mode closes everything
                    // instead.
                    if (currentState == 0) {
                        updateSwitchState(false, 0);
                        return;
                    }
                    updateEmojiIcon(state);
                    if (null != switchLayout)
                        switchLayout.setAdjustResize(true);
                    // Order matters: the panel is hidden and the mode set to 0 before the keyboard
                    // is requested. From the emoji panel, mode 1 becomes 0, the panel goes away,
                    // the switch layout stays visible, then showKeyboard runs.
                    updateSwitchState(true, -1);
                    if (null != switchLayout)
                        switchLayout.showKeyboard();
                    return;
                }
            }
            // Reached for modes 1 and -1 and any unlisted value; case 0 returns before it.
            if (null != switchLayout) {
                switchLayout.setVisibility(VISIBLE);
                switchLayout.ensureKeyboardHeight();
            }
        } else {
            if (state == -1) {
                // The switch layout stays while the emoji panel is the current mode.
                if (currentState != 1) {
                    updateEmojiIcon(-1);
                    if (null != switchLayout)
                        switchLayout.setVisibility(GONE);
                }
            } else if (state == 0) {
                if (null != switchLayout && switchLayout.isKeyboardShown())
                    switchLayout.hideKeyboard();
                updateEmojiIcon(-1);
                if (null != switchLayout)
                    switchLayout.setVisibility(GONE);
                currentState = -1;
            }
        }
    }
}
