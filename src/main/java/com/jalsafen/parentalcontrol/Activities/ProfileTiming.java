/*
 * Edits a usage-time limit and a weekly schedule for one rule kind, chosen by the launching
 * intent's "PKG" extra. onCreate maps that kind to the packageId string and loads any saved limit
 * into the hour and minute pickers and the period radios. It also builds a seven-tab day pager
 * whose fragments each receive the kind. The pickers and radios write into the shared
 * ParentalUtils.dataStore, and checkTimingInput validates the form and copies it there before a
 * save or before the app list opens. Day tab badges are rebuilt from the calendar rows stored
 * under packageId on each resume. Back deletes rows named in ParentalUtils.blockedNames and
 * reinserts queued rows from ParentalUtils.pendingRequests.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.applist.AnalyticsTracker;
import app.applist.LockController;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.logging.ExceptionLogger;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.model.AppRule;
import app.model.ProfileItem;
import app.model.TimingProfile;
import app.schedule.week.FridayFragment;
import app.schedule.week.MondayFragment;
import app.schedule.week.SaturdayFragment;
import app.schedule.week.SundayFragment;
import app.schedule.week.ThursdayFragment;
import app.schedule.week.TuesdayFragment;
import app.schedule.week.WeekFragment;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.shawnlin.numberpicker.NumberPicker;
import com.jalsafen.parentalcontrol.Services.VpnManagerService;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Exposes its live instance and its AppDataAccess through static fields, so static helpers such as
 * updateDayBadges and other classes can reach them.
 */
public class ProfileTiming extends AppCompatActivity {
    /**
     * Set in onCreate and onResume and cleared in onPause and onBackPressed, so after a pause it
     * stays null until the next onResume.
     */
    public static ProfileTiming instance;
    private ParentalDatabaseHelper storage;
    /**
     * Static so updateDayBadges, which runs without an instance, can query calendar rows. Each
     * onCreate replaces it with a new AppDataAccess.
     */
    public static AppDataAccess database;

    /**
     * The limit in minutes is hour*60 + minute. Each picker's change listener writes that sum to
     * dataStore at once.
     */
    NumberPicker hourPicker, minutePicker;
    /**
     * checkTimingInput maps these to the period code 0, 1 or 2, and onCreate checks one of them
     * from a saved rule's period.
     */
    RadioButton dayRadio, weekRadio, monthRadio;
    ImageButton deleteButton;
    Button setTimeButton, saveButton, cleanButton, appsButton;
    ImageView backImage;
    LinearLayout appLayout;
    TextView sumTimeText, afterTimeText;
    private ViewPager2 viewPager;
    /**
     * Static so updateDayBadges can reach the tabs. Positions 0 to 6 run Saturday to Friday, the
     * same order as the pager pages.
     */
    public static TabLayout dayTabs;
    ImageView leftArrow, rightArrow;
    /**
     * Last picker values, written by the picker listeners and by checkTimingInput.
     */
    int minute, hour;
    /**
     * pkgType holds the rule kind from the launching intent. The values used are 10000 to 10005,
     * and 0 until onCreate reads the extra.
     */
    int pendingIndex = 0, pkgType = 0;
    /**
     * Key for every database call: the decimal text of pkgType, so 10002 gives "10002". It is
     * static, so it keeps the value set by the last onCreate, and a kind outside the six cases
     * leaves it unchanged.
     */
    private static String packageId;
    /**
     * Localized name of the rule kind, filled in by onResume. The delete confirmation text and the
     * toast after a delete both use it.
     */
    String timingName = null;

    /**
     * Returns the screen while it is between onResume and onPause, and null otherwise, so callers
     * must check for null.
     */
    public static ProfileTiming getInstance() {
        return instance;
    }

    // provide tab's fragment
    private class DaysPagerAdapter extends FragmentStateAdapter {

        /**
         * Bound to the activity's fragment manager and lifecycle so ViewPager2 can save and
         * recreate the day pages with the activity.
         */
        public DaysPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Builds the fragment for one day page and hands it pkgType as text, so every page
            // works on the same rule kind. The case order must match the tab order added in
            // onCreate; position 4 is the Wednesday tab.
            switch (position) {
                case 0:
                    return new SaturdayFragment(String.valueOf(pkgType));
                case 1:
                    return new SundayFragment(String.valueOf(pkgType));
                case 2:
                    return new MondayFragment(String.valueOf(pkgType));
                case 3:
                    return new TuesdayFragment(String.valueOf(pkgType));
                case 4:
                    return new WeekFragment(String.valueOf(pkgType));
                case 5:
                    return new ThursdayFragment(String.valueOf(pkgType));
                case 6:
                    return new FridayFragment(String.valueOf(pkgType));
            }

            // Not reached, since getItemCount only allows positions 0 to 6.
            return null;
        }

        @Override
        public int getItemCount() {
            // One page per tab. selectNextTab, selectPreviousTab and the arrow logic in the page
            // callback all assume positions 0 to 6.
            return 7;
        }
    }

    /**
     * Moves the pager one page past the selected tab, with smooth scrolling. The page callback
     * then selects the matching tab and updates the arrows.
     */
    private void selectNextTab(View v) {
        viewPager.setCurrentItem(dayTabs.getSelectedTabPosition() + 1, true);
    }

    /**
     * Moves the pager one page before the selected tab. It is wired to the right arrow, which the
     * page callback makes unclickable at position 0.
     */
    private void selectPreviousTab(View v) {
        viewPager.setCurrentItem(dayTabs.getSelectedTabPosition() - 1, true);
    }

    /**
     * Writes a count badge on the tab for each day code in rData. For each code it asks the
     * database for packageId's calendar rows on that day, and a count of 0 leaves the badge text
     * as it was. Because it is static, it depends on dayTabs and database having been set by
     * onCreate. For example, ["MO"] with three Monday rows sets the badge on tab 2 to 3.
     */
    public static void updateDayBadges(List<String> rData, Context context) {
        for (String day : rData) {
            int position = 0;

            // day code to tab position, unknown codes fall back to the first tab
            switch (day) {
                case "SA":
                    position = 0;
                    break;
                case "SU":
                    position = 1;
                    break;
                case "MO":
                    position = 2;
                    break;
                case "TU":
                    position = 3;
                    break;
                case "WE":
                    position = 4;
                    break;
                case "TH":
                    position = 5;
                    break;
                case "FR":
                    position = 6;
                    break;
            }

            // A position with no tab, or a tab without a custom view, skips this code.
            TabLayout.Tab tab = dayTabs.getTabAt(position);

            if (tab != null && tab.getCustomView() != null) {
                TextView timingNumber = tab.getCustomView().findViewById(R.id.badge);
                if (timingNumber != null) {
                    int number = 0;

                    List<TimingProfile.TimingEntry> data = database.getCalendarEventsByPackageAndDay(packageId, day);
                    if (data != null)
                        number = data.size();

                    if (number > 0) {
                        // LANGUAGE == 1 (English) keeps ASCII digits; any other value shows Persian ones.
                        boolean language = PrefsHelper.getInt(context, "PARENTALCONTROL", "LANGUAGE") == 1;

                        timingNumber.setText(language
                                ? ParentalUtils.toEnglishDigits(String.valueOf(number))
                                : ParentalUtils.toPersianDigits(String.valueOf(number)));
                    }
                }
            }
        }
    }

    /**
     * Removes the rule's calendar rows for the current profile and then the rule row itself. The
     * screen closes and a toast naming timingName appears only when the rule delete returns true.
     * Any exception is printed and leaves the screen open.
     */
    public void deleteTiming() {
        try {
            // Calendar rows for packageId in the current profile are removed before the rule row,
            // with 1 as the last argument.
            database.deleteAppCalendar(packageId, ParentalUtils.dataStore.getProfileId(), 1);

            boolean result = database.deleteTiming(ParentalUtils.dataStore.getProfileId(), packageId);
            if (result) {
                finish();
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(),
                        R.string.delete_pkg_timing, timingName), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    // check inputs
    public boolean checkTimingInput() {
        // Validates the form. When it passes, it copies the period radio and the picker values
        // into dataStore and returns true. It returns false when the stored limit is zero for a
        // kind other than 10003, when packageId has no calendar row, or when anything throws. Each
        // of the first two cases shows a toast, except a zero limit for a kind outside the listed
        // ones. The save button and the apps button both call it before they act.
        try {
            // A stored limit of zero shows a prompt naming the kind for 10000, 10001, 10002, 10004
            // and 10005.
            if (ParentalUtils.dataStore.getTimeLimit() == 0) {
                Toast message;
                switch (pkgType) {
                    case 10000:
                        message = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(),
                                R.string.selet_time_header, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.device)), Toast.LENGTH_LONG);
                        message.show();
                        break;

                    case 10002:
                        message = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(),
                                R.string.selet_time_header, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.wifi)), Toast.LENGTH_LONG);
                        message.show();
                        break;

                    case 10004:
                        message = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(),
                                R.string.selet_time_header, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.data)), Toast.LENGTH_LONG);
                        message.show();
                        break;

                    case 10005:
                        message = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(),
                                R.string.selet_time_header, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.bluetooth)), Toast.LENGTH_LONG);
                        message.show();
                        break;

                    case 10001:
                        message = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(),
                                R.string.selet_time_header, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.camera)), Toast.LENGTH_LONG);
                        message.show();
                        break;
                }
                // Only kind 10003 goes on past a zero limit. Any other kind, including one with no
                // case above, returns false here.
                if (pkgType != 10003)
                    return false;
            }

            // Called with null for the day, as the save button also does, to ask whether packageId
            // has any calendar row. Null and an empty list are both treated as none and rejected
            // with the same toast.
            List<TimingProfile.TimingEntry> data = database.getCalendarEventsByPackageAndDay(packageId, null);
            if (data != null) {
                if (data.size() == 0) {
                    Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(),
                            R.string.selet_time_days), Toast.LENGTH_LONG).show();
                    return false;
                }
            } else {
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(),
                        R.string.selet_time_days), Toast.LENGTH_LONG).show();
                return false;
            }

            // The results of both reads are discarded.
            ParentalUtils.dataStore.getLimitPeriod();
            ParentalUtils.dataStore.getTimeLimit();

            // Period code: day 0, week 1, month 2. With no radio checked, dataStore keeps its
            // earlier period.
            if (dayRadio.isChecked())
                ParentalUtils.dataStore.setLimitPeriod(0);

            else if (weekRadio.isChecked())
                ParentalUtils.dataStore.setLimitPeriod(1);

            else if (monthRadio.isChecked())
                ParentalUtils.dataStore.setLimitPeriod(2);

            // For example, pickers at 1 and 5 pad to "01" and "05" and give 1*60 + 5 = 65 minutes.
            // The padding does not change the parsed numbers.
            hour = hourPicker.getValue();
            minute = minutePicker.getValue();

            String hourText = String.valueOf(hour);
            String minuteText = String.valueOf(minute);
            if (hourText.length() < 2) hourText = "0" + hourText;
            if (minuteText.length() < 2) minuteText = "0" + minuteText;

            int minuteTime = (Integer.parseInt(hourText) * 60) + Integer.parseInt(minuteText);
            ParentalUtils.dataStore.setTimeLimit(minuteTime);

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, which has been printed.
        return false;
    }

    /**
     * Replaces every day tab's custom view with a fresh badged_tab view, then sets a count on each
     * day that has rows. It reads the entries of the first TimingProfile from
     * getAppList(packageId), and for each entry's day code it counts that day's calendar rows
     * under packageId. Exceptions go to ExceptionLogger under the tag updateBadgeTiming. onResume
     * calls it.
     */
    public void refreshBadges(boolean button) {
        try {
            for (int j = 0; j < dayTabs.getTabCount(); j++) {
                // Material 1.4.0 keeps an earlier custom view beside a new one, so it is cleared
                // first. The new view has no badge text or color; counts are set again from storage.
                dayTabs.getTabAt(j).setCustomView(null);
                dayTabs.getTabAt(j).setCustomView(R.layout.badged_tab);
            }

            // A null list skips the badges and leaves every tab with the blank view just set. An
            // empty list throws on get(0), and the catch logs it.
            List<TimingProfile> timingList = database.getAppList(packageId);
            if (timingList != null) {
                List<TimingProfile.TimingEntry> entries = timingList.get(0).getEntries();
                if (entries != null) {
                    for (int i = 0; i < entries.size(); i++) {
                        String id = entries.get(i).getId();
                        int position = 0;

                        // Same day-code-to-position mapping as updateDayBadges: SA is 0 through FR
                        // at 6, and an unknown code lands on tab 0.
                        switch (id) {
                            case "SA":
                                position = 0;
                                break;
                            case "SU":
                                position = 1;
                                break;
                            case "MO":
                                position = 2;
                                break;
                            case "TU":
                                position = 3;
                                break;
                            case "WE":
                                position = 4;
                                break;
                            case "TH":
                                position = 5;
                                break;
                            case "FR":
                                position = 6;
                                break;
                        }

                        TabLayout.Tab tab = dayTabs.getTabAt(position);

                        if (tab != null && tab.getCustomView() != null) {
                            TextView timingNumber = tab.getCustomView().findViewById(R.id.badge);
                            if (timingNumber != null) {
                                // Counts this day's rows. If two entries share a day code, the
                                // same count is written twice.
                                List<TimingProfile.TimingEntry> dayEntries = database.getCalendarEventsByPackageAndDay(packageId, id);

                                int number = 0;
                                if (dayEntries != null) number = dayEntries.size();

                                // A zero count leaves the badge blank, because the view was just
                                // recreated.
                                if (number > 0) {
                                    boolean language = PrefsHelper.getInt(getApplicationContext(),
                                            "PARENTALCONTROL", "LANGUAGE") == 1;

                                    timingNumber.setText(language
                                            ? ParentalUtils.toEnglishDigits(String.valueOf(number))
                                            : ParentalUtils.toPersianDigits(String.valueOf(number)));
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            ExceptionLogger.logException("updateBadgeTiming", e);
        }
    }

    /**
     * Undoes unsaved changes before leaving. It deletes rows named in blockedNames and reinserts
     * each queued ProfileItem from pendingRequests, then sets the exit animation, finishes and
     * clears instance. super.onBackPressed runs first, and the database steps still follow in the
     * same call. Any exception is printed and stops the remaining steps.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            // Each name's calendar row for packageId is deleted, with false as the last argument.
            // The list is not cleared here; onCreate and a successful save clear it.
            if (ParentalUtils.blockedNames.size() > 0) {
                for (String item : ParentalUtils.blockedNames) {
                    database.deleteCalendarEntry(item, packageId, false);
                }
            }

            // restore entries that were removed but not saved
            if (ParentalUtils.pendingRequests.size() > 0) {
                for (ProfileItem pendingItem : ParentalUtils.pendingRequests) {
                    TimingProfile.TimingEntry parentEntry = pendingItem.getEntry();

                    TimingProfile.TimeWindow startWindow = pendingItem.getStartWindow();
                    TimingProfile.TimeWindow endWindow = pendingItem.getEndWindow();

                    // Each restored row takes the queued item's id, its entry's day code, and
                    // its start and end windows. The last argument is passed as an empty string.
                    database.insertAppCalendar(pendingItem.getId(), parentEntry.getDayCode(), startWindow, endWindow, "");
                }
                // Emptied so a later back or save does not insert the same rows a second time.
                ParentalUtils.pendingRequests.clear();
            }

            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            finish();

            // Cleared so getInstance returns null once this screen has gone.
            instance = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen in this order: window colors, database access, view lookups, then the
     * seven day tabs and their pager. It then reads the PKG extra to pick the rule kind and
     * packageId and to label and show or hide parts of the form. If the current profile has a
     * saved rule for the kind, the pickers, radios and dataStore are filled from it. Listeners are
     * attached last. Any exception is printed and leaves the screen only partly set up.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            setContentView(R.layout.activity_profile_timing);

            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // setStatusBarColor exists from API 21, hence the version check. ContextCompat
                // resolves the color on older releases too.
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            }

            // Published before the rest of the setup, so static callers can reach this screen
            // while it is still being built.
            instance = this;

            // Each onCreate makes a new helper and a new static AppDataAccess, replacing any left
            // by an earlier instance.
            storage = new ParentalDatabaseHelper(getApplicationContext());
            database = new AppDataAccess(storage, getApplicationContext());

            backImage = findViewById(R.id.back_imageView);
            deleteButton = findViewById(R.id.deleteIcon_imagebutton);
            dayRadio = findViewById(R.id.atDay_radioBtn);
            weekRadio = findViewById(R.id.atWeek_radioBtn);
            monthRadio = findViewById(R.id.atMonth_radioBtn);
            hourPicker = findViewById(R.id.hour_numberPicker);
            minutePicker = findViewById(R.id.minute_numberPicker);
            setTimeButton = findViewById(R.id.setTime_button);
            cleanButton = findViewById(R.id.cleanTime_button);
            saveButton = findViewById(R.id.saveTiming_btn);
            appsButton = findViewById(R.id.apps_btn);
            appLayout = findViewById(R.id.app_linearLayout);
            sumTimeText = findViewById(R.id.sumTimeUse_textView);
            afterTimeText = findViewById(R.id.setAfterTimeApp_textView);

            viewPager = findViewById(R.id.viewpager);
            dayTabs = findViewById(R.id.tabs);

            // Tab order Saturday to Friday must match DaysPagerAdapter and the day-code switches,
            // or badges and pages land on the wrong day.
            dayTabs.addTab(dayTabs.newTab().setText(ParentalUtils.getLocalizedString(this, R.string.saturday)));
            dayTabs.addTab(dayTabs.newTab().setText(ParentalUtils.getLocalizedString(this, R.string.sunday)));
            dayTabs.addTab(dayTabs.newTab().setText(ParentalUtils.getLocalizedString(this, R.string.monday)));
            dayTabs.addTab(dayTabs.newTab().setText(ParentalUtils.getLocalizedString(this, R.string.tuesday)));
            dayTabs.addTab(dayTabs.newTab().setText(ParentalUtils.getLocalizedString(this, R.string.wednesday)));
            dayTabs.addTab(dayTabs.newTab().setText(ParentalUtils.getLocalizedString(this, R.string.thursday)));
            dayTabs.addTab(dayTabs.newTab().setText(ParentalUtils.getLocalizedString(this, R.string.friday)));

            FragmentManager fragmentManager = getSupportFragmentManager();
            DaysPagerAdapter adapter = new DaysPagerAdapter(fragmentManager, getLifecycle());
            // Tabs and pager are linked by hand: onTabSelected moves the pager, and the page
            // callback below selects the tab.
            viewPager.setAdapter(adapter);

            leftArrow = findViewById(R.id.leftArrow_imageView);
            rightArrow = findViewById(R.id.rightArrow_imageView);

            Bundle extras = getIntent().getExtras();
            // A missing PKG key gives 0, which matches no case below, so packageId and the labels
            // stay unset.
            pkgType = extras.getInt("PKG");

            // Starts this visit with no names for onBackPressed to delete.
            ParentalUtils.blockedNames.clear();
            // Each kind sets packageId to its own number as text and labels the total-time line
            // with its name. Every kind but 10003 shows the save button. 10002 also shows the
            // after-time line, and 10003 shows the app section and hides save.
            switch (pkgType) {
                case 10000:
                    packageId = String.valueOf(10000);
                    sumTimeText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.sumTimeUse,
                            getApplicationContext().getResources().getString(R.string.device)));
                    saveButton.setVisibility(View.VISIBLE);
                    break;

                case 10002:
                    sumTimeText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.sumTimeUse,
                            getApplicationContext().getResources().getString(R.string.internet)));
                    packageId = String.valueOf(10002);
                    saveButton.setVisibility(View.VISIBLE);
                    afterTimeText.setVisibility(View.VISIBLE);
                    break;

                case 10003:
                    appLayout.setVisibility(View.VISIBLE);
                    sumTimeText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.sumTimeUse,
                            getApplicationContext().getResources().getString(R.string.nav_apps)));
                    packageId = String.valueOf(10003);
                    saveButton.setVisibility(View.GONE);
                    break;

                case 10004:
                    sumTimeText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.sumTimeUse,
                            getApplicationContext().getResources().getString(R.string.data)));
                    packageId = String.valueOf(10004);
                    saveButton.setVisibility(View.VISIBLE);
                    break;

                case 10005:
                    sumTimeText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.sumTimeUse,
                            getApplicationContext().getResources().getString(R.string.bluetooth)));
                    packageId = String.valueOf(10005);
                    saveButton.setVisibility(View.VISIBLE);
                    break;

                case 10001:
                    saveButton.setVisibility(View.VISIBLE);
                    sumTimeText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.sumTimeUse,
                            getApplicationContext().getResources().getString(R.string.camera)));
                    packageId = String.valueOf(10001);
                    break;
            }

            // A saved rule is loaded only when the current profile exists. Otherwise the delete
            // button keeps its layout visibility.
            if (database.getProfiles(ParentalUtils.dataStore.getProfileId(), null) != null) {
                // Looked up by the kind number as text, which is the same string as packageId.
                AppRule dbTiming = database.getProfileTiming(ParentalUtils.dataStore.getProfileId(), String.valueOf(pkgType));

                if (dbTiming != null) {
                    deleteButton.setVisibility(View.VISIBLE);

                    // The stored minutes are split for the pickers, so 135 becomes 2 hours and 15
                    // minutes. They also go into dataStore, so a save without touching the pickers
                    // keeps them.
                    int minute = dbTiming.getLimitMinutes();
                    ParentalUtils.dataStore.setTimeLimit(minute);

                    int hours = minute / 60;
                    int minutes = minute % 60;

                    hourPicker.setValue(hours);
                    minutePicker.setValue(minutes);

                    // The period field holds the period code: 0 = day, 1 = week, 2 = month.
                    // Other values set dataStore but leave the radios as they were.
                    int period = dbTiming.getPeriod();
                    ParentalUtils.dataStore.setLimitPeriod(period);
                    switch (period) {
                        case 0:
                            dayRadio.setChecked(true);
                            weekRadio.setChecked(false);
                            monthRadio.setChecked(false);
                            break;

                        case 1:
                            dayRadio.setChecked(false);
                            weekRadio.setChecked(true);
                            monthRadio.setChecked(false);
                            break;

                        case 2:
                            dayRadio.setChecked(false);
                            weekRadio.setChecked(false);
                            monthRadio.setChecked(true);
                            break;
                    }
                } else
                    deleteButton.setVisibility(View.GONE);
            }

            // Colors the selected tab's text and resets the others. Each callback reads text1
            // inside the tab's custom view, so it expects a custom view to be set, as
            // refreshBadges does. A missing text1 returns early.
            dayTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    TextView tabText = tab.getCustomView().findViewById(android.R.id.text1);
                    if (tabText == null) return;

                    tabText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Moves the pager. The page callback then selects this same tab again, which
                    // TabLayout reports as a reselect rather than a new selection.
                    viewPager.setCurrentItem(tab.getPosition());

                    TextView tabText = tab.getCustomView().findViewById(android.R.id.text1);
                    if (tabText == null) return;

                    int position = tab.getPosition();
                    tabText.setTextColor(getResources().getColor(R.color.avatar4));

                    // Resets every other tab. A tab whose text1 is missing ends the loop at that
                    // tab.
                    for (int j = 0; j < 7; j++) {
                        if (j != position) {
                            TextView otherTabText = dayTabs.getTabAt(j).getCustomView().findViewById(android.R.id.text1);
                            if (otherTabText == null) return;

                            otherTabText.setTextColor(getResources()
                                    .getColor(R.color.colorPrimaryDark));
                        }
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Only a reselect of tab 0 changes colors, highlighting it and resetting tabs
                    // 1 to 6. A reselect of any other tab changes nothing.
                    int position = tab.getPosition();

                    if (position == 0) {
                        TextView tabText = tab.getCustomView().findViewById(android.R.id.text1);
                        if (tabText == null) return;

                        tabText.setTextColor(getResources().getColor(R.color.avatar4));

                        for (int j = 1; j < 7; j++) {
                            if (j != position) {
                                TextView otherTabText = dayTabs.getTabAt(j).getCustomView().findViewById(android.R.id.text1);
                                if (otherTabText == null) return;

                                otherTabText.setTextColor(getResources()
                                        .getColor(R.color.colorPrimaryDark));
                            }
                        }
                    }
                }
            });

            // Keeps tabs and arrows in step with the page, whether a swipe, an arrow or a tab
            // changed it.
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    dayTabs.selectTab(dayTabs.getTabAt(position));

                    // In Persian layout the pages run right to left. Position 0 disables the right
                    // arrow and position 6 disables the left arrow, each enabling the other one.
                    // The other layout swaps which drawable each arrow shows.
                    if (ParentalUtils.isPersian(getApplicationContext())) {
                        if ((position > 0) && (position < 6)) {
                            leftArrow.setClickable(true);
                            rightArrow.setClickable(true);
                            leftArrow.setImageResource(R.drawable.ic_left_arrow_green);
                            rightArrow.setImageResource(R.drawable.ic_right_arrow_green);

                        } else if (position == 0) {
                            rightArrow.setClickable(false);
                            rightArrow.setImageResource(R.drawable.ic_right_arrow_gray);
                            leftArrow.setClickable(true);
                            leftArrow.setImageResource(R.drawable.ic_left_arrow_green);

                        } else if (position == 6) {
                            leftArrow.setClickable(false);
                            leftArrow.setImageResource(R.drawable.ic_left_arrow_gray);
                            rightArrow.setClickable(true);
                            rightArrow.setImageResource(R.drawable.ic_right_arrow_green);
                        }

                    } else {
                        if ((position > 0) && (position < 6)) {
                            leftArrow.setClickable(true);
                            rightArrow.setClickable(true);
                            rightArrow.setImageResource(R.drawable.ic_left_arrow_green);
                            leftArrow.setImageResource(R.drawable.ic_right_arrow_green);

                        } else if (position == 6) {
                            leftArrow.setClickable(false);
                            leftArrow.setImageResource(R.drawable.ic_right_arrow_gray);
                            rightArrow.setClickable(true);
                            rightArrow.setImageResource(R.drawable.ic_left_arrow_green);

                        } else if (position == 0) {
                            rightArrow.setClickable(false);
                            rightArrow.setImageResource(R.drawable.ic_left_arrow_gray);
                            leftArrow.setClickable(true);
                            leftArrow.setImageResource(R.drawable.ic_right_arrow_green);
                        }
                    }
                }
            });

            // Uses the same path as the system back, so unsaved rows are undone in the same way.
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Opens a confirmation dialog naming timingName, with cancel and OK buttons, a close
            // button and work type 10. DialogHelper receives this screen and the database.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle value = new Bundle();
                    value.putString(AppConstants.cancelBtnTxtKey,
                            ParentalUtils.getLocalizedString(getApplicationContext(), R.string.cancel));

                    value.putString(AppConstants.messageKey,
                            ParentalUtils.getLocalizedString(getApplicationContext(), R.string.delete_timing_alert, timingName));

                    value.putInt(AppConstants.backgroundIconKey, R.drawable.circle_white_with_ring);
                    value.putInt(AppConstants.iconKey, R.drawable.ic_remove_time);

                    value.putString(AppConstants.secondBtnTxtKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.ok_btn));

                    value.putInt(AppConstants.typeWorkKey, 10);
                    value.putBoolean(AppConstants.visibleCloseBtnKey, true);
                    value.putBoolean(AppConstants.visibleSecondBtnKey, true);

                    // Passes the static instance, which onResume has set by the time this button
                    // can be tapped.
                    DialogHelper.showAlertDialog(instance, value, database);
                }
            });

            // Opens SetTimeActivity in profile mode for packageId. If the button carries a tag,
            // the part before "~" is sent as both the start time and the day, and the part after
            // it as the end time. With no tag, all three extras hold whatever a new TimeWindow
            // returns.
            setTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Object tag = setTimeButton.getTag();
                        TimingProfile.TimeWindow item = new TimingProfile.TimeWindow();

                        // tag holds two values separated by "~"
                        if (tag != null) {
                            // A tag with no "~" splits into one part, so split[1] throws and the
                            // catch prints it without opening the screen.
                            String[] split = tag.toString().split("~");
                            item.setDate(split[0]);
                            item.setEndTime(split[1]);
                        }

                        Intent intent = new Intent(getApplicationContext(), SetTimeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(AppConstants.packageNameKey, packageId);
                        intent.putExtra(AppConstants.startTimeKey, item.getDate());
                        intent.putExtra(AppConstants.endTimeKey, item.getEndTime());
                        intent.putExtra(AppConstants.dayTimeKey, item.getDate());
                        intent.putExtra(AppConstants.isProfileModeKey, true);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The left arrow goes to the next page and the right arrow to the previous one.
            leftArrow.setOnClickListener(v -> selectNextTab(v));
            rightArrow.setOnClickListener(v -> selectPreviousTab(v));

            // Each change recomputes the whole limit from both pickers and writes it to dataStore
            // at once, so the stored value follows the screen even before a save. For example, 2
            // and 30 store 150.
            hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    hour = picker.getValue();

                    String hourText = String.valueOf(hour);
                    String minuteText = String.valueOf(minutePicker.getValue());

                    if (hourText.length() < 2) hourText = "0" + hourText;
                    if (minuteText.length() < 2) minuteText = "0" + minuteText;

                    int minuteTime = (Integer.parseInt(hourText) * 60) + Integer.parseInt(minuteText);
                    ParentalUtils.dataStore.setTimeLimit(minuteTime);
                }
            });

            // Same sum as the hour listener, using this picker's new value and the hour picker's
            // current one.
            minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    minute = picker.getValue();

                    String hourText = String.valueOf(hourPicker.getValue());
                    String minuteText = String.valueOf(minute);

                    if (hourText.length() < 2) hourText = "0" + hourText;
                    if (minuteText.length() < 2) minuteText = "0" + minuteText;

                    int minuteTime = (Integer.parseInt(hourText) * 60) + Integer.parseInt(minuteText);
                    ParentalUtils.dataStore.setTimeLimit(minuteTime);
                }
            });

            // If removals are queued and packageId has no calendar rows left, the whole rule is
            // deleted instead and the screen closes. Otherwise checkTimingInput must pass, and
            // then saveUsageTiming writes the limit, the period and the profile id from dataStore.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<TimingProfile.TimingEntry> data = database.getCalendarEventsByPackageAndDay(packageId, null);

                    // Only a null result takes this path. An empty list goes on to
                    // checkTimingInput, which rejects it with a toast.
                    if (ParentalUtils.pendingRequests.size() > 0 && data == null) {
                        deleteTiming();
                        ParentalUtils.pendingRequests.clear();
                        // finish runs even when deleteTiming did not succeed, so the screen closes
                        // either way.
                        finish();
                        return;
                    }

                    boolean result = checkTimingInput();

                    if (result) {
                        // The limit and the period code are passed as text. Two other arguments
                        // are fixed at "0".
                        boolean saved = database.saveUsageTiming(packageId, String.valueOf(ParentalUtils.dataStore.getTimeLimit()), "0",
                                ParentalUtils.dataStore.getProfileId(), String.valueOf(ParentalUtils.dataStore.getLimitPeriod()), "0");

                        // On success, the unsaved-name list and ParentalUtils.failureCount are
                        // reset, the firewall service is stopped and its pref set to false, and
                        // the screen closes. An analytics event is logged only when a tracker
                        // instance exists.
                        if (saved) {
                            ParentalUtils.blockedNames.clear();
                            ParentalUtils.failureCount = 0;
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.ok_db_profile),
                                    Toast.LENGTH_LONG).show();

                            VpnManagerService.stopFirewall(getApplicationContext());
                            PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "FIREWALL_STATUSE", false);
                            finish();

                            if (AnalyticsTracker.getInstance() != null)
                                AnalyticsTracker.getInstance().logEvent("ST");

                        } else {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.error_db_profile),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            // Validates and stores the limit first, then opens AppListActivity. Nothing opens when
            // the check fails.
            appsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean inputValid = checkTimingInput();
                    if (inputValid) {
                        Intent appList = new Intent(getApplicationContext(), AppListActivity.class);
                        appList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(appList);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears instance so getInstance returns null while the screen is not in front.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
            instance = null;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Republishes instance, runs the auto-lock check, and finishes the screen if
     * ParentalUtils.blockActive was set, clearing that flag. It then sets timingName for the rule
     * kind and rebuilds the day badges. super.onResume runs last, after this work.
     */
    @Override
    public void onResume() {
        try {
            instance = this;
            ParentalUtils.checking = true;
            (new LockController()).checkAutoLock(getApplicationContext(), this, false);
            // The flag is consumed here. finish does not stop the rest of this method, so the name
            // and badges are still set.
            if (ParentalUtils.blockActive) {
                ParentalUtils.blockActive = false;
                finish();
            }

            // Same kinds as onCreate. Any other value leaves timingName null.
            switch (pkgType) {
                case 10000:
                    timingName = ParentalUtils.getLocalizedString(getApplicationContext(), R.string.device);
                    break;

                case 10002:
                    timingName = ParentalUtils.getLocalizedString(getApplicationContext(), R.string.internet);
                    break;

                case 10003:
                    timingName = ParentalUtils.getLocalizedString(getApplicationContext(), R.string.nav_apps);
                    break;

                case 10004:
                    timingName = ParentalUtils.getLocalizedString(getApplicationContext(), R.string.data);
                    break;

                case 10005:
                    timingName = ParentalUtils.getLocalizedString(getApplicationContext(), R.string.bluetooth);
                    break;

                case 10001:
                    timingName = ParentalUtils.getLocalizedString(getApplicationContext(), R.string.camera);
                    break;
            }

            // Rebuilt on every resume, so the counts reflect calendar rows changed while another
            // screen was in front.
            refreshBadges(false);

            super.onResume();

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
}
