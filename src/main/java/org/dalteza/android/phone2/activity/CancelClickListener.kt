package org.dalteza.android.phone2.activity

import android.content.DialogInterface

/**
 * Stateless singleton. The dialog dismisses itself when its button is pressed; cancel() also fires
 * any cancel listener before dismissing.
 */
internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
