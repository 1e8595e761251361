/*
 * Translates recognized text with the given client, passing detectedLang before the fragment's
 * language, then on the main thread publishes the result to the fragment and shows a toast with
 * false.
 */
package org.dalteza.android.phone2.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import unnamed.TranslationClient

suspend fun aloneResponseProcessTask(
	aloneFragment: PhoneScreenFragment_Alone,
	translator: TranslationClient,
	recognized: String,
	detectedLang: String) {

	//get translation
	val translation = translator.translate(recognized, detectedLang, PhoneScreenFragment_Alone.getLanguage())

	//report response and update display
	Timber.d("@@@:response=$translation ")
	// Fragment and activity updates need the main dispatcher; the translation call above runs on
	// the caller's dispatcher.
	withContext(Dispatchers.Main) {
		aloneFragment.publishResult("none", recognized, translation)
		(aloneFragment.hostActivity as PhoneScreen).showTranslationToast(recognized,translation,false)
	}
}
