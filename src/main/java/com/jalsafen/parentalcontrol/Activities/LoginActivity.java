/*
 * Drives one screen that either registers a parent secret or checks it before the app unlocks,
 * opens its settings or lets itself be uninstalled. The secret can be a typed number password or a
 * drawn nine-dot pattern. onResume reads the intent flags and the stored parent row, then picks
 * loginMode (0 register, 1 check, 2 uninstall) and shows the matching layouts. The login button
 * and the two pattern views then dispatch on that mode. Every check hashes the input with
 * AesUtil.sha1Hash and asks AppDataAccess.hasProfile for a match, while registration fills the
 * shared userSettings entry and saves it with insertParent. After a registration, sendCommand
 * hands the device id and hash to the Communication service on a worker thread that posts the work
 * back to the UI thread.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.applist.AnalyticsTracker;
import app.applist.LockController;
import app.applist.StatusRepository;
import app.applist.TimeoutDialog;
import app.constants.AesUtil;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.AppRecord;
import app.model.ListEntry;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Recievers.AdminReceiver;
import com.jalsafen.parentalcontrol.Services.Communication;
import com.jalsafen.parentalcontrol.Services.SocketService;
import com.takwolf.android.lock9.Lock9View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    /**
     * passwordEditText takes the login or uninstall password; newPasswordEditText and
     * rePasswordEditText take the two copies compared during number registration.
     */
    private EditText passwordEditText, rePasswordEditText, newPasswordEditText;
    private AppDataAccess dbHelper;
    public Button loginButton, passwordNumberButton, passwordPatternButton;
    public LinearLayout registerLayout, loginLayout, patternLayout, patternConfirmLayout,
            selectionPasswordLayout;
    /**
     * Kept only so initDatabase can wrap it in dbHelper; every query in this class goes through
     * dbHelper.
     */
    private ParentalDatabaseHelper sqlHelper;
    public TextView selectionPasswordText,
            selectionPatternText,
            selectionPatternConfirmText,
            headerText,
            imeiText,
            forgotPasswordText;
    ImageView iconImage, goBackImage;
    /**
     * Parent row loaded in onResume. Null means no parent has registered yet, which switches the
     * screen to registration and decides several back-press branches.
     */
    ListEntry savedUser;
    /**
     * Filled with the Android id just before sendCommand(0), whose posted task reads it as the
     * account user name.
     */
    String deviceId;
    public TextView contentText;
    public static TextView retrieveTextView;
    /**
     * Set in onCreate and onResume and reset to null in onPause, so getInstance returns null while
     * the screen is paused.
     */
    public static LoginActivity instance;

    /**
     * Read from preferences in initViews; when true, a storage-permission toast is shown on
     * creation.
     */
    boolean storagePermissionNeeded;
    List<String> missingPermissions;
    Lock9View patternLock, patternConfirmLock;

    /**
     * Pattern strings are Arrays.toString of the node array, e.g. nodes {1, 5, 9} become "[1, 5,
     * 9]". firstPattern holds the last drawing on patternLock, and confirmPattern holds the
     * drawing on patternConfirmLock, which must equal it.
     */
    String confirmPattern = null;
    String patternInput = null;
    String firstPattern = null;

    /**
     * Copied from intent extras on every onResume. fromSettings routes a correct secret to the
     * settings unlock, isUninstallMode to the timeout-before-uninstall flow, isUninstallMyApp to
     * loginMode 2, and isWizard is passed on to the service in sendCommand.
     */
    boolean fromSettings = false;
    boolean isWizard = false;
    boolean isUninstallMode = false;
    boolean isUninstallMyApp = false;
    boolean pendingFlag = false;
    public Handler handler = new Handler();
    /**
     * Counts ticker runs and is reset to 0 each time it reaches 2.
     */
    int tickCounter = 0;

    /**
     * Shared entry rebuilt empty in each onResume. Registration writes the hash into its title and
     * the secret kind into its sort order (1 number, 2 pattern), and the reminder dialog receives
     * the same object.
     */
    public static ListEntry userSettings;
    /**
     * 0 registers a new secret, 1 checks the saved one, and 2 checks it before uninstalling. The
     * login button's switch and the pattern callback branch on this value at the moment of input.
     */
    public int loginMode = 0;
    /**
     * Set by sendCommand and read by ticker, so one send is followed by the ticker clearing the
     * handler queue.
     */
    boolean cancelRequested = false;
    /**
     * Once posted, this runs once a second and calls sendCommand(loginMode) on every second run.
     * Because sendCommand sets cancelRequested, that same run reposts itself and then clears every
     * pending callback and message on handler, so the loop stops after the first send. Example:
     * run 1 sets tickCounter to 1 and reposts; run 2 resets it to 0, sends, reposts, and the
     * cancel branch then removes that repost.
     */
    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            try {
                tickCounter++;
                if (tickCounter == 2) {
                    tickCounter = 0;
                    sendCommand(loginMode);
                }
                // Reposting happens before the cancel check, so removeCallbacksAndMessages below
                // also removes this very repost.
                handler.postDelayed(this, 1000);
                if (cancelRequested) {
                    cancelRequested = false;
                    handler.removeCallbacks(null);
                    handler.removeCallbacksAndMessages(null);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only command 0 does any work; any other value just sets cancelRequested. Command 0 starts a
     * new thread whose only job is to post the real work back to the UI thread, where the Intent
     * is built and the Communication service is started.
     */
    private void sendCommand(int command) {
        try {
            // Set before the switch, so even an unmatched command ends the ticker loop on its
            // current run.
            cancelRequested = true;
            switch (command) {
                case 0:
                    Runnable sendTask = new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // deviceId must already be assigned; registerPassword and
                                        // the pattern confirm callback set it just before calling
                                        // sendCommand(0).
                                        String accountUserName = deviceId;
                                        // The title holds the secret as written during
                                        // registration, which is the hash unless the hash call
                                        // returned null.
                                        String password = userSettings.getTitle();
                                        Intent serviceIntent = new Intent(getApplicationContext(), Communication.class);
                                        // The service tells requests apart by the action string,
                                        // here the number 15 as text.
                                        serviceIntent.setAction(String.valueOf(15));
                                        Bundle extras = new Bundle();
                                        extras.putString(AppConstants.accountUserNameKey, accountUserName);
                                        extras.putBoolean(AppConstants.isWizardKey, isWizard);
                                        extras.putString(AppConstants.passwordValueKey, password);
                                        // The phone number extra is added only when a reminder
                                        // number was set, so the service may receive no
                                        // phoneNumberKey at all.
                                        if (userSettings.getSubtitle() != null) {
                                            extras.putString(AppConstants.phoneNumberKey, userSettings.getSubtitle());

                                        }
                                        serviceIntent.putExtras(extras);
                                        startService(serviceIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    };
                    new Thread(sendTask).start();
                    break;

            }
        } catch (Exception e) {
            ExceptionLogger.logException(null, e);
        }
    }

    /**
     * Fetches a status record off the UI thread, but callers block on get(), so in practice it
     * acts as a synchronous call. If the fetch throws, a fallback record with size 6 is returned.
     * Six is not among the values 0, 3 and 4 that make the callers start the Communication
     * service.
     */
    public class AppInfoTask extends AsyncTask<String, Void, AppRecord> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected AppRecord doInBackground(String... packageName) {
            AppRecord appRecord;
            try {
                appRecord = StatusRepository.fetchStatus(LoginActivity.this, dbHelper);

            } catch (Exception e) {
                e.printStackTrace();
                appRecord = new AppRecord();
                appRecord.setSize(6);
            }
            return appRecord;
        }
    }

    public static LoginActivity getInstance() {
        return instance;
    }

    /**
     * True only for five or more characters: "1234" gives false and "12345" gives true.
     */
    private boolean isValidPassword(String password) {
        return password.length() > 4;
    }

    /**
     * Hashes the typed password and looks it up with hasProfile. A match leads to one of three
     * exits chosen by the intent flags read in onResume. A miss shows an error toast and empties
     * the field.
     */
    private void checkPassword() {
        try {
            String passwordEnteredByUser = passwordEditText.getText().toString();
            //اعتبار سنجی اولیه
            if (passwordEnteredByUser.isEmpty() && !isValidPassword(passwordEnteredByUser)) {
                Toast.makeText(getApplicationContext(),
                        ParentalUtils.getLocalizedString(getApplicationContext(), R.string.insert_user_pass),
                        Toast.LENGTH_LONG).show();
                return;
            }
            //پیدا کردن هش رمز وارد شده توسط کاربر
            String hashedPassword = AesUtil.sha1Hash(passwordEnteredByUser);
            // When the hash call returns null, the plain text is looked up instead, matching
            // registerPassword, which stores the plain text under the same condition.
            if (hashedPassword == null) {
                hashedPassword = passwordEnteredByUser;
            }
            if (dbHelper.hasProfile(hashedPassword)) {
                //رمز درست
                if (isUninstallMode) {
                    //تایم اوت
                    TimeoutDialog.showTimeoutAlert(getApplicationContext(), true, true, false);
                    // In the uninstall route the alert gets true, true, false, while the settings
                    // route below passes true, false, false and also clears lockEnabled.
                    LockController.installerBlockEnabled = false;
                    finish();
                } else if (fromSettings) {
                    //فراخوانی از تنظیمات
                    TimeoutDialog.showTimeoutAlert(getApplicationContext(), true, false, false);
                    ParentalUtils.featureEnabled = true;
                    LockController.lockEnabled = false;
                    finish();
                } else {
                    //فراخوانی از محیط قفل
                    AppInfoTask app_info = (AppInfoTask) new AppInfoTask().execute();
                    AppRecord appRecord;
                    appRecord = app_info.get();
                    int sizeTitle = appRecord.getSize();
                    boolean flag = false;
                    // Status values 0, 3 and 4 start the Communication service with action 9. Any
                    // other value, including the fallback 6, just closes the screen.
                    if (sizeTitle == 0 || sizeTitle == 3 || sizeTitle == 4) {
                        flag = true;
                    }
                    // Cleared on both outcomes, before the activity finishes.
                    PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "IS_LOCKED_PADVISH", false);
                    if (flag) {
                        Intent i = new Intent(getApplicationContext(), Communication.class);
                        i.setAction(String.valueOf(9));
                        startService(i);
                        finish();
                        return;
                    } else {
                        finish();
                        return;
                    }
                }
                // Only the uninstall and settings routes reach this line, since the lock-screen
                // route returns first. Those two routes therefore close the whole task, while the
                // lock-screen route closes only this activity.
                finishAffinity();
            } else {
                //رمز اشتباه
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.error_incorrect_password),
                        Toast.LENGTH_LONG).show();
                //پاک کردن رمز وارد شده
                passwordEditText.getText().clear();
                passwordEditText.setText("");
            }
        } catch (Exception e) {
            ExceptionLogger.logException("login", e);
        }
    }

    /**
     * Validates the two number entries and hashes the first into userSettings. It then either
     * opens the reminder-number dialog, or saves the parent row, opens the wizard and sends the
     * credentials to the service.
     */
    private void registerPassword() {
        try {
            String passwordEnteredByUser = newPasswordEditText.getText().toString();
            //دریافت رمز یادآور از خانه ی ورودی
            String reminderText = retrieveTextView.getText().toString();
            //رمز دوم وارد شده توسط کاربر
            String confirmPassword = rePasswordEditText.getText().toString();
            //احراز صحت رمز اول وارد شده توسط کاربر و افتتاح سایر مراحل
            if (passwordEnteredByUser.length() == 0 && !isValidPassword(passwordEnteredByUser)) {
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.insert_user_pass),
                        Toast.LENGTH_LONG).show();
                newPasswordEditText.getText().clear();
                return;
            }// احراز صحت رمز دوم وارد شده توسط کاربر و افتتاح سایر مراحل
            // Fires only when the confirmation is empty; both fields are cleared so the user
            // starts over.
            if (confirmPassword.length() == 0 && !isValidPassword(confirmPassword)) {
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.insert_user_repass),
                        Toast.LENGTH_LONG).show();
                newPasswordEditText.getText().clear();
                rePasswordEditText.getText().clear();
                return;
            }
            //برابر نبودن دو رمز وارد شده
            if (!passwordEnteredByUser.equals(confirmPassword)) {
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.Password_entered_does_not_match_password_verification), Toast.LENGTH_LONG).show();
                rePasswordEditText.getText().clear();
                return;
            }
            //رمز کمتر از چهار کاراکتر
            if (passwordEnteredByUser.length() < 4) {
                String passwordMustBe = ParentalUtils.getLocalizedString(getApplicationContext(), R.string.passwordMsutBe);
                // Language 1 shows the digits in the message in Western form and any other value
                // in Persian form, so the number in the rule matches the interface language.
                int language = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
                if (language == 1) {
                    passwordMustBe = ParentalUtils.toEnglishDigits(passwordMustBe);
                } else {
                    passwordMustBe = ParentalUtils.toPersianDigits(passwordMustBe);
                }
                Toast.makeText(getApplicationContext(), passwordMustBe, Toast.LENGTH_LONG).show();
                return;
            }

            //تولید هش رمز
            String hashedText = AesUtil.sha1Hash(passwordEnteredByUser);
            if (hashedText == null) {
                hashedText = passwordEnteredByUser;
            }
            //اندخته شدن هش رمز در کلاسی مشترک
            userSettings.setTitle(hashedText);
            //دادن رمز یادآور
            if (userSettings.getSubtitle() == null) {
                //در صورت خالی بودن رمز یادآور
                DialogHelper.showForgotPasswordDialog(this, userSettings);
            } else {
                //در صورت پر بودن رمز یادآور
                userSettings.setSortOrder(1);
                //ذخیره کردن اطلاعات
                if (dbHelper.insertParent(userSettings)) {
                    PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "IS_LOCKED_PADVISH", false);
                    //فراخوانی ویزارد
                    Intent wizardIntent = new Intent(getApplicationContext(), WizardStepperActivity.class);
                    // NEW_TASK is set because the activity is started from the application context
                    // rather than from this activity.
                    wizardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(wizardIntent);
                    finish();
                }

                deviceId = ParentalUtils.getAndroidId(getApplicationContext());
                loginMode = 0;
                sendCommand(0);
            }
        } catch (Exception e) {
            ExceptionLogger.logException("register", e);
        }
    }

    /**
     * isPattern picks where the secret comes from: the text field, or firstPattern as left by the
     * pattern callback. A match shows the timeout alert, clears the static lock flags, removes
     * this app's device-admin status and opens the system uninstall screen. A miss shows an error
     * toast.
     */
    private void unlockAndUninstall(boolean isPattern) {
        try {
            String passInput;
            boolean isValidUninstall = false;
            if (!isPattern) {
                passInput = passwordEditText.getText().toString();
                if (passInput.isEmpty()) {
                    Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.insert_user_pass), Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                // patternLock's callback assigns firstPattern just before calling this method, so
                // it holds the drawing just finished.
                passInput = firstPattern;
            }
            String passwordHash = AesUtil.sha1Hash(passInput);
            if (passwordHash == null) passwordHash = passInput;

            if (dbHelper.hasProfile(passwordHash)) {
                isValidUninstall = true;
            }

            if (isValidUninstall) {
                TimeoutDialog.showTimeoutAlert(getApplicationContext(), false, true, false);
                ParentalUtils.featureEnabled = true;
                LockController.installerBlockEnabled = false;
                LockController.lockEnabled = false;
                ComponentName deviceAdmin = new ComponentName(getApplicationContext(), AdminReceiver.class);
                DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                // Device admin is removed before the uninstall screen opens, because Android does
                // not uninstall an app that is an active device admin.
                dpm.removeActiveAdmin(deviceAdmin);
                boolean deleteFailed = false;
                // ACTION_DELETE is tried first; ACTION_UNINSTALL_PACKAGE, with a result requested,
                // is tried only if starting the first intent throws.
                try {
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName()));
                    startActivity(uninstallIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    deleteFailed = true;
                }
                if (deleteFailed) {
                    try {
                        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                        uninstallIntent.setData(Uri.parse("package:" + getPackageName()));
                        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                        startActivity(uninstallIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.error_incorrect_password), Toast.LENGTH_LONG).show();
                // Only the text field is cleared, which covers the password path; a wrong pattern
                // leaves the field as it was.
                passwordEditText.getText().clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sets every label through ParentalUtils.getLocalizedString instead of relying on the layout's
     * own strings. It must run after initViews, because it dereferences the views bound there.
     */
    public void applyLocalizedTexts() {
        try {
            headerText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.action_log_in_short));
            contentText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.insert_password_login));
            loginButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.action_log_in));
            passwordEditText.setHint(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.password_star));
            // The Done action on this field is wired in onCreate to press the login button.
            passwordEditText.setImeActionLabel(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.login_des), EditorInfo.IME_ACTION_DONE);

            newPasswordEditText.setHint(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.password_star));
            newPasswordEditText.setImeActionLabel(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next), EditorInfo.IME_ACTION_UNSPECIFIED);
            rePasswordEditText.setHint(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.confirm_password));
            rePasswordEditText.setImeActionLabel(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next), EditorInfo.IME_ACTION_DONE);
            retrieveTextView.setHint(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.phoneNumber_optional));
            passwordNumberButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.password_Number));
            passwordPatternButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.password_Pattern));
            selectionPasswordText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.selection_Password));
            selectionPatternText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.selection_Pattern));
            selectionPatternConfirmText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.selectio_Pattern_Confirm));
            // The placeholder argument 1 is replaced with the real Android id in onResume.
            imeiText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.imei_code, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view to a field, so it must run before applyLocalizedTexts and the listener
     * wiring in onCreate. If it throws partway, the exception is logged and the remaining fields
     * stay null.
     */
    public void initViews() {
        try {
            setContentView(R.layout.activity_login);
            goBackImage = findViewById(R.id.go_back_iv);
            iconImage = findViewById(R.id.icon_imageView);
            headerText = findViewById(R.id.header_textView);
            imeiText = findViewById(R.id.imei_textView);
            forgotPasswordText = findViewById(R.id.forgotPassword_textView);
            contentText = findViewById(R.id.contentLogin_textView);

            loginLayout = findViewById(R.id.login_linearLayout);
            registerLayout = findViewById(R.id.regiter_linearLayout);

            passwordEditText = findViewById(R.id.login_password_editText);
            retrieveTextView = findViewById(R.id.register_retrive_textView);
            rePasswordEditText = findViewById(R.id.register_rePassword_editText);
            // Only the confirmation field gets the numeric raw input type here; the other password
            // fields keep the input type set in the layout.
            rePasswordEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            newPasswordEditText = findViewById(R.id.register_password_editText);
            loginButton = findViewById(R.id.login_button);

            patternLock = findViewById(R.id.patternlock_lock9View);
            selectionPatternText = findViewById(R.id.selectionnewpattern_textview);
            selectionPatternConfirmText = findViewById(R.id.selectionpatternconfirm_textview);

            patternConfirmLock = findViewById(R.id.patternConfirm_LockView);
            selectionPasswordText = findViewById(R.id.selectionpassword_textview);
            passwordNumberButton = findViewById(R.id.passwordnumber_button);
            passwordPatternButton = findViewById(R.id.passwordpattern_button);
            selectionPasswordLayout = findViewById(R.id.selectionpassword_linearlayout);
            patternLayout = findViewById(R.id.linearpattern_Linearlayout);
            patternConfirmLayout = findViewById(R.id.patternconfirm_Linearlayout);

            storagePermissionNeeded = PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "STORAGE_PERMISSION");
            if (storagePermissionNeeded) {
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.storagePermission), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            ExceptionLogger.logException(null, e);
        }
    }

    /**
     * dbHelper wraps the SQLite helper and carries every lookup and insert in this class. This
     * must run before onResume, which calls dbHelper.getParent.
     */
    public void initDatabase() {
        try {
            sqlHelper = new ParentalDatabaseHelper(getApplicationContext());
            dbHelper = new AppDataAccess(sqlHelper, getApplicationContext());
        } catch (Exception e) {
            ExceptionLogger.logException("valueSQL", e);
        }
    }

    /**
     * Checks the states in a fixed order. A launch from accessibility leaves to system settings.
     * An open number-registration form goes back to the secret-type choice. An open pattern view
     * closes the screen if a parent exists, otherwise it returns to the choice. The choice screen
     * itself closes. With no parent nothing happens; otherwise the home screen is shown.
     */
    @Override
    public void onBackPressed() {
        try {
            if (getIntent().getBooleanExtra(AppConstants.fromAccessibilityKey, false)) {
                finish();
                finishAffinity();
                // The settings intent is started from the application context, hence NEW_TASK.
                getApplicationContext().startActivity((new Intent("android.settings.SETTINGS")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (registerLayout.getVisibility() == View.VISIBLE) {
                selectionPasswordLayout.setVisibility(LinearLayout.VISIBLE);
                registerLayout.setVisibility(LinearLayout.GONE);
                loginButton.setVisibility(Button.GONE);
                contentText.setVisibility(TextView.GONE);
                forgotPasswordText.setVisibility(TextView.GONE);
                // Emptying the three fields means a later choice starts with a blank form.
                newPasswordEditText.setText("");
                rePasswordEditText.setText("");
                retrieveTextView.setText("");
            } else if (patternLayout.getVisibility() == View.VISIBLE || patternConfirmLayout.getVisibility() == View.VISIBLE) {
                if (savedUser != null) {
                    // In the uninstall-my-app flow only this activity closes, and the rest of the
                    // task is left open.
                    if (!isUninstallMyApp)
                        finishAffinity();
                    finish();
                    return;
                }
                selectionPasswordLayout.setVisibility(LinearLayout.VISIBLE);
                patternLayout.setVisibility(LinearLayout.GONE);
                patternConfirmLayout.setVisibility(LinearLayout.GONE);
            } else if (selectionPasswordLayout.getVisibility() == View.VISIBLE) {
                finish();
                super.onBackPressed();
            } else if (savedUser == null) {
                // With no parent and none of the known layouts showing, back does nothing.
                return;
            } else {
                // loginMode is set to 1 and ParentalUtils.alertShown to true before leaving.
                loginMode = 1;
                ParentalUtils.alertShown = true;
                if (!isUninstallMyApp) {
                    // The launcher is brought up before finishAffinity closes the task, so leaving
                    // the lock screen lands on the home screen.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    finishAffinity();
                }
                finish();
                super.onBackPressed();
            }
        } catch (Exception e) {
            ExceptionLogger.logException(null, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            instance = LoginActivity.this;
            initViews();
            applyLocalizedTexts();
            initDatabase();
            //پنهان نگه داشتن صفحه کلید هنگام باز شدن صفحه
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            try {
                Window window = getWindow();
                // The translucent flag is cleared and system bar backgrounds are requested because
                // setStatusBarColor takes effect only with those window flags.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            } catch (Exception e) {
                ExceptionLogger.logException(null, e);
            }

            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loginMode is read at click time, so the mode chosen by onResume decides
                    // which handler runs; a value outside 0 to 2 does nothing.
                    switch (loginMode) {
                        case 0:
                            registerPassword();
                            break;
                        case 1:
                            checkPassword();
                            break;
                        case 2:
                            unlockAndUninstall(false);
                            break;
                    }
                }
            });

            forgotPasswordText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Loads the saved parent fresh from the database for the support dialog,
                    // rather than using savedUser.
                    ListEntry parent = dbHelper.getParent();
                    DialogHelper.showSupportPasswordDialog(LoginActivity.this, parent);
                }
            });

            passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action is consumed; other actions return false and fall
                    // through to default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        loginButton.performClick();
                        return true;
                    }

                    return false;
                }
            });
            // Opens the reminder dialog with the shared userSettings, the same entry
            // registerPassword passes when no reminder is set.
            retrieveTextView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    DialogHelper.showForgotPasswordDialog(LoginActivity.this, userSettings);
                }
            });

            goBackImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            patternLock.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public void onNodeConnected(int[] nodes) {

                }

                @Override
                public void onGestureFinished(int[] nodes) {
                    try {
                        if (nodes.length < 3) {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.lenght_Pattern), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Set before the mode checks, because both unlockAndUninstall and the
                        // confirm callback read it.
                        firstPattern = Arrays.toString(nodes);

                        if (loginMode == 2) {
                            unlockAndUninstall(true);
                            return;
                        }

                        if (savedUser != null) {
                            //دادن الگو
                            patternInput = Arrays.toString(nodes);
                            //هش کردن الگوی وارد شده جهت ذخیره سازی و عدم نمایش الگو
                            String newHashText = AesUtil.sha1Hash(patternInput);
                            // The hash and sort order 2 are written into userSettings even on this
                            // check path, where nothing is saved.
                            userSettings.setTitle(newHashText);
                            userSettings.setSortOrder(2);
                            //ورود مستقیم
                            if (dbHelper.hasProfile(newHashText)) {
                                if (isUninstallMode) {
                                    // In the uninstall and settings routes, finish followed by
                                    // finishAffinity closes the whole task; the lock-screen route
                                    // below only finishes this activity.
                                    TimeoutDialog.showTimeoutAlert(getApplicationContext(), true, true, false);
                                    LockController.installerBlockEnabled = false;
                                    finish();
                                    finishAffinity();
                                } else {
                                    if (fromSettings) {
                                        //فراخوانی از تنظیمات
                                        TimeoutDialog.showTimeoutAlert(getApplicationContext(), true, false, false);
                                        ParentalUtils.featureEnabled = true;
                                        LockController.lockEnabled = false;
                                        finish();
                                        finishAffinity();
                                    } else {
                                        //فراخوانی از محیط قفل
                                        PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "IS_LOCKED_PADVISH", false);
                                        // the same licence gate as the number password
                                        int status = new AppInfoTask().execute().get().getSize();
                                        // get() blocks until the fetch finishes. An exception from
                                        // it lands in the catch below, and the screen stays open.
                                        if (status == 0 || status == 3 || status == 4) {
                                            Intent i = new Intent(getApplicationContext(), Communication.class);
                                            i.setAction(String.valueOf(9));
                                            startService(i);
                                        }
                                        finish();
                                    }
                                }
                            } else {
                                //الگوی اشتباه
                                Toast.makeText(LoginActivity.this, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.invalid_pattern), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            //ثبت نام و رفتن به مرحله ی تکرار الگو جهت ثبت
                            patternLayout.setVisibility(LinearLayout.GONE);
                            patternConfirmLayout.setVisibility(LinearLayout.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            patternConfirmLock.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public void onNodeConnected(int[] nodes) {

                }

                @Override
                public void onGestureFinished(int[] nodes) {
                    try {
                        //کپی کردن آرایه در داخل رشته و چک کردن برابری الگوی وارد شده جهت ثبت می بایست دو الگو یکسان باشند
                        confirmPattern = Arrays.toString(nodes);
                        // On a mismatch the confirm view stays open for another try, and
                        // firstPattern is kept.
                        if (!confirmPattern.equals(firstPattern)) {
                            Toast.makeText(LoginActivity.this, R.string.invalid_match_pattern, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //الگوی وارد شده
                        String hashedString = AesUtil.sha1Hash(confirmPattern);
                        userSettings.setTitle(hashedString);
                        userSettings.setSortOrder(2);
                        //ذخیره سازی اطلاعات
                        if (dbHelper.insertParent(userSettings)) {
                            PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "IS_LOCKED_PADVISH", false);
                            Intent wizardIntent = new Intent(getApplicationContext(), WizardStepperActivity.class);
                            wizardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(wizardIntent);
                            finish();
                        }
                        // Runs whether or not the insert succeeded, as in registerPassword.
                        deviceId = ParentalUtils.getAndroidId(getApplicationContext());
                        loginMode = 0;
                        sendCommand(0);
                    } catch (Exception e) {
                        ExceptionLogger.logException("login", e);
                    }
                }
            });


            // Shows the number form and the button. With no parent, onResume has already set
            // loginMode to 0, so the button registers.
            passwordNumberButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    registerLayout.setVisibility(View.VISIBLE);
                    selectionPasswordLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                    contentText.setVisibility(View.VISIBLE);
                    forgotPasswordText.setVisibility(View.GONE);
                }
            });

            // Shows the first pattern grid; since savedUser is null, the gesture callback then
            // takes the registration branch.
            passwordPatternButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectionPasswordLayout.setVisibility(View.GONE);
                    forgotPasswordText.setVisibility(View.GONE);
                    patternLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            ExceptionLogger.logException("onCreate", e);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Cleared first, so getInstance returns null from here on.
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (isUninstallMode) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(startMain);
                finish();
                finishAffinity();
            } else {
                PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "IS_LOCKED_PADVISH", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 10: {
                try {
                    Map<String, Integer> permissionsMap = new HashMap<>();
                    permissionsMap.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                    permissionsMap.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                    permissionsMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                    permissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                    // Android delivers an empty grantResults array when a request is interrupted;
                    // in that case all handling is skipped.
                    if (grantResults.length > 0) {
                        for (int i = 0; i < permissions.length; i++) {
                            permissionsMap.put(permissions[i], grantResults[i]);
                        }
                        if (permissionsMap.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && permissionsMap.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                                permissionsMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                permissionsMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            missingPermissions = ParentalUtils.getMissingPermissions(getApplicationContext(), 2);
                            if (missingPermissions != null) {
                                DialogHelper.showRuntimePermissionDialog(this, 2);
                            }
                            // Called directly to rebuild the screen after the grant, without
                            // waiting for a lifecycle event.
                            onResume();
                        } else {
                            missingPermissions = ParentalUtils.getMissingPermissions(getApplicationContext(), 2);
                            // When none of the four would show a rationale, for example after
                            // being denied permanently, the app details settings page opens. If
                            // any would, the still-missing permissions are requested again under
                            // code 10.
                            if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) && !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS))
                                    && !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                                    && !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            ) {
                                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.screen_permissions), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            } else {
                                ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 10);
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionLogger.logException(null, e);
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            instance = LoginActivity.this;
            // A new entry on every resume discards any hash or phone number gathered before the
            // pause.
            userSettings = new ListEntry();
            ParentalUtils.checking = true;
            savedUser = dbHelper.getParent();
            imeiText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.imei_code, ParentalUtils.getAndroidId(getApplicationContext())));
            fromSettings = getIntent().getBooleanExtra(AppConstants.isSettingModeKey, false);
            isUninstallMode = getIntent().getBooleanExtra(AppConstants.isUninstallModeKey, false);
            isUninstallMyApp = getIntent().getBooleanExtra(AppConstants.isUninstallMyAppModeKey, false);
            isWizard = getIntent().getBooleanExtra(AppConstants.isWizardKey, false);
            iconImage.setBackgroundResource(R.drawable.ic_user);
            // With a saved parent, the sort order picks the input: 1 shows the text field and
            // button, 2 the pattern grid. Any other value leaves those layouts as they were.
            if (savedUser != null) {
                registerLayout.setVisibility(View.GONE);
                loginMode = 1;
                forgotPasswordText.setVisibility(View.VISIBLE);
                selectionPasswordLayout.setVisibility(View.GONE);
                headerText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.action_log_in));
                if (savedUser.getSortOrder() == 1) {
                    forgotPasswordText.setVisibility(View.VISIBLE);
                    forgotPasswordText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.forgot_password_number));
                    loginLayout.setVisibility(View.VISIBLE);
                    patternLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.action_log_in));
                    contentText.setVisibility(TextView.VISIBLE);
                } else if (savedUser.getSortOrder() == 2) {
                    forgotPasswordText.setVisibility(View.VISIBLE);
                    patternLayout.setVisibility(View.VISIBLE);
                    forgotPasswordText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.forgot_password_pattern));
                    loginLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.GONE);
                    contentText.setVisibility(TextView.GONE);
                }
            } else {
                loginMode = 0;
                headerText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.action_register));
                loginButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.action_register_short));
                forgotPasswordText.setVisibility(View.GONE);
                // With no parent, the choice screen stays hidden while a form is already open, so
                // a resume does not drop a half-filled registration back to the choice.
                if (registerLayout.getVisibility() == View.VISIBLE) {
                    selectionPasswordLayout.setVisibility(LinearLayout.GONE);
                } else if (patternLayout.getVisibility() == View.VISIBLE || patternConfirmLayout.getVisibility() == View.VISIBLE) {
                    selectionPasswordLayout.setVisibility(View.GONE);
                } else {
                    selectionPasswordLayout.setVisibility(View.VISIBLE);
                }
            }

            if (isUninstallMode) {
                // Uninstall mode keeps the loginMode set above, which is 1 with a parent, so a
                // correct password goes through checkPassword's uninstall route.
                if (savedUser != null && savedUser.getSortOrder() == 1) {
                    loginLayout.setVisibility(View.VISIBLE);
                    patternLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.start_timeout_unistall));
                    contentText.setVisibility(TextView.VISIBLE);
                    contentText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.insert_password_login_uninstall));
                } else if (savedUser != null && savedUser.getSortOrder() == 2) {
                    patternLayout.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.GONE);
                    contentText.setVisibility(TextView.GONE);
                }
                headerText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.Before_uninstalling2));
                registerLayout.setVisibility(LinearLayout.GONE);
                iconImage.setBackgroundResource(R.drawable.padvish_purple);
            } else if (fromSettings) {
                // loginMode is set again here because this branch returns before the code below
                // runs.
                if (savedUser != null) {
                    loginMode = 1;
                } else {
                    loginMode = 0;
                }
                if (savedUser != null && savedUser.getSortOrder() == 1) {
                    loginLayout.setVisibility(View.VISIBLE);
                    patternLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.action_log_in));
                    contentText.setVisibility(TextView.VISIBLE);
                    contentText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.insert_password_login_settings));
                } else if (savedUser != null && savedUser.getSortOrder() == 2) {
                    patternLayout.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.GONE);
                    contentText.setVisibility(TextView.GONE);
                }
                headerText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.nav_settings));
                registerLayout.setVisibility(LinearLayout.GONE);
                iconImage.setBackgroundResource(R.drawable.padvish_purple);
                // Returning here skips the permission check, the service start and the
                // screen-width storage below.
                return;
            } else if (isUninstallMyApp) {
                loginMode = 2;
                // checkAutoLock is called with this activity before the uninstall layout is set
                // up.
                LockController lockController = new LockController();
                lockController.checkAutoLock(getApplicationContext(), LoginActivity.this, false);
                iconImage.setBackgroundResource(R.drawable.ic_trash);
                forgotPasswordText.setVisibility(View.GONE);
                headerText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.uninstall));
                if (savedUser != null && savedUser.getSortOrder() == 1) {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.insert_password_login_uninstall));
                    loginLayout.setVisibility(View.VISIBLE);
                    patternLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.uninstall));
                } else if (savedUser != null && savedUser.getSortOrder() == 2) {
                    patternLayout.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.GONE);
                }
            }
            // Only when no permission is missing does the screen go on. It starts the
            // Communication service with action 17, and starts the socket service when not in
            // wizard mode and the wizard is complete. It also stores the screen width and starts
            // analytics.
            missingPermissions = ParentalUtils.getMissingPermissions(getApplicationContext(), 2);
            if (missingPermissions != null) {
                DialogHelper.showRuntimePermissionDialog(this, 2);
            } else {
                DialogHelper.dismissRuntimePermissionDialog();
                Intent intent = new Intent(getApplicationContext(), Communication.class);
                intent.setAction(String.valueOf(17));
                startService(intent);
                if (!isWizard && PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "WIZARD_COMPLETE")) {
                    ParentalUtils.startServiceIfNotRunning(SocketService.class, getApplicationContext());
                }
                // A stored width of 0 counts as unset, so the pixel width is saved only on the
                // first pass that reaches here.
                if (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "WIDTH_SCREEN") == 0) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels;
                    PrefsHelper.putInt(getApplicationContext(), "PARENTALCONTROL", "WIDTH_SCREEN", width);
                }
                // A tracker is constructed and the shared instance is then started, on every
                // resume that reaches this point.
                new AnalyticsTracker(getApplicationContext());
                AnalyticsTracker.getInstance().start();
            }
        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }
    }
}
