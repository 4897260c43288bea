/*
 * A search box that filters personality tags by substring as the user types and shows the matches
 * in a list below it. setData supplies the tag groups and setListener supplies the receiver. Each
 * text change rebuilds the match list from the groups and creates a new list adapter. Tapping a
 * match reports it to the listener with code 1, then clears the input, hides the list and
 * dismisses the keyboard; the clear button does the same without reporting anything. Nothing is
 * filtered until setData has been given a non-empty list.
 */
package com.torleto.client.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callback.CodeCallback;
import app.json.StringUtils;

import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.torleto.client.model.overt.UserPublicTagInfo;
import com.torleto.client.ui.adapter.PersonalityTagAdapter;
import com.dravirix.packet.R;

import java.util.ArrayList;
import java.util.List;

public class SearchLayout extends LinearLayout {

    private CodeCallback listener;
    private List<UserPublicTagInfo> publicTags;
    /**
     * Holds the current matches in the order they were found. Positions in the item click listener
     * index into this list, so it has to be the same list the adapter was built from.
     */
    private List<UserPersonalityTagInfo> matchedTags = new ArrayList<>();
    private TextView clearButton;
    private EditText searchInput;
    private ListView listView;
    private PersonalityTagAdapter adapter;

    /**
     * The list is kept by reference and only read on the next text change.
     */
    public void setData(List<UserPublicTagInfo> publicTags) {
        this.publicTags = publicTags;
    }

    public void setListener(CodeCallback listener) {
        this.listener = listener;
    }

    public SearchLayout(Context context) {
        super(context);
        initViews();
    }

    public SearchLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this view itself (attachToRoot true), so the child views are found
     * directly on this layout.
     */
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_tag_search_two, this, true);
        clearButton = findViewById(R.id.fragment_search_clear_btn);
        searchInput = findViewById(R.id.search_input);
        listView = findViewById(R.id.list_view);
        setupListeners();
    }


    private void setupListeners() {
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fragment_search_clear_btn:
                        searchInput.clearFocus();
                        // Setting empty text fires onTextChanged with length 0, which hides the
                        // clear button as well.
                        searchInput.setText("");
                        listView.setVisibility(View.GONE);
                        hideKeyboard();
                        break;
                }
            }
        };
        clearButton.setOnClickListener(buttonListener);

        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text refilters. Empty text hides the results instead of listing
                // every tag.
                if (s.length() > 0) {
                    filterTags(s.toString());
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchInput.addTextChangedListener(inputWatcher);

        AdapterView.OnItemClickListener adapterItemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With no listener set, a tap does nothing, and the input and list stay as they
                // are.
                if (listener != null) {
                    // position maps straight to matchedTags because the current adapter was built
                    // from that same list.
                    listener.onCode(1, matchedTags.get(position));
                    searchInput.clearFocus();
                    searchInput.setText("");
                    listView.setVisibility(View.GONE);
                    hideKeyboard();
                }
            }
        };
        listView.setOnItemClickListener(adapterItemListener);
    }

    private void updateResultList() {

        // A new adapter is created on every refilter instead of updating the old one. With no
        // matches the list is hidden.
        if (matchedTags != null && matchedTags.size() > 0) {
            listView.setAdapter(null);
            adapter = new PersonalityTagAdapter(getContext(), matchedTags);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        } else
            listView.setVisibility(View.GONE);
    }

    /**
     * Matching uses case-sensitive String.contains on each tag name: typing "run" matches
     * "running" but not "Run". Groups with a null or empty tag list are skipped. If publicTags is
     * null or empty, the method returns early and the previous results stay on screen.
     */
    private void filterTags(String tags) {
        if (publicTags == null || publicTags.size() <= 0)
            return;
        matchedTags.clear();
        matchedTags = new ArrayList<>();

        for (UserPublicTagInfo tagInfo : publicTags) {
            if (tagInfo.m_list == null || tagInfo.m_list.size() <= 0)
                continue;
            for (UserPersonalityTagInfo personalityTagInfo : tagInfo.m_list) {
                if (StringUtils.isEmpty(tags))
                    continue;
                if (personalityTagInfo.m_name.contains(tags)) {
                    matchedTags.add(personalityTagInfo);
                }
            }
        }
        updateResultList();
    }

    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must be an Activity. If no view currently has focus, the search input's
        // window is used.
        View view = ((Activity) getContext()).getCurrentFocus();
        if (view == null)
            view = searchInput;
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was originally shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
