/*
 * Routes log messages and exceptions through one static instance to a pluggable LogSink. The
 * constructor builds a logcat-backed sink and a no-op sink and selects the logcat one. log and
 * logError lock on the same string literal before delegating to the current sink. For errors,
 * prepareErrorTag builds a tag from the top stack frame's class, method and line, and the logcat
 * sink writes that tag at error level with the fixed message "ERROR".
 */
package app.logging;

import android.util.Log;

import java.util.regex.Pattern;

/**
 * این کلاس برای لاگ است
 */
public class AppLog {

    private static AppLog _self = new AppLog();
    private LogSink sink, logcatSink, nullSink;
    private boolean enabled = true;

    private AppLog() {
        logcatSink = new LogcatSink();
        nullSink = new NullLogSink();
        sink = logcatSink;
    }

    /**
     * لاگ جاوا
     */
    public static void log(Object src) {
        // String literals are interned, so this lock is shared with logError and calls from the
        // two methods never overlap inside the sink.
        synchronized ("PadvishLog")
        {
            _self.sink.log("PadvishLog", src);
        }
    }

    /**
     * لاگ خطا
     */
    public static void logError(Exception e) {
        synchronized ("PadvishLog")
        {
            _self.sink.logError(e);
        }
    }

    /**
     * Turns null into the text "null" so Log.d and Log.e receive a non-null message.
     */
    private static String describe(Object src) {

        if (src == null)
            return "null";
        else
            return src.toString();
    }

    /**
     * Prepare error log tag and message
     * @param tagName     not used
     * @param e           استثناء
     * @param addToString not used
     */
    public static String prepareErrorTag(String tagName, Exception e, boolean addToString) {
        try {
            int lineNumber = e.getStackTrace()[0].getLineNumber();
            String methodName = e.getStackTrace()[0].getMethodName();

            return "PadvishLog" + "  " +
                    lastSegment(e.getStackTrace()[0].getClassName()) + "__" +
                    methodName + "__" +
                    lineNumber + ": " +
                    e;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "PadvishLog prepareErrorTag CRASH";
        }
    }

    private static String lastSegment(String src) {
        // The dot is quoted because split takes a regex. For example, "app.logging.AppLog" gives
        // "AppLog", and a name with no dot is returned whole.
        String[] strs = src.split(Pattern.quote("."));
        return strs[strs.length - 1];
    }

    private static class LogcatSink extends LogSink {
        @Override
        public void log(String tag, Object src) {
            Log.d(tag, describe(src));
        }

        @Override
        public void logError(Exception e) {
            // The tag carries all the exception detail, and the logged message is only the word
            // "ERROR".
            logErrorLine(prepareErrorTag(null, e, true), e, "ERROR");
        }

        public void logErrorLine(String tag, Exception e, Object src) {
            Log.e(tag, describe(src));
        }
    }

    /**
     * Sink that discards every message and exception.
     */
    private static class NullLogSink extends LogSink {
        @Override
        public void log(String tag, Object src) {
        }

        @Override
        public void logError(Exception e) {
        }
    }

}
