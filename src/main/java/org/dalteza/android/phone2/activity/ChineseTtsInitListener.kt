/*
 * On text-to-speech init, sets the shared PhoneScreenFragment engine to Chinese, ignoring status
 * and version.
 */
package org.dalteza.android.phone2.activity

import com.google.tts.TextToSpeechBeta
import java.util.Locale

object ChineseTtsInitListener : TextToSpeechBeta.OnInitListener{
	override fun onInit(status: Int, version: Int) {
		val tts = PhoneScreenFragment.tts!!
		tts.setLanguage(Locale.CHINESE)
	}
}
