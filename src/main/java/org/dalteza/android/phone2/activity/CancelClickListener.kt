package org.dalteza.android.phone2.activity

import android.content.DialogInterface

/**
 * An empty handler. The dialog dismisses itself when its button is pressed.
 */
internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
