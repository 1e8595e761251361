// Stand-in for the PageIndicatorView library (com.rd): the indicator's direction; the app uses
// HORIZONTAL only.
package com.rd.draw.data;

public enum Orientation {
    HORIZONTAL
}
