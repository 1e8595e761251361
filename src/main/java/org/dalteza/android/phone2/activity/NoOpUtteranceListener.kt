/*
 * Utterance completion listener with an empty body, so completions are ignored.
 */
package org.dalteza.android.phone2.activity

import android.speech.tts.TextToSpeech

internal object NoOpUtteranceListener : TextToSpeech.OnUtteranceCompletedListener {
    override fun onUtteranceCompleted(utteranceId: String?) {}
}
