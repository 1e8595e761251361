package org.dalteza.android.phone2.activity

import android.view.View

/**
 * Click listener that hands the text to the current phone screen fragment.
 */
class PhoneRetryClickListener(
        private val isPhoneFragment:Boolean,
        private val text:String) : View.OnClickListener {

    /**
     * isPhoneFragment picks the target. The phone fragment speaks the text, while the alone
     * fragment broadcasts it.
     */
    override fun onClick(v: View) {
        if (isPhoneFragment) {
            (PhoneScreen._phoneFragment as PhoneScreenFragment).speakText(text)
        } else {
            (PhoneScreen._aloneFragment as PhoneScreenFragment_Alone).sendSgBroadcast(text)
        }
    }

}
