/*
 * Shows three NumberPicker wheels in a row inside an AlertDialog. The day wheel's maximum follows
 * the chosen year and month through PersianCalendarDate.monthLength, and the picked date goes to
 * the listener on OK.
 */
package com.jalsafen.parentalcontrol.Libraries.persionCalender.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.jalsafen.parentalcontrol.Libraries.persionCalender.utils.PersianCalendarDate;

/**
 * Jalali date picker: year, month and day wheels, the day range following the month. Months are
 * 0-based in and out.
 */
public class PersianDatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(PersianDatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year, month, day;

    public static PersianDatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
        PersianDatePickerDialog dialog = new PersianDatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    private NumberPicker picker(LinearLayout row, int min, int max, int value) {
        NumberPicker p = new NumberPicker(getActivity());
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        row.addView(p);
        return p;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setGravity(Gravity.CENTER);
        // The month wheel shows 1–12, hence month + 1. The year range is fixed at 1300–1500, and
        // the day allows up to 31 until fit narrows it.
        final NumberPicker y = picker(row, 1300, 1500, year), m = picker(row, 1, 12, month + 1), d = picker(row, 1, 31, day);
        // Converts the wheel's month back to 0-based for monthLength. NumberPicker lowers a day
        // above the new maximum to it, so day 31 becomes 30 when month index 6 is chosen.
        NumberPicker.OnValueChangeListener fit = (p, oldVal, newVal) -> d.setMaxValue(PersianCalendarDate.monthLength(y.getValue(), m.getValue() - 1));
        y.setOnValueChangedListener(fit);
        m.setOnValueChangedListener(fit);
        // Runs once so the starting month's length applies before the dialog shows. The day wheel
        // has no listener of its own, since the day does not change the month length.
        fit.onValueChange(y, 0, 0);
        return new AlertDialog.Builder(getActivity()).setView(row)
                .setPositiveButton(android.R.string.ok, (di, which) -> {
                    // The month goes back to 0-based; cancel calls nothing.
                    if (listener != null) listener.onDateSet(this, y.getValue(), m.getValue() - 1, d.getValue());
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
