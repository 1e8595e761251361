/*
 * Status callback that reads the success flag but takes no action on either outcome.
 */
package org.dalteza.android.phone2.activity

import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status

/**
 * Status callback which does nothing.
 */
object StatusResultNoop : ResultCallback<Status> {

    override fun onResult(status: Status) {
        status.isSuccess
    }
}
