package com.torleto.client.widget.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog: it opens on the builder's date, keeps to its range, and reports the chosen
 * date with the view it was shown for.
 */
public class AreaPicker {
    public interface PickerTimeListener {
        void onTimeSelected(Date date, View v);
    }

    public static class PickerBuilder {
        final Context context;
        final PickerTimeListener listener;
        boolean[] type = {true, true, true, false, false, false};
        String[] labels;
        boolean cyclic;
        int textColorCenter;
        int contentTextSize;
        int dividerColor;
        Calendar date;
        Calendar startDate;
        Calendar endDate;
        ViewGroup decorView;

        public PickerBuilder(Context context, PickerTimeListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute and second are picked. */
        public PickerBuilder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public PickerBuilder setLabels(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public PickerBuilder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public PickerBuilder setTextColorCenter(int color) {
            this.textColorCenter = color;
            return this;
        }

        public PickerBuilder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public PickerBuilder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public PickerBuilder setRangeDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public PickerBuilder setDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        public PickerBuilder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public AreaPicker build() {
            return new AreaPicker(this);
        }
    }

    private final PickerBuilder builder;

    AreaPicker(PickerBuilder builder) {
        this.builder = builder;
    }

    public void show(final View target) {
        final DatePicker picker = new DatePicker(builder.context);
        Calendar start = builder.date != null ? builder.date : Calendar.getInstance();
        if (builder.startDate != null && start.before(builder.startDate))
            start = builder.startDate;
        if (builder.endDate != null && start.after(builder.endDate))
            start = builder.endDate;
        if (builder.startDate != null)
            picker.setMinDate(builder.startDate.getTimeInMillis());
        if (builder.endDate != null)
            picker.setMaxDate(builder.endDate.getTimeInMillis());
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        new AlertDialog.Builder(builder.context)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.clear();
                        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        if (builder.listener != null)
                            builder.listener.onTimeSelected(chosen.getTime(), target);
                    }
                })
                .show();
    }
}
