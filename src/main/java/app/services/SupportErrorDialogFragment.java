package app.services;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Support version of [ErrorDialogFragment]
 */
public class SupportErrorDialogFragment extends androidx.fragment.app.d_2 {

    /** The dialog to be returned by [R1]. */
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
        Dialog dialog2 = com.google.android.gms.common.internal.p.g(dialog, "Cannot display null dialog");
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
    public Dialog R1(Bundle savedInstanceState) {
        if (this.dialog == null) {
            // With no dialog, the fragment is told not to show one.
            W1(false);
        }
        return this.dialog;
    }

    @Override
    public void Y1(androidx.fragment.app.n fragmentManager, String tag) {
        super.Y1(fragmentManager, tag);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }
}
