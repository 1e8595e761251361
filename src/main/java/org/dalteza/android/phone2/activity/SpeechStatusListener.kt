/*
 * Japanese speech engine state listener that holds no state; each callback only compares the
 * reported state with LOADING.
 */
package org.dalteza.android.phone2.activity

internal object SpeechStatusListener : speech.japanese.engine.JapaneseTts.StateListener {
    override fun onStateChanged(status: speech.japanese.engine.JapaneseTts.State?, what: String?) {
        if (status != speech.japanese.engine.JapaneseTts.State.LOADING) {
            val GETTING_AUDIO_DATA = speech.japanese.engine.JapaneseTts.State.SPEAKING
        }
    }
}
