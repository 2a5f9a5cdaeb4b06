/*
 * Stores the Gregorian start date picked in the platform dialog on the ProfileInfo screen,
 * formatting it for the label's tag, its text and the profile.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class StartDateSetListener implements DatePickerDialog.OnDateSetListener {

    final StartDateClickListener startDateClickListener;

    StartDateSetListener(StartDateClickListener startDateClickListener) {
        this.startDateClickListener = startDateClickListener;

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        // DateFormat.format accepts the millisecond Long, so picking 2024, 0, 9 yields
        // "2024/01/09". No range check runs here; it happens when the end date is picked and on
        // Save.
        startDateClickListener.profileInfo.startDateText.setTag(startDateClickListener.format.format(calendar.getTimeInMillis()));
        startDateClickListener.profileInfo.startDateText.setText(startDateClickListener.format.format(calendar.getTimeInMillis()));
        startDateClickListener.profileInfo.profile.setStartDate(startDateClickListener.format.format(calendar.getTimeInMillis()));

    }
}
