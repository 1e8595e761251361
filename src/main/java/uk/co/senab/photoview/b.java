/*
 * Double-tap listener that forwards gestures to a held d, and does nothing when none is set. A
 * double tap compares a.A() with a.w() and a.v() and passes one of a.w(), a.v() or a.x() to a.X,
 * together with the tap point. A confirmed single tap inside rectangle a.p() is converted into
 * fractions of that rectangle and reported to a.y(). Other single taps go to a.z().
 */
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class b implements GestureDetector.OnDoubleTapListener {
    private d a;

    public b(d pa) {
        // Goes through the public setter, so the same d can later be replaced or cleared.
        a(pa);
    }

    public void a(d pa) {
        a = pa;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ex) {
        // With no d set, the tap is not consumed.
        if (a == null) return false;
        try {
            float scale = a.A();
            float x = ex.getX();
            float y = ex.getY();
            // This works as a three-step cycle. Below w() it moves to w(), from w() up to v() it
            // moves to v(), and at v() or above it moves to x().
            if (scale < a.w()) {
                a.X(a.w(), x, y, true);
            } else if (scale >= a.w() && scale < a.v()) {
                a.X(a.v(), x, y, true);
            } else {
                a.X(a.x(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // Returns true even when an ArrayIndexOutOfBoundsException was swallowed above, so the
        // double tap still counts as consumed.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (a == null) return false;
        ImageView imageView = a.s();
        if (null != a.y()) {
            RectF displayRect = a.p();

            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();
                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // For example, with left 100 and width 200, a tap at x=150 gives (150-100)/200
                    // = 0.25.
                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();

                    a.y().a(imageView, xResult,
                            yResult);
                    return true;
                } else {
                    // A tap outside the rectangle calls b() and then falls through, so a.z() also
                    // receives it.
                    a.y().b();
                }
            }
        }
        // Gets raw view coordinates. It is reached only when the tap was not inside the rectangle
        // with a.y() set.
        if (a.z() != null) {
            a.z().a(imageView, e.getX(), e.getY());
        }

        return false;
    }


}
