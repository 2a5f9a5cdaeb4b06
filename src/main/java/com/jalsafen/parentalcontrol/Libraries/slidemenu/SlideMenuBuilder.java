/*
 * Gathers SlideMenu's settings, with defaults of END gravity, a hidden start, and logging and
 * gestures off, then passes them to SlideMenu's package-private constructor.
 */
package com.jalsafen.parentalcontrol.Libraries.slidemenu;

import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlideMenuBuilder {
    private final View view;
    private final List<SlideMenu.Listener> listeners = new ArrayList<>();
    private int gravity = Gravity.END;
    private boolean logging, gestures;
    private SlideMenu.State startState = SlideMenu.State.HIDDEN;

    public SlideMenuBuilder(View view) {
        this.view = view;
    }

    public SlideMenuBuilder withListeners(SlideMenu.Listener... listeners) {
        // Appends, so repeated calls add up and a listener given twice is told twice.
        this.listeners.addAll(Arrays.asList(listeners));
        return this;
    }

    public SlideMenuBuilder withStartGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public SlideMenuBuilder withLoggingEnabled(boolean logging) {
        this.logging = logging;
        return this;
    }

    public SlideMenuBuilder withGesturesEnabled(boolean gestures) {
        this.gestures = gestures;
        return this;
    }

    public SlideMenuBuilder withStartState(SlideMenu.State startState) {
        this.startState = startState;
        return this;
    }

    public SlideMenu build() {
        // Hands over this builder's list itself, so listeners added here after build also reach
        // the menu.
        return new SlideMenu(view, listeners, gravity, logging, gestures, startState);
    }
}
