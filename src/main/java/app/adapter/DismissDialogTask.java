/*
 * A main-looper Handler posts this about two seconds after a toggle, and it passes the dialog's
 * dismissal to the activity's UI thread through DismissDialogRunnable.
 */
package app.adapter;

import com.jalsafen.parentalcontrol.Dialogs.LoadingDialog;

class DismissDialogTask implements Runnable {


    final ProfileToggleListener toggleListener;
    final LoadingDialog loadingDialog;

    DismissDialogTask(ProfileToggleListener toggleListener, LoadingDialog loadingDialog) {
        this.toggleListener = toggleListener;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {

        // If posting fails, the exception is printed and the dialog stays open.
        try {
            toggleListener.activity.runOnUiThread(new DismissDialogRunnable(this));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
