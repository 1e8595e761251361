/*
 * Shows a long not-registered toast on the fragment's host activity, then resets the session;
 * hostActivity must be non-null here.
 */
package org.dalteza.android.phone2.activity

import android.widget.Toast
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R

internal class NotRegisteredToastCoroutine (private val fragment: PhoneScreenFragment){
    fun run(){
        val msg = fragment.getString(R.string.notRegistred)
        AppUtils.showToast(msg, Toast.LENGTH_LONG, fragment.hostActivity!!)
        fragment.resetSession()
    }

}
