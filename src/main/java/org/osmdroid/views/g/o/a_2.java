package org.osmdroid.views.g.o;

import android.graphics.Canvas;

import e.d.f.v;

// Stub: every method throws a NullPointerException when called.
public class a_2 implements v {
    @Override
    public void a() {
        // Throwing null raises a NullPointerException before any argument is read, so every call
        // fails the same way, whatever is passed.
        throw null;
    }

    @Override
    public void b(long first, long second) {
        throw null;
    }

    @Override
    public void c() {
        throw null;
    }

    public void d(Canvas canvas) {
        throw null;
    }

    public void e(double[] values) {
        throw null;
    }
}
