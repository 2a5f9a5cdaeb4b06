/*
 * Turns an all-traffic VPN on and off through two static calls that both act by starting this
 * service. The service keeps the single interface in a static field. startFirewall returns at once
 * when an interface already exists, and otherwise starts the service once consent is granted;
 * onStartCommand then builds the interface. stopFirewall sends the stop action only while an
 * interface exists. close releases the interface and clears the field on stop, on revoke and on
 * destroy.
 */
package com.jalsafen.parentalcontrol.Services;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.R;

/**
 * The internet firewall: while on, every route points at a VPN interface that nobody reads, so all
 * traffic is dropped. Without the user's VPN consent it only sets pref VPN_ALERT.
 */
public class VpnManagerService extends VpnService {
    private static final String ACTION_STOP = "stop";
    /**
     * Static so the static start and stop calls can tell whether the firewall is up; null means it
     * is off.
     */
    private static ParcelFileDescriptor vpnInterface;

    public static void startFirewall(Context context) {
        try {
            if (vpnInterface != null) {
                return;
            }
            // prepare returns an Intent while the user's consent is still missing, and null once
            // consent has been granted.
            if (VpnService.prepare(context) != null) {
                PrefsHelper.putBoolean(context, "PARENTALCONTROL", "VPN_ALERT", true);
                return;
            }
            context.startService(new Intent(context, VpnManagerService.class));
        } catch (Exception e) {
            ExceptionLogger.logException("startFirewall", e);
        }
    }

    public static void stopFirewall(Context context) {
        try {
            if (vpnInterface != null) {
                // Stopping goes through the service with ACTION_STOP, so close and stopSelf run
                // inside the service.
                context.startService(new Intent(context, VpnManagerService.class).setAction(ACTION_STOP));
            }
        } catch (Exception e) {
            ExceptionLogger.logException("stopFirewall", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            close();
            stopSelf();
            return START_NOT_STICKY;
        }
        if (vpnInterface == null) {
            try {
                vpnInterface = new Builder().setSession(getString(R.string.app_name))
                        .addAddress("10.0.0.2", 32).addRoute("0.0.0.0", 0)
                        .addAddress("fd00::2", 128).addRoute("::", 0).establish();
            } catch (Exception e) {
                ExceptionLogger.logException("firewall", e);
            }
            // establish gives null when the consent was revoked in the meantime
            if (vpnInterface == null) {
                PrefsHelper.putBoolean(this, "PARENTALCONTROL", "VPN_ALERT", true);
                stopSelf();
            }
        }
        // START_STICKY is also returned after stopSelf in the failure case above.
        return START_STICKY;
    }

    @Override
    public void onRevoke() {
        PrefsHelper.putBoolean(this, "PARENTALCONTROL", "VPN_ALERT", true);
        close();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    private static void close() {
        try {
            if (vpnInterface != null) {
                vpnInterface.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is cleared even when close throws, so a later start builds a new interface.
        vpnInterface = null;
    }
}
