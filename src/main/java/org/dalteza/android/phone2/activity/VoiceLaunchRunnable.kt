/*
 * Starts the platform speech recognizer for a PhoneScreen. When run, it posts a second runnable to
 * the given handler. That runnable builds a free-form recognition intent asking for one result, in
 * the language chosen by the request code, and starts it for a result. The recognized text then
 * comes back to the screen's activity result under the same request code.
 */
package org.dalteza.android.phone2.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Handler
import android.speech.RecognizerIntent
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.util.AppUtil

class VoiceLaunchRunnable(private val screen: PhoneScreen, private val handler: Handler,
        private val requestCode: Int) : Runnable {
    override fun run() {
        handler.post(object : Runnable {
            override fun run() {
                try {
                    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    var language: String
                    // The speech-recognition request code picks the user's own language from
                    // Settings, and any other code picks the target language, each honouring the
                    // screen's offline mode.
                    if (requestCode == PhoneScreenFragment.REQUEST_CODE_SPEECH_RECOGNITION) {
                        language = Settings.getMyLang(screen.applicationContext, screen.offlineMode)
                    } else {
                        language = Settings.getToLang(screen.applicationContext, screen.offlineMode)
                    }
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppUtil.formatLocale(language))
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, screen.getString(R.string.voiceInputText))
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                    screen.startActivityForResult(intent, requestCode)
                } catch (ex: ActivityNotFoundException) {
                    // When no activity can handle speech recognition, Init is started
                    // instead.
                    screen.startActivityOf(Init::class.java)
                }

            }
        })
    }
}
