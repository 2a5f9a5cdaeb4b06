package org.osmdroid.views.g.o;

import android.graphics.Canvas;

import org.osmdroid.util.PointAccepter;

// Stub: every method throws a NullPointerException when called.
public class a_2 implements PointAccepter {
    @Override
    public void init() {
        // Throwing null raises a NullPointerException before any argument is read, so every call
        // fails the same way, whatever is passed.
        throw null;
    }

    @Override
    public void add(long first, long second) {
        throw null;
    }

    @Override
    public void end() {
        throw null;
    }

    public void d(Canvas canvas) {
        throw null;
    }

    public void e(double[] values) {
        throw null;
    }
}
