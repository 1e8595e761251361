// Stand-in for the PageIndicatorView library (com.rd): the indicator's animation type; the app uses
// NONE only.
package com.rd.animation.type;

public enum AnimationType {
    NONE
}
