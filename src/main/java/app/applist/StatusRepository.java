package app.applist;

import android.content.Context;
import android.util.Base64;

import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.logging.ExceptionLogger;
import app.model.AppRecord;
import app.time.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Licence and trial status as an AppRecord: size is the code (0 trial, 1 expired, 4 licensed,
 * 6 error, 7 device date before the trial start) and versionCode the days left. Only a stored
 * licence gives 4; nothing here makes or accepts a key.
 */
public class StatusRepository {
    /**
     * Preference key of the encrypted trial JSON that readTrialStatus and saveTrialStatus share.
     */
    static final String trialStatusKey = "TRIAL_STATUS";

    public static AppRecord fetchLicenseStatus(Context c, AppDataAccess db) {
        return getLicenseStatus(c, db);
    }

    public static AppRecord fetchStatus(Context c, AppDataAccess db) {
        return getLicenseStatus(c, db);
    }

    /**
     * Builds a new helper and data access object on every call.
     */
    public static AppRecord getLicenseStatus(Context c) {
        return getLicenseStatus(c, new AppDataAccess(new ParentalDatabaseHelper(c), c));
    }

    /** The stored licence with the most days left (as LicenseAdapter counts them), else the trial. */
    public static AppRecord getLicenseStatus(Context c, AppDataAccess db) {
        // versionCode starts at 0, so a licence wins only with at least one whole day left, and
        // then only over one with fewer days.
        AppRecord status = new AppRecord();
        try {
            long now = TimeUtil.TimeFormat.getUnixTimeSeconds();
            List<AppRecord> licences = db.getLicenseManagerList(c);
            // A null list means no stored licence, which falls through to the trial.
            if (licences != null)
                for (AppRecord l : licences) {
                    // Whole days to the licence end, truncated. 90000 s left gives 1 and 86399 s
                    // gives 0. A non-numeric field throws, and the catch gives code 6.
                    long days = (Long.parseLong(l.getThumbnailUrl()) - now) / 86400;
                    // A count above the licence's own day total is ignored.
                    if (days > 0 && days <= Long.parseLong(l.getCategory()) && days > status.versionCode) {
                        status.setSize(4);
                        status.setVersionCode((int) days);
                    }
                }
            // With no licence at code 4, the trial status is the answer.
            return status.size == 4 ? status : getStoredStatus(c);
        } catch (Exception e) {
            ExceptionLogger.logException("getLicenseStatus", e);
            status.setSize(6);
            return status;
        }
    }

    /** The trial alone: 0 with the days left (all of them before it starts), 1 once over. */
    public static AppRecord getStoredStatus(Context c) {
        AppRecord status = new AppRecord();
        try {
            String start = ParentalUtils.readEncodedConfig(AppConstants.startTrialKey, c);
            long days = getTrialDaysLeft(c);
            status.setVersionCode((int) days);
            // A device clock earlier than the stored start, in seconds, gives 7 ahead of the
            // expiry check. The days left are still filled in.
            if (start != null && TimeUtil.TimeFormat.getUnixTimeSeconds() < Long.parseLong(start))
                status.setSize(7);
            else
                status.setSize(days < 0 ? 1 : 0);
        } catch (Exception e) {
            ExceptionLogger.logException("getStoredStatus", e);
            status.setSize(6);
        }
        return status;
    }

    /** Whole days to the trial end, rounded up; negative once it has passed. */
    public static long getTrialDaysLeft(Context c) throws JSONException {
        JSONObject trial = readTrialStatus(c);
        // No saved trial counts as the full trial length, retryLimit days.
        if (trial == null)
            return ParentalUtils.retryLimit;
        // The stored end is Base64 text written backwards, so it is reversed before decoding.
        String end = new StringBuilder(trial.getString(AppConstants.timeStampKey)).reverse().toString();
        long left = Long.parseLong(new String(Base64.decode(end, Base64.DEFAULT))) - TimeUtil.TimeFormat.getUnixTimeSeconds();
        // Rounding: 1 s or 86400 s left gives 1, and 86401 s gives 2. 0 s gives 0, which is still
        // the trial. 1 s past gives -1, and exactly one day past gives -2.
        return left < 0 ? left / 86400 - 1 : (left + 86399) / 86400;
    }

    /** Five groups of five capitals or digits joined by dashes. */
    public static boolean isValidLicense(String code) {
        // matches needs the whole string to fit, so extra text or lower case fails.
        return code != null && code.matches("[A-Z0-9]{5}(-[A-Z0-9]{5}){4}");
    }

    /**
     * Null when nothing is stored or decryption fails. Stored text that is not JSON throws
     * JSONException.
     */
    public static JSONObject readTrialStatus(Context c) throws JSONException {
        String json = ParentalUtils.readEncodedConfig(trialStatusKey, c);
        return json == null ? null : new JSONObject(json);
    }

    /**
     * encodedEnd is stored as given, and getTrialDaysLeft reads it as reversed Base64 of the end
     * in seconds. JSON errors are only logged, so nothing is saved.
     */
    public static void saveTrialStatus(Context c, boolean isServerTime, String encodedEnd, int remainingDays) {
        try {
            JSONObject json = new JSONObject().put(AppConstants.timeStampKey, encodedEnd)
                    .put(AppConstants.isServerTimeKey, isServerTime).put(AppConstants.remainingDayKey, remainingDays);
            ParentalUtils.saveEncodedConfig(trialStatusKey, json.toString(), c);
        } catch (JSONException e) {
            ExceptionLogger.logException("saveTrialStatus", e);
        }
    }
}
