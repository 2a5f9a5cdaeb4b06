/*
 * Runs on the UI thread to apply a profile switch. It resets the failure count, calls
 * changeProfileState with null, sets the profile's active flag to the chosen value and saves it
 * through the shared profileStore, shows the on or off message, and then calls the activity's
 * onResume so the screen is rebuilt.
 */
package app.adapter;

import android.widget.Toast;

import app.constants.ParentalUtils;

import com.jalsafen.parentalcontrol.R;

class ApplyProfileSwitchTask implements Runnable {

    final SwitchOnUiThreadTask task;

    ApplyProfileSwitchTask(SwitchOnUiThreadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ParentalUtils.failureCount = 0;
        ProfileListAdapter.profileStore.changeProfileState(null);
        task.toggleListener.profile.setActive(task.enabled);
        ProfileListAdapter.profileStore.saveProfile(task.toggleListener.profile, false, false, true);
        String str;
        if (task.enabled) {
            str = ParentalUtils.getLocalizedString(task.toggleListener.profileAdapter.context,R.string.switch_profile);
        } else {
            str = ParentalUtils.getLocalizedString(task.toggleListener.profileAdapter.context,R.string.switch_profile_off);
        }
        Toast.makeText(task.toggleListener.profileAdapter.context, str, Toast.LENGTH_LONG).show();
        // Any exception from onResume is printed and swallowed, so the saved state and the message
        // stay in place.
        try {
            task.toggleListener.activity.onResume();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
