/*
 * Prompts the user to add this app to a system manager's protected-apps list. onCreate inflates
 * the layout, sets the orientation, binds the views, fills them with localized strings and wires
 * two buttons. The protect button opens an explicit activity in another package, unless the
 * ACTIVED_PROTECTED_APP preference is already true, and then finishes the dialog and removes its
 * task. The close button only finishes the dialog and removes its task. activeDialog tracks the
 * foreground instance; onPause clears it and reapplies the saved language but does not finish the
 * activity.
 */
package com.jalsafen.parentalcontrol.Dialogs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.constants.LocaleSwitcher;
import app.logging.ExceptionLogger;
import app.constants.PrefsHelper;
import app.constants.ParentalUtils;

import com.jalsafen.parentalcontrol.R;

public class ProtectedAppsDialog extends AppCompatActivity {

    /**
     * Null whenever no instance is in the foreground: bindViews and onResume set it, and onPause
     * clears it.
     */
    public static ProtectedAppsDialog activeDialog;
    TextView descriptionView;
    TextView protectButton;
    TextView closeButton;

    public static ProtectedAppsDialog getActiveDialog() {
        return activeDialog;
    }

    /**
     * Must follow bindViews; with unbound views the exception is caught and printed, and the
     * layout texts remain.
     */
    private void updateTexts(){
        try {
            descriptionView.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.protect_app_dialog));
            protectButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.protected_app));
            closeButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.close));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also publishes this instance through activeDialog as soon as the views are looked up.
     */
    public void bindViews() {
        try {
            activeDialog = this;

            descriptionView = findViewById(R.id.protect_app_dialog_textView);
            protectButton = findViewById(R.id.wiz_btn_set_protectedApp);
            closeButton = findViewById(R.id.close_textView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_protected_app_dialog);

            // The orientation is left unspecified only on API level 26 exactly; every other level
            // locks to portrait.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


            bindViews();

            updateTexts();


            protectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // When the preference already reports the feature active, no screen is
                        // opened and the dialog just closes.
                        if (!PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "ACTIVED_PROTECTED_APP")) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                                    "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                            // If no activity matches the explicit component, startActivity throws
                            // ActivityNotFoundException; the catch logs it and skips the two
                            // finish calls, so the dialog stays open.
                            startActivity(intent);
                        }
                        finishAndRemoveTask();
                        finish();
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });

            // This handler has no try block; it removes the task and finishes without checking any
            // preference.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAndRemoveTask();
                    finish();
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
                // A stored LANGUAGE of 1 selects "en"; every other value selects "fa".
                LocaleSwitcher.setAppLocale(this, PrefsHelper.getInt(getApplicationContext(),"PARENTALCONTROL","LANGUAGE") == 1 ? "en" : "fa");
            }catch (Exception e){
                e.printStackTrace();
            }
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
