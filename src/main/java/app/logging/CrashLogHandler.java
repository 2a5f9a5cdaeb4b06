package app.logging;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

/**
 * Writes the stack trace and device details to a file, then kills the process, so nothing runs
 * after a crash is handled.
 */
public class CrashLogHandler implements Thread.UncaughtExceptionHandler
{
    /** Instance of the current class. */
    public static CrashLogHandler instance;
    /** The application context. */
    private final Context context;
    /** Logger variable. */
	Logger logger = Logger.getLogger("apLogger");
    /** Application new line string. */
    private final String newline = "\n";
    /** Instance of the output file. */
    private FileOutputStream logStream;

    /**
     * Default constructor for initialization.
     * @param context is the application context.
     */
    public CrashLogHandler(Context context)
    {
        this.context = context;
        // The static field always points at the most recently constructed handler.
        instance = this;
    }

    /**
     * Creates and opens a new error log file.
     */
    private void openLogFile()
    {
        instance = this;
        // The directory sits under external storage; if it cannot be created, opening the file
        // fails and is only logged.
        File logDirectory = new File(Environment.getExternalStorageDirectory(), "/"  + "ExampleVendor" + "/" + "Parental" + "/CrashLog");

        if(!logDirectory.exists()){
            logDirectory.mkdirs();
        }

        File logFile = new File(logDirectory,  "crashLog.txt");

        try
        {
            // Opening without append truncates the file, so it only ever holds the latest crash.
            logStream = new FileOutputStream(logFile);
        }
        catch (IOException e)
        {
            // On failure logStream stays as it was, which is null unless an earlier crash set it.
            logger.info( e.toString() );
        }
    }

    /**
     * Handles every uncaught exception in the application.
     * @param thread is the affected thread.
     * @param exception is the exception to be processed.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception)
    {
        StringWriter stackTraceString = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTraceString));
        Log.w("CAUSE OF ERROR", "" + stackTraceString.toString());
        // The same trace goes to logcat above and into the file below.
        String causeOfError = stackTraceString.toString();

        // Get the device model
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String id = Build.ID;
        String product = Build.PRODUCT;

        // Get the firmware version
        String androidsdk = Build.VERSION.SDK;
        String release = Build.VERSION.RELEASE;
        String incremental = Build.VERSION.INCREMENTAL;

        // Call to open the log file.
        openLogFile();
        // When the file could not be opened, the crash is still printed and the process still
        // ends.
        if (logStream != null)
        {
            PrintWriter logWriter = new PrintWriter(logStream);

            // Save crash details
            logWriter.write
                    (
                            "*********** CAUSE OF ERROR ***********\n\n"
                                    + causeOfError        + '\n'
                                    + "************ DEVICE INFORMATION ***********\n"
                                    + "Brand: "                 + brand               + '\n'
                                    + "Device: "                + device              + '\n'
                                    + "Model: "                 + model               + '\n'
                                    + "Id: "                    + id                  + '\n'
                                    + "Product: "               + product             + '\n'
                                    + '\n'
                                    + "************ FIRMWARE ************\n"
                                    + "SDK: "                   + androidsdk          + '\n'
                                    + "Release: "               + release             + '\n'
                                    + "Incremental: "           + incremental         + '\n'
                    );
            logWriter.flush();
            // Closing the writer already closes the stream, so the explicit close that follows
            // should have nothing left to do.
            logWriter.close();

            // Closing the log file.
            try { logStream.close(); } catch (IOException e) { logger.info( e.toString()); }
        }

        // Print the trace and terminate the process.
        exception.printStackTrace();
        // Killing the process ends execution, so the exit call after it is only reached if the
        // kill has not taken effect.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
