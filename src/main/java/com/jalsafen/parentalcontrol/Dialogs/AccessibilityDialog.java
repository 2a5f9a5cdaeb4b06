/*
 * Prompts for the accessibility permission with one message and one action text. onCreate inflates
 * the layout, sets the orientation, binds the views, fills them with localized strings and wires
 * the action. The action opens the system accessibility settings when ParentalUtils reports the
 * service off, or shows a toast when it is already on, and then closes the dialog. The static
 * activeDialog points at this instance while it is in the foreground. onPause clears it, reapplies
 * the saved language and finishes, so the dialog ends as soon as it leaves the screen.
 */
package com.jalsafen.parentalcontrol.Dialogs;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.constants.LocaleSwitcher;
import app.logging.ExceptionLogger;
import app.constants.PrefsHelper;
import app.constants.ParentalUtils;

import com.jalsafen.parentalcontrol.R;

public class AccessibilityDialog extends AppCompatActivity {
    /**
     * Null whenever no instance is in the foreground: bindViews and onResume set it, and onPause
     * clears it.
     */
    public static AccessibilityDialog activeDialog;
    TextView actionText;
    TextView messageText;

    /**
     * Needs bindViews to have run first; with unbound views the exception is caught and only
     * printed, and the texts stay as the layout defines them.
     */
    public void updateTexts() {
        try {
            //---dialog texts ------
            messageText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.dialog_details_permisson_accessibility));
            actionText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.accessibility_permission));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also publishes this instance through activeDialog, so the reference is set as soon as the
     * views exist rather than only at onResume.
     */
    public void bindViews() {
        activeDialog = this;
        actionText = findViewById(R.id.wiz_btn_set_usageState);
        messageText = findViewById(R.id.dialogText_textView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_accessibility_dialog);

            // The orientation is left unspecified only on API level 26 exactly; every other level
            // locks the dialog to portrait.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


            bindViews();

            updateTexts();

            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!ParentalUtils.isAccessibilityEnabled(getApplicationContext())) {
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            // The settings screen is opened as a new task rather than inside this
                            // dialog's task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.acc_is_enable), Toast.LENGTH_LONG).show();
                        }
                        // Runs in both branches, so the dialog closes and its task is removed
                        // whether or not settings were opened.
                        finish();
                        finishAndRemoveTask();
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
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
            activeDialog = null;
            try {
                // A stored LANGUAGE of 1 picks "en"; any other value, for example 0 or 2, picks
                // "fa".
                LocaleSwitcher.setAppLocale(this,PrefsHelper.getInt(getApplicationContext(),"PARENTALCONTROL","LANGUAGE") == 1 ? "en" : "fa");
            }catch (Exception e){
                e.printStackTrace();
            }
            // Finishing here means that opening the settings screen, or any other loss of focus,
            // ends this dialog instead of leaving it behind.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            activeDialog = this;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
