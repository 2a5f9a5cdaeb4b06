package com.jalsafen.parentalcontrol.Libraries.customspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that tells its listener when its drop-down opens (on click) and closes (when the
 * window gets focus back).
 */
public class CustomSpinner extends Spinner {

    public interface SpinnerEventsListener {
        void onSpinnerOpened(Spinner spinner);

        void onSpinnerClosed(Spinner spinner);
    }

    private SpinnerEventsListener listener;
    private boolean openInitiated;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        openInitiated = true;
        if (listener != null) listener.onSpinnerOpened(this);
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (openInitiated && hasFocus) {
            openInitiated = false;
            if (listener != null) listener.onSpinnerClosed(this);
        }
    }
}
