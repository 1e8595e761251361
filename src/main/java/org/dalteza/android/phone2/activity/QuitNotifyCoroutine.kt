/*
 * Looks up the uid for the fragment's currentEmail and stores it in the parent's toUid. It then
 * sends that uid one message built from the language, the ##STA976## marker and the account mail.
 */
package org.dalteza.android.phone2.activity

import org.json.JSONArray
import timber.log.Timber
import unnamed.UidFetcher

internal class QuitNotifyCoroutine(
    private val parent: QuitCoroutine,
    private val fetcher: UidFetcher
) {
    public suspend fun run() {
        Timber.d("@@@doCallingByFCM: 001")
        parent.toUid.element = fetcher.fetchUidByEmail(parent.fragment.currentEmail)

        Timber.d("@@@doCallingByFCM: 002 toUid=${parent.toUid.element}")
        Timber.d("@@@doCallingByFCM: 000")
        val recipients = JSONArray(arrayOf(parent.toUid.element))
        Timber.d("@@@doCallingByFCM: 100")
        val content = PhoneScreenFragment.language + "##STA976##" + parent.fragment.getAccountMail()
        Timber.d("@@@doCallingByFCM: content=$content recipients=${recipients.get(0)}")
        // The content string is passed as both the subject and the body.
        parent.fragment.sendFcmMessage(recipients, content, content)
    }

}
