/*
 * Opens a date picker for a profile's end date when its row is tapped, choosing the calendar by
 * ParentalUtils.isPersian. In Persian mode it clears the shared pickingStartDate flag and shows a
 * PersianDatePickerDialog that reports back to ProfileInfo.onDateSet, seeded from the end-date
 * label. Otherwise it shows the platform DatePickerDialog, seeded from the stored end date, and
 * EndDateSetListener writes the result by reading this listener's profileInfo and format fields.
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

class EndDateClickListener implements View.OnClickListener {

    /**
     * Both fields are package-visible so EndDateSetListener can reach the activity and the shared
     * yyyy/MM/dd formatter created in ProfileInfo.onCreate.
     */
    final ProfileInfo profileInfo;
    final SimpleDateFormat format;

    EndDateClickListener(ProfileInfo profileInfo, SimpleDateFormat format) {
        this.profileInfo = profileInfo;
        this.format = format;
    }

    @Override
    public void onClick(View view) {
        try {
            String parts[];
            Calendar myCalendar = Calendar.getInstance();
            if (ParentalUtils.isPersian(profileInfo.getApplicationContext())) {

                // ProfileInfo.onDateSet serves both date rows and routes on this flag, so it must
                // be cleared before the dialog opens for the pick to land on the end date.
                profileInfo.pickingStartDate = false;
                PersianCalendarDate persianDate = new PersianCalendarDate();

                // The placeholder label means no date is shown yet, so the picker keeps the date
                // the new PersianCalendarDate starts with.
                if (!profileInfo.endDateText.getText().toString().equals("----/--/--")) {
                    // The label holds Persian digits, so they become ASCII before parsing; its
                    // month is 1-based, hence the minus one, e.g. "1402/07/15" gives
                    // setPersianDate(1402, 6, 15).
                    parts = ParentalUtils.toEnglishDigits(profileInfo.endDateText.getText().toString()).split("/");
                    if (parts != null)
                        if (parts.length > 1)
                            persianDate.setPersianDate(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1, Integer.valueOf(parts[2]));
                }

                PersianDatePickerDialog datePickerDialog = PersianDatePickerDialog.newInstance(profileInfo, persianDate.getPersianYear(), persianDate.getPersianMonth(), persianDate.getPersianDay());
                datePickerDialog.show(profileInfo.getFragmentManager(), "Datepickerdialog");


            } else {
                // Opens on today's date unless a stored end date replaces it below.
                DatePickerDialog datePickerDialog = new DatePickerDialog(profileInfo, new EndDateSetListener(EndDateClickListener.this), myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

                // A stored date that fails to parse is only printed, and the picker still opens on
                // today.
                try {
                    if (profileInfo.profile.getEndDate() != null) {
                        parts = profileInfo.profile.getEndDate().split("/");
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
            // Any other failure, such as a label that cannot be parsed in the Persian branch, is
            // logged and no dialog opens.
            ExceptionLogger.logException("", ex);


        }
    }
}
