// Stand-in for the on-device translator
// (com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator). The translation is the
// text marked with the target language code: "[ja] hello". It fails unless the models of both
// languages are downloaded (FirebaseTranslateModelManager).
package com.google.firebase.ml.naturallanguage.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseTranslator {

    private final FirebaseTranslatorOptions options;

    public FirebaseTranslator(FirebaseTranslatorOptions options) {
        this.options = options;
    }

    public Task<String> translate(String text) {
        FirebaseTranslateModelManager models = FirebaseTranslateModelManager.getInstance();
        if (!models.isDownloaded(options.sourceLanguage) || !models.isDownloaded(options.targetLanguage)) {
            return Tasks.forException(new IllegalStateException("Translation model not downloaded"));
        }
        return Tasks.forResult("[" + FirebaseTranslateLanguage.CODES[options.targetLanguage] + "] " + text);
    }
}
