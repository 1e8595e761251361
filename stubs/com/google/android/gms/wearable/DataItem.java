// Stand-in for an item of the wear data layer (com.google.android.gms.wearable.DataItem): its bytes.
package com.google.android.gms.wearable;

public class DataItem {

    private final byte[] data;

    public DataItem(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
