/*
 * The action number picks the work in onStartCommand; screens are opened with
 * FLAG_ACTIVITY_NEW_TASK, and a request's JSON is built in send. The reply comes back through
 * requestPermission and is re-posted to the main thread. onReply then tells which request it
 * answers by comparing the URL with each path resolved the same way send resolves it, and updates
 * whatever screen the static getters return. Every start returns START_NOT_STICKY, and exceptions
 * are logged rather than thrown.
 */
package com.jalsafen.parentalcontrol.Services;

import android.app.Activity;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import app.applist.LockController;
import app.applist.RequestLauncher;
import app.applist.StatusRepository;
import app.applist.TimeoutDialog;
import app.callback.PermissionCallback;
import app.constants.AppConstants;
import app.constants.BaseUrlResolver;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.fragments.FeedbackFragment;
import app.logging.ExceptionLogger;
import app.model.IntPair;

import com.jalsafen.parentalcontrol.Activities.DownloadActivity;
import com.jalsafen.parentalcontrol.Activities.LicenseActivity;
import com.jalsafen.parentalcontrol.Activities.LockActivity;
import com.jalsafen.parentalcontrol.Activities.LoginActivity;
import com.jalsafen.parentalcontrol.Activities.MainActivity;
import com.jalsafen.parentalcontrol.Dialogs.ConnectionDialog;
import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.Dialogs.TrialDialog;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Recievers.AdminReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one command per start; the command is the intent action, a number as text. Screen
 * commands open an activity; server commands send a request through RequestLauncher on a worker
 * thread and hand the answer to the waiting screen.
 */
public class Communication extends Service implements PermissionCallback {
    /**
     * Bound to the main looper, so replies that arrive on the worker thread touch views on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Communication() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent == null || intent.getAction() == null) {
                return START_NOT_STICKY;
            }
            // An empty Bundle spares send and the lock and password cases a null check.
            Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            // A non-numeric action throws NumberFormatException, which the catch below logs;
            // numbers without a case, such as 1 or 3, do nothing.
            switch (Integer.parseInt(intent.getAction())) {
                case 0:
                    open(LicenseActivity.class, null);
                    showTrial();
                    break;
                case 2:
                    send(AppConstants.parentFeedbackPath, extras, null);
                    break;
                case 4:
                    send(AppConstants.parentSatisfactionPath, extras, null);
                    break;
                case 5:
                    send(AppConstants.postLicenseCodePath, extras, null);
                    break;
                case 6:
                    send(AppConstants.connectPath, extras, null);
                    break;
                case 7:
                    send(AppConstants.updatePath, extras, null);
                    break;
                case 9:
                    open(MainActivity.class, null);
                    showTrial();
                    break;
                case 10:
                    // Opens the lock screen only when neither it nor the login screen has a live
                    // instance, so a repeated command stacks no second one.
                    if (LockActivity.getInstance() == null && LoginActivity.getInstance() == null) {
                        extras.putBoolean(AppConstants.isLockDeviceKey, false);
                        open(LockActivity.class, extras);
                    }
                    break;
                case 11:
                    send(AppConstants.supportPath, extras, null);
                    break;
                case 13:
                    open(LoginActivity.class, extras);
                    break;
                case 14:
                    open(DownloadActivity.class, null);
                    break;
                case 15:
                    // HttpTask reads the password hash under passwordKey
                    extras.putString(ParentalUtils.translate(this, AppConstants.passwordKey), extras.getString(AppConstants.passwordValueKey));
                    // Both the original and the copied password entries stay in extras, so both go
                    // into the request JSON.
                    send(AppConstants.authenticationPath, extras, null);
                    break;
                case 16:
                    send(AppConstants.retrievePasswordPath, extras, null);
                    break;
                case 17:
                    send(AppConstants.loginPath, extras, null);
                    break;
                case 22:
                    send(AppConstants.appsPath, extras, null);
                    break;
                case 24:
                    // The only command that passes a screen to RequestLauncher;
                    // MainActivity.currentActivity may be null.
                    ParentalUtils.startServiceIfNotRunning(SocketService.class, getApplicationContext());
                    send(AppConstants.syncPath, extras, MainActivity.currentActivity);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ExceptionLogger.logException("communication", e);
        }
        return START_NOT_STICKY;
    }

    /** TrialDialog when no trial has started (its Close starts one) or the trial is over (day 0). */
    private void showTrial() throws Exception {
        // A null trial status means no trial has started.
        boolean started = StatusRepository.readTrialStatus(this) != null;
        long days = StatusRepository.getTrialDaysLeft(this);
        // && binds tighter than ||: a started trial with 0 or more days left returns, and so does
        // a license status of size 4 whatever the trial state.
        if (started && days >= 0 || StatusRepository.getLicenseStatus(this).getSize() == 4)
            return;
        Bundle b = new Bundle();
        // A trial that has not started passes its days left, such as 14; a started one that gets
        // this far has negative days and passes 0.
        b.putInt(AppConstants.dayKey, started ? 0 : (int) days);
        b.putBoolean(AppConstants.isRemainingStateKey, false);
        open(TrialDialog.class, b);
    }

    private void open(Class<?> activity, Bundle extras) {
        // A Service is not an activity, so the new-task flag is needed to start one.
        Intent intent = new Intent(this, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** The request JSON carries HttpTask's connection settings, the extras and the device id. */
    private void send(String path, Bundle extras, final Activity activity) throws Exception {
        final JSONObject json = new JSONObject();
        // The URL comes from the same translate and resolveUrl pair that is() uses, so onReply can
        // match the reply's URL to this path.
        json.put(ParentalUtils.translate(this, AppConstants.urlTypeKey), BaseUrlResolver.resolveUrl(this, ParentalUtils.translate(this, path)));
        json.put(ParentalUtils.translate(this, AppConstants.urlMethodKey), "POST");
        json.put(ParentalUtils.translate(this, AppConstants.urlRequestPropertyKey), "application/json");
        // Both timeouts are in milliseconds, so 15 s each.
        json.put(ParentalUtils.translate(this, AppConstants.urlReadTimeoutKey), 15000);
        json.put(ParentalUtils.translate(this, AppConstants.urlConnectTimeoutKey), 15000);
        // Extras are put after the device id, so an extra under the same key replaces it.
        json.put(AppConstants.accountUserNameKey, ParentalUtils.getAndroidId(this));
        for (String key : extras.keySet()) {
            json.put(key, extras.get(key));
        }
        // A new thread per request keeps the network call off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestLauncher.start(json, Communication.this, getApplicationContext(), activity);
            }
        }).start();
    }

    /** HttpTask's listener, called on the worker thread with the request URL; params[0] is the request JSON. */
    @Override
    public void requestPermission(final String url, final String result, final String[] params, final int code, Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only code -1 parses result as the answer; any other code gives null, which
                    // the handlers treat as a failed request. A result that is not JSON throws and
                    // is logged below.
                    onReply(url, code == -1 ? new JSONObject(result) : null, new JSONObject(params[0]));
                } catch (Exception e) {
                    ExceptionLogger.logException("communication_reply", e);
                }
            }
        });
    }

    /**
     * An exact string match on the resolved URL.
     */
    private boolean is(String url, String path) {
        return BaseUrlResolver.resolveUrl(this, ParentalUtils.translate(this, path)).equals(url);
    }

    /** The server's own reply line, which HttpTask passes on under resultKey. */
    private static JSONObject line(JSONObject answer) throws Exception {
        // The line arrives as a JSON string; a missing one becomes an empty object, so optString
        // on it gives "".
        return new JSONObject(answer.optString(AppConstants.resultKey, "{}"));
    }

    /** A failed request (answer null: HttpTask codes 0 to 3) shows the connection dialog, as the screens do offline. */
    private static boolean failed(Activity screen, JSONObject answer) {
        // Returns true for a null answer even when there is no screen to show the dialog on.
        if (answer == null && screen != null) {
            DialogHelper.showConnectionDialog(screen, false);
        }
        return answer == null;
    }

    private static void toast(Activity screen, int text) {
        Toast.makeText(screen, ParentalUtils.getLocalizedString(screen, text), Toast.LENGTH_LONG).show();
    }

    /** Hands the answer (null when the request failed) to the screen that waits for this URL. */
    private void onReply(String url, JSONObject answer, JSONObject request) throws Exception {
        // Branches are tried in order by URL; a feedback reply with no live FeedbackFragment, and
        // replies to connect, authentication, login and apps requests, match none and end here
        // without effect.
        FeedbackFragment feedback = FeedbackFragment.getInstance();
        if (is(url, AppConstants.parentFeedbackPath) && feedback != null) {
            feedback.showFeedbackProgress(false);
            if (!failed(feedback.getActivity(), answer)) {
                toast(feedback.getActivity(), R.string.request_sent);
            }
        } else if (is(url, AppConstants.parentSatisfactionPath)) {
            if (answer != null) {
                IntPair sent = new IntPair(); // second 0: the choice is sent
                // typeKey holds the choice as text; a non-numeric value throws, and
                // requestPermission logs it.
                sent.setFirst(Integer.parseInt(request.getString(AppConstants.typeKey)));
                // Saved on any answer, before the screen step, whether or not the user triggered
                // it.
                new AppDataAccess(new ParentalDatabaseHelper(this), this).saveSatisfaction(sent);
            }
            // getBoolean throws when the request lacks the key, which skips the screen step.
            if (request.getBoolean(ParentalUtils.translate(this, AppConstants.isUserActionKey)) && feedback != null) {
                feedback.showSatisfactionProgress(false);
                if (!failed(feedback.getActivity(), answer)) {
                    toast(feedback.getActivity(), R.string.request_sent);
                }
            }
        } else if (is(url, AppConstants.postLicenseCodePath)) {
            LicenseActivity screen = LicenseActivity.getCurrent();
            if (screen != null) {
                screen.setLoading(false);
            }
            // A failed request becomes an empty reply whose code is "" rather than "200", so it
            // takes the last branch, where failed shows the connection dialog instead of the
            // invalid-license toast.
            JSONObject reply = answer == null ? new JSONObject() : line(answer);
            if ("200".equals(reply.optString(AppConstants.resultKey))) {
                // All five fields are required: a missing one throws before the list is refreshed.
                new AppDataAccess(new ParentalDatabaseHelper(this), this).insertLicense(reply.getString("code"), reply.getString("start"),
                        reply.getString("days"), reply.getString("end_time"), reply.getString("multi_users"));
                if (screen != null) {
                    screen.updateAdapter();
                }
            } else if (screen != null && !failed(screen, answer)) {
                toast(screen, R.string.license_invalid);
            }
        } else if (is(url, AppConstants.updatePath)) {
            // Cleared on every update reply, success or failure.
            PrefsHelper.putBoolean(this, "PARENTALCONTROL", "IS_WAIT_RESUT_UPDATE", false);
            // Null both on failure and on a reply without a version; line re-parses the answer
            // each time it is called.
            String version = answer == null ? null : line(answer).optString("APK_VERSION_RECIEVED", null);
            if (version != null) {
                PrefsHelper.putString(this, "PARENTALCONTROL", "APK_VERSION_RECIEVED", version);
                PrefsHelper.putString(this, "PARENTALCONTROL", "ParentPathApk", line(answer).getString("ParentPathApk"));
                PrefsHelper.putString(this, "PARENTALCONTROL", "APK_FEATURES", line(answer).optString("APK_FEATURES", null));
            }
            DownloadActivity screen = DownloadActivity.getInstance();
            if (screen != null) {
                screen.setProgressVisible(false);
                // A reply without a version is passed on as null, so it also shows the connection
                // dialog.
                if (!failed(screen, version == null ? null : answer)) {
                    screen.updateVersionInfo(version, screen);
                }
            }
        } else if (is(url, AppConstants.syncPath)) {
            // Missing messages leave messages null; the loop condition then skips the loop, but
            // the badge is still refreshed.
            JSONArray messages = answer == null ? null : line(answer).optJSONArray("messages");
            AppDataAccess db = new AppDataAccess(new ParentalDatabaseHelper(this), this);
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                // A missing image is stored as null, and other missing fields as "".
                db.insertAdminMessage(m.optString("title"), m.optString("image", null), m.optString("body"), m.optString("time"));
            }
            if (MainActivity.currentActivity instanceof MainActivity) {
                ((MainActivity) MainActivity.currentActivity).updateAdminBadge();
            }
        } else if (is(url, AppConstants.supportPath) || is(url, AppConstants.retrievePasswordPath)) {
            // The static support dialog views are reset before the dialog is dismissed.
            if (DialogHelper.supportPasswordDialog != null) {
                DialogHelper.supportProgressBar.setVisibility(View.GONE);
                DialogHelper.supportCallButton.setVisibility(View.VISIBLE);
                DialogHelper.supportPasswordDialog.dismiss();
            }
            // Shown for both success and failure; isConnectedKey carries which.
            startActivity(new Intent(this, ConnectionDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(AppConstants.isConnectedKey, answer != null));
        }
    }

    /** Removes the device admin and asks the system to uninstall this app, as LoginActivity does. */
    public void uninstallApp(Context context) {
        try {
            // Order matters: the timeout alert first, then the static lock flags cleared, then the
            // device admin removed before the uninstall prompt, since Android does not uninstall
            // an app that is still an active device admin.
            TimeoutDialog.showTimeoutAlert(context, false, true, false);
            ParentalUtils.featureEnabled = true;
            LockController.installerBlockEnabled = false;
            LockController.lockEnabled = false;
            ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).removeActiveAdmin(new ComponentName(context, AdminReceiver.class));
            // The package: URI names this app; NEW_TASK is needed because context need not be an
            // activity.
            context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            ExceptionLogger.logException("uninstallApp", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; binding is not supported.
        return null;
    }
}
