/*
 * A form row that pairs a label with one of several input widgets, chosen by the integer passed to
 * setType: plain text (0), a date or time picker field (1, 2), a button whose value is kept on the
 * label's tag (3), a text field with a remaining-characters counter (4), two mutually exclusive
 * check boxes (5), or a read-only field (6). setType inflates the matching layout and fills the
 * view fields, so it must be called before any setter or getter that touches labelView or
 * editText. setText and getTextValue branch on the same type code, writing and reading the value
 * in whichever widget that type uses. Picker results come back through a CodeCallback into
 * setText, while the button and read-only types report presses to dataCallBack along with
 * inputKey.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.callback.CodeCallback;

import com.torleto.client.R;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.PickerHelper;
import com.torleto.client.uiBase.ScreenUtils;

/**
 * 标签+输入框，可设置标签长度
 */
public class LabelInput extends LinearLayout {
    Button clearButton;
    TextView labelView, countView;
    LayoutInflater inflater = null;
    View rootView;
    /**
     * Passed back as the key in each DataCallBack.onResult call; stays null until setInputKey is
     * called.
     */
    String inputKey = null;
    /** 输入内容最长长度 */
    protected int maxLength = 0;
    EditText editText;
    CheckBox optionOneBox, optionTwoBox;

    public LinearLayout checkBoxGroup;
    /**
     * Layout code stored by setType; it stays 0 until then, which setText and getTextValue treat
     * like a text field.
     */
    int type = 0;
    /**
     * Records that updateLengthFilter installed a length filter, so filters are only cleared again
     * when this class added one.
     */
    boolean lengthFilterApplied = false;
    /**
     * When true, the counter layout shows the clear button only while the field is focused and not
     * empty.
     */
    boolean showClearButton = false;
    /** 当控件被点击时的数据回调 */
    DataCallBack dataCallBack = null;
    private Context context;

    public LabelInput(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public LabelInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

    }

    /**
     * Used for types 1 and 2. The field never takes typed input, because the touch listener
     * consumes every event and opens the date or time picker on the press instead; gaining focus
     * also opens it, which covers focus that arrives without a touch.
     */
    private void initEditLayout() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.item_label_edittext, this);
        labelView = (TextView) rootView.findViewById(R.id.label);
        editText = (EditText) rootView.findViewById(R.id.content);
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    showOptionsDialog();
                }
                return true;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showOptionsDialog();
                }
            }
        });
    }

    private void initBasicLayout() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.item_label_edittext, this);
        labelView = (TextView) rootView.findViewById(R.id.label);
        editText = (EditText) rootView.findViewById(R.id.content);
        clearButton = (Button) rootView.findViewById(R.id.btnClear);
    }

    /**
     * Builds the two-option layout for type 5, with one listener shared by both boxes.
     */
    private void initCheckBoxLayout() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.item_label_checkbox, this);
        labelView = (TextView) rootView.findViewById(R.id.label);
        checkBoxGroup = (LinearLayout) rootView.findViewById(R.id.checkbox_layout);
        optionTwoBox = (CheckBox) rootView.findViewById(R.id.option2);
        optionOneBox = (CheckBox) rootView.findViewById(R.id.option1);
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a box becoming checked unchecks its partner; unchecking a box leaves both
                // clear, which getTextValue reports as "0".
                if (isChecked) {
                    // 保证同时只有一个选项选中
                    if (buttonView.getId() == R.id.option2) {
                        optionOneBox.setChecked(false);
                    } else if (buttonView.getId() == R.id.option1) {
                        optionTwoBox.setChecked(false);
                    }
                }
            }
        };
        optionTwoBox.setOnCheckedChangeListener(changeListener);
        optionOneBox.setOnCheckedChangeListener(changeListener);
    }

    /**
     * 只读输入框，点击时触发数据回调
     */
    private void initReadOnlyLayout() {
        // Reuses the basic layout, then turns off the keyboard, the cursor and key input, so the
        // text can change only through setText.
        initBasicLayout();
        inflater = LayoutInflater.from(context);
        editText.setInputType(InputType.TYPE_NULL);
        editText.setCursorVisible(false);
        editText.setKeyListener(null);
        // Every touch is consumed. The press only notifies dataCallBack with inputKey, code 0 and
        // no data, and does nothing if no callback is set.
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    if (dataCallBack != null) {
                        dataCallBack.onResult(inputKey, 0, null);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 更新输入框长度
     */
    void updateLengthFilter() {
        // setFilters replaces the whole filter array, so any other input filter on the field is
        // dropped. Example: with maxLength 20 and the text "hello", countView shows 15; with empty
        // text it shows 20.
        if (maxLength > 0) {
            // apply length filter
            lengthFilterApplied = true;
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

            // update remaining count if possible
            if (countView != null) {
                String str = getText().toString();
                if (str != null && str.length() > 0) {
                    countView.setText(String.valueOf(Math.abs(maxLength - str.length())));
                } else {
                    countView.setText(String.valueOf(maxLength));
                }
            }
        } else if (lengthFilterApplied) {
            // replace the length filter
            lengthFilterApplied = false;
            editText.setFilters(new InputFilter[0]);
        }
    }

    void initButtonLayout() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.item_label_button, this);
        labelView = (TextView) rootView.findViewById(R.id.label);
        // Only the edit button, not the whole row, triggers the callback with inputKey, code 0 and
        // null data; the value for this type lives on the label's tag (see setText).
        rootView.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dataCallBack != null) {
                    dataCallBack.onResult(inputKey, 0, null);
                }
            }
        });
    }

    /**
     * Type 4 layout: besides the label, field and clear button it finds countView, which
     * updateLengthFilter and the watcher below keep up to date.
     */
    void initCounterLayout() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.item_label_counter, this);
        labelView = (TextView) rootView.findViewById(R.id.label);
        editText = (EditText) rootView.findViewById(R.id.content);
        clearButton = (Button) rootView.findViewById(R.id.btnClear);
        countView = (TextView) rootView.findViewById(R.id.number);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 计算剩余长度
                if (maxLength > 0) {
                    countView.setText("" + (maxLength - s.length()));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 修改显示清除按钮的状态
                if (showClearButton) {
                    // INVISIBLE rather than GONE keeps the button's space, so the row does not
                    // shift while the user types.
                    if (editText.isFocused() && editText.getText().length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 根据类型弹出选择框，选择结果写入输入框
     */
    void showOptionsDialog() {
        // The picker reports through retCode and arg2. Code 1 with a value writes value.toString()
        // into the field via setText. Any other code with a value shows the date error for type 1
        // and the time error otherwise. A null value is ignored.
        CodeCallback callback = new CodeCallback() {
            @Override
            public void onCode(int retCode, Object arg2) {
                if (arg2 != null) {
                    if (retCode == 1) {
                        setText(arg2.toString());
                    } else {
                        // 错误提示
                        if (type == 1) {
                            Dialogs.showMessage(getContext(), R.string.select_date_error);
                        } else {
                            Dialogs.showMessage(getContext(), R.string.select_time_error);
                        }
                    }
                }
            }
        };
        // The current text is passed to the picker as its starting value; types other than 1 and 2
        // open nothing.
        if (type == 1) {
            PickerHelper.showDatePicker(getContext(), getText().toString(), callback, true);
        } else if (type == 2) {
            PickerHelper.showTimePicker(getContext(), getText().toString(), callback, true);
        }
    }

    /**
     * 获取hint数据
     *
     * @return String
     */
    public String getHint() {
        return editText.getHint().toString();
    }

    /**
     * 获取当前文本
     *
     * @return Editable
     */
    public Editable getText() {
        return editText.getText();
    }

    /**
     * 获取文本长度
     *
     * @return int
     */
    public int getTextLength() {
        return editText.getText().length();
    }

    /**
     * 获取文本,如若是EditText则为当前输入的内容，其他类型则为当前绑定的数据
     *
     * @return String
     */
    public String getTextValue() {
        // Type 5 encodes the boxes as "2", "1" or "0", checking option two first; if the boxes
        // were never inflated, the method falls through and returns null.
        if (type == 5) {
            if (optionTwoBox != null && optionOneBox != null) {
                if (optionTwoBox.isChecked()) {
                    return "2";
                } else if (optionOneBox.isChecked()) {
                    return "1";
                } else {
                    return "0";
                }
            }
        } else if (type == 3) {
            // Type 3 returns the label's tag as stored by setText, or an empty string when none
            // has been stored.
            return labelView.getTag() == null ? "" : labelView.getTag().toString();
        } else if (editText != null) {
            // Other types return the trimmed field text, so leading and trailing spaces never
            // reach callers; null means no field has been inflated.
            return editText.getText().toString().trim();
        }
        return null;
    }

    /**
     * 设置下部分割线
     *
     * @param button boolean
     */
    public void setButtomDivide(boolean button) {
        // Does nothing before setType has inflated a layout.
        if (rootView != null) {
            rootView.findViewById(R.id.buttom_divider_line).setVisibility(button ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置回调方法
     *
     * @param d DataCallBack
     */
    public void setDataCallBack(DataCallBack d) {
        dataCallBack = d;
    }

    /**
     * 设置hint内容
     *
     * @param res int
     */
    public void setHint(@StringRes int res) {
        // Only a positive resource id is looked up; 0 or a negative value clears the hint.
        if (res > 0) {
            editText.setHint(res);
        } else {
            editText.setHint("");
        }
    }

    /**
     * 设置输入框文本类型
     *
     * @param type int
     */
    public void setInputDataType(int type) {
        editText.setInputType(type);
    }

    /**
     * 设置输入框的对齐方式
     *
     * @param gravity int
     */
    public void setInputGravity(int gravity) {
        // For type 5 the gravity applies to the check box row, because that layout has no text
        // field.
        if (type == 5) {
            if (checkBoxGroup != null) {
                checkBoxGroup.setGravity(gravity);
            }
        } else if (editText != null) {
            editText.setGravity(gravity);
        }
    }

    /**
     * 设置文本域key
     *
     * @param key String
     */
    public void setInputKey(String key) {
        inputKey = key;
    }

    /**
     * 设置文本框名称
     *
     * @param res int
     */
    public void setLabel(@StringRes int res) {
        labelView.setText(res);
    }

    /**
     * 设置标签最大长度
     *
     * @param res int
     */
    public void setLabelMaxLength(int res) {
        // Skipped for type 3 and when no label exists yet. For other types the label width comes
        // from ScreenUtils.scaleTextWidth, using the given value and the label's paint.
        if (labelView != null && type != 3) {
            // 将标签长度改变
            labelView.getLayoutParams().width = ScreenUtils.scaleTextWidth(res, labelView.getPaint());
        }
    }

    /**
     * 设置文本内容
     *
     * @param text String
     */
    public void setText(String text) {
        // Null becomes an empty string before the branch on type.
        if (text == null) text = "";
        if (type == 5) {
            // For type 5 only "1" and "2" change anything: checking one box unchecks the other
            // through the shared listener, while any other text leaves both boxes as they were.
            if ("1".equals(text)) {
                optionOneBox.setChecked(true);
            }
            if ("2".equals(text)) {
                optionTwoBox.setChecked(true);
            }
        } else if (type == 3) {
            // 保存数据
            labelView.setTag(text);
        } else {
            // 设置显示内容
            editText.setText(text);
            // Moves the cursor to the end of the new text, then re-applies the length filter and
            // counter for the new length.
            editText.setSelection(editText.getText().length());
            updateLengthFilter();
        }
    }

    /**
     * 设置文本类型
     *
     * @param type int
     */
    public void setType(int type) {
        // The type is stored before inflating, because the listeners and later setters read it;
        // codes outside 0 to 6 inflate nothing and leave the view fields null.
        this.type = type;
        switch (type) {
            case 0:
                initBasicLayout();
                break;
            case 1:
            case 2:
                initEditLayout();
                break;
            case 3:
                initButtonLayout();
                break;
            case 4:
                initCounterLayout();
                break;
            case 5:
                initCheckBoxLayout();
                break;
            case 6:
                initReadOnlyLayout();
                break;
            default:
                break;
        }
    }

    /**
     * 设置输入文本名称
     *
     * @param label String
     */
    public void setLabel(String label) {
        if (label == null) label = "";
        labelView.setText(label);
    }

    /**
     * 设置输入文本提示
     *
     * @param hint String
     */
    public void setHint(String hint) {
        if (hint == null) hint = "";
        editText.setHint(hint);
    }

    // ------------------------ DataCallBack ------------------------

    /**
     * 数据回调接口
     */
    public interface DataCallBack {
        /**
         * @param key  输入内容的key
         * @param code 状态码
         * @param data 数据
         */
        void onResult(String key, int code, Object data);
    }

}
