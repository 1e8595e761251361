package org.dalteza.android.common.lib;

import android.content.Context;

/**
 * Nothing in the app encrypts, so decrypt hands its argument back unchanged.
 */
public class CipherUtil {

    public static String decrypt(Context context, String text) {
        return text;
    }
}
