/*
 * Declares the translation request call and its base endpoint. The host comes from the
 * phone2.translate.url system property when it is set, or a default host otherwise.
 */
package org.dalteza.android.phone2.network;

import retrofit2.Call;

public interface RequestService {

    String END_POINT_URL_GOOGLE = System.getProperty("phone2.translate.url", "https://translation.googleapis.com") + "/language/translate/";

    Call<TranslationResult> requestParam(
            String apiKey
            , String query
            , String targetLang
    );

}
