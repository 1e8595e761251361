package org.dalteza.android.phone2.activity

import com.google.android.gms.tasks.OnFailureListener

/**
 * Failure listener that ignores the error.
 */
object PhoneFailureNoop : OnFailureListener {

    /**
     * Failures are swallowed, and the caller gets no further signal.
     */
    override fun onFailure(exception: Exception) {
        // No further action

    }
}
