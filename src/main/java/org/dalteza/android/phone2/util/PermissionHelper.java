/*
 * Checks and requests runtime permissions. One method requests only the permissions not yet
 * granted, and the other reads the first result of a permission callback.
 */
package org.dalteza.android.phone2.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * パーミッションを取得。
 */
public class PermissionHelper {

    /**
     * Only the first result is checked, so when several permissions were requested the rest are
     * ignored.
     */
    public static boolean isRequestGranted(int requestCode, int expectedCode, int[] results) {
        return (requestCode == expectedCode)
                && (results.length > 0)
                && (results[0] == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean requestMissingPermissions(Activity activity, int requestCode, String... permissions) {

        // Starts at 1 and is ANDed with each check, ending at 0 if any permission is missing. With
        // no permissions it stays 1 and nothing is requested.
        int result = 1;
        ArrayList<String> unacquiredPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            result &= granted ? 1 : 0;
            if (!granted) {
                unacquiredPermissions.add(permission);
            }
        }

        if (result == 0) {
            ActivityCompat.requestPermissions(activity, unacquiredPermissions.toArray(new String[unacquiredPermissions.size()]), requestCode);
        }

        // true means every permission was already granted. false means a request was sent, and the
        // answer arrives later in the activity's permission-result callback with requestCode.
        return result != 0;
    }

}
