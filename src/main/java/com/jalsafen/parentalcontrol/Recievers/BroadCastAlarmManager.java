/*
 * Resets the day, week and month usage periods once they have expired. onReceive builds the data
 * access objects and then runs resetExpiredPeriods on an RxJava I/O thread. For each expired
 * period, that method clears time locks, resets used time for that period's code and zeroes
 * ParentalUtils.failureCount. It also stores the current time under the period's LAST_SAVED_*
 * preference. More than one period can reset in the same call, and each one calls resetTimeLocks
 * again.
 */
package com.jalsafen.parentalcontrol.Recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.applist.LockController;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.time.TimeUtil;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;

public class BroadCastAlarmManager extends BroadcastReceiver {

    ParentalDatabaseHelper dbHelper;
    AppDataAccess dataManager;

    private Boolean resetExpiredPeriods(Context context) {
        long currentTimestamp = System.currentTimeMillis();
        long daysSinceDayStart = TimeUtil.getDayDifference(context, currentTimestamp);
        long daysSinceWeekStart = TimeUtil.getWeekDifference(context, currentTimestamp);
        long daysSinceMonthStart = TimeUtil.getMonthDifference(context, currentTimestamp);

        // Any positive day difference triggers a reset. Code "0" is passed for the day, "1" for
        // the week and "2" for the month.
        if (daysSinceDayStart > 0) {
            //reset day period
            LockController.resetTimeLocks(dataManager, context);
            dataManager.updateUsedTime("0");
            ParentalUtils.failureCount = 0;
            PrefsHelper.putLong(context, "PARENTALCONTROL", "LAST_SAVED_DAY", currentTimestamp);
        }

        // Greater than 6 means seven days or more: a difference of 7 resets, 6 does not.
        if (daysSinceWeekStart > 6) {
            //reset week period
            LockController.resetTimeLocks(dataManager, context);
            dataManager.updateUsedTime("1");
            ParentalUtils.failureCount = 0;
            PrefsHelper.putLong(context, "PARENTALCONTROL", "LAST_SAVED_WEEK", currentTimestamp);
        }
        // Resets only once the difference reaches 30 days, whatever the calendar month length.
        if (daysSinceMonthStart > 29) {
            //reset month period
            LockController.resetTimeLocks(dataManager, context);
            dataManager.updateUsedTime("2");
            ParentalUtils.failureCount = 0;
            PrefsHelper.putLong(context, "PARENTALCONTROL", "LAST_SAVED_MONTH", currentTimestamp);
        }
        // Always returns true; a false result only comes from the error path in onReceive.
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The fields must be set before the Callable runs, because resetExpiredPeriods reads
        // dataManager from the field.
        dbHelper = new ParentalDatabaseHelper(context);
        dataManager = new AppDataAccess(dbHelper, context);

        io.reactivex.rxjava3.core.Single.fromCallable(
                () -> resetExpiredPeriods(context)
        ).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturn(t -> {
                    if (t != null) {
                        t.printStackTrace();
                    }
                    return false;
                })
                .subscribe();
    }
}
