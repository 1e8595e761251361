package uk.co.senab.photoview;

import android.view.MotionEvent;

/**
 * Motion event helpers.
 */
public class a {

    /** The index of the pointer that an ACTION_POINTER_DOWN or ACTION_POINTER_UP action names. */
    public static int a(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
