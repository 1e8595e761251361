// Stand-in for the client of the TTS engine of the separate "com.google.tts" app
// (com.google.tts.TextToSpeechBeta): hands each call on to Android's TextToSpeech.
package com.google.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechBeta {

    /** Told once the engine is bound: (TextToSpeech status, VERSION). */
    public interface OnInitListener {
        void onInit(int status, int version);
    }

    private static final int VERSION = 1;

    private final TextToSpeech tts;

    public TextToSpeechBeta(Context context, OnInitListener listener) {
        tts = new TextToSpeech(context, status -> listener.onInit(status, VERSION));
    }

    public int setLanguage(Locale locale) {
        return tts.setLanguage(locale);
    }

    public int speak(String text, int queueMode, HashMap<String, String> params) {
        return tts.speak(text, queueMode, params);
    }

    public int stop() {
        return tts.stop();
    }

    public void shutdown() {
        tts.shutdown();
    }
}
