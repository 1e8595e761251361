package org.dalteza.android.phone2.activity

/**
 * Only branches on whether the status is LOADING; no state changes.
 */
internal object SpeechStatusListener : k.a.a.a.e_2 {
    override fun a(status: k.a.a.a.g_2?, s: String?) {
        if (status != k.a.a.a.g_2.LOADING) {
            val GETTING_AUDIO_DATA = k.a.a.a.g_2.SPEAKING
        }
    }
}
