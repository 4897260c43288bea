/*
 * Tracks whether the soft keyboard is up by comparing the window's visible frame with the screen
 * height on every global layout, and sizes its child panels to the keyboard's height so a panel
 * can take the keyboard's place. bindActivity must run before showKeyboard, hideKeyboard or
 * setAdjustResize, because they use the activity window and the input manager it stores. The
 * layout watcher updates keyboardShown, keyboardHeight and currentKeyboardHeight, saves positive
 * heights to preferences, and sends each transition through notifyKeyboardState to the action
 * callback and the state listener. hideRequested carries an explicit hide over to the next layout
 * pass that finds the keyboard gone, and is then cleared.
 */
package com.torleto.client.widget.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.torleto.client.R;
import com.torleto.client.callback.KeyboardSwitchCallback;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.uiBase.ScreenUtils;

public class KeyboardSwitchLayout extends FrameLayout {
    private boolean keyboardShown = false;
    /**
     * Last height that passed the one-fifth test; it is not reset when the keyboard goes away.
     */
    private int keyboardHeight = 0;
    /**
     * Set by hideKeyboard and cleared by the watcher after it reports the keyboard as hidden.
     */
    private boolean hideRequested = false;
    private Activity activity;
    private InputMethodManager inputMethodManager = null;
    /**
     * Height of the keyboard while it is up; the watcher sets it to zero while the keyboard is
     * down.
     */
    private int currentKeyboardHeight = 0;

    KeyboardSwitchCallback actionCallback;
    GlobalLayoutWatcher globalLayoutWatcher = null;

    private EditText bindEditText;
    private VisibilityListener visibilityListener;
    private KeyboardStateListener keyboardListener;
    public interface KeyboardStateListener {
        void onKeyboardStateChanged(final boolean toShown, final boolean needHide, final int heightDiff);
    }

    public KeyboardSwitchLayout(final Context context) {
        this(context, null, 0);
    }

    public KeyboardSwitchLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardSwitchLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        globalLayoutWatcher = new GlobalLayoutWatcher();
        // Registers the watcher at construction, so keyboard tracking needs no other setup call.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutWatcher);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the watcher from being registered twice when the
        // constructor's registration or an earlier attach is still in place.
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutWatcher);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before detaching, so later layout passes in the window no longer reach this
        // view.
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutWatcher);
        super.onDetachedFromWindow();
    }

    public EditText getBindEditText() {
        return bindEditText;
    }

    public void setKeyboardListener(KeyboardStateListener listener) {
        keyboardListener = listener;
    }

    public int getCurrentKeyboardHeight() {
        return currentKeyboardHeight;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public KeyboardStateListener getKeyboardListener() {
        return keyboardListener;
    }


    public void setLayoutVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * Reports true when the keyboard is up, or when this panel is visible and taller than a fifth
     * of the screen. For example, on a 1920 px screen the limit is 384, so a visible 400 px panel
     * counts as showing. It is false while the screen height is still unknown (zero or less).
     */
    public boolean isShowing() {
        if (keyboardShown)
            return true;

        if (getVisibility() != View.VISIBLE || ScreenUtils.screenHeight <= 0)
            return false;

        if (getHeight() <= (ScreenUtils.screenHeight / 5))
            return false;

        return true;
    }

    /**
     * Needs both bindEditText and bindActivity. The show is posted so that it runs after the focus
     * request. The posted step then reports onFailure through clickListener and switches the
     * window back to adjust-resize.
     */
    public void showKeyboard() {
        if (bindEditText == null)
            return;

        bindEditText.requestFocus();
        bindEditText.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(bindEditText, 0);
                if(clickListener!=null){
                    clickListener.onClick(bindEditText);
                }
                setAdjustResize(true);
            }
        });

    }

    public void bindActivity(final Activity activity) {
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Adds the always-hidden state, so the keyboard does not open by itself when the window
        // gains focus.
        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Replaces the whole soft-input mode, which drops the always-hidden state set in bindActivity.
     * With false, ADJUST_NOTHING keeps the window the same size as the keyboard comes and goes.
     */
    public void setAdjustResize(boolean bresize) {
        if (bresize) {
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    /**
     * Turns off resizing before hiding the keyboard. hideRequested makes the next hidden layout
     * pass report needHide and skip onSuccess.
     */
    public void hideKeyboard() {
        if (bindEditText != null) {
            this.setAdjustResize(false);
            inputMethodManager.hideSoftInputFromWindow(bindEditText.getApplicationWindowToken(), 0);
            hideRequested = true;
        }
    }

    private class GlobalLayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
        int cachedScreenHeight = 0;
        Rect visibleFrame = new Rect();

        /**
         * Caches the first positive height; a zero or negative result is fetched again on the next
         * call.
         */
        private int getScreenHeight() {
            if (cachedScreenHeight > 0)
                return cachedScreenHeight;
            return cachedScreenHeight = ScreenUtils.getScreenSize().height;
        }

        @Override
        public void onGlobalLayout() {
            boolean showing = false;
            getWindowVisibleDisplayFrame(visibleFrame);
            int screenHeight = getScreenHeight();
            // Example: screen 1920, visible bottom 1100, diff 820, which is above 384, so the
            // keyboard counts as up with height 820. A bottom of 1900 gives a diff of 20 and
            // counts as down.
            int heightDiff = screenHeight - visibleFrame.bottom;
            // a visible frame shrunk by more than a fifth of the screen means the keyboard is up
            if (Math.abs(heightDiff) > screenHeight / 5) {
                showing = true;
                keyboardHeight = heightDiff;
            }

            // The transition is captured before keyboardShown is overwritten.
            boolean changed = keyboardShown != showing;
            keyboardShown = showing;
            if (keyboardShown) {
                // Because of Math.abs, a negative diff can also count as shown; only positive
                // heights are saved, for use as applyKeyboardHeight's fallback.
                if (heightDiff > 0) {
                    AppPreferences.setInt("SysKeyboardHeight", heightDiff);
                }
                // A new height while the keyboard stays up also counts as a change, so the panels
                // are resized to it.
                boolean heightChanged = currentKeyboardHeight != heightDiff;
                if (heightChanged) {
                    currentKeyboardHeight = heightDiff;
                    changed = true;
                }
                notifyKeyboardState(changed, showing, heightChanged, heightDiff);
            } else {
                currentKeyboardHeight = 0;
                // hideRequested goes in the heightChanged slot, so onSuccess fires only when the
                // keyboard closed without hideKeyboard. It is cleared after the listener has read
                // it.
                notifyKeyboardState(changed, showing, hideRequested, 0);
                hideRequested = false;
            }
        }
    }

    /**
     * Heights of 200 px or less are replaced by the saved "SysKeyboardHeight" value, defaulting to
     * scale(270), so every child gets a usable height even before the keyboard has been measured.
     * Each child must already have LayoutParams.
     */
    private void applyKeyboardHeight() {
        int currentKeyBoardHeight = getCurrentKeyboardHeight();
        if (currentKeyBoardHeight <= 200) {
            currentKeyBoardHeight = AppPreferences.getInt("SysKeyboardHeight", ScreenUtils.scale(270));
        }
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            params.height = currentKeyBoardHeight;
            getChildAt(i).setLayoutParams(params);
        }
    }

    /**
     * Computes root view height minus visible bottom, minus the navigation bar on API 20 and
     * above, and saves positive results under its own key.
     */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        int navigationBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            navigationBarHeight = StatusBarUtils.getNavigationBarHeightByDisplay(activity);
        int softInputHeight = screenHeight - r.bottom - navigationBarHeight;

        if(softInputHeight>0){

            AppPreferences.setInt("SysKeyBoardHeight",softInputHeight);
        }


        return softInputHeight;
    }

    public void setActionCallback(KeyboardSwitchCallback callback) {
        actionCallback = callback;
    }

    /**
     * While no keyboard height is current, pre-sizes the children with the saved or default
     * height.
     */
    public void ensureKeyboardHeight() {
        if (currentKeyboardHeight <= 0)
            applyKeyboardHeight();
    }

    public void bindEditText(final EditText editText) {
        bindEditTextAndFocus(editText, false);
    }

    /**
     * Forwards any click to actionCallback.onFailure; showKeyboard and the touch listener both
     * call it.
     */
    OnClickListener clickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionCallback != null) {
                actionCallback.onFailure();
            }
        }
    };

    /**
     * A tag holding an Integer under R.id.title suppresses the immediate onFailure. The tag is
     * then overwritten with a Boolean, which does not suppress later calls.
     */
    public void bindEditTextAndFocus(final EditText editText, final boolean requestFocus) {
        if (editText == null)
            return;
        bindEditText = editText;

        boolean bProcessTouch = requestFocus;
        {
            Object tag = bindEditText.getTag(R.id.title);
            if (tag != null && tag instanceof Integer) {
                bProcessTouch = false;
            }
            bindEditText.setTag(R.id.title, true);
        }

        // Replaces any touch listener the EditText already had.
        bindEditText.setOnTouchListener(touchListener);

        if (bProcessTouch && actionCallback != null) {
            actionCallback.onFailure();
        }
    }

    /**
     * On finger lift it waits 200 ms, then reports onFailure and restores adjust-resize. Returning
     * false lets the EditText still handle the touch itself.
     */
    OnTouchListener touchListener=new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_UP){

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(clickListener!=null){
                            clickListener.onClick(bindEditText);
                        }
                        setAdjustResize(true);
                    }
                },200);


            }
            return false;
        }
    };
    /**
     * Does nothing unless changed. When shown with a new height, it resizes the panels. When
     * hidden, heightChanged actually carries hideRequested.
     */
    void notifyKeyboardState(final boolean changed, final boolean toShown, final boolean heightChanged, final int heightDiff) {
        if (changed) {
            if (toShown) {
                if (heightChanged) {
                    applyKeyboardHeight();
                }
            } else {
                if (!heightChanged && null != actionCallback) {
                    actionCallback.onSuccess();
                }
            }

            if (keyboardListener != null) {
                keyboardListener.onKeyboardStateChanged(toShown, hideRequested, heightDiff);
            }
        }
    }

    /**
     * Children are always set to GONE; the layout itself is hidden only when hide is true.
     */
    public void setPanelHidden(final boolean hide) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }

        if (hide)
            setVisibility(GONE);
    }
}
