/*
 * Abstract destination that AppLog forwards plain messages and exceptions to.
 */
package app.logging;

public abstract class LogSink {
    public abstract void log(String tag, Object src);
    public abstract void logError(Exception e);
}
