/*
 * Dialog click listener that cancels the dialog, whichever button was pressed.
 */
package org.dalteza.android.phone2.activity

import android.content.DialogInterface

internal object DismissOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.cancel()
    }
}
