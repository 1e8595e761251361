/*
 * Looks up the uid for the fragment's currentEmail into the parent's toUid. It then sends that uid
 * one message of the language, the ##STA876## marker and the account mail.
 */
package org.dalteza.android.phone2.activity

import org.json.JSONArray
import timber.log.Timber
import unnamed.UidFetcher

    internal class ReplyNotifyCoroutine(private val parent: ReplyCoroutine, private val fetcher:UidFetcher) {
    suspend fun run(){
        Timber.d("@@@doCallingByFCM: 001")
        parent.toUid.element = fetcher.fetchUidByEmail(parent.fragment.currentEmail)

        Timber.d("@@@doCallingByFCM: 002 toUid=${parent.toUid.element}")
        val recipients = JSONArray(arrayOf(parent.toUid.element))
        Timber.d("@@@doCallingByFCM: 100")
        val content = PhoneScreenFragment.language + "##STA876##" + parent.fragment.getAccountMail()
        Timber.d("@@@doCallingByFCM: content=$content recipients=${recipients.get(0)}")
        // The content is sent as both subject and body.
        parent.fragment.sendFcmMessage(recipients, content, content)
    }

}
