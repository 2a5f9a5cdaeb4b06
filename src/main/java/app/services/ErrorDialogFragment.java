package app.services;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Wraps a prebuilt dialog so it can be shown and cancelled through the fragment lifecycle.
 */
public class ErrorDialogFragment extends DialogFragment {

    /** The dialog to be returned by [onCreateDialog]. */
    private Dialog dialog = null;

    /** A listener that will detect an [onCancel] event and relay the request to the client's listener. */
    private DialogInterface.OnCancelListener cancelListener = null;

    /**
     * Creates a new instance of [ErrorDialogFragment].
     * @param dialog the dialog to show; must not be null.
     * @param cancelListener optional listener notified when the dialog is cancelled.
     * @return new instance of [ErrorDialogFragment].
     */
    public static ErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
       ErrorDialogFragment fragment = new ErrorDialogFragment();
       // A null dialog is rejected here with this message.
       Dialog dialog2 = com.google.android.gms.common.internal.Preconditions.checkNotNull(dialog, "Cannot display null dialog");
       // Clears the dialog's own listeners so that cancel events reach the fragment's onCancel
       // rather than a stale handler.
       dialog2.setOnCancelListener(null);
       dialog2.setOnDismissListener(null);
       fragment.dialog = dialog2;
       if (cancelListener != null) {
          fragment.cancelListener = cancelListener;
       }
       return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
       if (this.cancelListener != null) {
          this.cancelListener.onCancel(dialogInterface);
       }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
       if (this.dialog == null) {
          // With no dialog, the fragment stops trying to show one, so a null return does not end
          // up being displayed.
          this.setShowsDialog(false);
       }
       return this.dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
       super.show(fragmentManager, tag);
    }
}
