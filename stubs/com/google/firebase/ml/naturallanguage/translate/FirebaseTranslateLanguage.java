// Stand-in for the on-device translation languages
// (com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateLanguage). A language is the
// index of its BCP-47 code in CODES.
package com.google.firebase.ml.naturallanguage.translate;

import java.util.Arrays;

public class FirebaseTranslateLanguage {

    static final String[] CODES = {
        "af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et",
        "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja",
        "ka", "kn", "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru",
        "sk", "sl", "sq", "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh"
    };

    /** The language of the code, or null if it has no on-device model. */
    public static Integer languageForLanguageCode(String languageCode) {
        int i = Arrays.asList(CODES).indexOf(languageCode);
        return i < 0 ? null : i;
    }
}
