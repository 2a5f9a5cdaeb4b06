/*
 * Downloads files over HTTPS on a background thread, resuming each from the size of any partial
 * file already on disk, and reports a status per file to a PolicyListener. doInBackground takes
 * alternating url and destination arguments, probes each url with HEAD for its length, then sends
 * a ranged GET and writes the bytes into the destination. Progress flows through publishProgress
 * to onProgressUpdate, which passes the percentage and the matching destination path to
 * handleProgress; at 100 that method clears shared flags in ParentalUtils and LockController and
 * starts the package installer. The urls and currentUrl fields, written on the worker thread, are
 * read back in onPostExecute.
 */
package app.net.connectivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.applist.LockController;
import app.applist.SslContextFactory;
import app.applist.TimeoutDialog;
import app.callback.PolicyListener;
import app.constants.ParentalUtils;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.Activities.DownloadActivity;
import com.jalsafen.parentalcontrol.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * The result list holds, per processed url, the url followed by a status word (urlError, exist,
 * error1, error2, cancel, success or error), with error1 and error2 adding a third entry holding
 * the HTTP code and message.
 */
public class DownloadTask extends AsyncTask<String, Integer, List<String>> {
    private PolicyListener listener;
    /**
     * Keeps the raw argument array so onProgressUpdate can look up a destination at index i + 1.
     */
    String[] urls;
    URL url;
    String destPath;
    /**
     * Last url the loop started on, handed to the listener as the current url.
     */
    private String currentUrl;
    Activity activity;

    public DownloadTask(Activity activity, PolicyListener listener) {
        try {
            this.listener = listener;
            this.activity = activity;
        } catch (Exception e) {
            ExceptionLogger.logException("DownloadAsyncTask", e);
        }
    }@Override
     protected void onPreExecute() {

    }
    /**
     * Any exception while checking, such as one from a null address, is logged and yields false.
     */
    public static boolean fileExists(String address) {
        try {
            File f = new File(address);
            if (f.exists())
                return true;
        } catch (Exception e) {
            ExceptionLogger.logException("existFile", e);
        }
        return false;
    }
    /**
     * Does nothing visible unless a DownloadActivity instance exists; the message argument is not
     * used.
     */
    private void handleProgress(int currentProgress, String message, String fName) {
        try {
            ParentalUtils.running = true;
            DownloadActivity downloadActivity = DownloadActivity.getInstance();
            if (downloadActivity != null) {
                downloadActivity.showDownloadPercentage(currentProgress, ParentalUtils.getLocalizedString(downloadActivity,R.string.downloading));
                // Only an exact 100 triggers the install, so the flags are reset and the installer
                // started once the percentage reaches the full size.
                if (currentProgress == 100) {
                    ParentalUtils.running = false;
                    ParentalUtils.featureEnabled = false;
                    TimeoutDialog.showTimeoutAlert(activity,false,true,false);
                    LockController.installerBlockEnabled = false;
                    downloadActivity.showInstallView();
                    File file = new File(fName);
                    Intent install;
                    // From Android N a file URI handed to another app throws, so the APK is shared
                    // through the FileProvider as a content URI with a read grant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkURI = FileProvider.getUriForFile(activity, "com.jalsafen.parentalcontrol.provider", file);
                        install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        install.setData(apkURI);
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        // Older versions accept a plain file URI typed as an Android package
                        // archive.
                        install = new Intent(Intent.ACTION_VIEW);
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    activity.startActivity(install);
                }

            }
        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }
    }
    @Override
    protected List<String> doInBackground(String... str) {
        try {
            urls = str;
            List<String> stringListResult = new ArrayList<>();
            // arguments come in pairs: download url, destination path
            for (int i = 0; i < str.length; i += 2) {
                currentUrl = str[i];
                InputStream input = null;
                RandomAccessFile output = null;
                HttpsURLConnection connection = null;
                try {
                    int count;
                    try {
                        // A malformed url ends the whole task at once, returning the entries so
                        // far plus this url and urlError; later pairs are skipped.
                        url = new URL(str[i]);
                    } catch (Exception er) {
                        Log.d("Download>>>>",er.getMessage());
                        stringListResult.add(currentUrl);
                        stringListResult.add("urlError");
                        return stringListResult;
                    }

                    try {
                        // With an odd argument count this index is out of range; the catch below
                        // records the url with error.
                        destPath = str[i + 1];
                        int downloadedLength = 0;
                        if (fileExists(destPath)) {
                            // The existing file length becomes the resume offset, for example 400
                            // bytes already on disk means the GET starts at byte 400.
                            downloadedLength = (int) new File(destPath).length();
                        }
                        SSLContext sslContext;
                            sslContext = SslContextFactory.createSslContext(activity.getApplicationContext(), "MyCertificate.crt");
                        // Without an SSL context the task returns null, so the listener receives a
                        // null result.
                        if (sslContext == null) {
                            return null;
                        }
                        // The factory is set both as the process-wide default and on this
                        // connection.
                        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                        HostnameVerifier hv =
                                new HostnameVerifier() {
                                    @Override
                                    public boolean verify(String hostname, SSLSession session) {
                                        // The check ignores the hostname passed in and verifies
                                        // the session against one fixed name.
                                        return HttpsURLConnection.getDefaultHostnameVerifier().verify("downloads.example", session);
                                    }
                                };
                        connection = (HttpsURLConnection) url.openConnection();
                        connection.setHostnameVerifier(hv);
                        connection.setSSLSocketFactory(sslContext.getSocketFactory());
                        // HEAD request to learn the full size before resuming
                        connection.setRequestMethod("HEAD");
                        int length;
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            length = connection.getContentLength();
                            connection.disconnect();
                            // A length of -1 means the server sent no size, so the download
                            // proceeds; with length 1000 and 1000 bytes on disk the file counts as
                            // exist and no GET is made.
                            if(length < 0 || downloadedLength < length){
                                connection = (HttpsURLConnection) url.openConnection();
                            }else{
                                stringListResult.add(url.toString());
                                stringListResult.add("exist");
                                continue;
                            }
                        } else {
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                continue;
                            } else {
                                stringListResult.add(url.toString());
                                stringListResult.add("error1");
                                stringListResult.add("Server returned HTTP " + connection.getResponseCode()
                                        + " " + connection.getResponseMessage());
                                continue;
                            }
                        }
                        // The reopened connection has not been sent yet, so method and Range can
                        // still be set.
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
                        // Only 200 and 206 continue to the read; any other code records error2
                        // with the server's code and message.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    continue;
                                } else {
                                    stringListResult.add(url.toString());
                                    stringListResult.add("error2");
                                    stringListResult.add("Server returned HTTP " + connection.getResponseCode()
                                            + " " + connection.getResponseMessage());
                                }
                                continue;
                            }
                        }
                        // the server ignored the range, so the download starts over
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            if (fileExists(destPath)) {
                                try {
                                    new File(destPath).delete();
                                } catch (Exception e) {
                                }
                                downloadedLength = 0;
                            }
                        }
                        input = connection.getInputStream();
                        output = new RandomAccessFile(destPath, "rw");
                        // Seeking to the old length makes the new bytes follow what is already
                        // stored.
                        output.seek(downloadedLength);
                        byte data[] = new byte[8192];
                        long total = downloadedLength;
                        boolean cancelled = false;
                        // Cancellation is checked once per 8192-byte chunk, so up to one chunk
                        // arrives after cancel is requested.
                        while ((count = input.read(data)) != -1) {
                            if (isCancelled()) {
                                input.close();
                                stringListResult.add(url.toString());
                                stringListResult.add("cancel");
                                cancelled = true;
                                break;
                            }
                            total += count;
                            if (length > 0) {
                                // The pair index i travels with the percentage; with total 500 and
                                // length 1000 this publishes 50.
                                publishProgress((int) (total * 100 / length), i);
                            }
                            output.write(data, 0, count);
                        }
                        // Success needs the byte total to match the HEAD length, or an unknown
                        // length; an uncancelled read ending at another total adds no entry for
                        // that url.
                        if (!cancelled && (total == length || length < 0)) {
                            // With no known length no percentage was published, so 100 is sent
                            // here to reach the install step.
                            if (length < 0) publishProgress(100, i);
                            stringListResult.add(url.toString());
                            stringListResult.add("success");
                        }
                    } catch (Exception e) {
                        // Any I/O or HTTP failure for this pair records the url with error and the
                        // loop moves to the next pair.
                        Log.d("HHHHH", e.getMessage());
                        currentUrl = str[i];
                        stringListResult.add(str[i]);
                        stringListResult.add("error");
                        e.printStackTrace();
                    }
                } finally {
                    // Runs for every pair, including the continue paths, so each connection and
                    // stream is released before the next url.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (Exception ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
            }
            return stringListResult;
        } catch (Exception e) {
            // A failure outside the per-pair handling returns null instead of the partial list.
            ExceptionLogger.logException("doInBackground download", e);
            return null;
        }

    }

    @Override
    protected void onPostExecute(List<String> result) {
        try {
            // The listener gets the last url started, the result list or null, and the full
            // argument array.
            listener.onPoliciesLoaded(currentUrl, result, urls);
        } catch (Exception e) {
            ExceptionLogger.logException("onPostExecute download", e);
        }
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
        try {
            int currentProgress = progress[0];
            // progress[1] is the pair index, so adding 1 selects that pair's destination path.
            handleProgress(currentProgress, "در حال دریافت", urls[progress[1] + 1]);
        } catch (Exception e) {
            ExceptionLogger.logException("onProgressUpdate download", e);
        }
    }

}
