package org.dalteza.android.a.b.a;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Downloads speech for the text, then plays it. run is posted to the handler after each download
 * that was not cancelled and plays only when ready is true.
 */
public class TtsManager implements Runnable {

    private Handler handler;
    private MediaPlayer player;
    private DownloadThread downloader;
    private final Context context;
    private final SpeechState state;

    public TtsManager(Context context) {
        this.context = context;
        player = new MediaPlayer();
        // The listener reads state, which is assigned below. It fires only after playback, by
        // which time the field is set.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state.setStatus(PlaybackState.IDLE);
            }
        });
        state = new SpeechState();
        // A no-argument Handler binds to the constructing thread's Looper, so run executes there.
        // Construct on a thread with a Looper.
        handler = new Handler();
    }

    public boolean isSpeaking() {
        return state.getStatus() != PlaybackState.IDLE;
    }

    public synchronized void speak(String text) {
        state.setText(text);
        // Language is fixed to "ko" for every request.
        state.setLanguage("ko");
        // An earlier request still loading or playing is cancelled before the file is rewritten.
        if (isSpeaking()) {
            if (downloader != null) {
                downloader.interrupt();
            }
            player.stop();
        }
        // A new downloader is always started. Its constructor deletes and reopens temp2.wav on
        // this thread.
        downloader = new DownloadThread(context, handler, this, state);
        downloader.start();
    }

    /**
     * Status returns to IDLE here.
     */
    public void stop() {
        if (downloader != null) {
            downloader.interrupt();
        }
        if (player != null) {
            player.stop();
        }
        state.setStatus(PlaybackState.IDLE);
    }

    @Override
    public void run() {
        // ready is false after any failed, non-200 or skipped download, so nothing plays then and
        // status returns to IDLE.
        if (state.isReady()) {
            new SpeechThread(context, player, state).start();
        } else {
            state.setStatus(PlaybackState.IDLE);
        }
    }

    public enum PlaybackState {
        IDLE,
        LOADING,
        SPEAKING
    }
}
