package app.json;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * Watches a grouped input field (a card number or pin): the typed characters are grouped by
 * groupSize with "-" between groups, the clear button shows while the field holds text and empties
 * it when tapped, and each change is handed to onValueChange (the grouped text) and onHintUpdate.
 */
public abstract class InputWatcher extends SimpleTextWatcher {
    public int index;
    public boolean pin;
    public int groupSize = 4;

    private final EditText edit;
    private final View clear;
    private View hintView;
    private boolean formatting;

    public InputWatcher(EditText edit, View clear) {
        this.edit = edit;
        this.clear = clear;
        if (clear != null) {
            clear.setVisibility(edit.length() > 0 ? View.VISIBLE : View.GONE);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputWatcher.this.edit.setText("");
                }
            });
        }
    }

    public void setHintView(View hint) {
        hintView = hint;
    }

    public View getHintView() {
        return hintView;
    }

    public abstract void onHintUpdate(InputWatcher rec);

    public abstract void onValueChange(InputWatcher rec, String value);

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String raw = s.toString().replace("-", "");
        StringBuilder grouped = new StringBuilder(raw.length() + raw.length() / Math.max(1, groupSize));
        for (int i = 0; i < raw.length(); i++) {
            if (groupSize > 0 && i > 0 && i % groupSize == 0) {
                grouped.append('-');
            }
            grouped.append(raw.charAt(i));
        }
        String value = grouped.toString();
        if (!value.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), value);
            formatting = false;
            value = s.toString();
        }
        if (clear != null) {
            clear.setVisibility(value.length() > 0 ? View.VISIBLE : View.GONE);
        }
        onValueChange(this, value);
        onHintUpdate(this);
    }
}
