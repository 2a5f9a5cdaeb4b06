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

import app.applist.LockController;
import app.applist.RequestLauncher;
import app.applist.TimeoutDialog;
import app.callback.PermissionCallback;
import app.constants.AppConstants;
import app.constants.BaseUrlResolver;
import app.constants.ParentalUtils;
import app.fragments.FeedbackFragment;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.Activities.DownloadActivity;
import com.jalsafen.parentalcontrol.Activities.LicenseActivity;
import com.jalsafen.parentalcontrol.Activities.LockActivity;
import com.jalsafen.parentalcontrol.Activities.LoginActivity;
import com.jalsafen.parentalcontrol.Activities.MainActivity;
import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.Recievers.AdminReceiver;

import org.json.JSONObject;

/**
 * Runs one command per start; the command is the intent action, a number as text. Screen
 * commands open an activity; server commands send a request through RequestLauncher on a worker
 * thread and give the waiting screen its controls back when the answer comes.
 */
public class Communication extends Service implements PermissionCallback {
    // endpoint paths of the commands that HttpTask has no path for
    static final String connectPath = "/parent/connect", updatePath = "/parent/update", supportPath = "/parent/support",
            retrievePasswordPath = "/parent/password", loginPath = "/parent/login", appsPath = "/parent/apps", syncPath = "/parent/sync";
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Communication() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent == null || intent.getAction() == null) {
                return START_NOT_STICKY;
            }
            Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            switch (Integer.parseInt(intent.getAction())) {
                case 0:
                    open(LicenseActivity.class, null);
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
                    send(connectPath, extras, null);
                    break;
                case 7:
                    send(updatePath, extras, null);
                    break;
                case 9:
                    open(MainActivity.class, null);
                    break;
                case 10:
                    if (LockActivity.getInstance() == null && LoginActivity.getInstance() == null) {
                        extras.putBoolean(AppConstants.isLockDeviceKey, false);
                        open(LockActivity.class, extras);
                    }
                    break;
                case 11:
                    send(supportPath, extras, null);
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
                    send(AppConstants.authenticationPath, extras, null);
                    break;
                case 16:
                    send(retrievePasswordPath, extras, null);
                    break;
                case 17:
                    send(loginPath, extras, null);
                    break;
                case 22:
                    send(appsPath, extras, null);
                    break;
                case 24:
                    ParentalUtils.startServiceIfNotRunning(SocketService.class, getApplicationContext());
                    send(syncPath, extras, MainActivity.currentActivity);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ExceptionLogger.logException("communication", e);
        }
        return START_NOT_STICKY;
    }

    private void open(Class<?> activity, Bundle extras) {
        Intent intent = new Intent(this, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** The request JSON carries HttpTask's connection settings, the extras and the device id. */
    private void send(String path, Bundle extras, final Activity activity) throws Exception {
        final JSONObject json = new JSONObject();
        json.put(ParentalUtils.translate(this, AppConstants.urlTypeKey), BaseUrlResolver.resolveUrl(this, ParentalUtils.translate(this, path)));
        json.put(ParentalUtils.translate(this, AppConstants.urlMethodKey), "POST");
        json.put(ParentalUtils.translate(this, AppConstants.urlRequestPropertyKey), "application/json");
        json.put(ParentalUtils.translate(this, AppConstants.urlReadTimeoutKey), 15000);
        json.put(ParentalUtils.translate(this, AppConstants.urlConnectTimeoutKey), 15000);
        json.put(AppConstants.accountUserNameKey, ParentalUtils.getAndroidId(this));
        for (String key : extras.keySet()) {
            json.put(key, extras.get(key));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestLauncher.start(json, Communication.this, getApplicationContext(), activity);
            }
        }).start();
    }

    /** HttpTask's listener, called on the worker thread with the request URL. */
    @Override
    public void requestPermission(final String url, String result, String[] params, int code, Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onReply(url);
                } catch (Exception e) {
                    ExceptionLogger.logException("communication_reply", e);
                }
            }
        });
    }

    private boolean is(String url, String path) {
        return BaseUrlResolver.resolveUrl(this, ParentalUtils.translate(this, path)).equals(url);
    }

    /** Gives the screen that waits for this URL its controls back. */
    private void onReply(String url) {
        if (is(url, AppConstants.parentFeedbackPath) && FeedbackFragment.getInstance() != null) {
            FeedbackFragment.getInstance().showFeedbackProgress(false);
        } else if (is(url, AppConstants.parentSatisfactionPath) && FeedbackFragment.getInstance() != null) {
            FeedbackFragment.getInstance().showSatisfactionProgress(false);
        } else if (is(url, AppConstants.postLicenseCodePath) && LicenseActivity.getCurrent() != null) {
            LicenseActivity.getCurrent().setLoading(false);
        } else if (is(url, updatePath) && DownloadActivity.getInstance() != null) {
            DownloadActivity.getInstance().setProgressVisible(false);
        } else if (is(url, retrievePasswordPath) && DialogHelper.supportPasswordDialog != null) {
            DialogHelper.supportProgressBar.setVisibility(View.GONE);
            DialogHelper.supportCallButton.setVisibility(View.VISIBLE);
            DialogHelper.supportPasswordDialog.dismiss();
        }
    }

    /** Removes the device admin and asks the system to uninstall this app, as LoginActivity does. */
    public void uninstallApp(Context context) {
        try {
            TimeoutDialog.showTimeoutAlert(context, false, true, false);
            ParentalUtils.featureEnabled = true;
            LockController.installerBlockEnabled = false;
            LockController.lockEnabled = false;
            ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).removeActiveAdmin(new ComponentName(context, AdminReceiver.class));
            context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            ExceptionLogger.logException("uninstallApp", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
