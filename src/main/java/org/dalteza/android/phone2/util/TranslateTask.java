/*
 * Translates text with one of two web services chosen in the app settings, and when run as a
 * Runnable, hands the result to a PhoneScreenFragment. translate reads the engine setting: "0"
 * uses the Google JSON service, "1" uses the Microsoft XML service, and any other value yields an
 * empty string. Each service call is a blocking HTTP GET through OkHttp, which Android forbids on
 * the main thread. The parse step then extracts the translated text. Failures are not thrown: an
 * I/O or parse error's message is returned in place of a translation.
 */
package org.dalteza.android.phone2.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.dalteza.android.phone2.activity.PhoneScreenFragment;
import org.dalteza.android.phone2.activity.Settings;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class TranslateTask implements Runnable {

    private final Context context;
    private final PhoneScreenFragment fragment;
    private final String sourceText;
    private final String sourceLang;
    private final String targetLang;

    /**
     * For translate alone: run needs the constructor below.
     */
    public TranslateTask(Context context) {
        this.context = context;
        this.fragment = null;
        this.sourceText = "";
        this.sourceLang = "";
        this.targetLang = "";
    }

    /**
     * For run: translates sourceText and hands the result to the fragment.
     */
    public TranslateTask(Context context, PhoneScreenFragment fragment, String sourceText, String sourceLang, String targetLang) {
        this.context = context;
        this.fragment = fragment;
        this.sourceText = sourceText;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
    }

    /**
     * 入力テキストをGoogleで翻訳します。
     *
     * @param text 入力テキスト
     * @return Json形式の翻訳結果
     */
    private String translateWithGoogle(String text, String sourceLang, String targetLang) {

        // A new client is built on every call. The base URL can be overridden through the system
        // property and otherwise falls back to the public endpoint.
        OkHttpClient client = new OkHttpClient();
        String result;
        try {
            // Only the text is URL-encoded; the language codes go into the query as given.
            String encoded = URLEncoder.encode(text, "UTF-8");
            String apiKey = "YOUR_GOOGLE_API_KEY";
            URL url = new URL(System.getProperty("phone2.translate.url", "https://www.googleapis.com") + "/language/translate/v2"
                    + "?key=" + apiKey
                    + "&source=" + sourceLang
                    + "&target=" + targetLang
                    + "&q=" + encoded);
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // The body is returned whatever the HTTP status, so an error reply reaches the parser
            // as JSON with no translations field.
            Response response = client.newCall(request).execute();
            result = response.body().string();
        } catch (IOException ex) {
            // The exception message takes the place of the body, which makes JSON parsing in the
            // caller fail, so the caller returns its own error message.
            result = ex.getMessage();
        }

        return result;
    }

    /**
     * 入力テキストをMicrosoftで翻訳します。
     *
     * @param text 入力テキスト
     * @return XML形式の翻訳結果
     */
    private String translateWithMicrosoft(String text, String sourceLang, String targetLang) {

        OkHttpClient client = new OkHttpClient();
        String result = "";
        try {
            String encoded = URLEncoder.encode(text, "UTF-8");
            String apiKey = "YOUR_MICROSOFT_APP_ID";
            URL url = new URL(System.getProperty("phone2.mstranslator.url", "https://api.microsofttranslator.com") + "/V2/Http.svc/Translate"
                    + "?appid=" + apiKey
                    + "&from=" + sourceLang
                    + "&to=" + targetLang
                    + "&text=" + encoded);
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            result = response.body().string();
        } catch (IOException ex) {
            result = ex.getMessage();
        }

        return result;
    }

    /**
     * Googleによる翻訳結果に対して、必要な編集を施します。
     *
     * @param text 入力テキスト
     * @return 余分な情報を除去した翻訳結果
     */
    private String parseGoogleResult(String text, String sourceLang, String targetLang) {

        String result = "";
        String google = translateWithGoogle(text, sourceLang, targetLang);

        try {
            // Expects the shape data.translations[0].translatedText; if any level is missing an
            // exception is thrown and caught below.
            JSONObject json = new JSONObject(google);
            JSONObject body = json.getJSONObject("data");
            JSONArray data = body.getJSONArray("translations");
            JSONObject obj = (JSONObject) data.get(0);
            result = obj.getString("translatedText");
            // The order matters. "&#39;" is replaced before "&amp;", so "&amp;#39;" becomes the
            // literal "&#39;" and is not unescaped a second time into "'".
            result = result.replace("&#39;", "'")
                    .replace("&amp;", "&");
        } catch (Exception ex) {
            // The exception message becomes the result, so the fragment receives it just as it
            // would a translation.
            result = ex.getMessage();
        }
        return result;
    }

    /**
     * Microsoftによる翻訳結果に対して、必要な編集を施します。
     *
     * @param text 入力テキスト
     * @return 余分な情報を除去した翻訳結果
     */
    private String parseMicrosoftResult(String text, String sourceLang, String targetLang) {

        final String[] result = new String[1];
        String microsoft = translateWithMicrosoft(text, sourceLang, targetLang);

        try {
            // The reply is parsed with SAX, and all character data in the document is collected,
            // not only one element's.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            parser.parse(new ByteArrayInputStream(microsoft.getBytes("UTF-8")), new DefaultHandler() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // 外部実体は読み込まない
                    return new InputSource(new StringReader(""));
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    // The text can come in several chunks (one at each escaped character); they are
                    // joined. If the document has no text, the result stays null.
                    result[0] = (result[0] == null ? "" : result[0]) + new String(ch, start, length);
                }
            });
        } catch (Exception ex) {
            // Any parse failure, such as a non-XML error body or a passed-through I/O message,
            // replaces whatever text had been collected.
            result[0] = ex.getMessage();
        }

        return result[0];
    }



    public String translate(String text, String sourceLang, String targetLang) {
        String result = "";
        // The engine setting is read on every call, so a change applies to the next translation;
        // it must not be null.
        String engine = Settings.Prefs.getTranslationEngine(context);

        if (engine.equals("0")) {
            result = parseGoogleResult(text, sourceLang, targetLang);
        } else if (engine.equals("1")) {
            result = parseMicrosoftResult(text, sourceLang, targetLang);
        }
        return result;
    }

    @Override
    public void run() {
        String text;
        try {
            text = sourceText;
        } catch (IllegalStateException ex) {
            fragment.handleText(null);
            return;
        }
        // translate blocks for the network round trip on whatever thread executes run, and that
        // thread then calls handleText.
        String result = translate(text, sourceLang, targetLang);
        fragment.handleText(result);
    }

}
