/*
 * Blocks the caller while QuitNotifyCoroutine resolves the peer's uid into toUid and sends the
 * ##STA976## message.
 */
package org.dalteza.android.phone2.activity

import kotlinx.coroutines.runBlocking
import kotlin.jvm.internal.Ref
import unnamed.UidFetcher

internal class QuitCoroutine
    (val fragment: PhoneScreenFragment, val toUid: Ref.ObjectRef<String>) {

    fun run() {
        val fetcher = UidFetcher()

        runBlocking {
            QuitNotifyCoroutine(this@QuitCoroutine, fetcher).run()

        }
    }
}
