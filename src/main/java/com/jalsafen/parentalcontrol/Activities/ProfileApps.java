/*
 * Lets the user choose which apps belong to the current profile, showing them 20 to a page in a
 * grid under numbered tabs. setupPages calls loadAndCountPages to load one page and count the
 * tabs. It then attaches a tab listener that reloads the grid from the database whenever a tab is
 * chosen. Arrows and swipes change currentPage through selectPage, which clamps it. The select-all
 * box rewrites selectedPackages and deselectedPackages, and the confirm button turns them into
 * deletions and saves for the user in ParentalUtils.dataStore before closing the screen.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.AppListAdapter;
import app.applist.AnalyticsTracker;
import app.applist.LockController;
import app.applist.SwipeListener;
import app.constants.ParentalUtils;
import app.logging.ExceptionLogger;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.AppRule;
import app.model.TimingProfile;

import com.jalsafen.parentalcontrol.Dialogs.LoadingDialog;
import com.jalsafen.parentalcontrol.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ProfileApps extends AppCompatActivity {

    /**
     * Set in onCreate and onResume and set to null in onPause and onBackPressed, so getInstance
     * returns null while the screen is paused or gone; the select-all dialog is shown on it.
     */
    private static ProfileApps instance;
    GridView appGridView;
    ProgressBar loadingBar;
    /**
     * Every app from getApps, loaded once in onCreate; the select-all box and the all-checked test
     * work on this full list, not on the current page.
     */
    List<TimingProfile> allApps;
    AppListAdapter appAdapter;
    ImageView rightArrow;
    ImageView leftArrow;
    LinearLayout appListLayout;
    LinearLayout backLayout;
    public LinearLayout emptyLayout;
    FrameLayout backgroundFrame;
    Button confirmButton;
    /**
     * Zero-based index of the selected tab; each tab covers 20 apps, so page 2 starts at offset
     * 40.
     */
    public int currentPage = 0;
    public boolean reverseOrder = false;
    public AppDataAccess dbManager;
    private TabLayout pageTabs;
    private ParentalDatabaseHelper dbHelper;
    /**
     * Apps of the page last loaded by loadAndCountPages; onCreate and onResume build the grid
     * adapter from it.
     */
    public List<TimingProfile> currentApps;
    public CheckBox selectAllBox;
    /**
     * App ids that confirm saves for the profile; seeded in onCreate from the user's existing
     * rules and rewritten by the select-all box.
     */
    public List<String> selectedPackages = new ArrayList<>();
    /**
     * App ids whose timing rows confirm deletes; filled only by unchecking select-all and never
     * cleared, so each further uncheck appends every id again.
     */
    public List<String> deselectedPackages = new ArrayList<>();
    public String filterText = null;
    public static ProfileApps getInstance() {
        return instance;
    }

    /**
     * Loads the page at offset pageNumber * 20 into currentApps, switches between the list and the
     * empty view, and returns how many tabs to show. With reverseOrder the count comes from the
     * rows just loaded, otherwise from countApps(true); e.g. 45 apps give 45 / 20 = 2, plus 1 for
     * the remainder of 5, so 3 pages. A null or empty result, or an exception, returns 0.
     */
    public int loadAndCountPages(int pageNumber, String filterText, boolean reverseOrder) {
        int pages = 0;
        try {
            // 20 apps per page
            currentApps = dbManager.queryApps(0, filterText, reverseOrder, pageNumber * 20);

            if (currentApps == null || currentApps.size() == 0) {
                appListLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                backgroundFrame.setVisibility(View.INVISIBLE);

            } else {
                emptyLayout.setVisibility(View.GONE);
                appListLayout.setVisibility(View.VISIBLE);
                backgroundFrame.setVisibility(View.VISIBLE);

                if (reverseOrder) {
                    int appsCount = currentApps.size();
                    pages = appsCount / 20;
                    if (appsCount % 20 > 0) pages++;
                } else {
                    int appsCount = dbManager.countApps(true);
                    pages = appsCount / 20;
                    if (appsCount % 20 > 0) pages++;
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pages;
    }

    /**
     * Moving the tab strip makes TabLayout call the listener set in setupPages, which reloads the
     * grid; choosing the tab that is already selected goes to onTabReselected, which does nothing.
     * Returns at once if the tab layout has not been found yet.
     */
    public void selectPage(int page) {
        try {
            if (pageTabs == null) return;
            // A page past the last tab is clamped to it and a negative page to the first tab;
            // currentPage follows, so arrows and swipes past either end stay on the end tab.
            if (page >= pageTabs.getTabCount()) page = pageTabs.getTabCount() - 1;
            if (page < 0) page = 0;
            currentPage = page;
            TabLayout.Tab tab = pageTabs.getTabAt(page);
            pageTabs.selectTab(tab, true);
        } catch (Exception ex) {
            ExceptionLogger.logException("selectPage", ex);
        }
    }

    /**
     * Rebuilds the numbered tabs for the given filter and order: loadAndCountPages refreshes
     * currentApps and the empty view and gives the tab count, one tab is added per page, and a
     * fresh selection listener is attached. Tab titles are one-based, so page index 0 shows 1.
     * Errors are logged and leave the tabs built so far.
     */
    public void setupPages(int selectedPage, String filterText, boolean reverseOrder) {
        try {
            pageTabs.removeAllTabs();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            int pagesCount = loadAndCountPages(selectedPage, filterText, reverseOrder);
            for (int i = 0; i < pagesCount; i++) {
                String pageNum = String.valueOf(i + 1);
                String title;
                // Whether the number is written in localized or plain digits is decided by
                // ParentalUtils.shouldLocalizeDigits for this context.
                if (ParentalUtils.shouldLocalizeDigits(getApplicationContext())) {
                    title = ParentalUtils.localizeDigits(pageNum);
                } else
                    title = ParentalUtils.normalizeDigits(pageNum);

                pageTabs.addTab(pageTabs.newTab().setCustomView(R.layout.badged_tab_app));
                //We get the tab we JUST added in our for-loop
                TabLayout.Tab tab = pageTabs.getTabAt(i);
                if (tab != null && tab.getCustomView() != null) {
                    TextView badgeLabel = tab.getCustomView().findViewById(R.id.badge);
                    if (badgeLabel != null) {
                        badgeLabel.setText(title);
                    }
                    View cotainer = tab.getCustomView().findViewById(R.id.badgeCotainer);
                    if (cotainer != null) {
                        cotainer.setVisibility(View.VISIBLE);
                        // The badge of selectedPage is drawn highlighted and enlarged to 1.13, the
                        // rest gray at 0.9, the same styles onTabSelected and onTabUnselected
                        // apply later.
                        if (tab.getPosition() == selectedPage) {
                            cotainer.setBackgroundResource(R.drawable.notifications_background);
                            cotainer.setScaleX(1.13f);
                            cotainer.setScaleY(1.13f);
                        } else {
                            cotainer.setBackgroundResource(R.drawable.lightgray_circle);
                            cotainer.setScaleX(.9f);
                            cotainer.setScaleY(.9f);
                        }
                    }
                }
            }


            // The listener replaces the one of the previous call to setupPages, which runs from
            // both onCreate and onResume.
            pageTabs.clearOnTabSelectedListeners();
            pageTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    loadingBar.setVisibility(View.VISIBLE);
                    appGridView.setVisibility(View.GONE);

                    currentPage = tab.getPosition();

                    View cotainer = tab.getCustomView().findViewById(R.id.badgeCotainer);
                    if (cotainer != null) {
                        cotainer.setVisibility(View.VISIBLE);
                        cotainer.setBackgroundResource(R.drawable.notifications_background);
                        cotainer.setScaleX(1.13f);
                        cotainer.setScaleY(1.13f);
                    }

                    appGridView.setAdapter(null);

                    List<TimingProfile> pageApps = dbManager.queryApps(0, filterText, reverseOrder, currentPage * 20);
                    appAdapter = new AppListAdapter(ProfileApps.this, pageApps);
                    appGridView.setAdapter(appAdapter);

                    loadingBar.setVisibility(View.GONE);
                    appGridView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    View cotainer = tab.getCustomView().findViewById(R.id.badgeCotainer);
                    if (cotainer != null) {
                        cotainer.setVisibility(View.VISIBLE);
                        cotainer.setBackgroundResource(R.drawable.lightgray_circle);
                        cotainer.setScaleX(.9f);
                        cotainer.setScaleY(.9f);
                    }
                }
            });

            // With 4 or more pages the tabs scroll and both arrows show; with fewer they share the
            // width and the arrows are hidden but keep their space, being INVISIBLE rather than
            // GONE.
            if (pagesCount >= 4) {
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.VISIBLE);
                pageTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                pageTabs.setTabMode(TabLayout.MODE_FIXED);
                rightArrow.setVisibility(View.INVISIBLE);
                leftArrow.setVisibility(View.INVISIBLE);
            }


        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        instance = null;
        //finish current activity
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            instance = this;
            //Slide In Out Animation
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
            setContentView(R.layout.activity_profile_apps);

            dbHelper = new ParentalDatabaseHelper(getApplicationContext());
            dbManager = new AppDataAccess(dbHelper, getApplicationContext());

            rightArrow = findViewById(R.id.rightArrow_imageView);
            backLayout = findViewById(R.id.goToBack_linearlayout);
            confirmButton = findViewById(R.id.userDays_btn);
            leftArrow = findViewById(R.id.leftArrow_imageView);
            selectAllBox = findViewById(R.id.selectAll_checkBox);
            appListLayout = findViewById(R.id.appList_linaerLayout);

            emptyLayout = findViewById(R.id.appListEmpty_linearLayout);
            backgroundFrame = findViewById(R.id.backgroundIcon_frameLayout);
            appGridView = findViewById(R.id.app_gridView);
            loadingBar = findViewById(R.id.progressBarLoadApps_progressBar);
            loadingBar.setVisibility(View.GONE);
            pageTabs = findViewById(R.id.tabLayout);

            //Load All Apps in List
            allApps = dbManager.getApps();


            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


            //=======================================Select Chekced Apps===================
            List<AppRule> beforeListApp = dbManager.getTimingAppsForUser(ParentalUtils.dataStore.getUserId(), null);
            // Pre-checks the apps the user already has rules for, adding each rule's label; a null
            // result leaves the list empty.
            if (beforeListApp != null) {
                for (AppRule packageItem : beforeListApp) {
                    selectedPackages.add(packageItem.getLabel());
                }
            }

            // The box starts checked only when the counts match, e.g. 12 rules and 12 apps; which
            // entries they hold is not compared.
            if (selectedPackages.size() == allApps.size()) {
                selectAllBox.setChecked(true);
            }

            //======================Selec All=============================================================
            selectAllBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog shows at once; the list update runs after 500 ms and the dialog
                    // closes after 2000 ms regardless of how long the update takes, unless the
                    // screen is gone by then.
                    LoadingDialog dialogLoading = new LoadingDialog();
                    // show receives the static instance, which is this screen while it is resumed.
                    dialogLoading.show(instance);

                    // The handler already posts to the main looper, so the inner runOnUiThread
                    // runs its body at once on that thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {


                                    try {
                                        // Checking puts every app id in selectedPackages, once;
                                        // unchecking empties it and marks every app id as
                                        // deselected.
                                        if (selectAllBox.isChecked()) {
                                            //Check All CheckBox For Select Page
                                            selectedPackages.clear();
                                            if (allApps != null) {
                                                for (TimingProfile profile : allApps) {
                                                    String packageName = profile.getId();
                                                    selectedPackages.add(packageName);
                                                }
                                            }
                                        } else {
                                            //Unchecked All CheckBox For Current Page
                                            selectedPackages.clear();
                                            if (allApps != null) {
                                                for (TimingProfile profile : allApps) {
                                                    String packageName = profile.getId();
                                                    deselectedPackages.add(packageName);
                                                }
                                            }
                                        }

                                        // appAdapter is null only before any page has been built;
                                        // otherwise the grid is told its data changed so its items
                                        // redraw.
                                        if (appAdapter != null)
                                            appAdapter.notifyDataSetChanged();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            });


                        }
                    }, 500);

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isDestroyed())
                                        dialogLoading.dialog.dismiss();
                                }
                            });

                        }
                    }, 2000);


                }
            });


            //Left And Right Swipe
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right arrow goes to the previous page and the left arrow to the next;
                    // selectPage writes the clamped index back to currentPage, so extra presses at
                    // an end do not build up.
                    currentPage--;
                    selectPage(currentPage);
                }
            });

            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPage++;
                    selectPage(currentPage);
                }
            });


            // A right swipe on the grid moves to the next page and a left swipe to the previous
            // one, the reverse of the arrow images.
            appGridView.setOnTouchListener(new SwipeListener(this) {
                @Override
                public void onSwipeRight() {
                    currentPage++;
                    selectPage(currentPage);
                }

                @Override
                public void onSwipeLeft() {
                    currentPage--;
                    selectPage(currentPage);
                }

            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Nothing is written while neither list holds an id; a toast asks the user to
                    // pick an app.
                    if (selectedPackages.size() == 0 && deselectedPackages.size() == 0) {
                        Toast toast = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.select_item_app), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        //Delete Not Selected App
                        for (int i = 0; i < deselectedPackages.size(); i++) {
                            // Deletions run before the saves, so an id in both lists, as after
                            // unchecking and then checking select-all, ends up saved.
                            dbManager.deleteTimingByUserApp(ParentalUtils.dataStore.getUserId(), deselectedPackages.get(i));
                        }

                        //Add New To Apps Page
                        AppRule appsRule = dbManager.getProfileTiming(ParentalUtils.dataStore.getUserId(), String.valueOf(10003));
                        // When the profile has no 10003 rule the limit saved is 0.
                        for (int j = 0; j < selectedPackages.size(); j++) {
                            // Each selected app is saved for the current profile with the time
                            // limit stored in its apps (10003) rule and zeroed counters.
                            dbManager.saveTiming(selectedPackages.get(j), ParentalUtils.dataStore.getUserId(), String.valueOf(appsRule == null ? 0 : appsRule.getLimitMinutes()), "0", "0", "0", "");
                        }

                        //===================================Save Profile=============================================//
                        ParentalUtils.dataStore.setBlockByRule(1);
                        // setBlockByRule(1) is applied to dataStore first so that saveProfile
                        // stores the profile with that value.
                        dbManager.saveProfile(ParentalUtils.dataStore, false, false, true);

                        ParentalUtils.blockedNames.clear();
                        Toast toast = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.ok_db_profile), Toast.LENGTH_LONG);
                        toast.show();

                        //Reset Fail Code
                        ParentalUtils.failureCount = 0;
                        // Tracking is skipped when no tracker instance exists.
                        if (AnalyticsTracker.getInstance() != null) {
                            AnalyticsTracker.getInstance().track("PA");
                        }
                        // Closes without the slide transition of onBackPressed; instance is left
                        // as is until onPause clears it.
                        finish();
                    }

                }
            });


            //set pages Count
            setupPages(currentPage, filterText, reverseOrder);
            //Select First Page
            selectPage(currentPage);
            //set Apps To Adapter

            appAdapter = new AppListAdapter(ProfileApps.this, currentApps);
            // Replaces any adapter the tab listener set during selectPage with one on currentApps,
            // which loadAndCountPages filled for the same page.
            appGridView.setAdapter(appAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // getInstance returns null from here until onResume runs again.
            instance = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            instance = this;
            ParentalUtils.checking = true;
            // The auto-lock check runs on every resume, before the pages are rebuilt.
            new LockController().checkAutoLock(getApplicationContext(), this, false);

            //set pages Count
            setupPages(currentPage, filterText, reverseOrder);
            //Select Current Page
            selectPage(currentPage);
            //set Apps To Adapter
            appAdapter = new AppListAdapter(ProfileApps.this, currentApps);
            // Because setupPages queries again at currentPage, the grid comes back on the page the
            // user left, with any rows changed meanwhile.
            appGridView.setAdapter(appAdapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
