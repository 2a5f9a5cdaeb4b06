package com.jalsafen.parentalcontrol.Libraries.showcase.view;

import android.graphics.Rect;
import android.view.View;

/**
 * The view a showcase highlights.
 */
public class ShowcaseTarget {
    private final View view;

    public ShowcaseTarget(View view) {
        this.view = view;
    }

    /** The view's bounds in the coordinates of {@code parent}. */
    Rect getBounds(View parent) {
        int[] a = new int[2], b = new int[2];
        view.getLocationInWindow(a);
        parent.getLocationInWindow(b);
        // Both locations are window coordinates, so subtracting the parent's gives parent-relative
        // bounds. E.g. view at (120, 400) and parent at (0, 60) give a top-left of (120, 340).
        return new Rect(a[0] - b[0], a[1] - b[1], a[0] - b[0] + view.getWidth(), a[1] - b[1] + view.getHeight());
    }
}
