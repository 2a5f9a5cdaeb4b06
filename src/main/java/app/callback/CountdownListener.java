/*
 * Countdown callback: onTick gets the remaining milliseconds, and onFinish marks the end.
 */
package app.callback;

public interface CountdownListener {
    void onTick(long millisUntilFinished);

    void onFinish();
}
