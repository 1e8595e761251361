/*
 * Blocks the caller while FcmCallNotifyCoroutine resolves the callee's uid into toUid and sends
 * the call notification.
 */
package org.dalteza.android.phone2.activity

import kotlinx.coroutines.runBlocking
import kotlin.jvm.internal.Ref
import unnamed.UidFetcher

internal class CallingByFcmCoroutine
    (val fragment: PhoneScreenFragment, val toUid: Ref.ObjectRef<String>) {

    fun run() {
        val fetcher = UidFetcher()

        runBlocking {
            FcmCallNotifyCoroutine(this@CallingByFcmCoroutine, fetcher).run()

        }
    }
}
