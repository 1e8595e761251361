// Stand-in for an unidentified library call, f.a.b.a.b.a(Activity), made in InitFragment.onDestroy:
// it records the activity it was called with (weakly, the activity is going away), nothing more.
package f.a.b.a;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class b {
    private static WeakReference<Activity> activity;

    public static void a(Activity from) {
        activity = new WeakReference<>(from);
    }
}
