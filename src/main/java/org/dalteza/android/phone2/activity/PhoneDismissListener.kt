package org.dalteza.android.phone2.activity

import android.content.DialogInterface

/**
 * Dismiss dialog without further action.
 */
object PhoneDismissListener : DialogInterface.OnClickListener {

    /**
     * The dialog closes after a button click by default, so nothing else is needed.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // no further action
    }

}
