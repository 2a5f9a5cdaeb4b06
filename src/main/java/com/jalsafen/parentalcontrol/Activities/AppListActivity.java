/*
 * Shows the apps stored in the local database as numbered pages, lets the user search them, pick
 * which apps get a time limit, and saves that choice to the current profile. onCreate runs
 * initViews, then showShowcase, then populateTabs, which calls loadPageCount to query the apps and
 * count the pages and then builds one numbered tab per page, and then setupPager, which builds a
 * TabPagerAdapter sized from the tab count. populateTabs must therefore always run before
 * setupPager. Search, the arrows, select-all and onResume all change shared fields (searchQuery,
 * searching, showAll, filterType, currentPage, selectedApps, deselectedApps) and then repeat that
 * rebuild. The save button turns selectedApps and deselectedApps into database writes and closes
 * the screen.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabPagerAdapter;
import app.adapter.AppTypeAdapter;
import app.applist.AnalyticsTracker;
import app.applist.LockController;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.AppRule;
import app.model.TimingProfile;

import com.jalsafen.parentalcontrol.Dialogs.LoadingDialog;
import com.jalsafen.parentalcontrol.Libraries.showcase.view.ShowcaseDialog;
import com.jalsafen.parentalcontrol.Libraries.showcase.view.ShowcaseTarget;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.Communication;
import com.jalsafen.parentalcontrol.Services.SocketService;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener only for the showcase buttons: the showcase dialog built in
 * showShowcase is given this activity as its click listener.
 */
public class AppListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate and again in onResume, and cleared in onBackPressed when the screen is left;
     * getInstance returns it, and the select-all handler passes it to LoadingDialog.show.
     */
    public static AppListActivity instance;
    public CheckBox selectAllCheckBox;
    public LinearLayout searchLayout;
    private ShowcaseDialog showcase;
    private int showcaseStep = 0;
    public LinearLayout headerLayout;
    private TabPagerAdapter pagerAdapter;
    public EditText searchEditText;
    /**
     * onCreate fills this with the labels of the user's existing timing rules, while select-all
     * fills it with TimingProfile.getId values; on save each entry is passed to saveTiming.
     */
    public List<String> selectedApps = new ArrayList<>();
    /**
     * On save, each entry here has its timing row deleted for the current user; select-all fills
     * this list and empties selectedApps when it is unchecked.
     */
    public List<String> deselectedApps = new ArrayList<>();
    public LinearLayout emptyLayout;
    public AppDataAccess database;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Spinner index used as the type filter for queryApps; onCreate derives it from
     * ParentalUtils.retryCounter (0, 1 or 2).
     */
    public int filterType = 0;
    public boolean searching = false;
    /**
     * When true, loadPageCount counts pages from the fetched list instead of calling countApps;
     * both arrow buttons reset it to false.
     */
    public boolean showAll = false;
    public boolean searchVisible = false;
    public String searchQuery = null;
    public List<TimingProfile> currentApps;
    RelativeLayout wizardLayout;
    ImageView searchIcon;
    Spinner appTypeSpinner;
    ImageView spinnerIcon;
    ImageView leftArrow;
    ImageView rightArrow;
    TextView emptyListText;
    private ParentalDatabaseHelper dbHelper;
    String currentLanguage;
    LinearLayout appListLayout;
    FrameLayout backgroundIconLayout;
    TextView pageNameText;
    Button userDaysButton;
    List<TimingProfile> allApps;
    /**
     * Updated by the search-bar animation listener when an animation ends and cleared at once by
     * close_searchBar and onBackPressed; onBackPressed reads it to decide whether back closes the
     * search or leaves the screen.
     */
    boolean searchBarOpen = false;
    /**
     * Static, so other code can ask for a rebuild; onResume clears it and rebuilds the tabs and
     * pager once, keeping the current page and search state.
     */
    public static boolean needsReload = false;
    /**
     * Zero-based index of the selected tab; onTabSelected writes it, and the arrows and search
     * handlers change it before calling selectTab.
     */
    public int currentPage = 0;
    boolean wizardDismissed;

    /**
     * Rebuilds the spinner adapter on each onResume with a single localized entry, then restores
     * filterType as the selection.
     */
    private void setupSpinner() {
        try {

            ArrayList<String[]> items = new ArrayList<>();
            // The value read here is not stored; the language is applied in onResume.
            PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
            // When getAppStatusCounts returns null the method returns before setting any adapter,
            // so the spinner keeps whatever adapter it already had.
            if (database.getAppStatusCounts() == null)
                return;


            // Each item is a two-element array of label and value, the form handed to
            // AppTypeAdapter below.
            items.add(new String[]{ParentalUtils.getLocalizedString(getApplicationContext(), R.string.using_time), "0"});


            AppTypeAdapter appTypeAdapter = new AppTypeAdapter(this, R.layout.app_cateroty_spinner, R.id.appType_textView,
                    items);

            appTypeSpinner.setAdapter(appTypeAdapter);
            appTypeSpinner.setSelection(filterType);

        } catch (Exception e) {
            ExceptionLogger.logException("appTypeSpinner", e);
        }
    }


    public static AppListActivity getInstance() {
        return instance;
    }

    /**
     * Returns to the unfiltered list on its first page. The order matters: populateTabs rebuilds
     * the tabs, setupPager sizes a new adapter from their count, and selectTab then moves to page
     * 0.
     */
    private void resetAppList() {
        try {

            searchQuery = null;
            searching = false;
            currentPage = 0;
            populateTabs(currentPage, filterType, searchQuery, searching);
            setupPager();
            selectTab(currentPage);

        } catch (Exception ex) {
            ExceptionLogger.logException("resetAppListAfterCloseSearch", ex);
        }
    }


    /**
     * Sets the same alpha on every given view; on API levels below HONEYCOMB nothing changes.
     */
    private void setViewsAlpha(float alpha, View... views) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                for (View v : views) {
                    v.setAlpha(alpha);
                }
            }

        } catch (Exception e) {

            ExceptionLogger.logException("", e);
        }
    }


    /**
     * Draws the showcase page for the current showcaseStep, which onClick changes before calling
     * this again. It returns at once once the preference flag is set, so a finished wizard never
     * shows again.
     */
    private void showShowcase() {
        try {

            wizardDismissed = PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_APP_LIST_WIZARD");
            if (wizardDismissed)
                return;


            wizardLayout.setVisibility(View.VISIBLE);
            ShowcaseDialog.active = true;
            ShowcaseDialog.setHideOnTouch(false);
            // The dialog is built once and reused, so later steps only change its text, buttons
            // and target.
            if (showcase == null) {
                showcase = new ShowcaseDialog.ShowcaseBuilder(this, true)
                        .setTarget(new ShowcaseTarget(appListLayout))
                        .setOnClickListener(this)
                        .build();
            }

            // Steps 0-2 show the wizard pages, step 3 closes it for good
            switch (showcaseStep) {
                case 0:
                    showcase.showButtons();
                    showcase.hidePreviousButton();
                    showcase.setCenterTextADrawer(false);
                    showcase.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.uninstall));
                    showcase.setShowcaseTarget(new ShowcaseTarget(appListLayout), true,
                            false);
                    showcase.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.showcase_app_list_delete));
                    showcase.setButtonText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next));
                    break;
                case 1:
                    showcase.showButtons();
                    showcase.setCenterTextADrawer(false);
                    showcase.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_list));
                    showcase.setShowcaseTarget(new ShowcaseTarget(appListLayout), true,
                            false);
                    showcase.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.showcase_app_list));
                    showcase.showPreviousButton();
                    showcase.setButtonText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next));
                    break;
                case 2:
                    showcase.setCenterTextADrawer(false);
                    showcase.hideCloseButton();
                    showcase.showPreviousButton();
                    showcase.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.usageStatus_apps));
                    // Step 2 points at the spinner rather than the list layout.
                    showcase.setShowcaseTarget(new ShowcaseTarget(appTypeSpinner), true,
                            false);
                    showcase.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.showcase_usage_time_content));
                    showcase.setButtonText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next));
                    break;
                case 3:
                    // The flag is saved before hiding, so later calls, including the one in the
                    // next onCreate, return at the early check above.
                    PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_APP_LIST_WIZARD", true);
                    showcase.hide();
                    wizardLayout.setVisibility(View.GONE);
                    setViewsAlpha(1f, appTypeSpinner);
                    break;
            }

            // Runs after every step, including step 3 after the dialog is hidden.
            showcase.setBlocksTouches(true);

        } catch (Exception e) {

            ExceptionLogger.logException("setShowCase", e);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Loads one page of apps into currentApps and returns how many tabs are needed, showing either
     * the list or the empty layout. It returns 0 when the query is empty, null or throws.
     */
    public int loadPageCount(int page, int type, String searchQuery, boolean searching) {
        int tabCount = 0;
        try {
            // 20 apps per page
            currentApps = database.queryApps(type, searchQuery, searching, page * 20);

            // A null or empty result hides the list and shows the empty layout, and the tab count
            // stays 0.
            if (currentApps != null && currentApps.size() != 0) {
                emptyLayout.setVisibility(View.GONE);
                appListLayout.setVisibility(View.VISIBLE);
                backgroundIconLayout.setVisibility(View.VISIBLE);

                // While searching or in showAll mode the count comes from the size of the list
                // just fetched; otherwise countApps(true) gives the total. Example: 45 apps give
                // 45 / 20 = 2 full pages plus a remainder of 5, so 3 tabs.
                if (searching || showAll) {
                    int appsPerPage = 20;
                    int appCount = currentApps.size();
                    tabCount = (appCount / appsPerPage);
                    if (appCount % appsPerPage > 0) {
                        tabCount++;
                    }
                } else {

                    int filteredCount = database.countApps(true);
                    int appsPerPage = 20;
                    int appCount = filteredCount;
                    tabCount = (appCount / appsPerPage);
                    if (appCount % appsPerPage > 0) {
                        tabCount++;
                    }
                }

            } else {
                appListLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                backgroundIconLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tabCount;
    }


    /**
     * onCreate calls this before the TextWatcher is attached, so setting the search field text
     * here does not start a search.
     */
    public void updateLabels() {
        try {

            pageNameText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.page_appList));
            searchEditText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.search));
            emptyListText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.list_empty));
            searchEditText.setHint(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.search));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Selecting a tab fires onTabSelected from populateTabs, which sets currentPage and moves the
     * ViewPager to match.
     */
    public void selectTab(int index) {
        try {

            if (tabLayout == null) return;
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            tabLayout.selectTab(tab, true);

        } catch (Exception ex) {

            ExceptionLogger.logException("selectPage", ex);
        }
    }

    /**
     * Must run before anything else touches the views or database, since every other method uses
     * the fields set here. If it throws, the exception is logged and the later fields stay null.
     */
    public void initViews() {
        try {

            setContentView(R.layout.activity_app_list);

            // Keeps the keyboard hidden when the screen opens, even though the layout has an
            // EditText.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            }

            dbHelper = new ParentalDatabaseHelper(getApplicationContext());

            // The single AppDataAccess instance that every query and save in this activity goes
            // through.
            database = new AppDataAccess(dbHelper, getApplicationContext());

            selectAllCheckBox = findViewById(R.id.selectAll_checkBox);
            userDaysButton = findViewById(R.id.userDays_btn);
            pageNameText = findViewById(R.id.page_name);
            emptyListText = findViewById(R.id.list_empty_textView);
            backgroundIconLayout = findViewById(R.id.backgroundIcon_frameLayout);
            wizardLayout = findViewById(R.id.lockPage_relativeLayout);
            emptyLayout = findViewById(R.id.appListEmpty_linearLayout);
            searchLayout = findViewById(R.id.search_linearLayout);
            searchIcon = findViewById(R.id.search_imageView);
            headerLayout = findViewById(R.id.header_linearLayout);
            searchEditText = findViewById(R.id.search_editText);
            appListLayout = findViewById(R.id.appList_linaerLayout);
            leftArrow = findViewById(R.id.leftArrow_imageView);
            rightArrow = findViewById(R.id.rightArrow_imageView);

            // Both arrows start hidden; populateTabs shows them only when there are at least four
            // pages.
            rightArrow.setVisibility(View.INVISIBLE);
            leftArrow.setVisibility(View.INVISIBLE);

            searchEditText.clearFocus();

            appTypeSpinner = findViewById(R.id.spinner);
            spinnerIcon = findViewById(R.id.spinner_imageView);
            viewPager = findViewById(R.id.viewPager);
            tabLayout = findViewById(R.id.tabLayout);

            // Starts SocketService through the helper if it is not already running.
            ParentalUtils.startServiceIfNotRunning(SocketService.class, getApplicationContext());

        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }

    /**
     * Builds a new adapter from the current tab count, so it has to follow populateTabs. Old page
     * listeners are removed first so that repeated rebuilds do not stack listeners on the
     * ViewPager.
     */
    public void setupPager() {
        try {

            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(pagerAdapter);
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Closes the search bar, restores the full list and hides the keyboard; v only supplies the
     * window token for hiding the keyboard.
     */
    public void close_searchBar(View v) {
        try {

            searchBarOpen = false;
            // Called with a negative start and shouldClose true, so the header slides from -height
            // back to 0 and the search layout from height back to 0.
            animateSearchBar(-searchLayout.getMeasuredHeight(), 0, 400, true);
            resetAppList();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        } catch (Exception e) {
            ExceptionLogger.logException("close_searchBar", e);
        }
    }


    /**
     * Clears the tab strip and adds one numbered tab per page, highlighting the tab whose index
     * equals page. It then attaches a fresh selection listener and sets the tab mode by page
     * count.
     */
    public void populateTabs(int page, int type, String searchQuery, boolean searching) {
        try {

            // Kept in its own try so that a failure while removing tabs still lets the rebuild go
            // on.
            try {
                tabLayout.removeAllTabs();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Also refreshes currentApps and the empty/list visibility as a side effect.
            int tabCount = loadPageCount(page, type, searchQuery, searching);

            for (int i = 0; i < tabCount; i++) {

                String pageNo = "";

                int page_i = i + 1;
                pageNo = String.valueOf(page_i);
                // Labels are 1-based: the tab at index 0 shows "1", written in Persian digits when
                // the app language is Persian and in English digits otherwise.
                if (ParentalUtils.isPersian(getApplicationContext())) {

                    pageNo = ParentalUtils.toPersianDigits(pageNo);
                } else
                    pageNo = ParentalUtils.toEnglishDigits(pageNo);

                tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.badged_tab_app));

                // All tabs were removed above, so the tab just added is always at index i.
                TabLayout.Tab tab = tabLayout.getTabAt(i);

                if (tab != null && tab.getCustomView() != null) {
                    TextView badge = tab.getCustomView().findViewById(R.id.badge);
                    if (badge != null)
                        badge.setText(pageNo);


                    View badgeContainer = tab.getCustomView().findViewById(R.id.badgeCotainer);

                    if (badgeContainer != null) {
                        badgeContainer.setVisibility(View.VISIBLE);

                        // The active tab gets the highlighted background at scale 1.13 and the
                        // others a gray circle at 0.9; with page 0, only the first badge is
                        // enlarged.
                        if (tab.getPosition() == page) {
                            badgeContainer.setBackgroundResource(R.drawable.notifications_background);
                            badgeContainer.setScaleX(1.13f);
                            badgeContainer.setScaleY(1.13f);
                        } else {
                            badgeContainer.setBackgroundResource(R.drawable.lightgray_circle);
                            badgeContainer.setScaleX(0.9f);
                            badgeContainer.setScaleY(0.9f);
                        }
                    }
                }
            }

            // Removing earlier listeners first keeps one listener per rebuild, so a selection is
            // not handled more than once.
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    View badgeContainer = tab.getCustomView().findViewById(R.id.badgeCotainer);

                    if (badgeContainer != null) {
                        badgeContainer.setVisibility(View.VISIBLE);
                        badgeContainer.setBackgroundResource(R.drawable.lightgray_circle);
                        badgeContainer.setScaleX(0.9f);
                        badgeContainer.setScaleY(0.9f);
                    }
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Keeps currentPage in step with taps on the tab strip, then moves the
                    // ViewPager to the same index.
                    currentPage = tab.getPosition();
                    View badgeContainer = tab.getCustomView().findViewById(R.id.badgeCotainer);
                    if (badgeContainer != null) {
                        badgeContainer.setVisibility(View.VISIBLE);
                        badgeContainer.setBackgroundResource(R.drawable.notifications_background);
                        badgeContainer.setScaleX(1.13f);
                        badgeContainer.setScaleY(1.13f);
                    }
                    viewPager.setCurrentItem(currentPage, true);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // With four or more pages the tabs scroll and the arrows appear; with 1 to 3 the tabs
            // share the width and the arrows stay hidden.
            if (tabCount >= 4) {
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.VISIBLE);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                rightArrow.setVisibility(View.INVISIBLE);
                leftArrow.setVisibility(View.INVISIBLE);

            }
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

    /**
     * Slides the header and the search layout together. The header moves from initPosition to
     * -hidePosition, and the search layout from base to hidePosition, where base is -initPosition
     * when closing. Opening with (0, h) moves the header 0 to -h and the search layout 0 to h.
     * Closing with (-h, 0) moves the header -h to 0 and the search layout h to 0.
     */
    public boolean animateSearchBar(final int initPosition, final int hidePosition, int duration, final boolean shouldClose) {
        try {

            ObjectAnimator animX = ObjectAnimator.ofFloat(headerLayout,
                    "translationY", initPosition, -hidePosition);
            animX.setDuration(duration);
            animX.start();

            int base;

            if (shouldClose)
                base = -initPosition;
            else
                base = initPosition;


            // Only this animator carries the listener that updates searchBarOpen.
            ObjectAnimator animX1 = ObjectAnimator.ofFloat(searchLayout, "translationY", base, hidePosition);
            animX1.setDuration(duration);
            animX1.start();

            animX1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // searchBarOpen changes only when the animation finishes, not when it starts.
                    if (shouldClose)
                        searchBarOpen = false;
                    else
                        searchBarOpen = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Returns searchBarOpen as it was at call time, before the listener above runs at the
            // end of the animation.
            return searchBarOpen;

        } catch (Exception ex) {
            ExceptionLogger.logException("startAnimateLogLoc", ex);
            return false;
        }
    }

    /**
     * Takes a View so it can be used as a click handler; it only forwards to onBackPressed.
     */
    public void goback(View view) {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The first back press with the search bar open only closes it and resets the list;
            // the screen is left only when the bar is already closed.
            if (searchBarOpen) {
                searchBarOpen = false;
                animateSearchBar(-searchLayout.getMeasuredHeight(), 0, 400, true);
                resetAppList();
            } else {
                // The static reference is cleared only when leaving; the rebuilt pages of a reset
                // list read it. onResume sets it again.
                instance = null;
                super.onBackPressed();
                // Resetting the counter makes the next onCreate select spinner item 0 and filter
                // type 0.
                ParentalUtils.retryCounter = 0;
                finish();
            }
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {


            // Next moves one step forward; Previous at step 0 is ignored; Close jumps to step 3,
            // which ends the wizard. Any other view returns without redrawing.
            switch (v.getId()) {
                case R.id.showcaseNext_button:
                    showcaseStep++;
                    break;
                case R.id.showcasePrevious_button:
                    if (showcaseStep == 0) {
                        return;
                    }
                    showcaseStep--;
                    break;
                case R.id.showcaseClose_button:
                    showcaseStep = 3;
                    break;
                default:
                    return;
            }
            showShowcase();

        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews, so the static instance is available while the screen is built.
        instance = this;

        try {

            initViews();

            showShowcase();

            // Must come before setupPager, which sizes its adapter from the tab count made here.
            populateTabs(currentPage, filterType, searchQuery, searching);

            // Seeds selectedApps with the labels of the apps that already have timing rules for
            // the current user, so saving without changes writes them back.
            List<AppRule> apps = database.getTimingAppsForUser(ParentalUtils.dataStore.getUserId(), null);
            if (apps != null) {
                for (AppRule t : apps)
                    selectedApps.add(t.getLabel());
            }

            setupPager();

            // retryCounter drives both the spinner selection and, for the values 0 to 2,
            // filterType; any other value leaves filterType as it was.
            appTypeSpinner.setSelection(ParentalUtils.retryCounter);

            if (ParentalUtils.retryCounter == 0)
                filterType = 0;
            else if (ParentalUtils.retryCounter == 1)
                filterType = 1;
            else if (ParentalUtils.retryCounter == 2)
                filterType = 2;


            updateLabels();

            // Flips searchVisible and clears the search text, then always runs the opening
            // animation using the search layout's measured height; if the clear changes the text,
            // the watcher below rebuilds the unfiltered list.
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int hideHeight = 0;

                        if (searchVisible)
                            searchVisible = false;
                        else
                            searchVisible = true;

                        searchEditText.setText("");

                        hideHeight = searchLayout.getMeasuredHeight();
                        animateSearchBar(0, hideHeight, 400, false);

                    } catch (Exception ex) {
                        ExceptionLogger.logException("", ex);
                    }
                }
            });

            userDaysButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The save button does nothing but show a message until at least one app has
                    // been selected or deselected.
                    if (selectedApps.size() == 0 && deselectedApps.size() == 0) {
                        Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.select_item_app), Toast.LENGTH_LONG).show();
                    } else {
                        // Deletions run before the inserts below, so an app in both lists ends
                        // with a saved timing row.
                        for (int i = 0; i < deselectedApps.size(); i++)
                            database.deleteTimingByUserApp(ParentalUtils.dataStore.getUserId(), deselectedApps.get(i));

                        // A deletion record is written only when the change is purely removals.
                        if (selectedApps.size() == 0 && deselectedApps.size() > 0)
                            database.insertDeletedRecord("timingApps", deselectedApps.toString());


                        // Each selected app is saved for the current profile with the chosen
                        // time limit and zeroed counters.
                        for (int i = 0; i < selectedApps.size(); i++) {
                            // Each selected app is saved with the profile's current time limit and
                            // the value "0" for the three fields after it.
                            database.saveTiming(selectedApps.get(i), ParentalUtils.dataStore.getUserId(), String.valueOf(ParentalUtils.dataStore.getTimeLimit()), "0", "0", "0", "");
                        }

                        int timingTemplateid = 10003;
                        // Stores one usage-timing row with the profile's time limit, user id and
                        // limit period.
                        database.saveUsageTiming(String.valueOf(timingTemplateid), String.valueOf(ParentalUtils.dataStore.getTimeLimit()), "0", ParentalUtils.dataStore.getUserId(), String.valueOf(ParentalUtils.dataStore.getLimitPeriod()), "0");
                        // the profile's apps are now blocked by their rules (LockController.checkAppBlock)
                        ParentalUtils.dataStore.setBlockByRule(1);
                        database.saveProfile(ParentalUtils.dataStore, false, false, true);
                        Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.ok_db_profile), Toast.LENGTH_LONG).show();


                        // Resets the helper's failure counter and turns blocking on before the
                        // screen closes.
                        ParentalUtils.failureCount = 0;
                        ParentalUtils.blockActive = true;

                        if (AnalyticsTracker.getInstance() != null) {
                            AnalyticsTracker.getInstance().track("AA");
                        }
                        finish();
                    }
                }
            });

            // getApps supplies both the select-all lists and this check: the box starts checked
            // when the count of existing rules equals the count of all apps.
            allApps = database.getApps();

            if (selectedApps.size() == allApps.size())
                selectAllCheckBox.setChecked(true);

            selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final LoadingDialog loadingDialog = new LoadingDialog();
                    loadingDialog.show(AppListActivity.instance);
                    // The list change runs 500 ms later on the main looper, which gives the
                    // loading dialog time to appear first. The dialog is closed at 2000 ms whether
                    // or not the work has finished, unless the screen is gone by then.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // The checkbox is read when this runs, 500 ms after the
                                        // click, so its state at that moment decides the outcome.
                                        if (selectAllCheckBox.isChecked()) {

                                            // Checking select-all empties the deselected list and
                                            // puts every package in the selected one, once.
                                            // Unchecking does the reverse, so the two lists are
                                            // never both filled by this action.
                                            deselectedApps.clear();
                                            selectedApps.clear();

                                            if (allApps != null) {
                                                for (TimingProfile listedApp : allApps) {

                                                    String packageName = listedApp.getId();

                                                    selectedApps.add(packageName);
                                                }
                                            }
                                        } else {

                                            selectedApps.clear();

                                            if (allApps != null) {
                                                for (TimingProfile listedApp : allApps) {

                                                    String packageName = listedApp.getId();

                                                    deselectedApps.add(packageName);
                                                }
                                            }
                                        }

                                        // Rebuilds the pager without rebuilding the tabs, so the
                                        // pages are recreated against the updated lists.
                                        setupPager();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 500);

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The dismiss is skipped if the activity was destroyed during
                                    // the 2000 ms.
                                    if (!isDestroyed())
                                        loadingDialog.dialog.dismiss();
                                }
                            });
                        }
                    }, 2000);
                }
            });

            // Every text change rebuilds the tabs and pager from page 0: a non-empty query
            // searches with it, and empty text returns to the unfiltered list.
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {

                        String query = searchEditText.getText().toString();
                        if (!query.equals("")) {
                            searchQuery = query;
                            searching = true;
                            currentPage = 0;
                            populateTabs(0, filterType, query, true);
                            setupPager();
                            selectTab(currentPage);
                        } else {
                            searchQuery = null;
                            searching = false;
                            currentPage = 0;
                            populateTabs(0, filterType, null, false);
                            setupPager();
                            selectTab(currentPage);
                        }
                    } catch (Exception ex) {
                        ExceptionLogger.logException("", ex);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            spinnerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens UsageStatsActivity in a new task.
                    Intent intent = new Intent(AppListActivity.this, UsageStatsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });


            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back one page, stopping at 0, and clears searching and showAll, so the
                    // next loadPageCount counts with countApps.
                    if (currentPage > 0)
                        currentPage--;
                    else
                        currentPage = 0;
                    searching = false;
                    showAll = false;
                    selectTab(currentPage);
                }
            });

            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Holds the tab count, not the last index. Example: with 3 tabs on page 2,
                    // currentPage becomes 3, which is not below 3, so it goes back to 2.
                    int lastPageIndex = tabLayout.getTabCount();

                    currentPage++;
                    if (currentPage >= lastPageIndex)
                        currentPage--;
                    searching = false;
                    showAll = false;
                    selectTab(currentPage);
                }
            });

            // Starts the Communication service with the action string "22".
            Intent serviceIntent = new Intent(getApplicationContext(), Communication.class);
            serviceIntent.setAction(String.valueOf(22));
            startService(serviceIntent);


        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }

    /**
     * On each resume it runs the auto-lock check, applies the saved language, refreshes the static
     * instance, rebuilds the list if needsReload is set, and refreshes the spinner.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            // Sets the shared checking flag to true before the auto-lock check runs.
            ParentalUtils.checking = true;
            LockController lockController = new LockController();
            lockController.checkAutoLock(getApplicationContext(), this, false);

            try {
                int languageInt = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
                String languageToLoad = "fa";
                // A saved language of 1 selects English; any other value, including a missing one,
                // selects Persian.
                if (languageInt == 1) {
                    languageToLoad = "en";

                }
                LocaleSwitcher.setAppLocale(this, languageToLoad);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Read after the locale is switched, so it holds the display name of the language just
            // applied.
            currentLanguage = Locale.getDefault().getDisplayLanguage().toString();

            // Set again here because onBackPressed clears the static instance.
            instance = this;

            if (needsReload) {
                needsReload = false;
                populateTabs(currentPage, filterType, searchQuery, searching);
                setupPager();
                selectTab(currentPage);
            }

            this.setupSpinner();

        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }
}
