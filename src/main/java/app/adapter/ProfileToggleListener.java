/*
 * Handles a row's switch being toggled. When the switch is turned on, the profile's stored period
 * is checked against today. If the period is over, the user is told, the list is refreshed and the
 * change is dropped. Otherwise the method clears ParentalUtils' shared key state and failure count
 * and shows a loading dialog. It then posts two delayed tasks on the main looper:
 * SwitchOnUiThreadTask at 500 ms applies the switch, and DismissDialogTask at 2000 ms closes the
 * dialog. Turning a switch off skips the date check.
 */
package app.adapter;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.constants.ParentalUtils;
import app.model.DeviceConfig;

import com.jalsafen.parentalcontrol.Activities.MainActivity;
import com.jalsafen.parentalcontrol.Dialogs.LoadingDialog;
import com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle.PurpleLabeledSwitch;
import com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle.listener.PurpleToggleListener;
import com.jalsafen.parentalcontrol.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class ProfileToggleListener implements PurpleToggleListener {
    final ProfileListAdapter profileAdapter;
    final DeviceConfig profile;
    final MainActivity activity;

    ProfileToggleListener(ProfileListAdapter profileAdapter, DeviceConfig profile, MainActivity activity) {
        this.profileAdapter = profileAdapter;
        this.profile = profile;
        this.activity = activity;

    }
    @Override
    public void onToggled(PurpleLabeledSwitch purpleLabeledSwitch, boolean isOn) {
        // The period check applies only when turning on, so a profile can always be switched off.
        if (isOn) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            Date date = new Date();
            String[] strDate = dateFormat.format(date).split("/");
            Calendar startTime = Calendar.getInstance();
            startTime.set(Integer.valueOf(strDate[0]), Integer.valueOf(strDate[1]) - 1, Integer.valueOf(strDate[2]), 0, 0, 0);
            // The stored dates are handled as in getView: 1-based months become 0-based, and the
            // division by 1000 drops the leftover milliseconds, which gives whole seconds at
            // midnight.
            long now = startTime.getTimeInMillis() / 1000;
            if (profileAdapter.profiles != null && profileAdapter.profiles.size() > 0) {
                String timeStampStart = profile.getStartDate();
                String timeStampEnd = profile.getEndDate();
                if (timeStampStart != null && timeStampEnd != null) {
                    String[] dateStart = timeStampStart.split("/");
                    long timeStampStartMillis = 0;
                    long timeStampEndMillis = 0;

                    Calendar startStampTime = Calendar.getInstance();
                    startStampTime.set(Integer.valueOf(dateStart[0]), Integer.valueOf(dateStart[1]) - 1, Integer.valueOf(dateStart[2]), 0, 0, 0);
                    timeStampStartMillis = startStampTime.getTimeInMillis() / 1000;
                    String[] dateEnd = timeStampEnd.split("/");
                    Calendar endStampTime = Calendar.getInstance();
                    endStampTime.set(Integer.valueOf(dateEnd[0]), Integer.valueOf(dateEnd[1]) - 1, Integer.valueOf(dateEnd[2]), 0, 0, 0);
                    timeStampEndMillis = endStampTime.getTimeInMillis() / 1000;
                    // Both of the first two branches let the switch go ahead. A start date that is
                    // still in the future does not block turning the profile on.
                    if (timeStampStartMillis <= now && now <= timeStampEndMillis) {
                        // inside the active period
                    } else if (timeStampStartMillis > now && now < timeStampEndMillis) {
                        // period has not started yet
                    } else {
                        // Returning here saves nothing. notifyDataSetChanged redraws the row from
                        // the profile's unchanged state, so the switch the user just moved is
                        // shown off again.
                        Toast.makeText(profileAdapter.context, ParentalUtils.getLocalizedString(profileAdapter.context,R.string.finished_profile), Toast.LENGTH_LONG).show();
                        profileAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
        // Clears the slots by key, the locked keys and the failure count before the state change.
        ParentalUtils.slotsByKey = null;
        ParentalUtils.lockedKeys.clear();
        ParentalUtils.failureCount = 0;
        final boolean value = isOn;
        // The dialog is shown before the posts, so it covers the whole time until the switch is
        // applied.
        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(activity);

        (new Handler(Looper.getMainLooper())).postDelayed(new SwitchOnUiThreadTask(this, value), 500);

        (new Handler(Looper.getMainLooper())).postDelayed(new DismissDialogTask(this, loadingDialog), 2000);
    }
}
