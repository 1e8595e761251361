/*
 * Shared click listener that ignores every click on its view.
 */
package org.dalteza.android.phone2.activity

import android.view.View

/**
 * No-op click handler.
 */
object PhoneClickNoop : View.OnClickListener {

    override fun onClick(v: View) {

    }

}
