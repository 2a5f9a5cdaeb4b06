// Stand-in for com.takwolf.android.lock9.Lock9View (lock9view library, not on Maven Central): a 3x3 pattern lock.
package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodes are numbered 1-9 row by row. A node joins the pattern when the finger comes near it; a node
 * lying halfway between the last one and a new one joins first. The sequence is reported on lift.
 */
public class Lock9View extends View {

    public interface GestureCallback {
        void onNodeConnected(int[] numbers);

        void onGestureFinished(int[] numbers);
    }

    private final List<Integer> nodes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureCallback callback;
    private float fingerX, fingerY;

    /**
     * Layout XML attributes in attrs are passed to View but never read, so node images, colours
     * and line width set in XML have no effect. The library's view takes these from its own styled
     * attributes; this stub always draws grey and teal circles with an 8-pixel line.
     */
    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setGestureCallback(GestureCallback callback) {
        this.callback = callback;
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float cx(int n) {
        return ((n - 1) % 3 + 0.5f) * cell();
    }

    private float cy(int n) {
        return ((n - 1) / 3 + 0.5f) * cell();
    }

    private int[] numbers() {
        int[] a = new int[nodes.size()];
        for (int i = 0; i < a.length; i++) a[i] = nodes.get(i);
        return a;
    }

    private void add(int n) {
        if (nodes.contains(n)) return;
        if (!nodes.isEmpty()) {
            int last = nodes.get(nodes.size() - 1);
            if (((last - 1) % 3 + (n - 1) % 3) % 2 == 0 && ((last - 1) / 3 + (n - 1) / 3) % 2 == 0) add((last + n) / 2);
        }
        nodes.add(n);
        if (callback != null) callback.onNodeConnected(numbers());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                nodes.clear();
            case MotionEvent.ACTION_MOVE:
                for (int n = 1; n <= 9; n++)
                    if (Math.hypot(fingerX - cx(n), fingerY - cy(n)) < cell() * 0.3f) add(n);
                break;
            case MotionEvent.ACTION_UP:
                if (!nodes.isEmpty() && callback != null) callback.onGestureFinished(numbers());
            case MotionEvent.ACTION_CANCEL:
                nodes.clear();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int n = 1; n <= 9; n++) {
            paint.setColor(nodes.contains(n) ? Color.rgb(0, 150, 136) : Color.LTGRAY);
            canvas.drawCircle(cx(n), cy(n), cell() * 0.15f, paint);
        }
        paint.setColor(Color.rgb(0, 150, 136));
        for (int i = 1; i < nodes.size(); i++)
            canvas.drawLine(cx(nodes.get(i - 1)), cy(nodes.get(i - 1)), cx(nodes.get(i)), cy(nodes.get(i)), paint);
        if (!nodes.isEmpty()) {
            int last = nodes.get(nodes.size() - 1);
            canvas.drawLine(cx(last), cy(last), fingerX, fingerY, paint);
        }
    }
}
