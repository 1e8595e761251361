/*
 * Builds a GET request to the Google Translate v2 endpoint and reads back the raw JSON body, which
 * translate then unwraps into plain text. Failures come back as the exception message string
 * instead of being thrown.
 */
package unnamed

import org.json.JSONObject
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class TranslationClient {

    suspend fun translate(original: String, source: String, target: String): String {
        var ret = requestTranslation(original, source, target)
        try {
            // Expects a body shaped like {"data":{"translations":[{"translatedText":...}]}}, and
            // only the first translation is read.
            val jsonObject = JSONObject(ret).getJSONObject("data")
                    .getJSONArray("translations").get(0) as JSONObject
            ret = jsonObject.getString("translatedText")
            // Replacing &#39; before &amp; keeps a literal "&#39;" (sent as "&amp;#39;") from
            // ending up as an apostrophe.
            return ret.replace("&#39;", "'").replace("&amp;", "&")
        } catch (e: Exception) {
            return e.message.toString()
        }
    }

    suspend fun requestTranslation(original: String, source: String, target: String): String {
        val apiKey: String = "YOUR_API_KEY"
        var translated: String
        try {
            val encodedText: String = URLEncoder.encode(original, "UTF-8")
            // The system property phone2.translate.url can replace the base URL. Only the text is
            // URL-encoded; source and target go in as given.
            val url: URL = URL(System.getProperty("phone2.translate.url", "https://www.googleapis.com") + "/language/translate/v2?key=" + apiKey
                    + "&source=" + source
                    + "&target=" + target
                    + "&q=" + encodedText)
            var client: OkHttpClient = OkHttpClient()
            val request: Request = Request.Builder()
                    .url(url)
                    .build()  // defaults to GET

            val response: Response = client.newCall(request).execute()
            translated = response.body()!!.string()
        } catch (e: IOException) {
            translated = e.message.toString()
        }
        return translated
    }
}
