/*
 * Runs a two-step form on one screen: the apps frame first, then the slots layout, switched by
 * showSlots and advanced by the Next button. The chosen apps and draft slots are kept in public
 * lists on this activity, which is reachable through the static instance. The day tabs show the
 * draft under key "10006". Saving writes the policy and updates the shared profile. It then sets
 * failureCount to 0, so the service reloads the rules on its next tick.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

import app.applist.LockController;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.TimingProfile;
import app.schedule.week.FridayFragment;
import app.schedule.week.MondayFragment;
import app.schedule.week.SaturdayFragment;
import app.schedule.week.SundayFragment;
import app.schedule.week.ThursdayFragment;
import app.schedule.week.TuesdayFragment;
import app.schedule.week.WeekFragment;

import com.jalsafen.parentalcontrol.Activities.SetTimeActivity;
import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a new app policy: its apps (SelectAppsFragment), then its time slots per day (added by
 * SetTimeActivity and listed by the day tabs under key "10006"), then saves it.
 */
public class CreateNewPolicyActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older instance being destroyed cannot clear a newer one.
     */
    private static CreateNewPolicyActivity instance;
    /**
     * next refuses to leave the apps step while this list is empty.
     */
    public List<TimingProfile> selectedApps = new ArrayList<>();
    /** Draft slots; each entry's id is its day code. */
    public List<TimingProfile.TimingEntry> timeSlots = new ArrayList<>();
    public Button nextButton;
    AppDataAccess repository;
    View appsFrame, slotsLayout;

    public static CreateNewPolicyActivity getInstance() {
        return instance;
    }

    /**
     * Goes through onBackPressed, so this button returns from slots to apps the same way system
     * Back does.
     */
    public void goback(View v) {
        onBackPressed();
    }

    /** The seven day tabs, Saturday first, listing the slots of key: "10006" the draft, "10007" the shown policy. */
    static void showDays(FragmentActivity activity, String key) {
        // Tab titles in the same Saturday-first order as the switch below; index 4 is Wednesday,
        // and WeekFragment serves it.
        int[] days = {R.string.saturday, R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday};
        ViewPager2 pager = activity.findViewById(R.id.viewpager);
        // Each call installs a new adapter, and every day fragment it creates receives the same
        // key.
        pager.setAdapter(new FragmentStateAdapter(activity) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        return new SaturdayFragment(key);
                    case 1:
                        return new SundayFragment(key);
                    case 2:
                        return new MondayFragment(key);
                    case 3:
                        return new TuesdayFragment(key);
                    case 4:
                        return new WeekFragment(key);
                    case 5:
                        return new ThursdayFragment(key);
                    // default only covers position 6, because getItemCount returns 7.
                    default:
                        return new FridayFragment(key);
                }
            }

            @Override
            public int getItemCount() {
                return 7;
            }
        });
        // attach labels each tab with the days entry at the same position as its page.
        new TabLayoutMediator(activity.findViewById(R.id.tabs), pager,
                (tab, position) -> tab.setText(ParentalUtils.getLocalizedString(activity, days[position]))).attach();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_create_new_policy);
        repository = new AppDataAccess(new ParentalDatabaseHelper(getApplicationContext()), getApplicationContext());
        appsFrame = findViewById(R.id.apps_frameLayout);
        slotsLayout = findViewById(R.id.slots_linearLayout);
        nextButton = findViewById(R.id.next_button);
        nextButton.setText(ParentalUtils.getLocalizedString(this, R.string.next));
        nextButton.setOnClickListener(v -> next());
        Button setTimeButton = findViewById(R.id.setTime_button);
        setTimeButton.setText(ParentalUtils.getLocalizedString(this, R.string.add_time_slot));
        // The slot editor gets "10006" under packageNameKey, the same key the day tabs below are
        // built with.
        setTimeButton.setOnClickListener(v -> startActivity(new Intent(this, SetTimeActivity.class)
                .putExtra(AppConstants.packageNameKey, String.valueOf(10006))));
        showDays(this, String.valueOf(10006));
        // next treats a visible apps frame as the first step, so the apps fragment goes there.
        getSupportFragmentManager().beginTransaction().replace(R.id.apps_frameLayout, new SelectAppsFragment()).commit();
    }

    /**
     * On the apps step, next advances only once an app is selected. On the slots step it warns
     * while no slot exists, and otherwise it saves and closes.
     */
    private void next() {
        if (appsFrame.getVisibility() == View.VISIBLE) {
            if (selectedApps.isEmpty()) {
                Toast.makeText(this, ParentalUtils.getLocalizedString(this, R.string.select_item_app), Toast.LENGTH_LONG).show();
                return;
            }
            showSlots(true);
        } else if (timeSlots.isEmpty()) {
            Toast.makeText(this, ParentalUtils.getLocalizedString(this, R.string.add_time_slot_first), Toast.LENGTH_LONG).show();
        } else {
            // The policy rows are stored first, then the profile marked to block by rule; the
            // reload flag is set only after both, so the next tick reads the stored data.
            repository.savePolicy(selectedApps, timeSlots);
            // This changes the shared ParentalUtils.dataStore object in place before that object
            // is saved.
            ParentalUtils.dataStore.setBlockByRule(1);
            repository.saveProfile(ParentalUtils.dataStore, false, false, true);
            // the rules are loaded again
            ParentalUtils.failureCount = 0;
            Toast.makeText(this, ParentalUtils.getLocalizedString(this, R.string.policy_saved), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Only changes visibility and the button text, so going back to apps and forward again keeps
     * both draft lists.
     */
    private void showSlots(boolean show) {
        appsFrame.setVisibility(show ? View.GONE : View.VISIBLE);
        slotsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        nextButton.setText(ParentalUtils.getLocalizedString(this, show ? R.string.save : R.string.next));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including the return from SetTimeActivity.
        new LockController().checkAutoLock(getApplicationContext(), this, false);
    }

    /** From the slots, Back returns to the apps. */
    @Override
    public void onBackPressed() {
        // On the slots step Back only flips to the apps; on the apps step it leaves the activity,
        // and the drafts go with it.
        if (slotsLayout.getVisibility() == View.VISIBLE)
            showSlots(false);
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }
}
