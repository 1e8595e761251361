/*
 * Blocks the caller while ReplyNotifyCoroutine resolves the peer's uid into toUid and sends the
 * ##STA876## message.
 */
package org.dalteza.android.phone2.activity

import kotlinx.coroutines.runBlocking
import kotlin.jvm.internal.Ref
import unnamed.UidFetcher

internal class ReplyCoroutine (val fragment: PhoneScreenFragment, val toUid: Ref.ObjectRef<String>){
    fun run(){
        val fetcher = UidFetcher()

        runBlocking {
            ReplyNotifyCoroutine(this@ReplyCoroutine, fetcher).run()

        }
    }

}
