/*
 * Translates recognized text with the given client, passing PhoneScreenFragment.language before
 * detectedLang, the reverse order of aloneResponseProcessTask, then on the main thread hands the
 * result to the fragment's onMessageReceived and shows a toast with true.
 */
package org.dalteza.android.phone2.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import unnamed.TranslationClient

suspend fun responseProcessTask(
        fragment: PhoneScreenFragment,
        translator: TranslationClient,
        recognized: String,
        detectedLang: String) {

    //get translation
    val translation = translator.translate(recognized, PhoneScreenFragment.language, detectedLang)

    //report response and update display
    Timber.d("@@@:response=$translation ")
    // The fragment and activity calls need the main dispatcher.
    withContext(Dispatchers.Main) {
        fragment.onMessageReceived("none", recognized, translation)
        (fragment.hostActivity as PhoneScreen).showTranslationToast(recognized,translation,true)
    }
}
