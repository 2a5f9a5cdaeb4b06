/*
 * Watches touches through a GestureDetector and reports a horizontal fling as a left or right
 * swipe to the two hooks. The hooks do nothing unless a subclass overrides them.
 */
package app.applist;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Calls onSwipeLeft/onSwipeRight on a horizontal fling and leaves the touches to the view. */
public class SwipeListener implements View.OnTouchListener {
    private final GestureDetector detector;

    public SwipeListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The first event of a fling can be null, so such a fling is ignored.
                if (e1 == null)
                    return false;
                float dx = e2.getX() - e1.getX();
                // A swipe needs at least 100 px of horizontal travel, more horizontal than
                // vertical travel, and 100 px/s of horizontal speed. For example, dx -150, dy 40
                // and vx -900 call onSwipeLeft.
                if (Math.abs(dx) < 100 || Math.abs(dx) < Math.abs(e2.getY() - e1.getY()) || Math.abs(velocityX) < 100)
                    return false;
                if (dx > 0)
                    onSwipeRight();
                else
                    onSwipeLeft();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
