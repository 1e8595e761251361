// Stand-in for the rate prompt library (com.kskkbys.rate, RateThisApp): onStart counts each start of
// the screen that calls it; showRateDialogIfNeeded, once STARTS starts are counted, asks the user to
// rate the app (rate opens the store page, later starts the count again, no thanks stops asking).
package com.kskkbys.rate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class RateThisApp {
    private static final String PREFS = "rate_prompt";
    private static final int STARTS = 10;

    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt("starts", prefs.getInt("starts", 0) + 1).apply();
    }

    public static void showRateDialogIfNeeded(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("done", false) || prefs.getInt("starts", 0) < STARTS) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it.")
                .setPositiveButton("Rate", (d, which) -> {
                    prefs.edit().putBoolean("done", true).apply();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                })
                .setNeutralButton("Later", (d, which) -> prefs.edit().putInt("starts", 0).apply())
                .setNegativeButton("No, thanks", (d, which) -> prefs.edit().putBoolean("done", true).apply())
                .show();
    }
}
