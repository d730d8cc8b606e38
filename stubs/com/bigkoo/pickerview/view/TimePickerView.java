/* Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), not served by any registry: only the members the app calls. */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Date/time picker: a platform dialog with a DatePicker (when year, month or day is shown) and a
 * 24-hour TimePicker (when hour or minute is shown). Fields that are not shown keep the value of
 * the initial date. The submit button reports the chosen date, kept within the range.
 */
public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String cancelText;
    private final String submitText;
    private final int titleSize;
    private final String titleText;
    private final boolean outSideCancelable;
    private final Calendar initial;
    private final Calendar startDate;
    private final Calendar endDate;
    private final boolean centred;
    private AlertDialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String cancelText,
                          String submitText, int titleSize, String titleText, boolean outSideCancelable,
                          Calendar date, Calendar startDate, Calendar endDate, boolean centred) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.titleSize = titleSize;
        this.titleText = titleText;
        this.outSideCancelable = outSideCancelable;
        this.startDate = startDate;
        this.endDate = endDate;
        this.centred = centred;
        Calendar start = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        this.initial = clamp(start);
    }

    @SuppressWarnings("deprecation")
    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        if (titleText != null) {
            TextView title = new TextView(context);
            title.setText(titleText);
            title.setGravity(Gravity.CENTER);
            if (titleSize > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            }
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            title.setPadding(pad, pad, pad, pad);
            content.addView(title);
        }
        final DatePicker datePicker;
        // Any one of the year, month or day flags shows the whole platform DatePicker with all
        // three spinners, unlike Android-PickerView, which shows only the wheels whose own flag is
        // set.
        if (type[0] || type[1] || type[2]) {
            datePicker = new DatePicker(context);
            datePicker.setSpinnersShown(true);
            datePicker.setCalendarViewShown(false);
            if (startDate != null) {
                datePicker.setMinDate(startDate.getTimeInMillis());
            }
            if (endDate != null) {
                datePicker.setMaxDate(endDate.getTimeInMillis());
            }
            datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                    initial.get(Calendar.DAY_OF_MONTH));
            content.addView(datePicker);
        } else {
            datePicker = null;
        }
        final TimePicker timePicker;
        // Hour and minute always appear together, and a sixth flag for seconds is never read. So
        // this stub offers no seconds wheel, unlike Android-PickerView, and the chosen time gets
        // second 0 in the submit handler.
        if (type[3] || type[4]) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(initial.get(Calendar.MINUTE));
            content.addView(timePicker);
        } else {
            timePicker = null;
        }

        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar chosen = (Calendar) initial.clone();
                        if (datePicker != null) {
                            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                        if (timePicker != null) {
                            chosen.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                            chosen.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                            chosen.set(Calendar.SECOND, 0);
                        }
                        if (listener != null) {
                            View button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            listener.onTimeSelect(clamp(chosen).getTime(), button);
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.show();
        Window window = dialog.getWindow();
        if (!centred && window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private Calendar clamp(Calendar value) {
        if (startDate != null && value.before(startDate)) {
            value.setTimeInMillis(startDate.getTimeInMillis());
        }
        if (endDate != null && value.after(endDate)) {
            value.setTimeInMillis(endDate.getTimeInMillis());
        }
        return value;
    }
}
