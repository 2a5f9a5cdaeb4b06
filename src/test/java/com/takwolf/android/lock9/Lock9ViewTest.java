package com.takwolf.android.lock9;

import static org.junit.Assert.assertArrayEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Lock9ViewTest {
    private int[] finished;

    @Test
    public void reportsTheNodesCrossedInOrderWhenTheFingerLifts() {
        Lock9View view = new Lock9View(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 300, 300);
        view.setGestureCallback(new Lock9View.GestureCallback() {
            @Override
            public void onNodeConnected(int[] numbers) {
            }

            @Override
            public void onGestureFinished(int[] numbers) {
                finished = numbers;
            }
        });
        // 1 -> 2 -> 6, then straight from 6 to 4, which passes over the middle node 5.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        float[][] moves = {{150, 50}, {250, 150}, {50, 150}};
        for (float[] m : moves) view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, m[0], m[1], 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 150, 0));
        assertArrayEquals(new int[]{1, 2, 6, 5, 4}, finished);
    }
}
