// Stand-in for an on-device translation model
// (com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateRemoteModel).
package com.google.firebase.ml.naturallanguage.translate;

import com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions;

public class FirebaseTranslateRemoteModel {

    final int language;

    FirebaseTranslateRemoteModel(int language) {
        this.language = language;
    }

    public String getLanguageCode() {
        return FirebaseTranslateLanguage.CODES[language];
    }

    public static class Builder {
        private final int language;

        public Builder(int language) {
            this.language = language;
        }

        /** The stand-in's downloads have no conditions to wait for, so these are not kept. */
        public Builder setDownloadConditions(FirebaseModelDownloadConditions conditions) {
            return this;
        }

        public FirebaseTranslateRemoteModel build() {
            return new FirebaseTranslateRemoteModel(language);
        }
    }
}
