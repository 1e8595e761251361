package uk.co.senab.photoview.e;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import uk.co.senab.photoview.gestures.OnGestureListener;

/**
 * Drag and fling detector: a move past the touch slop is reported to the listener a as drags, a
 * fast release after a drag as a fling. b and c hold the last touch point; d and e read the point
 * of the pointer that is followed (subclasses choose it).
 */
public class a {

    public OnGestureListener a;
    float b;
    float c;
    private final float touchSlop;
    private final float minimumVelocity;
    private final VelocityTracker velocityTracker = VelocityTracker.obtain();
    private boolean dragging;

    public a(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    float d(MotionEvent ev) {
        return ev.getX();
    }

    float e(MotionEvent ev) {
        return ev.getY();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker.clear();
                velocityTracker.addMovement(ev);
                b = d(ev);
                c = e(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(ev);
                float x = d(ev), y = e(ev);
                if (!dragging) dragging = Math.hypot(x - b, y - c) >= touchSlop;
                if (dragging) {
                    a.onDrag(x - b, y - c);
                    b = x;
                    c = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity(), vy = velocityTracker.getYVelocity();
                    // The listener gets the scroll direction, the opposite of the finger's.
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) a.onFling(b, c, -vx, -vy);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }
}
