/*
 * Opens a date picker for a profile's start date when its row is tapped, choosing the calendar by
 * ParentalUtils.isPersian. In Persian mode it sets the shared pickingStartDate flag and shows a
 * PersianDatePickerDialog that reports back to ProfileInfo.onDateSet, seeded from the start-date
 * label. Otherwise it shows the platform DatePickerDialog, seeded from the stored start date, and
 * StartDateSetListener writes the result.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.app.DatePickerDialog;
import android.view.View;

import app.logging.ExceptionLogger;
import app.constants.ParentalUtils;

import com.jalsafen.parentalcontrol.Libraries.persionCalender.date.PersianDatePickerDialog;
import com.jalsafen.parentalcontrol.Libraries.persionCalender.utils.PersianCalendarDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class StartDateClickListener implements View.OnClickListener {


    /**
     * Package-visible so StartDateSetListener can reach the activity and the shared yyyy/MM/dd
     * formatter through this listener.
     */
    final ProfileInfo profileInfo;
    final SimpleDateFormat format;

    StartDateClickListener(ProfileInfo profileInfo, SimpleDateFormat format) {
        this.profileInfo = profileInfo;
        this.format = format;
    }

    @Override
    public void onClick(View view) {
        try {
            String parts[];
            Calendar myCalendar = Calendar.getInstance();
            if (ParentalUtils.isPersian(profileInfo.getApplicationContext())) {

                // Must be set before the dialog opens: ProfileInfo.onDateSet routes on it and
                // clears it after storing a start date.
                profileInfo.pickingStartDate = true;
                PersianCalendarDate persianDate = new PersianCalendarDate();

                // With the placeholder label the picker opens on the new PersianCalendarDate's
                // initial date; otherwise the label's Persian digits are converted and its 1-based
                // month lowered by one, so "1402/01/20" seeds month 0.
                if (!profileInfo.startDateText.getText().toString().equals("----/--/--")) {
                    parts = ParentalUtils.toEnglishDigits(profileInfo.startDateText.getText().toString()).split("/");
                    if (parts != null)
                        if (parts.length > 1)
                            persianDate.setPersianDate(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1, Integer.valueOf(parts[2]));
                }

                PersianDatePickerDialog datePickerDialog = PersianDatePickerDialog.newInstance(profileInfo, persianDate.getPersianYear(), persianDate.getPersianMonth(), persianDate.getPersianDay());
                datePickerDialog.show(profileInfo.getFragmentManager(), "Datepickerdialog");

            } else {

                DatePickerDialog datePickerDialog = new DatePickerDialog(profileInfo, new StartDateSetListener(StartDateClickListener.this), myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                // A stored start date that fails to parse is only printed, and the dialog still
                // opens on today.
                try {
                    if (profileInfo.profile.getStartDate() != null) {
                        parts = profileInfo.profile.getStartDate().split("/");
                        // Stored months are 1-based, the picker expects 0-based
                        if (parts != null)
                            datePickerDialog.updateDate(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1, Integer.valueOf(parts[2]));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                datePickerDialog.show();
            }
        } catch (Exception ex) {
            // Any other failure, such as a label that cannot be parsed, is logged and no dialog
            // opens.
            ExceptionLogger.logException("", ex);
        }
    }
}
