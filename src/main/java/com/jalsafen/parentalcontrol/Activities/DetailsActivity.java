/*
 * Shows a report screen for one app or device feature: a 31-day column chart of daily time and
 * seven weekday schedule tabs with per-day badges. onCreate inflates the layout and sets up views
 * and database access through initViews. It then picks a path from the package name in the intent:
 * with none it lists all stored apps in a grid, and with the numeric ids 10001 to 10005 it titles
 * the page and fills the chart. The shared packageName field drives the later steps, and a grid
 * tap replaces it, rebuilds the tabs through setupViewPager and reloads the chart.
 * buildChartValues gets each day's time string from system usage stats or from the database, and
 * loadChart adds axes to the result.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.AppGridAdapter;
import app.applist.LockController;
import app.constants.AppConstants;
import app.constants.BitmapUtils;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.LockState;
import app.model.TimedValue;
import app.model.TimingProfile;
import app.schedule.week.FridayFragment;
import app.schedule.week.MondayFragment;
import app.schedule.week.SaturdayFragment;
import app.schedule.week.SundayFragment;
import app.schedule.week.ThursdayFragment;
import app.schedule.week.TuesdayFragment;
import app.schedule.week.WeekFragment;

import lecho.lib.hellocharts.listener.ComboLineColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;
import com.jalsafen.parentalcontrol.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DetailsActivity extends AppCompatActivity {


    /**
     * Arrow buttons that page the schedule pager; the listeners set in onCreate move forward on
     * the left arrow and back on the right arrow.
     */
    ImageView leftArrow;
    ImageView rightArrow;

    // code for view pager
    private ViewPager viewPager;
    public TabLayout tabLayout;

    /**
     * Static handle to the running screen, set in onCreate and onResume and cleared in onPause and
     * onBackPressed, so getInstance returns null while the screen is not in front.
     */
    public static DetailsActivity activeInstance = null;
    TextView lockStateText;
    TextView pageNameText;
    ImageView goBackIcon;

    /**
     * Lists stored apps when the intent carries no package; each item view carries its package
     * name as the tag of its pkn_linearLayout child, which the click listener reads.
     */
    public GridView gridView;

    // code for chart view
    private ComboLineColumnChartView chartView;
    /**
     * Replaced on every loadChart call rather than updated in place.
     */
    private ComboLineColumnChartData chartData;

    // code for database
    private ParentalDatabaseHelper dbHelper;
    /**
     * Created in initViews, so every database lookup in this class needs initViews to have run
     * first.
     */
    public AppDataAccess dataManager;

    LinearLayout tabContainer;
    LinearLayout emptyContainer;

    // chart variables
    private int seriesCount = 1;
    /**
     * Drawing switches for the empty line series made in buildChartData; showTitles decides
     * whether loadChart names both axes.
     */
    private boolean hasLabels = true;
    private boolean hasLines = false;
    private boolean hasPoints = false;
    private boolean fillArea = true;
    private boolean showTitles = true;
    /**
     * Package or numeric id the screen reports on. onCreate sets it from the intent,
     * getLockedTimeForDay sets it from the intent again, id 10001 swaps it for the camera app's
     * package, and a grid tap replaces it. getForegroundTimeForDay and setupViewPager read it.
     */
    String packageName = null;
    /**
     * Last page index reported by onPageScrolled; the arrow buttons step from it.
     */
    int currentPage = 0;

    /**
     * Combines the 31 day columns with the empty line series and installs the result on the chart
     * view. The Y axis name follows the unit that buildChartValues chose: locked true means values
     * stayed in seconds, and false means they were divided into minutes.
     */
    private void loadChart(boolean isForeGround) {

        // build the column values for the last days and wrap them in combo chart data
        LockState lockState = buildChartValues(isForeGround);
        // The policy field here holds chart columns, not a lock rule; locked carries the unit flag
        // read further down.
        ColumnChartData columnData = lockState.policy;

        // create chart data to setting up chart items
        chartData = new ComboLineColumnChartData(columnData, buildChartData());

        // axis titled with the chart title
        Axis axisX = new Axis();

        // axis titled with the time unit
        Axis axisY = new Axis().setHasLines(true);
        // With showTitles false, both axes stay unnamed and the unit is not shown anywhere.
        if (showTitles) {
            axisX.setName(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.chart_title));

            axisY.setName(lockState.locked ? ParentalUtils.getLocalizedString(getApplicationContext(), R.string.chart_second) : ParentalUtils.getLocalizedString(getApplicationContext(), R.string.chart_minute));
        }

        chartData.setAxisXBottom(axisX);
        chartData.setAxisYLeft(axisY);

        chartView.setComboLineColumnChartData(chartData);

    }

    /**
     * Returns seriesCount lines with no points, so the combo chart shows only the columns. Each
     * line takes its color from ChartUtils.COLORS by index, so seriesCount must stay within that
     * palette's length.
     */
    private LineChartData buildChartData() {
        List<Line> lines = new ArrayList<Line>();

        // configure one empty line per series
        for (int i = 0; i < seriesCount; ++i) {
            ArrayList<PointValue> pointList = new ArrayList<PointValue>();
            Line line = new Line(pointList);
            line.setColor(ChartUtils.COLORS[i]);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            line.setHasLabels(hasLabels);
            line.setFilled(fillArea);
            lines.add(line);
        }

        // create line chart data from the lines
        return new LineChartData(lines);
    }

    /**
     * Makes one single-value column per day for offsets 0 (today) through 30, 31 columns in all,
     * each holding that day's total in seconds, then reverses the list so the oldest day is first
     * and today is last. If every day is under a minute, for example one day at "0:0:45" and the
     * rest zero, the values stay in seconds (45) and locked is set true. Otherwise every column is
     * divided by 60, including days with seconds only.
     */
    private LockState buildChartValues(boolean isForeGround) {
        LockState lockStateObj = new LockState();

        // chart values array
        List<Column> chartValues = new ArrayList<Column>();
        List<SubcolumnValue> tempAxisValues = null;
        String tempTimeValue = null;
        float hour = 0;
        float min = 0;
        float sec = 0;
        float finalValue = 0;
        boolean allZeros = true; // stays true while no day reaches a minute

        for (int i = 0; i <= 30; ++i)
        {
            tempAxisValues = new ArrayList<SubcolumnValue>();   // create new item
            tempTimeValue = isForeGround ? getForegroundTimeForDay(i) : getLockedTimeForDay(i);
            // Each source returns hour:minute:second with ASCII digits, which Float.valueOf needs;
            // getForegroundTimeForDay converts digits with toEnglishDigits before returning.
            hour = Float.valueOf(tempTimeValue.split(":")[0]);
            min = Float.valueOf(tempTimeValue.split(":")[1]);
            sec = Float.valueOf(tempTimeValue.split(":")[2]);

            finalValue = 0;
            // Seconds alone never clear allZeros, so a day under a minute does not switch the
            // chart to minutes.
            if (hour != 0) {
                finalValue += 3600 * hour;
                allZeros = false;
            }
            if (min != 0) {
                allZeros = false;
                finalValue += 60 * min;
            }

            // in seconds here; turned into minutes below once any day reaches a minute
            SubcolumnValue dayValue = new SubcolumnValue(finalValue + sec, getResources().getColor(R.color.light_blue_button_border));

            tempAxisValues.add(dayValue);

            chartValues.add(new Column(tempAxisValues)); //add axis to chart

        }

        Collections.reverse(chartValues);
        if (!allZeros) // "01:05:30" gives 65.5 minutes
            for (Column column : chartValues) column.getValues().get(0).setValue(column.getValues().get(0).getValue() / 60);

        // store the column data and whether the values are in seconds
        lockStateObj.policy = new ColumnChartData(chartValues);
        lockStateObj.locked = allZeros;
        return lockStateObj;
    }

    public static DetailsActivity getInstance() {
        return activeInstance;
    }

    /**
     * Reads the stored seconds for packageName on the day that lies the given number of days back
     * from today. The lookup key is year/month/date with Calendar.MONTH zero-based and no padding,
     * so the 7th of March gives a key of the form year/2/7, and it must match how rows were
     * written. A missing extra, a missing row or any exception gives "00:00:00".
     */
    private String getLockedTimeForDay(int day) {

        try {
            // Re-reads the intent on each call and overwrites the shared field with the extra.
            packageName = getIntent().getStringExtra(AppConstants.packageNameKey);
            if (packageName == null)
                return "00:00:00";

            Calendar cal = Calendar.getInstance();
            // Adding a negative day count crosses month and year boundaries, so offset 30 can fall
            // in the previous month.
            cal.add(Calendar.DAY_OF_YEAR, -day); // get date for specific day

            TimedValue timedValue = new TimedValue();
            timedValue.setValue(cal.get(Calendar.YEAR) + "/" + cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE));
            timedValue.setName(packageName);
            timedValue = dataManager.findUsage(timedValue);
            if (timedValue == null)
                return "00:00:00";

            // The stored value is a count of seconds: 3725 gives "1:2:5".
            long totalSeconds = timedValue.getTimestamp();
            // The division is done on longs before the widening to double, so minutes is already a
            // whole number.
            double minutes = (totalSeconds % 3600) / 60;
            double seconds = ((totalSeconds % 3600) % 60);

            return (totalSeconds / 3600) + ":" + String.valueOf((int) minutes) + ":" + String.valueOf((int) seconds);
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return "00:00:00";
    }

    /**
     * Asks UsageStatsManager for daily buckets from the requested day's local midnight to the next
     * midnight. It returns the foreground time of the first bucket whose package equals
     * packageName and whose time is not zero. Without usage-access permission, the query returns
     * no buckets and the result is "00:00:00".
     */
    private String getForegroundTimeForDay(int day) {

        // get the usage stats service
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

        // Get today
        Date today = new Date();

        // start of the range: the requested day's midnight
        Calendar dayStart = Calendar.getInstance();
        dayStart.setTime(today);
        // The query window is the requested calendar day, so the INTERVAL_DAILY bucket found is
        // that day's.
        dayStart.add(Calendar.DAY_OF_YEAR, -day);
        // Clearing the time fields pins the start to midnight, so each offset maps to one whole
        // calendar day.
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        Date startDate = dayStart.getTime();

        // end of the range: the next midnight
        Calendar dayEnd = Calendar.getInstance();
        dayEnd.setTime(startDate);
        dayEnd.add(Calendar.DAY_OF_YEAR, 1);
        Date endDate = dayEnd.getTime();
        // Get the daily app statistics in that range
        List<UsageStats> queryUsageStats = usageStatsManager
                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                        startDate.getTime(), endDate.getTime());

        // A null result is handled like an empty one and gives zero time.
        if (queryUsageStats == null)
            return "00:00:00";

        int size = queryUsageStats.size();
        if (size == 0)
            return "00:00:00";


        for (int i = 0; i < size; i++) {

            UsageStats appUsage = queryUsageStats.get(i);
            try {
                // formatElapsedTime takes seconds and gives "MM:SS" under an hour and "H:MM:SS"
                // from an hour up, so 3725 seconds gives "1:02:05". toEnglishDigits maps locale
                // digits to ASCII so that the split here and the Float.valueOf calls later work.
                String timeString = DateUtils.formatElapsedTime(appUsage.getTotalTimeInForeground() / 1000).toString();

                timeString = ParentalUtils.toEnglishDigits(timeString);
                if (appUsage.getPackageName().equals(packageName) && !timeString.equals("00:00") && !timeString.equals("00:00:00")) {
                    String[] timeArr = timeString.split(":");
                    String hour = "00";
                    String min = "00";
                    String sec = "00";


                    // Two fields mean minutes and seconds; filling hour with "00" keeps the
                    // three-field shape that buildChartValues splits.
                    if (timeArr.length == 2) {
                        min = timeArr[0];
                        sec = timeArr[1];

                    } else if (timeArr.length == 3) {
                        hour = timeArr[0];
                        min = timeArr[1];
                        sec = timeArr[2];

                    }
                    // Returns at the first match, so if several buckets hold the package, only the
                    // earliest in list order counts.
                    return hour + ":" + min + ":" + sec;

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return "00:00:00";
    }

    /**
     * Looks up every view and creates the database helper and data access; onCreate calls it right
     * after setContentView. An exception is only printed, which would leave the later fields null.
     */
    private void initViews() {
        try {


            // change status bar color
            Window window = getWindow();
            // Clearing the translucent flag and setting the bar-background flag lets
            // setStatusBarColor take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // finally change the color
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            }


            leftArrow = findViewById(R.id.leftArrow_imageView);
            rightArrow = findViewById(R.id.rightArrow_imageView);
            goBackIcon = findViewById(R.id.go_back_iv);
            gridView = findViewById(R.id.gridViewCustom);

            tabLayout = findViewById(R.id.tabs);
            tabContainer = findViewById(R.id.tab_linearLayout);
            emptyContainer = findViewById(R.id.empty_linearLayout);
            lockStateText = findViewById(R.id.lockState_textView);
            pageNameText = findViewById(R.id.page_name);

            viewPager = findViewById(R.id.viewpager);
            chartView = findViewById(R.id.chart);
            chartView.setOnValueTouchListener(new ChartValueTouchListener());

            //create instance of database helper
            dbHelper = new ParentalDatabaseHelper(getApplicationContext());

            // create data manager
            dataManager = new AppDataAccess(dbHelper, getApplicationContext());


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Builds seven schedule tabs from Saturday to Friday, each fragment made with the current
     * packageName, then loads the first stored profile for that package. With no profile, the
     * empty panel says the app is unblocked at all times. With a profile but no entries, the lock
     * mode picks the message. With entries, each entry's day gets a badge with the event count
     * from getCalendarEventsByPackageAndDay. Any exception is logged under this method's tag and
     * leaves the screen as far as it got.
     */
    private void setupViewPager(ViewPager viewPager, boolean isAppSelected) {
        try {
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(new SaturdayFragment(packageName), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.saturday));
            pagerAdapter.addFragment(new SundayFragment(packageName), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.sunday));
            pagerAdapter.addFragment(new MondayFragment(packageName), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.monday));
            pagerAdapter.addFragment(new TuesdayFragment(packageName), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.tuesday));
            pagerAdapter.addFragment(new WeekFragment(packageName), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.wednesday));
            pagerAdapter.addFragment(new ThursdayFragment(packageName), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.thursday));
            pagerAdapter.addFragment(new FridayFragment(packageName), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.friday));

            // Each call creates a new adapter, so a second call after a grid tap replaces all
            // seven fragments.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // position is the index of the leftmost page in view while scrolling, and it
                    // settles on the current page when the scroll stops.
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                }
            });
            // setupWithViewPager creates the tabs from the adapter titles, and it must run before
            // the badge loop below, which needs those tabs.
            tabLayout.setupWithViewPager(viewPager);

            if (!isAppSelected) {
                gridView.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.VISIBLE);
            }
            // packageName must be set here; a null name throws into the catch and is only logged.
            List<TimingProfile> profiles = dataManager.getAppList(packageName.toString());
            if (profiles != null) {
                // Only the first profile in the list is read.
                List<TimingProfile.TimingEntry> entries = profiles.get(0).getEntries();
                String lockMode = profiles.get(0).getLockMode();
                // With no schedule entries, the lock mode decides: 0 means
                // unblocked and 1 means blocked at all times. Any other value leaves the text
                // unchanged, and a non-numeric value throws into the catch.
                if (entries == null) {
                    tabContainer.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                    switch (Integer.valueOf(lockMode)) {
                        case 0: //unblock
                            lockStateText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.no_app_locked) +
                                    "\n" + ParentalUtils.getLocalizedString(getApplicationContext(), R.string.this_app_is_unblock) + " " + ParentalUtils.getLocalizedString(getApplicationContext(), R.string.all_times));
                            break;
                        case 1: // block
                            lockStateText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.no_app_locked) +
                                    "\n" + ParentalUtils.getLocalizedString(getApplicationContext(), R.string.this_app_is_block) + " " + ParentalUtils.getLocalizedString(getApplicationContext(), R.string.all_times));
                            break;
                    }
                } else {
                    tabContainer.setVisibility(View.VISIBLE);
                    emptyContainer.setVisibility(View.GONE);

                    // init badge views
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        // Every tab gets its custom view first, because the loop below looks up
                        // badge views inside it.
                        tabLayout.getTabAt(i).setCustomView(R.layout.badged_tab);

                    }

                    // Entry ids map to tabs in the order the fragments were added; an unknown id
                    // leaves tabPos at 0, the Saturday tab.
                    for (int i = 0; i < entries.size(); ++i) {
                        String day = entries.get(i).getId();

                        int tabPos = 0;
                        switch (day) {
                            case "SA": //SATURDAY
                                tabPos = 0;
                                break;
                            case "SU": //SUNDAY
                                tabPos = 1;
                                break;

                            case "MO": //MONDAY
                                tabPos = 2;
                                break;
                            case "TU": //TUESDAY
                                tabPos = 3;
                                break;
                            case "WE": //WEDNESDAY
                                tabPos = 4;
                                break;
                            case "TH": //THURSDAY
                                tabPos = 5;
                                break;
                            case "FR": //FRIDAY
                                tabPos = 6;
                                break;

                        }
                        TabLayout.Tab tab = tabLayout.getTabAt(tabPos);
                        // Tabs without a custom view are skipped, so their badges never show.
                        if (tab == null || tab.getCustomView() == null)
                            continue;
                        TextView txtBadge = tab.getCustomView().findViewById(R.id.badge);

                        if (txtBadge != null) {
                            int badgeCount = 0;
                            // The count is queried once per entry, so a day that appears in
                            // several entries is queried again and gets the same count.
                            List<TimingProfile.TimingEntry> dayEntries = dataManager.getCalendarEventsByPackageAndDay(packageName.toString(), day);
                            if (dayEntries != null)
                                badgeCount = dayEntries.size();
                            if (badgeCount > 0) {
                                // A LANGUAGE value of 1 shows ASCII digits, and any other value
                                // shows Persian digits, the same choice onResume makes for the
                                // locale.
                                txtBadge.setText(PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? ParentalUtils.toEnglishDigits(String.valueOf(badgeCount)) : ParentalUtils.toPersianDigits(String.valueOf(badgeCount)));

                            }
                        }
                        // The container is shown for every entry's day, even when the count is 0
                        // and no text was set.
                        View badgeContainer = tab.getCustomView().findViewById(R.id.badgeCotainer);
                        if (badgeContainer != null) badgeContainer.setVisibility(View.VISIBLE);

                    }

                }

                if (isAppSelected) {
                    profiles.get(0).getName();
                    BitmapUtils.decode(profiles.get(0).getIcon());

                }
            } else {
                // A null profile list means nothing is stored for this package.
                tabContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                lockStateText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.this_app_is_unblock) + " " + ParentalUtils.getLocalizedString(getApplicationContext(), R.string.all_times));

            }
        } catch (Exception e) {
            ExceptionLogger.logException("setupViewPager main activity", e);
        }
    }

    //get applications that user can take picture from
    public String getCameraPackageName() {
        // Takes the first activity that answers an image-capture intent under MATCH_DEFAULT_ONLY,
        // and returns null when there is none; onCreate stores that result in packageName.
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            ResolveInfo info = resolveInfos.get(0);
            return info.activityInfo.packageName;
        }
        return null;
    }

    /**
     * Puts 0 into the report_item title format and shows the no-app-locked message; the onCreate
     * paths then overwrite these texts.
     */
    public void showDefaultTexts() {
        try {
            pageNameText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.report_item, 0));
            lockStateText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.no_app_locked));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The superclass handler runs first, then clearing activeInstance and finish, so getInstance
     * returns null afterwards.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            activeInstance = null;
            this.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Set before the layout is built, so getInstance already returns this screen during
            // setup.
            activeInstance = this;
            this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            setContentView(R.layout.activity_details);
            // initViews must run before any use of dataManager or the view fields below.
            initViews();

            //set default values for texts
            showDefaultTexts();


            // get package name of the user selected
            packageName = getIntent().getStringExtra(AppConstants.packageNameKey);
            // With no package in the intent, every stored app is shown in the grid; a null list
            // hides the grid and chart and says nothing is locked.
            if (packageName == null) {
                List<TimingProfile> list = dataManager.getAppList(null);
                if (list == null) {
                    gridView.setVisibility(View.GONE);
                    lockStateText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.no_app_locked) +
                            "\n" + ParentalUtils.getLocalizedString(getApplicationContext(), R.string.this_app_is_unblock) + " " + ParentalUtils.getLocalizedString(getApplicationContext(), R.string.all_times));

                    chartView.setVisibility(View.GONE);

                } else {
                    gridView.setVisibility(View.VISIBLE);
                    AppGridAdapter adapter = new AppGridAdapter(this, list, false);
                    gridView.setAdapter(adapter);

                }
                // The schedule tabs never show in this branch; only the empty panel does.
                tabContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                pageNameText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.report_item, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.nav_apps)));

            } else {

                // The chart is hidden in this branch, although loadChart still fills it.
                chartView.setVisibility(View.GONE);
                // The pager is built with the intent's id before 10001 is swapped for the camera
                // package, so the schedule tabs use the id.
                setupViewPager(viewPager, false);

                // Ids 10005, 10004 and 10002 chart locked time from the database through
                // loadChart(false); 10001 and 10003 chart foreground time from usage stats.
                if (packageName.equals(String.valueOf(10005))) {

                    //set name
                    pageNameText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.report_item, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.bluetooth)));
                    loadChart(false);

                }
                if (packageName.equals(String.valueOf(10004))) {

                    //set name
                    pageNameText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.report_item, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.data)));
                    loadChart(false);

                }
                if (packageName.equals(String.valueOf(10002))) {

                    //set name
                    pageNameText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.report_item, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.wifi)));
                    loadChart(false);

                }
                if (packageName.equals(String.valueOf(10001))) {
                    //set name
                    pageNameText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.report_item, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.camera)));


                    // use the package of the default camera app
                    packageName = getCameraPackageName();
                    // Foreground time is then looked up under the camera app's package, not under
                    // 10001.
                    loadChart(true);
                }
                // The camera lookup above gives null when no app takes pictures.
                if (String.valueOf(10003).equals(packageName)) {
                    //set name
                    pageNameText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.report_item, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.nav_apps)));
                    loadChart(true);
                }


            }

            // Only tabs whose custom view holds android.R.id.text1 are recolored: avatar4 when
            // selected and colorPrimaryDark when not.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    if (tab == null) return;
                    try {


                        if (tab.getCustomView() == null) return;
                        TextView text = tab.getCustomView().findViewById(android.R.id.text1);
                        if (text == null) return;
                        text.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab == null) return;
                    try {


                        if (tab.getCustomView() == null) return;
                        TextView text = tab.getCustomView().findViewById(android.R.id.text1);
                        if (text == null) return;
                        text.setTextColor(getResources().getColor(R.color.avatar4));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Reads the tapped app's package from the item's tag. It rebuilds the pager with
            // isAppSelected true so the grid stays visible, fills the chart from usage stats and
            // then hides the chart.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    FrameLayout layout = view.findViewById(R.id.pkn_linearLayout);
                    packageName = layout.getTag().toString();
                    setupViewPager(viewPager, true);
                    loadChart(true);
                    chartView.setVisibility(View.GONE);
                }
            });
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setCurrentItem clamps an index past either end to the first or last page, so
                    // repeated taps stop at the edge.
                    viewPager.setCurrentItem(currentPage + 1, true);
                }
            });
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(currentPage - 1, true);

                }
            });

            goBackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the handle here makes getInstance return null whenever the screen is not in the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            this.activeInstance = null;


        } catch (Exception ex) {
            ExceptionLogger.logException("onPause", ex);
        }
    }

    /**
     * Sets the in-progress flag, runs the auto-lock check with this screen, then applies the saved
     * language: 1 gives en and any other value gives fa. A locale failure is caught on its own and
     * does not reach the outer handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            this.activeInstance = this;
            ParentalUtils.isInProgress = true;
            new LockController().checkAutoLock(getApplicationContext(), this, false);

            try {
                LocaleSwitcher.setAppLocale(this,
                        PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? "en" : "fa");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Installed in initViews; all three callbacks are empty, so touching a column or point does
     * nothing.
     */
    private class ChartValueTouchListener implements ComboLineColumnChartOnValueSelectListener {

        @Override
        public void onPointValueSelected(int lineIndex, int pointIndex, PointValue value) {

        }

        @Override
        public void onValueDeselected() {
        }

        @Override
        public void onColumnValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {

        }
    }

    /**
     * Holds fragments and their titles in two lists that addFragment keeps in step, so index i
     * names the same page in both. The page count is the fragment count, and an index out of range
     * is logged and gives null.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);

        }

        @Override
        public int getCount() {
            try {

                return fragments.size();
            } catch (Exception ex) {
                ExceptionLogger.logException(null, ex);
            }

            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            try {
                return titles.get(position);

            } catch (Exception ex) {
                ExceptionLogger.logException(null, ex);
            }

            return null;
        }

        @Override
        public Fragment getItem(int i) {
            try {
                return fragments.get(i);

            } catch (Exception ex) {
                ExceptionLogger.logException(null, ex);
            }

            return null;
        }


        /**
         * The order of calls sets the tab order; setupViewPager adds Saturday first, which matches
         * the tab positions used for badges.
         */
        public void addFragment(Fragment fragment, String title) {
            try {

                fragments.add(fragment);
                titles.add(title);

            } catch (Exception ex) {
                ExceptionLogger.logException(null, ex);
            }
        }
    }
}
