/*
 * Runs the parental-control settings screen. It binds the layout's views, fills two spinners,
 * restores switch and spinner state from the "PARENTALCONTROL" preference store, and wires
 * listeners that write changes back to those preferences or to the parent row through
 * AppDataAccess. onCreate does the one-time setup in a fixed order. onResume refreshes what can
 * change while the screen is away: the VPN rows, the stored phone number, missing runtime
 * permissions and whether any profiles exist. A walkthrough of steps 0 to 8 is driven by onClick,
 * which moves showcaseStep and calls showOnboarding to redraw the dialog.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapter.IconTextAdapter;
import app.adapter.StringListAdapter;
import app.applist.LockController;
import app.constants.AppConstants;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.DeviceConfig;
import app.model.ListEntry;
import app.model.NamedCount;
import app.model.Quota;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.Libraries.showcase.view.ShowcaseDialog;
import com.jalsafen.parentalcontrol.Libraries.showcase.view.ShowcaseTarget;
import com.jalsafen.parentalcontrol.Libraries.customspinner.CustomSpinner;
import com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle.PurpleLabeledSwitch;
import com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle.listener.PurpleToggleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the click listener for the walkthrough dialog's buttons, passed in through the builder
 * in showOnboarding. It is also the open/close listener for both custom spinners, which it uses to
 * turn their arrow images.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, CustomSpinner.SpinnerEventsListener {
    /**
     * Both spinners are selected by position. The positions are what the LANGUAGE and AUTO_LOCK
     * preferences store, so the order of their rows defines what each stored number means.
     */
    CustomSpinner languageSpinner, autoLockSpinner;
    ImageView languageArrowImage, backImage, autoLockArrowImage;
    /**
     * Set in onCreate and onResume and cleared in onPause and onBackPressed. Dialogs opened here
     * through getInstance therefore get this activity, but any caller reaching getInstance while
     * the screen is paused gets null.
     */
    public static SettingActivity instance;
    private ShowcaseDialog showcaseView;
    /**
     * Created together with dataRepository in initDataAccess. If construction throws, both stay
     * null and every later call on dataRepository fails inside its caller's catch.
     */
    private ParentalDatabaseHelper dataSource; //helper
    /**
     * Read by the switch listeners, the phone and email buttons and onResume, and handed to
     * DialogHelper so the dialogs can act on the same data.
     */
    private AppDataAccess dataRepository;
    /**
     * Index of the walkthrough step, from 0 to 8. Next adds one, Previous subtracts one but stops
     * at 0, and Close jumps straight to 8, which ends the walkthrough.
     */
    private int showcaseStep = 0;
    public PurpleLabeledSwitch blockAllAppsSwitch, restrictSwitch, allowUninstallSwitch;
    public TextView trialTextView, uninstallTextView, changePassTextView, pageNameTextView, defaultGeneralTextView
            , allowUninstallTextView, restrictDialogTitleTextView, blockAllAppsTextView;
    public TextView autoLockTextView, padvishAutoLockTextView, changeLanguageTextView, resetLanguageTextView, passwordResetTextView
            , retrieveSmsTextView, headerChangePassTextView, changePassContentTextView, headerUninstallTextView, vpnTextView
            , uninstallButtonContentTextView, settingVpnTextView, internetDescriptionTextView;
    public EditText phoneNumberEditText, emailEditText;
    Button changePhoneNumberButton, clearPhoneNumberButton, changeEmailButton, clearEmailButton;
    RelativeLayout lockPageLayout, vpnLayout;
    ScrollView scrollView;
    /**
     * Filled in bindViews from the default locale's display-language name and compared in
     * setupLanguageSpinner, so bindViews must run first.
     */
    String displayLanguage;
    /**
     * Read from the launching intent's fromPageKey extra on every resume.
     */
    String intentExtra;
    /**
     * Mirrors DONT_SHOW_APP_LOCK_WIZARD as last read in showOnboarding; true means the walkthrough
     * is not drawn.
     */
    boolean wizardShown = false;
    /**
     * Null until onResume loads it. While it is null, the restrict and block-all switches show a
     * warning dialog instead of saving, and that includes toggles made before the first resume.
     */
    List<DeviceConfig> profiles = null;
    /**
     * Entry loaded in onResume for the active profile. Only a used value of 1 makes the VPN rows
     * visible.
     */
    Quota vpnInfo;
    /**
     * Permissions still reported missing by ParentalUtils.getMissingPermissions. It is refreshed
     * on resume and after each permission result, and null means there is nothing to ask for.
     */
    List<String> pendingPermissions;

    public SettingActivity() {
    }

    /**
     * Returns the static field as it stands, which is null after onPause or back, so callers must
     * check it.
     */
    public static SettingActivity getInstance() {
        return instance;
    }

    /**
     * Builds the two language rows in a fixed order: position 0 has the Iranian flag and position
     * 1 is English. onPause and onResume map a stored LANGUAGE of 1 to "en" and every other value
     * to "fa", and that mapping holds only while this order is kept. An exception here is logged
     * and leaves the spinner without an adapter.
     */
    private void setupLanguageSpinner() {
        try {
            ArrayList<NamedCount> languageList = new ArrayList<>();
            if (displayLanguage.equals("fa") || displayLanguage.equals("\u0641\u0627\u0631\u0633\u06cc") || displayLanguage.equals("\u0641\u0627")) {
                {
                    languageList.add(new NamedCount("\u0641\u0627\u0631\u0633\u06cc", R.drawable.ic_iran_flag));
                    languageList.add(new NamedCount("English", R.drawable.ic_english_flag));
                }
            } else {
                languageList.add(new NamedCount("\u0641\u0627\u0631\u0633\u06cc", R.drawable.ic_iran_flag));
                languageList.add(new NamedCount("English", R.drawable.ic_english_flag));
            }
            // The adapter draws each row from the laguage_row_spinner layout, putting the row's
            // text in the view with id txt.
            IconTextAdapter languageAdapter = new IconTextAdapter(SettingActivity.this, R.layout.laguage_row_spinner, R.id.txt, languageList);
            languageSpinner.setAdapter(languageAdapter);
        } catch (Exception e) {
            ExceptionLogger.logException("languageAdapter", e);
        }
    }

    /**
     * Loads the auto-lock choices from the autoLock string array in array order. onCreate restores
     * the AUTO_LOCK position and the listener writes the position, not the text, so reordering the
     * array changes what stored values mean.
     */
    private void setupAutoLockSpinner() {
        try {

            ArrayList<String> autoLockList = new ArrayList<>();
            String[] autoLockArray = getResources().getStringArray(R.array.autoLock);
            autoLockList.addAll(Arrays.asList(autoLockArray));
            StringListAdapter autoLockAdapter = new StringListAdapter(SettingActivity.this, R.layout.lock_spinner, R.id.txt, autoLockList);
            autoLockSpinner.setAdapter(autoLockAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one alpha to each view given. Below Honeycomb, where View.setAlpha does not exist,
     * it does nothing. An exception on one view ends the loop, so the views after it keep their
     * old alpha.
     */
    private void setViewsAlpha(final float alpha, final View... views) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                for (final View innerView : views) {
                    innerView.setAlpha(alpha);
                }
            } catch (Exception e) {
                ExceptionLogger.logException("", e);
            }
        }

    }

    /**
     * Draws the step given by showcaseStep, or does nothing once DONT_SHOW_APP_LOCK_WIZARD is
     * true. The dialog is built once and reused; later calls only change its title, text, buttons
     * and highlighted view. lockPageLayout is shown while the walkthrough runs and hidden again at
     * step 8.
     */
    private void showOnboarding() {
        try {
            // Reread on every call, so the walkthrough stops as soon as step 8 has stored the
            // flag.
            wizardShown = PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_APP_LOCK_WIZARD");
            if (!wizardShown) {
                ShowcaseDialog.setShowing(false);
                lockPageLayout.setVisibility(View.VISIBLE);
                // Building a new dialog also resets the step to 0, so a fresh dialog always starts
                // at the first step. Later calls keep the current step.
                if (this.showcaseView == null) {
                    this.showcaseStep = 0;
                    ShowcaseDialog.showcaseEnabled = false;
                    this.showcaseView = new ShowcaseDialog.ShowcaseBuilder(this, false)
                            .setTarget(new ShowcaseTarget(allowUninstallSwitch))
                            .setOnClickListener(this)
                            .build();
                }
                // Each case sets the buttons, localized title and text, and the view to highlight.
                // Cases 3 and 4 also scroll the page so their target is reachable.
                switch (this.showcaseStep) {
                    //Start
                    case 0: {
                        // The first step hides Previous; onClick would ignore Previous at step 0
                        // anyway.
                        this.showcaseView.showNextButton();
                        this.showcaseView.hidePreviousButton();
                        String contentTextStr = ParentalUtils.getLocalizedString(getApplicationContext(), R.string.uninstall_des);
                        String ContentTitleStr = ParentalUtils.getLocalizedString(getApplicationContext(), R.string.allow_uninstall_apps);
                        this.showcaseView.setContentTitle(ContentTitleStr);
                        this.showcaseView.setShowcaseTarget(new ShowcaseTarget(allowUninstallSwitch), true, false);
                        this.showcaseView.setContentText(contentTextStr);
                        this.showcaseView.setButtonText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next));
                    }
                    break;
                    case 1:
                        this.showcaseView.showNextButton();
                        this.showcaseView.showPreviousButton();
                        this.showcaseView.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.restric_dialog_title));
                        this.showcaseView.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.restric_dialog_details));
                        this.showcaseView.setButtonText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next));
                        this.showcaseView.setShowcaseTarget(new ShowcaseTarget(restrictSwitch), true, false);
                        break;
                    case 2:
                        this.showcaseView.showNextButton();
                        this.showcaseView.showPreviousButton();
                        this.showcaseView.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.Lock));
                        this.showcaseView.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.appLock_des));
                        this.showcaseView.setButtonText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next));
                        this.showcaseView.setShowcaseTarget(new ShowcaseTarget(blockAllAppsSwitch), true, false);
                        break;
                    case 3:
                        // Scrolls to the scroll view's top offset before the auto-lock label is
                        // highlighted.
                        scrollView.scrollTo(0, scrollView.getTop());
                        this.showcaseView.showNextButton();
                        this.showcaseView.showPreviousButton();
                        this.showcaseView.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.auto_lock));
                        this.showcaseView.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.autoLock_des));
                        this.showcaseView.setButtonText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next));
                        this.showcaseView.setShowcaseTarget(new ShowcaseTarget(autoLockTextView), true, false);
                        break;

                    case 4:
                        try {
                            // Posting delays the scroll until queued layout work has run, so
                            // fullScroll reaches the real bottom before the password-reset row is
                            // highlighted.
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.showcaseView.showNextButton();
                        this.showcaseView.showPreviousButton();
                        this.showcaseView.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.forgot_password_sms));
                        this.showcaseView.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.phoneNumber_Retrive_des));
                        this.showcaseView.setButtonText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next));
                        this.showcaseView.setShowcaseTarget(new ShowcaseTarget(passwordResetTextView), true, false);
                        break;
                    case 5:
                        this.showcaseView.showNextButton();
                        this.showcaseView.showPreviousButton();
                        this.showcaseView.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.showcase_password_content_title));
                        this.showcaseView.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.showcase_content_text_password));
                        this.showcaseView.setButtonText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next));
                        this.showcaseView.setShowcaseTarget(new ShowcaseTarget(headerChangePassTextView), true, false);
                        break;
                    case 6:
                        // Draws this step only when the VPN row is visible, which onResume
                        // decides. Otherwise the reused dialog keeps whatever the step shown
                        // before it set, while the step counter still moves on.
                        if (vpnTextView.getVisibility() == View.VISIBLE) {
                            this.showcaseView.showNextButton();
                            this.showcaseView.showPreviousButton();
                            this.showcaseView.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.vpn_Internet));
                            this.showcaseView.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.turnon_Vpn));
                            this.showcaseView.setButtonText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next));
                            this.showcaseView.setShowcaseTarget(new ShowcaseTarget(settingVpnTextView), true, false);
                        }
                        break;
                    case 7:
                        // The last visible step hides Next, so from here the user can only go back
                        // or close, and Close sets step 8.
                        this.showcaseView.hideNextButton();
                        this.showcaseView.showPreviousButton();
                        this.showcaseView.setContentTitle(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.showcase_uninstall_content_title));
                        this.showcaseView.setContentText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.showcase_content_text_uninstall));
                        this.showcaseView.setButtonText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.next));
                        this.showcaseView.setShowcaseTarget(new ShowcaseTarget(headerUninstallTextView), true, false);
                        break;
                    case 8:
                        // Stores the flag that makes later calls return early, then hides the
                        // dialog and overlay and gives the uninstall label full opacity.
                        PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_APP_LOCK_WIZARD", true);
                        this.showcaseView.hide();
                        lockPageLayout.setVisibility(View.GONE);
                        setViewsAlpha(1f, uninstallTextView);
                        break;

                }

                // Runs after every case, step 8 included, once the dialog has been hidden.
                this.showcaseView.setBlocksTouches(true);
            }
        } catch (Exception e) {
            ExceptionLogger.logException("setShowCase", e);
        }
    }

    /**
     * Must run before anything that uses dataRepository. onCreate calls it after showOnboarding,
     * which does not use it, and before the listeners are wired.
     */
    public void initDataAccess() {
        try {
            dataSource = new ParentalDatabaseHelper(getApplicationContext());
            dataRepository = new AppDataAccess(dataSource, getApplicationContext());
        } catch (Exception e) {
            ExceptionLogger.logException(null, e);
        }
    }

    /**
     * Sets every label, hint and keyboard action label through ParentalUtils.getLocalizedString
     * with the application context, so the texts follow the locale chosen through LANGUAGE. All
     * views share one try block, so a failure on one skips every view after it.
     */
    public void updateTexts() {
        try {
            pageNameTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.nav_settings));
            trialTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.trial));
            defaultGeneralTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.defualt_general));
            allowUninstallTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.allow_uninstall_apps));
            restrictDialogTitleTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.restric_dialog_title));
            blockAllAppsTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.block_all_apps));
            autoLockTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.auto_lock));
            padvishAutoLockTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.padvish_auto_lock));
            changeLanguageTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.change_language));
            resetLanguageTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.reset_language));
            passwordResetTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.email_checkbox));
            headerChangePassTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.change_app_pass));
            changePhoneNumberButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.save));
            clearPhoneNumberButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.delete));
            retrieveSmsTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.forgot_password_sms));
            changePassContentTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.change_pass_content));
            changePassTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.change_app_pass));
            headerUninstallTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.uninstall));
            uninstallButtonContentTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.uninstall_button_content));
            uninstallTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.uninstall));
            settingVpnTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.vpn_Internet));
            vpnTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.vpn_Internet));
            changeEmailButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.save));
            clearEmailButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.delete));
            internetDescriptionTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.turnon_Vpn));
            phoneNumberEditText.setHint(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.phoneNumber));
            // Labels the keyboard's Done key with the save text, matching the save button beside
            // the field.
            phoneNumberEditText.setImeActionLabel(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.save), EditorInfo.IME_ACTION_DONE);
            emailEditText.setHint(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.prompt_email));
            emailEditText.setImeActionLabel(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.save), EditorInfo.IME_ACTION_DONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the colour the switch shows when on: 0 gives hBtnGray, 1 gives avatar4, and any other
     * value changes nothing. The two cases read colours through different calls, Context.getColor
     * and the older Resources.getColor.
     */
    public void setBlockAllToggleColor(int colorStatus) {
        switch (colorStatus) {
            case 0:
                try {
                    blockAllAppsSwitch.setColorOn(getColor(R.color.hBtnGray));
                } catch (Exception e) {
                    ExceptionLogger.logException("setStateToggleLock", e);
                }
                break;
            case 1:
                try {
                    blockAllAppsSwitch.setColorOn(getResources().getColor(R.color.avatar4));
                } catch (Exception e) {
                    ExceptionLogger.logException("setStateToggleLock", e);
                }
                break;
        }
    }

    /**
     * Same mapping as setBlockAllToggleColor, applied to the allow-uninstall switch: 0 gives gray,
     * 1 gives avatar4, and other values are ignored.
     */
    public void setUninstallToggleColor(int colorStatus) {
        switch (colorStatus) {
            case 0:
                try {
                    allowUninstallSwitch.setColorOn(getColor(R.color.hBtnGray));
                } catch (Exception e) {
                    ExceptionLogger.logException("setStateToggleUninstall", e);
                }
                break;
            case 1:
                try {
                    allowUninstallSwitch.setColorOn(getResources().getColor(R.color.avatar4));
                } catch (Exception e) {
                    ExceptionLogger.logException("setStateToggleUninstall", e);
                }
                break;
        }
    }

    /**
     * Looks up every view by id and must run before anything else that touches them. It also
     * records the locale's language name for setupLanguageSpinner and starts with the walkthrough
     * overlay hidden, which showOnboarding shows again if the walkthrough runs. One try covers all
     * lookups, so an exception leaves the later fields null.
     */
    public void bindViews() {

        try {
            displayLanguage = Locale.getDefault().getDisplayLanguage().toString();
            languageSpinner = findViewById(R.id.language_spinner);
            autoLockSpinner = findViewById(R.id.autoLock_spinner);
            languageArrowImage = findViewById(R.id.arrowSpinnerLanguage_imageView);
            autoLockArrowImage = findViewById(R.id.arrowSpinnerAutoLock_imageView);
            backImage = findViewById(R.id.back_imageView);
            // Only the language arrow gets an image here; the auto-lock arrow keeps whatever the
            // layout gives it.
            languageArrowImage.setImageResource(R.drawable.ic_back_cute_outline);
            uninstallTextView = findViewById(R.id.uninstall_textView);
            changePassTextView = findViewById(R.id.change_pass_textView);
            changePhoneNumberButton = findViewById(R.id.change_phoneNumber_btn);
            changeEmailButton = findViewById(R.id.change_email_btn);
            clearPhoneNumberButton = findViewById(R.id.clear_phoneNumber_btn);
            clearEmailButton = findViewById(R.id.clear_email_btn);
            phoneNumberEditText = findViewById(R.id.phoneNumber_editText);
            emailEditText = findViewById(R.id.email_editText);
            blockAllAppsSwitch = findViewById(R.id.block_all_app_swb_settings);
            restrictSwitch = findViewById(R.id.restrics_settings);
            allowUninstallSwitch = findViewById(R.id.allow_uninstall_apps_swb_settings);
            pageNameTextView = findViewById(R.id.page_name);
            trialTextView = findViewById(R.id.trial_textView);
            defaultGeneralTextView = findViewById(R.id.defualt_setting_textView);
            allowUninstallTextView = findViewById(R.id.allow_uninstall_apps_textView);
            restrictDialogTitleTextView = findViewById(R.id.restric_dialog_title_textView);
            blockAllAppsTextView = findViewById(R.id.block_all_apps_textView);
            autoLockTextView = findViewById(R.id.auto_lock_textView);
            padvishAutoLockTextView = findViewById(R.id.padvish_auto_lock_textView);
            changeLanguageTextView = findViewById(R.id.change_language_textView);
            resetLanguageTextView = findViewById(R.id.reset_language_textView);
            passwordResetTextView = findViewById(R.id.password_reset_textView);
            retrieveSmsTextView = findViewById(R.id.retrive_sms_textView);
            headerChangePassTextView = findViewById(R.id.header_change_pass_textView);
            changePassContentTextView = findViewById(R.id.change_pass_content_textView);
            headerUninstallTextView = findViewById(R.id.header_uninstall_textView);
            vpnTextView = findViewById(R.id.vpn_textview);
            uninstallButtonContentTextView = findViewById(R.id.uninstall_button_content_textView);
            lockPageLayout = findViewById(R.id.lockPage_relativeLayout);
            scrollView = findViewById(R.id.scrollView);
            settingVpnTextView = findViewById(R.id.settinVpn_textview);
            vpnLayout = findViewById(R.id.SeetingVpn_relativeLayout);
            internetDescriptionTextView = findViewById(R.id.internetDescription_textview);
            lockPageLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }

    }

    /**
     * Turns the matching arrow a further 180 degrees in its own sign, for example 90 becomes 270
     * and -90 becomes -270. Any other rotation is left alone. onSpinnerClosed reverses exactly
     * these pairs, so the two methods must change together.
     */
    @Override
    public void onSpinnerOpened(Spinner spinner) {
        if (spinner.getId() == R.id.language_spinner) {
            if (languageArrowImage.getRotation() == 90.0f)
                languageArrowImage.setRotation(270.0f);
            else if (languageArrowImage.getRotation() == -90.0f)
                languageArrowImage.setRotation(-270.0f);
        }
        if (spinner.getId() == R.id.autoLock_spinner) {
            if (autoLockArrowImage.getRotation() == 90.0f)
                autoLockArrowImage.setRotation(270.0f);
            else if (autoLockArrowImage.getRotation() == -90.0f)
                autoLockArrowImage.setRotation(-270.0f);
        }

    }

    /**
     * Reverses onSpinnerOpened: 270 returns to 90 and -270 to -90, and other rotations stay as
     * they are.
     */
    @Override
    public void onSpinnerClosed(Spinner spinner) {
        if (spinner.getId() == R.id.language_spinner) {
            if (languageArrowImage.getRotation() == 270.0f)
                languageArrowImage.setRotation(90.0f);
            else if (languageArrowImage.getRotation() == -270.0f)
                languageArrowImage.setRotation(-90.0f);
        }
        if (spinner.getId() == R.id.autoLock_spinner) {
            if (autoLockArrowImage.getRotation() == 270.0f)
                autoLockArrowImage.setRotation(90.0f);
            else if (autoLockArrowImage.getRotation() == -270.0f)
                autoLockArrowImage.setRotation(-90.0f);
        }
    }

    /**
     * Clears instance only after super returns; if super throws, the catch skips the clearing and
     * instance stays set.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on the three walkthrough buttons, and any other view returns before the redraw.
     * For example, at step 3 Next makes it 4, and showOnboarding scrolls down and highlights the
     * password-reset row. Previous at step 0 returns without redrawing.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {

                case R.id.showcaseNext_button:
                    this.showcaseStep++;
                    break;
                case R.id.showcaseClose_button:
                    this.showcaseStep = 8;
                    break;
                case R.id.showcasePrevious_button:
                    if (this.showcaseStep == 0) {
                        return;
                    }
                    this.showcaseStep--;
                    break;
                default:
                    return;
            }
            showOnboarding();
        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        try {

            // Set before any setup so that dialogs shown during onCreate can reach the activity
            // through getInstance.
            SettingActivity.instance = this;
            Window window = this.getWindow();

            // Clearing translucency and letting the window draw system-bar backgrounds is what
            // makes the status_bar colour set below take effect. setStatusBarColor exists only
            // from Lollipop.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            }
            // bindViews must come first, because every call after it reads the fields it fills.
            // updateTexts and the spinner setup also depend on it.
            bindViews();
            showOnboarding();
            initDataAccess();
            setupLanguageSpinner();
            updateTexts();
            setupAutoLockSpinner();

            // Inter-word justification exists only from Android O; older versions centre the text
            // instead, and the same pattern is repeated for the second description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                internetDescriptionTextView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            else {
                internetDescriptionTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                internetDescriptionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                padvishAutoLockTextView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            else {
                padvishAutoLockTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                padvishAutoLockTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            // Stored positions are restored before the listeners are attached. languageIndex is
            // captured here and used by the language listener to tell a real change from the
            // restored value.
            int languageIndex = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
            languageSpinner.setSelection(languageIndex);
            languageSpinner.setSpinnerEventsListener(this);
            int autoLockIndex = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "AUTO_LOCK");
            autoLockSpinner.setSelection(autoLockIndex);
            autoLockSpinner.setSpinnerEventsListener(this);
            PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "DISTANCE_LOCATIONS");

            // APP_DEFUALT_BLOCK holds the string "1" or "0", written by the block-all listener. A
            // parsed value of 0 or 1 sets the switch and its colour, another number leaves the
            // switch as the layout set it, and null takes the gray, off branch.
            String blockAllAppsStatus = PrefsHelper.getString(getApplicationContext(), "PARENTALCONTROL", "APP_DEFUALT_BLOCK");
            if (blockAllAppsStatus != "0" && blockAllAppsStatus != null) {
                switch (Integer.valueOf(blockAllAppsStatus)) {
                    case 0:
                        setBlockAllToggleColor(0);
                        blockAllAppsSwitch.setOn(false);
                        break;
                    case 1:
                        setBlockAllToggleColor(1);
                        blockAllAppsSwitch.setOn(true);
                        break;
                }
            } else {
                blockAllAppsSwitch.setColorOn(getColor(R.color.hBtnGray));
                blockAllAppsSwitch.setOn(false);
            }


            // An unset preference reads as false here, so the switch starts off and gray.
            if (PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "ALLOW_UNINSTALL_APPS")) {
                setUninstallToggleColor(1);
                allowUninstallSwitch.setOn(true);
            } else {
                allowUninstallSwitch.setColorOn(getColor(R.color.hBtnGray));
                allowUninstallSwitch.setOn(false);
            }


            // Recolours and stores the new state; i is 1 or 0, so the stored boolean always equals
            // isOn.
            allowUninstallSwitch.setOnToggledListener(new PurpleToggleListener() {
                @Override
                public void onToggled(PurpleLabeledSwitch view, boolean isOn) {
                    int i;
                    if (isOn) {
                        i = 1;
                        setUninstallToggleColor(1);
                    } else {
                        i = 0;
                        setUninstallToggleColor(0);
                    }
                    PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "ALLOW_UNINSTALL_APPS", i != 0);
                }
            });

            // With no profiles it only shows the type-9 warning and stores nothing. Turning it on
            // stores "1" and the current time in milliseconds as APP_DEFUALT_BLOCK_DATE. Turning
            // it off stores "0" and leaves the date as it was.
            blockAllAppsSwitch.setOnToggledListener(new PurpleToggleListener() {
                @Override
                public void onToggled(PurpleLabeledSwitch view, boolean isOn) {
                    if (profiles == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.cancelBtnTxtKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.cancel));
                        bundle.putString(AppConstants.titleKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.block_all_apps));
                        bundle.putString(AppConstants.messageKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.warning_active_defualtBlock));
                        bundle.putInt(AppConstants.backgroundIconKey, R.drawable.circle_white_with_ring);
                        bundle.putInt(AppConstants.iconKey, R.drawable.ic_locked);
                        bundle.putInt(AppConstants.typeWorkKey, 9);
                        bundle.putBoolean(AppConstants.visibleCloseBtnKey, true);
                        bundle.putBoolean(AppConstants.visibleSecondBtnKey, false);
                        DialogHelper.showAlertDialog(SettingActivity.getInstance(), bundle, dataRepository);
                        return;
                    }
                    if (isOn) {
                        setBlockAllToggleColor(1);
                        PrefsHelper.putString(getApplicationContext(), "PARENTALCONTROL", "APP_DEFUALT_BLOCK", String.valueOf(1));
                        PrefsHelper.putString(getApplicationContext(), "PARENTALCONTROL", "APP_DEFUALT_BLOCK_DATE", String.valueOf(new Date().getTime()));
                    } else {
                        setBlockAllToggleColor(0);
                        PrefsHelper.putString(getApplicationContext(), "PARENTALCONTROL", "APP_DEFUALT_BLOCK", String.valueOf(0));
                    }

                }
            });

            // Has three cases. With no profiles it shows the type-9 warning. When on, it shows a
            // type-3 dialog with an OK button and recolours the switch, but writes no preference
            // here. When off, it writes IS_RESTRIC_APP as false. onResume turns the switch on only
            // when that preference is true.
            restrictSwitch.setOnToggledListener(new PurpleToggleListener() {
                @Override
                public void onToggled(PurpleLabeledSwitch view, boolean isOn) {
                    if (profiles == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.cancelBtnTxtKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.cancel));
                        bundle.putString(AppConstants.titleKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.restric_dialog_title));
                        bundle.putString(AppConstants.messageKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.warning_active_restric));
                        bundle.putInt(AppConstants.backgroundIconKey, R.drawable.circle_white_with_ring);
                        bundle.putInt(AppConstants.iconKey, R.drawable.ic_locked);
                        bundle.putInt(AppConstants.typeWorkKey, 9);
                        bundle.putBoolean(AppConstants.visibleCloseBtnKey, true);
                        bundle.putBoolean(AppConstants.visibleSecondBtnKey, false);
                        DialogHelper.showAlertDialog(SettingActivity.getInstance(), bundle, dataRepository);
                    } else if (isOn) {
                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.cancelBtnTxtKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.cancel));
                        bundle.putString(AppConstants.titleKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.restric_dialog_title));
                        bundle.putString(AppConstants.messageKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.restric_dialog_details));
                        bundle.putString(AppConstants.secondBtnTxtKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.ok_btn));
                        bundle.putInt(AppConstants.typeWorkKey, 3);
                        bundle.putInt(AppConstants.backgroundIconKey, R.drawable.circle_white_with_ring);
                        bundle.putInt(AppConstants.iconKey, R.drawable.ic_warning_colord);
                        bundle.putBoolean(AppConstants.visibleCloseBtnKey, true);
                        bundle.putBoolean(AppConstants.visibleSecondBtnKey, true);
                        DialogHelper.showAlertDialog(SettingActivity.getInstance(), bundle, dataRepository);
                        restrictSwitch.setColorOn(getResources().getColor(R.color.avatar4));
                    } else {
                        PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "IS_RESTRIC_APP", false);
                        restrictSwitch.setColorOn(getColor(R.color.hBtnGray));
                    }

                }
            });

            // A callback for the already-stored position does nothing, which keeps the initial
            // selection from restarting the app. A new position is stored, then this task and any
            // created MainActivity are finished, and SplashActivity starts in a new task. For
            // example, with 0 stored, picking row 1 stores LANGUAGE 1 and the restarted app uses
            // "en".
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (languageIndex != position) {
                        PrefsHelper.putInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE", position);


                        finishAndRemoveTask();
                        finish();
                        Activity mainActivity = MainActivity.getCreatedInstance();
                        if (mainActivity != null)
                            mainActivity.finish();
                        Intent iSplashActivity = new Intent(getApplicationContext(), SplashActivity.class);
                        iSplashActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(iSplashActivity);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Tapping the arrow opens the spinner as if the spinner itself had been tapped.
            languageArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        languageSpinner.performClick();
                    } catch (Exception e) {
                        ExceptionLogger.logException(null, e);
                    }
                }
            });

            // Writes the position on every selection, including a callback for the restored
            // position, which simply stores the same value again.
            autoLockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    PrefsHelper.putInt(getApplicationContext(), "PARENTALCONTROL", "AUTO_LOCK", position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Opens the auto-lock spinner from its arrow, like the language arrow above.
            autoLockArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        autoLockSpinner.performClick();
                    } catch (Exception e) {
                        ExceptionLogger.logException(null, e);
                    }
                }
            });

            // Sends the user through LoginActivity with the uninstall-mode extra set to true; this
            // method starts no uninstall itself.
            uninstallTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent iLoginActivity = new Intent(getApplicationContext(), LoginActivity.class);
                    iLoginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    iLoginActivity.putExtra(AppConstants.isUninstallMyAppModeKey, true);
                    startActivity(iLoginActivity);
                }
            });

            // Opens LoginActionActivity in a new task, with no extras, for the password change.
            changePassTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iLoginActivity = new Intent(SettingActivity.this, LoginActionActivity.class);
                    iLoginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(iLoginActivity);
                }
            });

            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // resolveActivity is checked first because starting an intent that no activity handles
            // throws ActivityNotFoundException. Without a handler the tap only logs a warning.
            vpnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent openVpnSettings = new Intent("android.net.vpn.SETTINGS");
                    if (openVpnSettings.resolveActivity(SettingActivity.this.getPackageManager()) != null) {
                        startActivity(openVpnSettings);
                    } else {
                        Log.w("TAG", openVpnSettings + " not available");
                    }
                }
            });

            // Empty input warns, and text failing ParentalUtils.isMobileNumber warns. Otherwise an
            // entry holding only the new number goes to updateTableParent. The success toast shows
            // only when the number differs from the stored one, so saving the same number succeeds
            // silently, and a false result shows the failure toast.
            changePhoneNumberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String inputPhoneNumber = phoneNumberEditText.getText().toString();
                    if (phoneNumberEditText.getText().toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.insert_phone_number), Toast.LENGTH_LONG).show();
                    } else {
                        if (ParentalUtils.isMobileNumber(inputPhoneNumber)) {
                            ListEntry parent = new ListEntry();
                            parent.setSubtitle(inputPhoneNumber);
                            // With no parent row yet there is no current number, and the update
                            // below reports the failure.
                            ListEntry savedParent = dataRepository.getParent();
                            String currentPhoneNumber = savedParent == null ? null : savedParent.getSubtitle();
                            if (dataRepository.updateTableParent(parent)) {
                                if (!inputPhoneNumber.equals(currentPhoneNumber))
                                    Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.success_chamge_phoneNumber), Toast.LENGTH_LONG).show();
                            }
                            else
                                Toast.makeText(getApplicationContext(),ParentalUtils.getLocalizedString(getApplicationContext(),R.string.failed_change_phoneNumber),Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.invalid_phoneNumber), Toast.LENGTH_LONG).show();
                        }

                    }
                }
            });

            // Only asks for confirmation. With a non-empty field it opens a type-8 dialog with OK
            // and cancel and passes dataRepository along; nothing is deleted in this method.
            clearPhoneNumberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (phoneNumberEditText.getText().toString().isEmpty()) {
                        Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.empty_phone_number), Toast.LENGTH_LONG).show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.cancelBtnTxtKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.cancel));
                        bundle.putString(AppConstants.titleKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.alert));
                        bundle.putString(AppConstants.messageKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.delete_phoneNumber));
                        bundle.putInt(AppConstants.backgroundIconKey, R.drawable.circle_white_with_ring);
                        bundle.putInt(AppConstants.iconKey, R.drawable.ic_remove_time);
                        bundle.putString(AppConstants.secondBtnTxtKey, ParentalUtils.getLocalizedString(getApplicationContext(), R.string.ok_btn));
                        bundle.putInt(AppConstants.typeWorkKey, 8);
                        bundle.putBoolean(AppConstants.visibleCloseBtnKey, true);
                        bundle.putBoolean(AppConstants.visibleSecondBtnKey, true);


                        DialogHelper.showAlertDialog(SettingActivity.getInstance(), bundle, dataRepository);
                    }
                }
            });

            changeEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String inputEmail = emailEditText.getText().toString();
                    if (inputEmail.length() < 5) {
                        Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.invalid_email), Toast.LENGTH_LONG).show();
                    } else if (!ParentalUtils.isValidEmail(inputEmail)) {
                        Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.invalid_email), Toast.LENGTH_LONG).show();
                        emailEditText.getText().clear();
                    } else {
                        ListEntry parent = new ListEntry();
                        parent.setKey(inputEmail);
                        if (dataRepository.updateTableParent(parent))
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.success_chamge_email), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.failed_change_email), Toast.LENGTH_LONG).show();
                    }

                }
            });

            clearEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores an empty email. The field is cleared only when the update reports
                    // success.
                    ListEntry parent = new ListEntry();
                    parent.setKey("");
                    if (dataRepository.updateTableParent(parent)) {
                        Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.success_delete_email), Toast.LENGTH_LONG).show();
                        emailEditText.setText("");
                    } else
                        Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.failed_delete_email), Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            ExceptionLogger.logException("onCreate settting activity", e);
        }
    }

    /**
     * Clears instance so getInstance returns null while the screen is paused. It then reapplies
     * the app locale from LANGUAGE, where 1 means "en" and any other value, 0 included, means
     * "fa".
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            SettingActivity.instance = null;
            try {
                String lang;
                if (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1)
                    lang = "en";
                else
                    lang = "fa";

                LocaleSwitcher.setAppLocale(this, lang);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            ExceptionLogger.logException("onPause", e);
        }
    }

    /**
     * Acts only on request code 10, which the retry branch below also uses. The five tracked
     * permissions start as granted and are overwritten by the results, so one the request left out
     * counts as granted. An empty grantResults array, which Android delivers when a request is
     * interrupted, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {


        if (requestCode == 10) {
            try {
                Map<String, Integer> perms = new HashMap<>();

                // Every default is PERMISSION_GRANTED, so a permission missing from the result
                // counts as granted.
                perms.put(Manifest.permission.READ_PHONE_NUMBERS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    // permissions and grantResults are parallel arrays: entry i of one is the
                    // result for entry i of the other.
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Check for permissiong
                    if (perms.get(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Even with these five granted, others may still be missing, so the list
                        // is recomputed and the dialog shown again if anything remains. onResume
                        // is then called directly to refresh the screen.
                        pendingPermissions = ParentalUtils.getMissingPermissions(getApplicationContext(), -1);
                        if (pendingPermissions != null)
                            DialogHelper.showRuntimePermissionDialog(SettingActivity.this, -1);
                        onResume();
                        // Permission granted
                    } else {
                        pendingPermissions = ParentalUtils.getMissingPermissions(getApplicationContext(), -1);
                        // shouldShowRequestPermissionRationale is false for all five after
                        // refusals marked never to ask again. In that case the user gets a toast
                        // and is sent to this app's details page in system settings, built from
                        // the package name.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_NUMBERS)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))

                        {
                            //Permission denied (and never ask again is  checked)
                            //shouldShowRequestPermissionRationale will return false
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.screen_permissions), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } else {
                            // Asks again for whatever is still missing, using the same code 10, so
                            // the result comes back to this method. A request refused for good
                            // would be denied at once and come straight back here.
                            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), 10);
                        }

                    }
                }

            } catch (Exception e) {
                ExceptionLogger.logException(null, e);
            }
        }
    }

    /**
     * Restores instance after onPause cleared it and reloads everything that can change while the
     * screen is away. The steps run in one try, so a failure skips the ones after it.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            SettingActivity.instance = this;
            ParentalUtils.checking = true;

            // The phone field starts unfocusable so that resuming does not focus it and raise the
            // keyboard. The first touch makes it focusable, and returning false lets the touch go
            // on to the field as usual. Each resume replaces the listener with a new one.
            phoneNumberEditText.setFocusable(false);
            phoneNumberEditText.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    return false;
                }
            });

            try {
                // Looks up the entry keyed "10002" for the active profile. The VPN views are only
                // ever made visible here, never hidden again.
                DeviceConfig activeProfile = dataRepository.getActiveProfile();
                // With no active profile, vpnInfo becomes null and the VPN rows keep their current
                // visibility.
                vpnInfo = activeProfile == null ? null : dataRepository.loadProfileApp(String.valueOf(10002), activeProfile.getProfileId());
                if (vpnInfo != null && vpnInfo.used == 1) {
                    vpnTextView.setVisibility(View.VISIBLE);
                    settingVpnTextView.setVisibility(View.VISIBLE);
                    internetDescriptionTextView.setVisibility(View.VISIBLE);
                    vpnLayout.setVisibility(View.VISIBLE);
                }
                // Same locale rule as onPause: 1 gives "en" and anything else gives "fa".
                String lang;
                if (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1)
                    lang = "en";
                else
                    lang = "fa";

                LocaleSwitcher.setAppLocale(this, lang);
            } catch (Exception e) {
                e.printStackTrace();
            }


            new LockController().checkAutoLock(getApplicationContext(), this, false);
            // Shows the stored number in the field; with no parent row, the field keeps its
            // current text.
            ListEntry parent = dataRepository.getParent();
            if (parent != null) {
                String phoneNumber = parent.getSubtitle();
                phoneNumberEditText.setText(phoneNumber);
            }

            // Shows the permission dialog while anything is missing and dismisses it once nothing
            // is, so returning from system settings updates the dialog.
            pendingPermissions = ParentalUtils.getMissingPermissions(getApplicationContext(), -1);
            if (pendingPermissions != null) {
                DialogHelper.showRuntimePermissionDialog(SettingActivity.this, -1);
            } else {
                DialogHelper.dismissRuntimePermissionDialog();

            }


            // With no profiles, both switches are forced off and gray, in line with their
            // listeners, which refuse to save without profiles. Otherwise only the restrict switch
            // is restored here, since onCreate already restored block-all.
            profiles = dataRepository.getProfiles(null, null);
            if (profiles == null) {
                restrictSwitch.setOn(false);
                restrictSwitch.setColorOn(getColor(R.color.hBtnGray));
                blockAllAppsSwitch.setOn(false);
                blockAllAppsSwitch.setColorOn(getColor(R.color.hBtnGray));
            } else {
                if (PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "IS_RESTRIC_APP")) {
                    restrictSwitch.setColorOn(getResources().getColor(R.color.avatar4));
                    restrictSwitch.setOn(true);
                } else {
                    restrictSwitch.setOn(false);
                    restrictSwitch.setColorOn(getColor(R.color.hBtnGray));
                }
            }

            // Reread on every resume from whatever intent the activity currently holds.
            intentExtra = getIntent().getStringExtra(AppConstants.fromPageKey);

        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }

    }
}
