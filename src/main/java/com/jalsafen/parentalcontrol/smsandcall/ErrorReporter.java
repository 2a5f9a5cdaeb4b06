package com.jalsafen.parentalcontrol.smsandcall;

/**
 * Prints each received Throwable, as the call logs fragment's error handlers do, and returns null.
 */
public final class ErrorReporter implements io.reactivex.rxjava3.functions.Function {
    public static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporter() {
    }

    @Override
    public final Object apply(Object t) {
        ((Throwable) t).printStackTrace();
        return null;
    }
}
