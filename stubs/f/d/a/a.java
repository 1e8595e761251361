// Stand-in for an unidentified library initialiser, called as f.d.a.a.a(Application) in
// CustomApplication.onCreate: it records the application it was initialised with, nothing more.
package f.d.a;

import android.app.Application;

public class a {
    private static Application application;

    public static void a(Application app) {
        application = app;
    }
}
