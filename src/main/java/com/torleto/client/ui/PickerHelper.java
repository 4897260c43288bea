/*
 * Builds date and time pickers and reports the choice back as text. showTimePicker and
 * showDatePicker seed a platform dialog from the current clock or from a "HH:mm" or "yyyy-MM-dd"
 * string. Their listeners report a formatted string with code 1. When padding is set, they instead
 * reject a pick that compareTime or compareDate flags, reporting code 0 with that method's result.
 * showBirthdayPicker configures an AreaPicker for year, month and day and returns it to the
 * caller.
 */
package com.torleto.client.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import app.callback.CodeCallback;
import app.json.DateUtil;
import com.torleto.client.net.LogUtil;
import com.torleto.client.widget.picker.AreaPicker;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.ui.widget.CancelDatePickerDialog;
import com.torleto.platform.ui.widget.CancelTimePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class PickerHelper extends DateUtil {

    /**
     * Returns the built picker without showing it, or null if building threw. The selection
     * callback writes the formatted date into the view it receives, so that view must be a
     * TextView.
     */
    public static AreaPicker showBirthdayPicker(Context context) {
        AreaPicker pvTime = null;

        try {
            //时间选择器
            Calendar selectedDate = Calendar.getInstance();
            int currentYear = selectedDate.get(Calendar.YEAR);
            // The offset is 0 to 6, so the initial year is the current year plus 18 minus that
            // offset. For example, 2024 with offset 3 gives January 1, 2039, since Calendar months
            // start at 0.
            int offset = (int) (Math.random() * 7);
            selectedDate.set(currentYear - offset + 18, 0, 1);

            Calendar startDate = Calendar.getInstance();
            // The earliest allowed choice is January 23, eighty years before the current year.
            startDate.set(currentYear - 80, 0, 23);
            Calendar endDate = Calendar.getInstance();
            // The end date keeps today's month and day. A clock before 2019 is first moved to
            // 2019, then 14 years are removed; a 2016 clock ends in 2005 and a 2024 clock in 2010.
            if (currentYear < 2019) {
                endDate.set(Calendar.YEAR, 2019);
            }

            endDate.add(Calendar.YEAR, -14);
            AreaPicker.PickerBuilder builder = new AreaPicker.PickerBuilder(context, new AreaPicker.PickerTimeListener() {
                @Override
                public void onTimeSelected(Date date, View v) {//选中事件回调
                    ((TextView) v).setText(DateUtil.formatDate(date));
                }
            });
            // Only the first three columns are enabled, matching the year, month and day labels;
            // the other three get empty labels.
            builder.setType(new boolean[]{true, true, true, false, false, false});
            builder.setLabels(context.getString(R.string.year_string), context.getString(R.string.month_string), context.getString(R.string.day_string), "", "", "");
            builder.setCyclic(false);
            builder.setTextColorCenter(Color.DKGRAY);
            builder.setContentTextSize(21);
            builder.setDate(selectedDate);
            builder.setRangeDate(startDate, endDate);
            builder.setDividerColor(16777215);
            builder.setDecorView(null);
            pvTime = builder.build();
        } catch (Exception e) {
            AppLogs.logException(e);
        }

        return  pvTime;
    }

    public static void showTimePicker(Context context, String startTime, final CodeCallback callback, boolean padding) {
        try {
            final Time t = new Time();
            t.setToNow(); // 取得系统时间。
            int mHour = t.hour;// 获取当前小时
            // The default is five minutes ahead, rolling over the hour and midnight. For example,
            // 23:57 becomes minute 62, so 2 with hour 24, and the hour then wraps to 0, giving
            // 00:02.
            int minute = t.minute + 5;
            if (minute > 59) {
                minute -= 60;
                mHour += 1;
            }
            int mMinute = minute;// 获取当前分钟
            if (mHour >= 24) {
                mHour = 0;
            }
            // A "HH:mm" start time replaces the default, and any other shape is ignored. If only
            // the minute fails to parse, the parsed hour is kept with the default minute.
            if (startTime != null && !"".equals(startTime)) {
                String[] startTimeArr = startTime.split(":");
                if (startTimeArr != null && startTimeArr.length == 2) {
                    try {
                        mHour = Integer.parseInt(startTimeArr[0]);
                        mMinute = Integer.parseInt(startTimeArr[1]);
                    } catch (Exception e) {
                    }
                }
            }
            
            TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    // With padding, the pick is compared with the clock when it is set, not when
                    // the dialog opened. Only a strictly later time passes, so the current minute
                    // itself is rejected with code 0.
                    if(padding) {
                        t.setToNow(); // 取得系统时间。
                        int result = compareTime(t.hour, hour, t.minute, minute);
                        if (result != 0) {
                            //时间比较错误
                            if (callback != null) {
                                callback.onCode(0, result);
                            }
                            return;
                        }
                    }
                    // Both parts are zero-padded; hour 9 and minute 5 give "09:05".
                    StringBuffer stringBuffer = new StringBuffer();
                    if (hour < 10) {
                        stringBuffer.append("0" + hour);
                    } else {
                        stringBuffer.append(hour);
                    }
                    stringBuffer.append(":");
                    if (minute < 10) {
                        stringBuffer.append("0" + minute);
                    } else {
                        stringBuffer.append(minute);
                    }
                    if (callback != null) {
                        callback.onCode(1, stringBuffer.toString());
                    }
                }
            };

            CancelTimePickerDialog timePickerDialog = new CancelTimePickerDialog(context, CancelTimePickerDialog.getPickerMode(), timePickerListener, mHour, mMinute, true);
            timePickerDialog.addCancelButton();
            timePickerDialog.show();
        } catch (Exception e) {
            LogUtil.logError(9, e);
        }
    }

    public static void showDatePicker(Context context, String startData, final CodeCallback callback, boolean padding) {
        try {
            final Time t = new Time();
            t.setToNow();
            int mYear = t.year;
            // The month is kept 1-based to match the "yyyy-MM-dd" text. It is turned back into the
            // 0-based month the dialog expects when the dialog is created.
            int mMonth = t.month + 1;
            int mDay = t.monthDay;
            if (startData != null && !"".equals(startData)) {
                String[] startTimeArr = startData.split("-");
                // Only a string that splits into exactly three parts is used. A parse failure
                // keeps whatever parts were already parsed ahead of it.
                if (startTimeArr != null && startTimeArr.length == 3) {
                    try {
                        mYear = Integer.parseInt(startTimeArr[0]);
                        mMonth = Integer.parseInt(startTimeArr[1]);
                        mDay = Integer.parseInt(startTimeArr[2]);
                    } catch (Exception e) {
                    }
                }
            }

            DatePickerDialog.OnDateSetListener timePickerListener = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // With padding, today or any later date passes, and an earlier date returns
                    // code 0 with compareDate's result. Both sides are made 1-based before
                    // comparing.
                    if (padding) {
                        t.setToNow();
                        int result = compareDate(t.year, year, t.month + 1, month + 1,  t.monthDay, day);
                        if (result != 0) {
                            //时间比较错误
                            if (callback != null) {
                                callback.onCode(0, result);
                            }
                            return;
                        }
                    }
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(year + "-");
                    // The month arrives 0-based, so it is shifted before formatting; year 2024,
                    // month 2 and day 7 give "2024-03-07".
                    month += 1;
                    if (month < 10) {
                        stringBuffer.append("0" + month + "-");
                    } else {
                        stringBuffer.append(month + "-");
                    }
                    if (day < 10) {
                        stringBuffer.append("0" + day);
                    } else {
                        stringBuffer.append(day);
                    }
                    if (callback != null) {
                        callback.onCode(1, stringBuffer.toString());
                    }
                }
            };

            // The clamp keeps a month of 0 or less from reaching the dialog as a negative value.
            CancelDatePickerDialog datePickerDialog = new CancelDatePickerDialog(context, CancelDatePickerDialog.getPickerMode(), timePickerListener, mYear, mMonth > 0 ? mMonth - 1 : 0, mDay);
            datePickerDialog.addCancelButton();
            datePickerDialog.show();
        } catch (Exception e) {
            LogUtil.logError(9, e);
        }
    }

    /**
     * Returns 0 only when h2:m2 is strictly after h1:m1. It returns 1 for the same hour with an
     * equal or earlier minute, and 2 for an earlier hour; 14:30 against 14:30 gives 1.
     */
    public static int compareTime(int h1, int h2, int m1, int m2) {
        if (h2 > h1) {
            return 0;
        } else if (h2 == h1) {
            if (m2 > m1) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    /**
     * Unlike compareTime, an equal value passes. It returns 0 for the same or a later date, 1 for
     * an earlier day in the same month, 2 for an earlier month in the same year, and 3 for an
     * earlier year.
     */
    public static int compareDate(int y1, int y2, int m1, int m2, int d1, int d2) {
        if (y2 > y1) {
            return 0;
        } else if (y2 == y1) {
            if (m2 > m1) {
                return 0;
            } else if (m2 == m1) {
                if (d2 > d1) {
                    return 0;
                } else if (d2 == d1) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                return 2;
            }
        } else {

            return 3;
        }
    }
}
