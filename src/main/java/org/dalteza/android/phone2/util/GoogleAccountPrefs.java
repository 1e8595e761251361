/*
 * Reads two boolean flags, each from its own private SharedPreferences file under a fixed key;
 * each method returns false when its key has never been written.
 */
package org.dalteza.android.phone2.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GoogleAccountPrefs {

    public static boolean hasGoogleAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GoogleAccount", Context.MODE_PRIVATE);
        return prefs.getBoolean("Rbwaolr43s", false);
    }

    public static boolean hasSecondGoogleAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GoogleAccount2", Context.MODE_PRIVATE);
        return prefs.getBoolean("Sp4gsja3_x", false);
    }

}
