/*
 * One callback for each selectable mode; the mode fragment routes each one to its start method.
 */
package org.dalteza.android.phone2.listener;

public interface ModeSelectListener {

    void onHeadsetSelected();

    void onPhoneSelected();

    void onAloneSelected();

    void onCameraSelected();

}
