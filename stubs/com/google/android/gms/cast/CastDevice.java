// Stand-in for a cast receiver device (com.google.android.gms.cast.CastDevice): the stand-in's one
// device, carried in the extras of its media route.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {

    private static final String EXTRA_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_ID";
    private static final String EXTRA_NAME = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_NAME";

    final String id;
    final String name;

    CastDevice(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The device a route's extras carry, or null when they carry none. */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null || extras.getString(EXTRA_ID) == null) return null;
        return new CastDevice(extras.getString(EXTRA_ID), extras.getString(EXTRA_NAME));
    }

    void putInBundle(Bundle extras) {
        extras.putString(EXTRA_ID, id);
        extras.putString(EXTRA_NAME, name);
    }
}
