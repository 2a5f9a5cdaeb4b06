/*
 * Carries the switch's new on/off value from the delayed Handler post in ProfileToggleListener and
 * forwards it to ApplyProfileSwitchTask on the activity's UI thread.
 */
package app.adapter;

class SwitchOnUiThreadTask implements Runnable {


    final boolean enabled;
    final ProfileToggleListener toggleListener;

    SwitchOnUiThreadTask(ProfileToggleListener toggleListener, boolean enabled) {
        this.toggleListener = toggleListener;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // If posting fails, the exception is printed and the profile is not changed.
        try {
            toggleListener.activity.runOnUiThread(new ApplyProfileSwitchTask(this));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
