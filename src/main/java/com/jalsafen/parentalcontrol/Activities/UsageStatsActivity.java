/*
 * Lists installed apps that have a launcher entry, with usage figures supplied by
 * UsageStatsAdapter for a chosen interval and sort order. Two spinners drive the list: the
 * interval spinner rebuilds the adapter through loadPackages, and the type spinner changes its
 * sort mode. onResume reloads the list using the current spinner positions and publishes the
 * activity in the static instance field. onPause and the back key clear that field. Most errors
 * are printed and the screen carries on.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.adapter.IntervalSpinnerAdapter;
import app.adapter.UsageStatsAdapter;
import app.applist.LockController;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UsageStatsActivity extends AppCompatActivity {
    /**
     * Non-null only between onResume and the next onPause or back press, so any code reading it
     * must allow for null.
     */
    public static UsageStatsActivity instance;
    /**
     * Replaced on every loadPackages call; null until the first call succeeds.
     */
    UsageStatsAdapter adapter;
    ListView packageList;
    Spinner typeSpinner, usageStateSpinner;
    TextView pageTitleView;
    ImageView backButton;

    @SuppressLint("WrongConstant")
    private void loadPackages(int mode) {
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            // ACTION_MAIN with CATEGORY_LAUNCHER matches entry activities shown in a launcher, so
            // apps without one are left out.
            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
            if (infos == null)
                return;

            List<String> packages = new ArrayList<>();
            // Adds one entry per launcher activity, not per app; an app with two launcher
            // activities appears twice, because duplicates are not removed.
            for (int i = 0; i < infos.size(); i++)
                packages.add(infos.get(i).activityInfo.packageName);
            // A fresh adapter is built each time, so a sort mode set on the previous adapter does
            // not carry over; onResume reapplies it after loading.
            adapter = new UsageStatsAdapter(getApplicationContext(), packages, mode);
            packageList.setAdapter(adapter);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupIntervalSpinner() {
        try {
            // Items are the usage_stats_interval string array in resource order, and each row's
            // position is what the listener maps to an interval.
            String[] usageStates = getResources().getStringArray(R.array.usage_stats_interval);
            ArrayList<String> stateSpinnerItems = new ArrayList<>();
            stateSpinnerItems.addAll(Arrays.asList(usageStates));
            IntervalSpinnerAdapter intervalAdapter = new IntervalSpinnerAdapter(this, R.layout.usage_state_spinner, R.id.txt, stateSpinnerItems);
            usageStateSpinner.setAdapter(intervalAdapter);
        } catch (Exception e) {
            ExceptionLogger.logException("languageAdapter", e);
        }
    }

    public void setPageTitle() {
        try {
            pageTitleView.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.using_time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        try {
            /** Set status bar color */
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            }
            packageList = findViewById(R.id.pkg_list);
            typeSpinner = findViewById(R.id.typeSpinner);
            usageStateSpinner = findViewById(R.id.usageState_spinner);
            backButton = findViewById(R.id.go_back_iv);
            pageTitleView = findViewById(R.id.page_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the screen; the static reference is dropped afterwards.
        super.onBackPressed();
        try {
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LocaleSwitcher.setAppLocale(this, (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? "en" : "fa"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setContentView(R.layout.activity_usage_stats);
            initViews();
            setPageTitle();
            // Starts with interval 0; onResume reloads the chosen interval and sort order.
            loadPackages(0);
            setupIntervalSpinner();

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Applies only to the current adapter, with the row position passed straight
                    // through as the sort mode.
                    adapter.setSortMode(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            usageStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Positions 0 to 3 map to the same interval number, and any other position
                    // falls back to 0. For example, position 2 gives 2 and position 5 gives 0.
                    int interval = 0;
                    switch (position) {
                        case 0:
                            interval = 0;
                            break;
                        case 1:
                            interval = 1;
                            break;
                        case 2:
                            interval = 2;
                            break;
                        case 3:
                            interval = 3;
                            break;
                    }
                    loadPackages(interval);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Cleared on pause so the static field does not point at a screen that is no longer in
            // front.
            instance = null;
        }catch (Exception e) { ExceptionLogger.logException("onPause" , e); }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            instance = this;
            ParentalUtils.checking = true;
            // Runs on every resume, before the language and the list are refreshed.
            new LockController().checkAutoLock(getApplicationContext(), this, false);
            LocaleSwitcher.setAppLocale(this, (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? "en" : "fa"));
            // getSelectedItemPosition returns -1 when nothing is selected, and Math.max turns that
            // into interval 0. For example, -1 gives 0 and 2 gives 2.
            loadPackages(Math.max(0, usageStateSpinner.getSelectedItemPosition()));
            // Must follow loadPackages, because that call replaces the adapter; if no adapter was
            // ever built, this throws and the error is printed.
            adapter.setSortMode(typeSpinner.getSelectedItemPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
