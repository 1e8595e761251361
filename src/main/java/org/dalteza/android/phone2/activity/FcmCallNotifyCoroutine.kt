/*
 * Resolves a uid from the fragment's currentEmail and stores it in the parent's shared toUid. It
 * then either sends a call-received push message or, when the lookup gives the text "null", shows
 * the not-registered toast on the main thread.
 */
package org.dalteza.android.phone2.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.dalteza.android.phone2.R
import org.json.JSONArray
import timber.log.Timber
import unnamed.UidFetcher

internal class FcmCallNotifyCoroutine(
    private val parent: CallingByFcmCoroutine,
    private val fetcher: UidFetcher
) {
    public suspend fun run() {
        Timber.d("@@@doCallingByFCM: 001")
        parent.toUid.element = fetcher.fetchUidByEmail(parent.fragment.currentEmail)
        // The lookup yields the text "null" when the callee is not registered
        if(parent.toUid.element !="null") {
            Timber.d("@@@doCallingByFCM: 002 toUid=${parent.toUid.element}")
            Timber.d("@@@doCallingByFCM: 0002-1")
            val recipients = JSONArray(arrayOf(parent.toUid.element ))
            Timber.d("@@@doCallingByFCM: 002-2")
            // The payload joins the app language, the ##STA476## marker and the caller's account
            // mail, so language L and mail M give "L##STA476##M".
            val content = PhoneScreenFragment.language + "##STA476##" + parent.fragment.getAccountMail()
            Timber.d("@@@doCallingByFCM: content=$content recipients=${recipients.get(0)}")
            val subject = parent.fragment.getString(R.string.callReceived)
            parent.fragment.sendFcmMessage(recipients, subject, content)
        } else{
            Timber.d("@@@doCallingByFCM: 001 toUid=${parent.toUid.element}")
            // The toast and the session reset touch the UI, so they are switched onto the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                NotRegisteredToastCoroutine(parent.fragment).run()
            }
            Timber.d("@@@doCallingByFCM: 001-2")
        }
    }

}
