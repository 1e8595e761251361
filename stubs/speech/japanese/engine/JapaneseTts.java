// Stand-in for the Japanese TTS engine of a separate app (speech.japanese.engine.JapaneseTts; the
// callers' other names for it, external.tts.japanese.JapaneseTts, k.a.a.a and
// speech.engine.player.SpeechPlayer, point here): speaks Japanese through Android's TextToSpeech.
package speech.japanese.engine;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

public class JapaneseTts {

    public enum State { LOADING, SPEAKING }

    public interface StateListener {
        void onStateChanged(State state, String what);
    }

    public interface ErrorListener {
        void onError(Exception e, String what);
    }

    private final StateListener listener;
    private final TextToSpeech tts;
    private boolean ready;

    public JapaneseTts(Context context, StateListener listener) {
        this.listener = listener;
        tts = new TextToSpeech(context, status -> ready = status == TextToSpeech.SUCCESS);
    }

    /** Tells the listener LOADING while the engine is still binding, SPEAKING once it speaks. */
    public int speak(String text, int queueMode, HashMap<String, String> params) {
        if (listener != null) listener.onStateChanged(ready ? State.SPEAKING : State.LOADING, text);
        tts.setLanguage(Locale.JAPANESE);
        return tts.speak(text, queueMode, params);
    }

    public int stop() {
        return tts.stop();
    }

    public void release() {
        tts.shutdown();
    }
}
