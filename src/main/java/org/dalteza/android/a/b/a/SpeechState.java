/*
 * Mutable state shared by TtsManager, DownloadThread and SpeechThread. It holds the text and
 * language to speak, whether the downloaded audio is ready, and the playback status.
 */
package org.dalteza.android.a.b.a;

import android.net.Uri;

public class SpeechState {

    private String text;
    private String language;
    private boolean ready;
    private TtsManager.PlaybackState status;

    public SpeechState() {
        text = "";
        language = "";
        ready = false;
        status = TtsManager.PlaybackState.IDLE;
    }

    public TtsManager.PlaybackState getStatus() {
        return status;
    }

    public String buildUrl() {
        // Empty text or language gives an empty URL, which DownloadThread treats as a skipped
        // request.
        if (text.equals("") || language.equals("")) {
            return "";
        }
        // The base host can be overridden with the phone2.mstranslator.url system property.
        String speakUrl = System.getProperty("phone2.mstranslator.url", "https://api.microsofttranslator.com") + "/V2/Http.svc/Speak?appid=YOUR_APP_ID";
        // Only the text is URI-encoded; the language is appended as given.
        speakUrl = speakUrl + "&text=" + Uri.encode(text) + "&language=" + language;
        return speakUrl;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStatus(TtsManager.PlaybackState status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }
}
