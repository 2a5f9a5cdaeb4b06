package app.services;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Support version of [ErrorDialogFragment]
 */
public class SupportErrorDialogFragment extends androidx.fragment.app.DialogFragment {

    /** The dialog to be returned by [onCreateDialog]. */
    private Dialog dialog = null;

    /** A listener that will detect an [onCancel] event and relay the request to the client's listener. */
    private DialogInterface.OnCancelListener cancelListener = null;

    /**
     * Create a new instance of the [SupportErrorDialogFragment] class.
     * @param dialog the dialog to show; must not be null.
     * @param cancelListener optional listener notified when the dialog is cancelled.
     * @return new instance of [SupportErrorDialogFragment].
     */
    public static SupportErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        // Same wrapping as ErrorDialogFragment, built on the support fragment base.
        SupportErrorDialogFragment fragment = new SupportErrorDialogFragment();
        // A null dialog is rejected here with this message.
        Dialog dialog2 = com.google.android.gms.common.internal.Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // The dialog's own listeners are cleared so that cancellation goes through onCancel.
        dialog2.setOnCancelListener(null);
        dialog2.setOnDismissListener(null);
        fragment.dialog = dialog2;
        if (cancelListener != null) {
            fragment.cancelListener = cancelListener;
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.dialog == null) {
            // With no dialog, the fragment is told not to show one.
            setShowsDialog(false);
        }
        return this.dialog;
    }

    @Override
    public void show(androidx.fragment.app.FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }
}
