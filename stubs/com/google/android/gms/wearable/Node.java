// Stand-in for a device of the wear network (com.google.android.gms.wearable.Node); the callers
// only hand it on.
package com.google.android.gms.wearable;

public interface Node {
}
