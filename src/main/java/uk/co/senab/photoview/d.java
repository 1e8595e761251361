/*
 * Makes an ImageView zoomable and pannable through its image matrix, which is the fitting base
 * matrix followed by the user's matrix. Every pinch, drag, fling and animated zoom changes the
 * user's matrix. After each change, checkAndDisplay pulls the picture back against the view's
 * edges and sets the result on the view. onTouch passes each event to the scale, drag and tap
 * detectors in that order, and the drag detector calls back onDrag and onFling. A new view size
 * seen in onGlobalLayout, or a call to d0, refits the picture and drops the user's zoom.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import uk.co.senab.photoview.gestures.OnGestureListener;

/**
 * Zoom and pan for an ImageView through its image matrix. The picture is first fitted to the view
 * (the base matrix); pinch, double tap (b), drag and fling (the detector e.b and the scroller g.a)
 * change the user's matrix on top of it, which keeps the picture's edges on the view's.
 */
public class d implements View.OnTouchListener, OnGestureListener, ViewTreeObserver.OnGlobalLayoutListener {

    /** Told where a tap fell on the picture (as fractions of it), or that it fell outside. */
    public interface OnPhotoTapListener {
        void a(View view, float x, float y);

        void b();
    }

    /** Told where a tap fell on the view, in view coordinates. */
    public interface OnViewTapListener {
        void a(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1f, MID_SCALE = 1.75f, MAX_SCALE = 3f;
    private static final long ZOOM_DURATION = 200;

    private final ImageView imageView;
    private final uk.co.senab.photoview.e.a dragDetector;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    /**
     * The scroller of the latest fling, kept so that the next touch down can stop it.
     */
    private uk.co.senab.photoview.g.d fling;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    /**
     * The last view size seen by onGlobalLayout; both start at 0, so the first real layout refits
     * the picture.
     */
    private int width, height;

    public d(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // The view draws with the image matrix only under the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        dragDetector = new uk.co.senab.photoview.e.b(imageView.getContext());
        dragDetector.a = this;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        d.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
        tapDetector.setOnDoubleTapListener(new b(this));
        // The view may not be measured yet here; onGlobalLayout fits the picture again once the
        // view has a size.
        d0();
    }

    /** Fits the picture to the view again and drops the user's zoom; call when the drawable changes. */
    public void d0() {
        Drawable drawable = imageView.getDrawable();
        baseMatrix.reset();
        if (drawable != null) {
            // Fits and centres while keeping the shape: a 200 by 100 drawable in a 400 by 400 view
            // is scaled by 2 to 400 by 200 and moved down 100.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth(), viewHeight()), Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        checkAndDisplay();
    }

    public ImageView s() {
        return imageView;
    }

    /** The picture's rectangle in the view after the matrices, or null without a drawable. */
    public RectF p() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return null;
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The same RectF is filled on every call, so a caller must copy it to keep it past the
        // next call.
        drawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /** The user's zoom over the fitted picture. */
    public float A() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float x() {
        return MIN_SCALE;
    }

    public float w() {
        return MID_SCALE;
    }

    public float v() {
        return MAX_SCALE;
    }

    public OnPhotoTapListener y() {
        return photoTapListener;
    }

    public OnViewTapListener z() {
        return viewTapListener;
    }

    /** Zooms to scale around the focus point, at once or over ZOOM_DURATION. */
    public void X(final float scale, final float focusX, final float focusY, boolean animate) {
        if (!animate) {
            // setScale replaces the whole user matrix, so any pan is dropped and checkAndDisplay
            // recentres the picture.
            suppMatrix.setScale(scale, scale, focusX, focusY);
            checkAndDisplay();
            return;
        }
        final float from = A();
        final long start = SystemClock.uptimeMillis();
        imageView.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) ZOOM_DURATION);
                // Each frame aims at a linear step from the start scale and applies only its ratio
                // to the current scale. From 1 to 3 at t = 0.5 aims at 2, and at a current scale
                // of 1.5 that is a factor of 1.33.
                onScale((from + (scale - from) * t) / A(), focusX, focusY);
                if (t < 1f) imageView.postOnAnimation(this);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if (imageView.getDrawable() == null) return false;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && fling != null) {
            fling.c(true);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && A() < MIN_SCALE) {
            RectF rect = p();
            X(MIN_SCALE, rect.centerX(), rect.centerY(), true);
        }
        scaleDetector.onTouchEvent(ev);
        dragDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // A pinch moves the pointers too; dropping drags while it runs keeps the two gestures from
        // fighting.
        if (scaleDetector.isInProgress()) return;
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplay();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = p();
        final uk.co.senab.photoview.g.d scroller = new uk.co.senab.photoview.g.a(imageView.getContext());
        // Scroller positions are how far the picture's left and top edges lie past the view's. A
        // picture 1200 wide in a 400 view, with its left edge at -300, starts at 300 in a range of
        // 0 to 800.
        final int fromX = Math.round(-rect.left), fromY = Math.round(-rect.top);
        scroller.b(fromX, fromY, Math.round(velocityX), Math.round(velocityY),
                0, Math.max(0, Math.round(rect.width() - viewWidth())),
                0, Math.max(0, Math.round(rect.height() - viewHeight())), 0, 0);
        fling = scroller;
        imageView.postOnAnimation(new Runnable() {
            private int lastX = fromX, lastY = fromY;

            @Override
            public void run() {
                if (!scroller.a()) return;
                // When the scroller's position moves forward, the picture moves back by the same
                // amount.
                suppMatrix.postTranslate(lastX - scroller.d(), lastY - scroller.e());
                checkAndDisplay();
                lastX = scroller.d();
                lastY = scroller.e();
                imageView.postOnAnimation(this);
            }
        });
    }

    @Override
    public void onScale(float factor, float focusX, float focusY) {
        // Growing is checked before the step, so the last step may go a little past MAX_SCALE.
        // Shrinking is always allowed, and onTouch brings a zoom below 1 back on release.
        if (A() < MAX_SCALE || factor < 1f) {
            suppMatrix.postScale(factor, factor, focusX, focusY);
            checkAndDisplay();
        }
    }

    @Override
    public void onGlobalLayout() {
        if (imageView.getWidth() != width || imageView.getHeight() != height) {
            width = imageView.getWidth();
            height = imageView.getHeight();
            d0();
        }
    }

    private Matrix drawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the user's matrix after the fitting, so its scales and focus points
        // work in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** Moves the picture so that it fills the view where it can and is centred where it cannot. */
    private void checkAndDisplay() {
        RectF rect = p();
        if (rect != null) {
            suppMatrix.postTranslate(offset(rect.left, rect.right, viewWidth()),
                    offset(rect.top, rect.bottom, viewHeight()));
        }
        imageView.setImageMatrix(drawMatrix());
    }

    private static float offset(float start, float end, float size) {
        // A side that fits is centred: a picture 300 wide in a 400 view, starting at 20, moves by
        // 30. A wider side has any gap closed: a start of 50 gives -50, and an end of 300 in 400
        // gives 100.
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    private int viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
