/*
 * A password field that combines an EditText with a clear button and a show/hide toggle. The
 * stored inputType picks numeric or text password input. The toggle rebuilds the input type from
 * inputType and pwdVisible and then moves the cursor to the end. A text watcher shows the clear
 * button only while the field holds text.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torleto.client.R;

public class PwdEditText extends RelativeLayout {
    private Context context;
    private EditText editText;
    private ImageView delButton, showPwdBtn;
    /**
     * Starts false, so the first tap on the toggle reveals the text.
     */
    boolean pwdVisible = false;
    private int inputType = 1;  // 1：数字密码， 2：文本密码

    /**
     * Chains down to the three-argument constructor, so initViews and bindListeners run once for
     * every constructor.
     */
    public PwdEditText(Context context) {
        this(context, null);
    }

    /**
     * The result is trimmed, so " 1234 " comes back as "1234".
     */
    public String getEditText(){
        return editText.getText().toString().trim();
    }

    public void setEditHint(int hint){
        editText.setHint(hint);
    }

    /**
     * Replaces any existing filters with a single length filter.
     */
    public void setEditLength(int length){
        InputFilter[] filters = { new InputFilter.LengthFilter(length) };
        editText.setFilters(filters);
    }

    /**
     * A value other than 1 or 2 is stored but leaves the EditText's input type unchanged, and the
     * toggle then changes only the icon and flag.
     */
    public void setInputType(int inputType) {
        this.inputType = inputType;
        switch (inputType) {
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case 2:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
    }

    public void setSelection(int pos) {
        editText.setSelection(pos);
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before bindListeners, because the listeners attach to the views it looks
     * up.
     */
    public PwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        delButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires onTextChanged, which hides the button; the explicit
                // hide gives the same result directly.
                editText.setText("");
                delButton.setVisibility(View.INVISIBLE);
            }
        });
        showPwdBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hide branch switches back to the masked variation for the stored inputType.
                if (pwdVisible) {
                    pwdVisible = false;
                    showPwdBtn.setImageResource(R.drawable.eye_myw);
                    switch (inputType) {
                        case 1:
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            break;
                        case 2:
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            break;
                    }
                    // Setting the input type again may move the cursor, so it is placed after the
                    // last character.
                    Editable etable = editText.getText();
                    Selection.setSelection(etable, etable.length());
                } else {
                    // The reveal branch switches to the visible-password variation.
                    pwdVisible = true;
                    showPwdBtn.setImageResource(R.drawable.eye_open_myw);
                    switch (inputType) {
                        case 1:
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            break;
                        case 2:
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            break;
                    }
                    Editable etable = editText.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is shown only for non-null, non-empty text, so a field that holds
                // only spaces still shows it.
                if (null != s && !"".equals(s.toString())){
                    delButton.setVisibility(VISIBLE);
                }else{
                    delButton.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children to this view before the
        // lookups.
        View view = inflater.inflate(R.layout.view_edit_password, this);

        editText = view.findViewById(R.id.text_edit);
        delButton = view.findViewById(R.id.clear_edit);
        showPwdBtn = view.findViewById(R.id.show_pwd);
    }
}
