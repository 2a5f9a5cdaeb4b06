/*
 * Runs one shared countdown that forwards ticks to a CountdownListener every 500 ms and, when it
 * ends, stores IS_LOCKED_PADVISH as true before reporting the finish. The timer is static, so
 * starting a new countdown cancels the one started by any instance.
 */
package com.jalsafen.parentalcontrol.Libraries;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import app.callback.CountdownListener;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;

public class AppLockTimer {
    public static CountDownTimer timer;
    public void startLockTimer(final long millis, final CountdownListener listener, final Context context) {
        // A zero duration returns before the cancel below, so a countdown already running
        // continues.
        if(millis == 0) {
            return;
        }
        try {
            if(timer != null) {
                timer.cancel();
            }
            timer = new CountDownTimer(millis, 500) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // While ParentalUtils.enabled is false, every tick reports onFinish and then
                    // the tick itself; the countdown is not cancelled.
                    if(! ParentalUtils.enabled) {
                        listener.onFinish();
                    }
                    listener.onTick(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    Log.d("timerLock>>>",String.valueOf(millis));
                    PrefsHelper.putBoolean(context, "PARENTALCONTROL", "IS_LOCKED_PADVISH", true);
                    listener.onFinish();
                }
            }.start();

        } catch (Exception e) {
            ExceptionLogger.logException("timerUpdateLockApp",e);
        }
    }
}
