/*
 * When a task fails, it reports the stored text with "none" and an "<ERROR>" marker to whichever
 * static PhoneScreen fragment the flag selects, and does nothing if that fragment is null.
 */
package org.dalteza.android.phone2.activity

import com.google.android.gms.tasks.OnFailureListener

class PhoneFailureHandler(private val isPhoneFragment: Boolean, private val text: String) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        if (isPhoneFragment) {
            val fragment = PhoneScreen._phoneFragment
            if (fragment != null) {
                (fragment as PhoneScreenFragment).onMessageReceived("none", text, "<ERROR>")
            }
        } else {
            val fragment = PhoneScreen._aloneFragment
            if (fragment != null) {
                (fragment as PhoneScreenFragment_Alone).publishResult("none", text, "<ERROR>")
            }
        }
    }
}
