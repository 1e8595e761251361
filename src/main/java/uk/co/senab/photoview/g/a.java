/*
 * Implements d on top of an OverScroller. Flings are started with b and stopped with c. Repeated
 * calls to a advance the animation, and d, e and g report the current position and whether it has
 * finished.
 */
package uk.co.senab.photoview.g;

import android.content.Context;
import android.widget.OverScroller;

public class a extends d {

    private boolean b = false;
    protected final OverScroller a;

    public a(Context context) {
        a = new OverScroller(context);
    }

    @Override
    public boolean a() {
        if (b) {
            a.computeScrollOffset();
            b = false;
        }

        // Returns true while the fling is still moving, and updates the position that d() and e()
        // read.
        return a.computeScrollOffset();
    }

    @Override
    public void b(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                  int minY, int maxY, int overX, int overY) {
        a.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public void c(boolean finished) {
        // Passing false leaves the animation running; passing true stops it where it is.
        a.forceFinished(finished);
    }

    @Override
    public int d() {
        return a.getCurrX();
    }

    @Override
    public int e() {
        return a.getCurrY();
    }

    @Override
    public boolean g() {
        return a.isFinished();
    }
}
