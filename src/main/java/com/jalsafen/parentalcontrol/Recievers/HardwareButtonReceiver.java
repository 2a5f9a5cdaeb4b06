/*
 * Re-checks the auto-lock when system dialogs are closed with a non-null "reason" extra. It first
 * clears ParentalUtils.checking. On devices whose info contains "SM-A720F" it calls checkAutoLock
 * with false and sets IS_LOCKED_PADVISH. On other devices only the home key and recent apps
 * reasons call checkAutoLock with true.
 */
package com.jalsafen.parentalcontrol.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.applist.LockController;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;

public class HardwareButtonReceiver extends BroadcastReceiver {
    final String reasonKey = "reason";
    final String recentAppsReason = "recentapps";
    final String homeKeyReason = "homekey";
    String lastReason = recentAppsReason;


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // Broadcasts without a reason leave every flag untouched.
                if (reason != null) {
                    ParentalUtils.checking = false;
                    if (ParentalUtils.getDeviceInfo().contains("SM-A720F")){
                        LockController lockController = new LockController();
                        lockController.checkAutoLock(context, null, false);
                        PrefsHelper.putBoolean(context, "PARENTALCONTROL", "IS_LOCKED_PADVISH", true);
                    } else {
                        // Both known reasons make the same call; any other reason does nothing on
                        // these devices.
                        if (reason.equals(homeKeyReason)) {
                            new LockController().checkAutoLock(context, null, true);
                        } else if (reason.equals(recentAppsReason)) {
                            new LockController().checkAutoLock(context, null, true);
                        }
                    }
                }
            }
        }
        catch(Exception e){
            // Also catches a null action, because equals is called on it.
            e.printStackTrace();
        }
    }
}
