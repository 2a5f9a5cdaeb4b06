/*
 * Moves the view sideways with translationX and reads back how much of it is hidden, as a fraction
 * of its width from 0 (fully shown) to 1. setOffset is the one place that writes the translation
 * and tells slide listeners. slide animates between two fractions over 300 ms; when it ends, it
 * sets GONE if the end is 1 and tells visibility listeners. The listener list is the builder's own
 * list object.
 */
package com.jalsafen.parentalcontrol.Libraries.slidemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Slides a view in from its start or end edge and out again; with gestures on, dragging it
 * towards its edge closes it. Listeners hear the slide (percent hidden) and the new visibility.
 */
public class SlideMenu {
    public enum State {HIDDEN, SHOWED}

    public interface Listener {
        interface VisibilityListener extends Listener {
            void onVisibilityChanged(int visibility);
        }

        interface SlideListener extends Listener {
            void onSlide(float percent);
        }
    }

    private final View view;
    private final List<Listener> listeners;
    private final int gravity;
    private final boolean logging;
    /**
     * Raw screen X, so the offset is measured from where the finger went down even though the view
     * moves under it.
     */
    private float downX;

    SlideMenu(View view, List<Listener> listeners, int gravity, boolean logging, boolean gestures, State startState) {
        this.view = view;
        this.listeners = listeners;
        this.gravity = gravity;
        this.logging = logging;
        // With SHOWED, the visibility is left as it is.
        if (startState == State.HIDDEN) view.setVisibility(View.GONE);
        if (gestures) view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The hidden fraction is drag distance over width, clamped to 0..1: with
                        // gravity END in left-to-right, width 400 and the finger 100 px to the
                        // right, it is 0.25; dragging the other way gives a negative value,
                        // clamped to 0.
                        setOffset(Math.max(0, Math.min(1, side() * (e.getRawX() - downX) / v.getWidth())));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Letting go past 30% hidden closes the view; otherwise it animates back
                        // to fully shown, which also tells visibility listeners VISIBLE.
                        if (hiddenPart() > 0.3f) hide();
                        else slide(hiddenPart(), 0);
                }
                // Consumes every event so the view keeps getting the MOVE and UP that follow its
                // DOWN.
                return true;
            }
        });
    }

    public void show() {
        // Read before making the view visible: a GONE view starts fully hidden (1), a visible one
        // from wherever it is.
        final float from = isVisible() ? hiddenPart() : 1;
        view.setVisibility(View.VISIBLE);
        // Posted so the slide runs after layout; while the width is 0, every offset maps to
        // translation 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                slide(from, 0);
            }
        });
    }

    public void hide() {
        // On a GONE view nothing happens and no listener is told.
        if (isVisible()) slide(hiddenPart(), 1);
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    private float side() {
        // Resolves START and END against layout direction: END in left-to-right becomes RIGHT and
        // gives +1, so hiding moves the view right; LEFT gives -1.
        int g = Gravity.getAbsoluteGravity(gravity, view.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return g == Gravity.LEFT ? -1 : 1;
    }

    private float hiddenPart() {
        return view.getWidth() == 0 ? 0 : Math.abs(view.getTranslationX()) / view.getWidth();
    }

    private void setOffset(float hidden) {
        // Listeners get the percent hidden, from 0 to 100.
        view.setTranslationX(side() * hidden * view.getWidth());
        for (Listener l : listeners)
            if (l instanceof Listener.SlideListener) ((Listener.SlideListener) l).onSlide(hidden * 100);
    }

    private void slide(float from, final float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a slide to 1 makes the view GONE; visibility listeners get the value after
                // this, so VISIBLE after a slide to 0.
                if (to == 1) view.setVisibility(View.GONE);
                if (logging) Log.d("SlideMenu", "visibility " + view.getVisibility());
                for (Listener l : listeners)
                    if (l instanceof Listener.VisibilityListener) ((Listener.VisibilityListener) l).onVisibilityChanged(view.getVisibility());
            }
        });
        animator.start();
    }
}
