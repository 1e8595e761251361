// Stand-in for ML model download conditions
// (com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions). The builder sets no
// condition, so a download may always run.
package com.google.firebase.ml.common.modeldownload;

public class FirebaseModelDownloadConditions {

    public static class Builder {
        public FirebaseModelDownloadConditions build() {
            return new FirebaseModelDownloadConditions();
        }
    }
}
