// Stand-in for the Google Mobile Ads SDK entry point (com.google.android.gms.ads.MobileAds):
// there is no ad service here, so nothing is set up and no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
