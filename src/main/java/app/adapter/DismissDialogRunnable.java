/*
 * Closes the loading dialog that ProfileToggleListener opened when the switch was toggled.
 */
package app.adapter;

class DismissDialogRunnable implements Runnable {

    final DismissDialogTask task;

    DismissDialogRunnable(DismissDialogTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.loadingDialog.dialog.dismiss();
    }
}
