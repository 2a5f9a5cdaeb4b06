package com.jalsafen.parentalcontrol.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.applist.LockController;
import app.constants.AppConstants;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle.PurpleLabeledSwitch;
import com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle.listener.PurpleToggleListener;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.smsandcall.PolicyListActivity;
import com.jalsafen.parentalcontrol.smsandcall.SmsAndCallLogsActivity;

/**
 * The tools of the profile in ParentalUtils.dataStore: usage limits and reports of the device,
 * camera, internet, apps, mobile data and bluetooth (keys 10000 to 10005), the apps of its rule,
 * location, visited sites, SMS and call logs, and app policies. The location switch is stored per
 * profile and asks for the location permissions (request code 3); the SMS/call switch is stored per
 * profile and asks for its permissions (request code 4).
 */
public class ProfileTools extends AppCompatActivity {

    private static ProfileTools resumedInstance;
    public static AppDataAccess database;
    public PurpleLabeledSwitch locationSwitch, smsCallSwitch;
    TextView pageNameView, locationView, smsCallView;
    LinearLayout toolsLayout;

    /** Null unless the screen is in front. */
    public static ProfileTools getResumedInstance() {
        return resumedInstance;
    }

    public void goback(View v) {
        finish();
    }

    private void addEntry(String label, final Intent intent) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intent);
            }
        });
        toolsLayout.addView(button);
    }

    private void openOnClick(View view, final Class<?> page) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileTools.this, page));
            }
        });
    }

    private void showSwitch(PurpleLabeledSwitch toggle, boolean on) {
        toggle.setOn(on);
        toggle.setColorOn(getResources().getColor(on ? R.color.avatar4 : R.color.hBtnGray));
    }

    /** Location and SMS/call are each on while stored on for the profile and their permissions are granted. */
    private void updateSwitches() {
        showSwitch(locationSwitch, database.isLocationOn(ParentalUtils.dataStore.getProfileId())
                && ParentalUtils.getMissingPermissions(this, 3) == null);
        showSwitch(smsCallSwitch, database.isCallSmsLogOn(ParentalUtils.dataStore.getProfileId())
                && ParentalUtils.getMissingPermissions(this, 4) == null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_profile_tools);
            LocaleSwitcher.setAppLocale(this, (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? "en" : "fa"));
            database = new AppDataAccess(new ParentalDatabaseHelper(getApplicationContext()), getApplicationContext());
            pageNameView = findViewById(R.id.page_name);
            locationView = findViewById(R.id.location_textView);
            smsCallView = findViewById(R.id.smsCall_textView);
            locationSwitch = findViewById(R.id.location_switch);
            smsCallSwitch = findViewById(R.id.smsCall_switch);
            toolsLayout = findViewById(R.id.tools_linearLayout);

            pageNameView.setText(ParentalUtils.dataStore.getName());
            locationView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.nav_location));
            smsCallView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.sms_call_logs));
            openOnClick(locationView, LocationActivity.class);
            openOnClick(smsCallView, SmsAndCallLogsActivity.class);

            // The usage limit of each kind, and its report (DetailsActivity knows 10001 to 10005).
            int[] kinds = {R.string.device, R.string.camera, R.string.internet, R.string.nav_apps, R.string.data, R.string.bluetooth};
            for (int i = 0; i < kinds.length; i++) {
                String kind = ParentalUtils.getLocalizedString(getApplicationContext(), kinds[i]);
                addEntry(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.sumTimeUse, kind),
                        new Intent(this, ProfileTiming.class).putExtra("PKG", 10000 + i));
                if (i > 0)
                    addEntry(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.report_item, kind),
                            new Intent(this, DetailsActivity.class).putExtra(AppConstants.packageNameKey, String.valueOf(10000 + i)));
            }
            // Without a package the report lists every app to pick from.
            addEntry(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.usageStatus_apps), new Intent(this, DetailsActivity.class));
            addEntry(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_list), new Intent(this, ProfileApps.class));
            addEntry(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.visited_sites), new Intent(this, ListUrlActivity.class));
            addEntry(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_policies), new Intent(this, PolicyListActivity.class));

            locationSwitch.setOnToggledListener(new PurpleToggleListener() {
                @Override
                public void onToggled(PurpleLabeledSwitch view, boolean isOn) {
                    showSwitch(locationSwitch, isOn);
                    database.setLocationState(ParentalUtils.dataStore.getProfileId(), isOn ? 1 : 0);
                    if (isOn && ParentalUtils.getMissingPermissions(ProfileTools.this, 3) != null)
                        DialogHelper.showRuntimePermissionDialog(ProfileTools.this, 3);
                }
            });
            smsCallSwitch.setOnToggledListener(new PurpleToggleListener() {
                @Override
                public void onToggled(PurpleLabeledSwitch view, boolean isOn) {
                    showSwitch(smsCallSwitch, isOn);
                    database.setCallSmsLogState(ParentalUtils.dataStore.getProfileId(), isOn ? 1 : 0);
                    if (isOn && ParentalUtils.getMissingPermissions(ProfileTools.this, 4) != null)
                        DialogHelper.showRuntimePermissionDialog(ProfileTools.this, 4);
                }
            });
        } catch (Exception e) { ExceptionLogger.logException("ProfileTools", e); }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // A refused SMS/call or location permission switches the logging off, as declining the dialog does.
            if (requestCode == 4 && ParentalUtils.getMissingPermissions(this, 4) != null)
                database.setCallSmsLogState(ParentalUtils.dataStore.getProfileId(), 0);
            if (requestCode == 3 && ParentalUtils.getMissingPermissions(this, 3) != null)
                database.setLocationState(ParentalUtils.dataStore.getProfileId(), 0);
            updateSwitches();
        } catch (Exception e) { ExceptionLogger.logException("ProfileTools", e); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumedInstance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            resumedInstance = this;
            ParentalUtils.checking = true;
            new LockController().checkAutoLock(getApplicationContext(), this, false);
            updateSwitches();
        } catch (Exception e) { ExceptionLogger.logException("ProfileTools", e); }
    }
}
