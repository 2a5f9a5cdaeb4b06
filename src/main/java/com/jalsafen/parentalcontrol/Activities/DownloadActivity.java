/*
 * Drives a three-step update screen: it asks a background service for a newer version, downloads
 * the apk into a folder on external storage, then hands that file to the system installer. The int
 * field state picks which step the one update button performs. updateVersionInfo sets it from the
 * stored received version, onPoliciesLoaded sets it from the download result, and showInstallState
 * sets it after a download. The install step reads apkDir, which createApkDirectory (run from
 * onResume and updateVersionInfo) or the download step fills in. A static instance field exposes
 * the screen while it is in the foreground; onPause and onBackPressed clear it and delete the apk
 * file if the download frame is still visible.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.applist.LockController;
import app.applist.TimeoutDialog;
import app.callback.PolicyListener;
import app.constants.AppConstants;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.net.connectivity.ConnectivityChecker;
import app.net.connectivity.DownloadTask;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.Libraries.showcase.view.ShowcaseDialog;
import com.jalsafen.parentalcontrol.Libraries.showcase.view.ShowcaseTarget;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.Communication;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Update screen of the app: checks for a newer version, downloads the apk
 * and starts its installation.
 */
public class DownloadActivity extends AppCompatActivity implements PolicyListener, View.OnClickListener {
    /**
     * Holds the update button; updateVersionInfo and onPoliciesLoaded make it INVISIBLE when no
     * newer version applies, and onResume makes it VISIBLE again when no received version is
     * stored.
     */
    LinearLayout updateButtonHolder;
    public ProgressBar updateProgress;
    public Button updateButton;
    public Button featuresButton;
    public ProgressBar downloadProgress;
    public FrameLayout settingFrame;
    public FrameLayout downloadFrame;
    public TextView messageText;
    public TextView percentText;
    public TextView textUpdate;
    public TextView textVersion;
    public TextView pageNameText;
    public TextView versionInfoText;
    /**
     * Copy of the ParentPathApk preference taken when a download starts; onPoliciesLoaded ignores
     * any callback whose dir differs from it.
     */
    String savedPath;
    String version;
    String parentPath;
    DownloadTask downloadTask;
    List<String> permissionList;
    /**
     * Target file of the download, rebuilt from apkDir and the received version in
     * updateVersionInfo and in the download and install branches; onPause and onBackPressed delete
     * this file.
     */
    String apkPath;
    File apkDir;
    /**
     * Step the update button performs: 0 asks for a new version, 1 downloads, 2 installs; it
     * starts at 0, so a click before onResume has run always sends a version request.
     */
    public int state = 0;
    private ShowcaseDialog showcase;

    /**
     * Set in onCreate and onResume and cleared in onPause and onBackPressed, so it is non-null
     * only while this screen is in the foreground.
     */
    public static DownloadActivity instance = null;

    /**
     * Returns the running instance, or null
     */
    public static DownloadActivity getInstance() {
        // Both paths return the field's current value, so callers get null whenever the screen is
        // paused or has been backed out of.
        if (instance != null) {
            return instance;
        }
        return null;
    }

    /**
     * Binds the views, applies the language and sets up the button listeners
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            instance = this;
            setContentView(R.layout.activity_download);
            // A LANGUAGE value of 1 selects English; any other value, including a missing one,
            // selects Persian. The same mapping picks the digit style wherever numbers are shown.
            int languageIndex = PrefsHelper.getInt(this.getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
            String language = (languageIndex == 1) ? "en" : "fa";
            LocaleSwitcher.setAppLocale(this, language);

            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            }
            // bindViews must run before setUpdateTexts and before the listeners below, because
            // they all dereference the view fields it assigns.
            bindViews();
            setUpdateTexts();

            // The version passed in the LastVers extra takes priority; without it, the installed
            // app version is shown.
            version = getIntent().getStringExtra("LastVers");
            if (version == null) {
                version = ParentalUtils.getAppVersion(getApplicationContext());
            }
            parentPath = PrefsHelper.getString(this.getApplicationContext(), "PARENTALCONTROL", "ParentPathApk");
            savedPath = parentPath;
            // Only the digit script changes; for example "1.2" stays "1.2" under English and
            // becomes the same number in Persian digits otherwise.
            version = languageIndex == 1 ? ParentalUtils.toEnglishDigits(version) : ParentalUtils.toPersianDigits(version);
            textVersion.setText(version);

            featuresButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent featureIntent = new Intent(DownloadActivity.this, VersionFeaturesActivity.class);
                        // NEW_TASK is added although the intent is started from an activity; any
                        // failure to launch is caught and printed, not logged.
                        featureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(featureIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // state 0: ask the server for a new version, 1: download the apk, 2: install it
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        switch (state) {
                            case 0:
                                // The progress bar replaces the button at once and is hidden again
                                // only if there is no connection; after a request is sent, this
                                // click leaves the bar showing.
                                setProgressVisible(true);
                                if (!ConnectivityChecker.isConnected()) {
                                    setProgressVisible(false);
                                    // A connection dialog is shown only when none exists or the
                                    // existing one is hidden, so repeated clicks while offline do
                                    // not stack dialogs.
                                    if (DialogHelper.connectionDialog == null || !DialogHelper.connectionDialog.isShowing()) {
                                        DialogHelper.showConnectionDialog(DownloadActivity.this, false);
                                    }
                                    return;
                                }
                                textUpdate.setText("");
                                Intent intent = new Intent(getApplicationContext(), Communication.class);
                                // The request is sent as the action string "7", with the device's
                                // Android ID under the account user name key.
                                intent.setAction(String.valueOf(7));
                                Bundle extras = new Bundle();
                                String userName = ParentalUtils.getAndroidId(getApplicationContext());
                                extras.putString(AppConstants.accountUserNameKey, userName);
                                intent.putExtras(extras);
                                startService(intent);
                                // Records in the PARENTALCONTROL preferences that a reply to this
                                // version request is awaited.
                                PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "IS_WAIT_RESUT_UPDATE", true);
                                break;
                            case 1:
                                String apkVersion = PrefsHelper.getString(getApplicationContext(), "PARENTALCONTROL", "APK_VERSION_RECIEVED");
                                // A received version in Persian digits is first turned into
                                // English digits, so the file name is the same whatever digit form
                                // the server value was stored in.
                                String versLast = ParentalUtils.toEnglishDigits(apkVersion);
                                apkDir = new File(Environment.getExternalStorageDirectory(), "PadvishParental");
                                apkPath = apkDir.getPath() + File.separator +
                                        "Padvish_Parent_Download_" + versLast + ".apk";
                                if (apkDir == null || apkPath == null) {
                                    return;
                                }
                                setProgressVisible(true);
                                parentPath = PrefsHelper.getString(getApplicationContext(), "PARENTALCONTROL", "ParentPathApk");
                                // savedPath is refreshed right before the task starts, so
                                // onPoliciesLoaded matches its dir argument against the path this
                                // download actually used.
                                savedPath = parentPath;
                                downloadTask = new DownloadTask(DownloadActivity.this, DownloadActivity.this);
                                // This activity is passed for both constructor arguments; it
                                // implements PolicyListener, and onPoliciesLoaded below reacts to
                                // the outcome.
                                downloadTask.execute(savedPath, apkPath);
                                break;


                            case 2:
                                // Clears ParentalUtils.featureEnabled and
                                // LockController.installerBlockEnabled and shows the timeout alert
                                // before handing the apk to the system installer.
                                ParentalUtils.featureEnabled = false;
                                TimeoutDialog.showTimeoutAlert(getApplicationContext(), false, true, false);
                                LockController.installerBlockEnabled = false;
                                String apkversion = PrefsHelper.getString(getApplicationContext(), "PARENTALCONTROL", "APK_VERSION_RECIEVED");
                                String version = ParentalUtils.toEnglishDigits(apkversion);
                                // Rebuilt from apkDir and the stored version in the same way as
                                // the download branch, so it points at the file that branch wrote;
                                // apkDir must already be set here.
                                apkPath = apkDir.getPath() + File.separator +
                                        "Padvish_Parent_Download_" + version + ".apk";

                                File apkFile = new File(apkPath);
                                Intent intentToInstall;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.jalsafen.parentalcontrol.provider", apkFile);
                                    intentToInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                    intentToInstall.setData(uri);
                                    intentToInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    // Before Android 7, a plain file Uri with the package-archive
                                    // MIME type opens the installer.
                                    intentToInstall = new Intent(Intent.ACTION_VIEW);
                                    intentToInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri uri = Uri.fromFile(apkFile);
                                    intentToInstall.setDataAndType(uri, "application/vnd.android.package-archive");

                                }
                                startActivity(intentToInstall);

                                break;
                        }
                    } catch (Exception e) {
                        // Any failure in the three steps restores the button so the user can try
                        // again; the exception is only printed.
                        setProgressVisible(false);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ExceptionLogger.logException("onCreate download activity", ex);
        }


    }

    /**
     * check if the file exists or not
     */
    static public boolean fileExists(String path) {
        try {
            // A null path makes the File constructor throw NullPointerException, which is caught
            // and logged, so the result is false rather than a crash.
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
        } catch (Exception ex) {
            ExceptionLogger.logException("existFile", ex);
        }
        return false;
    }


    /**
     * Checks the permissions and sets the state for download or install of the apk
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            instance = this;
            // Runs the auto-lock check each time the screen comes to the foreground, before any of
            // the update state is rebuilt.
            new LockController().checkAutoLock(getApplicationContext(), this,false);
            int languageIndex = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
            // when DialogPermission show, this code see that the permission is Allow or not
            permissionList = ParentalUtils.getMissingPermissions(getApplicationContext(),-1);
            if (permissionList != null) {
                DialogHelper.showRuntimePermissionDialog(this,-1);
            } else {
                DialogHelper.dismissRuntimePermissionDialog();
            }
            // The folder must exist before updateVersionInfo checks for an already downloaded apk
            // and before a download writes into it.
            createApkDirectory();

            final String apkVersion = PrefsHelper.getString(getApplicationContext(), "PARENTALCONTROL", "APK_VERSION_RECIEVED");
            if (apkVersion != null) {

                // With a stored version, updateVersionInfo decides between the download and
                // install states; without one, the screen falls back to the request state below
                // with the button visible.
                this.updateVersionInfo(apkVersion, getApplicationContext());
            } else {
                state = 0;
                updateButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_update));
                updateButtonHolder.setVisibility(View.VISIBLE);
                textUpdate.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_is_update));
                version = languageIndex == 1 ? ParentalUtils.toEnglishDigits(version) : ParentalUtils.toPersianDigits(version);
                textVersion.setText(version);
            }
            // updateVersionInfo clears this flag whenever it finds a newer version, so the
            // showcase reappears here only when no version is stored or the comparison did not
            // return 1.
            if (ParentalUtils.running) {
                showShowcase();
            }

        } catch (Exception ex) {
            ExceptionLogger.logException("onResume download activity", ex);
        }
    }

    private void createApkDirectory() {
        try {
            // The folder is a fixed name directly under external storage root; mkdir creates only
            // that last level, and its result is not checked.
            apkDir = new File(Environment.getExternalStorageDirectory(), "PadvishParental");
            if (apkDir == null) {
                return;
            }
            if (!apkDir.exists()) {
                apkDir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * bind new view in code to activity_download.xml and set in activity
     */
    public void bindViews() {
        try {
            settingFrame = findViewById(R.id.setting_frameLayout);
            updateProgress = findViewById(R.id.update_progressBar);
            downloadProgress = findViewById(R.id.download_progressBar);
            downloadFrame = findViewById(R.id.download_frameLayout);
            updateButton = findViewById(R.id.update_button);
            featuresButton = findViewById(R.id.features_button);
            messageText = findViewById(R.id.text_textView);
            percentText = findViewById(R.id.percent_textView);
            textUpdate = findViewById(R.id.textUpdate_TextView);
            textVersion = findViewById(R.id.textVers_TextView);
            pageNameText = findViewById(R.id.page_name);
            versionInfoText = findViewById(R.id.version_info_textView);
            updateButtonHolder = findViewById(R.id.update_button_holder);
        } catch (Exception e) {
            ExceptionLogger.logException("setValue download ", e);
        }
    }

    /**
     * Compares the received version with the installed one and sets the state and texts.
     * @param apkVersion the version received from the server
     * @param context is an interface to global information about an application environment
     */
    public void updateVersionInfo(final String apkVersion, Context context) {
        try {
            // The features button is shown only when the feature list is non-empty; it is never
            // hidden here, only in onPoliciesLoaded.
            List<String> featuresList = ParentalUtils.getFeaturesList(this.getApplicationContext());
            if (featuresList != null && featuresList.size() > 0) {
                featuresButton.setVisibility(View.VISIBLE);
            }
            String versLast = apkVersion;
            int languageIndex = PrefsHelper.getInt(context, "PARENTALCONTROL", "LANGUAGE");

            versLast = ParentalUtils.toEnglishDigits(versLast);
            createApkDirectory();
            apkPath = apkDir.getPath() + File.separator +
                    "Padvish_Parent_Download_" + versLast + ".apk";
            if (apkPath == null) return;
            String versCurrent = ParentalUtils.getAppVersion(this.getApplicationContext());
            // A result of 1 is handled as an update being available; 0 or -1 hide the update
            // button, and any other value leaves state and texts as they were.
            int result = ParentalUtils.compareVersion(versLast, versCurrent);
            if (result == 1) {

                // Goes straight to install only if the apk file is already on disk and no download
                // is flagged as running; otherwise it offers the download again. Both branches
                // clear the running flag.
                if (fileExists(apkPath) && !ParentalUtils.running) {
                    ParentalUtils.running = false;
                    state = 2;
                    updateButton.setText(ParentalUtils.getLocalizedString(context, R.string.app_install));
                    textUpdate.setText(ParentalUtils.getLocalizedString(context, R.string.app_is_install));
                } else {
                    ParentalUtils.running = false;
                    state = 1;
                    // The text shows the server version in the user's digit style, while the file
                    // name above always uses English digits.
                    String serverVersion = languageIndex == 1 ? ParentalUtils.toEnglishDigits(apkVersion) : ParentalUtils.toPersianDigits(apkVersion);
                    textUpdate.setText(ParentalUtils.getLocalizedString(context, R.string.apk_update_text, serverVersion));
                    updateButton.setText(ParentalUtils.getLocalizedString(context, R.string.download));
                }
            } else if (result == 0 || result == -1) {
                state = 0;
                updateButton.setText(ParentalUtils.getLocalizedString(context, R.string.app_update));
                textUpdate.setText(ParentalUtils.getLocalizedString(context, R.string.app_is_update));
                updateButtonHolder.setVisibility(View.INVISIBLE);
            }
            // The label always shows the installed version here, not the received one.
            versCurrent = languageIndex == 1 ? ParentalUtils.toEnglishDigits(versCurrent) : ParentalUtils.toPersianDigits(versCurrent);
            textVersion.setText(versCurrent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar instead of the update button, or the reverse
     */
    public void setProgressVisible(boolean state) {
        try {
            // The bar and the button swap places: exactly one is visible after each call, and GONE
            // frees the button's space.
            if (state) {
                updateProgress.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
            } else {
                updateProgress.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the download frame with a showcase over the download progress bar
     */
    private void showShowcase() {
        try {
            settingFrame.setVisibility(View.GONE);
            downloadFrame.setVisibility(View.VISIBLE);
            // Sets the static showcase flags before the dialog is built or shown.
            ShowcaseDialog.showcaseActive = true;
            ShowcaseDialog.setActive(false);
            // The dialog is built once and reused; onPause and onBackPressed reset the field to
            // null so the next download builds a fresh one.
            if (showcase == null) {
                showcase =
                        new ShowcaseDialog.ShowcaseBuilder(this, true)
                                //set target view for the showcase
                                .setTarget(new ShowcaseTarget(downloadProgress))
                                .setOnClickListener(this)
                                .build();

            }
            // prepare and start are called after show on each call, whether or not the dialog
            // already existed.
            showcase.setBlocksTouches(true);
            showcase.setHiddenButton(true);
            showcase.show();
            showcase.prepare();
            showcase.start();
        } catch (Exception e) {
            ExceptionLogger.logException("setShowCase", e);
        }
    }

    /**
     * percent of download file show to user
     */
    public void showDownloadPercentage(final int per, final String text) {
        try {
            // For example, per 42 becomes "42 %"; when LANGUAGE is not 1, its digits are then
            // turned into Persian digits.
            String percentage = per + " %";
            this.downloadProgress.setProgress(per);
            settingFrame.setVisibility(View.GONE);
            downloadFrame.setVisibility(View.VISIBLE);
            this.messageText.setText(text);
            int languageIndex = PrefsHelper.getInt(this.getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
            percentage = languageIndex == 1 ? ParentalUtils.toEnglishDigits(percentage) : ParentalUtils.toPersianDigits(percentage);
            this.percentText.setText(String.valueOf(percentage));
            // Only the first progress update builds and shows the showcase; later updates just
            // refresh the bar and the texts.
            if (showcase == null) {

                showShowcase();
            }
        } catch (Exception ex) {
            ExceptionLogger.logException("ShowDialogPercentage", ex);
        }
    }

    /**
     * Switches the views to the install state
     */
    public void showInstallView() {
        try {
            showInstallState();
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

    /**
     * Dismisses the showcase and sets the views to the install state
     */
    private void showInstallState() {
        try {
            // The install state is applied only if a showcase exists, which means the download
            // frame has been shown; otherwise the screen stays as it is.
            if (showcase==null){
                return;
            }
            showcase.dismiss();
            settingFrame.setVisibility(View.VISIBLE);
            downloadFrame.setVisibility(View.GONE);
            state = 2;
            updateButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_install));
            textUpdate.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_is_install));
            // Restores full opacity on the download frame even though it has just been set to
            // GONE, so it appears fully opaque when it is shown again.
            setViewsAlpha(1.0f, downloadFrame);
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

    /**
     * This method sets alpha parameter of Views
     * @param alpha will keep alpha value
     * @param views will keep specified Views to set state
     */
    private void setViewsAlpha(float alpha, View... views) {
        try {
            // Below API 11, View.setAlpha does not exist, so on those devices nothing changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                for (View view : views) {
                    view.setAlpha(alpha);
                }
            }
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

    /**
     * Sets the localized title, version info and update button texts
     */
    public void setUpdateTexts() {
        try {
            pageNameText.setText(ParentalUtils.getLocalizedString(this.getApplicationContext(), R.string.app_update));
            versionInfoText.setText(ParentalUtils.getLocalizedString(this.getApplicationContext(), R.string.version_info));
            updateButton.setText(ParentalUtils.getLocalizedString(this.getApplicationContext(), R.string.app_update));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * the method call when user click in button in toolbar
     */
    public void goback(View v) {
        try {
            onBackPressed();

        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

    /**
     * Called with the result of the download task; sets the install state,
     * or shows an error and resets the state on a wrong url
     */
    @Override
    public void onPoliciesLoaded(String dir, List<String> result, String[] errors) {
        Toast toast;
        try {

            // A null dir throws here; the catch swallows it and the progress bar is still hidden
            // below.
            if (dir.equals(savedPath)) {

                if (result != null && !result.equals(String.valueOf(1)) && !result.equals(String.valueOf(2))) {
                    // Each check asks whether the list holds an element equal to the given word.
                    // The order decides ties: a list holding both "error" and "urlError" only gets
                    // the connection toast.
                    if (result.contains("exist")) {
                        state = 2;
                        updateButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_install));
                        textUpdate.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_is_install));
                    } else if (result.contains("error") || result.contains("error1") || result.contains("error2")) {
                        toast = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(this.getApplicationContext(), R.string.connect_server), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (result.contains("urlError")) {

                        toast = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(this.getApplicationContext(), R.string.url_Error), Toast.LENGTH_LONG);
                        toast.show();
                        // Removing the stored version makes the next onResume fall back to state 0
                        // instead of offering this version again.
                        PrefsHelper.remove(this.getApplicationContext(), "PARENTALCONTROL", "APK_VERSION_RECIEVED");
                        state = 0;
                        updateButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_update));
                        textUpdate.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_is_update));
                        updateButtonHolder.setVisibility(View.INVISIBLE);
                        featuresButton.setVisibility(View.GONE);
                    }
                }
                else {
                    // A null result gets the same connection toast as an "error" element.
                    toast = Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(this.getApplicationContext(), R.string.connect_server), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Placed outside the try so the button comes back even when handling the result throws.
        setProgressVisible(false);

    }

    /**
     * the method call when user click in back button in device
     * this method clear apk file exist in SDCard and stop downloadTask if exist and resetting value
     */
    @Override
    public void onBackPressed() {
        // The base call runs first and may already finish the activity; the cleanup below still
        // runs on the same object.
        super.onBackPressed();
        try {
            instance = null;
            if (downloadFrame != null && downloadFrame.getVisibility() == View.VISIBLE && fileExists(apkPath)) {
                File apkFile = new File(apkPath);
                apkFile.delete();
                if (downloadTask != null) downloadTask.cancel(true);
                ParentalUtils.running = false;
                // showInstallView must run before the showcase field is nulled, because it
                // dismisses the dialog only when the field is set.
                showInstallView();
                showcase=null;
                setProgressVisible(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the showcase again when one of its buttons is clicked
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {
        try {
            // Only the showcase's close and next buttons respond; clicks from any other view are
            // ignored.
            switch (view.getId()) {
                case R.id.showcaseClose_button:
                case R.id.showcaseNext_button:
                    showShowcase();
                    break;
            }
        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }
    }

    /**
     * Deletes a partial download, cancels the download task and restores the locale
     * when the activity leaves the foreground
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            instance = null;
            // The file is deleted only while the download frame is visible, so a finished download
            // (frame hidden by showInstallState) survives leaving the screen.
            if (downloadFrame != null && downloadFrame.getVisibility() == View.VISIBLE && fileExists(apkPath)) {
                File apkFile = new File(apkPath);
                apkFile.delete();
                if (downloadTask != null) downloadTask.cancel(true);
                ParentalUtils.running = false;
                showInstallView();
                showcase=null;
                setProgressVisible(false);
            }
            try {
                // Applies the app locale again from the LANGUAGE preference as the screen leaves
                // the foreground.
                int languageIndex = PrefsHelper.getInt(this.getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
                String language = (languageIndex == 1) ? "en" : "fa";
                LocaleSwitcher.setAppLocale(this, language);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try blocks so the upgrade_application flag is cleared on every pause,
        // even if cleanup failed.
        PrefsHelper.putBoolean(getApplicationContext(),"PARENTALCONTROL","upgrade_application",false);
        Log.i("upgrade_app","onPause called on download activity");
        Log.i("upgrade_app","upgrade process stopped");
    }

    /**
     * Checks the results of the permission request and asks again,
     * or opens the app settings when the user declined for good
     * @param requestsCode the request code
     */
    @Override
    public void onRequestPermissionsResult(int requestsCode, String[] permissions, int[] grantResults) {
        if (requestsCode == 10) {
            try {
                Map<String,Integer> perm = new HashMap<>();
                // All four permissions start as granted, so one that was not part of this request
                // does not count as denied; the loop overwrites only those actually returned.
                perm.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perm.put(Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED);
                perm.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perm.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // An empty result array, which the system sends when the request is cancelled,
                // skips all handling.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perm.put(permissions[i], grantResults[i]);
                    if (perm.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perm.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                            && perm.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perm.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        permissionList= ParentalUtils.getMissingPermissions(getApplicationContext(),-1);
                        if (permissionList != null) {
                            DialogHelper.showRuntimePermissionDialog(this,-1);
                        }
                        // onResume is called directly so the screen rebuilds its state without
                        // waiting for a real resume.
                        onResume();
                    } else {
                        permissionList =ParentalUtils.getMissingPermissions(getApplicationContext(),-1);

                        // If the system will not show a rationale for any of the four permissions,
                        // asking again is pointless, so the app settings page opens instead.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.screen_permissions), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        } else {
                            // Otherwise only the still-missing permissions are requested again
                            // with the same code 10, which brings the result back into this
                            // method.
                            ActivityCompat.requestPermissions(this,
                                    permissionList.toArray(new String[permissionList.size()]),
                                    10);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
