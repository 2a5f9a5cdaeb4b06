/*
 * Handles unlock and related broadcasts. Every call first puts fresh data access into a static
 * field and makes sure the daily BroadCastAlarmManager alarm exists. It then returns unless the
 * WIZARD_COMPLETE preference is set. On ACTION_USER_PRESENT it keeps SocketService running, may
 * ask Communication (action "13") to approve opening this app, and shows the pending popup and VPN
 * toasts once each. Any other action clears ParentalUtils.enabled and cancels the AppLockTimer
 * countdown. Both paths then re-enable the lock flags and cancel the timeout dialog timer.
 */
package com.jalsafen.parentalcontrol.Recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import app.applist.LockController;
import app.applist.TimeoutDialog;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;

import com.jalsafen.parentalcontrol.Activities.LoginActivity;
import com.jalsafen.parentalcontrol.Libraries.AppLockTimer;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.Communication;
import com.jalsafen.parentalcontrol.Services.SocketService;

import java.util.Calendar;

public class UserPresentReciever extends BroadcastReceiver {
    private ParentalDatabaseHelper dbHelper;
    private static AppDataAccess dataManager;


    /**
     * Only the hour and minute are set, so the trigger keeps the current seconds and milliseconds.
     * For example, a call at 14:37:12 yields 00:00:12 today.
     */
    public static void scheduleDailyAlarm(Context appContext) {
        Calendar current = Calendar.getInstance();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        current.setTimeInMillis(System.currentTimeMillis());
        current.set(Calendar.HOUR_OF_DAY,0);
        current.set(Calendar.MINUTE,0);
        // The time is today's midnight, already past: a newly set alarm fires soon (the reset
        // missed while no alarm was set, as after a reboot) and then every midnight.

        Intent alarmIntent = new Intent(appContext, BroadCastAlarmManager.class);
        // An alarm already set is kept, so an unlock does not fire the reset again.
        if (PendingIntent.getBroadcast(appContext, 10001, alarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null)
            return;
        // Request code 10001 and the same intent must match the FLAG_NO_CREATE lookup above;
        // otherwise that check would not find this alarm and each unlock would schedule it again.
        PendingIntent pendingIntent = PendingIntent.getBroadcast
                (appContext, 10001, alarmIntent , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,current.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
        Log.i("alarmset", ">>>>>> " + alarmManager);

    }
    /**
     * AppLockTimer.timer is a shared static field that may be unset; a failure while cancelling is
     * only logged.
     */
    public void cancelCountDownTimer () {
        try {
            CountDownTimer timer = AppLockTimer.timer;
            if (timer != null)
                timer.cancel();
        } catch (Exception e) {
            ExceptionLogger.logException("",e);
        }
    }
    @Override
    public void onReceive(Context appContext, Intent intent) {
        Log.i("--- USER_PRESENT",">>>>>>>>>>>>>>>>>>>>>>>");
        try {
        	dbHelper = new ParentalDatabaseHelper(appContext);
            dataManager = new AppDataAccess(dbHelper, appContext);

            // Scheduled before the wizard check, so the reset alarm exists even before setup is
            // complete.
            scheduleDailyAlarm(appContext);

            boolean isFirstRunComplete = PrefsHelper.getBoolean(appContext, "PARENTALCONTROL", "WIZARD_COMPLETE");
            // Until setup is finished, neither action path runs and the lock flags below stay
            // unchanged.
            if (!isFirstRunComplete) {
                return;
            }

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_USER_PRESENT)) {
                ParentalUtils.startServiceIfNotRunning(SocketService.class, appContext);

                String activePackage = LockController.getRecentPackage(appContext);
                if(activePackage != null) {
                    // Approval is requested only when this app is in the foreground and no login
                    // screen instance exists; a null recent package skips the check.
                    if (activePackage.equals(appContext.getPackageName()) && LoginActivity.getInstance() == null) {

                        Intent approveOpenIntent = new Intent(appContext, Communication.class);
                        approveOpenIntent.setAction(String.valueOf(13));
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(AppConstants.isSettingModeKey,false);
                        approveOpenIntent.putExtras(bundle);
                        appContext.startService(approveOpenIntent);
                    }
                }

                boolean isPopUp = PrefsHelper.getBoolean(appContext, "PARENTALCONTROL", "POPUP_ALERT");
                if (isPopUp) {
                    // The flag is cleared before the toast is shown, so each alert appears on one
                    // unlock only.
                    PrefsHelper.putBoolean(appContext, "PARENTALCONTROL", "POPUP_ALERT", false);
                    Toast.makeText(appContext, ParentalUtils.getLocalizedString(appContext,R.string.popUp_padvish_parental), Toast.LENGTH_LONG).show();
                }

                boolean isVPN = PrefsHelper.getBoolean(appContext, "PARENTALCONTROL", "VPN_ALERT");
                if (isVPN) {
                    PrefsHelper.putBoolean(appContext, "PARENTALCONTROL", "VPN_ALERT", false);
                    Toast.makeText(appContext, ParentalUtils.getLocalizedString(appContext, R.string.vpn_padvish_parental), Toast.LENGTH_LONG).show();
                }

            }
            else {
                // A null action throws on equals above and goes to the catch, so none of the flags
                // below are set in that case.
                ParentalUtils.enabled=false;

                cancelCountDownTimer();
            }

            // Runs after either branch, turning the installer block and app lock back on.
            LockController.installerBlockEnabled=true;
            LockController.lockEnabled=true;
            TimeoutDialog.cancelTimer();
            ParentalUtils.featureEnabled=false;

        }
        catch (Exception e) {
            ExceptionLogger.logException("user_present",e);
        }
    }
}
