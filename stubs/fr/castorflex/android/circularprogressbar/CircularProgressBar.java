// Stand-in for the CircularProgressBar library (fr.castorflex.android.circularprogressbar): an
// indeterminate ProgressBar drawn by a CircularProgressDrawable.
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {
    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminateDrawable(new CircularProgressDrawable(4 * getResources().getDisplayMetrics().density));
        setIndeterminate(true);
    }
}
