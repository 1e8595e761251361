package org.dalteza.android.phone2.activity

import com.google.tts.f_2
import java.util.Locale

object ChineseTtsInitListener : f_2.c{
	override fun a(status: Int, version: Int) {
		// Status is not checked; tts must already be set here, or !! throws.
		val tts = PhoneScreenFragment.tts!!
		tts.setLanguage(Locale.CHINESE)
	}
}
