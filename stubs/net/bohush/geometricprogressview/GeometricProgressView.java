// Stand-in for the GeometricProgressView library (net.bohush.geometricprogressview): six dots on a
// hexagon that light up in turn while the view is shown.
package net.bohush.geometricprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GeometricProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GeometricProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF33B5E5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.75f;
        long lit = SystemClock.uptimeMillis() / 100 % 6;
        for (int i = 0; i < 6; i++) {
            paint.setAlpha(i == lit ? 255 : 80);
            canvas.drawCircle(cx + r * (float) Math.cos(Math.PI / 3 * i), cy + r * (float) Math.sin(Math.PI / 3 * i), r / 4, paint);
        }
        postInvalidateDelayed(100);
    }
}
