/*
 * A general-purpose alert activity whose content and behaviour come entirely from Intent extras:
 * title, message, icon, icon background, button texts and visibility, and an integer action type.
 * onCreate applies the saved language, inflates the layout and calls readExtras, which parses the
 * extras, binds the views and creates the database access objects. It then shows or hides each
 * view and installs the two button handlers, which branch on the action type. The static
 * activeDialog holds the foreground instance. onPause clears it and resets the IS_LOCKED_PADVISH
 * preference, and onResume runs the auto-lock check.
 */
package com.jalsafen.parentalcontrol.Dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.applist.LockController;
import app.applist.TimeoutDialog;
import app.constants.LocaleSwitcher;
import app.logging.ExceptionLogger;
import app.constants.PrefsHelper;
import app.constants.ParentalUtils;
import app.constants.AppConstants;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.fragments.AdminMessageFragment;
import app.model.ListEntry;

import com.jalsafen.parentalcontrol.Activities.ContactUsActivity;
import com.jalsafen.parentalcontrol.Activities.LoginActivity;
import com.jalsafen.parentalcontrol.Activities.MainActivity;
import com.jalsafen.parentalcontrol.Activities.SettingActivity;
import com.jalsafen.parentalcontrol.R;

public class AlertDialog extends AppCompatActivity {

    /**
     * Null whenever no instance is in the foreground: onCreate and onResume set it, and onPause
     * clears it.
     */
    public static AlertDialog activeDialog;
    Button secondButton;
    Button closeButton;
    LinearLayout iconBackground;
    ImageView iconView;
    Bundle extras;
    /**
     * Created in readExtras and used by the second button for action types 5 and 8.
     */
    public AppDataAccess repository;
    /**
     * Selects what each button does; -1 means the buttons only close the dialog.
     */
    int actionType = -1;
    String secondText;
    String closeText;
    String messageText;
    String titleText;
    boolean showCloseButton;
    boolean showSecondButton;
    /**
     * Zero means no drawable was supplied, and onCreate then falls back to the default circle
     * background and warning icon.
     */
    int backgroundRes = 0;
    int iconRes = 0;
    private ParentalDatabaseHelper storage;
    String fromPage;

    public static AlertDialog getActiveDialog() {
        return activeDialog;
    }

    /**
     * Sets the default localized labels; onCreate calls it before applying any custom texts from
     * the extras, so custom labels win.
     */
    public void applyButtonTexts() {
        try {
            secondButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.ok_btn));
            closeButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.close));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TextView messageView;
    public TextView titleView;

    /**
     * Converts each extra through String.valueOf before parsing, so an icon id stored as the int
     * 42 or as the string "42" both give 42. Without extras the dialog finishes and returns at
     * once, and nothing else is read or bound.
     */
    public void readExtras() {
        try {
            extras = this.getIntent().getExtras();

            if (extras == null) {
                this.finish();
                return;
            }
            Object closeTextExtra = extras.get(AppConstants.cancelBtnTxtKey);
            Object titleExtra = extras.get(AppConstants.titleKey);
            Object backgroundExtra = extras.get(AppConstants.backgroundIconKey);
            Object fromPageExtra = extras.get(AppConstants.fromPageKey);
            Object iconExtra = extras.get(AppConstants.iconKey);
            Object messageExtra = extras.get(AppConstants.messageKey);
            Object secondTextExtra = extras.get(AppConstants.secondBtnTxtKey);
            Object typeExtra = extras.get(AppConstants.typeWorkKey);
            Object showCloseExtra = extras.get(AppConstants.visibleCloseBtnKey);
            Object showSecondExtra = extras.get(AppConstants.visibleSecondBtnKey);
            if (fromPageExtra != null)
                fromPage = String.valueOf(fromPageExtra);

            // A non-numeric value throws here; the catch logs it under "setValue" and skips the
            // rest of the method, including view binding.
            if (backgroundExtra != null)
                backgroundRes = Integer.valueOf(String.valueOf(backgroundExtra));

            if (iconExtra != null)
                iconRes = Integer.valueOf(String.valueOf(iconExtra));

            if (closeTextExtra != null)
                closeText = String.valueOf(closeTextExtra);

            if (titleExtra != null)
                titleText = String.valueOf(titleExtra);

            if (messageExtra != null)
                messageText = String.valueOf(messageExtra);

            {
                secondText = String.valueOf(secondTextExtra);
                // Boolean.valueOf gives true only for the string "true" (in any case), so a
                // missing visibility extra, which becomes "null", hides its button.
                showCloseButton = Boolean.valueOf(String.valueOf(showCloseExtra));
                showSecondButton = Boolean.valueOf(String.valueOf(showSecondExtra));
                actionType = Integer.valueOf(String.valueOf(typeExtra));
                iconBackground = findViewById(R.id.backgroundIcon_linearlayout);
                iconView = findViewById(R.id.icon);
                secondButton = findViewById(R.id.second_Btn);
                closeButton = findViewById(R.id.close_btn);
                messageView = findViewById(R.id.message_dialog);
                titleView = findViewById(R.id.title);
                // The helper and repository are created once per dialog and are needed only by the
                // button actions.
                storage = new ParentalDatabaseHelper(getApplicationContext());
                repository = new AppDataAccess(storage, getApplicationContext());
            }

        } catch (Exception e) {
            ExceptionLogger.logException("setValue", e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The saved language is applied before the layout is inflated and before any localized
            // text is read.
            LocaleSwitcher.setAppLocale(this,PrefsHelper.getInt(getApplicationContext(),
                    "PARENTALCONTROL","LANGUAGE") == 1 ? "en" : "fa");

            setContentView(R.layout.dialog_alert);

            // Published before readExtras, so the reference exists even if readExtras finishes the
            // activity early.
            activeDialog = this;

            readExtras();

            if (showCloseButton)
                closeButton.setVisibility(View.VISIBLE);
            else
                closeButton.setVisibility(View.GONE);

            if (showSecondButton) {
                secondButton.setVisibility(View.VISIBLE);
            } else {
                secondButton.setVisibility(View.GONE);
            }

            // The message view is shown only when a message extra was supplied; otherwise it takes
            // no space.
            if (messageText != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(messageText);
            } else
                messageView.setVisibility(View.GONE);

            if (backgroundRes != 0) {
                iconBackground.setBackgroundResource(backgroundRes);
            } else
                iconBackground.setBackgroundResource(R.drawable.circle_white_with_ring);

            if (iconRes != 0) {
                iconView.setBackgroundResource(iconRes);
            } else
                iconView.setBackgroundResource(R.drawable.ic_warning_colord);

            // Without a title extra, the title view is hidden rather than left with layout text.
            if (titleText != null)
                titleView.setText(titleText);
            else
                titleView.setVisibility(View.GONE);

            applyButtonTexts();
            if (secondText != null)
                secondButton.setText(secondText);

            if (closeText != null)
                closeButton.setText(closeText);


            // The second button calls finish first; the switch still runs afterwards, because
            // finish only schedules the activity's end.
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finish();
                        if (actionType == -1)
                            return;
                        switch (actionType) {
                            // Type 0 starts the communication service through MainActivity's
                            // current instance, and does nothing more if none is active.
                            case 0:
                                MainActivity activity = MainActivity.getActiveInstance();
                                if (activity != null)
                                    activity.startCommunicationService();

                                break;
                            case 1:
                                // Type 1 opens the settings screen on tab 0.
                                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                                intent.putExtra(AppConstants.currentTabKey, 0);
                                startActivity(intent);
                                break;
                            case 2:
                                // Type 2 opens the system date settings, raises featureEnabled and
                                // shows the timeout alert with all three flags false.
                                startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                ParentalUtils.featureEnabled = true;
                                TimeoutDialog.showTimeoutAlert(getApplicationContext(), false, false, false);
                                finish();
                                break;
                            case 3:
                                // Type 3 stores IS_RESTRIC_APP as true; the close button's type 3
                                // branch is the matching path that turns the switch back off.
                                PrefsHelper.putBoolean(getApplicationContext(),"PARENTALCONTROL","IS_RESTRIC_APP",
                                        true);
                                break;
                            case 4:
                                Intent intent_contact_us = new Intent(getApplicationContext(), ContactUsActivity.class);
                                intent_contact_us.putExtra(AppConstants.currentTabKey, 1);
                                startActivity(intent_contact_us);
                                finish();
                                break;
                            case 5:
                                // Type 5 reads the message text and title from the extras, marks
                                // that admin message read, and refreshes the admin message list if
                                // its fragment is live.
                                String textMessage = String.valueOf(extras.get(AppConstants.textMessageKey));
                                String titleMessage = String.valueOf(extras.get(AppConstants.titleMessageKey));
                                repository.markAdminMessageRead(textMessage, titleMessage);
                                AdminMessageFragment adminMessageFragment = AdminMessageFragment.getInstance();
                                if (adminMessageFragment != null)
                                    adminMessageFragment.updateAdapter();
                                finish();
                                break;
                            case 6:
                                Intent intent_Login = new Intent(getApplicationContext(), LoginActivity.class);
                                // Type 6 clears the existing task and starts the login screen as
                                // the only activity in a new one.
                                intent_Login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent_Login);
                               break;
                            case 7:
                                finish();
                                break;
                            case 8:
                                // Type 8 writes an entry whose subtitle is empty through
                                // updateTableParent and reports the boolean result as a success or
                                // failure toast.
                                ListEntry listEntry = new ListEntry();
                                listEntry.setSubtitle("");
                                if (repository.updateTableParent(listEntry))
                                    Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.success_delete_phoneNumber), Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.failed_delete_phone_number), Toast.LENGTH_LONG).show();
                                finish();
                                break;
                        }
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });

            // Closing the dialog happens first here too; the type-specific branches below only add
            // side effects.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finish();
                        if (actionType == -1)
                            return;

                        switch (actionType) {

                            case 0:
                                // Type 0 resets ParentalUtils.updating to false when the user
                                // declines.
                                ParentalUtils.updating = false;
                                break;
                            case 2:
                                // Type 2 also removes the task, so the user is not returned to
                                // this dialog's task.
                                finishAndRemoveTask();
                                finish();
                                break;
                            case 3:
                                // Type 3 turns SettingActivity's restrict switch back off and
                                // recolours it, but only if that activity currently has an
                                // instance.
                                SettingActivity activity = SettingActivity.getInstance();
                                if (activity != null){
                                    activity.restrictSwitch.setOn(false);
                                    activity.restrictSwitch.setColorOn(getResources().getColor(R.color.page4));
                                }
                                break;
                            case 6:
                                finish();
                                break;
                            case 8:
                                finish();
                                break;
                            default:
                                finish();
                                break;
                        }
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super.onPause sits inside the try here, unlike the other lifecycle methods.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
            LocaleSwitcher.setAppLocale(this,PrefsHelper.getInt(getApplicationContext(),"PARENTALCONTROL","LANGUAGE") == 1 ? "en" : "fa");
            activeDialog = null;
            // Every pause resets IS_LOCKED_PADVISH to false, whichever button was used or even if
            // none was.
            PrefsHelper.putBoolean(getApplicationContext(),"PARENTALCONTROL","IS_LOCKED_PADVISH",false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            activeDialog = this;
            LockController lockController = new LockController();
            // Runs LockController's auto-lock check with this activity each time the dialog
            // returns to the foreground.
            lockController.checkAutoLock(getApplicationContext(), this, false);
            LocaleSwitcher.setAppLocale(this,PrefsHelper.getInt(getApplicationContext(),"PARENTALCONTROL","LANGUAGE") == 1 ? "en" : "fa");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
