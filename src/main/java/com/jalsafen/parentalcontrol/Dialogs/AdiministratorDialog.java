/*
 * Prompts for device administrator rights for AdminReceiver. initialize looks up the
 * DevicePolicyManager and builds the receiver's ComponentName before the click handler needs them.
 * Pressing the action raises ParentalUtils.featureEnabled and calls
 * TimeoutDialog.showTimeoutAlert. Only when the receiver is not yet an active admin does it open
 * the system add-device-admin screen. The dialog then finishes and removes its task. activeDialog
 * tracks the foreground instance, and unlike the accessibility prompt, onPause here clears the
 * reference but does not finish the activity.
 */
package com.jalsafen.parentalcontrol.Dialogs;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.applist.TimeoutDialog;
import app.constants.LocaleSwitcher;
import app.logging.ExceptionLogger;
import app.constants.PrefsHelper;
import app.constants.ParentalUtils;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Recievers.AdminReceiver;

public class AdiministratorDialog extends AppCompatActivity {

    /**
     * Null whenever no instance is in the foreground: initialize and onResume set it, and onPause
     * clears it.
     */
    public static AdiministratorDialog activeDialog;
    TextView actionText;
    TextView messageText;
    /**
     * Both values are set in initialize and read only by the action's click handler.
     */
    private DevicePolicyManager policyManager;
    private ComponentName adminComponent;

    public void updateTexts() {
        try {
            //---dialog texts ------
            messageText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.give_admin_permission));
            actionText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.set_admin));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must follow setContentView, because findViewById needs the inflated layout. It must also
     * precede the listener setup in onCreate, which dereferences actionText; a failure here is
     * printed and leaves the fields null.
     */
    public void initialize() {
        try {
            activeDialog = this;

            policyManager = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(getApplicationContext(), AdminReceiver.class);

            actionText = findViewById(R.id.wiz_btn_set_admin);
            messageText = findViewById(R.id.dialogText_textView);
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

            setContentView(R.layout.activity_administrator_dialog);

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


            initialize();

            updateTexts();

            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The flag is raised before showTimeoutAlert is called, the same order
                        // used by the date-settings action in AlertDialog.
                        ParentalUtils.featureEnabled = true;
                        TimeoutDialog.showTimeoutAlert(getApplicationContext(), true, false, false);
                        // When the receiver is already active, no request is made and the dialog
                        // simply closes.
                        if (!policyManager.isAdminActive(adminComponent)) {
                            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            // The extra names the receiver that the system screen asks the user to
                            // activate.
                            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                            startActivityForResult(intent, 0);
                        }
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
                // A stored LANGUAGE of 1 selects "en"; every other stored value selects "fa".
                LocaleSwitcher.setAppLocale(this,PrefsHelper.getInt(getApplicationContext(),"PARENTALCONTROL","LANGUAGE") == 1 ? "en" : "fa");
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
