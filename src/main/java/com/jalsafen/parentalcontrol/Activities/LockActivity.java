/*
 * Shows a full-screen block screen for a given package, for the whole device, or for the camera,
 * depending on the launch intent's extras. onCreate applies the saved language (1 gives English,
 * any other value Persian), colours the status bar, reads the lock flags and sets the labels.
 * onResume reapplies the language and fills the title, icon and button from the package extra.
 * onPause clears the shared static state and finishes the screen, so it never stays in the back
 * stack. Back presses are ignored during a device lock and otherwise send the user to the home
 * screen when a package was given.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.constants.AppConstants;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.Communication;

public class LockActivity extends Activity {

    /**
     * Set in onCreate and onResume, and cleared in onPause and onBackPressed.
     */
    public static LockActivity instance;
    /**
     * The string passed under packageNameKey; onResume reads it again on every resume.
     */
    String launchExtra;
    ImageView iconView;
    public TextView nameText;
    public TextView detailText;
    Button loginButton;
    /**
     * True from the end of onCreate until the next onPause.
     */
    public static boolean isVisible;
    /**
     * When true, onBackPressed returns at once and the screen cannot be left with the back key.
     */
    boolean isDeviceLock = false;
    boolean isCameraLock = false;
    String targetPackage;

    public static LockActivity getInstance() {
        return instance;
    }

    /**
     * Needs initViews to have run first; otherwise the null views throw and the error is only
     * printed.
     */
    public void setLabels() {
        try {
            detailText.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.Your_parent));
            loginButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.nav_settings));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initViews() {
        try {
            iconView = this.findViewById(R.id.child_Lock_iv_def);
            nameText = this.findViewById(R.id.Child_Lock_tv_name);
            detailText = findViewById(R.id.detaildLock_textView);
            loginButton = findViewById(R.id.login_textView);
        }
        catch (Exception e) {
            ExceptionLogger.logException("setView", e);
        }

    }

    @Override
    public void onBackPressed() {


        try {
            if (isDeviceLock)
                return;
            // Clearing the static field here means getInstance returns null while the screen
            // closes.
            this.instance = null;

            // With a package extra, the home screen is launched in a new task, so leaving does not
            // fall back into the task below.
            if (launchExtra != null) {
                Intent closeIntent = new Intent(Intent.ACTION_MAIN);
                closeIntent.addCategory(Intent.CATEGORY_HOME);
                closeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(closeIntent);
            }
            finish();
        }
        catch (Exception e) {
            ExceptionLogger.logException("onBackPressed lock activity", e);
        }
        // Called even if the block above threw, but never reached when a device lock returned
        // early.
        super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_lock);
            instance = this;
            // Language
            int lang = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
            LocaleSwitcher.setAppLocale(this, (lang == 1) ? "en" : "fa");

            // UI
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar colour is only set on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) window.setStatusBarColor(ContextCompat.getColor(this, R.color.back_top));

            // Intent flags
            Intent launchIntent = getIntent();
            // Missing flags default to false, which selects the per-app layout in onResume.
            isDeviceLock = launchIntent.getBooleanExtra(AppConstants.isLockDeviceKey, false);
            isCameraLock = launchIntent.getBooleanExtra(AppConstants.isLockCameraKey, false);
            launchExtra = launchIntent.getStringExtra(AppConstants.packageNameKey);

            initViews();
            setLabels();
            isVisible = true;


            // The button finishes this screen and starts the Communication service with action
            // "13" and the setting-mode flag set to false.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    Intent serviceIntent = new Intent(getApplicationContext(), Communication.class);
                    serviceIntent.setAction(String.valueOf(13));
                    Bundle extras = new Bundle();
                    extras.putBoolean(AppConstants.isSettingModeKey, false);
                    serviceIntent.putExtras(extras);
                    startService(serviceIntent);

                }
            });



            // The bundled font is applied for any language value except 1, after the labels have
            // been set.
            if (lang != 1) {
                Typeface defaultTF = Typeface.createFromAsset(getApplicationContext().getAssets(), "iran_sans_mobile.ttf");
                detailText.setTypeface(defaultTF);
                nameText.setTypeface(defaultTF);
                loginButton.setTypeface(defaultTF);
            }
        } catch (Exception e) {
            ExceptionLogger.logException("onCreate LockAcvtivity", e);
        }
    }
    @Override protected void onPause() {
        // Finishing in onPause closes the screen as soon as it loses the foreground; a later block
        // must start it again.
        instance = null; isVisible = false;
        try {
            int lang = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
            String code = (lang == 1) ? "en" : "fa";
            LocaleSwitcher.setAppLocale(this, code);
            finish();
        } catch (Exception e) { e.printStackTrace(); }
        super.onPause();
    }
    @Override protected void onResume() {
        super.onResume();
        try {
            instance = this;
            // Apply locale
            try {
                int lang = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
                String code = (lang == 1) ? "en" : "fa";
                LocaleSwitcher.setAppLocale(this, code);
            } catch (Exception e) { e.printStackTrace(); }

            // Read intent
            Intent launchIntent = getIntent();
            launchExtra = launchIntent.getStringExtra(AppConstants.packageNameKey);

            // Without a package extra, the title, icon and button keep their layout defaults.
            if (launchExtra == null) return;

            targetPackage = launchExtra;

            // Title + icon
            if (launchExtra.contains(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.Language))) {
                // The localized Language string is shown without its first and last characters:
                // for a string of length 6, characters 1 to 4 remain.
                nameText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.Language).substring(1,ParentalUtils.getLocalizedString(getApplicationContext(), R.string.Language).length() - 1));
                iconView.setImageResource(R.drawable.padvish_white);
            } else if (isDeviceLock) {
                // Only a device lock shows the button; the camera and per-app cases hide it.
                loginButton.setVisibility(View.VISIBLE);
                nameText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.Lock_device));
                detailText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.use_device_time_finish));
                iconView.setImageResource(R.drawable.device_gray);
            } else if (isCameraLock) {
                loginButton.setVisibility(View.GONE);
                nameText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.camera));
                iconView.setImageResource(R.drawable.camera_gray);
            } else {
                loginButton.setVisibility(View.GONE);
                // show app label + icon of launchExtra (package name)
                final android.content.pm.PackageManager pm = getApplicationContext().getPackageManager();
                String appName;
                try {
                    // When the package is not installed, its raw name is shown as the title and
                    // the error is logged.
                    appName = pm.getApplicationLabel(pm.getApplicationInfo(launchExtra, PackageManager.GET_META_DATA)).toString();
                } catch (final android.content.pm.PackageManager.NameNotFoundException e) {
                    appName = launchExtra; ExceptionLogger.logException("error in get pkg name", e);
                }
                nameText.setText(appName);
                try {
                    Drawable appIcon = getPackageManager().getApplicationIcon(launchExtra);
                    iconView.setImageDrawable(appIcon);
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing package falls back to the app's own purple icon.
                    iconView.setImageResource(R.drawable.padvish_purple);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException("onResume lock Activity", e);
        }
    }


}
