package com.jalsafen.parentalcontrol.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.applist.AnalyticsTracker;
import app.applist.AppLister;
import app.logging.ExceptionLogger;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;

/**
 * Listens for package install and removal broadcasts and keeps the app, timing and policy records
 * in step with what is installed.
 */
public class AppChangeStateReceiver extends BroadcastReceiver {
    private ParentalDatabaseHelper dbHelper;
    public AppDataAccess dataManager;
    Context appContext;

    public void initDataManager () {
        try {
            dbHelper = new ParentalDatabaseHelper(appContext);
            dataManager = new AppDataAccess(dbHelper, appContext);
        } catch (Exception e) {
            ExceptionLogger.logException("",e);
        }
    }


    @Override
    public void onReceive (Context context, Intent intent) {
        AppLister appLister;

        try {
            appContext = context;
            initDataManager();
            String action = intent.getAction();

            // intent data has the form "package:<name>"
            String data = intent.getData().toString();
            // For data "package:<name>" the split gives ["package", "<name>"], so dataParts[1] is
            // the package name used below.
            String[] dataParts=data.split(":");

            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)){
                // an update removes and re-adds the package; its records must stay
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
                    return;

                // The policy id is read before any delete, because once the app and its timings
                // are removed there is nothing left to look it up by.
                String policyId = dataManager.getPolicyItemIdByPackage(dataParts[1]);

                //removing the timing records
                dataManager.deleteTimingByPackage(dataParts[1]);

                //count the timings remained for a specific profile after removing the timings of the app to know whether to delete the policy activation calendar or not
                long count = dataManager.countProfileTimings(policyId);

                //this block would run if there are no timings left for a specific profile
                if (count == 0) {
                    //removing the policy activation calendars that have a specific profile
                    dataManager.deleteCalendarByPolicy(policyId);
                }

                //removing the record of the uninstalled app
                dataManager.deleteAppByPackage(dataParts[1]);

                //recording the package name of the uninstalled app as deleted
                dataManager.insertDeletedRecord ("APPS",dataParts[1]);


                // Analytics may not be started yet; the record cleanup above is already done, so
                // returning here only skips tracking.
                if (AnalyticsTracker.getInstance()==null)
                    return;

                AnalyticsTracker.getInstance().trackScreen("ACSR");
            }
            else if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_INSTALL)){
                // The returned usage state is not used; only loadApps below changes anything for a
                // new package.
                dataManager.getAppUsageStateByPackage(dataParts[1]);

                appLister = new AppLister(context);
                appLister.loadApps(context, dataParts[1], false);

                if (AnalyticsTracker.getInstance()==null)
                    return;

                AnalyticsTracker.getInstance().trackScreen("AR");
            }

        } catch (Exception e) {
            // Any failure, including a missing data URI or an unknown action, is logged and the
            // broadcast is dropped.
            ExceptionLogger.logException("AppChangeStateReceiver",e);
        }
    }

}
