package org.dalteza.android.phone2.activity

import android.content.DialogInterface

/**
 * Stateless singleton. cancel() fires any cancel listener before dismissing.
 */
internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
