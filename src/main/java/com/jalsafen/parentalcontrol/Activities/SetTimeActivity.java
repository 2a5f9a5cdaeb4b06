/*
 * Collects a start time, an end time and a set of days across three pager tabs and saves the time
 * range for each day. The start-time, end-time and day fragments are each given this activity.
 * onSettingChanged, the callback it implements, stores each pick in startTime or endTime.
 * saveTimeRange checks the pair and the days, then writes one calendar entry per day to the
 * database or, for policy type 10006, adds it to the open new-policy screen. Per-day outcomes are
 * grouped into lists shown in a result panel that replaces the pager; policyType and
 * returnToProfile come from the launching intent in onResume.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callback.SettingChangeListener;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.time.TimeUtil;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.fragments.DayTimeFragment;
import app.fragments.EndTimeFragment;
import app.fragments.TimePickerFragment;
import app.model.TimingProfile;
import app.model.TimingProfile.TimeWindow;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.smsandcall.CreateNewPolicyActivity;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SetTimeActivity extends AppCompatActivity implements SettingChangeListener {
    /**
     * Public and static; set in onCreate and onResume and nulled in onPause, so getInstance gives
     * null while the screen is paused.
     */
    public static SetTimeActivity instance;
    public Button closeButton;
    public TabLayout tabs;
    public ViewPager viewPager;
    public LinearLayout resultLayout;
    public TextView titleText;
    public TextView saveText;
    public TextView errorText;
    public TextView updateText;
    public TextView fullTimeText;
    /**
     * startTime keeps its text in the date field and endTime in the end-time field; saveTimeRange
     * reads and rewrites those two fields.
     */
    public TimeWindow startTime = new TimeWindow();
    public TimeWindow endTime = new TimeWindow();
    String dayTimeExtra;
    String policyType;
    String startTimeExtra;
    String endTimeExtra;
    /**
     * Read from the intent's profile-mode extra; true makes saveTimeRange update day badges on
     * ProfileTiming instead of setting AppListActivity.needsReload.
     */
    boolean returnToProfile = false;
    public int currentTab = 0;
    private ParentalDatabaseHelper dbHelper;
    private AppDataAccess dbManager;

    /**
     * Maps a two-letter day code to its localized name. Any other code gives an empty string, and
     * so does null, since switching on a null String throws and the catch falls through to the
     * empty return.
     */
    private String getDayLabel(String dayCode) {
        try {
            //SA   ' SU      'MO      'TU     'WE         'TH     'FR
            switch (dayCode) {
                case "SA":
                    return ParentalUtils.getLocalizedString(getApplicationContext(), R.string.use_time_sa);
                case "SU":
                    return ParentalUtils.getLocalizedString(getApplicationContext(), R.string.use_time_su);
                case "MO":
                    return ParentalUtils.getLocalizedString(getApplicationContext(), R.string.use_time_mo);
                case "TU":
                    return ParentalUtils.getLocalizedString(getApplicationContext(), R.string.use_time_tu);
                case "WE":
                    return ParentalUtils.getLocalizedString(getApplicationContext(), R.string.use_time_we);
                case "TH":
                    return ParentalUtils.getLocalizedString(getApplicationContext(), R.string.use_time_th);
                case "FR":
                    return ParentalUtils.getLocalizedString(getApplicationContext(), R.string.use_time_fr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static SetTimeActivity getInstance() {
        return instance;
    }

    /**
     * Adds the start, end and day pages in that order, so pager positions 0, 1 and 2 are the
     * start-time, end-time and day tabs.
     */
    private void setupViewPager(ViewPager viewPager) {
        try {
            TimePagerAdapter adapter = new TimePagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new TimePickerFragment(this), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.start_time));

            adapter.addFragment(new EndTimeFragment(this), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.end_time));

            adapter.addFragment(new DayTimeFragment(this), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.day));

            viewPager.setAdapter(adapter);
        } catch (Exception ex) {
            ExceptionLogger.logException("setupViewPager setTime activity", ex);
        }
    }

    /**
     * Creates the helper and data access only once; later calls, or a call without an application
     * context, return with no change.
     */
    public void initDatabase() {
        try {
            if (getApplicationContext() == null) return;
            if (dbManager != null) return;
            dbHelper = new ParentalDatabaseHelper(getApplicationContext());
            dbManager = new AppDataAccess(dbHelper, getApplicationContext());
        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }

    /**
     * Every result text starts with the same result_time string; saveTimeRange later replaces the
     * texts it fills.
     */
    public void setLabels() {
        try {
            titleText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.result_time));
            saveText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.result_time));
            errorText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.result_time));
            updateText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.result_time));
            fullTimeText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.result_time));

            closeButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.close));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Validates the picked range and saves it for every day in selectedDays. Each failed check
     * shows a toast, clears the caller's selectedDays list and returns before the result panel
     * appears. The times are turned into milliseconds by TimeUtil and formatted back to 24-hour
     * HH:mm, and that form is what the windows hold when saved.
     */
    public void saveTimeRange(List<String> selectedDays) {
        try {
            String startDate = startTime.getDate();
            String endDate = endTime.getEndTime();
            ProfileTiming.getInstance();
            if (startDate == null) {

                Toast toast = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.select_start_time), Toast.LENGTH_LONG);
                toast.show();

                selectedDays.clear();

                return;
            } else if (endDate == null) {
                Toast toast = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.select_end_time), Toast.LENGTH_LONG);
                toast.show();

                selectedDays.clear();

                return;
            }
            // Both strings are put into one digit form before conversion and the equality check.
            String startTimeString = ParentalUtils.normalizeDigits(startDate);
            String endTimeString = ParentalUtils.normalizeDigits(endDate);


            String startTimeInMilli = TimeUtil.timeToTimestamp(startTimeString);
            String endTimeInMilli = TimeUtil.timeToTimestamp(endTimeString);


            long startTimeLong = Long.parseLong(startTimeInMilli);
            String theStartTime = new SimpleDateFormat("HH:mm").format(new Date(startTimeLong));
            long endTimeLong = Long.parseLong(endTimeInMilli);
            String theEndTime = new SimpleDateFormat("HH:mm").format(new Date(endTimeLong));


            // Order is judged on the millisecond values; equal times pass this test and are caught
            // by the next one, which compares the normalized strings.
            if (startTimeLong > endTimeLong) {

                Toast toast = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.starttime_longer_endtime), Toast.LENGTH_LONG);
                toast.show();

                selectedDays.clear();

                return;
            } else if (startTimeString.equals(endTimeString)) {

                Toast toast = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.starttime_equal_endtime), Toast.LENGTH_LONG);
                toast.show();

                selectedDays.clear();

                return;
            } else if (selectedDays.size() == 0) {

                Toast toast = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.day_selected_empty), Toast.LENGTH_LONG);
                toast.show();

                selectedDays.clear();

                return;
            }


            // From here both windows hold the two-digit HH:mm text from the formatter, e.g. 08:30,
            // so every day is saved with the same strings.
            startTimeString = ParentalUtils.normalizeDigits(theStartTime);
            endTimeString = ParentalUtils.normalizeDigits(theEndTime);

            startTime.setDate(startTimeString);
            endTime.setEndTime(endTimeString);

            String errorDays = "";
            String okDays = "";
            String finalDays = "";
            String invalidTimeRage = "";
            resultLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            int resultCode;
            for (String day : selectedDays) {
                // -4 is the default code and matches no result bucket, so policy 10006 days
                // appear in the result text only when they were not added (-2).
                resultCode = -4;
                // Policy type 10006 adds the range to the open new-policy screen instead of the
                // database; nothing is added if that screen is gone.
                if (policyType.equals(String.valueOf(10006))) {
                    CreateNewPolicyActivity newPolicyScreen = CreateNewPolicyActivity.getInstance();
                    if (newPolicyScreen != null) {
                        TimingProfile.TimingEntry timeEntry = new TimingProfile.TimingEntry();
                        timeEntry.setId(day);
                        timeEntry.setStartRange(startTime);
                        timeEntry.setEndRange(endTime);
                        newPolicyScreen.timeSlots.add(timeEntry);
                    } else {
                        resultCode = -2;
                    }

                } else {
                    // The returned code picks the bucket below: 1 is listed as saved, 0 under the
                    // overlap label, -3 under the invalid label and -2 under the not-saved label;
                    // any other code puts the day in no list.
                    resultCode = dbManager.insertAppCalendar(policyType, day, startTime, endTime, "");
                }


                // Each day label is followed by a comma and a newline; e.g. saving SA and SU makes
                // okDays the two names each ending in that pair, and showDays strips the last one.
                if (resultCode == 1) {
                    okDays += getDayLabel(day) + ",\n";
                } else if (resultCode == 0) {
                    finalDays += getDayLabel(day) + ",\n";
                } else if (resultCode == -3) {
                    invalidTimeRage += getDayLabel(day) + ",\n";
                } else if (resultCode == -2) {
                    errorDays += getDayLabel(day) + ",\n";
                }


            }

            saveText.setVisibility(View.VISIBLE);
            // For policy 10006 with no day left unadded, a single success text is shown; otherwise
            // each bucket gets its own text view, hidden when empty.
            if (policyType.equals(String.valueOf(10006)) && errorDays.isEmpty()) {
                saveText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.success_timing_rage_added));
            } else {
                showDays(saveText, R.string.success_save_use_time, okDays);
                showDays(fullTimeText, R.string.time_range_overlaps, finalDays);
                showDays(updateText, R.string.time_range_invalid, invalidTimeRage);
                showDays(errorText, R.string.time_range_not_saved, errorDays);
            }

            // Runs whatever the outcome, even when every day failed.
            if (returnToProfile) {

                ProfileTiming.updateDayBadges(selectedDays, getApplicationContext());


            } else {
                AppListActivity.needsReload = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Shows one result group of saveTimeRange (its label and days), or hides it when no day fell in it. */
    private void showDays(TextView text, int label, String days) {
        text.setVisibility(days.isEmpty() ? View.GONE : View.VISIBLE);
        // The trailing comma and newline are removed by an end-anchored regex, so the text reads
        // the label, a colon, then one day per line.
        text.setText(ParentalUtils.getLocalizedString(getApplicationContext(), label) + ":\n" + days.replaceAll(",\n$", ""));
    }

    /**
     * tabs is linked to the pager by setupWithViewPager, so moving the pager already moves the
     * tab; the explicit selection repeats it.
     */
    public void selectPage(int page) {
        try {
            viewPager.setCurrentItem(page);
            if (tabs == null) return;

            TabLayout.Tab tab = tabs.getTabAt(page);
            tabs.selectTab(tab, true);
        } catch (Exception ex) {
            ExceptionLogger.logException("selectPage", ex);
        }
    }

    @Override
    public void onSettingChanged(int hours, int mins, boolean isStartTime, boolean is24Hour, boolean isPm) {
        try {
            String[] time = ParentalUtils.formatTime(hours, mins);
            if (time == null) {
                time = new String[2];
                time[0] = String.valueOf(hours);
                time[1] = String.valueOf(mins);
            }
            String selectedTime = time[0] + ":" + time[1];
            int language = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
            if (language == 1) {
                selectedTime = ParentalUtils.normalizeDigits(selectedTime);
            } else {
                selectedTime = ParentalUtils.localizeDigits(selectedTime);
            }
            TimeWindow timeRange = new TimeWindow();
            timeRange.setEnabled(is24Hour);
            timeRange.setRepeating(isPm);

            // The start window also records is24Hour in its enabled flag; the end window gets the
            // text in both its date and end-time fields, and saveTimeRange reads the end-time one.
            if (isStartTime) {

                startTime.setEnabled(is24Hour);
                startTime.setRepeating(isPm);
                startTime.setDate(selectedTime);
            } else {

                endTime.setRepeating(isPm);
                endTime.setDate(selectedTime);
                endTime.setEndTime(selectedTime);
            }
        } catch (Exception ex) {
            ExceptionLogger.logException("onTimeChanged setTime", ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            instance = this;
            setContentView(R.layout.activity_set_time);
            initDatabase();
            resultLayout = findViewById(R.id.result_linearLayout);
            closeButton = findViewById(R.id.close_btn);
            saveText = findViewById(R.id.save_textView);
            errorText = findViewById(R.id.error_textView);
            updateText = findViewById(R.id.update_textView);
            titleText = findViewById(R.id.title_textView);
            fullTimeText = findViewById(R.id.fullTime_textView);
            // Set up the ViewPager with the sections adapter.
            viewPager = findViewById(R.id.viewpager);

            tabs = findViewById(R.id.tabs);
            // setupWithViewPager runs before the adapter exists; the tab layout follows the later
            // setAdapter and takes its titles from getPageTitle.
            tabs.setupWithViewPager(viewPager);
            setupViewPager(viewPager);

            setLabels();

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // Opens on the start-time page.
            selectPage(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            instance = this;
            ParentalUtils.checking = true;

            // Extras are read again on each resume rather than once in onCreate; saveTimeRange
            // relies on the policyType set here.
            policyType = getIntent().getStringExtra(AppConstants.packageNameKey);
            startTimeExtra = getIntent().getStringExtra(AppConstants.startTimeKey);
            endTimeExtra = getIntent().getStringExtra(AppConstants.endTimeKey);
            dayTimeExtra = getIntent().getStringExtra(AppConstants.dayTimeKey);

            returnToProfile = getIntent().getBooleanExtra(AppConstants.isProfileModeKey, false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds fragments and titles in two lists filled together by addFragment, so index i of each
     * belongs to the same page.
     */
    class TimePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TimePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * An out-of-range position is logged and gives null; getCount keeps the pager inside the
         * list.
         */
        @Override
        public Fragment getItem(int position) {
            try {
                return fragments.get(position);
            } catch (Exception ex) {
                ExceptionLogger.logException("", ex);
                return null;
            }
        }

        @Override
        public int getCount() {
            try {
                return fragments.size();
            } catch (Exception ex) {
                ExceptionLogger.logException("", ex);
                return 0;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            try {
                return titles.get(position);
            } catch (Exception ex) {
                ExceptionLogger.logException("", ex);
                return null;
            }
        }

        public void addFragment(Fragment fragment, String title) {
            try {
                fragments.add(fragment);
                titles.add(title);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
