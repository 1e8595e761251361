// Stand-in for a data item ready to put (com.google.android.gms.wearable.PutDataRequest).
package com.google.android.gms.wearable;

public class PutDataRequest {

    final String path;
    final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }
}
