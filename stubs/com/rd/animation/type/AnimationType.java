// Stand-in for the PageIndicatorView library (com.rd): the indicator's animation type; the app uses
// NONE only.
package com.rd.b.d;

public enum a {
    NONE
}
