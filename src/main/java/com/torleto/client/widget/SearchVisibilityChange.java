/*
 * Switches a screen between a normal state and a search state. setSearchView wires the search
 * view's children: focusing the search text hides the toggle, the top bar and the letter view,
 * shows cancel, and remembers whether the toggle was visible. Cancel restores those views, clears
 * the search text and hides the keyboard. setTopBarView and setletterView must be called before
 * the search text gains focus or cancel is tapped, because both handlers use those views directly.
 */
package com.torleto.client.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torleto.client.widget.layout.ListLetterChangeView;
import com.dravirix.packet.R;

public class SearchVisibilityChange extends LinearLayout {

    private View topBarView;
    private View searchView;
    private View toggleView;
    private View cancelView;
    private ListLetterChangeView letterView;
    private Activity activity;
    /**
     * Records the toggle's visibility when search gains focus, so cancel restores it instead of
     * always showing it.
     */
    boolean wasToggleVisible;
    EditText                  searchInput;
    AutoCompleteTextView      searchText;

    public void setSearchView(View searchView) {
        this.searchView = searchView;
        if (searchView != null) {

            searchText = searchView.findViewById(R.id.inputSearch);
            // activity stays null when the context is not an Activity, and hideKeyboard then
            // always hides the keyboard.
            if (searchView.getContext() instanceof Activity)
                activity = (Activity) searchView.getContext();

            searchText.clearFocus();
            searchInput = searchView.findViewById(R.id.user_id);
            // Focus goes to the user id field, so the search text starts without focus and the
            // search state is not entered during set-up.
            searchInput.requestFocus();

            toggleView = searchView.findViewById(R.id.toggleSwitch);
            cancelView = searchView.findViewById(R.id.fragment_search_cancel_tv);
            cancelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchInput.requestFocus();
                    if( wasToggleVisible )
                        toggleView.setVisibility(VISIBLE);
                    else
                        toggleView.setVisibility(GONE);
                    cancelView.setVisibility(GONE);
                    topBarView.setVisibility(VISIBLE);
                    letterView.setVisibility(View.VISIBLE);
                    // The letter view's dirty flag is set again on leaving search, mirroring how
                    // it is cleared on entering search.
                    letterView.dirty = true;
                    searchText.setText("");
                    hideKeyboard();
                }
            });
            searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus changes nothing; only cancel returns the screen to the normal
                    // state.
                    if( hasFocus ) {
                        if( toggleView.getVisibility() == View.VISIBLE )
                            wasToggleVisible = true;
                        else
                            wasToggleVisible = false;
                        toggleView.setVisibility(View.GONE);
                        cancelView.setVisibility(VISIBLE);
                        topBarView.setVisibility(GONE);
                        letterView.dirty = false;
                        letterView.setVisibility(GONE);
                    }

                }
            });
        }
    }

    public void setTopBarView(View topBarView) {
        this.topBarView = topBarView;
    }

    public void setletterView(ListLetterChangeView letterView) {
        this.letterView = letterView;
    }

    public void hideKeyboard() {

        // Skips hiding only when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN
        // exactly. Any other mode, or no activity, hides the keyboard using the search text's
        // window token.
        if( activity == null || activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN ) {
            InputMethodManager imm = (InputMethodManager) searchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }

    protected SearchVisibilityChange() {
        super(null);
    }
}
