// Stand-in for the wear data layer's entry point (com.google.android.gms.wearable.Wearable).
package com.google.android.gms.wearable;

public class Wearable {

    public static final DataApi DataApi = new DataApi();
}
