/*
 * Runs the main screen of the parental-control app. It lists the stored child profiles, lets the
 * user add profiles or delete several at once, and hosts a navigation drawer whose items open
 * other screens or send numbered actions to the Communication service. onCreate sets the locale,
 * calls initViews to build the views and the database access objects, then wires the listeners.
 * onResume re-reads preferences, license status and profiles, redraws the list and drives the
 * guided showcase, then asks for missing permissions, accessibility and device admin. Static
 * fields expose the live instance to other classes: onCreate and onResume set them, and onPause,
 * onBackPressed and onDestroy clear some of them.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.text.LineBreaker;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.adapter.ProfileListAdapter;
import app.applist.AnalyticsTracker;
import app.applist.LockController;
import app.applist.StatusRepository;
import app.applist.TimeoutDialog;
import app.constants.AppConstants;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.time.TimeUtil;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.AppRecord;
import app.model.DeviceConfig;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.Libraries.AppLockTimer;
import com.jalsafen.parentalcontrol.Libraries.showcase.view.ShowcaseDialog;
import com.jalsafen.parentalcontrol.Libraries.showcase.view.ShowcaseTarget;
import com.jalsafen.parentalcontrol.Recievers.AdminReceiver;
import com.jalsafen.parentalcontrol.Services.Communication;
import com.jalsafen.parentalcontrol.Services.SocketService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Implements OnClickListener so that the showcase built in showAlertShowcase and showMainShowcase
 * can send its Next, Previous and Close buttons to onClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView headerText;
    public RelativeLayout loadingPanel;
    public LinearLayout navUpdate;
    public LinearLayout navSetting;
    public LinearLayout navHelp;
    public LinearLayout navAbout;
    public LinearLayout navShare;
    public LinearLayout navLicense;
    public LinearLayout navLogout;
    public LinearLayout navFeedback;
    public TextView explainText;
    public AppDataAccess dataStore;
    public ListView userList;
    public ProfileListAdapter profileAdapter;
    public CheckBox selectAllCheckBox;
    public ImageView deleteButton;
    public List<DeviceConfig> profiles;
    public Handler uiHandler = new Handler();
    public TextView licenseLengthText;
    /**
     * Ids of the profiles marked for deletion. deleteSelectedProfiles reads this list, and it is
     * cleared whenever delete mode ends, either by deletion or by back press.
     */
    public List<String> selectedProfileIds = new ArrayList<>();
    /**
     * True while the list is in bulk-delete mode. The add button then asks to confirm a deletion
     * instead of opening a new profile.
     */
    public boolean deleteMode = false;
    /**
     * Holds the result of ParentalUtils.getMissingPermissions. The code treats null as "nothing
     * missing" and any non-null value as a reason to prompt.
     */
    List<String> pendingPermissions;
    int startStep = 0;
    AppLockTimer lockTimer;
    FrameLayout headerDrawer;
    Button addUserButton;
    LinearLayout emptyUserList;
    RelativeLayout lockPage;
    FrameLayout adminMessageBadge;
    FrameLayout licenseStatus;
    FrameLayout headerUser;
    DrawerLayout mainDrawer;
    /**
     * Unread admin-message count, kept as text. updateAdminBadge compares it to the string "0" to
     * decide whether the badge is visible.
     */
    String adminBadgeCount = "0";
    DeviceConfig currentProfile;
    /**
     * Set to false once the user has been sent to the app's system settings after refusing
     * permissions. From then on, onResume stops showing the runtime permission dialog for as long
     * as this instance lives.
     */
    boolean permissionDialogEnabled = true;
    /**
     * Chooses how onClick handles the showcase Close button. With 0 it finishes the main wizard,
     * with 1 it records that the trial notice was seen, and with 2 it opens the system date
     * settings.
     */
    int showcaseMode;
    int alertMode = 0;
    String lastCount = "0";
    String cachedCount = "0";
    private ParentalDatabaseHelper storage;
    /**
     * Page of the main showcase: -1 is the trial notice, 0 is the profile-list page and 1 ends the
     * wizard. onClick changes it and showMainShowcase renders it.
     */
    private int showcaseStep = 0;
    /**
     * Activity context used by drawer listeners and the logout dialog. It is set on create and
     * resume and nulled on pause, so it is null while the screen is not in the foreground.
     */
    public static Activity currentActivity;
    public static MainActivity createdInstance;
    public static MainActivity resumedInstance;
    public static MainActivity activeInstance;
    /**
     * Static so that classes outside this activity can reach the badge text view. initViews
     * assigns it on every create.
     */
    public static TextView adminMessageCountView;
    public String pendingCount = "0";
    /**
     * Built lazily and reused between renders. The Help drawer item sets it to null so that the
     * next showMainShowcase call builds a new one with a new target.
     */
    private ShowcaseDialog showcase;
    boolean mainWizardHidden;
    boolean trialWizardHidden;


    /**
     * Returns this activity from onCreate or onResume until onPause or a finishing back press.
     * Outside that window it returns null, so callers must check for null.
     */
    public static MainActivity getActiveInstance() {
        return activeInstance;
    }

    /**
     * Set in onCreate and cleared only in onDestroy, so unlike activeInstance it stays non-null
     * while the activity is paused.
     */
    public static MainActivity getCreatedInstance() {
        return createdInstance;
    }
    /**
     * Sets the same alpha on every view passed in. With no views, as in the call from
     * showMainShowcase, the loop does nothing. Any exception is logged rather than thrown.
     */
    private void setViewsAlpha(float alpha, View... views) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                for (View view : views)
                    view.setAlpha(alpha);
            }
        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }
    /**
     * Routes the toolbar's up arrow through onBackPressed, so pressing it first leaves delete mode
     * before it finishes the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Deletes each selected profile: first the six calendar entries keyed 10000 through 10005 with
     * a third argument of 0, then the profile row itself. It then returns the screen to normal
     * mode and reloads the list. If an exception occurs partway through, profiles already deleted
     * stay deleted, the rest remain, and the screen stays in delete mode.
     */
    public void deleteSelectedProfiles() {
        try {
            for (int i = 0; i < selectedProfileIds.size(); i++) {
                String profileId = selectedProfileIds.get(i);
                this.dataStore.deleteAppCalendar(String.valueOf(10000), profileId, 0);
                this.dataStore.deleteAppCalendar(String.valueOf(10002), profileId, 0);
                this.dataStore.deleteAppCalendar(String.valueOf(10004), profileId, 0);
                this.dataStore.deleteAppCalendar(String.valueOf(10001), profileId, 0);
                this.dataStore.deleteAppCalendar(String.valueOf(10005), profileId, 0);
                this.dataStore.deleteAppCalendar(String.valueOf(10003), profileId, 0);
                // The profile's own name is passed to deleteProfile. "0" is used only when the
                // lookup returns null, and an empty non-null list would throw here and be
                // swallowed by the catch below.
                List<DeviceConfig> profile = this.dataStore.getProfiles(profileId, null);
                String profileName = "0";
                if (profile != null) {
                    profileName = profile.get(0).getName();
                }
                this.dataStore.deleteProfile(profileId, profileName);
                // Refreshes analytics once per deleted profile, and only if a tracker instance
                // exists.
                if (AnalyticsTracker.getInstance() != null) {
                    AnalyticsTracker.getInstance().refresh("MA");
                }
            }
            // Leaves delete mode: the checkbox is hidden, the trash icon comes back, the add
            // button gets its "new user" label again and the selection is emptied.
            this.selectAllCheckBox.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.VISIBLE);
            addUserButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.new_user));
            this.selectedProfileIds.clear();
            this.deleteMode = false;
            profiles = this.dataStore.getProfiles(null, null);
            // A null list means no profiles remain. The failure counter and two restriction
            // preferences are reset, and onResume is run again so that it shows the empty-list
            // layout.
            if (profiles == null) {
                ParentalUtils.failureCount = 1;
                PrefsHelper.putString(getApplicationContext(), "PARENTALCONTROL", "APP_DEFUALT_BLOCK", String.valueOf(0));
                PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "IS_RESTRIC_APP", false);
                onResume();
            } else {
                ParentalUtils.failureCount = 0;
                // A new adapter over the reloaded list replaces the old one, so deleted rows
                // disappear.
                profileAdapter = new ProfileListAdapter(getApplicationContext(), profiles);
                userList.setAdapter(profileAdapter);
                profileAdapter.notifyDataSetChanged();
            }
            // Replaces the shared DeviceConfig with a fresh one, so no later screen works on a
            // profile that was just deleted.
            ParentalUtils.dataStore = new DeviceConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initPermissions() {
    }

    /**
     * Marks this activity as current, hides the loading panel and sends action "24" to the
     * Communication service. The only caller shown is the last step of the main showcase.
     */
    public void startCommunicationService() {
        try {

            currentActivity = this;

            loadingPanel.setVisibility(View.GONE);

            Intent serviceIntent = new Intent(getApplicationContext(), Communication.class);
            serviceIntent.setAction(String.valueOf(24));
            startService(serviceIntent);


        } catch (Exception ex) {
            ExceptionLogger.logException("onresumeSelf_mainActivity", ex);
        }
    }

    /**
     * Loads the license status off the main thread. onResume calls execute().get(), so the UI
     * thread still waits for the result.
     */
    public class StatusLoadTask extends AsyncTask<String, Void, AppRecord> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected AppRecord doInBackground(String... strings) {
            try {
                // The status comes back in an AppRecord: getSize carries a status code and
                // getVersionCode a day count, and onResume reads both.
                return StatusRepository.fetchLicenseStatus(MainActivity.this, dataStore);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the task returns a record with code 6. No case in onResume's switch
                // matches 6, so startDialogLicense stays false and onResume returns before the
                // permission, accessibility and admin prompts.
                AppRecord response = new AppRecord();
                response.setSize(6);
                return response;
            }
        }
    }

    /**
     * Shows the lock overlay and an alert-style showcase. Only mode 2 fills in the title, text and
     * buttons: a date-error message that includes a formatted time and a close button that opens
     * the date settings. Other modes only raise the overlay and set the alert flag. The showcase
     * is built only if it does not exist yet, with this activity as its click listener.
     */
    public void showAlertShowcase(final int mode) {
        try {
            showcaseMode = mode;

            lockPage.setVisibility(View.VISIBLE);
            ShowcaseDialog.isAlert = true;
            if (showcase == null) {
                showcase = new ShowcaseDialog.ShowcaseBuilder(this, true).setOnClickListener(this).build();
            }
            String saat = "";

            String startTrial = ParentalUtils.readEncodedConfig(AppConstants.startTrialKey, getApplicationContext());


            // With no stored trial start, the current Unix time in seconds is multiplied by 1000
            // for Date. getYear counts from 1900 and getMonth from 0, hence +1900 and +1. Parts
            // are not zero-padded, so minute 5 prints as "5", not "05".
            if (startTrial == null) {
                long unixTime = TimeUtil.TimeFormat.getUnixTimeSeconds();
                Date currentTime = new Date();
                currentTime.setTime(unixTime * 1000);
                saat = (currentTime.getYear() + 1900) + "/" + (currentTime.getMonth() + 1) + "/"
                        + currentTime.getDate() + " " + currentTime.getHours() + ":" + currentTime.getMinutes();
            } else {

                // The stored trial start is parsed as a long and formatted compactly. The code
                // takes the result as 12 characters: positions 0 to 3 are the year, 4 to 5 the
                // month, 6 to 7 the day, 8 to 9 the hour and 10 to 11 the minute. A shorter string
                // throws, and the exception is logged.
                String value =
                        TimeUtil.TimeFormat.formatCompactDateTime(Long.parseLong(startTrial));
                saat = value.substring(0, 4) + "/"
                        + value.substring(4, 6) + "/"
                        + value.substring(6, 8) + " "
                        + value.substring(8, 10) + ":"
                        + value.substring(10, 12);

            }
            // Digits are converted after the string is fully built, so the slicing above always
            // works on ASCII digits.
            if (ParentalUtils.isPersian(getApplicationContext())) saat = ParentalUtils.toPersianDigits(saat);
            if (mode == 2) {
                showcase.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.date_error));
                showcase.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.dialog_title_failed_date_devie, saat));
                showcase.setShowcaseTarget(new ShowcaseTarget(headerText), true, false);
                showcase.setCenterTextADrawer(false);
                showcase.setBlocksTouches(true);
                showcase.setHiddenButton(true);
                showcase.hidePreviousButton();
                showcase.hideNextButton();
                showcase.showCloseButton();
                showcase.setCloseButton(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.date_setting), getResources().getDrawable(R.drawable.frame_button_red_full));
            }

        } catch (Exception ex) {
            ExceptionLogger.logException("setAlertShowCase", ex);
        }

    }

    /**
     * Does nothing while no profiles are loaded. Otherwise it sets delete mode first and then
     * attaches a fresh adapter over the same list, so the rows redraw after the flag changes. The
     * select-all box starts unchecked.
     */
    public void enterDeleteMode() {
        try {
            if (profiles == null) {
                return;
            }
            deleteMode = true;
            profileAdapter = new ProfileListAdapter(getApplicationContext(), profiles);
            userList.setAdapter(profileAdapter);
            profileAdapter.notifyDataSetChanged();
            selectAllCheckBox.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);
            addUserButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.delete));
            deleteButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the profiles and shows the empty-list layout when there are none. Unless the main
     * wizard was dismissed, it raises the overlay and renders the page for showcaseStep.
     * showcaseMode is reset to 0 on each call, and is set to 1 only when the showcase is first
     * built and the trial notice has not been seen.
     */
    public void showMainShowcase() {
        try {
            mainWizardHidden = PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_MAIN_WIZARD");

            profiles = dataStore.getProfiles(null, null);

            if (profiles == null) {

                emptyUserList.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                userList.setVisibility(View.GONE);

            }
            if (!mainWizardHidden) {

                showcaseMode = 0;
                lockPage.setVisibility(View.VISIBLE);
                ShowcaseDialog.setRunning(true);
                if (showcase == null) {
                    // The trial-notice path starts at step -1 and targets the user header.
                    // Otherwise the showcase targets the header text and keeps the current step.
                    trialWizardHidden = PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_TRIAL");
                    if (!trialWizardHidden) {
                        showcaseMode = 1;
                        ShowcaseDialog.isAlert = true;
                        showcaseStep = -1;
                        showcase = new ShowcaseDialog.ShowcaseBuilder(this, true).setTarget(new ShowcaseTarget(headerUser)).setOnClickListener(this).build();
                    } else {
                        showcase = new ShowcaseDialog.ShowcaseBuilder(this, true).setTarget(new ShowcaseTarget(headerText)).setOnClickListener(this).build();
                    }

                }
                showcase.setActive(true);

                switch (showcaseStep) {
                    case -1:
                        String.valueOf(ParentalUtils.retryLimit);
                        // The retry limit is shown in English digits when the LANGUAGE preference
                        // is 1, and in Persian digits otherwise.
                        String passWord = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? ParentalUtils.toEnglishDigits(String.valueOf(ParentalUtils.retryLimit)) : ParentalUtils.toPersianDigits(String.valueOf(ParentalUtils.retryLimit));
                        showcase.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.trial_vers));
                        showcase.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.terial_text, passWord));
                        showcase.setShowcaseTarget(new ShowcaseTarget(headerText), true, false);
                        showcase.setCenterTextADrawer(false);
                        showcase.setBlocksTouches(true);
                        showcase.setHiddenButton(true);
                        showcase.hidePreviousButton();
                        showcase.hideNextButton();
                        showcase.showCloseButton();
                        showcase.setCloseButton(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.ok_btn), getResources().getDrawable(R.drawable.d_curved_shape_green));


                        break;
                    // The final step saves the dismissal so later resumes skip the wizard, then
                    // removes the overlay and starts the Communication service.
                    case 1:
                        PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_MAIN_WIZARD", true);
                        showcase.hide();
                        lockPage.setVisibility(View.GONE);
                        setViewsAlpha(1.0f);
                        startCommunicationService();
                        break;

                    // Next and Previous are hidden on this page, so the Close button is the only
                    // way forward. In mode 0 it sets the step to 1.
                    case 0:
                        showcase.hidePreviousButton();
                        showcase.hideNextButton();
                        showcase.setCenterTextADrawer(false);
                        showcase.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.profile_list_showcase_title));
                        showcase.setShowcaseTarget(new ShowcaseTarget(headerText), true, false);
                        showcase.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.profile_list_content));
                        showcase.setButtonText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next));
                        break;
                }
                // Runs after every page, including step 1, where the showcase has already been
                // hidden. A step with no case, such as 2, gets nothing but this call.
                showcase.setBlocksTouches(true);
            }
        } catch (Exception ex) {
            ExceptionLogger.logException("setShowCase", ex);
        }
    }

    //initialize views
    public void initViews() {
        // Must run before anything else touches the views or dataStore; onCreate calls it first.
        // If it throws before its last lines, dataStore stays null, and later calls fail inside
        // their own try blocks.
        try {
            setContentView(R.layout.activity_main);

            Window window = MainActivity.this.getWindow();
            // Setting the status-bar color needs the translucent flag cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. The color itself is applied only from
            // Lollipop onward.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            }


            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            lockTimer = new AppLockTimer();
            mainDrawer = findViewById(R.id.main_drawer_layout);
            loadingPanel = findViewById(R.id.loadingPanel);
            addUserButton = findViewById(R.id.addNewuser_btn);
            emptyUserList = findViewById(R.id.userListEmpty_linearLayout);
            selectAllCheckBox = findViewById(R.id.selectProfile_checkBox);
            deleteButton = findViewById(R.id.deleteNewuser_imageView);
            userList = findViewById(R.id.users_list);
            userList.setDividerHeight(0);
            headerText = findViewById(R.id.header_textView);
            headerDrawer = findViewById(R.id.headerDrawer_linearLayout);
            navUpdate = findViewById(R.id.nav_update);
            navLicense = (LinearLayout) findViewById(R.id.nav_licenseManager);
            navSetting = findViewById(R.id.nav_setting);
            navHelp = findViewById(R.id.nav_help);
            navAbout = findViewById(R.id.nav_about);
            navShare = findViewById(R.id.nav_share);
            navLogout = findViewById(R.id.nav_logout);
            navFeedback = findViewById(R.id.nav_feedback);
            adminMessageBadge = findViewById(R.id.bage_adminMessage_frameLayout);
            lockPage = findViewById(R.id.lockPage_relativeLayout);
            // The lock overlay starts hidden. The showcase methods make it visible while a
            // walkthrough or alert is showing.
            lockPage.setVisibility(View.GONE);
            licenseLengthText = (TextView) findViewById(R.id.lenghtLicense_textView);
            headerUser = findViewById(R.id.headeruser_frameLayout);
            licenseStatus = (FrameLayout) findViewById(R.id.licenseStatus_framelayout);
            adminMessageCountView = findViewById(R.id.adminMessage_tv_cnt);
            explainText = findViewById(R.id.explain_profile_textView);
            // The database helper and the data-access object are created last, so every screen
            // method that reads profiles depends on this block having finished.
            storage = new ParentalDatabaseHelper(getApplicationContext());
            this.dataStore = new AppDataAccess(this.storage, getApplicationContext());
        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }


    /**
     * Reads the unread admin-message count as text, shows or hides the badge, and writes the count
     * in Persian digits when the app is in Persian. Failures are logged, which includes a null
     * count that throws on equals.
     */
    public void updateAdminBadge() {
        try {
            adminBadgeCount = dataStore.getUnreadAdminMessageCountText();
            // A "0" count hides the badge, but the text is still set.
            if (adminBadgeCount.equals("0")) {
                adminMessageBadge.setVisibility(View.GONE);
            } else
                adminMessageBadge.setVisibility(View.VISIBLE);
            if (ParentalUtils.isPersian(getApplicationContext()))
                adminMessageCountView.setText(ParentalUtils.toPersianDigits(adminBadgeCount));
            else
                adminMessageCountView.setText(adminBadgeCount);

        } catch (Exception ex) {
            ExceptionLogger.logException("updateAdminSystemBadge", ex);
        }
    }

    /**
     * Closes the drawer if it is open and finishes a running LockActivity. It then either leaves
     * delete mode, restoring the normal list from the cached profiles, or clears activeInstance
     * and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        try {
            DrawerLayout menu = findViewById(R.id.main_drawer_layout);

            if (menu.isDrawerOpen(GravityCompat.START))
                menu.closeDrawer(GravityCompat.START);
            Activity activity = LockActivity.getInstance();
            if (activity != null) {
                activity.finish();
            }

            if (deleteMode) {
                selectAllCheckBox.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                addUserButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.new_user));
                profileAdapter = new ProfileListAdapter(getApplicationContext(), profiles);
                selectedProfileIds.clear();
                deleteMode = false;
                userList.setAdapter(profileAdapter);
                profileAdapter.notifyDataSetChanged();
            } else {
                activeInstance = null;
                super.onBackPressed();
                finish();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the showcase state and then redraws it through showMainShowcase. Previous at step 0,
     * every Close in mode 2, and any unknown view return early and skip the redraw. Example: in
     * mode 1, Close saves the trial flag, sets the step to 0 and redraws, which shows the
     * profile-list page in mode 0. The next Close sets the step to 1 and ends the wizard.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.showcaseNext_button:
                    showcaseStep++;
                    break;
                case R.id.showcasePrevious_button:
                    if (showcaseStep == 0) return;
                    showcaseStep--;
                    break;
                case R.id.showcaseClose_button:
                    if (showcaseMode == 0) {
                        showcaseStep = 1;
                        break;
                    }
                    if (showcaseMode == 1) {
                        PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_TRIAL", true);
                        PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_MAIN_WIZARD", false);


                        showcaseStep = 0;
                        showcase.setCloseButton(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.skip), null);
                        break;
                    }
                    // Opens the system date settings with request code 0, sets the feature flag
                    // and shows the timeout alert. It then returns without redrawing, so the alert
                    // showcase stays on screen.
                    if (showcaseMode == 2) {
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
                        ParentalUtils.featureEnabled = true;
                        TimeoutDialog.showTimeoutAlert(getApplicationContext(), false, false, false);
                    }
                    return;
                default:
                    return;
            }
            showMainShowcase();
        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }

    /**
     * Publishes the static instance fields right after super.onCreate. It writes the upgrade and
     * agreement preferences on every creation, and sets the locale before initViews inflates the
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = MainActivity.this;
        MainActivity.activeInstance = this;
        createdInstance = this;
        try {
            PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "upgrade_application", true);
            Log.i("upgrade_app", "onCreate called on main activity");
            Log.i("upgrade_app", "upgrade process started");
            PrefsHelper.putInt(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_AGREEMENT_WIZARD", 1);
            try {
                String language = "fa";
                // A LANGUAGE preference of 1 selects English; any other value, including a missing
                // one, selects Persian.
                if (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1)
                    language = "en";
                else
                    language = "fa";
                LocaleSwitcher.setAppLocale(this, language);
            } catch (Exception e) {
                e.printStackTrace();
            }
            initViews();
            // Needs dataStore, which initViews has just created.
            currentProfile = dataStore.getActiveProfile();
            initPermissions();
            dataStore.ensureDefaultParentalApps();
            // Inter-word justification needs Android O or later. Older versions center the
            // explanation text instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                explainText.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
            else {
                explainText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                explainText.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            navSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent settingActivity = new Intent(MainActivity.this, SettingActivity.class);
                        // Tells the settings screen it was opened from the main screen.
                        settingActivity.putExtra(AppConstants.fromPageKey, "Main");
                        startActivity(settingActivity);
                        DrawerLayout menu = findViewById(R.id.main_drawer_layout);
                        if (ParentalUtils.isPersian(getApplicationContext()) ? menu.isDrawerOpen(GravityCompat.START) : menu.isDrawerOpen(GravityCompat.START)) {
                            menu.closeDrawer(GravityCompat.START);
                        }

                    } catch (Exception ex) {
                        ExceptionLogger.logException(null, ex);
                    }
                }
            });

            // Sends action "0" with empty extras to the Communication service, but only when
            // LicenseActivity.getCurrent reports no instance.
            navLicense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DrawerLayout menu = (DrawerLayout) findViewById(R.id.main_drawer_layout);
                        if (ParentalUtils.isPersian(getApplicationContext()) ? menu.isDrawerOpen(GravityCompat.START) : menu.isDrawerOpen(GravityCompat.START)) {
                            menu.closeDrawer(GravityCompat.START);
                        }

                        if (LicenseActivity.getCurrent() == null) {
                            Intent myService = new Intent(getApplicationContext(), Communication.class);
                            myService.setAction(String.valueOf(0));
                            myService.putExtras(new Bundle());
                            startService(myService);
                        }

                    } catch (Exception ex) {
                        ExceptionLogger.logException(null, ex);
                    }
                }
            });

            navHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Resets the dismissal flags of the app-lock, app-list and main wizards so
                        // they all show again.
                        PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_APP_LOCK_WIZARD", false);
                        PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_APP_LOCK_WIZARD", false);
                        PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_APP_LIST_WIZARD", false);
                        PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_MAIN_WIZARD", false);


                        DrawerLayout menu = findViewById(R.id.main_drawer_layout);
                        if (ParentalUtils.isPersian(getApplicationContext()) ? menu.isDrawerOpen(GravityCompat.START) : menu.isDrawerOpen(GravityCompat.START)) {
                            menu.closeDrawer(GravityCompat.START);
                        }
                        // Clearing the showcase and the step forces showMainShowcase to build it
                        // again. The trial page comes back only if DONT_SHOW_TRIAL is still false.
                        showcase = null;
                        showcaseStep = 0;
                        showMainShowcase();


                    } catch (Exception ex) {
                        ExceptionLogger.logException(null, ex);
                    }
                }
            });

            navAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent aboutActivity = new Intent(MainActivity.this, AboutActivity.class);
                        startActivity(aboutActivity);
                        DrawerLayout menu = findViewById(R.id.main_drawer_layout);
                        if (ParentalUtils.isPersian(getApplicationContext()) ? menu.isDrawerOpen(GravityCompat.START) : menu.isDrawerOpen(GravityCompat.START)) {
                            menu.closeDrawer(GravityCompat.START);
                        }

                    } catch (Exception ex) {
                        ExceptionLogger.logException(null, ex);
                    }
                }
            });

            // Builds the argument bundle for a confirmation dialog of type 6 with the exit
            // wording. It passes getActiveInstance, which is this activity while it is resumed.
            navLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.cancelBtnTxtKey, ParentalUtils.getLocalizedString(currentActivity, R.string.cancel));
                        bundle.putString(AppConstants.messageKey, ParentalUtils.getLocalizedString(currentActivity, R.string.exit_account));
                        bundle.putInt(AppConstants.backgroundIconKey, R.drawable.circle_white_with_ring);
                        bundle.putInt(AppConstants.iconKey, R.drawable.ic_man_user);
                        bundle.putString(AppConstants.secondBtnTxtKey, ParentalUtils.getLocalizedString(currentActivity, R.string.exit));
                        bundle.putInt(AppConstants.typeWorkKey, 6);
                        bundle.putBoolean(AppConstants.visibleCloseBtnKey, true);
                        bundle.putBoolean(AppConstants.visibleSecondBtnKey, true);

                        DialogHelper.showAlertDialog(MainActivity.getActiveInstance(), bundle, dataStore);

                        DrawerLayout menu = findViewById(R.id.main_drawer_layout);
                        if (ParentalUtils.isPersian(getApplicationContext()) ? menu.isDrawerOpen(GravityCompat.START) : menu.isDrawerOpen(GravityCompat.START)) {
                            menu.closeDrawer(GravityCompat.START);
                        }

                    } catch (Exception ex) {
                        ExceptionLogger.logException(null, ex);
                    }
                }
            });

            // Shares a plain-text invitation through the system chooser. The message is a
            // localized line, a newline, and the site address run through ParentalUtils.translate.
            navShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        String msg = ParentalUtils.getLocalizedString(getApplicationContext(), R.string.join_to_padvish) + "\n"
                                + ParentalUtils.translate(getApplicationContext(), (AppConstants.siteUrl));
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.Padvish_Parental_Control));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);

                        startActivity(Intent.createChooser(sendIntent, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.share_via)));

                        DrawerLayout menu = findViewById(R.id.main_drawer_layout);
                        if (ParentalUtils.isPersian(getApplicationContext()) ? menu.isDrawerOpen(GravityCompat.START) : menu.isDrawerOpen(GravityCompat.START)) {
                            menu.closeDrawer(GravityCompat.START);
                        }

                    } catch (Exception ex) {
                        ExceptionLogger.logException(null, ex);
                    }
                }
            });

            navUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent myService = new Intent(currentActivity, Communication.class);
                        // Asks the Communication service to perform action "14".
                        myService.setAction(String.valueOf(14));
                        currentActivity.startService(myService);
                        DrawerLayout menu = findViewById(R.id.main_drawer_layout);
                        if (ParentalUtils.isPersian(getApplicationContext()) ? menu.isDrawerOpen(GravityCompat.START) : menu.isDrawerOpen(GravityCompat.START)) {
                            menu.closeDrawer(GravityCompat.START);
                        }
                    } catch (Exception ex) {
                        ExceptionLogger.logException(null, ex);
                    }
                }
            });

            navFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent readAdminMessages = new Intent(getApplicationContext(), ContactUsActivity.class);
                        // NEW_TASK is added because the intent is built from the application
                        // context.
                        readAdminMessages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(readAdminMessages);
                        DrawerLayout menu = findViewById(R.id.main_drawer_layout);
                        if (ParentalUtils.isPersian(getApplicationContext()) ? menu.isDrawerOpen(GravityCompat.START) : menu.isDrawerOpen(GravityCompat.START)) {
                            menu.closeDrawer(GravityCompat.START);
                        }

                    } catch (Exception ex) {
                        ExceptionLogger.logException(null, ex);
                    }
                }
            });


            // The listener does nothing, but setting it makes the header clickable, so taps on it
            // are consumed there.
            headerDrawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // In delete mode it shows a toast if nothing is selected, and otherwise a confirmation
            // dialog of type 11. In normal mode it resets the shared DeviceConfig and opens
            // ProfileInfo for a new profile.
            addUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteMode) {
                        if (selectedProfileIds.size() == 0) {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.select_item_delete), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.cancelBtnTxtKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.cancel));
                        bundle.putString(AppConstants.messageKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.delete_profile_alert));
                        bundle.putInt(AppConstants.backgroundIconKey, R.drawable.circle_white_with_ring);
                        bundle.putInt(AppConstants.iconKey, R.drawable.ic_remove_time);
                        bundle.putString(AppConstants.secondBtnTxtKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.ok_btn));
                        bundle.putInt(AppConstants.typeWorkKey, 11);
                        bundle.putBoolean(AppConstants.visibleCloseBtnKey, true);
                        bundle.putBoolean(AppConstants.visibleSecondBtnKey, true);

                        DialogHelper.showAlertDialog(MainActivity.getActiveInstance(), bundle, dataStore);
                        return;
                    }
                    ParentalUtils.dataStore = new DeviceConfig();
                    Intent profileSet = new Intent(getApplicationContext(), ProfileInfo.class);
                    profileSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(profileSet);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterDeleteMode();
                }
            });

            // Checking the box calls selectAllProfiles on the adapter. Unchecking clears the
            // selection only when every profile is selected. For example, with 3 of 3 selected the
            // selection is emptied; with 2 of 3 it is kept.
            selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (!isChecked) {
                        if (selectedProfileIds.size() == profileAdapter.profiles.size()) selectedProfileIds.clear();
                    } else profileAdapter.selectAllProfiles();
                    profileAdapter.notifyDataSetChanged();
                }
            });

            selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // The license banner uses the same guarded request to the Communication service as the
            // drawer's license item.
            licenseStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (LicenseActivity.getCurrent() == null) {
                        Intent myService = new Intent(getApplicationContext(), Communication.class);
                        myService.setAction(String.valueOf(0));
                        myService.putExtras(new Bundle());
                        startService(myService);
                    }

                }
            });
        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }


    }

    @Override
    protected void onDestroy() {

        // Only createdInstance is cleared here. activeInstance and currentActivity were already
        // nulled in onPause.
        createdInstance = null;

        Log.i("upgrade_app", "onDestroy called on main activity");
        super.onDestroy();
    }

    /**
     * Nulls the foreground references and dismisses the administrator, accessibility and alert
     * dialogs, so none of them stays open once the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            activeInstance = null;
            currentActivity = null;
            DialogHelper.dismissAdministratorDialog();
            DialogHelper.dismissAccessibilityDialog();
            DialogHelper.dismissAlertDialog();
        } catch (Exception ex) {
            ExceptionLogger.logException("onPause", ex);
        }
    }

    /**
     * Handles request code 10. The map starts with all four permissions marked granted, so any
     * permission missing from the result arrays counts as granted. An empty grantResults array
     * changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10) {
            try {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        // With the four core permissions granted, it checks again for anything
                        // still missing, shows the runtime dialog if something is, and then
                        // re-runs onResume.
                        pendingPermissions = ParentalUtils.getMissingPermissions(getApplicationContext(), -1);

                        if (pendingPermissions != null) {

                            DialogHelper.showRuntimePermissionDialog(this, -1);
                        }
                        onResume();
                    } else {

                        pendingPermissions = ParentalUtils.getMissingPermissions(getApplicationContext(), -1);

                        // If the system would show a rationale for none of the four permissions,
                        // the user is sent to this app's details screen. permissionDialogEnabled
                        // is then set false so that onResume stops prompting. Otherwise the
                        // missing permissions are requested again with code 10.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getApplicationContext(),
                                    ParentalUtils.getLocalizedString(getApplicationContext(), R.string.screen_permissions),
                                    Toast.LENGTH_LONG).show();

                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                            permissionDialogEnabled = false;
                        } else {
                            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]),
                                    10);
                        }
                    }

                }
            } catch (Exception ex) {
                ExceptionLogger.logException(null, ex);
            }
        }
    }

    /**
     * Refreshes the screen in a fixed order. It sets the static references and refreshes the badge
     * and auto-lock, then applies the locale. If an uninstall is pending, it runs it and finishes
     * the screen. Otherwise it checks the license, reloads the profiles and shows the showcase,
     * and only then prompts for permissions, accessibility and device admin.
     */
    @Override
    public void onResume() {

        try {
            super.onResume();
            MainActivity.activeInstance = this;
            MainActivity.resumedInstance = this;
            currentActivity = this;
            ParentalUtils.checking = true;
            updateAdminBadge();

            try{
                new LockController().checkAutoLock(getApplicationContext(), MainActivity.this, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                String language = "fa";
                if (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1)
                    language = "en";
                else
                    language = "fa";
                LocaleSwitcher.setAppLocale(MainActivity.this, language);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "SHOULD_UNINSTALL")){
                Communication communication = new Communication();
                communication.uninstallApp(getApplicationContext());
                finish();
                return;
            }

            // A status code of 7 returns at once, before the profile list or the showcase is
            // touched. Any code other than 3 turns the feature flag off.
            AppRecord status = StatusRepository.getLicenseStatus(getApplicationContext());
            if (status.getSize() == 7) {
                return;
            }

            if (status.getSize() != 3) {
                ParentalUtils.featureEnabled = false;
            }

            ParentalUtils.blockActive = false;

            profiles = dataStore.getProfiles(null, null);

            if (profiles == null) {
                emptyUserList.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                userList.setVisibility(View.GONE);
            } else {
                emptyUserList.setVisibility(View.GONE);
                userList.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                profileAdapter = new ProfileListAdapter(getApplicationContext(), profiles);
                userList.setAdapter(profileAdapter);

                // SocketService is started here only when profiles exist, and it is started again
                // near the end of onResume.
                ParentalUtils.startServiceIfNotRunning(SocketService.class, getApplicationContext());
            }



            showMainShowcase();

            licenseStatus.setVisibility(View.GONE);

            try {

                // get() blocks until the background task finishes. Codes 0 and 4 continue to the
                // prompts, and show the remaining-days banner when the count is 1 to 9. For
                // example, code 0 with 5 days shows "5"; with 12 days there is no banner, but the
                // method still continues. Any other code returns.
                AppRecord status2 = new StatusLoadTask().execute().get();
                boolean startDialogLicense = false;
                switch (status2.getSize()) {
                    case 0:
                        int days = status2.getVersionCode();
                        if (days < 10 && days >0) {
                            licenseStatus.setVisibility(View.VISIBLE);
                            licenseLengthText.setText(ParentalUtils.isPersian(getApplicationContext()) ? ParentalUtils.toPersianDigits(String.valueOf(days)) : ParentalUtils.toEnglishDigits(String.valueOf(days)));
                        }
                        startDialogLicense = true;
                        break;
                    case 4:
                        int currentDays = status2.getVersionCode();
                        if (currentDays < 10 && currentDays >0) {
                            licenseStatus.setVisibility(View.VISIBLE);
                            licenseLengthText.setText(ParentalUtils.isPersian(getApplicationContext()) ? ParentalUtils.toPersianDigits(String.valueOf(currentDays)) : ParentalUtils.toEnglishDigits(String.valueOf(currentDays)));
                        }
                        startDialogLicense = true;
                        break;
                }

                if (!startDialogLicense) {
                    return;
                }

            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //check permissions
            pendingPermissions = ParentalUtils.getMissingPermissions(getApplicationContext(), -1);
            if (pendingPermissions != null) {
                if (permissionDialogEnabled)
                    DialogHelper.showRuntimePermissionDialog(this, -1);
            } else {
                DialogHelper.dismissRuntimePermissionDialog();
            }

            // Accessibility is checked first. The administrator dialog appears only when
            // accessibility is on but device admin is not, so at most one of the two shows per
            // resume.
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            boolean adminActive = devicePolicyManager.isAdminActive(new ComponentName(this, AdminReceiver.class));
            boolean accessibilityEnabled = ParentalUtils.isAccessibilityEnabled(this);

            if (!accessibilityEnabled) DialogHelper.showAccessibilityDialog(this);
            else if (!adminActive) DialogHelper.showAdministratorDialog(this);

            ParentalUtils.startServiceIfNotRunning(SocketService.class, getApplicationContext());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the drawer if it is closed and closes it if it is open. Its public signature taking a
     * View fits an XML onClick handler.
     */
    public void openMainDrawer(View v) {
        try {
            // The drawer sits at the START edge in both languages.
            if (ParentalUtils.isPersian(getApplicationContext())) {
                if (mainDrawer.isDrawerOpen(GravityCompat.START)) {
                    mainDrawer.closeDrawer(GravityCompat.START);
                } else {
                    mainDrawer.openDrawer(GravityCompat.START);
                }
            } else {
                if (mainDrawer.isDrawerOpen(GravityCompat.START)) {
                    mainDrawer.closeDrawer(GravityCompat.START);
                } else {
                    mainDrawer.openDrawer(GravityCompat.START);
                }
            }
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

}
