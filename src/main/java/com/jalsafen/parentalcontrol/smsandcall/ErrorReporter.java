package com.jalsafen.parentalcontrol.smsandcall;

/**
 * Passes each received Throwable to the call logs fragment's error handler and returns null.
 */
public final class ErrorReporter implements d.a.a.e.e_2 {
    public static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporter() {
    }

    @Override
    public final Object a(Object t) {
        CallLogsFragment.access$1000((Throwable) t);
        return null;
    }
}
