/*
 * Subclass of a that follows one active pointer across multi-touch events. onTouchEvent updates
 * the active id h, hands the new pointer's position to fields b and c, and stores h's index in i
 * before calling super. The overrides d and e then read coordinates at i.
 */
package uk.co.senab.photoview.e;

import android.content.Context;
import android.view.MotionEvent;

public class b extends a {
    /**
     * Id of the active pointer, or INVALID_POINTER_ID when no gesture is in progress.
     */
    private int h = MotionEvent.INVALID_POINTER_ID;
    /**
     * Index of the active pointer within the current event, refreshed on every onTouchEvent.
     */
    private int i = 0;

    public b(Context context) {
        super(context);
    }

    @Override
    float d(MotionEvent ev) {
        try {
            // A stale or -1 index throws here, and the code falls back to the first pointer.
            return ev.getX(i);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    @Override
    float e(MotionEvent ev) {
        try {
            return ev.getY(i);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                h = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                h = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer index is taken from the action through uk.co.senab.photoview.a.a.
                int pointerIndex = uk.co.senab.photoview.a.a(ev.getAction());
                int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == h) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // With two pointers, if index 0 lifts then index 1 takes over, and if index 1
                    // lifts then index 0 takes over.
                    h = ev.getPointerId(newPointerIndex);
                    b = ev.getX(newPointerIndex);
                    c = ev.getY(newPointerIndex);
                }
                break;
        }
        // With no active pointer, id 0 is looked up instead. If it is absent, -1 is stored and d
        // and e fall back.
        i = ev.findPointerIndex(h != MotionEvent.INVALID_POINTER_ID ? h : 0);
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
