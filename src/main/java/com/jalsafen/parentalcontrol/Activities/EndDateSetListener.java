/*
 * Takes the Gregorian end date picked in the platform dialog, writes it back into the ProfileInfo
 * screen and profile, then rechecks the start/end range.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
    final EndDateClickListener endDateClickListener;

    EndDateSetListener(EndDateClickListener endDateClickListener) {
        this.endDateClickListener = endDateClickListener;

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Calendar.set takes the picker's 0-based month directly; with the shared yyyy/MM/dd
        // format, picking 2024, 2, 5 gives "2024/03/05" for the tag, label and stored end date
        // alike.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        endDateClickListener.profileInfo.endDateText.setTag(endDateClickListener.format.format(calendar.getTime()));
        endDateClickListener.profileInfo.endDateText.setText(endDateClickListener.format.format(calendar.getTime()));
        endDateClickListener.profileInfo.profile.setEndDate(endDateClickListener.format.format(calendar.getTimeInMillis()));
        // validateDates may show a toast and reset the labels, but the stored end date stays set.
        endDateClickListener.profileInfo.validateDates();
    }
}
