/*
 * Dialog click listener that does nothing, for buttons that only dismiss.
 */
package org.dalteza.android.phone2.activity

import android.content.DialogInterface

internal object NoOpClickListener:DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i:Int) {
        // No Operation
    }
}
