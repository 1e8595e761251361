package uk.co.senab.photoview.g;

/**
 * A fling scroller: b starts a fling, a steps it and says whether it still moves, d and e give
 * the current position, g whether it has stopped, c stops it.
 */
public abstract class d {

    public abstract boolean a();

    public abstract void b(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                           int minY, int maxY, int overX, int overY);

    public abstract void c(boolean finished);

    public abstract int d();

    public abstract int e();

    public abstract boolean g();
}
