package org.dalteza.android.phone2.activity;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * TextToSpeech as a device with a speech engine has it: Robolectric binds no engine, so the real
 * getAvailableLanguages answers null; here the engine knows every locale of the JVM. What any
 * engine speaks is kept in {@link #spoken}.
 */
@Implements(TextToSpeech.class)
public class DeviceTts extends ShadowTextToSpeech {
    static final List<String> spoken = new ArrayList<>();

    @Implementation
    protected Set<Locale> getAvailableLanguages() {
        return new HashSet<>(Arrays.asList(Locale.getAvailableLocales()));
    }

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        spoken.add(text.toString());
        return super.speak(text, queueMode, params, utteranceId);
    }
}
