// Stand-in for the PageIndicatorView library (com.rd): right-to-left handling; the app uses Off only.
package com.rd.draw.data;

public enum RtlMode {
    Off
}
