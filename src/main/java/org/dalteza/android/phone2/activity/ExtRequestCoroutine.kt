/*
 * Translates text from sourceLang to targetLang with the given client, then hands both the
 * original text and the translation to the fragment through ExtReplyCoroutine on the main
 * dispatcher.
 */
package org.dalteza.android.phone2.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import unnamed.TranslationClient

class ExtRequestCoroutine(
    val fragment: PhoneScreenFragment,
    private val translator: TranslationClient,
    val text: String,
    val sourceLang: String,
    val targetLang: String
) {


    public suspend fun run() {
        var translation = translator.translate(text, sourceLang, targetLang)
        Timber.d("@@@:response=$translation ")
        // The result is handed back to the fragment on the main thread
        withContext(Dispatchers.Main) {
            ExtReplyCoroutine(this@ExtRequestCoroutine, translation).run()
        }
    }
}
