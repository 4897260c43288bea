package com.torleto.client.widget.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of up to three wheels of options (a wheel for each list given, with its label after
 * it). OK reports the chosen position of each wheel (-1 for an absent wheel) to the listener.
 */
public class OptionPicker {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        final Context context;
        final OnOptionsSelectListener listener;
        boolean cancelable = true;
        boolean cyclic = false;
        int textSize = 18;
        int textColor = 0;
        int titleColor = 0;
        int backgroundColor = 0;
        int dividerColor = 0;
        int selectedIndex = 0;
        int selectedIndex2 = 0;
        String title;
        String[] labels = new String[3];
        DialogInterface.OnCancelListener cancelListener;
        ViewGroup container;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setTextSize(int size) {
            this.textSize = size;
            return this;
        }

        public Builder setItemTextSize(int size) {
            return setTextSize(size);
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setBgColor(int color) {
            return setBackgroundColor(color);
        }

        public Builder setDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        public Builder setSelectedOption(int index) {
            this.selectedIndex = index;
            return this;
        }

        public Builder setSelectedIndex(int index) {
            return setSelectedOption(index);
        }

        public Builder setOffset(int first, int second) {
            this.selectedIndex = first;
            this.selectedIndex2 = second;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            this.labels = new String[]{label1, label2, label3};
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /** The view the picker belongs to; it shows as a dialog over the window either way. */
        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public OptionPicker build() {
            return new OptionPicker(this);
        }
    }

    private final Builder builder;
    private final List<List<?>> columns = new ArrayList<>();
    private final NumberPicker[] wheels = new NumberPicker[3];

    OptionPicker(Builder builder) {
        this.builder = builder;
    }

    public void setData(List<?> options1, List<?> options2, List<?> options3) {
        columns.clear();
        for (List<?> list : new List<?>[]{options1, options2, options3}) {
            if (list != null)
                columns.add(list);
        }
    }

    public void setData(List<?> options) {
        setData(options, null, null);
    }

    public void setOptions(List<?> options) {
        setData(options, null, null);
    }

    public void setPickerData(List<?> options) {
        setData(options, null, null);
    }

    public void show() {
        Context context = builder.context;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        if (builder.backgroundColor != 0)
            row.setBackgroundColor(0xff000000 | builder.backgroundColor);
        for (int i = 0; i < 3; i++)
            wheels[i] = null;
        for (int i = 0; i < columns.size(); i++) {
            List<?> list = columns.get(i);
            if (list.isEmpty())
                continue;
            String[] names = new String[list.size()];
            for (int j = 0; j < names.length; j++)
                names[j] = String.valueOf(list.get(j));
            NumberPicker wheel = new NumberPicker(context);
            wheel.setMinValue(0);
            wheel.setMaxValue(names.length - 1);
            wheel.setDisplayedValues(names);
            wheel.setWrapSelectorWheel(builder.cyclic);
            int selected = i == 0 ? builder.selectedIndex : i == 1 ? builder.selectedIndex2 : 0;
            wheel.setValue(Math.max(0, Math.min(selected, names.length - 1)));
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            String label = builder.labels[i];
            if (label != null && label.length() > 0) {
                TextView labelView = new TextView(context);
                labelView.setText(label);
                row.addView(labelView);
            }
        }
        final View content = row;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setCancelable(builder.cancelable)
                .setOnCancelListener(builder.cancelListener)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (builder.listener != null)
                            builder.listener.onOptionsSelect(position(0), position(1), position(2), content);
                    }
                });
        if (builder.title != null)
            dialog.setTitle(builder.title);
        dialog.show();
    }

    int position(int wheel) {
        return wheels[wheel] == null ? -1 : wheels[wheel].getValue();
    }
}
