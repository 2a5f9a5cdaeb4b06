package app.logging;

/**
 *
 * این کلاس مربوط به استثناها هست
 */
public class ExceptionLogger
{
    /**
     * کد برای لاگ استثناها
     */
    public static void logException(String tag, Exception e)
    {
        try { e.printStackTrace(); } catch (Exception e2) { e2.printStackTrace(); }
        // Prints the trace to stderr and also routes it through AppLog; the tag is not used.
        AppLog.logError(e);
    }

    /**
     * Does nothing.
     */
    public static void logMessage(String tag, String message)
    {
    }

}
